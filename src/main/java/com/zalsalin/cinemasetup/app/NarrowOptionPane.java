/*
 * Option pane whose message wrapping is limited by a per-line character count, with a static
 * helper that shows a modal message dialog wrapped at 72 characters.
 */
package com.zalsalin.cinemasetup.app;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * A subclass of JOptionPane with a limited line length (at most 80 characters)
 */
public class NarrowOptionPane extends JOptionPane {

    private int maxCharsPerLine;


    public NarrowOptionPane(int perLineCharCount) {
        super();

        maxCharsPerLine = (perLineCharCount > 80) ? 80 : perLineCharCount;
    }


    /**
     * Overrides the JOptionPane hook that the look and feel reads to break long messages into
     * lines.
     */
    public int getMaxCharactersPerLineCount() {
        return maxCharsPerLine;
    }


    public static void showMessageDialog(Component parent, String msg,
            String title, int msgType) {
        NarrowOptionPane dlg = new NarrowOptionPane(72);
        dlg.setMessage(msg);
        dlg.setMessageType(msgType);

        JDialog dialog = dlg.createDialog(parent, title);
        dialog.setVisible(true);
    }
}
