/*
 * Builds the Swing actions that the application's menus and toolbars use, and routes each one into
 * the owning CinemaFrame, the connected Device or a background load or save. The constructor
 * creates every action up front, and createHistory must run before any path that touches the file
 * or remote host history. Settings files are loaded and saved through a private
 * AbstractSettingsFileOps delegate, which hands the unpacked directory to the connected Device.
 * File work runs in SwingWorker objects: the triggering action is disabled before start() and
 * enabled again in finished(). The window actions read their on/off state from the
 * JCheckBoxMenuItem that fired them.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.ExpertViewPanel;
import com.zalsalin.cinemasetup.PasswordDialogBox;
import com.zalsalin.cinemasetup.device.Device;
import com.zalsalin.cinemasetup.resource.CinemaBundle;
import com.zalsalin.parameter.ParameterSet;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Common container for all actions that might be handed to various GUI components.
*/
public class Actions implements FileHistory.FileHistoryHelper {

    /**
     * Shared logger; here it only records a failed software update launch.
     */
    private static final Log log = LogFactory.getLog(Actions.class);

    /**
     * Frame that owns these actions; most actions call back into it to connect, exit, show panels
     * or update status.
     */
    private CinemaFrame setupFrame;

    public Actions(CinemaFrame setupFrame) {
        this.setupFrame = setupFrame;
        // The bundle must be assigned before any action is built, because every inner action
        // constructor reads its label from it.
        bundle = CinemaBundle.getInstance();
        fileNewAction = new FileNewAction();
        fileOpenAction = new FileOpenAction();
        fileSaveAction = new FileSaveAction();
        fileSaveAsAction = new FileSaveAsAction();
        fileExitAction = new FileExitAction();
        localConnectAction = new LocalConnectAction();
        remoteConnectAction = new RemoteConnectAction();
        actionUpdateSoftwareAction = new ActionUpdateSoftwareAction();
        actionViewAuditLogAction = new ActionViewAuditLogAction();
        actionViewEventLogAction = new ActionViewEventLogAction();
        actionViewUserLogAction = new ActionViewUserLogAction();
        windowExpertViewAction = new WindowExpertViewAction();
        windowSetupAction = new WindowSetupAction();
        windowMonitorAction = new WindowMonitorAction();
        helpAboutAction = new HelpAboutAction();
        disconnectAction = new DisconnectAction();
    }

    /**
     * Creates the file history and the remote host history.
     */
    public void createHistory() {
        // The history needs this object as its FileHistoryHelper, so it is built here rather than
        // in a field initializer. loadFile, the open action's success path and exit all use these
        // two fields, so this must be called before any of them.
        fileHistory = new FileHistory(this);
        remoteHostHistory = new RemoteHostHistory();
    }

    /**
     * Enable or disable the expert view, setup and monitor window actions.
     */
    public void setWindowActionsEnabled (boolean enabled) {
        // All three window actions are switched together, so the expert view, setup and monitor
        // toggles are always enabled or disabled as a group.
        windowExpertViewAction.setEnabled(enabled);
        windowSetupAction.setEnabled(enabled);
        windowMonitorAction.setEnabled(enabled);
    }

    ///////////////
    // Actions ////
    ///////////////

    public Action fileNewAction;
    /**
     * Public so menu and toolbar builders can share one Action instance, which keeps the enabled
     * state the same in every place it appears.
     */
    public Action fileOpenAction;
    public Action fileSaveAction;
    public Action fileSaveAsAction;
    public Action fileExitAction;

    /**
     * disconnectAction is created last in the constructor, but its order there has no effect on
     * the menus.
     */
    public Action localConnectAction;
    public Action remoteConnectAction;
    public Action disconnectAction;

    public Action actionUpdateSoftwareAction;
    public Action actionViewAuditLogAction;
    public Action actionViewEventLogAction;
    public Action actionViewUserLogAction;
    public Action windowExpertViewAction;
    public Action windowSetupAction;
    public Action windowMonitorAction;
    public Action helpAboutAction;

    class FileExitAction extends AbstractAction {
        /**
         * Creates a new instance of FileExitAction
         */
        public FileExitAction() {
            super(bundle.getString("Actions_exitMsg"));
            // The mnemonic is X, and the accelerator is Alt+F4.
            putValue(Action.MNEMONIC_KEY, new Integer(java.awt.event.KeyEvent.VK_X));
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F4, java.awt.event.KeyEvent.ALT_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            // Request an application exit operation
            setupFrame.exitApp();
        }
    }

    /**
     * File New Action.
     */
    class FileNewAction extends AbstractAction {
        /**
         * Creates a new instance of FileNewAction
         */
        public FileNewAction() {
            super(bundle.getString("Actions_newLabel"));
            URL imageURL = Actions.class.getResource("images/fileNew.png");
            ImageIcon icon = new ImageIcon(imageURL);
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_N));
            putValue(Action.SMALL_ICON, icon);
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.KeyEvent.CTRL_MASK));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("Actions_createDocMsg"));
            // Starts disabled, so the New menu item and toolbar button appear greyed out.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * Delegate for loading and saving settings.
     */
    private AbstractSettingsFileOps settingsFileOps = new AbstractSettingsFileOps() {

        // The ParameterSet argument is ignored; every caller in this class passes null, and the
        // device reads straight from the unpacked directory.
        @Override
        protected void readSettings(File directory, ParameterSet ps) throws FileOpsException {
            // The device reports failure as false, and this turns it into a FileOpsException so
            // that loadSettings still deletes its temporary directory and the caller shows the
            // message.
            if (!CinemaFrame.getInstance().getDevice().readSettings(directory)) {
                throw new FileOpsException("Error reading settings file");
            }
        }

        @Override
        protected void writeSettings(File directory, ParameterSet ps) throws FileOpsException {
            // Runs before the zip is written, so a false here stops the save before the selected
            // file is opened or truncated.
            if (!CinemaFrame.getInstance().getDevice().writeSettings(directory)) {
                throw new FileOpsException("Error writing settings file");
            }
        }
    };

    /**
     * File Open Action.
     */
    class FileOpenAction extends AbstractAction {
        /**
         * Creates a new instance of FileOpenAction
         */
        public FileOpenAction() {
            super(bundle.getString("Actions_openLabel"));
            URL imageURL = Actions.class.getResource("images/fileOpen.png");
            ImageIcon icon = new ImageIcon(imageURL);
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_O));
            putValue(Action.SMALL_ICON, icon);
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.KeyEvent.CTRL_MASK));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("Actions_openDocMsg"));
            // Enabled from the start, unlike New; it is disabled only while a load is running.
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent event) {

            final Device connectedDevice = CinemaFrame.getInstance().getDevice();

            // The chooser is filtered by the connected device's extension, so the device has to be
            // available before the user can open anything. A null result means the dialog was
            // cancelled.
            final File selectedFile = fileChooserHelper.showOpenDialog(setupFrame,
                                                       connectedDevice.getFileExtension(),
                                                       connectedDevice.getFileExtensionDescription());
            if (selectedFile == null) return;

            SwingWorker worker =
                new SwingWorker() {
                    public Object construct() {
                        try {
                            // The exception is returned as the worker's value rather than thrown,
                            // so finished() can read it back through get() and tell failure from
                            // success, where the value is null.
                            settingsFileOps.loadSettings(selectedFile, null);
                        } catch (AbstractSettingsFileOps.FileOpsException e) {
                            return e;
                        }
                        return null;
                    }

                    public void finished() {
                        // Undoes the disable and wait cursor set before start(), on both the
                        // success and error paths.
                        setEnabled(true);
                        setupFrame.setWaiting(false);
                        Exception e = (Exception)get();
                        if (e != null) {
                            JOptionPane.showMessageDialog(setupFrame,
                                    e.getMessage(),
                                    bundle.getString("Cinema_errorText"),
                                    JOptionPane.ERROR_MESSAGE);
                        } else {
                            // Update the history
                            fileHistory.insertPathname(selectedFile.getAbsolutePath());
                        }
                    }
                };
            // Disabling before start() keeps a second open from being started while this load is
            // still running.
            setEnabled(false);
            setupFrame.setWaiting(true);
            worker.start();
        }
    }

    /**
     * File Save Action.
     */
    class FileSaveAction extends AbstractAction {
        /**
         * Creates a new instance of FileSaveAction
         */
        public FileSaveAction() {
            super(bundle.getString("Actions_saveLabel"));
            URL imageURL = Actions.class.getResource("images/fileSave.png");
            ImageIcon icon = new ImageIcon(imageURL);
            putValue(Action.MNEMONIC_KEY, new Integer(java.awt.event.KeyEvent.VK_S));
            putValue(Action.SMALL_ICON, icon);
            putValue(Action.ACCELERATOR_KEY,
                    KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.KeyEvent.CTRL_MASK));
            putValue(Action.SHORT_DESCRIPTION, bundle.getString("Actions_saveDescMsg"));
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            // Save holds no current file name, so it always behaves like Save As and shows the
            // chooser again.
            Actions.this.fileSaveAsAction.actionPerformed(e);
        }
    }

    /**
     * File SaveAs Action.
     */
    class FileSaveAsAction extends AbstractAction {
        public FileSaveAsAction() {
            super(bundle.getString("Actions_saveAsLabel"));
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_A));
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            final Device connectedDevice = CinemaFrame.getInstance().getDevice();

            final File selectedFile = fileChooserHelper.showSaveDialog(setupFrame,
                    connectedDevice.getFileExtension(),
                    connectedDevice.getFileExtensionDescription());
            // Cancelling the chooser returns before any status message is posted or the action is
            // disabled.
            if (selectedFile == null) return;

            SwingWorker helperThread =
                new SwingWorker() {
                    public Object construct() {
                        // The worker reports progress only through status messages; a failed save
                        // shows the error text in the status panel, not a dialog, and construct
                        // always returns null.
                        postStatusMessage(bundle.getString("Actions_savingParmsMsg"));
                        try {
                            settingsFileOps.saveSettings(selectedFile, null);
                            postStatusMessage(bundle.getString("Actions_doneSavingParmsMsg"));
                        } catch (AbstractSettingsFileOps.FileOpsException e) {
                            postStatusMessage(bundle.getString("Actions_errorSavingParmsMsg"));
                        }
                        return null;
                    }

                    public void finished() {
                        // Only the enabled state is restored; unlike loading, saving never turns
                        // on the frame's waiting state.
                        setEnabled(true);
                    }
                };
            setEnabled(false);
            helperThread.start();
        }
    }

    protected void postStatusMessage(final String msg) {
        // invokeLater queues the update on the Swing event thread, so the save worker can post
        // messages without touching the frame from its own thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setupFrame.setStatusPanelMessage(msg);
            }
        });
    }

    /**
     * Local Connect Action.
     */
    class LocalConnectAction extends AbstractAction {
        public LocalConnectAction() {
            super(bundle.getString("Actions_connectLocalLabel"));
        }

        public void actionPerformed(ActionEvent e) {
            // The frame decides how the local connection is chosen; this action only forwards the
            // request.
            setupFrame.selectLocalConnection();
        }
    }

    /**
     * Remote Connect Action.
     */
    class RemoteConnectAction extends AbstractAction {

        /**
         * Per-instance flag, so the launch-time address is copied into the remote history at most
         * once for the life of this action.
         */
        private boolean initialNotSaved = true;

        public RemoteConnectAction() {
                super(bundle.getString("Actions_connectRemoteLabel"));
                putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_C));
            }

            public void actionPerformed(ActionEvent event) {

                ConnectToOptionPane optionPane = new ConnectToOptionPane(setupFrame,
                        setupFrame.getDevice().getName(), remoteHostHistory);

                if (initialNotSaved) {
                    // The very first time the user opens the Connect To dialog, put any value
                    // that was supplied when the app was launched into the history.
                    String addressString = setupFrame.getInitialConnection().trim();
                    if (addressString.length() > 0 &&
                        !setupFrame.equalUsbAddress(addressString)) {
                        if (setupFrame.statusPort().trim().length() > 0) {
                            addressString += " " + setupFrame.statusPort();
                        }
                        remoteHostHistory.insertAddress(addressString);
                    }
                    initialNotSaved = false;
                }

                JDialog dialog = optionPane.createDialog();
                // The dialog is modal, so setVisible blocks until the user closes it, and the
                // selection can be read on the next line.
                dialog.setVisible(true);

                ConnectToOptionPane.ConnectToSpec hostSpec = optionPane.getSelection();
                // A null selection means the dialog was cancelled, and nothing is connected or
                // recorded.
                if (hostSpec == null) {
                    return;
                }

                String hostAddress = hostSpec.getHost(); // host[:port]
                String host = hostAddress;
                int hostPort = 0;
                String clientPort = hostSpec.getPort();
                try {
                    int hostPortIndex = hostAddress.indexOf(':');
                    if (hostPortIndex > 0) {
                        hostPort = Integer.parseInt(hostAddress.substring(hostPortIndex+1));
                        host = hostAddress.substring(0, hostPortIndex);
                    }
                    // Resolving the name here, before any history insert, keeps unknown hosts out
                    // of the remote host history.
                    InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(host), hostPort);
                    if (clientPort != null) {
                        // The client port is parsed before the entry is stored, so an entry with a
                        // bad status port is never recorded.
                        int parsedPort = Integer.parseInt(clientPort);
                        remoteHostHistory.insertAddress(hostAddress + " " + clientPort);
                        setupFrame.initRemoteConnection(address, parsedPort);
                    } else {
                        remoteHostHistory.insertAddress(hostAddress);
                        setupFrame.initRemoteConnection(address);
                    }
                } catch (UnknownHostException e) {
                    // hostAddress is shown as the user typed it, port included, after the
                    // localized message.
                    JOptionPane.showMessageDialog(setupFrame, bundle.getString("Cinema_unknownHostMsg") + ": " + hostAddress);
                } catch (NumberFormatException nfe) {
                    // host is still the whole host[:port] only when that port did not parse
                    boolean badHostPort = hostAddress.indexOf(':') > 0 && host.equals(hostAddress);
                    // For "box:abc", the parse fails before host is reassigned, giving the invalid
                    // port message. For "box:7000" with status port "x", host has become "box",
                    // giving the invalid status port message.
                    JOptionPane.showMessageDialog(setupFrame, badHostPort
                            ? bundle.getString("Cinema_invalidPortMsg") + ": " + hostAddress
                            : bundle.getString("Cinema_invalidStatusPortMsg") + ": " + clientPort);
                }
            }
        }

    /**
     * Disconnect Action.
     */
    class DisconnectAction extends AbstractAction {

        public DisconnectAction() {
            super(bundle.getString("Actions_disconnectLabel"));
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_D));
        }

        public void actionPerformed(ActionEvent e) {
            // The arguments are passed unchanged to the frame, which performs the disconnect.
            setupFrame.disconnectAsync(true, false);
        }
    }

    /**
     * Update Software Action.
     */
    class ActionUpdateSoftwareAction extends AbstractAction {
        public ActionUpdateSoftwareAction() {
                super(bundle.getString("Actions_updateSwLabel"));
                putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_U));
        }

        public void actionPerformed(ActionEvent event) {
            // The updater is given the current connection address and status port.
            SoftwareUpdateLauncher launcher = new SoftwareUpdateLauncher(
                    setupFrame.connectionAddress(), setupFrame.statusPort());
            try {
                launcher.launch();
                // The application exits only after the updater launched; on an IOException it
                // stays running and falls back to the upgrade window.
                setupFrame.exitApp();
            } catch (IOException e) {
                log.error("Failed to launch Software Update", e);
                setupFrame.showUpgradeWindow();
            }
        }
    }

    /**
     * View Audit Log Action.
     */
    class ActionViewAuditLogAction extends AbstractAction {
        public ActionViewAuditLogAction() {
            super(bundle.getString("Actions_auditLogLabel"));
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_A));
            // Starts disabled, so the menu item shows greyed out.
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * View Event Log Action.
     */
    class ActionViewEventLogAction extends AbstractAction {
        public ActionViewEventLogAction() {
            super(bundle.getString("Actions_eventLogLabel"));
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_E));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {

        }
    }

    /**
     * View User Log Action.
     */
    class ActionViewUserLogAction extends AbstractAction {
        public ActionViewUserLogAction() {
            super(bundle.getString("Actions_userLogLabel"));
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_U));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e) {

        }
    }

    /**
     * Window Expert View Action.
     */
    class WindowExpertViewAction extends AbstractAction {

        // Flag if password successfully matched for this session
        private boolean passwordMatched = false;

        public WindowExpertViewAction() {
                super(bundle.getString("Actions_expertViewLabel"));
                putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_E));
        }

        public void actionPerformed(ActionEvent e) {
            CinemaFrame frame = CinemaFrame.getInstance();
            boolean selected = false;
            // Any source other than a check box menu item leaves selected false, so such events
            // turn expert view off.
            if (e.getSource() instanceof JCheckBoxMenuItem) {
                selected = ((JCheckBoxMenuItem) e.getSource()).getState();
            }
            if (selected) {
                // selected can only be true when the source is a JCheckBoxMenuItem, so the cast
                // that unchecks it holds whenever the check fails.
                if (!passedPasswordCheck(e,frame)) {
                    // Password option specified and current password not entered correctly
                    ((JCheckBoxMenuItem)e.getSource()).setSelected(false);
                    return;
                }
            }
            // Reached when turning the view off, or when turning it on after the password check
            // passed.
            frame.setExpertViewEnabled(selected);
        }

        /**
         * Asks for the expert view password if one is required and not yet matched.
         *
         * @param e the triggering event
         * @param frame the application frame
         * @return true if expert view access is allowed
         */
        private boolean passedPasswordCheck(ActionEvent e, CinemaFrame frame) {
            ExpertViewPanel evp = frame.getDevice().getDeviceUI().getExpertViewPanel();
            // Access is allowed without a prompt when the device has no expert view panel, its
            // panel needs no password, or the password already matched.
            if (evp != null && evp.isPasswordProtected() && !passwordMatched) {
                String password = showPasswordDialog();
                // A cancelled dialog returns false but leaves passwordMatched unchanged, so the
                // next attempt prompts again.
                if (password == null) {
                    // User cancelled the dialog
                    return false;
                }
                // Each wrong entry sets the flag to false and shows a message; the check box is
                // cleared both here and again by the caller.
                passwordMatched = evp.matchPassword(password);
                if (!passwordMatched) {

                    // No expert view access
                    if (e.getSource() instanceof JCheckBoxMenuItem) {
                        ((JCheckBoxMenuItem)e.getSource()).setState(false);
                    }
                    JOptionPane.showMessageDialog(frame, bundle.getString("Actions_badPwdMsg"));
                    return false;
                }
            }
            return true;
        }

        private String showPasswordDialog() {
            PasswordDialogBox box = new PasswordDialogBox(CinemaFrame.getInstance());
            Dimension dialogSize = box.getPreferredSize();
            Dimension frameSize  = CinemaFrame.getInstance().getSize();
            Point   loc = CinemaFrame.getInstance().getLocation();
            // Centers the dialog on the frame. For an 800x600 frame at (100,50) and a 300x150
            // dialog, it is placed at (350,275). The preferred size is read before pack(), so it
            // reflects the size the dialog asks for.
            box.setLocation((frameSize.width  - dialogSize.width ) / 2 + loc.x, (frameSize.height - dialogSize.height) / 2 + loc.y);
            box.setModal(true);
            box.pack();
            // Modal, so this call blocks until the dialog closes; the password is then read, and
            // it is null when the dialog was cancelled.
            box.setVisible(true);
            return box.getPassword();
        }
    }

    /**
     * Window Setup Action.
     */
    class WindowSetupAction extends AbstractAction {
        public WindowSetupAction() {
            super(bundle.getString("Actions_setupLabel"));
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_S));
        }

        public void actionPerformed(ActionEvent e) {
            CinemaFrame frame = CinemaFrame.getInstance();
            boolean selected = false;
            if (e.getSource() instanceof JCheckBoxMenuItem) {
                // As with expert view, a source that is not a check box leads to the setup panel
                // being hidden.
                selected = ((JCheckBoxMenuItem) e.getSource()).getState();
            }
            if (selected) {
                frame.showSetupPanel();
            } else {
                frame.hideSetupPanel();
            }
        }
    }

    /**
     * Window Monitor Action.
     */
    class WindowMonitorAction extends AbstractAction {
        public WindowMonitorAction() {
            super(bundle.getString("Actions_monitorLabel"));
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_M));
        }

        public void actionPerformed(ActionEvent e) {
            CinemaFrame frame = CinemaFrame.getInstance();
            boolean selected = false;
            if (e.getSource() instanceof JCheckBoxMenuItem) {
                // Same state handling as the setup action: a checked item shows the monitor panel,
                // anything else hides it.
                selected = ((JCheckBoxMenuItem) e.getSource()).getState();
            }
            if (selected) {
                frame.showMonitorPanel();
            } else {
                frame.hideMonitorPanel();
            }
        }
    }

    /**
     * Help About Action.
     */
    class HelpAboutAction extends AbstractAction {
        public HelpAboutAction() {
            super(bundle.getString("Actions_aboutLabel"));
            putValue(Action.MNEMONIC_KEY, Integer.valueOf(java.awt.event.KeyEvent.VK_A));
        }

        public void actionPerformed(ActionEvent e) {

            CinemaFrame frame = CinemaFrame.getInstance();
            Device device = frame.getDevice();
            // Shows the connected device's name and version rather than any application-wide
            // values.
            AboutBox aboutBox = new AboutBox(frame,
                    device.getName(), device.getVersion());
            aboutBox.setVisible(true);
        }
    }

    // Accessor giving direct access to the file menu.

    public JMenu getFileMenu() {
        // Menu index 0 is taken to be the File menu, so this depends on the order in which the
        // frame builds its menu bar.
        return setupFrame.getJMenuBar().getMenu(0);
    }

    /**
     * Load the specified settings file.
     * The load operation runs in a background worker thread.
     * @param path full path to requested settings file
     */
     public void loadFile(final String path) {
         // The path is used as given, with no chooser and no extension filter, unlike the open
         // action.
         final File selectedFile = new File(path);
         SwingWorker worker =
             new SwingWorker() {
                 public Object construct() {
                     try {
                         settingsFileOps.loadSettings(selectedFile, null);
                     } catch (AbstractSettingsFileOps.FileOpsException e) {
                         return e;
                     }
                     return null;
                 }

                 public void finished() {
                     // Uses fileOpenAction as the busy flag, so a load started here and one
                     // started from the open action are kept from overlapping in the same way.
                     fileOpenAction.setEnabled(true);
                     setupFrame.setWaiting(false);
                     Exception e = (Exception)get();
                     if (e != null) {
                         JOptionPane.showMessageDialog(setupFrame,
                                 e.getMessage(),
                                 bundle.getString("Cinema_errorText"),
                                 JOptionPane.ERROR_MESSAGE);
                     } else {
                         // Update the history
                         fileHistory.insertPathname(selectedFile.getAbsolutePath());
                     }
                 }
             };
         // The disable and wait cursor are set before start() and cleared in finished().
         fileOpenAction.setEnabled(false);
         setupFrame.setWaiting(true);
         worker.start();
     }

    /**
     * Saves the file history, remote host history and file chooser preferences.
     */
    public void exit() {
        // Persists both histories and the chooser preferences; this requires createHistory to have
        // run, since both history fields start out null.
        fileHistory.saveHistory();
        remoteHostHistory.saveHistory();
        fileChooserHelper.savePreferences();
    }

    private FileHistory fileHistory;
    private RemoteHostHistory remoteHostHistory;
    /**
     * Assigned in the constructor before any action is built, not in its declaration.
     */
    private CinemaBundle bundle;

    // File chooser
    private FileChooserHelper fileChooserHelper = new FileChooserHelper();

    static final int BUFFER = 2048;
}
