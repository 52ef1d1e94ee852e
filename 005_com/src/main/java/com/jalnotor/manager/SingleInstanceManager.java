package com.jalnotor.manager;

import com.valredex.pst.activation.LicenseManager;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import javax.swing.JOptionPane;

/**
 * Keeps one running copy of the application per user: a file lock in the application's data
 * folder. Taking the lock again inside the same process does nothing, because Main.start runs
 * again after the demo choice, an activation or a deactivation. A second process is told so and
 * exits.
 */
public final class SingleInstanceManager {

    private static final String LOCK_FILE_NAME = "instance.lock";

    private static RandomAccessFile lockFile;
    private static FileChannel channel;
    private static FileLock lock;

    private SingleInstanceManager() {
    }

    /**
     * The class lock is given up before System.exit, because exit waits for the shutdown hooks and
     * Main's hook calls releaseLock, which needs that lock.
     */
    public static void lockInstance() {
        synchronized (SingleInstanceManager.class) {
            if (lock != null && lock.isValid()) {
                return;
            }
            try {
                File file = getLockFile();
                lockFile = new RandomAccessFile(file, "rw");
                channel = lockFile.getChannel();
                lock = channel.tryLock();
            } catch (IOException e) {
                System.err.println("[SingleInstanceManager] Could not take the instance lock: " + e.getMessage());
                return;
            }
            if (lock != null) {
                return;
            }
            closeQuietly();
        }
        String message = LicenseManager.getBaseToolTitle() + " is already running.";
        System.err.println("[SingleInstanceManager] " + message);
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(null, message, LicenseManager.getBaseToolTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
        System.exit(1);
    }

    public static synchronized void releaseLock() throws IOException {
        try {
            if (lock != null && lock.isValid()) {
                lock.release();
            }
        } finally {
            lock = null;
            closeQuietly();
        }
    }

    private static void closeQuietly() {
        try {
            if (channel != null) channel.close();
            if (lockFile != null) lockFile.close();
        } catch (IOException ignored) {
        }
        channel = null;
        lockFile = null;
    }

    private static File getLockFile() {
        String appName = LicenseManager.getBaseToolTitle();
        String folderPath;
        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
            folderPath = System.getenv("APPDATA") + File.separator + appName;
        } else {
            folderPath = System.getProperty("user.home") + File.separator + "Library" + File.separator
                    + "Application Support" + File.separator + appName;
        }
        File dir = new File(folderPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, LOCK_FILE_NAME);
    }
}
