/* Replacement for the maker's TECS client library (com.zalsalin.tecs): written for CinemaSetup from its callers. */
package com.zalsalin.tecs;

/**
 * Told when the link of a {@link TecsClient} to its device drops without close().
 */
public interface HostDownListener {

    /**
     * Invoked once when the link to the device is lost.
     *
     * @param hostAddress the address of the device
     */
    void hostDown(String hostAddress);
}
