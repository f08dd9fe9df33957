/*
 * Shows a single text message in a panel: the constructor builds one transparent label in a
 * grid-bag cell, and setMessage swaps its text later.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.GridBagUtilities;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MessagePanel extends JPanel
{
    private JLabel text;

    /**
     * Built once and shared by all panels from a default label's font, keeping its family but
     * forcing plain style at 12 points.
     */
    private final static Font MESSAGE_FONT = new JLabel().getFont().
            deriveFont(Font.PLAIN, 12);


    public MessagePanel(String message)
    {
        initGUI(message);
    }


    private void initGUI(String message)
    {
        setLayout(new GridBagLayout());

        text = new JLabel(message);
        text.setFont(MESSAGE_FONT);
        text.setOpaque(false);

        GridBagUtilities.constrain(text, this, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL,
                GridBagConstraints.NORTHWEST, 1.0, 1.0);
    }


    public void setMessage(String msg)
    {
        text.setText(msg);
    }

}
