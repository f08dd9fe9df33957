/*
 * Builds and shows the main frame on the event thread. It passes on an optional connection string
 * and status port from the command line, then attaches a cinema processor device.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.device.CinemaProcessor;

import javax.swing.SwingUtilities;

/**
 * Starts CinemaSetup: <code>[address | usb] [statusPort]</code>.
 */
public class CinemaSetup {

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                CinemaFrame frame = CinemaFrame.getInstance();
                // Each argument is optional, and a missing one is simply not passed on.
                if (args.length > 0) {
                    frame.setInitialConnectionString(args[0]);
                }
                if (args.length > 1) {
                    frame.setInitialStatusPort(args[1]);
                }
                frame.setDevice(new CinemaProcessor());
                frame.setVisible(true);
            }
        });
    }
}
