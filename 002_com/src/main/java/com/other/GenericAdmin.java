package com.other;

/**
 * Base of the admin pages.
 */
public class GenericAdmin {
  public GenericAdmin() {
  }
}
