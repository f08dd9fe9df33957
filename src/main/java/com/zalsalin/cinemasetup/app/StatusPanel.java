/*
 * Status bar with a message area and a colored connection-status label, plus a slot for a device
 * sub-panel. Label texts are read from the resource bundle once, at class load. setConnStatus
 * rebuilds the status label from the optional application name, the optional host and the state
 * text, while setMessage only replaces the message.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.resource.CinemaBundle;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class StatusPanel extends JPanel {

    private final static String STATUS_CONNECTING = CinemaBundle.getInstance().
            getString("StatusPanel_connectingLabel");
    private final static String STATUS_CONNECTED = CinemaBundle.getInstance().
            getString("StatusPanel_connectedLabel");
    private final static String STATUS_DISCONNECTING = CinemaBundle.getInstance().
            getString("StatusPanel_disconnectingLabel");
    private final static String STATUS_DISCONNECTED = CinemaBundle.getInstance().
            getString("StatusPanel_disconnectedLabel");

    private final static String MSG_READY = CinemaBundle.getInstance().
            getString("StatusPanel_readyMsg");

    private String appName;

    /**
     * CONNECTED shows green, CONNECTING yellow, and both disconnect states red.
     */
    public enum ConnectionStatus {

        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }
    private JLabel connStatusLabel = new JLabel();
    private JLabel messageLabel = new JLabel("");


    public StatusPanel(String appName) {
        // Set before initGUI so the initial disconnected text already carries the name.
        this.appName = appName;
        initGUI();
    }


    public StatusPanel() {
        this(null);
    }


    /**
     * The label is not refreshed here; the new name shows from the next setConnStatus call.
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }


    /**
     * The sub-panel goes into column 1 of row 0 at its preferred size, anchored east.
     */
    public void insertSubPanel(JPanel subPanel) {
        this.add(subPanel,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(1, 1, 1, 1), 0, 0));
    }


    public void setConnStatus(ConnectionStatus status) {
        setConnStatus(status, null);
    }


    /**
     * Status must not be null, since the switch would throw. Example: name "Setup", host "dev1"
     * and CONNECTED give "Setup : dev1 " followed by the connected text, on a green background.
     */
    public void setConnStatus(ConnectionStatus status, String host) {
        String statusText = null;

        switch (status) {
            case CONNECTED:
                connStatusLabel.setBackground(Color.GREEN);
                statusText = STATUS_CONNECTED;
                break;
            case CONNECTING:
                connStatusLabel.setBackground(Color.YELLOW);
                statusText = STATUS_CONNECTING;
                break;
            case DISCONNECTING:
                connStatusLabel.setBackground(Color.RED);
                statusText = STATUS_DISCONNECTING;
                break;
            case DISCONNECTED:
                connStatusLabel.setBackground(Color.RED);
                statusText = STATUS_DISCONNECTED;
                break;
        }

        StringBuilder statusString = new StringBuilder();
        if (appName != null) {
            statusString.append(appName).append(" : ");
        }
        if (host != null) {
            statusString.append(host).append(" ");
        }
        statusString.append(statusText);
        connStatusLabel.setText(statusString.toString());
    }


    public void setMessage(String message) {
        messageLabel.setText(message);
    }


    private void initGUI() {
        Border border = BorderFactory.createLineBorder(Color.GRAY);
        Border emptyBorder = BorderFactory.createEmptyBorder(2, 10, 2, 10);
        Border dblBorder = BorderFactory.createCompoundBorder(border, emptyBorder);

        messageLabel.setBorder(dblBorder);
        connStatusLabel.setBorder(dblBorder);
        connStatusLabel.setHorizontalAlignment(JLabel.CENTER);
        Dimension statusTextSize = new Dimension(250, 20);
        connStatusLabel.setPreferredSize(statusTextSize);

        this.setLayout(new GridBagLayout());
        // Right-to-left orientation makes column 0, the status label, sit at the right edge, with
        // the message to its left.
        this.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        this.add(connStatusLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 2), 0, 0));
        // A gridwidth of 0 is REMAINDER, and weightx 1.0 gives this label all spare width,
        // stretched by fill BOTH.
        this.add(messageLabel,
                new GridBagConstraints(1, 0, 0, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(5, 2, 5, 5), 0, 0));

        // Without opacity, the background color set by setConnStatus would not be painted.
        connStatusLabel.setOpaque(true);
        setMessage(MSG_READY);
        setConnStatus(ConnectionStatus.DISCONNECTED);
    }
}
