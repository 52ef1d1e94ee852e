package com.other;

import java.util.Hashtable;

/**
 * A table of a track's configuration (users, groups, languages...), kept in
 * the track's configuration file.
 */
public class DropdownHashtable extends Hashtable {
  public DropdownHashtable() {
    super();
  }
}
