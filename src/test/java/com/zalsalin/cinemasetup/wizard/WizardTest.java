/*
 * Drives real Wizard dialogs built from the Page test panel. show() opens the modal dialog on the
 * event thread and polls until the window named "wizardDlg" is on screen, storing it in dialog.
 * click() then presses buttons by name, so show must run first. returnCode receives
 * showModalDialog's result once the dialog closes. The tests check the current panel, validation
 * messages caught by DialogAnswerer, the Finish button state and the returned codes.
 */
package com.zalsalin.cinemasetup.wizard;

import static com.zalsalin.cinemasetup.SwingTestSupport.assertSoon;
import static com.zalsalin.cinemasetup.SwingTestSupport.call;
import static com.zalsalin.cinemasetup.SwingTestSupport.find;
import static com.zalsalin.cinemasetup.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsalin.cinemasetup.SwingTestSupport.DialogAnswerer;

import java.awt.Component;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Navigation, validation and return codes of linear and branching wizards. */
class WizardTest {

    /** A page that offers Finish when it is the last one and refuses to step while it has an error. */
    private static class Page extends WizardPanel {
        private final JLabel pane;
        private final boolean last;
        /**
         * While null the page may step; any text is returned from validateContents and, per the
         * tests, shown and stops the step.
         */
        private String error;

        Page(String id, boolean last) {
            super(id);
            this.pane = new JLabel(id);
            this.last = last;
        }

        @Override public Component getSidePane() { return null; }
        @Override public Component getStepPane() { return pane; }
        @Override public Component getHeadingPane() { return null; }
        @Override public String validateContents(String direction) { return error; }
        /**
         * Each page enables Finish only when it is the last one, so the button state follows the
         * displayed page.
         */
        @Override public void aboutToDisplayPanel() { getWizard().setFinishButtonEnabled(last); }
        @Override public void aboutToHidePanel(String direction) { }
        @Override public void addedToWizard() { }
        @Override public void setData(Object data) { }
        @Override public Object getData() { return null; }
    }

    /**
     * Stays -1 until showModalDialog returns; assertSoon waits for the change.
     */
    private final AtomicInteger returnCode = new AtomicInteger(-1);
    private JDialog dialog;

    /** Shows the wizard modally, as a device window does, and waits until it is on screen. */
    private void show(Wizard wizard) throws Exception {
        // showModalDialog blocks until the dialog closes, so it runs later on the event thread
        // while this thread polls.
        SwingUtilities.invokeLater(() -> returnCode.set(wizard.showModalDialog()));
        // Polls every 10 ms for up to 3000 ms; if the window never appears, dialog stays null.
        long end = System.currentTimeMillis() + 3000;
        while (dialog == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            for (Window window : Window.getWindows()) {
                // Matched by name and isShowing, so a hidden window from an earlier test is not
                // picked up.
                if (window.isShowing() && "wizardDlg".equals(window.getName())) {
                    dialog = (JDialog) window;
                }
            }
        }
    }

    private void click(String button) throws Exception {
        // Buttons are found by the names wizardDlg.back, .next, .finish and .cancel, and clicked
        // on the event thread.
        onEdt(() -> find(dialog, JButton.class, "wizardDlg." + button).doClick());
    }

    @Test
    void linearWizardStepsBackAndForthAndFinishes() throws Exception {
        Wizard wizard = Wizard.createLinearWizard(null, "Linear", new Page("one", false), new Page("two", true));
        show(wizard);
        click("next");
        assertEquals("two", wizard.getCurrentPanel().getId());
        click("back");
        assertEquals("one", wizard.getCurrentPanel().getId());
        click("next");
        click("finish");
        // The return code is set after the dialog closes on the event thread, so it is awaited
        // rather than read at once.
        assertSoon(Wizard.FINISH_RETURN_CODE, returnCode::get);
        assertFalse(dialog.isShowing());
    }

    @Test
    void validationMessageStopsTheStep() throws Exception {
        Page one = new Page("one", false);
        Wizard wizard = Wizard.createLinearWizard(null, "Linear", one, new Page("two", true));
        show(wizard);
        // The error is set only after showing, because displaying a page does not validate it.
        one.error = "Name missing";
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.OK_OPTION)) {
            click("next");
            // Exactly one message, the page's text, and the panel stays on "one".
            assertEquals(List.of("Name missing"), answerer.messages);
        }
        assertEquals("one", wizard.getCurrentPanel().getId());
        one.error = null;
        click("next");
        assertEquals("two", wizard.getCurrentPanel().getId());
        // Closed directly so the modal dialog does not outlive the test.
        onEdt(() -> wizard.close(Wizard.FINISH_RETURN_CODE));
    }

    @Test
    void firstPageShowsWithoutValidationAndIsToldItIsDisplayed() throws Exception {
        Page only = new Page("only", true);
        // The error is set before showing; no message may appear, so the first display skips
        // validation.
        only.error = "Name missing";
        Wizard wizard = Wizard.createLinearWizard(null, "Linear", only);
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.OK_OPTION)) {
            show(wizard);
            assertEquals(List.of(), answerer.messages);
        }
        assertTrue(call(() -> find(dialog, JButton.class, "wizardDlg.finish").isEnabled()));
        onEdt(() -> wizard.close(Wizard.FINISH_RETURN_CODE));
    }

    @Test
    void branchingWizardFollowsThePagesIdsAndCancels() throws Exception {
        Page start = new Page("start", false);
        Page right = new Page("right", true);
        // The branching wizard follows these ids, so Next skips "left" even though it is added
        // second.
        start.setNextStepId("right");
        right.setBackStepId("start");
        Wizard wizard = Wizard.createBranchingWizard(null, "Branching", start, new Page("left", true), right);
        show(wizard);
        click("next");
        assertEquals("right", wizard.getCurrentPanel().getId());
        click("back");
        assertEquals("start", wizard.getCurrentPanel().getId());
        // Cancel asks for confirmation; answering YES closes with CANCEL_RETURN_CODE.
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.YES_OPTION)) {
            click("cancel");
            assertSoon(Wizard.CANCEL_RETURN_CODE, returnCode::get);
        }
        assertFalse(dialog.isShowing());
    }
}
