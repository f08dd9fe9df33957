/*
 * Asks for a password in a small dialog. OK copies the typed characters into a string and disposes
 * the dialog. Cancel, or closing the window, only disposes it. So getPassword returns null unless
 * OK was pressed.
 */
package com.zalsalin.cinemasetup;

import com.zalsalin.cinemasetup.resource.CinemaBundle;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * A dialog that asks for a password.
 */
public class PasswordDialogBox extends JDialog {

    private final JPasswordField passwordField = new JPasswordField(15);
    /**
     * Stays null until OK is pressed and is never reset, so each prompt needs a new dialog.
     */
    private String password;

    public PasswordDialogBox(Frame owner) {
        super(owner);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getPassword() gives a char array, which is turned into a String here, so an
                // empty field yields "" rather than null.
                password = new String(passwordField.getPassword());
                dispose();
            }
        });
        JButton cancelButton = new JButton(CinemaBundle.getInstance().getString("Cinema_cancelText"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        // Wraps the field's own border in a 10-pixel empty margin, keeping its usual look.
        passwordField.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(10, 10, 10, 10), passwordField.getBorder()));
        getContentPane().add(passwordField, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Pressing Enter activates OK.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /**
     * @return the password typed, or null if the dialog was cancelled or closed
     */
    public String getPassword() {
        return password;
    }
}
