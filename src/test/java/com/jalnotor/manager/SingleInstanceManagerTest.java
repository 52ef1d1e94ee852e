package com.jalnotor.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class SingleInstanceManagerTest {

    /** A second copy of the application: like Main.start, it registers the release hook first. */
    public static class SecondInstance {
        public static void main(String[] args) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    SingleInstanceManager.releaseLock();
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }));
            SingleInstanceManager.lockInstance();
            System.exit(0);
        }
    }

    @Test
    void secondInstanceIsRefusedWhileTheLockIsHeld() throws Exception {
        SingleInstanceManager.lockInstance();
        SingleInstanceManager.lockInstance();
        try {
            assertEquals(1, runSecondInstance(), "refused while held");
            assertEquals(1, runSecondInstance(), "still held after a refused copy has ended");
        } finally {
            SingleInstanceManager.releaseLock();
        }
        assertEquals(0, runSecondInstance(), "free once released");
    }

    private static int runSecondInstance() throws Exception {
        Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true",
                "-Duser.home=" + System.getProperty("user.home"),
                "-cp", System.getProperty("java.class.path"),
                SecondInstance.class.getName())
                .inheritIO().start();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("second instance did not end");
        }
        return process.exitValue();
    }
}
