/*
 * Starts the update batch script from the working directory, passing the connection address and
 * status port as arguments, and watches its standard output briefly before returning. Ending the
 * wait by timeout does not raise an error.
 */
package com.zalsalin.cinemasetup.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SoftwareUpdateLauncher {

    private static final Log log = LogFactory.getLog(SoftwareUpdateLauncher.class);

    private final String BATCH_FILE = "dsu.bat";
    private String connectionAddress;
    private String statusPort;


    public SoftwareUpdateLauncher(String connectionAddress, String statusPort) {
        this.connectionAddress = connectionAddress;
        this.statusPort = statusPort;
    }


    // Starts the update launcher and waits a short while for its output
    // to contain the characters of the launcher's file name.
    public void launch() throws IOException {

        // check for existence of launcher .bat file
        if (! new File(BATCH_FILE).isFile())
            throw new FileNotFoundException("Upgrade launcher " +
                                            BATCH_FILE +
                                            " is unavailable");

        String accept = BATCH_FILE;

        // Each loop pass, idle or reading, uses one count, so there are at most 101 passes. With a
        // 10 ms sleep whenever no output is ready, idle waiting is capped near one second.
        int waitCount = 100;
        int state = 0;

        StringBuilder commandLine = new StringBuilder();
        commandLine.append(".");
        commandLine.append(File.separator);
        commandLine.append(BATCH_FILE);
        // The port is passed only when an address is too, so a null address gives just
        // "./dsu.bat".
        if (connectionAddress != null) {
            commandLine.append(" ");
            commandLine.append(connectionAddress);
            if (statusPort != null) {
                commandLine.append(" ");
                commandLine.append(statusPort);
            }
        }
        log.info("Launching \"" + commandLine.toString() + "\"");
        Process update = Runtime.getRuntime().exec(commandLine.toString());

        InputStreamReader r = new InputStreamReader(update.getInputStream());

        do {
            if (waitCount-- < 0)
                break;

            if (!r.ready()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ie) {
                    // ignore
                    log.warn("Interruped while waiting for upgrade process output");
                }
                continue;
            }

            char ch = (char) r.read();

            // A mismatched character is skipped without resetting state, so the name's characters
            // need only appear in order, not side by side.
            if (accept.charAt(state) != ch) {
                continue;
            }
            state++;

            if (state == accept.length()) {
                break;
            }
        } while (true);

        log.info("Software Update succesfully launched");
    }

}
