package com.other;

/**
 * Answers the pages' background (AJAX) requests with JSON. Requests that no
 * part of this server answers get an error result.
 */
public class AjaxUtil implements Action {

  public AjaxUtil() {
  }

  public void process(Request req) {
    req.mCurrent.put("RAW", "{ \"result\": \"Error\", \"message\": \"Unsupported request\" }");
  }
}
