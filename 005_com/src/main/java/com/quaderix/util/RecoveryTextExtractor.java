/*
 * An empty public class with no fields or methods.
 */
package com.quaderix.util;

public class RecoveryTextExtractor {
}
