package com.other;

import java.text.DecimalFormat;

/**
 * Time spent serving one page: number of requests and total seconds.
 */
public class RequestTimeEntry {
  public static DecimalFormat mFormat = new DecimalFormat("0.000");

  public Object mPage;
  public int mNumRequests = 0;
  public double mTotalSeconds = 0;

  public RequestTimeEntry(String page) {
    mPage = page;
  }
}
