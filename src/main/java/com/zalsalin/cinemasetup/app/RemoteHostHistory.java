/*
 * Holds the remote host addresses entered before, newest first, loaded from preferences when
 * constructed and written back by saveHistory.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.PreferencesHelper;

import java.util.ArrayList;

public class RemoteHostHistory {
    private final ArrayList<String> remoteHostHistory;
    
    public RemoteHostHistory() {
        PreferencesHelper php = new PreferencesHelper(this.getClass());
        remoteHostHistory = php.loadList("RemoteHostHistory");
    }
    
    /**
     * Removing first keeps each address once, so re-entering one moves it to the front; the list
     * has no size limit.
     */
    public void insertAddress(String address) {
        remoteHostHistory.remove(address);
        remoteHostHistory.add(0, address); 
    }
    
    public void saveHistory() {
        PreferencesHelper php = new PreferencesHelper(this.getClass());
        php.saveList("RemoteHostHistory", remoteHostHistory);
    }
    
    public String[] getHistory() {
        String[] history = new String[remoteHostHistory.size()];
        remoteHostHistory.toArray(history);
        
        return history;
    }
}
