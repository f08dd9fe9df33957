/*
 * Drives ConnectToOptionPane without showing it: it puts text into the pane's combo box, sets the
 * chosen option as a button press would, and checks how getSelection splits the text into host and
 * status port.
 */
package com.zalsalin.cinemasetup.app;

import static com.zalsalin.cinemasetup.SwingTestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/** ConnectToOptionPane reads "host[:port] [statusPort]" from what the user typed. */
class ConnectToOptionPaneTest {

    private static ConnectToOptionPane.ConnectToSpec answer(String typed, int option) {
        ConnectToOptionPane pane = new ConnectToOptionPane(null, "Cinema Processor", new RemoteHostHistory());
        // The first JComboBox found inside the message panel is taken as the field the user types
        // into.
        find((JPanel) pane.getMessage(), JComboBox.class, null).setSelectedItem(typed);
        pane.setValue(option);
        return pane.getSelection();
    }

    @Test
    void splitsTheAddressFromTheStatusPort() {
        // The text before the space, port included, becomes the host, and the word after the space
        // becomes the status port.
        ConnectToOptionPane.ConnectToSpec spec = answer("cinema-proc:9870 9871", JOptionPane.OK_OPTION);
        assertEquals("cinema-proc:9870", spec.getHost());
        assertEquals("9871", spec.getPort());
    }

    @Test
    void takesAnAddressWithoutStatusPort() {
        // Surrounding blanks are trimmed, and with no second word the port is null.
        ConnectToOptionPane.ConnectToSpec spec = answer("  10.0.0.5  ", JOptionPane.OK_OPTION);
        assertEquals("10.0.0.5", spec.getHost());
        assertNull(spec.getPort());
    }

    @Test
    void givesNothingWhenCancelledOrBlank() {
        // Both a cancel and blank text give a null selection, not an empty spec.
        assertNull(answer("10.0.0.5", JOptionPane.CANCEL_OPTION));
        assertNull(answer("   ", JOptionPane.OK_OPTION));
    }
}
