/* Stand-in for the ORO regular expression library (com.oroinc.text.regex), which no registry serves: hands the work on to oro 2.0.8 (org.apache.oro.text.regex). */
package com.oroinc.text.regex;

import java.util.Vector;

public class Util {
  public static Vector split(PatternMatcher matcher, Pattern pattern, String input, int limit) {
    return org.apache.oro.text.regex.Util.split(matcher.getOroMatcher(), pattern.getOroPattern(), input, limit);
  }

  public static String substitute(PatternMatcher matcher, Pattern pattern, Perl5Substitution sub, String input, int numSubs) {
    return org.apache.oro.text.regex.Util.substitute(matcher.getOroMatcher(), pattern.getOroPattern(), sub.mSubstitution, input, numSubs);
  }
}
