/*
 * Tests that RemoteHostHistory lists addresses newest first, moves a repeated address to the
 * front, and keeps only what was saved for the next instance. The preferences node is cleared
 * around each test.
 */
package com.zalsalin.cinemasetup.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RemoteHostHistoryTest {

    @BeforeEach
    @AfterEach
    void clearPrefs() throws Exception {
        Class<?> cls = RemoteHostHistory.class;
        Preferences.userNodeForPackage(cls).node(cls.getSimpleName()).removeNode();
    }

    @Test
    void newestFirstAndRepeatMovesToFront() {
        RemoteHostHistory history = new RemoteHostHistory();
        // With nothing stored, the history is an empty array, not null.
        assertArrayEquals(new String[0], history.getHistory());
        history.insertAddress("10.0.0.1");
        history.insertAddress("10.0.0.2");
        history.insertAddress("10.0.0.3");
        history.insertAddress("10.0.0.1");
        assertArrayEquals(new String[] {"10.0.0.1", "10.0.0.3", "10.0.0.2"}, history.getHistory());
    }

    @Test
    void keptAcrossInstancesAfterSave() {
        RemoteHostHistory history = new RemoteHostHistory();
        history.insertAddress("10.0.0.1");
        history.insertAddress("10.0.0.2");
        history.saveHistory();
        // This address is inserted after the save, so the fresh instance reads only the two saved
        // ones.
        history.insertAddress("10.0.0.9");
        assertArrayEquals(new String[] {"10.0.0.2", "10.0.0.1"}, new RemoteHostHistory().getHistory());
    }
}
