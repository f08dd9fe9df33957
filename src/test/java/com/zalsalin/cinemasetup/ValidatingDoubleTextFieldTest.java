/*
 * Tests ValidatingDoubleTextField with a range of -10 to 10: which strings pass the range check,
 * the red or black text colour, which changes reach modification listeners, and the input verifier
 * refusing an out-of-range value with a dialog.
 */
package com.zalsalin.cinemasetup;

import static com.zalsalin.cinemasetup.SwingTestSupport.call;
import static com.zalsalin.cinemasetup.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsalin.cinemasetup.SwingTestSupport.DialogAnswerer;

import java.awt.Color;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** The range rules of ValidatingDoubleTextField. */
class ValidatingDoubleTextFieldTest {

    /**
     * JUnit makes a new test instance for each test method, so each test starts with a fresh field
     * and no listeners.
     */
    private final ValidatingDoubleTextField field = new ValidatingDoubleTextField(-10, 10, 1);

    @Test
    void acceptsNumbersInItsRangeAndShowsOthersRed() throws Exception {
        // Both bounds are inclusive: -10 and 10 pass, while 11, -11, non-numbers and the empty
        // string fail.
        assertTrue(field.validateContent("-10"));
        assertTrue(field.validateContent("10"));
        assertFalse(field.validateContent("11"));
        assertFalse(field.validateContent("-11"));
        assertFalse(field.validateContent("x"));
        assertFalse(field.validateContent(""));
        // Setting 12 turns the text red, and setting 3 turns it back to black.
        onEdt(() -> field.setText("12"));
        assertEquals(Color.red, field.getForeground());
        onEdt(() -> field.setText("3"));
        assertEquals(Color.black, field.getForeground());
    }

    @Test
    void tellsListenersOfEditsButNotOfValuesSetByCode() throws Exception {
        AtomicInteger told = new AtomicInteger();
        field.addModificationListener(told::incrementAndGet);
        // A value set by code causes no notification, while typed text followed by commitEdit
        // counts as exactly one edit.
        onEdt(() -> field.setValue(3.0));
        assertEquals(0, told.get());
        onEdt(() -> {
            field.setText("4");
            field.commitEdit();
        });
        assertEquals(1, told.get());
    }

    @Test
    void refusesToLeaveTheFieldOnABadValue() throws Exception {
        // The answerer presses OK on any option pane, so the blocking error dialog closes, and its
        // message count shows exactly one dialog appeared.
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.OK_OPTION)) {
            onEdt(() -> field.setText("12"));
            assertFalse(call(() -> field.getInputVerifier().verify(field)));
            assertEquals(1, answerer.messages.size());
        }
        onEdt(() -> field.setText("3"));
        assertTrue(call(() -> field.getInputVerifier().verify(field)));
    }
}
