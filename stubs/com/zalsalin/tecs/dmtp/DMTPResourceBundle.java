/* Replacement for the maker's TECS client library (com.zalsalin.tecs.dmtp): written for CinemaSetup from its callers. */
package com.zalsalin.tecs.dmtp;

import java.util.ListResourceBundle;

/**
 * The bundle of a USB connection. There is no USB here: it holds the
 * "address" (127.0.0.1) and "port" of the stand-in's "USB bus", the loopback
 * port named by the system property {@code dmtp.port} ("0" when unset).
 */
public class DMTPResourceBundle extends ListResourceBundle {

    private final String port = String.valueOf(DMTPConnector.busPort());

    @Override
    protected Object[][] getContents() {
        return new Object[][] {{"address", DMTPConnector.BUS_ADDRESS}, {"port", port}};
    }
}
