/*
 * Ethernet connection over the shared ONC RPC connector. The host side is addressed as
 * "ip:hostPort" and the client side as "localIP:clientPort", and the connector turns each into a
 * resource bundle. A client port of 0 means a free local port is picked when the client bundle is
 * requested.
 */
package com.zalsalin.cinemasetup.device;

import com.zalsalin.tecs.Connector;
import com.zalsalin.tecs.oncrpc.OncRpcEthernetConnector;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionOncRpc
        implements Connection {

    private static final Log log = LogFactory.getLog(ConnectionOncRpc.class);

    public static final String TYPE = CONNECTION_ETHERNET;
    private final Connector connector = OncRpcEthernetConnector.getInstance();
    private InetAddress hostAddress;
    private int hostPort;
    /**
     * Set only by the constructor taking a requested port; otherwise null.
     */
    private Integer requestedPort;
    /**
     * The clientPort is used by the local client to communicate to the
     * remote cinema server
     */
    private int clientPort;


    /**
     * Both ports stay 0, so the host spec ends in ":0" and a free client port is probed later.
     */
    public ConnectionOncRpc(InetAddress inetAddress) {
        hostAddress = inetAddress;
        clientPort = 0;
        hostPort = 0;
    }


    public ConnectionOncRpc(InetAddress inetAddress, int requestedPort) {
        hostAddress = inetAddress;
        this.requestedPort = requestedPort;
        this.clientPort = requestedPort;
        hostPort = 0;
    }


    /**
     * The host port comes from the socket address, and port becomes the fixed client port; 0 still
     * triggers probing.
     */
    public ConnectionOncRpc(InetSocketAddress hostAddress, int port) {
        this.hostAddress = hostAddress.getAddress();
        this.hostPort = hostAddress.getPort();
        this.clientPort = port;
    }


    public ConnectionOncRpc(InetSocketAddress hostAddress) {
        this.hostAddress = hostAddress.getAddress();
        this.hostPort = hostAddress.getPort();
        this.clientPort = 0;
    }


    @Override
    public Connector getConnector() {
        return connector;
    }


    @Override
    public ResourceBundle getClientResourceBundle() {

        // A probed port is only known to be free at the moment it is checked, and each call with
        // clientPort 0 may probe a different one.
        int port = (clientPort == 0) ? getFreePort() : clientPort;
        log.debug("Using clientPort " + port);

        try {
            String addressSpec = InetAddress.getLocalHost().getHostAddress() +
                    ':' + String.valueOf(port);

            return OncRpcEthernetConnector.getInstance().
                    getResourceBundle(addressSpec);

        } catch (UnknownHostException e) {
            log.error(e);
            return null;
        }
    }


    /**
     * Returns a free port number on localhost, or 0 if no port is
     * available or an I/O error occurs.
     *
     * @return a free port number on localhost, or 0 if no port is
     *         available or an I/O error occurs
     */
    private static int getFreePort() {
        int port;

        try {
            // Binding to port 0 lets the system choose an unused port, which is read and released
            // at once.
            ServerSocket testSocket = new ServerSocket(0);
            port = testSocket.getLocalPort();
            testSocket.close();
        } catch (IOException ioe) {
            log.warn("Unable to determine free port; Using port 0.", ioe);
            port = 0;
        }

        return port;
    }


    @Override
    public ResourceBundle getHostResourceBundle() {
        String addressSpec = hostAddress.getHostAddress() +
                ':' + String.valueOf(hostPort);

        return OncRpcEthernetConnector.getInstance().
                getResourceBundle(addressSpec);
    }


    @Override
    public String getType() {
        return TYPE;
    }


    @Override
    public String getAddress() {
        // Only the numeric host address, with no port.
        return hostAddress.getHostAddress();
    }


    public InetAddress getInetAddress() {
        return hostAddress;
    }


    public Integer getRequestedPort() {
        return requestedPort;
    }

}
