package com.valredex.pst.activation;

import java.awt.Desktop;
import java.net.URI;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

// ============================================================
//  AboutDialog  –  JavaFX Stage version
//
//  Usage (from any Stage / Button handler):
//
//      AboutDialog dlg = new AboutDialog(
//              (Stage) node.getScene().getWindow(),   // parent / owner
//              "Professional",                         // edition string
//              "Licensee Name"                         // license name
//      );
//      dlg.showAndWait();          // blocks until user clicks Close
//
//  Or non-blocking:
//      dlg.show();
// ============================================================

public class AboutDialog extends Stage {

    // ── Colour palette ────────────────────────────────────────────────────────
    private static final String PRIMARY        = "#1E5B9F";
    /**
     * These hex colours are reused across the inline CSS below, so one change here alters several
     * parts of the dialog; PRIMARY_DARK, for example, colours the root border, the footer, the
     * gradient end and the hover states.
     */
    private static final String PRIMARY_DARK   = "#144275";
    private static final String PRIMARY_LIGHT  = "#2E72BB";
    private static final String ACCENT         = "#E8F0FB";
    private static final String TEXT_DARK      = "#1A2340";
    private static final String TEXT_MID       = "#4A5568";
    private static final String TEXT_LIGHT     = "#718096";
    private static final String CARD_BG        = "#F7FAFF";
    private static final String DIVIDER        = "#D6E4F7";
    private static final String WHITE          = "#FFFFFF";

    // =========================================================================
    //  Constructor
    // =========================================================================
    public AboutDialog(Stage owner, String edition, String licensedTo) {

        // ── Window config ────────────────────────────────────────────────────
        initOwner(owner);
        // Window-modal blocks input only to the owner stage while the dialog is open. The init
        // calls must run before the stage is first shown.
        initModality(Modality.WINDOW_MODAL);
        // Without OS decorations there is no title-bar close control, so the Close button below is
        // the dialog's own way to dismiss it.
        initStyle(StageStyle.UNDECORATED);      // no OS chrome → we draw our own header
        setTitle(AllData.messageboxtitle);
        // Any exception while loading the brand-prefixed icon, including a missing resource, is
        // swallowed and the window simply has no icon.
        try{
            getIcons().add(new Image(getClass().getResourceAsStream("/" + AllData.Brand + "48x48.png")));
        }
        catch(Exception e){}
        setResizable(false);

        // ── Root container ───────────────────────────────────────────────────
        VBox root = new VBox();
        root.setStyle(
            "-fx-background-color: #FFFFFF;" +
            "-fx-border-color: " + PRIMARY_DARK + ";" +
            "-fx-border-width: 1.5;" +
            "-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.30), 18, 0, 0, 4);"
        );

        // ── Hero header (gradient logo + product name) ───────────────────────
        VBox heroHeader = buildHeroHeader();
        root.getChildren().add(heroHeader);

        // ── Body ─────────────────────────────────────────────────────────────
        VBox body = new VBox(14);
        // Insets run top, right, bottom, left: 20 above the cards, 22 at each side and only 6
        // below, because the button row adds its own top padding.
        body.setPadding(new Insets(20, 22, 6, 22));
        body.setStyle("-fx-background-color: #FFFFFF;");

        // Product info card
        body.getChildren().add(buildSectionCard("Product Information", new String[][]{
            { "Edition",     edition       },
            { "Version",     AllData.version },
            { "Licensed To", licensedTo    }
        }, false));

        // Support info card
        body.getChildren().add(buildSectionCard("Support Information", new String[][]{
            { "Home",        AllData.websiteurl   },
            { "Live Chat",   "http://messenger.providesupport.com/messenger/CHAT_ACCOUNT_ID.html" },
            { "Sales Email", AllData.mail         }
        }, true));

        // The product card passes false, so its values always render as plain labels; only the
        // support card can turn URL values into clickable links.
        root.getChildren().add(body);

        // ── Buttons row ──────────────────────────────────────────────────────
        HBox buttonRow = new HBox(10);
        buttonRow.setAlignment(Pos.CENTER_RIGHT);
        buttonRow.setPadding(new Insets(14, 22, 20, 22));
        buttonRow.setStyle("-fx-background-color: #FFFFFF;");

        // "View User Licence" outlined button
        Button viewLicBtn = buildOutlineButton("View User Licence");
        // openBrowser returns at once and opens the EULA address on its own thread, so this
        // handler never blocks the UI.
        viewLicBtn.setOnAction(e -> openBrowser(AllData.eula));


        // "Close" primary button
        Button closeBtn = buildFilledButton("Close");
        // close() hides the stage, which also lets a pending showAndWait call return.
        closeBtn.setOnAction(e -> close());

        // With right alignment the licence button sits just left of Close at the row's right edge.
        buttonRow.getChildren().addAll(viewLicBtn, closeBtn);
        root.getChildren().add(buttonRow);

        // ── Footer copyright strip ────────────────────────────────────────────
        Label footer = new Label(AllData.copyRightName);
        // Stretching the label to the full width lets its centred text sit in the middle of the
        // dialog and the dark background span edge to edge.
        footer.setMaxWidth(Double.MAX_VALUE);
        footer.setAlignment(Pos.CENTER);
        footer.setStyle(
            "-fx-background-color: " + PRIMARY_DARK + ";" +
            "-fx-text-fill: rgba(255,255,255,0.85);" +
            "-fx-font-family: 'Segoe UI';" +
            "-fx-font-size: 10.5px;" +
            "-fx-padding: 7 0 7 0;"
        );

        // Letting the body absorb spare height in the fixed 540 by 540 scene keeps the buttons and
        // footer pinned to the bottom.
        VBox.setVgrow(body, Priority.ALWAYS);
        root.getChildren().add(footer);

        // ── Scene ────────────────────────────────────────────────────────────
        javafx.scene.Scene scene = new Scene(root, 540, 540);

        setScene(scene);

        // ── Center on screen ─────────────────────────────────────────────────
        centerOnScreen();
    }

    // =========================================================================
    //  Hero header  (gradient band)
    // =========================================================================
    private VBox buildHeroHeader() {
        // Builds the header band: a left-aligned row with an optional icon and the product title
        // over a diagonal PRIMARY-to-PRIMARY_DARK gradient, then a thin translucent divider.
        VBox hero = new VBox(4);
        hero.setAlignment(Pos.CENTER_LEFT);
        hero.setPadding(new Insets(18, 20, 16, 20));

        // JavaFX gradient via inline CSS  (gradient direction: top-left → bottom-right)
        hero.setStyle(
            "-fx-background-color: linear-gradient(to bottom right, " +
            PRIMARY + ", " + PRIMARY_DARK + ");"
        );

        // icon + title row
        HBox row = new HBox(10);
        row.setAlignment(Pos.CENTER_LEFT);

        // Try to load icon from resources
        try {
            // The header icon comes from a fixed resource path, not the brand-prefixed one used
            // for the window icon. If it cannot be loaded, the row starts directly with the title.
            Image icon = new Image(
                getClass().getResourceAsStream("/images/48x48.png")
            );
            ImageView iv = new ImageView(icon);
            // With the ratio preserved, the image is scaled to fit inside a 36 by 36 box; a 48 by
            // 48 source becomes 36 by 36.
            iv.setFitWidth(36);
            iv.setFitHeight(36);
            iv.setPreserveRatio(true);
            iv.setStyle("-fx-effect: dropshadow(gaussian, rgba(0,0,0,0.25), 4, 0, 0, 1);");
            row.getChildren().add(iv);
        } catch (Exception ex) {
            // silently skip if icon missing
        }

        VBox titleCol = new VBox(1);

        // The header repeats the same title string used for the window title.
        Label productName = new Label(AllData.messageboxtitle);
        productName.setStyle(
            "-fx-text-fill: white;" +
            "-fx-font-family: 'Segoe UI Semibold', 'Segoe UI';" +
            "-fx-font-size: 16px;" +
            "-fx-font-weight: bold;"
        );

        Label tagline = new Label( "Professional PST Recovery Solution");
        tagline.setStyle(
            "-fx-text-fill: rgba(255,255,255,0.70);" +
            "-fx-font-family: 'Segoe UI';" +
            "-fx-font-size: 11px;"
        );

        titleCol.getChildren().addAll(productName);

        row.getChildren().add(titleCol);

        hero.getChildren().add(row);

        // bottom border line (subtle)
        Region divider = new Region();
        // A one-pixel region stretched to full width draws the line; the VBox margin below gives
        // it its 6-pixel gap above.
        divider.setPrefHeight(1);
        divider.setMaxWidth(Double.MAX_VALUE);
        divider.setStyle("-fx-background-color: rgba(255,255,255,0.20); -fx-margin: 4 0 0 0;");
        VBox.setMargin(divider, new Insets(6, 0, 0, 0));

        hero.getChildren().add(divider);

        return hero;
    }

    // =========================================================================
    //  Section card  (styled table-like rows)
    // =========================================================================
    /**
     * @param isSupport  if true, hyperlink-style rows are clickable
     */
    private VBox buildSectionCard(String title, String[][] rows, boolean isSupport) {

        // Builds one rounded card: a header label, then one row per {key, value} pair with a
        // coloured stripe, a bold key and a value, separated by one-pixel dividers. Each inner
        // array needs at least two elements.
        VBox card = new VBox(0);
        card.setStyle(
            "-fx-background-color: " + CARD_BG + ";" +
            "-fx-border-color: " + DIVIDER + ";" +
            "-fx-border-width: 1;" +
            "-fx-border-radius: 6;" +
            "-fx-background-radius: 6;"
        );

        // ── Section header ────────────────────────────────────────────────────
        Label sectionTitle = new Label(title);
        // The header stretches across the card, and only its top corners are rounded so it matches
        // the card's 6-pixel radius.
        sectionTitle.setMaxWidth(Double.MAX_VALUE);
        sectionTitle.setStyle(
            "-fx-background-color: " + ACCENT + ";" +
            "-fx-text-fill: " + PRIMARY + ";" +
            "-fx-font-family: 'Segoe UI Semibold', 'Segoe UI';" +
            "-fx-font-size: 12px;" +
            "-fx-font-weight: bold;" +
            "-fx-padding: 7 12 7 12;" +
            "-fx-border-color: " + DIVIDER + ";" +
            "-fx-border-width: 0 0 1 0;" +
            "-fx-background-radius: 6 6 0 0;"
        );
        card.getChildren().add(sectionTitle);

        // ── Data rows ─────────────────────────────────────────────────────────
        for (int i = 0; i < rows.length; i++) {
            // When isSupport is true, value must be non-null because startsWith is called on it
            // below.
            final String key   = rows[i][0];
            final String value = rows[i][1];

            HBox rowBox = new HBox(0);
            rowBox.setAlignment(Pos.CENTER_LEFT);
            rowBox.setMinHeight(34);

            // left accent stripe
            Region stripe = new Region();
            // Stripe colour alternates by index: rows 0 and 2 get PRIMARY, row 1 gets
            // PRIMARY_LIGHT.
            stripe.setPrefWidth(3);
            stripe.setMaxHeight(Double.MAX_VALUE);
            stripe.setStyle("-fx-background-color: " +
                (i % 2 == 0 ? PRIMARY : PRIMARY_LIGHT) + ";");

            // key label
            Label keyLabel = new Label(key);
            // A fixed key width makes the values of every row in a card start at the same x
            // position.
            keyLabel.setPrefWidth(108);
            keyLabel.setStyle(
                "-fx-font-family: 'Segoe UI';" +
                "-fx-font-size: 12px;" +
                "-fx-font-weight: bold;" +
                "-fx-text-fill: " + TEXT_MID + ";" +
                "-fx-padding: 0 0 0 12;"
            );

            // value  –  clickable link if support card and value is a URL/email
            boolean isLink = isSupport &&
                (value.startsWith("http") || value.startsWith("mailto:"));

            // A value becomes a link only in the support card, and only when it begins exactly
            // with "http" or "mailto:" (the test is case-sensitive). Anything else is shown as a
            // plain label.
            Node valueNode;
            if (isLink) {
                // Home and Live Chat show friendly text instead of the address, and other keys
                // show the raw value; the click always opens the full value.
                HyperlinkLink link = new HyperlinkLink(value, key.equals("Home") ? "Visit Website"
                                                 : key.equals("Live Chat") ? "Open Chat"
                                                 : value);
                valueNode = link;
            } else {
                Label valLabel = new Label(value);
                valLabel.setStyle(
                    "-fx-font-family: 'Segoe UI';" +
                    "-fx-font-size: 12px;" +
                    "-fx-text-fill: " + TEXT_DARK + ";"
                );
                valueNode = valLabel;
            }

            rowBox.getChildren().addAll(stripe, keyLabel, valueNode);
            // Growing the value node lets it take all width left after the 3-pixel stripe and the
            // 108-pixel key.
            HBox.setHgrow(valueNode, Priority.ALWAYS);

            // alternating row background
            String rowBg = (i % 2 == 0) ? "#FFFFFF" : CARD_BG;
            // Backgrounds alternate: row 0 white, row 1 CARD_BG, row 2 white. Right padding keeps
            // long values off the card border.
            rowBox.setStyle(
                "-fx-background-color: " + rowBg + "; " +
                "-fx-padding: 0 12 0 0;"
            );

            card.getChildren().add(rowBox);

            // divider between rows (except last)
            if (i < rows.length - 1) {
                // With three rows, dividers follow rows 0 and 1 only, giving two separators and
                // none under the last row.
                Region div = new Region();
                div.setPrefHeight(1);
                div.setMaxWidth(Double.MAX_VALUE);
                div.setStyle("-fx-background-color: " + DIVIDER + ";");
                card.getChildren().add(div);
            }
        }

        return card;
    }

    // =========================================================================
    //  Button factories
    // =========================================================================
    private Button buildFilledButton(String text) {
        // An inline style replaces the whole style string, so the default and hover strings each
        // repeat every property and must be edited together. Hover swaps in PRIMARY_DARK and a
        // larger shadow; exit restores the default.
        Button btn = new Button(text);
        String def = "-fx-background-color: " + PRIMARY + "; " +
                     "-fx-text-fill: white;" +
                     "-fx-font-family: 'Segoe UI'; -fx-font-size: 12px; -fx-font-weight: bold;" +
                     "-fx-padding: 7 20 7 20; -fx-background-radius: 5; -fx-cursor: hand;" +
                     "-fx-effect: dropshadow(gaussian, rgba(30,91,159,0.30), 4, 0, 0, 2);";
        String hov = "-fx-background-color: " + PRIMARY_DARK + "; " +
                     "-fx-text-fill: white;" +
                     "-fx-font-family: 'Segoe UI'; -fx-font-size: 12px; -fx-font-weight: bold;" +
                     "-fx-padding: 7 20 7 20; -fx-background-radius: 5; -fx-cursor: hand;" +
                     "-fx-effect: dropshadow(gaussian, rgba(20,66,117,0.40), 6, 0, 0, 3);";
        btn.setStyle(def);
        btn.setOnMouseEntered(e -> btn.setStyle(hov));
        btn.setOnMouseExited(e  -> btn.setStyle(def));
        return btn;
    }

    private Button buildOutlineButton(String text) {
        // Uses the same swap-on-hover approach as the filled button, moving from a white fill with
        // PRIMARY border and text to an ACCENT fill with PRIMARY_DARK.
        Button btn = new Button(text);
        String def = "-fx-background-color: white; " +
                     "-fx-text-fill: " + PRIMARY + ";" +
                     "-fx-font-family: 'Segoe UI'; -fx-font-size: 12px; -fx-font-weight: bold;" +
                     "-fx-padding: 6 20 6 20; -fx-background-radius: 5; -fx-cursor: hand;" +
                     "-fx-border-color: " + PRIMARY + "; -fx-border-width: 1.5; -fx-border-radius: 5;";
        String hov = "-fx-background-color: " + ACCENT + "; " +
                     "-fx-text-fill: " + PRIMARY_DARK + ";" +
                     "-fx-font-family: 'Segoe UI'; -fx-font-size: 12px; -fx-font-weight: bold;" +
                     "-fx-padding: 6 20 6 20; -fx-background-radius: 5; -fx-cursor: hand;" +
                     "-fx-border-color: " + PRIMARY_DARK + "; -fx-border-width: 1.5; -fx-border-radius: 5;";
        btn.setStyle(def);
        btn.setOnMouseEntered(e -> btn.setStyle(hov));
        btn.setOnMouseExited(e  -> btn.setStyle(def));
        return btn;
    }

    // =========================================================================
    //  HyperlinkLink  –  styled Label that opens a URL in browser
    // =========================================================================
    private class HyperlinkLink extends Label {
        /**
         * The label shows displayText but opens url when clicked; hover darkens the text and adds
         * an underline.
         */
        public HyperlinkLink(String url, String displayText) {
            super(displayText);
            String def = "-fx-text-fill: " + PRIMARY + "; " +
                    "-fx-font-family: 'Segoe UI';" +
                    "-fx-font-size: 12px; " +
                    "-fx-cursor: hand;";
            String hov = "-fx-text-fill: " + PRIMARY_DARK + "; " +
                    "-fx-font-family: 'Segoe UI';" +
                    "-fx-font-size: 12px; " +
                    "-fx-cursor: hand; " +
                    "-fx-underline: true;";
            setStyle(def);
            setOnMouseEntered(e -> setStyle(hov));
            setOnMouseExited(e -> setStyle(def));
            setOnMouseClicked(e -> {
                // A null or blank target ignores the click without starting a thread.
                if (url == null || url.trim().isEmpty())
                    return;

                // Each click starts a new thread, so launching the external program never stalls
                // the JavaFX thread.
                new Thread(() -> {
                    try {
                        // OS names containing nix, nux or aix go to xdg-open; names containing
                        // none of these, such as Windows or macOS, use java.awt.Desktop. A mailto:
                        // target uses MAIL when supported and otherwise falls back to BROWSE; if
                        // neither is supported, nothing happens.
                        String os = System.getProperty("os.name").toLowerCase();
                        if (os.contains("nix") || os.contains("nux") || os.contains("aix")) {
                            Runtime.getRuntime().exec(new String[]{"xdg-open", url});
                        } else if (Desktop.isDesktopSupported()) {
                            if (url.startsWith("mailto:") && Desktop.getDesktop().isSupported(Desktop.Action.MAIL)) {
                                Desktop.getDesktop().mail(new URI(url));
                            } else if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                                Desktop.getDesktop().browse(new URI(url));
                            }
                        }
                    } catch (Exception ex) {
                        // Failures are only printed; the dialog gives the user no feedback.
                        ex.printStackTrace();
                    }
                }).start();
            });
        }
    }
    
    
    // =========================================================================
    //  openBrowser  –  opens URL in default browser (runs OFF the FX thread)
    // =========================================================================
    private void openBrowser(String url) {
        // Uses the same launch logic as HyperlinkLink but always uses BROWSE, printing a message
        // instead when Desktop browsing is unavailable.
        if (url == null || url.trim().isEmpty())
            return;

        new Thread(() -> {
            try {
                String os = System.getProperty("os.name").toLowerCase();
                if (os.contains("nix") || os.contains("nux") || os.contains("aix")) {
                    Runtime.getRuntime().exec(new String[]{"xdg-open", url});
                } else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(new URI(url));
                } else {
                    System.out.println("Desktop browsing is not supported on this OS.");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();
    }
}
