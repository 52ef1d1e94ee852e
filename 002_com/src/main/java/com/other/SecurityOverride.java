package com.other;

/**
 * Marks an Action that may run without a logged-in session.
 */
public interface SecurityOverride {
}
