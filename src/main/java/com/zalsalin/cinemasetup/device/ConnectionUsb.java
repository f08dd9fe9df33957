/*
 * USB connection that follows device plug events from its own DMTP connector and tells registered
 * listeners when a valid device connects or the same device disconnects. The validator decides
 * which IDs count, and all state changes and listener calls happen under this object's lock.
 */
package com.zalsalin.cinemasetup.device;

import com.zalsalin.dmtp.DeviceStatusListener;
import com.zalsalin.tecs.Connector;
import com.zalsalin.tecs.dmtp.DMTPConnector;
import com.zalsalin.tecs.dmtp.DMTPResourceBundle;

import java.util.ArrayList;
import java.util.ResourceBundle;

public class ConnectionUsb
        implements DeviceStatusListener, Connection {

    public static final String TYPE = CONNECTION_USB;
    private final DMTPConnector connector;
    private final UsbIdValidator m_validator;
    private final ArrayList<ConnectionStatusListener> m_connectionStatuslisteners =
            new ArrayList<>();
    private boolean m_connected = false;
    private short m_connectedId;


    public ConnectionUsb(UsbIdValidator validator) {
        m_validator = validator;
        connector = new DMTPConnector();
        // Registers itself so the connector's device events reach deviceConnected and
        // deviceDisconnected.
        connector.addDeviceStatusListener(this);
    }


    public synchronized boolean isDeviceConnected() {
        return m_connected;
    }


    public synchronized void addConnectionStatusListener(
            final ConnectionStatusListener listener) {
        m_connectionStatuslisteners.add(listener);

        // A listener added while connected is told at once, on a new thread, so the callback runs
        // outside this synchronized method.
        if (m_connected) {
            Thread t = new Thread() {

                @Override
                public void run() {
                    listener.connected(ConnectionUsb.this);
                }
            };
            t.start();
        }
    }


    public synchronized void removeConnectionStatusListener(
            ConnectionStatusListener listener) {
        m_connectionStatuslisteners.remove(listener);
    }


    @Override
    public synchronized void deviceConnected(short deviceID) {
        if (!m_validator.isUsbIdValid(deviceID)) {
            return;
        }

        // A second valid ID arriving while connected replaces the stored one and notifies
        // listeners again.
        m_connected = true;
        m_connectedId = deviceID;

        // notify all listeners
        for (ConnectionStatusListener listener : m_connectionStatuslisteners) {
            listener.connected(this);
        }
    }


    @Override
    public synchronized void deviceDisconnected(short deviceID) {
        // Events for other IDs, or while not connected, are ignored, so removing an invalid device
        // never reports a disconnect.
        if (m_connected && deviceID == m_connectedId) {
            m_connected = false;
            m_connectedId = 0;

            // notify all listeners
            for (ConnectionStatusListener listener : m_connectionStatuslisteners) {
                listener.disconnected(this);
            }
        }
    }


    @Override
    public Connector getConnector() {
        return connector;
    }


    @Override
    public ResourceBundle getClientResourceBundle() {
        return new DMTPResourceBundle();
    }


    @Override
    public ResourceBundle getHostResourceBundle() {
        return new DMTPResourceBundle();
    }


    @Override
    public String getType() {
        return TYPE;
    }


    @Override
    public String getAddress() {
        // Returns the type label as the address.
        return TYPE;
    }

}
