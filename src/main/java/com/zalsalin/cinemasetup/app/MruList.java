/*
 * Keeps a most-recently-used list of strings stored in preferences under an ID. loadList must run
 * before updateList or getList, since only it creates the list, and saveList writes the list back.
 */
package com.zalsalin.cinemasetup.app;

import com.zalsalin.cinemasetup.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class MruList
{
    private final String ID;
    private ArrayList<String> fileList;
    private final Class cls;

    // The number of items to keep in the list.
    private final static short MAX_ITEM_COUNT = 6;


    public MruList(String ID, Class cls)
    {
        this.ID = ID;
        this.cls = cls;
    }


    public void loadList()
    {
        PreferencesHelper php = new PreferencesHelper(cls);
        fileList = php.loadList(ID);

        if (fileList == null) {
            fileList = new ArrayList<String>(0);
        }
    }


    public void saveList()
    {
        PreferencesHelper php = new PreferencesHelper(cls);
        php.saveList(ID, fileList);
    }


    /**
     * An entry already present moves to the front. A new entry goes to the front after the last
     * one is dropped if six are held, e.g. [a,b,c,d,e,f] plus g gives [g,a,b,c,d,e].
     */
    public void updateList(String entry)
    {
        if (!fileList.remove(entry)) {
            if (fileList.size() >= MAX_ITEM_COUNT) {
                fileList.remove(fileList.size() - 1);
            }
        }
        fileList.add(0, entry);
    }


    public List<String> getList()
    {
        // The live list is returned, so changes made by callers reach what saveList stores.
        return fileList;
    }
    
    
}
