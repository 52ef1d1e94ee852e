/* Stand-in for the ORO regular expression library (com.oroinc.text.regex), which no registry serves: hands the work on to oro 2.0.8 (org.apache.oro.text.regex). */
package com.oroinc.text.regex;

public class Perl5Substitution {
  org.apache.oro.text.regex.Perl5Substitution mSubstitution;

  public Perl5Substitution(String substitution, int numInterpolations) {
    mSubstitution = new org.apache.oro.text.regex.Perl5Substitution(substitution, numInterpolations);
  }
}
