package com.other;

import java.util.Hashtable;

/**
 * A saved report: its filter, columns and settings.
 */
public class ReportStruct {
  public Hashtable mAttributes = new Hashtable();
  public FilterStruct mFilter = null;
  public Object mSelectColumns = null;
}
