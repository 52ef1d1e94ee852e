/*
 * Blocks clicks, keys, scrolling and actions on registered nodes while a background email load
 * runs, and guards the window's close request. setActive switches the guard on and off and bumps a
 * version counter, while isActive combines that flag with the loading supplier. Blocked events and
 * close attempts schedule a single informational dialog on the JavaFX thread, and a dialog whose
 * state changed between scheduling and running is dropped. When idle, a close request goes through
 * a confirmation dialog first.
 */
package com.jalnotor.ui;

import com.jalnotor.save.StyledMessageDialog;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Blocks user interaction with the UI while email list items are being loaded.
 * Once the user stops the loading process, interactions are allowed again.
 */
public final class EmailLoadInteractionGuard {

    private final BooleanSupplier loadingSupplier;
    private final Supplier<Window> ownerSupplier;
    /**
     * Compared by identity, so each node object gets its filters only once even if its class
     * overrides equals.
     */
    private final Set<Node> registeredNodes = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * True from scheduling a dialog until showInfo returns, so a burst of blocked events produces
     * one dialog instead of many.
     */
    private final AtomicBoolean dialogShowing = new AtomicBoolean(false);
    /**
     * Bumped on every setActive call. A queued dialog compares it with the value captured when it
     * was scheduled and stays silent if the guard was switched in between.
     */
    private final AtomicInteger stateVersion = new AtomicInteger(0);

    private volatile boolean active;
    private volatile long suppressPopupUntilMillis = 0L;

    private final EventHandler<Event> blockHandler = this::handleBlockedEvent;

    public EmailLoadInteractionGuard(BooleanSupplier loadingSupplier,
                                     Supplier<Window> ownerSupplier) {
        this.loadingSupplier = loadingSupplier;
        this.ownerSupplier = ownerSupplier;
    }

    public void setActive(boolean active) {
        this.active = active;
        stateVersion.incrementAndGet();
        if (active) {
            // Let events through without a popup for a short time after activation.
            suppressPopupUntilMillis = System.currentTimeMillis() + 450L;
        } else {
            // Email loading finished or was stopped — clear stale suppression state.
            suppressPopupUntilMillis = 0L;
            // Clearing the flag lets the next activation show a dialog even if a queued one has
            // not reset it yet.
            dialogShowing.set(false);
        }
    }

    public boolean isActive() {
        if (!active) {
            return false;
        }
        try {
            // With a null supplier the flag alone decides; a supplier that throws counts as not
            // loading, so events are let through.
            return loadingSupplier == null || loadingSupplier.getAsBoolean();
        } catch (Exception ignored) {
            return false;
        }
    }

    public void registerBlockedNodes(Node... nodes) {
        if (nodes == null) return;
        for (Node node : nodes) {
            registerBlockedNode(node);
        }
    }

    public void registerBlockedNode(Node node) {
        // Null and already registered nodes are skipped, which makes repeated registration calls
        // harmless.
        if (node == null || registeredNodes.contains(node)) {
            return;
        }
        registeredNodes.add(node);
        // Filters run in the capture phase, before the handlers of the node and its children.
        // Consuming an event there stops a press, key, scroll or ACTION from reaching controls
        // inside the node.
        node.addEventFilter(MouseEvent.MOUSE_PRESSED, blockHandler);
        node.addEventFilter(MouseEvent.MOUSE_CLICKED, blockHandler);
        node.addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, blockHandler);
        node.addEventFilter(KeyEvent.KEY_PRESSED, blockHandler);
        node.addEventFilter(KeyEvent.KEY_TYPED, blockHandler);
        node.addEventFilter(ScrollEvent.SCROLL, blockHandler);
        node.addEventFilter(ActionEvent.ACTION, blockHandler);
    }

    private void handleBlockedEvent(Event event) {
        if (!isActive()) {
            return;
        }
        // During the 450 ms grace window after activation the event is not consumed, so it reaches
        // its target normally.
        if (System.currentTimeMillis() < suppressPopupUntilMillis) {
            return;
        }
        event.consume();
        showStopProcessDialog();
    }

    public void installWindowCloseGuard(Stage stage) {
        if (stage == null) {
            return;
        }
        // The filter consumes every close request, so the window closes only through the
        // confirmation path below.
        stage.addEventFilter(WindowEvent.WINDOW_CLOSE_REQUEST, event -> {
            if (isActive()) {
                // Email loading in progress — block close and show info notice.
                event.consume();
                final int versionAtClick = stateVersion.get();
                // Skips scheduling when a dialog is already pending. The version captured just
                // above lets the queued notice bail out if loading stops first.
                if (!dialogShowing.compareAndSet(false, true)) {
                    return;
                }
                Platform.runLater(() -> {
                    try {
                        if (!isActive() || versionAtClick != stateVersion.get()) {
                            return;
                        }
                        StyledMessageDialog.showInfo(
                                resolveOwner(),
                                "Email Loading In Progress",
                                "Cannot close while email is loading",
                                "An email is currently being loaded in the background.\n\n"
                                        + "Please wait for the email to finish loading\n"
                                        + "before closing the application."
                        );
                    } finally {
                        // Reset in finally so that a failing dialog never blocks later notices.
                        dialogShowing.set(false);
                    }
                });
                return;
            }

            // Normal close path — idle; show close confirmation dialog.
            event.consume();
            Platform.runLater(() -> {
                boolean confirmed = com.jalnotor.ui.CloseConfirmationDialog.show(resolveOwner());
                if (confirmed) {
                    // The filter consumed the request, so the stage's own close handler has not
                    // run: hand it a fresh request, and close only if that handler lets it.
                    WindowEvent closeRequest = new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST);
                    if (stage.getOnCloseRequest() != null) {
                        stage.getOnCloseRequest().handle(closeRequest);
                    }
                    if (!closeRequest.isConsumed()) {
                        stage.close();
                    }
                }
            });
        });
    }

    public void showStopProcessDialog() {
        // Public so callers can ask for the notice directly, but it still does nothing unless
        // loading is active.
        if (!isActive()) {
            return;
        }
        final int versionAtClick = stateVersion.get();
        if (!dialogShowing.compareAndSet(false, true)) {
            return;
        }
        Platform.runLater(() -> {
            try {
                if (!isActive() || versionAtClick != stateVersion.get()) {
                    return;
                }
                StyledMessageDialog.showInfo(
                        resolveOwner(),
                        "Email Loading",
                        "Please stop the process first",
                        "Emails are still loading in the UI.\n\n"
                                + "Please click the Stop button before using Folder List, Advanced Search, "
                                + "toolbar buttons, or other actions.\n\n"
                                + "You can still scroll the email list and preview already loaded emails."
                );
            } finally {
                dialogShowing.set(false);
            }
        });
    }

    private Window resolveOwner() {
        try {
            // A missing or failing owner supplier yields a null owner rather than an exception.
            return ownerSupplier == null ? null : ownerSupplier.get();
        } catch (Exception ignored) {
            return null;
        }
    }
}
