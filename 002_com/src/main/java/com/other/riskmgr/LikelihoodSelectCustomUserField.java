package com.other.riskmgr;

import com.other.BugStruct;
import com.other.CustomUserField;
import com.other.Request;
import com.other.UserField;
import com.other.UserProfile;

/**
 * The likelihood of a risk, stored as its number 1 to 5 and shown by its name.
 */
public class LikelihoodSelectCustomUserField extends CustomUserField {
  /** the names of the likelihoods; index 0 stands for none */
  public static String[] options = { "-", "Rare", "Unlikely", "Possible", "Likely", "Almost Certain" };

  public LikelihoodSelectCustomUserField(UserField uf) {
    super(uf, "LikelihoodSelect");
  }

  public String customColumnValue(Request req, Object val, int id, BugStruct bs) {
    return ImpactSelectCustomUserField.name(options, val);
  }

  public String customQuickFormat(Request req, Object val, UserProfile up) {
    return ImpactSelectCustomUserField.name(options, val);
  }
}
