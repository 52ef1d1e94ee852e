/* Stand-in for the ORO regular expression library (com.oroinc.text.regex), which no registry serves: hands the work on to oro 2.0.8 (org.apache.oro.text.regex). */
package com.oroinc.text.regex;

public class Perl5Matcher implements PatternMatcher {
  private final org.apache.oro.text.regex.Perl5Matcher mMatcher = new org.apache.oro.text.regex.Perl5Matcher();

  public boolean contains(String input, Pattern pattern) {
    return mMatcher.contains(input, pattern.getOroPattern());
  }

  public MatchResult getMatch() {
    final org.apache.oro.text.regex.MatchResult m = mMatcher.getMatch();
    if (m == null) return null;
    return new MatchResult() {
      public String group(int group) {
        return m.group(group);
      }
    };
  }

  public org.apache.oro.text.regex.PatternMatcher getOroMatcher() {
    return mMatcher;
  }
}
