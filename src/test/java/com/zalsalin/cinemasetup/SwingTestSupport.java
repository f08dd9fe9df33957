package com.zalsalin.cinemasetup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** Helpers for tests of Swing code: run on the event thread, wait, answer option panes. */
public final class SwingTestSupport {

    /** Work that may throw, run on the event thread. */
    public interface Task {
        void run() throws Exception;
    }

    private SwingTestSupport() {
    }

    /** Runs the task on the event thread and rethrows what it throws. */
    public static void onEdt(Task task) throws Exception {
        // The task's result is dropped; call does the thread hand-off and the unwrapping.
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Returns what the callable gives on the event thread, or throws what it throws. */
    public static <T> T call(Callable<T> callable) throws Exception {
        // invokeAndWait throws an Error when called on the event thread, so call and onEdt must
        // not be nested inside each other. The FutureTask keeps the callable's exception so get
        // can rethrow it.
        FutureTask<T> task = new FutureTask<>(callable);
        SwingUtilities.invokeAndWait(task);
        try {
            return task.get();
        } catch (ExecutionException e) {
            // Errors, including failed assertions, pass through as themselves; anything else a
            // Callable can throw is an Exception.
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    /** Reads the value on the event thread until it equals the expected one, at most 3 s. */
    public static void assertSoon(Object expected, Callable<?> actual) throws Exception {
        // Polls every 10 ms for up to 3000 ms; the last value read is asserted, so a timeout
        // reports it.
        long end = System.currentTimeMillis() + 3000;
        Object value = call(actual);
        while (!Objects.equals(expected, value) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            value = call(actual);
        }
        assertEquals(expected, value);
    }

    /** Finds the first component of the type (and name, if given) below the container. */
    public static <T extends Component> T find(Container container, Class<T> type, String name) {
        // Depth first; the container itself is not tested. A null name matches any name, and null
        // is returned when nothing matches.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers each option pane dialog that shows with one option and keeps its message, until closed. */
    public static final class DialogAnswerer implements AutoCloseable {
        /**
         * Written by the timer on the event thread and read by the test thread.
         */
        public final List<Object> messages = new CopyOnWriteArrayList<>();
        private final Timer timer;

        public DialogAnswerer(int option) {
            // A Swing timer fires on the event thread even while a modal dialog blocks a call
            // there, so it can answer that dialog.
            timer = new Timer(20, e -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window.isShowing()) {
                        JOptionPane pane = find((JDialog) window, JOptionPane.class, null);
                        if (pane != null) {
                            messages.add(pane.getMessage());
                            pane.setValue(option);
                        }
                    }
                }
            });
            timer.start();
        }

        @Override
        public void close() {
            timer.stop();
        }
    }
}
