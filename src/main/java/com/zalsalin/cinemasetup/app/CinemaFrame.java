/*
 * Main application window: it builds the menus, toolbar and status panel, and fills the center
 * pane with panels supplied by the device once a connection is selected. Every connection change
 * goes through one background ConnectionSelectWorker thread. That thread disconnects any active
 * connection, calls device.connect off the event thread, then builds or tears down the device UI
 * on the event thread with invokeAndWait. Disconnects run on that thread or on a new
 * DisconnectWorker, and both end in cleanupAndResetUI. State shared across these threads includes
 * activeConnection (volatile), localDeviceConnected, initialConnection and disconnectedUiActive.
 * setInitialConnectionString and setInitialStatusPort must be called before setDevice, which
 * starts the first connection; selecting a null connection shows the device's disconnected UI.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.ExpertViewPanel;
import com.zalsalin.cinemasetup.GridBagUtilities;
import com.zalsalin.cinemasetup.device.Connection;
import com.zalsalin.cinemasetup.device.ConnectionOncRpc;
import com.zalsalin.cinemasetup.device.ConnectionStatusListener;
import com.zalsalin.cinemasetup.device.ConnectionUsb;
import com.zalsalin.cinemasetup.device.Device;
import com.zalsalin.cinemasetup.device.DeviceUI;
import com.zalsalin.cinemasetup.parameter.ParameterModifyQueue;
import com.zalsalin.cinemasetup.resource.CinemaBundle;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdStatus;
import com.zalsalin.parameter.StatusCode;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;
import com.zalsalin.tecs.exception.HostNotRespondingException;
import com.zalsalin.tecs.exception.InternalConnectorException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the main user interface window for the app.
 */
public class CinemaFrame extends JFrame {
    public static final Border ETCHED_BORDER = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
    public static final int STANDARD_GRID_PAD = CinemaBundle.getInstance().getInteger("StandardGridPadding");
    /**
     * The bottom inset is zero, so components stacked vertically are separated only by the top
     * padding of the lower one.
     */
    public static final Insets STANDARD_GRID_INSETS = new Insets(STANDARD_GRID_PAD, STANDARD_GRID_PAD, 0, STANDARD_GRID_PAD);
    private static final Log log = LogFactory.getLog(CinemaFrame.class);
    /**
     * Card names used by setupPanelLayout to switch the setup panel between the device's main
     * panel and its optional expert view panel.
     */
    private static final String NONEXPERT_CARD_KEY = "nonexpert";
    private static final String EXPERT_CARD_KEY = "expert";

    /**
     * Compared case-insensitively, so an initial connection string of "usb" or "USB" means the
     * local USB connection rather than a host name.
     */
    private static final String USB_ADDRESS = "usb";
    private static Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);

    /**
     * Lazily created by getInstance; constructing it also starts the connection selector thread.
     */
    private static CinemaFrame cinemaFrame = null;
    private CinemaBundle bundle = CinemaBundle.getInstance();
    private final Actions actions = new Actions(this);
    private final JPanel centerPane = new JPanel();
    private final StatusPanel statusPanel = new StatusPanel();
    private Device device;
    private CardLayout setupPanelLayout;
    private JPanel setupPanel;
    private JPanel monitorPanel;
    private JPanel waitPanel;
    private String appName;
    private JMenuBar menuBar;
    private JMenu deviceMenu;
    private JPanel deviceStatusSubPanel;
    private JCheckBoxMenuItem expertViewMenuItem;
    private JCheckBoxMenuItem setupCheckboxMenuItem;
    private JCheckBoxMenuItem monitorCheckboxMenuItem;
    /**
     * The only thread that performs connection selection; it is started in the constructor and
     * then waits until select is called.
     */
    private final ConnectionSelectWorker connectionSelector = new ConnectionSelectWorker();
    /**
     * Created in setDevice; it stays null if the USB connector's native library cannot be linked.
     */
    private ConnectionUsb localConnection;
    /**
     * Tracks whether the USB listener last reported the device as plugged in;
     * refreshConnectActions uses it to enable the local connect action.
     */
    private boolean localDeviceConnected;
    /**
     * Null when no device is connected. It is written on the event thread when a connection
     * succeeds and on worker threads when disconnecting, which is why it is volatile.
     */
    private volatile Connection activeConnection;
    /**
     * Set when a null connection has been selected, so the next doSelect removes the
     * disconnected-UI panels before building new ones.
     */
    private boolean disconnectedUiActive;

    /**
     * Cleared after a successful connection or an unknown host; initialConnectionSave keeps the
     * caller's original value for getInitialConnection.
     */
    private String initialConnection;
    private String initialConnectionSave;
    /**
     * Kept as the caller's string until setDevice decodes it with Integer.decode.
     */
    private String initialStatusPort;

    //Construct the frame
    CinemaFrame() {
        try {
            // The GUI is built before the listener is registered and the selector thread starts.
            // Any exception is only logged, so a frame can be returned half-initialised.
            initGUI();

            // Every completed parameter modify request is reported here; only failed ones lead to
            // any action.
            ParameterModifyQueue.getInstance().addGlobalRequestListener(new ParameterModifyQueue.ModifyRequestListener() {
                                                                            public void requestComplete(Id paramId, ParameterException error) {
                                                                                CinemaFrame.this.requestComplete(error);
                                                                            }
                                                                        }
            );
            setStatusPanelMessage(bundle.getString("CinemaFrame_ReadyMsg"));
            connectionSelector.start();
        } catch (Exception e) {
            log.error("Error initializing", e);
        }
    }

    /**
     * Gets the singleton instance of the main UI window.
     *
     * @return CinemaFrame instance
     */
    public static CinemaFrame getInstance() {
        // The first call constructs the frame; later calls return the same instance.
        if (null == cinemaFrame) {
            cinemaFrame = new CinemaFrame();
        }

        return cinemaFrame;
    }

    /**
     * Walks each IdStatus in a failed request. A protocol-level code while connected shows one
     * error dialog, then disconnects without asking the device to close and with the disconnected
     * UI allowed, and returns so no further dialogs appear. If no connection is active, those
     * codes are skipped and the loop goes on. Each VALUE_OUT_OF_RANGE status shows its own dialog,
     * so three such statuses give three dialogs. Errors that are not IdStatusExceptions are only
     * logged.
     */
    private void requestComplete(ParameterException error) {
        if (error == null)
            return;

        log.debug("request error", error);
        if (error instanceof IdStatusException) {
            for (IdStatus status : ((IdStatusException) error).getStatusArray()) {
                StatusCode code = status.getStatusCode();
                if (code.equals(StatusCode.PROTOCOL_DISCONNECTED) ||
                        code.equals(StatusCode.PROTOCOL_NOT_RESPONDING) ||
                        code.equals(StatusCode.PROTOCOL_ERROR)) {
                    if (activeConnection != null) {
                        JOptionPane.showMessageDialog(this,
                                bundle.getString("CinemaFrame_devStoppedMsg"),
                                bundle.getString("Cinema_errorText"), JOptionPane.ERROR_MESSAGE);
                        disconnect(false, true);
                        return;
                    }
                } else if (code.equals(StatusCode.VALUE_OUT_OF_RANGE)) {
                    JOptionPane.showMessageDialog(this,
                            bundle.getString("CinemaFrame_valueOutOfRangeMsg"),
                            bundle.getString("Cinema_errorText"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Sets the connection address. This can be called up until the frame's
     * device is set (see setDevice()).
     *
     * @param address address of connection
     */
    public void setInitialConnectionString(String address) {
        // Both fields start equal; only initialConnection is cleared later, so
        // initialConnectionSave still holds the requested address after a connection is made.
        initialConnection = address;
        initialConnectionSave = address;
    }

    /**
     * Sets the TECP Over RPC status port. This can be called up until the frame's
     * device is set (see setDevice()).
     *
     * @param port tecp over RPC status port
     */
    public void setInitialStatusPort(String port) {
        // Decoded later with Integer.decode, so "8080" gives 8080, "0x1F90" also gives 8080, and
        // "010" is read as octal 8.
        initialStatusPort = port;
    }

    /**
     * Sets the frame's device. If a connection address was set prior to calling this,
     * then this function will attempt to connect to that address.
     *
     * @param device Device to set
     */
    public void setDevice(Device device) {
        this.device = device;
        appName = device.getName();
        setTitle(appName);
        statusPanel.setAppName(appName);

        // A remote connection is attempted only for a non-null address other than the USB keyword.
        // Otherwise the USB listener below, or the disconnected UI, decides what is shown.
        if ((initialConnection != null) && (!initialConnection.equalsIgnoreCase(USB_ADDRESS))) {
            try {
                // Without a status port, the address-only connection is used. With one, the int
                // overload rewrites initialStatusPort in decimal, so "0x1F90" becomes "8080".
                if (initialStatusPort == null) {
                    initRemoteConnection(InetAddress.getByName(initialConnection));
                } else {
                    initRemoteConnection(InetAddress.getByName(initialConnection), Integer.decode(initialStatusPort));
                }
            } catch (UnknownHostException e) {
                JOptionPane.showMessageDialog(this,
                        bundle.getString("Cinema_unknownHostMsg") + ": " + initialConnection);
                // Clearing the address lets the USB connected event and the disconnected-UI check
                // below treat this as if no connection had been requested.
                initialConnection = null;
            } catch (NumberFormatException e) {
                JOptionPane.showMessageDialog(this,
                        bundle.getString("Cinema_invalidStatusPortMsg") + ": " + initialStatusPort);
                // No connection is attempted. initialConnection stays set, so neither the USB
                // auto-select nor the disconnected UI below is triggered.
                initialStatusPort = null;
            }
        }

        try {
            // A USB connection object is created for every device, even when a remote address was
            // requested; its listener follows plug and unplug events.
            localConnection = new ConnectionUsb(device);
            localConnection.addConnectionStatusListener(new ConnectionStatusListener() {
                // An unplugged device disables local connect. If it was the active connection, the
                // UI is disconnected on a new thread, without asking the device to close and
                // without exiting.
                public void disconnected(Connection connection) {
                    actions.localConnectAction.setEnabled(false);
                    localDeviceConnected = false;

                    if (connection == activeConnection) {
                        disconnectAsync(false, false);
                    }
                }

                // Auto-selects the plugged-in device only when no remote address is pending, and
                // only after the user agrees to drop any current connection.
                public void connected(Connection connection) {
                    actions.localConnectAction.setEnabled(true);
                    localDeviceConnected = true;

                    if ((initialConnection == null || initialConnection.equalsIgnoreCase(USB_ADDRESS)) && confirmCloseActiveConnection()) {
                        selectLocalConnection();
                    }
                }
            });
        } catch (UnsatisfiedLinkError ule) {
            log.error("Unable to create USB connector", ule);
        }

        // If no connection has been requested and the device supports
        // running with no connection, then display the disconnected UI.
        if ((initialConnection == null) && (!localDeviceConnected) && device.isDisconnectedUiSupported()) {
            selectConnection(null);
        }

    }

    /**
     * Gets the frame's Device.
     */
    public Device getDevice() {
        return device;
    }

    //Component initialization
    private void initGUI() {
        //Application icon
        try {
            // Resolved relative to this class's package. A missing resource leaves the default
            // icon, and a read failure is only logged.
            URL iconURL = CinemaFrame.class.getResource("images/dolbyIcon16.png");
            if (iconURL != null) {
                BufferedImage iconImage = ImageIO.read(iconURL);
                setIconImage(iconImage);
            }
        } catch (IOException e) {
            // Not a big deal
            log.error("Unable to set icon", e);
        }

        // -------- Wait Panel
        // Create a wait panel to be used to block user input when waiting on network response
        waitPanel = (JPanel) getRootPane().getGlassPane();
        // Non-opaque, so the frame's contents stay visible under the glass pane while it blocks
        // input.
        waitPanel.setOpaque(false);

        // Add mouse listener so that mouse events will be consumed (i.e. ignored)
        waitPanel.addMouseListener(
                new MouseAdapter() {
                }
        );

        // Add key listener so that key events will be consumed (i.e. ignored)
        waitPanel.addKeyListener(
                new KeyAdapter() {
                }
        );

        // The wait cursor appears whenever setWaiting(true) makes the glass pane visible.
        waitPanel.setCursor(WAIT_CURSOR);

        // Hide the panel until it is needed
        waitPanel.setVisible(false);

        // -------- Start Main Frame layout
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // -------------File Menu--------------------
        JMenu fileMenu = new JMenu(bundle.getString("CinemaFrame_fileMenu"));
        fileMenu.setMnemonic(KeyEvent.VK_F);
        fileMenu.add(actions.fileNewAction);
        fileMenu.add(actions.fileOpenAction);
        fileMenu.addSeparator();
        fileMenu.add(actions.fileSaveAction);
        fileMenu.add(actions.fileSaveAsAction);
        fileMenu.addSeparator();
        fileMenu.add(actions.fileExitAction);


        // -------------View Menu--------------------
        JMenu logsMenu = new JMenu(bundle.getString("CinemaFrame_viewLogMenu"));
        logsMenu.setMnemonic(KeyEvent.VK_L);
        logsMenu.add(actions.actionViewAuditLogAction);
        logsMenu.add(actions.actionViewEventLogAction);
        logsMenu.add(actions.actionViewUserLogAction);

        // -------------Action Menu--------------------
        JMenu actionMenu = new JMenu(bundle.getString("CinemaFrame_actionMenu"));
        actionMenu.setMnemonic(KeyEvent.VK_A);
        // Stays disabled until the USB listener reports a plugged-in device.
        actions.localConnectAction.setEnabled(false);
        actionMenu.add(actions.localConnectAction);
        actionMenu.add(actions.remoteConnectAction);
        actionMenu.add(actions.disconnectAction);
        actionMenu.add(actions.actionUpdateSoftwareAction);

        // -------------Window Menu--------------------
        expertViewMenuItem = new JCheckBoxMenuItem();
        // Check-box items are bound to Actions, but their selected state is also set directly by
        // setExpertViewEnabled and the show/hide methods so the menu follows the panels.
        expertViewMenuItem.setAction(actions.windowExpertViewAction);

        setupCheckboxMenuItem = new JCheckBoxMenuItem();
        setupCheckboxMenuItem.setAction(actions.windowSetupAction);

        monitorCheckboxMenuItem = new JCheckBoxMenuItem();
        monitorCheckboxMenuItem.setAction(actions.windowMonitorAction);

        JMenu windowMenu = new JMenu(bundle.getString("CinemaFrame_windowMenu"));
        windowMenu.setMnemonic(KeyEvent.VK_W);
        windowMenu.add(expertViewMenuItem);
        windowMenu.addSeparator();
        windowMenu.add(setupCheckboxMenuItem);
        windowMenu.add(monitorCheckboxMenuItem);


        // -------------Help Menu--------------------
        JMenu helpMenu = new JMenu(bundle.getString("CinemaFrame_helpMenu"));
        helpMenu.setMnemonic(KeyEvent.VK_H);
        helpMenu.add(actions.helpAboutAction);


        // -------------Build the menu bar--------------------
        menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(actionMenu);
        menuBar.add(windowMenu);
        // Help is added last; createDeviceUI inserts the device menu at menuCount - 1, giving
        // File, Action, Window, device menu, Help.
        menuBar.add(helpMenu);
        setJMenuBar(menuBar);

        // -------------Build the tool bar--------------------
        JToolBar toolbar = new JToolBar(SwingConstants.VERTICAL);
        toolbar.setFloatable(false);

        toolbar.add(actions.fileNewAction);
        toolbar.add(actions.fileOpenAction);
        toolbar.add(actions.fileSaveAction);

        // -------------Build out the frame--------------------
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(toolbar, BorderLayout.WEST);
        contentPane.add(statusPanel, BorderLayout.SOUTH);
        // Added without a constraint, so it takes the BorderLayout center; it stays empty until
        // createDeviceUI fills it.
        contentPane.add(centerPane);

        // Window-dependent actions are disabled until a device has been created
        actions.setWindowActionsEnabled(false);

        // Enable history & restore actions
        actions.createHistory();

        // Sizes the frame to the menus, toolbar and status panel only, since no device panels
        // exist yet.
        pack();

        setLocationByPlatform(true);
    }

    /**
     * Sets message in status panel.
     */
    public void setStatusPanelMessage(String message) {
        statusPanel.setMessage(message);
    }


    /**
     * Returns true without asking when nothing is connected. Otherwise only an explicit Yes
     * returns true; No or closing the dialog returns false.
     */
    private boolean confirmCloseActiveConnection() {
        if (activeConnection != null) {
            int option = JOptionPane.showConfirmDialog(this,
                    bundle.getString("CinemaFrame_closeConnectionToMsg") + " "
                            + activeConnection.getAddress() + "?",
                    bundle.getString("CinemaFrame_closeConnectionMsg"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (option != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        return true;
    }

    /**
     * The order of the checks matters: any connection other than the USB one reports its own
     * address, the USB connection reports "usb", and no connection gives an empty string.
     */
    public String connectionAddress() {
        if (activeConnection != null && activeConnection != localConnection) {
            return activeConnection.getAddress();
        }
        if (activeConnection != null) {
            return USB_ADDRESS;
        }
        return "";
    }

    public String statusPort() {
        // Reflects the last port passed to a port-taking initRemoteConnection or set before
        // setDevice, even after a disconnect.
        if (initialStatusPort != null) {
            return initialStatusPort;
        }
        return "";
    }

    public String getInitialConnection() {
        // Returns the address as first requested, even after a successful connection has cleared
        // initialConnection.
        if (initialConnectionSave != null) {
            return initialConnectionSave;
        } else {
            return "";
        }
    }

    public boolean equalUsbAddress(String s) {
        // The argument must not be null; the comparison ignores case.
        return s.equalsIgnoreCase(USB_ADDRESS);
    }

    public void selectLocalConnection() {
        // Selecting the already active USB connection does nothing, so it is not disconnected and
        // reconnected.
        if (localConnection == activeConnection) {
            return;
        }

        selectConnection(localConnection);
    }

    /**
     * Makes a remote connection after creating a connection to a device
     * at the given InetAddress.
     *
     * @param address location of device to connect to.
     * @see ConnectionOncRpc
     */
    public void initRemoteConnection(InetAddress address) {
        // Only queues the selection; the actual connect happens on the selector thread, so this
        // returns at once.
        Connection remoteConnection = new ConnectionOncRpc(address);
        selectConnection(remoteConnection);
    }

    /**
     * Makes a remote connection after creating a connection to a device
     * at the given InetSocketAddress.
     *
     * @param address location of device to connect to.
     * @see ConnectionOncRpc
     */
    public void initRemoteConnection(InetSocketAddress address) {
        Connection remoteConnection = new ConnectionOncRpc(address);
        selectConnection(remoteConnection);
    }

    /**
     * Makes a remote connection after creating a connection to a device
     * at the given InetAddress and port.
     *
     * @param address location of device to connect to.
     * @param port    port to use for device status.
     * @see ConnectionOncRpc
     */
    public void initRemoteConnection(InetAddress address, int port) {
        Connection remoteConnection = new ConnectionOncRpc(address, port);
        // Stored in decimal so statusPort reports the port actually used.
        initialStatusPort = Integer.toString(port);
        selectConnection(remoteConnection);
    }

    /**
     * Makes a remote connection after creating a connection to a device
     * at the given InetSocketAddress and port.
     *
     * @param address location of device to connect to.
     * @param port    port to use for device status.
     * @see ConnectionOncRpc
     */
    public void initRemoteConnection(InetSocketAddress address, int port) {
        Connection remoteConnection = new ConnectionOncRpc(address, port);
        // Stored in decimal so statusPort reports the port actually used.
        initialStatusPort = Integer.toString(port);
        selectConnection(remoteConnection);
    }

    /**
     * Blocks/Unblocks all user input until the given parameter is released.
     *
     * @param waiting if true, waiting will be enabled and all user input will be blocked. If false,
     *                user input will be unblocked.
     */
    public void setWaiting(boolean waiting) {
        // Shows or hides the glass pane configured in initGUI.
        waitPanel.setVisible(waiting);
    }

    private void selectConnection(Connection connection) {
        log.debug("selectConnection: " + connection);
        // Returns immediately; the selector coalesces rapid calls so only the latest waiting
        // request is carried out.
        connectionSelector.select(connection);
    }

    /**
     * Removes whatever device components exist, so calling it twice is harmless. It then repacks,
     * restores the bare title, marks the status DISCONNECTED, and disables the window actions
     * whose panels are now gone. Every shown caller runs it on the event thread.
     */
    private void cleanupAndResetUI() {
        if (setupPanel != null) {
            centerPane.remove(setupPanel);
        }

        if (monitorPanel != null) {
            centerPane.remove(monitorPanel);
        }

        if (deviceMenu != null) {
            menuBar.remove(deviceMenu);
        }

        if (deviceStatusSubPanel != null) {
            statusPanel.remove(deviceStatusSubPanel);
        }

        // Cleared so the next cleanup does not try to remove stale components and createDeviceUI
        // starts from scratch.
        setupPanel = null;
        monitorPanel = null;
        deviceMenu = null;
        deviceStatusSubPanel = null;

        pack();

        setTitle(appName);
        statusPanel.setConnStatus(StatusPanel.ConnectionStatus.DISCONNECTED);
        actions.remoteConnectAction.setEnabled(true);
        actions.setWindowActionsEnabled(false);
    }

    /**
     * Needs device to be set. It inserts the device menu before Help (with the four base menus,
     * index 3) and the device's status sub-panel. It then builds a CardLayout setup panel with the
     * main card and an optional expert card, and stacks it above the monitor panel.
     */
    private void createDeviceUI() {
        DeviceUI deviceUI = device.getDeviceUI();

        // Create the device menu bar
        deviceMenu = deviceUI.getDeviceMenu();
        if (deviceMenu != null) {
            int menuCount = menuBar.getMenuCount();
            menuBar.add(deviceMenu, menuCount - 1);
        }

        // Insert any device specific status display panel
        deviceStatusSubPanel = deviceUI.getStatusSubPanel();
        if (deviceStatusSubPanel != null) {
            statusPanel.insertSubPanel(deviceStatusSubPanel);
        }

        // Create setup panel
        setupPanelLayout = new CardLayout();
        setupPanel = new JPanel(setupPanelLayout);
        setupPanel.add(deviceUI.getMainPanel(), NONEXPERT_CARD_KEY);

        ExpertViewPanel expertPanel = deviceUI.getExpertViewPanel();
        if (expertPanel != null) {
            // Added only if the device has one. Without it, CardLayout.show with the expert key
            // does nothing and the main card stays visible.
            setupPanel.add((Component) expertPanel, EXPERT_CARD_KEY);
        }

        setupPanelLayout.show(setupPanel, NONEXPERT_CARD_KEY);

        // Create monitor panel
        monitorPanel = deviceUI.getMonitorPanel();

        // Create the application pane
        centerPane.setLayout(new GridBagLayout());
        // The setup panel gets BOTH fill with weights 1.0 and 1.0, while the monitor panel gets
        // HORIZONTAL fill with a 0.0 second weight. Extra window height therefore goes to the
        // setup panel.
        GridBagUtilities.constrain(setupPanel, centerPane, 0,
                0, 1, 1, GridBagConstraints.BOTH,
                GridBagConstraints.NORTHWEST, 1.0, 1.0);
        GridBagUtilities.constrain(monitorPanel, centerPane, 0,
                1, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.SOUTHWEST, 1.0, 0.0);

        centerPane.validate();

        // Resets visibility and the expert card so the Window menu check boxes match the freshly
        // built panels.
        showSetupPanel();
        showMonitorPanel();
        setExpertViewEnabled(false);
        pack();

        // Don't allow window to go smaller than 200 x 200
        setMinimumSize(new Dimension(200, 200));
        // Enabled only now because the show/hide and expert-view methods dereference setupPanel
        // and monitorPanel, which are null until this point.
        actions.setWindowActionsEnabled(true);

    }

    //Overridden so we can exit when window is closed
    @Override
    protected void processWindowEvent(WindowEvent event) {
        // Closing goes through exitApp instead of super, so the default close operation is not
        // applied and exit waits for the parameter queue and any disconnect.
        if (event.getID() == WindowEvent.WINDOW_CLOSING) {
            exitApp();
        } else {
            super.processWindowEvent(event);
        }
    }

    /**
     * Shuts down the app --- waits for pending parameter changes, disconnects
     * from the device if connected, and exits the JVM.
     */
    void exitApp() {
        actions.exit();

        try {
            // Sends focus-lost to the focused component before the parameter queue is drained, so
            // its focus-lost handlers run first. The queue then gets up to 1000 ms before
            // shutdown.
            clearFocus();
            ParameterModifyQueue.getInstance().waitAndShutdown(1000L);
        } catch (Exception e) {
            log.error(e);
        }


        // When connected, the device is asked to close on a DisconnectWorker thread, which exits
        // the JVM afterwards; otherwise the app exits immediately.
        if (activeConnection != null) {
            disconnectAsync(true, true);
        } else {
            setVisible(false);
            System.exit(0);
        }
    }

    /**
     * Shows the device's software upgrade message
     */
    void showUpgradeWindow() {
        JOptionPane.showMessageDialog(this, device.getDeviceSoftwareUpdateMessage());
    }

    /**
     * Switches between expert view and the main panel
     *
     * @param selected whether or not to enable expert view
     */
    public void setExpertViewEnabled(boolean selected) {
        // Picks the expert card when selected and keeps the Window menu check box in step.
        setupPanelLayout.show(setupPanel,
                selected ? EXPERT_CARD_KEY
                        : NONEXPERT_CARD_KEY);
        expertViewMenuItem.setSelected(selected);
    }

    /**
     * Shows Setup panel
     */
    void showSetupPanel() {
        // Each visibility change repacks, so the window grows or shrinks to fit the remaining
        // panels.
        setupPanel.setVisible(true);
        setupCheckboxMenuItem.setSelected(true);
        pack();
    }

    /**
     * Hides Setup panel
     */
    void hideSetupPanel() {
        setupPanel.setVisible(false);
        setupCheckboxMenuItem.setSelected(false);
        pack();
    }

    /**
     * Shows Monitor panel
     */
    void showMonitorPanel() {
        monitorPanel.setVisible(true);
        monitorCheckboxMenuItem.setSelected(true);
        pack();
    }

    /**
     * Hides Monitor panel
     */
    void hideMonitorPanel() {
        monitorPanel.setVisible(false);
        monitorCheckboxMenuItem.setSelected(false);
        pack();
    }

    void upgrade_actionPerformed(ActionEvent e) {
        showUpgradeWindow();
    }

    /**
     * Both connect actions stay disabled while a connection is being switched or torn down, until
     * refreshConnectActions runs.
     */
    private void disableConnectActions() {
        actions.localConnectAction.setEnabled(false);
        actions.remoteConnectAction.setEnabled(false);
    }

    private void refreshConnectActions() {
        // Local connect depends on a plugged-in USB device; disconnect is enabled only while a
        // connection is active.
        actions.localConnectAction.setEnabled(localDeviceConnected);
        actions.remoteConnectAction.setEnabled(true);
        actions.disconnectAction.setEnabled(activeConnection != null);
    }

    /**
     * 'Disconnects' the UI from the device.
     *
     * @param attemptClose     if true, the active connection will be notified that the UI would like that connection to be terminated.
     * @param exitOnDisconnect if true, the app will exit after the device has been disconnected
     */
    public void disconnectAsync(final boolean attemptClose, boolean exitOnDisconnect) {
        // Starts a new thread on every call and returns at once; the disconnected UI is always
        // allowed afterwards.
        new DisconnectWorker(attemptClose, exitOnDisconnect).start();
    }

    private class DisconnectWorker extends Thread {
        private boolean exitOnDisconnect;
        private boolean attemptClose;

        public DisconnectWorker(boolean attemptClose, boolean exitOnDisconnect) {
            this.attemptClose = attemptClose;
            this.exitOnDisconnect = exitOnDisconnect;
        }

        @Override
        public void run() {
            // Passes true for showDisconnectedUi, so a device that supports it gets its
            // disconnected UI back before any exit.
            disconnect(attemptClose, true);

            if (exitOnDisconnect) {
                System.exit(0);
            }
        }
    }

    /**
     * Blocks the calling thread and uses invokeAndWait, which cannot be called from the event
     * dispatch thread. The status shows DISCONNECTING on the event thread first. Then
     * device.disconnect (only when attemptClose is true) and device.exit run on the calling
     * thread, the connection is cleared, and finally the UI is reset on the event thread. An
     * interrupt or exception in either UI step is logged and the remaining steps still run.
     */
    private void disconnect(final boolean attemptClose, final boolean showDisconnectedUi) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    disableConnectActions();
                    statusPanel.setConnStatus(StatusPanel.ConnectionStatus.DISCONNECTING);
                }
            });
        } catch (InterruptedException e) {
            log.error("interrupted during disconnect");
        } catch (InvocationTargetException e) {
            log.error("exception during disconnect", e);
        }

        if (attemptClose) {
            device.disconnect();
        }

        device.exit();

        // Cleared before the UI reset, so refreshConnectActions disables the disconnect action and
        // a following doSelect does not disconnect again.
        activeConnection = null;

        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    cleanupAndResetUI();
                    refreshConnectActions();

                    // Queues a null selection only when the caller asked for the disconnected UI
                    // and the device supports one; doSelect passes false to avoid this.
                    if (showDisconnectedUi && device.isDisconnectedUiSupported()) {
                        selectConnection(null);
                    }
                }
            });
        } catch (InterruptedException e) {
            log.error("Interrupted during disconnect", e);
        } catch (InvocationTargetException e) {
            log.error("Error during disconnect", e);
        }
    }

    private void showConnectionErrorDialog(final String detailMessage) {
        // Posted with invokeLater so the modal dialog does not block the thread that reports the
        // error.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(CinemaFrame.this, detailMessage,
                        bundle.getString("CinemaFrame_connectionErrorMsg"),
                        JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /**
     * Called both before the connect attempt and after success, so the status shows the target
     * address while connecting. A null connection leaves the status panel alone and marks the
     * disconnected UI as active.
     */
    private void updateConnectionStatus(Connection connection) {
        if (connection == null) {
            setTitle(appName);
            disconnectedUiActive = true;
        } else {
            statusPanel.setConnStatus(StatusPanel.ConnectionStatus.CONNECTED, connection.getAddress());
            setTitle(appName + " : " + connection.getAddress());
        }
    }

    /**
     * Single-slot coalescing queue: currentRequest is being carried out, and pendingRequest holds
     * only the latest later request. Example: select(A) while idle runs A; select(B) then
     * select(C) during A leaves pending as C, B is dropped, and C runs after A.
     */
    private class ConnectionSelectWorker extends Thread {
        private final Object selectSync = new Object();
        private Request pendingRequest;
        private Request currentRequest;

        /**
         * The wrapper lets a null connection, meaning the disconnected UI, be told apart from
         * having no request at all.
         */
        private class Request {
            Connection connection;

            public Request(Connection connection) {
                this.connection = connection;
            }
        }

        public void select(Connection conn) {
            synchronized (selectSync) {
                if (currentRequest != null) {
                    pendingRequest = new Request(conn);
                } else {
                    currentRequest = new Request(conn);
                }

                // If the worker is busy, this notify wakes nobody, but the worker checks
                // pendingRequest after doSelect, so no request is missed.
                selectSync.notify();
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Request request;

                    synchronized (selectSync) {
                        // Only the copy is taken under the lock; doSelect runs outside it so
                        // select never waits on a slow connect.
                        request = currentRequest;
                    }

                    if (request != null) {
                        doSelect(request.connection);
                    }

                    synchronized (selectSync) {
                        if (pendingRequest != null) {
                            currentRequest = pendingRequest;
                            pendingRequest = null;
                        } else {
                            currentRequest = null;
                            // Clearing currentRequest and waiting happen under the same lock, so a
                            // select made in between is seen on wake-up. A spurious wake-up just
                            // loops with a null request.
                            selectSync.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting ends the thread, after which selections are queued
                // but never carried out.
                return;
            }
        }

        /**
         * Disconnects any active connection first, asking the device to close but without
         * re-showing the disconnected UI. It then prepares the UI and calls device.connect on this
         * thread. For a null connection the connect is skipped and the success path builds the
         * device UI with no active connection.
         */
        private void doSelect(final Connection conn) {
            if (activeConnection != null) {
                disconnect(true, false);
            }

            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // Panels from a previous disconnected-UI selection are removed before the
                        // new selection builds its own.
                        if (disconnectedUiActive) {
                            cleanupAndResetUI();
                        }

                        disableConnectActions();
                        updateConnectionStatus(conn);
                    }
                });
            } catch (InterruptedException e) {
                // An interrupt abandons the selection before connecting; the worker still moves on
                // to any pending request.
                return;
            } catch (InvocationTargetException e) {
                log.error("Error during connection select", e);
            }

            String errorText = null;
            if (conn != null) {
                try {
                    device.connect(conn);
                } catch (InternalConnectorException e) {
                    errorText = bundle.getString("CinemaFrame_unableToConnectMsg");
                } catch (HostNotRespondingException e) {
                    errorText = bundle.getString("CinemaFrame_devNotRespondingMsg");
                }
            }

            if (errorText != null) {
                final String finalErrorText = errorText;

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        cleanupAndResetUI();
                        showConnectionErrorDialog(finalErrorText);
                        refreshConnectActions();
                    }
                });
            } else {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            createDeviceUI();
                            updateConnectionStatus(conn);
                            // Set only after the device UI exists and the status is updated, so
                            // code that checks activeConnection never sees a connection without
                            // its panels.
                            activeConnection = conn;
                            refreshConnectActions();
                            // Clearing the request lets later USB plug-in events auto-select the
                            // local device.
                            initialConnection = null;
                        }
                    });
                } catch (InterruptedException e) {
                    return;
                } catch (InvocationTargetException e) {
                    log.error("Error during connection select", e);
                }
            }
        }
    }

    /**
     * Redispatches a synthetic, non-temporary FOCUS_LOST to the current focus owner without
     * actually moving focus; nothing happens if no component has focus.
     */
    private void clearFocus() {
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

        if (c != null) {
            FocusEvent e = new FocusEvent(c, FocusEvent.FOCUS_LOST, false, null);
            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(c, e);
        }
    }
}
