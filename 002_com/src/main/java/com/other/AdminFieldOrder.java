package com.other;

import java.util.Properties;

/**
 * Order and use of the fields.
 */
public class AdminFieldOrder {
  /** a built-in field switched off by the disableBuiltinN property */
  public static boolean defaultFieldDisabled(Properties props, Integer field) {
    return props.get("disableBuiltin" + field) != null;
  }
}
