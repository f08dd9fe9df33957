/*
 * Common view of a device link, exposing its type, address, connector and client and host resource
 * bundles. The three constants are localized type labels that implementations return from getType.
 */
package com.zalsalin.cinemasetup.device;

import com.zalsalin.cinemasetup.resource.CinemaBundle;
import com.zalsalin.tecs.Connector;

import java.util.ResourceBundle;

public interface Connection {

    public static final String CONNECTION_USB =
            CinemaBundle.getInstance().getString("DeviceConnection_UsbLabel");
    public static final String CONNECTION_ETHERNET =
            CinemaBundle.getInstance().getString("DeviceConnection_EthernetLabel");
    public static final String CONNECTION_OFFLINE =
            CinemaBundle.getInstance().getString("DeviceConnection_OfflineLabel");
    public String getType();

    public String getAddress();

    public Connector getConnector();

    public ResourceBundle getClientResourceBundle();

    public ResourceBundle getHostResourceBundle();
}
