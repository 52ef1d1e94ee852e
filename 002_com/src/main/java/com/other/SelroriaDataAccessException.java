package com.other;

/**
 * The track's data could not be read or written.
 */
public class SelroriaDataAccessException extends Exception {
  public SelroriaDataAccessException(String message) {
    super(message);
  }

  public String getMessage() {
    return super.getMessage();
  }
}
