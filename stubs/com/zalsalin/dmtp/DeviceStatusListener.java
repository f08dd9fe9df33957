/* Replacement for the maker's DMTP (USB) library (com.zalsalin.dmtp): written for CinemaSetup from its callers. */
package com.zalsalin.dmtp;

/**
 * Told when a USB device is attached or detached.
 */
public interface DeviceStatusListener {

    /**
     * Invoked when a device is attached.
     *
     * @param deviceID the USB product id of the device
     */
    void deviceConnected(short deviceID);

    /**
     * Invoked when an attached device goes away.
     *
     * @param deviceID the USB product id of the device
     */
    void deviceDisconnected(short deviceID);
}
