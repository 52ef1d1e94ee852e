package com.other;

import java.util.Properties;

/**
 * Server settings of a track.
 */
public class AdminServer {
  /** the setting of the base takes over in props: copied when the base has it, removed when not */
  public static void mirrorProp(String name, Properties base, Properties props) {
    Object val = base.get(name);
    if (val != null) {
      props.put(name, val);
    } else {
      props.remove(name);
    }
  }
}
