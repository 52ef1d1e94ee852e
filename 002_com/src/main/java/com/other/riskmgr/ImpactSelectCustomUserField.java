package com.other.riskmgr;

import com.other.BugStruct;
import com.other.CustomUserField;
import com.other.Request;
import com.other.UserField;
import com.other.UserProfile;

/**
 * The impact of a risk, stored as its number 1 to 5 and shown by its name.
 */
public class ImpactSelectCustomUserField extends CustomUserField {
  /** the names of the impacts; index 0 stands for no impact */
  public static String[] options = { "-", "Insignificant", "Minor", "Moderate", "Major", "Severe" };

  public ImpactSelectCustomUserField(UserField uf) {
    super(uf, "ImpactSelect");
  }

  static String name(String[] names, Object val) {
    try {
      int n = Integer.parseInt(val.toString().trim());
      return (n > 0 && n < names.length) ? names[n] : "";
    } catch (Exception ex) {
      return "";
    }
  }

  public String customColumnValue(Request req, Object val, int id, BugStruct bs) {
    return name(options, val);
  }

  public String customQuickFormat(Request req, Object val, UserProfile up) {
    return name(options, val);
  }
}
