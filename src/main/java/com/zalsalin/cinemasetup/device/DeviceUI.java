package com.zalsalin.cinemasetup.device;

import com.zalsalin.cinemasetup.ExpertViewPanel;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * Panels, menu and icons a device supplies to the application window.
 */
public interface DeviceUI {

    /**
     * @return the user interface JPanel for the device
     */
    JPanel getMainPanel();

    /**
     * @return a JPanel for host connections
     */
    JPanel getMonitorPanel();

    /**
     * @return an JPanel for advanced configuration
     * @deprecated use getExpertViewPanel() instead
     */
    @Deprecated JPanel getExpertPanel();
    
    /**
     * @return an JPanel for advanced configuration
     */
    ExpertViewPanel getExpertViewPanel(); 

    /**
     * @return JPanel for adding to a status bar, which is then added to the application. 
     */
    JPanel getStatusSubPanel();

    /**
     * @return a JMenu for the application menu bar
     */
    JMenu getDeviceMenu();

    /**
     * @return a large (maximized) icon
     */
    Icon getBigIcon();

    /**
     * @return a small (minimized) icon
     */
    Icon getSmallIcon();
    
    /**
     * Deprecated here; Device also declares getVersion.
     */
    @Deprecated
    String getVersion(); 
    
}
