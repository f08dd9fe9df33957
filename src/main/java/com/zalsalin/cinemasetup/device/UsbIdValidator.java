package com.zalsalin.cinemasetup.device;

/**
 * Used to determine whether a Device can be used to view another Device.
 */
public interface UsbIdValidator
{
    /**
     * Determines if the device type can be used to view the device with the specified <tt>usbId</tt>.
     */
    public boolean isUsbIdValid(short usbId);
}
