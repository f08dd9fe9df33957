/*
 * Builds the cinema processor's panels from one parameter set wrapped in a tracking set. The
 * system info panel and level monitor are created first, so the expert panel, built last, can list
 * the parameters they did not request. The deprecated getters return the expert panel and the
 * version read at construction. The status sub-panel, menu and icons are not provided and come
 * back as null.
 */
package com.zalsalin.cinemasetup.device;

import com.zalsalin.cinemasetup.ExpertViewPanel;
import com.zalsalin.cinemasetup.SystemInfoPanel;
import com.zalsalin.cinemasetup.parameter.ParameterROTable;
import com.zalsalin.cinemasetup.parameter.TrackingParameterSet;
import com.zalsalin.cinemasetup.resource.CinemaBundle;
import com.zalsalin.parameter.ParameterSet;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JPanel;

/**
 * The cinema processor's panels, all bound to one TrackingParameterSet so that
 * the expert view lists the parameters the other panels do not show.
 */
public class CinemaProcessorUI implements DeviceUI {

    private final JPanel mainPanel;
    private final ParameterROTable monitorPanel;
    private final CinemaProcessorExpertPanel expertPanel;
    private final String version;

    public CinemaProcessorUI(Device device, ParameterSet parameterSet) {
        // All three panels share this one wrapper, so the expert panel sees what the other two
        // requested.
        TrackingParameterSet trackingSet = new TrackingParameterSet(parameterSet);
        String deviceId = CinemaProcessor.DEVICE_ID;
        version = device.getVersion();

        mainPanel = new SystemInfoPanel(trackingSet, device, deviceId);

        monitorPanel = new ParameterROTable(trackingSet, deviceId + ".state.levels", 2, 4, 0);
        monitorPanel.setTableTitle(CinemaBundle.getInstance().getString("CinemaProcessor_levelsTitle"));

        // Must stay last: the expert panel reads the unrequested ids while it is built. A panel
        // created after it would have its parameters shown in the expert table too.
        expertPanel = new CinemaProcessorExpertPanel(trackingSet, deviceId + ".sys.expert_password");
    }

    @Override
    public JPanel getMainPanel() {
        return mainPanel;
    }

    @Override
    public JPanel getMonitorPanel() {
        return monitorPanel;
    }

    @Override
    @Deprecated
    public JPanel getExpertPanel() {
        return expertPanel;
    }

    @Override
    public ExpertViewPanel getExpertViewPanel() {
        return expertPanel;
    }

    @Override
    public JPanel getStatusSubPanel() {
        // No status sub-panel is offered; the menu and both icons below are likewise null.
        return null;
    }

    @Override
    public JMenu getDeviceMenu() {
        return null;
    }

    @Override
    public Icon getBigIcon() {
        return null;
    }

    @Override
    public Icon getSmallIcon() {
        return null;
    }

    @Override
    @Deprecated
    public String getVersion() {
        return version;
    }
}
