package com.zalsalin.cinemasetup.device;

import static com.zalsalin.cinemasetup.SwingTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsalin.cinemasetup.ExpertViewPanel;
import com.zalsalin.standin.CinemaProcessorStandIn;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The cinema processor's panels, built from the stand-in's parameters.
 */
public class CinemaProcessorUITest {

    private CinemaProcessorStandIn standIn;
    private CinemaProcessor device;

    @BeforeEach
    public void connect() throws Exception {
        standIn = new CinemaProcessorStandIn(new File("stubs/parameters.xml"), 0,
                CinemaProcessorStandIn.DEFAULT_USB_ID);
        int port = standIn.start();
        device = new CinemaProcessor();
        device.connect(new ConnectionOncRpc(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
    }

    @AfterEach
    public void disconnect() {
        device.disconnect();
        device.exit();
        standIn.stop();
    }

    @Test
    public void systemInformationShowsTheDeviceValues() throws Exception {
        DeviceUI ui = device.getDeviceUI();
        // An empty task run with invokeAndWait returns only after the events already queued on the
        // event dispatch thread have run, so pending panel updates are done before the labels are
        // read.
        SwingUtilities.invokeAndWait(() -> { });

        List<String> texts = new ArrayList<String>();
        collectLabels(ui.getMainPanel(), texts);
        // Each expected text must be the text of some label anywhere in the main panel, in any
        // order; the failure message lists all the texts found.
        for (String expected : new String[] {"cinema-proc", "00:1a:2b:3c:4d:5e", "127.0.0.1",
                "1.0.0 (stand-in)", "1.0", "A"}) {
            assertTrue(texts.contains(expected), expected + " in " + texts);
        }
        // First JTable inside the monitor panel; its cells hold numbers formatted with four
        // decimals, such as -20.0000 at row 0, column 0.
        JTable levels = find(ui.getMonitorPanel(), JTable.class, null);
        assertEquals("-20.0000", levels.getValueAt(0, 0));
        assertEquals("-25.0000", levels.getValueAt(1, 3));
    }

    @Test
    public void expertViewListsTheUnrequestedParametersBehindThePassword() {
        ExpertViewPanel expert = device.getDeviceUI().getExpertViewPanel();
        // The ids are read from column 0 of the expert table, and the test expects exactly these
        // four, sorted by id; the password check must reject wrong and accept expert.
        JTable table = find((Container) expert, JTable.class, null);

        List<Object> ids = new ArrayList<Object>();
        for (int row = 0; row < table.getRowCount(); row++) {
            ids.add(table.getValueAt(row, 0));
        }
        assertEquals(List.of("CinemaProcessor.audio.input_source", "CinemaProcessor.audio.master_volume",
                "CinemaProcessor.audio.mute", "CinemaProcessor.sys.theater_name"), ids);
        assertTrue(expert.isPasswordProtected());
        assertFalse(expert.matchPassword("wrong"));
        assertTrue(expert.matchPassword("expert"));
    }

    /**
     * Walks the component tree depth first, collecting each JLabel's text; a JLabel is not
     * searched further even though it is itself a Container.
     */
    private static void collectLabels(Container container, List<String> texts) {
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel) {
                texts.add(((JLabel) c).getText());
            } else if (c instanceof Container) {
                collectLabels((Container) c, texts);
            }
        }
    }
}
