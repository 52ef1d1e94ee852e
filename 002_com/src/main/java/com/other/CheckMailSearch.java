package com.other;

import com.oroinc.text.regex.MalformedPatternException;
import com.oroinc.text.regex.MatchResult;
import com.oroinc.text.regex.Pattern;
import com.oroinc.text.regex.PatternCompiler;
import com.oroinc.text.regex.PatternMatcher;
import com.oroinc.text.regex.Perl5Compiler;
import com.oroinc.text.regex.Perl5Matcher;
import com.oroinc.text.regex.Perl5Substitution;

import java.util.Vector;

/**
 * Static helpers over the ORO Perl5 regex classes. A malformed pattern is always reported through
 * ExceptionHandler.
 */
public abstract class CheckMailSearch{


    /**
     * A malformed pattern yields false, the same result as no match.
     */
    public static boolean find (String inputString, String regexp){
	PatternCompiler compiler = new Perl5Compiler();
	PatternMatcher matcher = new Perl5Matcher();
	Pattern pattern;
	try {
	    pattern = compiler.compile(regexp,1);	    
	} catch(MalformedPatternException e) {
	    ExceptionHandler.handleException(e);
	    ExceptionHandler.addMessage("Bad pattern for find: "+e.getMessage()+
				        "\n  input:"+inputString+
				        "\n  regex:"+regexp);
	    return false;
	}
	boolean yes = matcher.contains(inputString,pattern);
	//returns true or false
	return yes;
    }


    /**
     * Returns "" both for no match and for a malformed pattern.
     */
    public static String findGroup (String inputString, String regexp){
    // findGroup returns "" if not found, otherwise the first matched group.
    // regexp must be in the form "something(something)something", where "something" have any character,

    	String temp="";
    	MatchResult temp2=findGroups(inputString,regexp);
    	if(temp2!=null)
    	{
	    	temp=temp2.group(1);
	    }
	// returns first matched group
	return temp;
    }

    /**
     * Returns null for a malformed pattern or no match; otherwise holds only the first match.
     */
    public static MatchResult findGroups (String inputString, String regexp){
    // findGroups return MatchResult, holds all the groups matches
    // each non-escaped parentheses in the regexp is a group.
    //use matchResult.group(int i), to get requested group
	PatternCompiler compiler = new Perl5Compiler();
	PatternMatcher matcher = new Perl5Matcher();
	Pattern pattern;
	try {
	    pattern = compiler.compile(regexp,1);	    
	} catch(MalformedPatternException e) {
	    ExceptionHandler.handleException(e);
	    ExceptionHandler.addMessage("Bad pattern for findGroups: "+e.getMessage()+
				        "\n  input:"+inputString+
				        "\n  regex:"+regexp);
	    return null;
	}
	if (!matcher.contains(inputString,pattern)) return null;
	return matcher.getMatch();
    }


    // Split the string on the pattern in exp
    @SuppressWarnings("unchecked")
	public static Vector splitter(String inputString, String exp)    {
	Pattern pattern = null;
    PatternCompiler compiler = new Perl5Compiler();
    PatternMatcher matcher = new Perl5Matcher();
    int limit = 0;
	try {
	    pattern = compiler.compile(exp,1);
	   
	} catch(MalformedPatternException e) {
	    ExceptionHandler.handleException(e);
	    ExceptionHandler.addMessage("Bad pattern for splitter: "+e.getMessage()+
				        "\n  input:"+inputString+
				        "\n  exp:"+exp);
	    return new Vector();
	}
	return com.oroinc.text.regex.Util.split(matcher,pattern,inputString,limit);
    }

    /*Replace comma with a space*/
    public static String commaReplacer(String inputString){
	// Example: "a,b" becomes "a b".
	return substitute(inputString,",", " ");
    }

    /*Replace quotes with an escaped quote*/
    public static String escapeQuotes(String inputString){
	return substitute(inputString,"\"", "\\\"");
    }

    /*Replace the pattern in exp with subst in inputString*/
    public static String substitute(String inputString, String exp, String subst ){  
      // exp is a regex, but it is only applied when its literal text occurs in the input.
      // Otherwise the input comes back unchanged, as it does for any null argument.
      if(inputString == null || exp == null || subst == null || inputString.indexOf(exp) == -1) {
         return inputString;
      }
	  Pattern pattern = null;
          PatternCompiler compiler = new Perl5Compiler();
          PatternMatcher matcher = new Perl5Matcher();
    	  int limit = -1;
    	  int interps = 0;

	  String exp2 = exp;
	  String sub=subst;
	  try {
	    pattern = compiler.compile(exp2,1);
	
	  } catch(MalformedPatternException e) {
	    ExceptionHandler.handleException(e);
	    ExceptionHandler.addMessage("Bad pattern for substitute: "+e.getMessage()+
					"\n  input:"+inputString+
					"\n  toSub:"+exp+
				        "\n  subWith"+subst);
	    return inputString;
        }
    	return com.oroinc.text.regex.Util.substitute(matcher,pattern,new Perl5Substitution(sub,interps), inputString, limit);
    }
}
