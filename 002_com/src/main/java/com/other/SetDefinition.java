package com.other;

import java.util.Vector;

/**
 * The set of items a user is looking at: security filters, filter and order.
 */
public class SetDefinition {
  public BugComparer mBugComparer = null;
  public FilterStruct mFilterStruct = null;
  public Vector mSecFilterVector = null;
  /** made for a user in a read-only group */
  public boolean mReadonlyGroup = false;

  public SetDefinition() {
  }
}
