/*
 * Shows a modal dialog titled with the device name. Its label uses Swing's HTML support to show
 * the name in bold above the version, and OK or Enter closes it.
 */
package com.zalsalin.cinemasetup.app;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the device's name and version.
 */
public class AboutBox extends JDialog {

    public AboutBox(Frame owner, String deviceName, String version) {
        super(owner, deviceName, true);

        JLabel label = new JLabel("<html><b>" + deviceName + "</b><br>" + version + "</html>");
        label.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(okButton);

        getContentPane().add(label, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(okButton);
        pack();
        // Centring uses the size that pack() has just computed, so this call must come after it.
        setLocationRelativeTo(owner);
    }
}
