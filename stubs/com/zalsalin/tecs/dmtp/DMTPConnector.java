/* Replacement for the maker's TECS client library (com.zalsalin.tecs.dmtp): written for CinemaSetup from its callers. */
package com.zalsalin.tecs.dmtp;

import com.zalsalin.dmtp.DeviceStatusListener;
import com.zalsalin.tecs.Connector;
import com.zalsalin.tecs.TecsProtocol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The USB connector. There is no USB here: the "USB bus" is the loopback TCP
 * port named by the system property {@code dmtp.port} (unset: no device is
 * ever attached). A daemon thread asks the device on that port for its USB id
 * about once a second and tells the listeners when a device comes or goes.
 */
public class DMTPConnector implements Connector {

    private static final Log log = LogFactory.getLog(DMTPConnector.class);

    static final String BUS_ADDRESS = "127.0.0.1";
    private static final int POLL_MILLIS = 1000;

    private final List<DeviceStatusListener> listeners = new CopyOnWriteArrayList<>();
    /** USB id of the attached device, or null when none is attached. */
    private Short attachedId;

    /**
     * Creates the connector and starts watching the bus.
     */
    public DMTPConnector() {
        Thread watcher = new Thread(this::watch, "DMTPConnector bus watcher");
        watcher.setDaemon(true);
        watcher.start();
    }

    /**
     * Adds a listener; it is told at once of a device already attached.
     */
    public synchronized void addDeviceStatusListener(DeviceStatusListener listener) {
        listeners.add(listener);
        if (attachedId != null) {
            listener.deviceConnected(attachedId);
        }
    }

    /** The port of the "USB bus" (system property dmtp.port), 0 when unset. */
    static int busPort() {
        return Integer.getInteger("dmtp.port", 0);
    }

    private void watch() {
        while (true) {
            update(askUsbId());
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private synchronized void update(Short id) {
        if (attachedId != null && !attachedId.equals(id)) {
            short gone = attachedId;
            attachedId = null;
            log.info("USB device 0x" + Integer.toHexString(gone & 0xFFFF) + " detached");
            for (DeviceStatusListener listener : listeners) {
                listener.deviceDisconnected(gone);
            }
        }
        if (id != null && attachedId == null) {
            attachedId = id;
            log.info("USB device 0x" + Integer.toHexString(id & 0xFFFF) + " attached");
            for (DeviceStatusListener listener : listeners) {
                listener.deviceConnected(id);
            }
        }
    }

    /** Returns the USB id the device on the bus answers, or null when none answers. */
    private static Short askUsbId() {
        int port = busPort();
        if (port == 0) {
            return null;
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(BUS_ADDRESS, port), POLL_MILLIS);
            socket.setSoTimeout(POLL_MILLIS);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(TecsProtocol.USBID + '\n');
            out.flush();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                if (line.startsWith(TecsProtocol.USBID + ' ')) {
                    return Integer.decode(line.substring(TecsProtocol.USBID.length() + 1)).shortValue();
                }
            }
        } catch (IOException | NumberFormatException e) {
            log.trace("No USB device on port " + port, e);
        }
        return null;
    }
}
