/* Replacement for the maker's TECS client library (com.zalsalin.tecs.oncrpc): written for CinemaSetup from its callers. */
package com.zalsalin.tecs.oncrpc;

import com.zalsalin.tecs.Connector;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * The Ethernet connector: a {@link com.zalsalin.tecs.TecsClient} made with it
 * opens a TCP connection to the address and port of its host bundle.
 */
public final class OncRpcEthernetConnector implements Connector {

    /** The port of the device (the stand-in cinema processor) when a bundle gives port 0. */
    public static final int DEFAULT_PORT = 9870;

    private static final OncRpcEthernetConnector instance = new OncRpcEthernetConnector();

    private OncRpcEthernetConnector() {
    }

    /**
     * Returns the single instance.
     */
    public static OncRpcEthernetConnector getInstance() {
        return instance;
    }

    /**
     * Returns a bundle holding the "address" and "port" of an address spec.
     *
     * @param addressSpec "&lt;ip&gt;:&lt;port&gt;"; port 0 means the default port
     *                    for a host, any port for a client
     * @return a bundle with the keys "address" and "port"
     */
    public ResourceBundle getResourceBundle(String addressSpec) {
        int colon = addressSpec.lastIndexOf(':');
        final String address = (colon < 0) ? addressSpec : addressSpec.substring(0, colon);
        final String port = (colon < 0) ? "0" : addressSpec.substring(colon + 1);
        return new ListResourceBundle() {

            @Override
            protected Object[][] getContents() {
                return new Object[][] {{"address", address}, {"port", port}};
            }
        };
    }
}
