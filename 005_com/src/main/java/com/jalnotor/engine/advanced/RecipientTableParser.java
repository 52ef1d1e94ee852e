package com.jalnotor.engine.advanced;

/**
 * Placeholder for recipient table parsing.
 */
public class RecipientTableParser {
}
