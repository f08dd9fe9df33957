/*
 * Checks that a ParameterIntSpinner refuses, by itself, a typed value above the level parameter's
 * range: typing 150 and then a newline must show one out-of-range message, answered by a
 * DialogAnswerer, after which both the text field and the parameter hold 70.
 */
package com.zalsalin.cinemasetup.parameter;

import static com.zalsalin.cinemasetup.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalsalin.cinemasetup.SwingTestSupport.DialogAnswerer;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.ParameterSet;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

/**
 * The spinner's own refusal of a typed value out of the parameter's range. Its message
 * makes the main window, so this runs apart from the other control tests.
 */
class ParameterIntSpinnerTest {

    @Test
    void enterOnAValueOutOfRangeShowsTheMessageAndPutsTheValueBack() throws Exception {
        // Parses the same XML as ParameterControlsTest, so level has a range of 0 to 100 and a
        // default of 70.
        ParameterSet set = new ParameterXMLParser().parse(new ByteArrayInputStream(ParameterControlsTest.XML.getBytes(StandardCharsets.UTF_8)));
        ParameterIntSpinner spinner = new ParameterIntSpinner(set, "T.c.level");
        JFormattedTextField text = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();

        // The answerer is open only while the typing runs, and it collects the text of each
        // message shown.
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.OK_OPTION)) {
            onEdt(() -> {
                text.setText("150");
                // Enter is delivered as a typed newline to each key listener of the text field,
                // not through the Enter action.
                for (KeyListener l : text.getKeyListeners()) {
                    l.keyTyped(new KeyEvent(text, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, '\n'));
                }
            });
            assertEquals(List.of("The value is out of range."), answerer.messages);
        }
        // Checked after the answerer closes: the typed 150 is replaced by 70 and the parameter
        // never takes 150.
        assertEquals("70", text.getText());
        assertEquals(70, set.getSingleParameter(new Id("T.c.level")).getValue().intValue());
    }
}
