package com.jalnotor.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import testsupport.Fx;

class ExpandableTextFieldTest {

    @BeforeAll
    static void startFx() {
        Fx.start();
    }

    @Test
    void aLongHeaderIsShownCutButKeptWhole() throws Exception {
        String header = "To: " + "someone@example.com; ".repeat(10);
        Fx.run(() -> {
            ExpandableTextField field = new ExpandableTextField();
            field.setText(header);

            assertEquals(header.substring(0, 80) + "...", field.getText());
            assertEquals(header, field.getFullText());
            field.expand();
            assertEquals(header, field.getText());
        });
    }
}
