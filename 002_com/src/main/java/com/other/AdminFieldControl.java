package com.other;

/**
 * Field control: how a field shows for a group.
 */
public class AdminFieldControl {
  public static String HIDDEN = "hidden";
}
