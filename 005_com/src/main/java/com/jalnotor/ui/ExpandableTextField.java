package com.jalnotor.ui;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseEvent;
import javafx.util.Duration;

/**
 * ExpandableTextField - A TextField that can expand/collapse text display
 * Handles long header information gracefully
 * 
 * Features:
 * - Click to expand/collapse long text
 * - Tooltip shows the text on hover
 * - Copy to clipboard on Ctrl+C
 * - Visual indicator for truncated text
 */
public class ExpandableTextField extends TextField {
    
    private String fullText = "";
    private boolean isExpanded = false;
    private boolean updatingDisplay = false;
    /**
     * Text longer than 80 chars shows as its first 80 chars plus "...", 83 chars in all.
     */
    private static final int MAX_VISIBLE_CHARS = 80; // Show ~80 chars, then truncate
    private Tooltip tooltip;
    
    public ExpandableTextField() {
        setupUI();
        setupEventHandlers();
    }
    
    /**
     * Setup UI properties
     */
    private void setupUI() {
        setEditable(false); // Read-only
        // Kept focusable even though read-only, so Ctrl+C can reach the key handler.
        setFocusTraversable(true); // Can receive focus for copying
        
        // Create tooltip for text display
        tooltip = new Tooltip();
        tooltip.setWrapText(true);
        tooltip.setMaxWidth(500);
        Tooltip.install(this, tooltip);
        
        final String BASE_STYLE =
            "-fx-background-color: transparent;" +
            "-fx-border-color: transparent;" +
            "-fx-background-insets: 0;" +
            "-fx-background-radius: 0;" +
            "-fx-padding: 0 0 0 0;" +
            "-fx-font-size: 12px;" +
            "-fx-text-fill: #222222;" +
            "-fx-highlight-fill: #1565c0;" +
            "-fx-highlight-text-fill: #ffffff;" +
            "-fx-cursor: text;";

        setStyle(BASE_STYLE);
    }
    
    /**
     * Setup event handlers
     */
    private void setupEventHandlers() {
        // On text change, update display
        textProperty().addListener((obs, oldVal, newVal) -> {
            // Null or empty updates are ignored, so clearing the field keeps the previous
            // fullText.
            if (!updatingDisplay && newVal != null && !newVal.isEmpty()) {
                fullText = newVal;
                updateDisplay();
            }
        });
        
        // Handle Ctrl+C copy
        setOnKeyPressed(event -> {
            // Compares the KeyCode's name, so only the C key with Ctrl held copies.
            if (event.isControlDown() && event.getCode().toString().equals("C")) {
                copyToClipboard();
                event.consume();
            }
        });
        
        // Handle click to expand/collapse
        setOnMouseClicked(this::handleMouseClick);
        
        // Tooltip mirrors the field's displayed text
        tooltip.textProperty().bind(textProperty());
    }
    
    /**
     * Update display - truncate the text while collapsed
     */
    private void updateDisplay() {
        // Only long text in the collapsed state is changed. Short or expanded text is left as it
        // is.
        if (fullText.length() > MAX_VISIBLE_CHARS && !isExpanded) {
            // Collapsed state - show truncated text
            String truncated = fullText.substring(0, MAX_VISIBLE_CHARS) + "...";
            textProperty().unbind();
            setDisplayText(truncated);
        }
    }
    
    private void setDisplayText(String text) {
        updatingDisplay = true;
        try {
            setText(text);
        } finally {
            updatingDisplay = false;
        }
    }
    
    /**
     * Handle mouse click to toggle expand/collapse
     */
    private void handleMouseClick(MouseEvent event) {
        // Clicks on text within the limit do nothing and are not consumed.
        if (fullText.length() > MAX_VISIBLE_CHARS) {
            isExpanded = !isExpanded;
            
            textProperty().unbind();
            
            if (isExpanded) {
                // Show full text
                setText(fullText);
                setStyle(getStyle() + "-fx-font-weight: normal;");
            } else {
                // Show truncated
                setDisplayText(fullText.substring(0, MAX_VISIBLE_CHARS) + "...");
            }
            
            event.consume();
        }
    }
    
    /**
     * Copy full text to clipboard
     */
    private void copyToClipboard() {
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        // Copies fullText, not the truncated text on screen.
        content.putString(fullText);
        clipboard.setContent(content);
        
        // Show brief feedback
        showCopyFeedback();
    }
    
    /**
     * Show visual feedback when text is copied
     */
    private void showCopyFeedback() {
        // The style from before the flash is captured, and the reset puts it back as it was then,
        // overwriting any style set during the 500 ms.
        String originalStyle = getStyle();
        setStyle(originalStyle + "-fx-text-fill: #4CAF50;");
        
        // Reset after 500ms
        Platform.runLater(() -> {
            PauseTransition pause = 
                new PauseTransition(Duration.millis(500));
            pause.setOnFinished(e -> setStyle(originalStyle));
            pause.play();
        });
    }
    
    /**
     * Get full text (without truncation)
     */
    public String getFullText() {
        return fullText;
    }
    
    /**
     * Has no effect; the limit is fixed at MAX_VISIBLE_CHARS.
     */
    public void setMaxVisibleChars(int max) {
    }
    
    /**
     * Expand the field
     */
    public void expand() {
        // Does nothing when the text fits within the limit or the field is already expanded.
        // collapse() follows the same rule.
        if (fullText.length() > MAX_VISIBLE_CHARS && !isExpanded) {
            isExpanded = true;
            textProperty().unbind();
            setText(fullText);
        }
    }
    
    /**
     * Collapse the field
     */
    public void collapse() {
        if (fullText.length() > MAX_VISIBLE_CHARS && isExpanded) {
            isExpanded = false;
            textProperty().unbind();
            setDisplayText(fullText.substring(0, MAX_VISIBLE_CHARS) + "...");
        }
    }
    
    /**
     * Check if currently expanded
     */
    public boolean isExpanded() {
        return isExpanded;
    }
}
