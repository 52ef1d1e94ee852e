/*
 * Renders a risk table for context 0, the data for a per-interval trend chart and an interactive
 * risk matrix, then fills an HTML template with them. The ReportAction hooks carry a single
 * option, rb1ShowTrend, between the request and the saved ReportStruct. runReport fetches the risk
 * list and scores each risk from its probability and impact fields. It counts risks per trend
 * interval and color into a shared table and hands that table to setupTrendChart. setupTrendChart
 * turns the table into chart point lists, which are stored on the request beside the table HTML.
 */
package selroria.custom.esa.reports;

import com.other.BugManager;
import com.other.BugStruct;
import com.other.ContextManager;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Report;
import com.other.ReportAction;
import com.other.ReportStruct;
import com.other.Request;
import com.other.RiskMatrixColor;
import com.other.SetDefinition;
import com.other.SwitchContext;
import com.other.UserField;
import com.other.UserProfile;
import com.other.Util;
import com.other.reports.RiskMatrixReport;
import com.other.riskmgr.RiskCustomUserField;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class RB1Report implements ReportAction {

	/**
	 * Any non-empty rb1ShowTrend value is saved as "on"; an empty value does not remove an entry
	 * that is already saved.
	 */
	@Override
	public void populateReportStruct(Request req, ReportStruct rs) {
	    if (req.getAttribute("rb1ShowTrend").length() > 0) {
            rs.mAttributes.put("rb1ShowTrend", "on");
	    }
	}

	@Override
	public void populateRequest(Request req, ReportStruct rs) {
	    if (rs.mAttributes.get("rb1ShowTrend") != null) {
	        req.mCurrent.put("rb1ShowTrend", "on");
	    }
	}

	@Override
	public void setDefaults(Request req) {
	}

    /**
     * Marks the trend checkbox as checked when the saved report has the option, so the selection
     * form shows it.
     */
    @Override
    public void populateRequestForSelect(Request request, ReportStruct reportStruct) {
        if (reportStruct.mAttributes.get("rb1ShowTrend") != null) {
            request.mCurrent.put("rb1ShowTrendCHECKED", "checked");
        }
    }

	@Override
	public String runReport(Request req, StringBuffer reportVariables) {
		// Column ids are kept both as request flags and as hidden fields, plus the same order
		// string, so the selection carries into the rendered form.
		String colStr = "1,5,104,2,118,182";
    	Vector cols = Util.string2IntVector(colStr, ",");
    	req.mCurrent.put("selectedColumns",cols);
    	for (int i = 0; i < cols.size(); i++) {
    		req.mCurrent.put("Check" + cols.elementAt(i), "1");
    	}
        for (int c = 0; c < cols.size(); c++) {
    	     Integer col = (Integer)cols.elementAt(c);
    		 reportVariables.append("<input type=hidden name=Check" + col + " value=on>\n");
    	}
    	reportVariables.append("<input type=hidden name=columnOrder value=\""+colStr+"\">\n");
    	// The context is forced to 0 and switched before the bug manager is fetched, so the
    	// lookups below use that context.
    	req.mCurrent.put("CONTEXT", "0");
    	SwitchContext.switchContext(req);
    	BugManager bm = ContextManager.getBugManager(req);

		RiskMatrixColor rmc = RiskMatrixColor.initializeRiskColors(bm.mContextId);


    	UserProfile up = ((UserProfile)req.mLongTerm.get("userProfile"));
		SetDefinition sd = Report.getReportSetDefinition(req);

		// -1 means no limit; topTen caps the loop at list positions 0 to 9.
		int max =- 1;
		if (req.getAttribute("topTen").length() > 0) {
			max = 10;
		}

		Calendar []trendDates = RiskBoardGrab.setupTrendDates();
		Vector buglist = bm.getBugList(sd,req);
		String style = "style='margin-top:10px;'";
		if ("com.other.Dashboard".equals(req.getAttribute("page"))) {
			style = "";
		}
		StringBuffer ret = new StringBuffer("");
		ret.append("<table "+style+" id=customers class=\"xgrab\" border=0 cellspacing=0>\n");
		ret.append("<tr>");
		if(req.getAttribute("rb1ShowTrend").length() > 0) {
		ret.append("<th>Risk Trend</th>");
		}
		ret.append("<th>Risk ID</th>");
		ret.append("<th>Risk Title</th>");
		ret.append("<th>(Sub-)System</th>");
		ret.append("<th>Inherent Risk Score</th>");
		ret.append("<th>Handling Strategy</th>");
		ret.append("<th>Residual Risk Score</th>");
		ret.append("<th>Impacted Event Milestone</th>");
		ret.append("<th>Risk Status</th>");
		ret.append("</tr>");

		Vector passList = new Vector();
		Hashtable countHash = new Hashtable();
		
		for (int c = 0; c < buglist.size(); c++) {
			// The cap counts list positions, not rows shown: if three of the first ten risks have
			// non-numeric scores, topTen shows seven rows.
			if (max > 0 && c >= max) {
				break;
			}
			BugStruct risk = (BugStruct) buglist.elementAt(c);
			UserField probUf = bm.getField(RiskCustomUserField.PROBABILITYSCOREFIELD);
			UserField impactUf  = bm.getField(RiskCustomUserField.IMPACTSCOREFIELD);
			// parseInt throws on an empty or non-numeric score; such a risk is skipped.
			int prob;
			int impact;
			try {
				prob    = Integer.parseInt(probUf.customColumnValue(  req,null,RiskCustomUserField.PROBABILITYSCOREFIELD, risk));
				impact = Integer.parseInt(impactUf.customColumnValue(req,null,RiskCustomUserField.IMPACTSCOREFIELD, risk));
			} catch (NumberFormatException nfe) {
				continue;
			}
			double riskScore = RiskMatrixReport.riskScore(prob, impact);

			String color = rmc.riskColor(prob, impact, (int)riskScore);
			ArrayList trendVals = RiskBoardGrab.getTrend(req, risk, trendDates);
			
			// count risks per trend interval and color
			for (int i = 0; i < trendVals.size(); i++) {
				Integer next[] = (Integer[])trendVals.get(i);
				color = rmc.riskColor(next[0].intValue(), next[1].intValue(), next[2].intValue());
				String key = i + "-" + color;
				Integer count = (Integer) countHash.get(key);
				if (count == null) {
					count = Integer.valueOf(0);
				}
				count = Integer.valueOf(count.intValue() + 1);
				countHash.put(key, count);
			}
			
			String trendStr = RiskBoardGrab.getTrendStr(req, trendVals);

			// Only scored risks within the cap reach passList, which feeds the interactive matrix.
			passList.add(risk);

			String elevation = (String)risk.getUserField(82);
			if (elevation == null) {
				elevation = "";
			}

			ret.append("<tr>");

			if(req.getAttribute("rb1ShowTrend").length() > 0) {
				ret.append("<td>"+trendStr+"</td>");
			}
			// fixNulls turns null into an empty string before escapeHtml, which needs non-null
			// input.
			ret.append("<td>"+escapeHtml(fixNulls(risk.mUniqueProjectId))+"</td>");
			ret.append("<td>"+escapeHtml(fixNulls(risk.mSubject))+"</td>");
			ret.append("<td>"+escapeHtml(fixNulls(risk.getUserField(94)))+"</td>");
			// The raw double is printed, so a whole-number score such as 12 shows as 12.0.
			ret.append("<td>"+riskScore+"</td>");
			ret.append("<td>"+escapeHtml(fixNulls(risk.getUserField(14)))+"</td>");
			ret.append("<td></td>");
			ret.append("<td></td>");
			ret.append("<td>"+escapeHtml(fixNulls(risk.mCurrentStatus))+"</td>");
			ret.append("</tr>");

		}
		ret.append("</table>");
		// Runs after the loop because it needs the complete counts across all risks.
		setupTrendChart(req, trendDates, countHash);
		req.mCurrent.put("rb1Data",ret.toString());
		req.mCurrent.put("rb1Date",ModifyBug.getShortDateTimeFormat(up).format(new Date()));
		req.mCurrent.put("InteractiveRiskMatrix",RiskCustomUserField.generateRiskMatrixTable(req, passList));

		Properties globalProps = ContextManager.getGlobalProperties(0);

		try {
			String content = "";
			// Either flag reads the template from a fixed local file; otherwise it is loaded by
			// name through HttpHandler.
			if ( System.getProperty("jarOverride") != null || globalProps.getProperty("useLocal") != null) {
				File file = new File("c:/Users/developer/workspace/FitServer/selroria/custom/esa/reports/RB1Report.html");
		     	content = FileUtils.readFileToString(file, "UTF-8");
			} else {
				content = HttpHandler.loadTemplate("selroria/custom/esa/reports/RB1Report");
			}
			// Both the template and the fallback go through HttpHandler.subst with the request,
			// whose mCurrent now holds rb1Data, the chart series and the matrix set above.
			return (HttpHandler.subst(content, req, null));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached only when loading or substituting the template threw; the bare table is returned
		// instead.
		return HttpHandler.subst(ret.toString(), req, null);
	}

	public static String fixNulls(Object obj) {
		if (obj != null) {
			return obj.toString();
		} else {
			return "";
		}
	}

	/**
	 * Escapes the five HTML-special characters; for example, a<b becomes a&lt;b. s must not be
	 * null.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds one JavaScript point list per color band, plus a total, from the counts that
	 * runReport keyed as "interval-color". A missing key counts as zero, and colors other than
	 * GREEN, YELLOW and RED are left out of the total.
	 */
	public void setupTrendChart(Request req,Calendar []trendDates,Hashtable countHash) {
		String lowRiskData =  "";
		String mediumRiskData =  "";
		String highRiskData =  "";
		String totalRiskData = "";
		String lowRiskCostData =  "";
		String mediumRiskCostData =  "";
		String highRiskCostData =  "";
		String totalRiskCostData = "";
		BugManager bm = ContextManager.getBugManager(req);
		RiskMatrixColor rmc = RiskMatrixColor.initializeRiskColors(bm.mContextId);

		for (int interval = 0; interval < trendDates.length; interval++) {
			Calendar cal = trendDates[interval];

			Integer greenCount  = (Integer)countHash.get(interval+"-"+rmc.GREEN);
			if (greenCount == null) {
				greenCount = Integer.valueOf(0);
			}
			// Calendar.MONTH is zero-based like the JavaScript Date month argument, so the value
			// passes straight through; each point ends with a comma and a newline.
			lowRiskData += "{ x: new Date("+(cal.get(Calendar.YEAR))+","+(cal.get(Calendar.MONTH))+","+(cal.get(Calendar.DATE))+"), y: "+greenCount+" },\n";

			Integer yellowCount = (Integer)countHash.get(interval+"-"+rmc.YELLOW);
			if (yellowCount == null) {
				yellowCount = Integer.valueOf(0);
			}
			mediumRiskData += "{ x: new Date("+(cal.get(Calendar.YEAR))+","+(cal.get(Calendar.MONTH))+","+(cal.get(Calendar.DATE))+"), y: "+yellowCount+" },\n";

			Integer redCount    = (Integer)countHash.get(interval+"-"+rmc.RED);
			if (redCount == null) {
				redCount = Integer.valueOf(0);
			}
			highRiskData += "{ x: new Date("+(cal.get(Calendar.YEAR))+","+(cal.get(Calendar.MONTH))+","+(cal.get(Calendar.DATE))+"), y: "+redCount+" },\n";

			// Example: 3 green, 1 yellow and 2 red risks in an interval give a total point of 6.
			int total = redCount.intValue()+yellowCount.intValue()+greenCount.intValue();
			totalRiskData += "{ x: new Date("+(cal.get(Calendar.YEAR))+","+(cal.get(Calendar.MONTH))+","+(cal.get(Calendar.DATE))+"), y: "+total+" },\n";

			// These entries are rewritten on every pass, so the final values hold all points; with
			// no trend dates nothing is stored.
			req.mCurrent.put("lowRiskData", lowRiskData);
			req.mCurrent.put("mediumRiskData", mediumRiskData);
			req.mCurrent.put("highRiskData", highRiskData);
			req.mCurrent.put("totalRiskData", totalRiskData);
			req.mCurrent.put("lowColor", rmc.GREEN);
			req.mCurrent.put("mediumColor", rmc.YELLOW);
			req.mCurrent.put("highColor", rmc.RED);
		} // for all trend dates
	}
}
