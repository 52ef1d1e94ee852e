/*
 * Builds a five-by-five risk matrix report: bugs in the report's set are counted by the score of
 * two chosen fields, one for each axis, and the counts are rendered as an HTML table with colored
 * cells. The three populate methods move the chosen field ids and the reverse-axes flag between
 * the stored report attributes and the current request. runReport turns each field's value into a
 * score from 1 to 5 with probOptions, impactOptions and riskNameToNum, then draws the table. The
 * static helpers riskScore, colorByField and planColorByField compute a score and its color for
 * one record, and riskScore switches to a lookup table when the ESANOIRLAB global property is set.
 */
package com.other.reports;

import selroria.custom.esa.EsaRiskResidualCustomUserField;

import com.other.AdminChart;
import com.other.BugManager;
import com.other.BugStruct;
import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.MainMenu;
import com.other.Report;
import com.other.ReportAction;
import com.other.ReportStruct;
import com.other.Request;
import com.other.RiskMatrixColor;
import com.other.SetDefinition;
import com.other.UserField;
import com.other.UserProfile;
import com.other.Util;
import com.other.riskmgr.ImpactSelectCustomUserField;
import com.other.riskmgr.LikelihoodSelectCustomUserField;
import com.other.riskmgr.ResidualRiskCustomUserField;
import com.other.riskmgr.RiskCustomUserField;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class RiskMatrixReport implements ReportAction {
	
	/**
	 * Track ids that colorByField compares with a record's mContextId; a record whose context
	 * equals RISKMGR_PLAN_TRACK is colored from its residual fields instead.
	 */
	static public int RISKMGR_RISK_TRACK = 0;
	static public int RISKMGR_PLAN_TRACK = 1;
	static public int RISKMGR_ACTION_TRACK = 2;
	
	/**
	 * Copies the saved attributes into the request so the form shows them again;
	 * rmReverseAxesCHECKED carries the checkbox state.
	 */
	@Override
	public void populateRequest(Request req, ReportStruct rs) {

		String rmField1 = "";
		if (rs.mAttributes != null  &&  rs.mAttributes.get("rmField1") != null) {
			rmField1 = (String)rs.mAttributes.get("rmField1");
			req.mCurrent.put("rmField1", rmField1);
		}
		String rmField2 = "";
		if (rs.mAttributes != null  &&  rs.mAttributes.get("rmField2") != null) {
			rmField2 = (String)rs.mAttributes.get("rmField2");
			req.mCurrent.put("rmField2", rmField2);
		}
                boolean rmReverseAxes = false;
                if (rs.mAttributes != null  &&  "on".equals( rs.mAttributes.get("rmReverseAxes"))) {
			req.mCurrent.put("rmReverseAxesCHECKED", "checked");
			req.mCurrent.put("rmReverseAxes", "on");
                }
	}

	/**
	 * Used when the report is being chosen or edited: it opens the risk matrix panel and adds the
	 * option lists of both field selects, with the saved field marked in each.
	 */
	@Override
	public void populateRequestForSelect(Request req, ReportStruct rs) {

		req.mCurrent.put("activeCustomReportPanel", "customRiskMatrixPanel");
		String rmField1 = "";
		if (rs.mAttributes != null  &&  rs.mAttributes.get("rmField1") != null) {
			rmField1 = (String)rs.mAttributes.get("rmField1");
			req.mCurrent.put("rmField1", rmField1);
		}
		// An empty rmField1 (nothing saved yet) still builds the full list, just with no
		// preselected field.
		req.mCurrent.put("rmField1_fieldsForSelect",  AdminChart.getFieldsForSelect(req, rmField1, true));
		String rmField2 = "";
		if (rs.mAttributes != null  &&  rs.mAttributes.get("rmField2") != null) {
			rmField2 = (String)rs.mAttributes.get("rmField2");
			req.mCurrent.put("rmField2", rmField2);
		}
		req.mCurrent.put("rmField2_fieldsForSelect",  AdminChart.getFieldsForSelect(req, rmField2, true));
	}

	/**
	 * The reverse of populateRequest: only non-empty field ids are stored, so a blank selection
	 * keeps the old value.
	 */
	@Override
	public void populateReportStruct(Request req, ReportStruct rs) {

		if (rs.mAttributes == null)
			rs.mAttributes = new Hashtable();
		String rmField1 = (String)req.mCurrent.get("rmField1");
		if (rmField1 != null  &&  rmField1.length() > 0)
			rs.mAttributes.put("rmField1", rmField1);
		String rmField2 = (String)req.mCurrent.get("rmField2");
		if (rmField2 != null  &&  rmField2.length() > 0)
			rs.mAttributes.put("rmField2", rmField2);
		// The flag is removed when absent because an unchecked checkbox sends nothing; without the
		// remove, a saved "on" could never be cleared.
		String rmReverseAxes = (String)req.mCurrent.get("rmReverseAxes");
		if ("on".equals(rmReverseAxes))
			rs.mAttributes.put("rmReverseAxes", "on");
		else
			rs.mAttributes.remove("rmReverseAxes");
	}

	public void reportCustomSave(Request req)
	{
	}

	@Override
	public void setDefaults(Request req)
	{
	}
	
        /**
         * Labels and scores share positions: riskNames[i] scores riskValues[i], so "High" at index
         * 4 scores 4, and index 0 is a placeholder.
         */
        public static String[] riskNames = {"-","Very Low", "Low", "Medium", "High", "Very High"};
	public static int[] riskValues = {-1, 1, 2, 3, 4, 5};

	/**
	 * Chooses the labels for the field on the first axis. Ids above 100 mean user field id minus
	 * 100, so 103 reads user field 3. Other ids keep riskNames.
	 */
	public String[] probOptions(BugManager bm, Integer fld)
	{
		String[] options = riskNames;
		if (fld.intValue() > 100) {
			UserField uf = bm.getField(fld.intValue() - 100);
			if ("com.other.riskmgr.LikelihoodSelectCustomUserField".equals(uf.mCustomClass)) {
				options = LikelihoodSelectCustomUserField.options;
			} else {
				// A field with its own value list uses that list in its stored order, so a label's
				// position gives its score.
				if (uf.mList != null) {
					options = Util.string2Array(Util.hash2String(uf.mList));
				} else {
					Properties props0 = ContextManager.getGlobalProperties(0);
					if (props0.get("ESARISKMGR") != null) {
						options = LikelihoodSelectCustomUserField.options;
					}
				}
			}
		}
		return options;
	}

	/**
	 * Works the same way as probOptions, but for the second-axis field and with the impact
	 * select's options.
	 */
	public String[] impactOptions(BugManager bm, Integer fld)
	{
		String[] options = riskNames;
		if (fld.intValue() > 100) {
			UserField uf = bm.getField(fld.intValue() - 100);
			if ("com.other.riskmgr.ImpactSelectCustomUserField".equals(uf.mCustomClass)) {
				options = ImpactSelectCustomUserField.options;
			} else {
				if (uf.mList != null) {
					options = Util.string2Array(Util.hash2String(uf.mList));
				} else {
					Properties props0 = ContextManager.getGlobalProperties(0);
					if (props0.get("ESARISKMGR") != null) {
						options = ImpactSelectCustomUserField.options;
					}
				}
			}
		}
		return options;
	}
	
	/**
	 * Converts a label to a score. A label found at position i gives riskValues[i], so "Medium"
	 * gives 3. Then the input is parsed as a number: "4" gives 4, while a failed parse keeps the
	 * earlier result, which is RiskCustomUserField.defaultScore when nothing matched.
	 */
	public static int riskNameToNum(String[] options, String in) {
		int num = RiskCustomUserField.defaultScore;
		boolean found = false;
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(in)) {
				num = riskValues[i];
				break;
			}
		}
		if (!found) {
			try {
				num = Integer.parseInt(in);
			} catch (Exception e) {
			}
		}
		return num;
	}

	/**
	 * Generate the risk matrix report as an HTML table.
	 *
	 * @param req request being serviced.
	 * @return String report to return.
	 */
	@Override
	public String runReport(Request req, StringBuffer reportVariables) {
		
		ConfigInfo ci = ContextManager.getConfigInfo(req);
		BugManager bm = ContextManager.getBugManager(req);
		SetDefinition sd = Report.getReportSetDefinition(req);
		UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
		Util.getSimpleDateFormat("MMM dd yyyy");
		
		Hashtable pri = ci.getHashtable(ConfigInfo.PRIORITY);
		Properties props0 = ContextManager.getGlobalProperties(0);

		// Every bug that matches the report's set definition is counted.
		Vector buglist = ContextManager.getBugManager(req).getBugList(sd, req);

		// The drill-down id is URL-encoded so it can be appended to each cell's filter link.
		String RepDDSDparm = "";
		if (req.mCurrent.get("RepDDSD_id") != null)
			RepDDSDparm = "&RepDDSD_id=" + urlParam(req.mCurrent.get("RepDDSD_id"));
		
		// Counts indexed [first-field score - 1][second-field score - 1]; a bug scored 3 and 4
		// lands in matrix[2][3].
		int[][] matrix = new int[5][5];

		String fieldId1 = req.getAttribute("rmField1");
		Integer f1 = new Integer(fieldId1);
		Field field1 = (Field)(MainMenu.mFieldTable.get(f1));
		// The _Score parameter name used in filter links for user fields of type 11; for id 105 it
		// is mCustomUF5_Score.
		String field1Name = "mCustomUF" + (f1.intValue() - 100) + "_Score";
		String field1Label = bm.getFieldName(f1);
		String fieldId2 = req.getAttribute("rmField2");
		Integer f2 = new Integer(fieldId2);
		Field field2 = (Field)(MainMenu.mFieldTable.get(f2));
		String field2Name = "mCustomUF" + (f2.intValue() - 100) + "_Score";
		String field2Label = bm.getFieldName(f2);
		String[] probs = probOptions(bm,f1);
		String[] imps = impactOptions(bm,f2);
		
		for (int idx = 0; idx < buglist.size(); idx++) {
			BugStruct bs = (BugStruct)buglist.elementAt(idx);
			int prob = RiskCustomUserField.defaultScore;
			int impact = RiskCustomUserField.defaultScore;
			try {
				String field1Val = Report.getFieldValue(req, bm, up, pri, field1, f1.intValue(), false, bs);
				String field2Val = Report.getFieldValue(req, bm, up, pri, field2, f2.intValue(), false, bs);
                                prob = riskNameToNum(probs, field1Val);
				impact = riskNameToNum(imps, field2Val);
			} catch (Exception e) {
				// When reading a value fails, the bug is skipped only if skipZeroRiskScores is
				// set; otherwise counting goes on with the scores set before the failure.
				if (props0.get("skipZeroRiskScores") != null)
					continue;
			}
			try {
				// Scores of zero or below are not counted; a score above 5 throws inside this try,
				// so that bug is left out too.
				if (prob > 0 && impact > 0)
					matrix[prob-1][impact-1]++;
			} catch (Exception e) {
			}
		}
		
		String padding = "20";
		String verticalCss = "";
		String tableWidth = "";
		String tableStyle = "xborder: 1px solid black;";
		// On a dashboard the table is drawn compact and at full width.
		if ("com.other.DashboardObjectList".equals(req.mCurrent.get("page"))) {
			padding = "4";
			tableWidth = "width: 100%;";
			tableStyle = "";
		}

		StringBuffer matrixTable = new StringBuffer();
		StringBuffer sb = new StringBuffer();
                String labelfont = "1";
                matrixTable.append("<style>" +
			"table.riskMatrix { Xborder: 2px solid black; padding:2px; table-layout: fixed; width: 50%; } "+
			"       .riskMatrix td {  font-size: "+labelfont+"em; color: black; padding:10px; font-weight:bold;text-align:center; } "+
			"       .riskMatrix a { font-size: 1em; xtext-decoration: none; padding:0px; }"+
			"       td.tdInfo { color: #aaa; font-size: .8em; }"+
			"</style>");
		matrixTable.append("<center><table class=riskMatrix cellspacing=0 cellpadding="+padding+" style=\"border-collapse: separate;"+tableWidth+"\">\n");
		
		int row = 0;
		int col = 0;

		// Reversing swaps the titles and labels of the two axes, and the lookups below transpose
		// the counts to match.
		boolean reverseAxes = false;
		if ("on".equals(req.mCurrent.get("rmReverseAxes")))
			reverseAxes = true;

		String leftTitle    = field1Label;
		String rowDesc      = "sRiskProbString";
		String bottomTitle  = field2Label;
		String colDesc      = "sRiskImpactString";
		String[] leftLabels = probs;
		String[] bottomLabels = imps;
		if (reverseAxes) {
			leftTitle    = field2Label;
			rowDesc      = "sRiskImpactString";
			bottomTitle  = field1Label;
			colDesc      = "sRiskProbString";
			leftLabels   = imps;
			bottomLabels = probs;
		}

		// Rows run from 5 down to 1 so the highest score of the left axis is at the top. Each
		// label array needs entries up to index 5.
		for (int prob = 5; prob > 0; prob--) {
			row = prob;
			matrixTable.append("<tr>");
			if (prob == 5) {
				matrixTable.append("<td class=tdTitle rowspan='5' style='"+verticalCss+"valign: middle;'><b>"+leftTitle+"</b></td>");
			}
			matrixTable.append("<td class=tdInfo style=\"text-align:center; border-right: 1px solid black;\">"+leftLabels[prob] + "<br>" + prob + "</td>");
			for (int imp = 1; imp <= 5; imp++) {
				col = imp;
				// When reversed, the displayed row is the second field and the column is the
				// first, so the count lookup swaps row and col while prob and imp stay display
				// positions.
				if (reverseAxes) {
					row = imp;
					col = prob;
				}
				// The score and the color come from display positions, so a cell's color does not
				// change when the axes are reversed.
				int score = riskScore(prob,imp);
				
				String text = "0";
                                // Cells with no bugs show a plain "0" and no link.
                                if (matrix[row - 1][col - 1] > 0) {
					String filterOps = "&";
					// Each link filters the bug list on both axis values: type 11 fields filter by
					// the _Score name with _Op=3, and other fields use field<id>; for example row
					// 4 on field 7 adds &field7=4.
					if (f1.intValue() > 100) {
						UserField uf1 = bm.getField(f1.intValue() - 100);
						if (uf1.mType == 11)
							filterOps += "&"+field1Name+"_Op=3&"+field1Name+"="+row;
						else
							filterOps += "&field"+uf1.mId+"="+row;
	                                }
					if (f2.intValue() > 100) {
						UserField uf2 = bm.getField(f2.intValue() - 100);
						if (uf2.mType == 11)
							filterOps += "&"+field2Name+"_Op=3&"+field2Name+"="+col;
						else
							filterOps += "&field"+uf2.mId+"="+col;
	                                }
				    	// <SUB URLADD> is left in the HTML as a placeholder to be filled in later,
				    	// and useCurrent=1 is kept on the filter link.
				    	text= "<a style=\"color:black;\" href=\"<SUB URLADD>&page=com.other.FilterBugs&useCurrent=1"+RepDDSDparm + filterOps + "\">"
						+ matrix[row - 1][col - 1] + "</a>";
				}
				matrixTable.append("<td style=\"color: black; text-align:center; background-color: "+RiskMatrixColor.riskColor(ci.mContextId, prob, imp, score)+"; border-top: 1px solid black; border-right: 1px solid black;\">"+text+"</td>");
			}
			matrixTable.append("</tr>");
		}
		matrixTable.append("<tr><td colspan=2>&nbsp;</td>");
		// The bottom axis shows labels 1 to 5 with their scores; the two blank cells line up with
		// the title and label columns above.
		for (int i=1; i<=5; i++) {
			matrixTable.append("<td class=tdInfo style=\"text-align:center; border-top: 1px solid black;\">"+bottomLabels[i] + "<br>" + i + "</td>");
		}
		matrixTable.append("</tr>");
		matrixTable.append("<tr><td class=tdTitle colspan=2>&nbsp;</td><td colspan=5 align=center><b>" + bottomTitle + "</b></td></tr>");
		matrixTable.append("</table>");
		
		return matrixTable.toString();
	}

	/**
	 * Encodes a value for a URL as UTF-8, returning an empty string if that encoding is
	 * unsupported.
	 */
	private static String urlParam(Object value)
	{
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Strips every '#' character, for example "#ff0000" becomes "ff0000".
	 */
	public static String noHash(String str)
	{
		return str.replace("#","");
	}

	/**
	 * Reads the column ids from ESARISKCOLORCOLS, or uses {"105"} when the property is unset or
	 * empty.
	 */
	public static String[] getRiskColorCols()
	{
		Properties props0 = ContextManager.getGlobalProperties(0);
		String str = (String)props0.get("ESARISKCOLORCOLS");
		String[] cols = {"105"};
		if (str != null && str.length() > 0) {
			String tok = " ";
			// A comma after the first character makes the list comma-separated; otherwise it is
			// split on spaces.
			if (str.indexOf(",") > 0)
				tok = ",";
			cols = Util.string2Array(str,tok);
		}
		return cols;
	}

        /**
         * Gives a record's matrix color from its stored likelihood and impact scores, or an empty
         * string when the score is zero or below.
         */
        static public String colorByField(BugStruct risk, double fieldId) {
                if (risk.mContextId == RISKMGR_PLAN_TRACK)
                        return planColorByField(risk);
                double riskImpactScore = risk.getUserFieldAsDouble(RiskCustomUserField.IMPACTSCOREFIELD);
                double riskLikelihoodScore = risk.getUserFieldAsDouble(RiskCustomUserField.PROBABILITYSCOREFIELD);
		Properties props0 = ContextManager.getGlobalProperties(0);
		// With ESANOIRLAB set, asking for the residual score field (fieldId minus 100) switches
		// both inputs to the residual likelihood and impact.
		if (props0.get("ESANOIRLAB") != null && (fieldId - 100.0 == ResidualRiskCustomUserField.RISKSCOREFIELD)) {
                	riskImpactScore = risk.getUserFieldAsDouble(ResidualRiskCustomUserField.IMPACTSCOREFIELD);
                	riskLikelihoodScore = risk.getUserFieldAsDouble(ResidualRiskCustomUserField.PROBABILITYSCOREFIELD);
		}
                // The doubles are truncated to int before scoring, so 3.7 counts as 3; riskColor
                // then gets impact first, then likelihood.
                double riskScore = riskScore((int)riskLikelihoodScore, (int)riskImpactScore);

                if (riskScore > 0) {
                        return RiskMatrixColor.riskColor(risk.mContextId, (int)riskImpactScore, (int)riskLikelihoodScore, (int)riskScore);
                } else {
                        return "";
                }
        }

        /**
         * Same as colorByField, but it reads the residual impact and likelihood fields of a plan
         * record.
         */
        static public String planColorByField(BugStruct plan) {
                double resImpactScore = plan.getUserFieldAsDouble(EsaRiskResidualCustomUserField.R_IMPACTSCOREFIELD);
                double resLikelihoodScore = plan.getUserFieldAsDouble(EsaRiskResidualCustomUserField.R_LIKELIHOODSCOREFIELD);
                double resScore = riskScore((int)resLikelihoodScore, (int)resImpactScore);
                if (resScore > 0) {
                        return RiskMatrixColor.riskColor(plan.mContextId, (int)resImpactScore, (int)resLikelihoodScore, (int)resScore);
                } else {
                        return "";
                }
        }

        // rows: probability 5 down to 1; columns: impact 1 to 5
        static public int[][] noirlabScores = {
	    {  10,  16, 20, 23, 25 }, // 5
	    {   7,  13, 18, 22, 24 }, // 4
	    {   4,   9, 15, 19, 21 }, // 3
	    {   2,   6, 11, 14, 17 }, // 2
	    {   1,   3,  5,  8, 12 }  // 1
	    // 1     2   3   4   5
        };

        /**
         * By default the score is the product of the two values, so 3 and 4 give 12.
         */
        public static int riskScore(int prob, int impact) {
		Properties props0 = ContextManager.getGlobalProperties(0);
		// With ESANOIRLAB set and both values positive, the table is used instead: row 5 - prob,
		// column impact - 1, so prob 5 with impact 1 gives 10.
		if (props0.get("ESANOIRLAB") != null && prob > 0 && impact > 0)
                	return noirlabScores[5-prob][impact-1];
                 else
			return prob * impact;
        }

}
