package com.zalsalin.cinemasetup.device;

import com.zalsalin.cinemasetup.resource.CinemaBundle;

/**
 * The cinema processor, device id "CinemaProcessor".
 */
public class CinemaProcessor extends Device_impl {

    public static final String DEVICE_ID = "CinemaProcessor";

    /** The USB product id of the cinema processor */
    public static final short USB_PRODUCT_ID = 0x0650;

    private final CinemaBundle bundle = CinemaBundle.getInstance();

    public CinemaProcessor() {
        addValidUsbDeviceId(USB_PRODUCT_ID);
    }

    @Override
    public String getName() {
        return bundle.getString("CinemaProcessor_name");
    }

    @Override
    public String getVersion() {
        return bundle.getString("CinemaProcessor_version");
    }

    /**
     * Builds the user interface from the connected device's parameters
     * the first time it is asked for after a connect.
     */
    @Override
    public synchronized DeviceUI getDeviceUI() {
        if (m_deviceUI == null && m_tecsClient != null) {
            m_deviceUI = new CinemaProcessorUI(this, m_tecsClient.getParameterSet());
        }
        return m_deviceUI;
    }
}
