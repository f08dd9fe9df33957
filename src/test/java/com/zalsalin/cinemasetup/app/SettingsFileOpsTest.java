package com.zalsalin.cinemasetup.app;

import static com.zalsalin.cinemasetup.SwingTestSupport.assertSoon;
import static com.zalsalin.cinemasetup.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalsalin.cinemasetup.device.Connection;
import com.zalsalin.cinemasetup.device.ConnectionOncRpc;
import com.zalsalin.cinemasetup.device.Device;
import com.zalsalin.cinemasetup.device.CinemaProcessor;
import com.zalsalin.cinemasetup.parameter.ParameterModifyQueue;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.ValueFactory;
import com.zalsalin.standin.CinemaProcessorStandIn;
import com.zalsalin.tecs.exception.HostNotRespondingException;
import com.zalsalin.tecs.exception.InternalConnectorException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saving and loading a .dlb settings file through the device, as File > Save As and File > Open do,
 * and selecting the connection to the device.
 */
public class SettingsFileOpsTest {

    /**
     * JUnit creates a new directory for each test and deletes it afterwards.
     */
    @TempDir
    File tempDir;

    /**
     * The adapter turns a false result from the device's readSettings or writeSettings into a
     * FileOpsException, which is what saveSettings and loadSettings throw on failure.
     */
    private static AbstractSettingsFileOps fileOps(final Device device) {
        return new AbstractSettingsFileOps() {
            @Override
            protected void readSettings(File directory, ParameterSet ps) throws FileOpsException {
                if (!device.readSettings(directory)) {
                    throw new FileOpsException("Error reading settings file");
                }
            }

            @Override
            protected void writeSettings(File directory, ParameterSet ps) throws FileOpsException {
                if (!device.writeSettings(directory)) {
                    throw new FileOpsException("Error writing settings file");
                }
            }
        };
    }

    @Test
    public void loadingASavedFileRestoresTheValuesOnTheDevice() throws Exception {
        CinemaProcessorStandIn standIn = new CinemaProcessorStandIn(new File("stubs/parameters.xml"), 0,
                CinemaProcessorStandIn.DEFAULT_USB_ID);
        int port = standIn.start();
        ConnectedProcessor device = new ConnectedProcessor();
        try {
            device.connect(new ConnectionOncRpc(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
            // The parameter set comes from the connected client, so volume and name below are the
            // objects whose values the device reads and writes.
            ParameterSet set = device.parameterSet();
            Parameter volume = set.getSingleParameter(new Id("CinemaProcessor.audio.master_volume"));
            Parameter name = set.getSingleParameter(new Id("CinemaProcessor.sys.theater_name"));
            File file = new File(tempDir, "settings.dlb");

            // The save records the values the device holds now. The next two lines then change
            // both values on the device, so the load must write them back.
            fileOps(device).saveSettings(file, null);
            ParameterModifyQueue.getInstance().setValueSync(volume, ValueFactory.getValue(5));
            ParameterModifyQueue.getInstance().setValueSync(name, ValueFactory.getValue("Screen 9"));
            fileOps(device).loadSettings(file, null);

            // After the load, the same Parameter objects hold the saved values again: 70 instead
            // of 5, and "Screen 1" instead of "Screen 9".
            assertEquals(70, volume.getValue().intValue());
            assertEquals("Screen 1", name.getValue().stringValue());
        } finally {
            device.disconnect();
            standIn.stop();
        }
    }

    @Test
    public void saveAndLoadWithoutAConnectionFail() throws Exception {
        // This device was never connected, so its writeSettings returns false and the adapter
        // throws.
        AbstractSettingsFileOps ops = fileOps(new CinemaProcessor());
        File file = new File(tempDir, "unconnected.dlb");
        assertThrows(AbstractSettingsFileOps.FileOpsException.class, () -> ops.saveSettings(file, null));
        // An empty zip archive now exists at the path, so loadSettings has a file to open and the
        // failure tested here is not a missing file.
        new ZipOutputStream(new FileOutputStream(file)).close();
        assertThrows(AbstractSettingsFileOps.FileOpsException.class, () -> ops.loadSettings(file, null));
    }

    @Test
    public void aFileNameWithoutADotSavesAndLoads() throws Exception {
        List<String> read = new ArrayList<>();
        // These ops bypass the device: writing creates one empty file in the directory, and
        // reading records the directory's entries.
        AbstractSettingsFileOps ops = new AbstractSettingsFileOps() {
            @Override
            protected void readSettings(File directory, ParameterSet ps) {
                read.addAll(List.of(directory.list()));
            }

            @Override
            protected void writeSettings(File directory, ParameterSet ps) throws FileOpsException {
                try {
                    new File(directory, "values.xml").createNewFile();
                } catch (IOException e) {
                    throw new FileOpsException("Error writing settings file", e);
                }
            }
        };
        File file = new File(tempDir, "settings");
        ops.saveSettings(file, null);
        ops.loadSettings(file, null);
        // The read directory holds exactly the file that writeSettings created, so a name with no
        // dot still saves and loads.
        assertEquals(List.of("values.xml"), read);
    }

    /** Two quick selections, as Action > Connect To... makes them: the second must close the first. */
    @Test
    public void aSecondConnectionSelectionClosesTheFirst() throws Exception {
        CinemaProcessorStandIn standIn = new CinemaProcessorStandIn(new File("stubs/parameters.xml"), 0,
                CinemaProcessorStandIn.DEFAULT_USB_ID);
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), standIn.start());
        List<String> calls = new CopyOnWriteArrayList<>();
        // The subclass records "connect" only after super.connect returns, and "disconnect" before
        // super.disconnect runs, so the list shows the order the frame used them.
        CinemaProcessor device = new CinemaProcessor() {
            @Override
            public void connect(Connection c) throws InternalConnectorException, HostNotRespondingException {
                super.connect(c);
                calls.add("connect");
            }

            @Override
            public void disconnect() {
                calls.add("disconnect");
                super.disconnect();
            }
        };
        try {
            onEdt(() -> {
                CinemaFrame.getInstance().setDevice(device);
                // The two requests are made back to back on the event thread, as a quick double
                // selection would make them.
                CinemaFrame.getInstance().initRemoteConnection(address);
                CinemaFrame.getInstance().initRemoteConnection(address);
            });
            // assertSoon polls for up to 3 s, so calls that land after onEdt returns are still
            // seen. The expected order shows the first connection closed before the second opened.
            assertSoon(List.of("connect", "disconnect", "connect"), () -> List.copyOf(calls));
            assertSoon(address.getAddress().getHostAddress(), CinemaFrame.getInstance()::connectionAddress);
        } finally {
            // This final disconnect adds one more entry to calls, but only after the assertions
            // have run.
            device.disconnect();
            standIn.stop();
        }
    }

    /**
     * Exposes the protected client's parameter set, which the round-trip test needs to read and
     * change values directly.
     */
    private static class ConnectedProcessor extends CinemaProcessor {
        ParameterSet parameterSet() {
            return m_tecsClient.getParameterSet();
        }
    }
}
