/* Stand-in for the ORO regular expression library (com.oroinc.text.regex), which no registry serves: hands the work on to oro 2.0.8 (org.apache.oro.text.regex). */
package com.oroinc.text.regex;

public class Perl5Compiler implements PatternCompiler {
  private final org.apache.oro.text.regex.Perl5Compiler mCompiler = new org.apache.oro.text.regex.Perl5Compiler();

  /** options as in oro: 1 = case insensitive */
  public Pattern compile(String pattern, int options) throws MalformedPatternException {
    final org.apache.oro.text.regex.Pattern p;
    try {
      p = mCompiler.compile(pattern, options);
    } catch (org.apache.oro.text.regex.MalformedPatternException e) {
      throw new MalformedPatternException(e.getMessage());
    }
    return new Pattern() {
      public org.apache.oro.text.regex.Pattern getOroPattern() {
        return p;
      }
    };
  }
}
