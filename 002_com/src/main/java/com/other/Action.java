package com.other;

/**
 * A page: HttpHandler creates it from the page name and calls process.
 */
public interface Action {
  public void process(Request req);
}
