package com.zalsalin.cinemasetup;

/**
 * Implemented by the panel that a device shows in the expert view.
 */
public interface ExpertViewPanel {

    /**
     * @return true if the user must enter a password to see the expert view
     */
    public boolean isPasswordProtected();

    /**
     * @param password the password the user entered
     * @return true if the password opens the expert view
     */
    public boolean matchPassword(String password);
}
