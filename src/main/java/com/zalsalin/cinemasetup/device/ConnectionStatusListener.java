package com.zalsalin.cinemasetup.device;

/**
 * Interface for Connection status listeners
 */
public interface ConnectionStatusListener {

    /**
     * Invoked when the current connection is closed.
     *
     * @param connection
     */
    public void disconnected(Connection connection);


    /**
     * Invoked when a valid connection is established.
     *
     * @param connection
     */
    public void connected(Connection connection);

}
