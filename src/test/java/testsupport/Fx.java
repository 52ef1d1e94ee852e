package testsupport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Window;

/** Runs test steps on the JavaFX thread and answers the dialogs that the code under test opens. */
public final class Fx {

    private Fx() {
    }

    public static void start() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
        }
        Platform.setImplicitExit(false);
    }

    /** Runs action on the JavaFX thread and waits for it. */
    public static void run(Runnable action) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        if (failure.get() instanceof Error) throw (Error) failure.get();
        if (failure.get() != null) throw new IllegalStateException(failure.get());
    }

    /** Waits until condition, read on the JavaFX thread, holds. */
    public static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 600; i++) {
            boolean[] holds = new boolean[1];
            run(() -> holds[0] = condition.getAsBoolean());
            if (holds[0]) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Waits for a dialog, presses its button with the given text (its first button when null) and
     * returns the dialog's text: its content text, or its header text when there is none.
     */
    public static String answer(String buttonText) throws Exception {
        for (int i = 0; i < 400; i++) {
            AtomicReference<String> text = new AtomicReference<>();
            run(() -> {
                for (Window window : new ArrayList<>(Window.getWindows())) {
                    if (window.isShowing() && window.getScene().getRoot().lookup(".dialog-pane") instanceof DialogPane) {
                        DialogPane pane = (DialogPane) window.getScene().getRoot().lookup(".dialog-pane");
                        ButtonType type = pane.getButtonTypes().get(0);
                        for (ButtonType candidate : pane.getButtonTypes()) {
                            if (candidate.getText().equals(buttonText)) {
                                type = candidate;
                            }
                        }
                        text.set(pane.getContentText() != null && !pane.getContentText().isEmpty()
                                ? pane.getContentText() : String.valueOf(pane.getHeaderText()));
                        ((Button) pane.lookupButton(type)).fire();
                        return;
                    }
                }
            });
            if (text.get() != null) {
                return text.get();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog was shown");
    }
}
