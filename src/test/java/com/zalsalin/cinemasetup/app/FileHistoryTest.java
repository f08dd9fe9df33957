/*
 * Tests FileHistory against a File menu that holds only Exit. It checks numbered, newest-first
 * entries added after a separator, loading a file on click, a limit of six entries where a repeat
 * moves to the front, and that entries persist only after saveHistory. The preferences node is
 * removed before and after each test, so no test sees entries from another.
 */
package com.zalsalin.cinemasetup.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FileHistoryTest {

    /** Its class names the preferences node of the history (see PreferencesHelper). */
    static class HistoryTestApp implements FileHistory.FileHistoryHelper {
        final JMenu menu = new JMenu("File");
        final List<String> loaded = new ArrayList<>();

        HistoryTestApp() {
            menu.add(new JMenuItem("Exit"));
        }

        @Override
        public JMenu getFileMenu() {
            return menu;
        }

        @Override
        public void loadFile(String fileName) {
            loaded.add(fileName);
        }

        /** The history's entries as the menu shows them, below the separator. */
        List<String> shown() {
            List<String> names = new ArrayList<>();
            // Index 0 is Exit and index 1 is the separator, so entries start at index 2.
            for (int i = 2; i < menu.getItemCount(); i++) {
                names.add(menu.getItem(i).getText());
            }
            return names;
        }
    }

    @BeforeEach
    @AfterEach
    void clearPrefs() throws Exception {
        Class<?> cls = HistoryTestApp.class;
        // This is the node path that PreferencesHelper builds for HistoryTestApp, so removing it
        // forgets every saved entry.
        Preferences.userNodeForPackage(cls).node(cls.getSimpleName()).removeNode();
    }

    @Test
    void newestFirstAndClickLoads() {
        HistoryTestApp app = new HistoryTestApp();
        FileHistory history = new FileHistory(app);
        // With no history yet, no separator is added and only Exit is present.
        assertEquals(1, app.menu.getItemCount());
        history.insertPathname("a.dlb");
        history.insertPathname("b.dlb");
        history.insertPathname("c.dlb");

        assertEquals(List.of("1: c.dlb", "2: b.dlb", "3: a.dlb"), app.shown());
        assertEquals(5, app.menu.getItemCount());               // Exit, separator, three files
        // Item 3 shows "2: b.dlb", and clicking it passes the bare file name, without its number,
        // to loadFile.
        app.menu.getItem(3).doClick(0);
        assertEquals(List.of("b.dlb"), app.loaded);
    }

    @Test
    void repeatMovesToFrontAndOldestDropsPastSix() {
        HistoryTestApp app = new HistoryTestApp();
        FileHistory history = new FileHistory(app);
        for (int i = 1; i <= 6; i++) {
            history.insertPathname(i + ".dlb");
        }
        // Inserting 3.dlb again moves it to the front without duplicating it, so there are still
        // six entries.
        history.insertPathname("3.dlb");
        assertEquals(List.of("1: 3.dlb", "2: 6.dlb", "3: 5.dlb", "4: 4.dlb", "5: 2.dlb", "6: 1.dlb"),
                     app.shown());
        // A seventh distinct name pushes out the oldest entry, 1.dlb.
        history.insertPathname("7.dlb");
        assertEquals(List.of("1: 7.dlb", "2: 3.dlb", "3: 6.dlb", "4: 5.dlb", "5: 4.dlb", "6: 2.dlb"),
                     app.shown());
    }

    @Test
    void keptAcrossInstancesAfterSave() {
        FileHistory history = new FileHistory(new HistoryTestApp());
        history.insertPathname("a.dlb");
        history.insertPathname("b.dlb");
        history.saveHistory();
        // This entry is added after the save, so the new instance below does not see it.
        history.insertPathname("unsaved.dlb");

        HistoryTestApp app = new HistoryTestApp();
        new FileHistory(app);
        assertEquals(List.of("1: b.dlb", "2: a.dlb"), app.shown());
    }
}
