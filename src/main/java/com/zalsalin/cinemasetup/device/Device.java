package com.zalsalin.cinemasetup.device;

import com.zalsalin.tecs.exception.HostNotRespondingException;
import com.zalsalin.tecs.exception.InternalConnectorException;

import java.io.File;

/**
 * Each device also decides which USB device IDs it accepts.
 */
public interface Device extends UsbIdValidator {

    /**
     * @return device name, e.g. "CP650"
     */
    public String getName();

    /**
     * @return device settings file extension, e.g. "CP650"
     */
    public String getFileExtension();

    /**
     * @return device settings file description,
     *         e.g. "CP650 Configuration File (*.cp650)"
     */
    public String getFileExtensionDescription();

    public String getDeviceSoftwareUpdateMessage();

    public boolean readSettings(File directory);

    public boolean writeSettings(File directory);

    /**
     * @return true if the user interface can be shown with no connection;
     *         otherwise false.
     */
    public boolean isDisconnectedUiSupported();

    /**
     * @return true if user interface doesn't need to be recreated
     *         upon new disconnect/connect cycles; otherwise false.
     */
    public boolean isUiReusable();

    /**
     * Throws when the connector fails internally or the host does not answer.
     */
    public void connect(Connection connection)
            throws InternalConnectorException, HostNotRespondingException;

    public void disconnect();

    /**
     * Whether this UI may be kept across reconnects is given by isUiReusable.
     */
    public DeviceUI getDeviceUI();

    public String getVersion();

    public void exit();

}
