/*
 * Tests that MRUFileComboBox keeps at most six files, newest first, with repeats and selections
 * moving to the front, and that a new box with the same owner class and key reads the same list
 * back.
 */
package com.zalsalin.cinemasetup.app;

import static com.zalsalin.cinemasetup.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** MRUFileComboBox keeps the six most recent files, newest first, for the next instance. */
class MRUFileComboBoxTest {

    /** Its class names the preferences node, so the test leaves the program's own lists alone. */
    private static class Owner extends JPanel {
    }

    @BeforeEach
    @AfterEach
    void forgetTheList() throws Exception {
        // The node is removed before and after each test, so the stored list always starts empty.
        Preferences.userNodeForPackage(Owner.class).node("Owner").removeNode();
    }

    private static List<Object> items(MRUFileComboBox box) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < box.getItemCount(); i++) {
            items.add(box.getItemAt(i));
        }
        return items;
    }

    @Test
    void keepsTheSixMostRecentFirstAcrossInstances() throws Exception {
        // The whole test runs on the event thread because the box is a Swing component.
        onEdt(() -> {
            MRUFileComboBox box = new MRUFileComboBox(new Owner(), "files");
            for (String file : List.of("a", "b", "c", "d", "e", "f", "g")) {
                box.addNewItem(file);
            }
            // After a to g, a has dropped out. Adding d again moves it to the front, giving d, g,
            // f, e, c, b.
            box.addNewItem("d");
            assertEquals(List.of("d", "g", "f", "e", "c", "b"), items(box));
            // Selecting f moves it to the front and stores the list, so a fresh box with the same
            // owner and key reads f, d, g, e, c, b.
            box.setSelectedItem("f");
            assertEquals(List.of("f", "d", "g", "e", "c", "b"), items(new MRUFileComboBox(new Owner(), "files")));
        });
    }
}
