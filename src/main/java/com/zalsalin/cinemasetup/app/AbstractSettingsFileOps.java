package com.zalsalin.cinemasetup.app;

import com.zalsalin.parameter.ParameterSet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/*
 * Common code for storing and retrieving parameter and expert view settings.
 */
public abstract class AbstractSettingsFileOps {

    /**
     * Exception thrown if error isencountered in loading or saving settings.
     *
     */
    public class FileOpsException extends Exception {

        /**
         * Create new exception to indicate an error occurred writing settings.
         *
         * @param message message describing the error
         */
        public FileOpsException(String message) {
            super(message);
        }

        /**
         * Create new exception to indicate an error occurred writing settings.
         *
         * @param message message describing the error
         * @param t associated cause
         */
        public FileOpsException(String message, Throwable t) {
            super(message, t);
        }
    }

    /**
     * Implemented by device-specific parameter and expert view settings i/o
     * delegates that get called by loadSettings().
     *
     * @param directory the temporary directory into which the settings were unpacked
     * @param parameterSet the parameter namelist in which the settings should be stored
     * @throws FileOpsException 
     */
    protected abstract void readSettings(File directory, ParameterSet parameterSet)
            throws FileOpsException;

    /**
     * Implemented by device-specific parameter and expert view settings i/o
     * delegates that get called by saveSettings().
     *
     * @param directory a temporary directory into which the written settings should be placed
     * @param parameterSet the parameter namelist in which the settings should be stored
     * @throws FileOpsException
     */
    protected abstract void writeSettings(File directory, ParameterSet parameterSet)
        throws FileOpsException;

    /**
     * Load parameter and expert view settings from the selected file.
     *
     * @param selectedFile the file to read settings from.
     * @param parameterSet the parameter set to read settings into
     * @throws FileOpsException
     */
    public void loadSettings(File selectedFile, ParameterSet parameterSet)
            throws FileOpsException {

        // The temporary directory is named after the settings file. An IOException from unzipping
        // is wrapped in a FileOpsException, and a FileOpsException from readSettings passes
        // through unchanged.
        File tempDirectory = createTempDir(selectedFile);

        try {
            unzipSettingsFile(selectedFile, tempDirectory);
            readSettings(tempDirectory, parameterSet);
        } catch (IOException e) {
            throw new FileOpsException("Error unzipping settings file", e);
        } finally {
            // Get rid of artifacts
            File tempFiles[] = tempDirectory.listFiles();
            // listFiles returns null when the directory does not exist, and then there is nothing
            // to remove. Cleanup runs whether reading succeeded or failed. It removes only the
            // directory's direct children, then the directory itself.
            if (tempFiles != null) {
                for (final File tempFile : tempFiles) {
                    tempFile.delete();
                }
                tempDirectory.delete();
            }
        }
    }

    /*
     * Create a temporary directory to unpack settings in.
     */
    private File createTempDir(File selectedFile) throws FileOpsException {
        String tempDirParent = null;
        try {
            // The temporary file only reveals the system temporary directory, so it is deleted at
            // once.
            File tempFile = File.createTempFile("dlb", ".tmp");
            tempFile.delete();
            tempDirParent = tempFile.getParent();
        } catch (IOException e) {
            throw new FileOpsException("Error creating temporary directory", e);
        }

        if (tempDirParent == null) {
            // Without a temporary directory parent, the settings file's own folder is used.
            tempDirParent = selectedFile.getParent();
        }

        String name = selectedFile.getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is dropped, so "hall1.cfg.zip" gives "<temp>/hall1.cfg". Because
        // the test is dot > 0, a name such as ".cfg" stays whole.
        String tempDirName = tempDirParent + File.separator + (dot > 0 ? name.substring(0, dot) : name);

        File tempDirectory = new File(tempDirName);
        // The mkdir result is not checked, so an existing directory of that name is used as it is.
        tempDirectory.mkdir();
        return tempDirectory;
    }

    /**
     * Unzip the selected settings file to the provided temporary directory.
     * @param selectedFile
     * @param tempDirectory
     * @throws IOException 
     */
    private void unzipSettingsFile(File selectedFile, File tempDirectory)
        throws IOException {

        FileInputStream fis = new FileInputStream(selectedFile);
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fis));
        try {
            // The trailing separator keeps a sibling such as "hall1x" from passing the prefix test
            // for "hall1". An entry whose canonical path leaves the directory, such as "../x",
            // fails before any file is opened.
            String basePath = tempDirectory.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                int count;
                byte data[] = new byte[BUFFER];
                File outFile = new File(tempDirectory.getAbsolutePath() + File.separator +
                        entry.getName());
                if (!outFile.getCanonicalPath().startsWith(basePath)) {
                    throw new IOException("Settings file entry outside of target directory: "
                            + entry.getName());
                }
                FileOutputStream fos = new FileOutputStream(outFile);
                BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                try {
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one entry.
                    while ((count = zin.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                } finally {
                    dest.close();
                }
            }
        } finally {
            zin.close();
        }
    }

    /**
     * Save parameter and expert view settings to the selected file.
     *
     * @param selectedFile the file to store settings into.
     * @param parameterSet the parameter set to store in the file.
     * @throws FileOpsException
     */
    public void saveSettings(File selectedFile, ParameterSet parameterSet) throws FileOpsException {

        File tempDirectory = createTempDir(selectedFile);
        // Settings are written before the selected file is opened, so a failure in writeSettings
        // leaves the existing file untouched.
        writeSettings(tempDirectory, parameterSet);

        BufferedInputStream origin = null;
        FileOutputStream dest;
        try {
            // Opening the stream truncates any existing file of that name.
            dest = new FileOutputStream(selectedFile);
        } catch (FileNotFoundException e) {
            throw new FileOpsException("Error opeining selected file", e);
        }
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
        String files[] = tempDirectory.list();
        byte data[] = new byte[BUFFER];

        try {
            for (String file : files) {
                FileInputStream fi = new FileInputStream(tempDirectory.getAbsolutePath() + File.separator + file);
                origin = new BufferedInputStream(fi, BUFFER);
                // Entries carry bare file names, which gives a flat archive that unzipSettingsFile
                // unpacks into one directory.
                ZipEntry entry = new ZipEntry(file);
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            // Closing here writes the zip directory, so a failure at this point is still reported
            // as a save error. The second close in finally then does nothing further.
            out.close();
        } catch (IOException ioe) {
            throw new FileOpsException("Error saving settings", ioe);
        } finally {
            try {
                if (origin != null) {
                    origin.close();
                }
                out.close();
            } catch (IOException ioe) {
                // Only the files are released here; a failed save has already thrown above
            }
        }

        // Get rid of artifacts
        File tempFiles[] = tempDirectory.listFiles();
        // Reached only when nothing above threw. After a failure the temporary directory stays in
        // place.
        for (final File tempFile : tempFiles) {
            tempFile.delete();
        }
        tempDirectory.delete();
    }

    /**
     * Copy chunk size in bytes, used both for reading and for writing archives.
     */
    private static final int BUFFER = 2048;
}
