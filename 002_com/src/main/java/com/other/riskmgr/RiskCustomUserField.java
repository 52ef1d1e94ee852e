/*
 * Computes risk values for a calculated custom field and renders them as form cells, table
 * columns, filter rows and an HTML risk matrix with a summary table. Probability and impact are
 * read from other user fields whose ids sit in shared static fields, which setupFields loads from
 * context properties when an instance is built. When impact domains are configured, impact is the
 * highest score among them. The instance's formula code, me.mCustomClassFormula, chooses which
 * value each display, filter and sort method produces. The static table builders count bugs per
 * probability/impact cell and per colour partition, can total a cost field in millions, and emit
 * links back to the bug filter page with score filter parameters.
 */
package com.other.riskmgr;

import com.other.BugManager;
import com.other.BugStruct;
import com.other.ContextManager;
import com.other.CustomUserField;
import com.other.ExceptionHandler;
import com.other.FilterStruct;
import com.other.Request;
import com.other.RiskMatrixColor;
import com.other.SortedEnumeration;
import com.other.UserField;
import com.other.UserProfile;
import com.other.Util;
import com.other.WorkflowStruct;
import com.other.reports.RiskMatrixReport;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Calculated custom field showing risk probability, impact, score and index values,
 * and rendering the risk matrix and risk summary tables
 */
public class RiskCustomUserField extends CustomUserField
{	
    /**
    * field id used for Probability
    */
   static public int PROBABILITYFIELD = 1;

    /**
    * field id used for Impact
    */
   static public int IMPACTFIELD = 2;

    /**
    * field id used for the Probability score field
    */
   static public int PROBABILITYSCOREFIELD = 3;

    /**
    * field id used for the Impact score field
    */
   static public int IMPACTSCOREFIELD = 4;

    /**
    * field id used for the Risk score field
    */
   static public int RISKSCOREFIELD = 5;

    /**
    * field id used for the Risk Cost, used for summary stats
    */
   static public int RISKCOSTFIELD = 0;

    /**
    * field id used for the Risk Branch, used for summary stats
    */
   static public int RISKBRANCHFIELD = 0;

   /**
    * Formula codes compared with me.mCustomClassFormula, as strings or as integers, to choose
    * which value this field shows; PROBABILITY, IMPACT and RISK also choose what getScore returns.
    */
   static public Integer PROBABILITY = new Integer(1);
   static public Integer IMPACT = new Integer(2);
   static public Integer RISK = new Integer(3);
   static public Integer RISKINDEX = new Integer(4);
   static public Integer RISKPROBABILITYRANGE = new Integer(5);
   static public Integer IMPACTTEXT = new Integer(6);
   static public Integer RISKDOMAINS = new Integer(7);
   static public Integer RISKPROBABILITYVALUE = new Integer(8);
   /**
    * Key for the title and filter-name maps rather than a formula code, although it shares the
    * value 1 with PROBABILITY.
    */
   static public Integer SCORE = new Integer(1);

    /**
     * The filter name stored under SCORE becomes the suffix of every request key this field uses,
     * e.g. mCustomUF12_Score for field id 12.
     */
    @Override
    public void setupTitles() {
        mTitles.put(SCORE, "Unused");
        mFilterName.put(SCORE, "Score");
    }

    public RiskCustomUserField(UserField uf)
	{
		super(uf, "Risk");
        // Keeps the wrapped field, whose id and formula drive every method below.
        this.me = uf;
        // Loads the shared field ids and impact domains before any score is read. setupFields
        // returns at once when domains are already loaded, so ids read earlier stay in force
        // unless no domains were ever found.
        setupFields(me.mContextId);
	}

   /**
    * @return CSS class names for the menu entry, coloured by the risk score
    */
   @Override
   public String customMenuSpan(Request req, BugStruct bs) {
        // Colours are taken from the bug's own context.
        RiskMatrixColor rmc = RiskMatrixColor.initializeRiskColors(bs.mContextId);
		// The class name is offset by 100 from the field id, e.g. id 7 gives mmField107.
		String cusClass = "mmField" + (me.mId + 100);

        int prob = getScore(bs, PROBABILITY);
        int impact = getScore(bs, IMPACT);
        // The score comes from RiskMatrixReport, fed the same probability and impact that getScore
        // returns.
        int riskScore = RiskMatrixReport.riskScore(prob, impact);
        String col = rmc.riskColor(prob, impact, riskScore);

		String mSpan = "";
        rmc.riskColorArray();
		// The result is the class name joined to the colour passed through noHash, then a space
		// and the bare class name again.
		mSpan = cusClass + RiskMatrixReport.noHash(col) + " ";
		return (mSpan + cusClass);
   }

   @Override
   public String customQuickFormat(Request req, Object val, UserProfile up) {
        // Formats through the inherited overload, using this field's title map.
        return customQuickFormat(mTitles, req, val, up);
   }

    /**
     * Fallback returned for missing or unparsable values. Because it is static and public,
     * changing it affects every instance.
     */
    public static int defaultScore = 0;

    /**
     * Reads probability and impact for the bug and returns one of them, or their risk score, as
     * chosen by v; any other code yields defaultScore.
     */
    public int getScore(BugStruct bs, Integer v) {

        int prob = defaultScore;
        int impact = defaultScore;

        try {

            String value = null;

            // Probability is not read when this field is itself the probability field, so prob
            // stays at defaultScore.
            if (me.mId != PROBABILITYFIELD) {
                ContextManager.getBugManager(bs.mContextId);
                Object obj = bs.getUserField(PROBABILITYFIELD);
                // A map value is read under its Impact key; any other non-null object is taken by
                // its string form.
                if (obj instanceof Hashtable) {
                    value = (String)((Hashtable)obj).get("Impact");
                } else if (obj != null) {
                    value = obj.toString();
                }
                // A non-numeric value throws here and jumps to the outer catch, so impact is then
                // never read and stays at defaultScore.
                if (value != null && value.length() > 0) prob = Integer.parseInt(value);
            }

            value = null;
            // With no impact domains configured, the single impact field is used; otherwise the
            // loop below takes the maximum over the domains.
            if (impactDomains.length == 0) {
                if (me.mId != IMPACTFIELD) {
                    Object obj = bs.getUserField(IMPACTFIELD);
                    if (obj instanceof Hashtable) {
                        value = (String)((Hashtable)obj).get("Impact");
                    } else if (obj != null) {
                        value = obj.toString();
                    }
                    if (value != null && value.length() > 0) impact = Integer.parseInt(value);
                }
            } else {
                // the impact is the highest score of all impact domains
                for (int i = 0; i < impactDomains.length; i++) {
                   int score = defaultScore;
                   value = null;
                   Object obj = bs.getUserField(impactDomains[i]);
                   if (obj instanceof Hashtable) {
                     value = (String)((Hashtable)obj).get("Impact");
                   } else if (obj != null) {
                     value = obj.toString();
                   }
                   // Each domain is parsed in its own try, so one bad value counts as defaultScore
                   // without stopping the others.
                   try {
                     if (value != null && value.trim().length() > 0)
                        score = Integer.parseInt(value);
                   } catch (Exception ex) {
                           ExceptionHandler.handleException(ex);
                   }
                   // Example: domain scores 2, 4 and blank give impact 4. Impact starts at
                   // defaultScore, so scores at or below it never raise it.
                   if (score > impact) impact = score;
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        if (v.equals(PROBABILITY)) {
            // A zero or negative probability collapses to defaultScore.
            if (prob <= 0) prob = defaultScore;
            return prob;
        } else if (v.equals(IMPACT) || v.equals(IMPACTTEXT)) {
            return impact;
        } else if (v.equals(RISK)) {
            // Combined score as defined by RiskMatrixReport from the two values above.
            return RiskMatrixReport.riskScore(prob, impact);
        }

        return defaultScore;
    }

    /**
     * The 25 risk index codes (impact digit, then probability letter) ranked from highest to
     * lowest; position i maps to rank 25 - i.
     */
    public String[] IndexScoreOrder = new String[] { // 25 entries, highest risk index first
            "5E", "4E", "5D", "3E", "4D",
            "5C", "3D", "2E", "4C", "5B",
            "3C", "2D", "4B", "1E", "3B",
            "2C", "5A", "4A", "1D", "2B",
            "3A", "1C", "2A", "1B", "1A"
    };

    /**
     * Ranks the bug's risk index for sorting: 5E scores 25, 4E 24 and 1A 1. An empty or unlisted
     * index scores defaultScore.
     */
    public int getRiskIndexScore(BugStruct bs) {
        String index = getRiskIndex(bs);
        for (int i = 0; i < IndexScoreOrder.length; i++) {
            if (index.equals(IndexScoreOrder[i])) {
                return 25 - i;
            }
        }
        return defaultScore;
    }

    @Override
    public int customCompare(BugStruct bs1, BugStruct bs2, double sortType) {
        int score1 = 0;
        int score2 = 0;
        // The global properties of context 0 decide the sort key for every context.
        Properties props0 = ContextManager.getGlobalProperties(0);

        // Any of three global flags switches sorting to the risk index rank. Otherwise the value
        // named by the formula is compared, which requires the formula to be numeric.
        if (props0.get("ESAGALILEO") != null || props0.get("ESAHRE") != null || props0.get("SCOREBYRISKINDEX") != null) {
            score1 = getRiskIndexScore(bs1);
            score2 = getRiskIndexScore(bs2);
        } else {
            score1 = getScore(bs1, new Integer(me.mCustomClassFormula));
            score2 = getScore(bs2, new Integer(me.mCustomClassFormula));
        }

        // Ascending order: the lower score sorts first.
        if (score1 < score2) return -1;
        if (score1 == score2) return 0;
        return 1;
    }

    /**
     * Pass test that matches the bug's score, as a string, against the allowed values. These come
     * from the INTERNALV list or, failing that, from the single filter value.
     */
    public boolean BADcustomBugPass(Request req, Object bsValObj, FilterStruct fs, BugStruct bs) {
		Hashtable cusHash = (Hashtable)fs.mUserFields.get(me.mId + "_CustomUF");

		String score = "" + getScore(bs, new Integer(me.mCustomClassFormula));
		Vector v = (Vector)cusHash.get("INTERNALV:" + mFilterName.get(SCORE));
		if (v == null) {
			v = new Vector();
			if (cusHash.get(mFilterName.get(SCORE)) != null) {
				v.addElement(cusHash.get(mFilterName.get(SCORE)));
			}
		}
		// A score of 3 passes only if "3" is in the list; an empty list contains nothing, so the
		// bug then fails.
		if ((v != null) && (!v.contains(score))) return false;
		return true;
    }    

   /**
    * @return True if the bug passes the filter
    */	
   @Override
   public boolean customBugPass(Request req, Object bsValObj, FilterStruct fs, BugStruct bs) {
        // Filter settings for this field are stored under "<id>_CustomUF" in the filter's user
        // field map.
        Hashtable cusHash = (Hashtable)fs.mUserFields.get(me.mId + "_CustomUF");
        
        // Formulas 4 and 5 (risk index and probability range) produce text, so they match by
        // equality with the shown value in bsValObj. An unset filter value lets the bug pass.
        if (me.mCustomClassFormula.equals("4")) {
            if (cusHash.get(mFilterName.get(SCORE)) != null)
                if (!bsValObj.equals(cusHash.get(mFilterName.get(SCORE)))) return false;
        } else if (me.mCustomClassFormula.equals("5")) {
            if (cusHash.get(mFilterName.get(SCORE)) != null)
                if (!bsValObj.equals(cusHash.get(mFilterName.get(SCORE)))) return false;
        } else {
            // Numeric formulas compare the computed score with the saved value and operators
            // through checkComplexNum.
            Double d = new Double(getScore(bs, new Integer(me.mCustomClassFormula)));
            if (!checkComplexNum(cusHash, (String)mFilterName.get(SCORE), d)) return false;
        }
        return true;
   }

	/**
	 * @return The column heading, the translated field name
	 */
	@Override
	public String customColumnHeading(UserProfile up, int id) {
		return getNameTranslation(up, true);
	}

   /**
    * @return text/html that renders how data is represented in the Read Table
    */
	@Override
	public String customColumnValue(Request req, Object val, int id, BugStruct bs) {
        // Formula codes 4 to 8 yield text. Any other formula must parse as an integer and is
        // handed to getScore.
        if (me.mCustomClassFormula.equals(RISKINDEX.toString()))
            return getRiskIndex(bs);
        else if (me.mCustomClassFormula.equals(RISKPROBABILITYRANGE.toString()))
            return getProbabilityRange(bs);
        else if (me.mCustomClassFormula.equals(IMPACTTEXT.toString()))
            return getImpactText(bs);
        else if (me.mCustomClassFormula.equals(RISKDOMAINS.toString()))
            return getRiskDomains(bs);
        else if (me.mCustomClassFormula.equals(RISKPROBABILITYVALUE.toString()))
            return "" + getProbabilityValue(bs);
        else {
            int score = getScore(bs, Integer.valueOf(me.mCustomClassFormula));
            // A missing or zero score shows as an empty cell rather than 0.
            if (score < 1) return "";
            return "" + score;
        }
   }

  /**
   * <P>Format the custom user field as HTML to display on the filter page.<BR></P>
   */
   @Override
   public void customForFilter(Request req, boolean readonly, boolean newBug, Object val,
                                       int span, String fieldPrefix, UserProfile up, String bugInfo, WorkflowStruct wf,
                                       StringBuffer sb, StringBuffer sbTextOnly) {

      new Integer(me.mCustomClassFormula);
      // Builds one filter row: an empty options cell, the translated label, then the shared
      // operator widgets for the key mCustomUF<id>_Score.
      sb.append("<tr id=\"customRow" + me.mId + ".1\">");
      sb.append("<td class=fitlabel><!-- options --></td>");
      sb.append("<td class=fitlabel>" + getNameTranslation(up, true) + ":</td>");

      String internal = "mCustomUF" + me.mId + "_" + (String)mFilterName.get(SCORE);
      sb.append(UserField.getFilterOps(internal));

      sb.append("</tr>");
	}

	/**
	 * <P>Puts the saved score filter values and operators into the request</P>
	 */
	@Override
	public void customSetupFilterValues(Request req, FilterStruct fs, UserProfile up) {
	    // Formula 4 (risk index) has no numeric filter, so nothing is restored for it.
	    if (!me.mCustomClassFormula.equals("4")) {
            Hashtable cusHash = (Hashtable)fs.mUserFields.get(me.mId + "_CustomUF");
            String internal =  "mCustomUF" + me.mId;
            String key = (String)mFilterName.get(SCORE);
            if (cusHash.get(key) != null) {
                // Restores the value and marks the saved operator selected, e.g. operator 3 sets
                // mCustomUF12_Score_Op3 to selected.
                req.mCurrent.put(internal + "_" + key, cusHash.get(key));
                req.mCurrent.put(internal + "_" + key + "_Op" + cusHash.get(key + "_Op"), "selected");
                String val2 = (String)cusHash.get(key + "_2");
                // The second condition and its and/or choice are restored only when a second value
                // was saved.
                if (val2 != null && val2.length() > 0) {
                    req.mCurrent.put(internal + "_" + key + "_AndOr" + cusHash.get(key + "_AndOr"), "selected");
                    req.mCurrent.put(internal + "_" + key + "_2", cusHash.get(key + "_2"));
                    req.mCurrent.put(internal + "_" + key + "_2Op" + cusHash.get(key + "_2Op"), "selected");
                }
            }
        }
    }

	/**
	 * <P>Selects the default operators of the score filter</P>
	 */
	@Override
	public void customSetUserFieldOps(Request req, FilterStruct fs) {
        String internal =  "mCustomUF" + me.mId;
        String key = (String)mFilterName.get(SCORE);
        // Preselects operator 3 for both conditions and and/or choice 1, using the same key layout
        // that customSetupFilterValues uses for saved filters.
        req.mCurrent.put(internal + "_" + key + "_Op" + 3, "selected");
        req.mCurrent.put(internal + "_" + key + "_2Op" + 3, "selected");
        req.mCurrent.put(internal + "_" + key + "_AndOr" + 1, "selected");
	}

	/**
	* Return true if this is a field that is NOT editable and calculated
	*/
	@Override
	public boolean isCalculatedField() {
		return true;
	}

	/**
	 * Custom formatting of the NEW or show BUG form
	 */
	@Override
	public void customFormatting(Request req, BugStruct bs, boolean mandatory, boolean readonly, boolean newBug, 
                                boolean forFilter, Object val, int span, String fieldPrefix, UserProfile up, 
                                String bugInfo, WorkflowStruct wf, StringBuffer sb, StringBuffer sbTextOnly) {

        // Stays empty unless the field shows the combined risk score.
        String color = "";

       // The formula must be numeric. Codes up to RISK render a number; higher codes render a text
       // value.
       int type = new Integer(me.mCustomClassFormula).intValue();
	   if (type <= RISK.intValue() ) {

         // Only the combined score is painted, using the matrix colour for its probability, impact
         // and score.
         if (RISK.equals(type)) {
      	    int prob = getScore(bs, PROBABILITY);
      	    int impact = getScore(bs, IMPACT);
            int risk = getScore(bs, RISK);
      	    color = " style=\"background-color: " + RiskMatrixColor.riskColor(bs.mContextId, prob, impact, risk) + ";\"";
         }
	   	 int score = getScore(bs, Integer.valueOf(me.mCustomClassFormula));
         String scoreText = ""+score;
         // A score below 1 clears both the text and the colour, so unset risks show a blank cell.
         if (score < 1) { color= ""; scoreText = ""; }

      	 sb.append(
      	 	"<td class=fitlabel>" + getNameTranslation(up, true) + ":</td>" +
      	 	"<td colspan=1 class=in><DIV class=in" + color + " id=field" + me.mId + " name=field" + me.mId + ">" + scoreText + "&nbsp;</DIV></td>");

      } else if (type == RISKINDEX.intValue()) {
   	    sb.append("<td class=fitlabel>" + getNameTranslation(up, true) + ":</td>" +
      	 	"<td colspan=1 class=in><DIV class=in id=field" + me.mId + " name=field" + me.mId + ">" + getRiskIndex(bs) + "&nbsp;</DIV></td>");
      } else if (type == RISKPROBABILITYRANGE.intValue()) {
   	    sb.append("<td class=fitlabel>" + getNameTranslation(up, true) + ":</td>" +
      	 	"<td colspan=1 class=in><DIV class=in id=field" + me.mId + " name=field" + me.mId + ">" + getProbabilityRange(bs) + "&nbsp;</DIV></td>");
      } else if (type == RISKPROBABILITYVALUE.intValue()) {
   	    // The probability value is printed with a percent sign, e.g. probability 2 shows 30%.
   	    sb.append("<td class=fitlabel>" + getNameTranslation(up, true) + ":</td>" +
      	 	"<td colspan=1 class=in><DIV class=in id=field" + me.mId + " name=field" + me.mId + ">" + getProbabilityValue(bs) + "%&nbsp;</DIV></td>");
      } else if (type == IMPACTTEXT.intValue()) {
   	    sb.append("<td class=fitlabel>" + getNameTranslation(up, true) + ":</td>" +
      	 	"<td colspan=1 class=in><DIV class=in id=field" + me.mId + " name=field" + me.mId + ">" + getImpactText(bs) + "&nbsp;</DIV></td>");
      } else if (type == RISKDOMAINS.intValue()) {
   	    sb.append("<td class=fitlabel>" + getNameTranslation(up, true) + ":</td>" +
      	 	"<td colspan=1 class=in><DIV class=in id=field" + me.mId + " name=field" + me.mId + ">" + getRiskDomains(bs) + "&nbsp;</DIV></td>");
      }
	   
	}

    @Override
    public int getColorCodeType() {
        return 4;
    }

    /**
     * Letters for probabilities 1 to 5, used in the risk index.
     */
    public static String[] probIndex = new String[] { "A", "B", "C", "D", "E" };

	public String getRiskIndex(BugStruct bs) {

      int prob = getScore(bs, PROBABILITY);
      int impact = getScore(bs, IMPACT);
      // If either value is unset the index is empty; otherwise prob must lie in 1 to 5 to index
      // probIndex.
      if (prob == 0 || impact == 0)  return "";

      // impact number followed by the probability letter, e.g. "3B"
      return "" + impact+probIndex[prob-1];        
	}

    /**
     * Labels for probabilities 1 to 5 by position prob-1, e.g. 3 gives 30-50%.
     */
    String[] probRange = {"<10%", "10-30%", "30-50%", "50-70%", ">70%"};
    /**
     * Representative percentages for the same five probabilities, e.g. 3 gives 50.
     */
    int[] probValues = {10, 30, 50, 70, 90};

	public String getProbabilityRange(BugStruct bs) {
      int prob = getScore(bs, PROBABILITY);
      // An unset probability shows empty text.
      if (prob < 1) return "";
      return probRange[prob-1];
	}

	public int getProbabilityValue(BugStruct bs) {
      int prob = getScore(bs, PROBABILITY);
      // An unset probability returns defaultScore rather than a percentage.
      if (prob < 1) return defaultScore;
      return probValues[prob-1];
	}

	public String getImpactText(BugStruct bs) {
      // The int argument is boxed to an Integer equal to IMPACT.
      int impact = getScore(bs, IMPACT.intValue());
      if (impact < 1) return "";
      // The options array is indexed by the raw impact, not impact-1 as the probability tables
      // are, so impact 3 reads options[3].
      return ImpactSelectCustomUserField.options[impact];
	}

	/**
	 * Lists, comma separated, the first letter of the name of each impact domain field with a
	 * positive score, e.g. domains named Safety and Cost scored 2 and 0 give S.
	 */
	public String getRiskDomains(BugStruct bs) {
        String ret = "";
        for (int i = 0; i < impactDomains.length; i++) {
           int score = 0;
           String value = "";
           Object obj = bs.getUserField(impactDomains[i]);
           if (obj instanceof Hashtable) {
             value = (String)((Hashtable)obj).get("Impact");
           } else {
             // Here a non-map value must be a String or null.
             value = (String)bs.getUserField(impactDomains[i]);
           }
           try {
             if (value != null && value.trim().length() > 0)
                score = Integer.parseInt(value);
           } catch (Exception ex) {
                   ExceptionHandler.handleException(ex);
           }
           if (score > 0) {
               if (ret.length() > 0) ret += ",";
               // Domain names come from the field definitions of the bug's context.
               UserField uf = ContextManager.getBugManager(bs.mContextId).getField(impactDomains[i]);
               ret += uf.mName.substring(0, 1);
           }
        }
        return ret;
	}

	/**
	 * Builds the query fragment that filters on the branch field, e.g. with branch field 9 the key
	 * North Branch gives field9=North+Branch, and Blank gives mSp-field19=Null.
	 */
	public static String branch(String key)
	{
		String ret = "";
		if ("Blank".equals(key))
		{
			ret += "mSp-field1";
			key = "Null";
		}
		else ret += "field";

		ret += RISKBRANCHFIELD + "=" + URLEncoder.encode(key);
		return ret;
	}

	/**
	 * Takes the first letter of each whitespace-separated word and skips words that start with
	 * punctuation or a digit, e.g. North East (old) gives NE.
	 */
	public static String acronym(String in) {
		String out = new String();
		StringTokenizer st = new StringTokenizer(in);
		while(st.hasMoreElements()) {
			String item = (String)st.nextElement();
			// get first character of each word
			if(item.length()>0) {
				char c=item.charAt(0);
				// if the first character is a letter (ignore punctuation)
				if (Character.isLetter(c)) out =out + c;
			}
		}
		return out;
	}

    static BigDecimal hundthou = new BigDecimal(100000);
    /**
     * Truncates toward zero to a whole multiple of 100,000, e.g. 1,234,567 gives 1,200,000 and
     * -150,000 gives -100,000. Dividing by a power of ten is exact, so divide has a terminating
     * result.
     */
    public static BigDecimal roundHundThou(BigDecimal bd) {
        bd = new BigDecimal(bd.divide(hundthou).intValue() );
        bd = bd.multiply(hundthou);
        return bd;
    }
    static BigDecimal millions = new BigDecimal(1000000);
    /**
     * Same truncation, to whole millions, e.g. 2,750,000 gives 2,000,000.
     */
    public static BigDecimal roundMillions(BigDecimal bd) {
        bd = new BigDecimal(bd.divide(millions).intValue() );
        bd = bd.multiply(millions);
        return bd;
    }

    /**
     * Builds the matrix plus a summary broken down by branch, with three partitions taken from
     * probability times impact. It is used when branch reporting or one of two other global flags
     * is set.
     */
    public static String generateComplexRiskMatrixTable(Request req, Vector buglist) {
        // matrix[p-1][i-1] counts the bugs with probability p and impact i, both from 1 to 5.
        int[][] matrix = new int[5][5];
        BugManager bm = ContextManager.getBugManager(req);
        RiskMatrixColor rmc = RiskMatrixColor.initializeRiskColors(bm.mContextId);

			// Field ids come from the shared static configuration that setupFields loads. The cost
			// and branch fields are optional and are checked for null before use.
			UserField probUf = bm.getField(RiskCustomUserField.PROBABILITYSCOREFIELD);
			UserField impactUf = bm.getField(RiskCustomUserField.IMPACTSCOREFIELD);
			UserField riskScoreUf = bm.getField(RiskCustomUserField.RISKSCOREFIELD);
			UserField riskCostUf = bm.getField(RiskCustomUserField.RISKCOSTFIELD);
			UserField riskBranchUf = bm.getField(RiskCustomUserField.RISKBRANCHFIELD);

            // Indexes 0, 1 and 2 hold the red, yellow and green partitions: bug counts, summed
            // costs and per-branch counts.
            int[] colorCount = new int[3];
            BigDecimal[] colorCost = new BigDecimal[3]; colorCost[0] = new BigDecimal(0); colorCost[1] = new BigDecimal(0); colorCost[2] = new BigDecimal(0); 
            Hashtable[] branches = new Hashtable[] { new Hashtable(), new Hashtable(), new Hashtable() };

			for (int idx=0; idx < buglist.size(); idx++) {
				BugStruct bs = (BugStruct)buglist.elementAt(idx);
				try {
					// Scores are read through the score fields' column values. A blank or
					// non-numeric value throws, and the outer catch skips the bug.
					int prob = Integer.parseInt(probUf.customColumnValue(req, null, RiskCustomUserField.PROBABILITYSCOREFIELD, bs));
					int impact = Integer.parseInt(impactUf.customColumnValue(req, null, RiskCustomUserField.IMPACTSCOREFIELD, bs));
            if (prob < 1) prob = defaultScore;
            if (impact < 1) impact = defaultScore;
            // Both values must be at least 1. A value above 5 throws on the array index below and
            // is likewise skipped by the outer catch.
            if (prob >= 1 && impact >= 1) {
					matrix[prob-1][impact-1]++;
					if (riskCostUf != null) {
                        int score = prob * impact;
                        // Partition by the plain product: above 12 is 0, 5 to 12 is 1, below 5 is
                        // 2. For example 4x4=16 gives 0, 3x4=12 gives 1 and 2x2=4 gives 2.
                        int index = (score > 12) ? 0 : (score >= 5) ? 1 : 2;
						String value = riskCostUf.customColumnValue(req, null, RiskCustomUserField.RISKCOSTFIELD, bs);
						// Counts, costs and branch totals grow only when a cost value parses, so a
						// bug without a usable cost appears in the grid but not in the summary.
						if (value != null) {
							try {
                                // Locale formatting and any other non-numeric characters are
                                // stripped before BigDecimal parses the value.
                                value = Util.convertNumberFromLocale(value);
								value = Util.removeNonNumeric(value);
								BigDecimal bd = new BigDecimal(value);
                                colorCount[index]++;
								colorCost[index] = bd.add(colorCost[index]);

								if (riskBranchUf != null) {
                                    // A missing branch is filed under the key Blank. branch()
                                    // turns that key into a Null filter, and the header shows it
                                    // as -.
                                    String branch = (String)bs.getUserField(RiskCustomUserField.RISKBRANCHFIELD);
                                    if (branch == null) branch = "Blank";

                                    // preload all possible values (for all entries)
                                    Util.totalIncrement(branches[0], branch, 0.0); Util.totalIncrement(branches[1], branch, 0.0); Util.totalIncrement(branches[2], branch, 0.0);

                                    // Every key was first preloaded with 0.0 in all three tables,
                                    // so the summary rows can look up any key of branches[0] in
                                    // branches[1] and branches[2] without getting null.
                                    Util.totalIncrement(branches[index], branch, 1.0);    // generate totals by branch
								}
							} catch (Exception ex) {
								   ExceptionHandler.handleException(ex);
							}
						}
					}
            }
				} catch (Exception e) {
						ExceptionHandler.handleException(e);
				}
			}

        String padding = "20";
        String verticalCss = "margin:2px;writing-mode:vertical-rl;transform: rotate(180deg);";
        String tableWidth = ""; String tableStyle = "xborder: 1px solid black;";
        // Dashboard lists get tight padding and full width.
        if ("com.other.DashboardObjectList".equals(req.mCurrent.get("page"))) { padding = "4"; tableWidth = "width: 100%;"; tableStyle = ""; }
        String RepDDSDparm = "";
        // Passes the current RepDDSD_id on to every filter link built below.
        if (req.mCurrent.get("RepDDSD_id") != null ) { RepDDSDparm = "&RepDDSD_id=" + URLEncoder.encode("" + req.mCurrent.get("RepDDSD_id")); }

        StringBuffer matrixTable = new StringBuffer();
        StringBuffer summaryTable = new StringBuffer();
			matrixTable.append("<table width=100% cellspacing=10 cellpadding=0 style=\"" + tableWidth + tableStyle + "\">\n");
            matrixTable.append("<tr><td>");
        // Headings are shown only for a full summary (RiskSummary set to YES) outside a canvas
        // render.
        if ("YES".equals(req.mCurrent.get("RiskSummary")) && (req.mCurrent.get("canvasType") == null)) {
			matrixTable.append("<br><br>");
			matrixTable.append("<span style='color: black; font-size:1.3em;'><center><strong><SUB sRiskMatrix>:</strong></span><p>\n");
        }
        String labelfont = "1";
        Properties globalProps = ContextManager.getGlobalProperties(0);
        // Either global flag enlarges the label font from 1em to 1.2em.
        if ("1".equals(globalProps.get("RISKDEMO")) || "1".equals(globalProps.get("OLRT"))) {
            labelfont = "1.2";
        }
			matrixTable.append("<style>table.riskMatrix { Xborder: 2px solid black; padding:2px; background-color:#fafafa; table-layout: fixed; width: 100%;} ");
            matrixTable.append("       .riskMatrix td {  font-size: " + labelfont + "em; color: black; padding:10px; font-weight:bold;text-align:center; } ");
			matrixTable.append("       .riskMatrix a { font-size: 1em; xtext-decoration: none; padding:0px;}");
            matrixTable.append("</style>");
			matrixTable.append("<table class=riskMatrix cellspacing=0 cellpadding=" + padding + " style=\"border-collapse: separate;" + tableWidth + "\">\n");
			// Rows run from probability 5 down to 1, so the highest likelihood sits at the top;
			// columns run from impact 1 to 5.
			for (int p = 5; p > 0; p--) {
				matrixTable.append("<tr>");

        		if (p==5) matrixTable.append("<td rowspan='5' style='" + verticalCss + "valign: middle;'><b><SUB sRiskLikelihood></b></td>");
             	matrixTable.append("<td style=\"text-align:center; border-right: 1px solid black;\"><SUB sRiskProbString" + p +"></td>");

				for (int i = 1; i <= 5; i++) {
					int score = p*i;
					String text = "0";
					if (matrix[p-1][i-1] > 0) {
						// A non-empty cell links to the bug filter with both score fields set,
						// using operator 3, to that cell's probability and impact. Empty cells
						// show a plain 0.
						text = "<a style=\"color:black;\" href=\"<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + probUf.mId + "_Score_Op=3&mCustomUF" + probUf.mId + "_Score=" + p + "&mCustomUF" + impactUf.mId + "_Score_Op=3&mCustomUF" + impactUf.mId + "_Score=" + i + "\">" + matrix[p-1][i-1] + "</a>";
					}
            		// The cell colour uses the product p*i as the score, e.g. p=5, i=4 passes 20.
            		matrixTable.append("<td style=\"color: black; text-align:center; background-color: " + rmc.riskColor(p, i, score) + "; border-top: 1px solid black; border-right: 1px solid black;\">" + text + "</td>");
				}
                matrixTable.append("</tr>");
            }
		  matrixTable.append("<tr><td colspan=2>&nbsp;</td>");
          for (int i = 0; i < 5; i++) matrixTable.append("<td style=\"text-align:center; border-top: 1px solid black;\"><SUB sRiskImpactString" + (i+1) + "></td>");
          matrixTable.append("</tr>");
		  matrixTable.append("<tr><td colspan=2>&nbsp;</td><td colspan=5 align=center><b><SUB sRiskImpact></b></td></tr>");
		  matrixTable.append("</table>");

			// The summary is built only when there is a cost field, a RiskSummary request value
			// and no canvas; otherwise a flag is left in the request instead.
			if (riskCostUf != null && req.mCurrent.get("RiskSummary") != null && req.mCurrent.get("canvasType") == null) {
				matrixTable.append("</td><td align=center valign=top>");
        		if ("YES".equals(req.mCurrent.get("RiskSummary"))) {
					summaryTable.append("<br><br>");
					summaryTable.append("<span style='color: black; font-size:1.3em;'><center><strong><SUB sRiskSummary>:</strong></span>\n");
        		}
				summaryTable.append("<style>table.riskTotals { width: 100%; xborder: 2px solid black; padding:20px; xborder-collapse: separate; background-color:#fafafa}");
        		summaryTable.append("      .riskTotals td, .riskTotals th { font-size: " + labelfont + "em; color: black; padding:10px; font-weight:bold;text-align:center; }");
				summaryTable.append("      .riskTotals a { font-size: 1em; }");
        		summaryTable.append("      .riskNotes  { color: black; font-size: 10px; font-weight:bold; text-align:center; }");
				summaryTable.append("</style>");
				summaryTable.append("<table class=riskTotals cellspacing=0 cellpadding=0>\n");
        // A global flag swaps the header label from Branch to Risk Cost.
        if ("1".equals(globalProps.get("CardiganGroup"))) {
        		 summaryTable.append("<tr><td colspan=50>Risk Cost</td>");
        } else {
        		 summaryTable.append("<tr><td colspan=50>Branch</td>");
        }
				 summaryTable.append("<tr><th>Risk</th>");
				 Vector branchKeys = new Vector();
                 // Branch columns follow the sorted keys of branches[0], which holds every branch
                 // because of the preloading above.
                 SortedEnumeration e = new SortedEnumeration(branches[0].keys());
                 while(e.hasMoreElements()) {
		  	String key = (String)e.nextElement();
                    branchKeys.add(key);
                    // Headers abbreviate the branch name after removing the word Branch, e.g.
                    // North East Branch gives NE; Blank shows as -.
                    summaryTable.append("<th>" + (("Blank".equals(key)) ? "-" : acronym(Util.replaceString(key, "Branch", ""))) + "</th>");
      		  }
                    String currency = "$";
                    // Either global flag switches the currency symbol from dollar to euro.
                    if (globalProps.get("ESARISKMGR") != null || globalProps.get("USEEURO") != null) currency = "\u20ac";
				summaryTable.append("<th>Total</th><th style='text-align: right; white-space: nowrap;'>Risk Cost<br>&Sigma; EMV("+currency+"M)</th></tr>");

                 // Red Risks
                 String filter0 = "<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + riskScoreUf.mId + "_Score_Op=5&mCustomUF" + riskScoreUf.mId + "_Score=12";
				 // The red row filters the risk score field on 12, the yellow row on 5 and 12, and
				 // the green row on 5, which are the same boundaries as the partition test.
				 summaryTable.append("<tr style='background-color:" + rmc.RED + ";'><td><SUB sRiskSummaryName1></td>");
                 SortedEnumeration keysEnum1 = new SortedEnumeration(branches[0].keys());
                 while(keysEnum1.hasMoreElements()) {
		  	String key = (String)keysEnum1.nextElement();
                    // Each branch cell links to the red filter narrowed to that branch.
                    summaryTable.append("<td><a style=\"color:black;\" href=\"" + filter0 + "&" + branch(key) + "\">" + ((Double)branches[0].get(key)).intValue() + "</a></td>");
				 }
                 // Costs are shown in millions: the sum is divided by 1,000,000, so 2,500,000
                 // becomes 2.5, and then formatted by UserField.formatMillions.
                 String num = UserField.formatMillions(req, (new BigDecimal(colorCost[0].divide(RiskCustomUserField.millions).doubleValue()) ).toPlainString() );
                 summaryTable.append("<td><a style=\"color:black;\" href=\"" + filter0 + "\">" + colorCount[0] + "</a></td><td style='text-align: right;'>" + num + "</td></tr>");

                 // Yellow Risks
                 String filter1 = "<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + riskScoreUf.mId + "_Score_Op=4&mCustomUF" + riskScoreUf.mId + "_Score=5&mCustomUF" + riskScoreUf.mId + "_Score_AndOr=1&mCustomUF" + riskScoreUf.mId + "_Score_2Op=2&mCustomUF" + riskScoreUf.mId + "_Score_2=12"; 
				 summaryTable.append("<tr style='background-color:" + rmc.YELLOW + ";'><td><SUB sRiskSummaryName2></td>");
                 SortedEnumeration keysEnum2 = new SortedEnumeration(branches[0].keys());
                 while(keysEnum2.hasMoreElements()) {
		  	String key = (String)keysEnum2.nextElement();
                    // Yellow counts come from branches[1], looked up by the keys of branches[0].
                    summaryTable.append("<td><a style=\"color:black;\" href=\"" + filter1 + "&" + branch(key) + "\">" + ((Double)branches[1].get(key)).intValue() + "</a></td>");
				 }
                 num = UserField.formatMillions(req, (new BigDecimal(colorCost[1].divide(RiskCustomUserField.millions).doubleValue()) ).toPlainString() );
                 summaryTable.append("<td><a style=\"color:black;\" href=\"" + filter1 + "\">" + colorCount[1] + "</a></td><td style='text-align: right;'>" + num + "</td></tr>");

                 // Green Risks
                 String filter2 = "<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + riskScoreUf.mId + "_Score_Op=1&mCustomUF" + riskScoreUf.mId + "_Score=5"; 
				 summaryTable.append("<tr style='background-color:" + rmc.GREEN + ";'><td><SUB sRiskSummaryName3></td>");
                 SortedEnumeration keysEnum3 = new SortedEnumeration(branches[0].keys());
                 while(keysEnum3.hasMoreElements()) {
		  	String key = (String)keysEnum3.nextElement();
                    // Green counts come from branches[2], looked up the same way.
                    summaryTable.append("<td><a style=\"color:black;\" href=\"" + filter2 + "&" + branch(key) + "\">" + ((Double)branches[2].get(key)).intValue() + "</a></td>");
				 }
                 num = UserField.formatMillions(req, (new BigDecimal(colorCost[2].divide(RiskCustomUserField.millions).doubleValue()) ).toPlainString() );
                 summaryTable.append("<td><a style=\"color:black;\" href=\"" + filter2 + "\">" + colorCount[2] + "</a></td><td style='text-align: right;'>" + num + "</td></tr>");

                 // Totals
                 BigDecimal bd = colorCost[0].add(colorCost[1]).add(colorCost[2]);
                 summaryTable.append("<tr><td>Total</td>");
                 SortedEnumeration keysEnum4 = new SortedEnumeration(branches[0].keys());
                 while(keysEnum4.hasMoreElements())
		  	{
		  		String key = (String)keysEnum4.nextElement();
			   	// Each branch total adds its three partition counts and links to a filter on that
			   	// branch alone.
			   	summaryTable.append("<td><a style=\"color:black;\" href=\"<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&" + branch(key) + "\">" + (((Double)branches[0].get(key)).intValue()+((Double)branches[1].get(key)).intValue()+((Double)branches[2].get(key)).intValue()) + "</a></td>");
			 	}
                 num = UserField.formatMillions(req, (new BigDecimal(bd.divide(RiskCustomUserField.millions).doubleValue()) ).toPlainString() );
                 // The grand count sums the three partition counts, which include only bugs with a
                 // parsed cost.
                 summaryTable.append("<td>" + (colorCount[0] + colorCount[1] + colorCount[2]) + "</td><td style='text-align: right;'>" + num + "</td></tr>");

				summaryTable.append("</table>");

				matrixTable.append(summaryTable);
			} else {
				// Marks the request with ADDRISKSUMMARYTODASHBOARD when no summary was rendered
				// here.
				req.mCurrent.put("ADDRISKSUMMARYTODASHBOARD", " ");
			}

			matrixTable.append("</td></tr></table>");

      // ONLY returns just the summary, which is an empty string when the summary was not built.
      if ("ONLY".equals(req.mCurrent.get("RiskSummary"))) {
          return summaryTable.toString();
      }
			
	return matrixTable.toString();
    }

    /**
     * Returns the shared static array rather than a copy, so writes to it change impact scoring
     * everywhere.
     */
    public static int[] getImpactFields() {
        return impactDomains;
    }
    /**
     * Impact domain field ids shared by all instances and contexts; an empty array means the
     * single impact field is used.
     */
    public static int[] impactDomains = new int[0];
    /**
     * Loads field ids from the context's global properties, and the impact domain list from the
     * language string sRiskDomainImpactFieldIds.
     */
    public static void setupFields(int contextId) {
        // Once domains are loaded, every later call for any context returns here, so the first
        // context that loads them decides the shared ids and domains.
        if (impactDomains.length > 0) return;  // already loaded
        Properties props = ContextManager.getGlobalProperties(contextId);
        // Each id is overridden only when its property is set; a non-numeric value is reported and
        // the previous id is kept.
        if (props.get("PROBABILITYFIELD") != null) try { PROBABILITYFIELD = Integer.parseInt( (String)props.get("PROBABILITYFIELD") ); } catch (Exception ex) { ExceptionHandler.handleException(ex);}
        if (props.get("IMPACTFIELD") != null) try { IMPACTFIELD = Integer.parseInt( (String)props.get("IMPACTFIELD") ); } catch (Exception ex) { ExceptionHandler.handleException(ex);}
        if (props.get("PROBABILITYSCOREFIELD") != null) try { PROBABILITYSCOREFIELD = Integer.parseInt( (String)props.get("PROBABILITYSCOREFIELD") ); } catch (Exception ex) { ExceptionHandler.handleException(ex);}
        if (props.get("IMPACTSCOREFIELD") != null) try { IMPACTSCOREFIELD = Integer.parseInt( (String)props.get("IMPACTSCOREFIELD") ); } catch (Exception ex) { ExceptionHandler.handleException(ex);}
        if (props.get("RISKSCOREFIELD") != null) try { RISKSCOREFIELD = Integer.parseInt( (String)props.get("RISKSCOREFIELD") ); } catch (Exception ex) { ExceptionHandler.handleException(ex);}
        if (props.get("RISKCOSTFIELD") != null) try { RISKCOSTFIELD = Integer.parseInt( (String)props.get("RISKCOSTFIELD") ); } catch (Exception ex) { ExceptionHandler.handleException(ex);}
        if (props.get("RISKBRANCHFIELD") != null) try { RISKBRANCHFIELD = Integer.parseInt( (String)props.get("RISKBRANCHFIELD") ); } catch (Exception ex) { ExceptionHandler.handleException(ex);}
        // The domain list is a comma-separated string of field ids; the value disabled turns it
        // off.
        String value = ContextManager.getInstance().getContext(contextId).getLanguageString("sRiskDomainImpactFieldIds",null);
        if (value != null && value.length() > 0 && !"disabled".equals(value)) {
            try {
                // Quotes and spaces are removed before splitting, so "12", "15" becomes 12,15 and
                // the domains become [12, 15].
                value = Util.replaceString(value, "\"", "");
                value = Util.replaceString(value, " ", "");
                Vector v = Util.string2Vector(value, ",");
                impactDomains = new int[v.size()];
                for (int i = 0; i < v.size(); i++) {
                    impactDomains[i] = Integer.parseInt( (String)v.elementAt(i) );
                }
            } catch (Exception ex) { 
                // Any non-numeric entry discards the whole list, which falls back to the single
                // impact field.
                impactDomains = new int[0];
                ExceptionHandler.handleException(ex); 
            }
        }

        // A global flag on context 0 replaces the domains with a fixed three-field list, and a
        // second flag changes the first id in that list.
        props = ContextManager.getGlobalProperties(0);
        if ("1".equals(props.get("OLRT"))) {
            int size = 3;
            impactDomains = new int[size];
            impactDomains[0] = 28;
            impactDomains[1] = 23;
            impactDomains[2] = 24;
            if ("1".equals(props.get("RISKDEMO"))) { impactDomains[0] = 22; }
        }
    }

    /**
     * @return the filter link for the risk score partition c of the summary table
     */
    public static String getPartitionFilter(Request req, int c, long rufid) {
        String RepDDSDparm = "";
        if (req.mCurrent.get("RepDDSD_id") != null ) { RepDDSDparm = "&RepDDSD_id=" + URLEncoder.encode("" + req.mCurrent.get("RepDDSD_id")); }
        Properties props0 = ContextManager.getGlobalProperties(0);
        // In five-partition mode, partitions 0 to 4 filter the Amount value of the given field
        // with the bounds 19, 15 to 19, 10 to 14, 5 to 9 and 1 to 4. Any c above 3 gets the last
        // link, including the unset partition 5.
        if ("1".equals(props0.get("OTTAWARISK"))) {
            if (c == 0) return "<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + rufid + "_Amount_Op=5&mCustomUF" + rufid + "_Amount=19";
            if (c == 1) return "<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + rufid + "_Amount_Op=4&mCustomUF" + rufid + "_Amount=15&mCustomUF" + rufid + "_Amount_AndOr=1&mCustomUF" + rufid + "_Amount_2Op=2&mCustomUF" + rufid + "_Amount_2=19";
            if (c == 2) return "<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + rufid + "_Amount_Op=4&mCustomUF" + rufid + "_Amount=10&mCustomUF" + rufid + "_Amount_AndOr=1&mCustomUF" + rufid + "_Amount_2Op=2&mCustomUF" + rufid + "_Amount_2=14";
            if (c == 3) return "<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + rufid + "_Amount_Op=4&mCustomUF" + rufid + "_Amount=5&mCustomUF" + rufid + "_Amount_AndOr=1&mCustomUF" + rufid + "_Amount_2Op=2&mCustomUF" + rufid + "_Amount_2=9";
            return "<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + rufid + "_Amount_Op=4&mCustomUF" + rufid + "_Amount=1&mCustomUF" + rufid + "_Amount_AndOr=1&mCustomUF" + rufid + "_Amount_2Op=2&mCustomUF" + rufid + "_Amount_2=4";
        }
        // In three-partition mode, c 0 uses 19 and c 1 uses 10 to 19. Every other c, including the
        // unset partition 3, uses 1 to 9.
        if (c == 0) return "<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + rufid + "_Amount_Op=5&mCustomUF" + rufid + "_Amount=19";
        if (c == 1) return "<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + rufid + "_Amount_Op=4&mCustomUF" + rufid + "_Amount=10&mCustomUF" + rufid + "_Amount_AndOr=1&mCustomUF" + rufid + "_Amount_2Op=2&mCustomUF" + rufid + "_Amount_2=19";
        return "<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + rufid + "_Amount_Op=4&mCustomUF" + rufid + "_Amount=1&mCustomUF" + rufid + "_Amount_AndOr=1&mCustomUF" + rufid + "_Amount_2Op=2&mCustomUF" + rufid + "_Amount_2=9";
    }

    /**
     * Entry point for the risk matrix. It hands off to the residual-risk or branch variant when
     * configured; otherwise it counts bugs per cell and per colour partition and renders the grid
     * with an optional summary.
     */
    public static String generateRiskMatrixTable(Request req, Vector buglist) {
        Properties props0 = ContextManager.getGlobalProperties(0);
        // A global flag routes to the residual risk matrix unless the request asks for initial
        // scores.
        if (props0.get("ESANOIRLAB") != null && req.mCurrent.get("showInitialScores") == null) {
            return ResidualRiskCustomUserField.generateRiskMatrixTable(req, buglist);
        }
        int[][] matrix = new int[5][5];
        BugManager bm = ContextManager.getBugManager(req);
        RiskMatrixColor rmc = RiskMatrixColor.initializeRiskColors(bm.mContextId);

        UserField probUf = bm.getField(RiskCustomUserField.PROBABILITYSCOREFIELD);
        UserField impactUf = bm.getField(RiskCustomUserField.IMPACTSCOREFIELD);
        UserField riskScoreUf = bm.getField(RiskCustomUserField.RISKSCOREFIELD);
        UserField riskCostUf = bm.getField(RiskCustomUserField.RISKCOSTFIELD);
        // A global flag drops the cost column even when a cost field exists.
        if (props0.get("RiskSummaryNoCost") != null) riskCostUf = null;

        // Branch reporting or either of two other flags switches to the three-partition branch
        // table, which fetches its own fields again.
        if ("1".equals(props0.get("AddBranchesToRiskMatrix")) || "1".equals(props0.get("RISKDEMO")) || "1".equals(props0.get("OLRT"))) {
            return generateComplexRiskMatrixTable(req, buglist);
        }

        // There are three partitions by default and five with a global flag. Each array has one
        // extra slot at the end for unset risks, giving a length of 4 or 6.
        int colorPartitions = 3;
        if (props0.get("OTTAWARISK") != null) colorPartitions = 5;
        // the last partition holds the unset risks
        String[] colorLabels = (colorPartitions == 5) ? new String[] { "Critical", "High", "Medium-High", "Medium", "Low", "Unset" } : new String[] { "<SUB sRiskSummaryName1>", "<SUB sRiskSummaryName2>", "<SUB sRiskSummaryName3>", "Unset" };
        String[] colorCodes = (colorPartitions == 5) ? new String[] { rmc.RED, rmc.LIGHTRED, rmc.YELLOW, rmc.LIGHTGREEN, rmc.GREEN, "" } : new String[] { rmc.RED, rmc.YELLOW, rmc.GREEN, "" };
        int[] colorCount = new int[colorPartitions + 1];
        BigDecimal[] colorCost = new BigDecimal[colorPartitions + 1];
        for (int c = 0; c <= colorPartitions; c++) colorCost[c] = new BigDecimal(0);

        for (int idx=0; idx < buglist.size(); idx++) {
            BugStruct bs = (BugStruct)buglist.elementAt(idx);
            int prob = 0;
            int impact = 0;
            try {
                try {
                    // Raw stored field values are parsed here, unlike the branch variant, which
                    // reads column values.
                    prob = Integer.parseInt((String)bs.getUserField(probUf));
                    impact = Integer.parseInt((String)bs.getUserField(impactUf));
                } catch (Exception e) {
                    // With the skip flag an unparsable bug is dropped; otherwise any value already
                    // parsed is kept and the other stays 0.
                    if (props0.get("skipZeroRiskScores") != null) continue;
                }
                if (prob >= 0 && impact >= 0) {
                    int score = RiskMatrixReport.riskScore(prob, impact);
                    String color = rmc.riskColor(prob, impact, score);
                    // A score of 0 goes to the unset slot; a positive score maps its colour to a
                    // partition.
                    int colorIndex = 3;
                    // Colours are compared by reference, so only the exact String objects held by
                    // rmc match; any other colour falls into the last coloured partition.
                    if (score > 0) colorIndex = (color == rmc.RED) ? 0 : (color == rmc.YELLOW) ? 1 : 2;
                    // Labels and codes are reset to the same arrays for every bug, matching the
                    // choice made before the loop.
                    colorLabels = new String[] { "<SUB sRiskSummaryName1>", "<SUB sRiskSummaryName2>", "<SUB sRiskSummaryName3>", "Unset" };
                    colorCodes = new String[] { rmc.RED, rmc.YELLOW, rmc.GREEN, "" };
                    if (props0.get("OTTAWARISK") != null) {
                        colorIndex = 5;
                        if (score > 0) colorIndex = (color == rmc.RED) ? 0 : (color == rmc.LIGHTRED) ? 1 : (color == rmc.YELLOW) ? 2 : (color == rmc.LIGHTGREEN) ? 3 : 4;
                        colorLabels = new String[] { "Critical", "High", "Medium-High", "Medium", "Low", "Unset" };
                        colorCodes = new String[] { rmc.RED, rmc.LIGHTRED, rmc.YELLOW, rmc.LIGHTGREEN, rmc.GREEN, "" };
                    }
                    // The partition is counted before the grid update. A probability or impact of
                    // 0 (or above 5) makes the index below fall outside the grid, which throws
                    // into the silent catch, so such bugs are counted but get no grid cell or
                    // cost.
                    colorCount[colorIndex]++;
                    matrix[prob-1][impact-1]++;
                    if (riskCostUf != null) {
                        // Cost is taken from the cost field's column value and added to the same
                        // partition as the count.
                        String value = riskCostUf.customColumnValue(req, null, RiskCustomUserField.RISKCOSTFIELD, bs);
                        if (value != null) {
                            try {
                                value = Util.convertNumberFromLocale(value);
                                value = Util.removeNonNumeric(value);
                                BigDecimal bd = new BigDecimal(value);
                                colorCost[colorIndex] = bd.add(colorCost[colorIndex]);
                            } catch (Exception ex) {
                                ExceptionHandler.handleException(ex);
                            }
                        }
                    }
                }
            } catch (Exception e) {}
        }

        String padding = "20";
        String bgColor = "background-color:#fafafa";
        String verticalCss = "margin:2px;writing-mode:vertical-rl;transform: rotate(180deg);  ";
        String tableWidth = ""; String tableStyle = "margin-top:50px";
        String page = (String)req.mCurrent.get("page");
        // Report pages and canvas renders get compact padding, full width and no background.
        if ((page != null && page.indexOf("Report") >= 0) || req.mCurrent.get("canvasType") != null) { padding = "4"; tableWidth = "width: 100%;"; tableStyle = ""; bgColor = ""; }

        StringBuffer matrixTable = new StringBuffer();
        StringBuffer summaryTable = new StringBuffer();
        matrixTable.append("<table width=100% style=\"" + tableWidth + tableStyle + "\">\n");
        matrixTable.append("<tr><td style='padding-right:50px;width:60%'>");
        if ("YES".equals(req.mCurrent.get("RiskSummary")) && (req.mCurrent.get("canvasType") == null)) {
        }
        String labelfont = "1";
        if ("1".equals(props0.get("RISKDEMO")) || "1".equals(props0.get("OLRT"))) {
            labelfont = "1.2";
        }
        matrixTable.append("<style>table.riskMatrix { XXborder: 2px solid black; padding:" + padding + "px; table-layout: fixed; width: 100%; " + bgColor + "} ");
        matrixTable.append("       .riskMatrix td {  font-size: " + labelfont + "em; color: black; font-weight:bold; text-align:center; width:35px; height: 35px} ");
        matrixTable.append("       .riskMatrix td:nth-child(1) { max-width:100px; } ");
        matrixTable.append("       .riskMatrix td:nth-child(2) { max-width:100px; } ");
        matrixTable.append("       .riskMatrix a { font-size: 1em; xtext-decoration: none; padding:0px;}");
        matrixTable.append("</style>");
        matrixTable.append("<table class=riskMatrix cellspacing=0 cellpadding=0 style=\"margin:auto;border-collapse: separate;" + tableWidth + "\">\n");

        String RepDDSDparm = "";
        if (req.mCurrent.get("RepDDSD_id") != null ) { RepDDSDparm = "&RepDDSD_id=" + URLEncoder.encode("" + req.mCurrent.get("RepDDSD_id")); }

        int row = 0;
        int col = 0;
        boolean reverseAxes = false;
        // With rmReverseAxes on, impact runs down the side and probability along the bottom, and
        // the titles and descriptions swap to match.
        if ("on".equals(req.mCurrent.get("rmReverseAxes"))) reverseAxes = true;
        String leftTitle = "sRiskLikelihood";
        String rowDesc = "sRiskProbString";
        String bottomTitle = "sRiskImpact";
        String colDesc = "sRiskImpactString";
        if (reverseAxes) {
            leftTitle = "sRiskImpact";
            rowDesc = "sRiskImpactString";
            bottomTitle = "sRiskLikelihood";
            colDesc = "sRiskProbString";
        }

        // The outer loop walks probability 5 to 1 and the inner loop impact 1 to 5; row and col
        // pick the matrix cell and the filter values.
        for (int prob = 5; prob > 0; prob--) {
            row = prob;
            matrixTable.append("<tr>");

            if (row == 5) matrixTable.append("<td rowspan='5' style='" + verticalCss + "valign: middle;'><b><SUB " + leftTitle + "></b></td>");
            // The row header prints row, which equals prob at this point because the inner loop
            // reassigns row only afterwards.
            matrixTable.append("<td data-toggle=\"tooltip\" style=\"text-align:center; color:#ccc ; border-right: 1px solid black;\" title=\"<SUB " + rowDesc + row + ">\">" + row + "</td>");

            for (int imp = 1; imp <= 5; imp++) {
                col = imp;
                // When reversed, the cell at side position prob and bottom position imp holds the
                // count for probability imp and impact prob, e.g. prob=5, imp=2 reads
                // matrix[1][4].
                if (reverseAxes) {
                    row = imp;
                    col = prob;
                }
                int score = RiskMatrixReport.riskScore(prob, imp);
                String text = "0";
                if (matrix[row-1][col-1] > 0) {
                    // The link sets the probability score filter to row and the impact score
                    // filter to col with operator 3, the same cell the count was read from.
                    text = "<a style=\"color:black;\" href=\"<SUB URLADD>&page=com.other.FilterBugs" + RepDDSDparm + "&useCurrent=1&mCustomUF" + probUf.mId + "_Score_Op=3&mCustomUF" + probUf.mId + "_Score=" + row + "&mCustomUF" + impactUf.mId + "_Score_Op=3&mCustomUF" + impactUf.mId + "_Score=" + col + "\">" + matrix[row-1][col-1] + "</a>";
                }
                String showIndex = "";
                // An optional global flag adds the risk index to the tooltip, e.g. col 3 and row 2
                // show 3B.
                if (props0.get("ESARISKMGR") != null) showIndex = "<br>Index: " + col + probIndex[row-1];
                // The tooltip is HTML in data-tippy-content, naming the probability and impact
                // descriptions and the score.
                String htmltitle = "data-html=true data-tippy-content=\"<center><SUB " + rowDesc + prob + ">/<SUB " + colDesc + imp + "><br><strong>Score: " + score + showIndex + "</strong><center>\"";
                matrixTable.append("<td " + htmltitle + " data-toggle=\"tooltip\" style=\"color: black; text-align:center; background-color: " + rmc.riskColor(prob, imp, score) + "; border-top: 1px solid black; border-right: 1px solid black;\">" + text + "</td>");
            }
            matrixTable.append("</tr>");
        }
        matrixTable.append("<tr><td colspan=2>&nbsp;</td>");
        for (int i = 1; i <= 5; i++) matrixTable.append("<td data-toggle=\"tooltip\" style=\"text-align:center; color:#ccc; border-top: 1px solid black;\" title=\"<SUB " + colDesc + i + ">\">" + i + "</td>");
        matrixTable.append("</tr>");
        matrixTable.append("<tr><td xcolspan=2><i class='Xfa Xfa-question-circle-o'></i></td><td>&nbsp;</td><td colspan=5 align=center><b><SUB " + bottomTitle + "></b></td></tr>");
        matrixTable.append("</table>");

        // The summary needs only a RiskSummary value outside canvas renders; the cost column is
        // added only when a cost field remains.
        if (req.mCurrent.get("RiskSummary") != null && req.mCurrent.get("canvasType") == null) {
            matrixTable.append("</td><td style='padding-right:50px;'>");
            if ("YES".equals(req.mCurrent.get("RiskSummary"))) {
            }
            summaryTable.append("<style>table.riskTotals { width: 100%; xborder: 2px solid black; padding:20px; xborder-collapse: separate; " + bgColor + "}");
            summaryTable.append("      .riskTotals td, .riskTotals th { font-size: " + labelfont + "em; color: black; padding:10px; font-weight:bold;text-align:center; }");
            summaryTable.append("      .riskTotals a { font-size: 1em; }");
            summaryTable.append("      .riskNotes  { color: black; font-size: 10px; font-weight:bold; text-align:center; }");
            summaryTable.append("</style>");
            summaryTable.append("<table class=riskTotals style=\"margin:auto;xborder-collapse: separate;" + tableWidth + "\">\n");
            summaryTable.append("<tr><th>Risk</th>");
            summaryTable.append("<th>Total</th>");
            if (riskCostUf != null) {
                String currency = "$";
                if (props0.get("ESARISKMGR") != null || props0.get("USEEURO") != null) currency = "\u20ac";
                summaryTable.append("<th style='text-align: right; white-space: nowrap;'>Risk Cost<br>&Sigma; EMV(" + currency + "M)</th>");
            }
            summaryTable.append("</tr>");

            BigDecimal bd = new BigDecimal(0);
            int totalCount = 0;
            // Walks every partition, including the unset slot at index colorPartitions.
            for (int c = 0; c <= colorPartitions; c++) {
                // the unset partition is only shown when it has entries
                if (c < colorPartitions || colorCount[c] > 0) {
                    // Links use the risk score field's id; the unset slot shares the link of the
                    // lowest band, as set in getPartitionFilter.
                    String filter = getPartitionFilter(req, c, riskScoreUf.mId);
                    summaryTable.append("<tr style='background-color:" + colorCodes[c] + ";'><td style='white-space:nowrap'>" + colorLabels[c] + "</td>");
                    summaryTable.append("<td><a style=\"color:black;\" href=\"" + filter + "\">" + colorCount[c] + "</a></td>");
                    if (riskCostUf != null) {
                        String num = UserField.formatMillions(req, (new BigDecimal(colorCost[c].divide(RiskCustomUserField.millions).doubleValue()) ).toPlainString() );
                        summaryTable.append("<td style='text-align: right;'>" + num + "</td>");
                    }
                    summaryTable.append("</tr>");
                }
                // Totals add every slot. A hidden unset slot has a count of zero and therefore no
                // cost, so the totals match the rows shown.
                bd = bd.add(colorCost[c]);
                totalCount += colorCount[c];
            }

            // Totals
            summaryTable.append("<tr><td>Total</td>");
            summaryTable.append("<td>" + totalCount + "</td>");
            if (riskCostUf != null) {
                String num = UserField.formatMillions(req, (new BigDecimal(bd.divide(RiskCustomUserField.millions).doubleValue()) ).toPlainString() );
                summaryTable.append("<td style='text-align: right;'>" + num + "</td>");
            }
            summaryTable.append("</tr>");
            summaryTable.append("</table>");

            matrixTable.append(summaryTable);
        } else {
            // Without a summary, the request is flagged with ADDRISKSUMMARYTODASHBOARD.
            req.mCurrent.put("ADDRISKSUMMARYTODASHBOARD", " ");
        }

        matrixTable.append("</td></tr></table>");

        // ONLY returns just the summary table, which is empty when none was built.
        if ("ONLY".equals(req.mCurrent.get("RiskSummary"))) {
            return summaryTable.toString();
        }

        return matrixTable.toString();
    }
}
