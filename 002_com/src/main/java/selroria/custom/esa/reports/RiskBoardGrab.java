/*
 * Builds an HTML risk table for a report: runReport switches to context 0, fetches the report's
 * bug list and writes one row per risk with status, plan type, subject, a colored index cell, a
 * trend and elevation. setupTrendDates makes six midnight dates a month apart ending today.
 * getTrend replays each risk's history in order, carrying the latest likelihood and impact forward
 * and taking a snapshot as each date is passed. getTrendStr then turns consecutive scores into
 * icons. The table is stored in the request as grabData before a template is substituted; the
 * populate and default hooks do nothing.
 */
package selroria.custom.esa.reports;

import com.other.BugEntry;
import com.other.BugManager;
import com.other.BugStruct;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Report;
import com.other.ReportAction;
import com.other.ReportStruct;
import com.other.Request;
import com.other.RiskMatrixColor;
import com.other.SetDefinition;
import com.other.SwitchContext;
import com.other.UserProfile;
import com.other.Util;
import com.other.reports.RiskMatrixReport;
import com.other.riskmgr.ResidualRiskCustomUserField;
import com.other.riskmgr.RiskCustomUserField;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class RiskBoardGrab implements ReportAction {

	@Override
	public void populateReportStruct(Request req, ReportStruct rs) {

	}

	@Override
	public void populateRequest(Request req, ReportStruct rs) {
	}
	
	@Override
	public void populateRequestForSelect(Request req, ReportStruct rs) {
	}


	@Override
	public void setDefaults(Request req) {
	}

	/**
	 * Replaces the five HTML-significant characters with entities so field text cannot change the
	 * table markup, e.g. a<b becomes a&lt;b. It throws on null, so callers pass String.valueOf
	 * results or non-null strings.
	 */
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Mutates and returns inCal when one is given; a new calendar is made only for null. A null
	 * date keeps the calendar's current moment, and only the time of day is cleared.
	 */
	public static Calendar getCalendarNoTime(Calendar inCal, Date inDate) {
		if (inCal == null) inCal = Calendar.getInstance();
		if (inDate != null) inCal.setTime(inDate);
		inCal.set(Calendar.HOUR_OF_DAY, 0);
		inCal.set(Calendar.MINUTE, 0);
		inCal.set(Calendar.SECOND, 0);
		inCal.set(Calendar.MILLISECOND, 0);
		return inCal;
	}
	
	/**
	 * Returns the field parsed as an int, or currentVal unchanged when the field is absent or not
	 * an integer, so callers carry the previous value forward.
	 */
	public static int updateFieldVal(BugEntry be, Integer fieldNo, int currentVal) {
		
		if ( be.mUserFields != null && be.mUserFields.get(fieldNo) != null) {
			try {
				currentVal = Integer.parseInt(be.mUserFields.get(fieldNo).toString());
			} catch (Exception ex) { }
		}
		return currentVal;
	}

	/**
	 * Returns the highest of currentVal and every parseable impact-domain field; unparseable
	 * values are skipped. Example: currentVal 2 with domains holding "3" and "x" gives 3.
	 */
	public static int updateImpactDomainVal(BugEntry be, int currentVal) {

		if (be.mUserFields != null ) {
			
			// Initialize fields for old or new pilot.
			int[] domains = RiskCustomUserField.impactDomains;
			Properties globalProps = ContextManager.getGlobalProperties(0);
			// With the ESANOIRLAB global property set, the residual-risk domain list replaces the
			// default one.
			if (globalProps.get("ESANOIRLAB")!= null) {
				domains = ResidualRiskCustomUserField.impactDomains;
			}

			for (int i=0;i<domains.length;i++) {
				if (be.mUserFields.get(domains[i]) != null) {
					try {
						int val = Integer.parseInt(be.mUserFields.get(domains[i]).toString());
						if (val > currentVal) currentVal = val;
					} catch (Exception ex) {}
				}
			}
		}
		return currentVal;
	}
	
	/**
	 * Oldest first: index 0 is today's day of month five months back at midnight, index 5 is today
	 * at midnight.
	 */
	public static Calendar[] setupTrendDates() {
		Calendar[] trendDates = new Calendar[6];
		
		Calendar firstOfMonthCal = getCalendarNoTime(null, null);
		firstOfMonthCal.add(Calendar.MONTH, -5);

		for (int i=0; i<trendDates.length; i++) {
			// Cloning before advancing gives each slot its own date instead of six references to
			// one calendar.
			trendDates[i] = (Calendar)firstOfMonthCal.clone();
			firstOfMonthCal.add(Calendar.MONTH,  1);
		}

		return trendDates;
	}
	
	public static ArrayList getTrend(Request req, BugStruct risk, Calendar[] trendDates) {

		// Columns: Likelihood, Impact, Score
		ArrayList<Integer[]> trend = new ArrayList<Integer[]>();

		Vector vHist = risk.mBugHistory;
		// A list entry without history is reloaded in full; if that fails, the empty history
		// yields six all-zero rows.
		if (vHist == null) {
			BugManager bm = ContextManager.getBugManager(risk.mContextId);
			try {
				risk = bm.loadBug(risk.mId);
				vHist = risk.mBugHistory;
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
			if (vHist == null) vHist = new Vector();
		}

		int trendIndex = 0;

		Calendar nextCal = null;

		int impLast = 0;
		int likLast = 0;
		int scoreLast = 0;
		
		int imp = 0;
		int lik = 0;
		int score = 0;
		
		for (int i=0;i<vHist.size();i++) {
			BugEntry be = (BugEntry) vHist.elementAt(i);
			
			nextCal = getCalendarNoTime(nextCal, be.mWhen);

			// Before an entry is applied, every trend date its day is strictly after receives the
			// values as they stood before it, so a slot reflects entries up to that day. The index
			// stops at the last slot and the size check ends the loop after six rows.
			while (nextCal.after(trendDates[trendIndex]) && trend.size()<trendDates.length) {
				Integer[] next = new Integer[]{likLast, impLast, scoreLast};
				trend.add(next);
				if (trendIndex < trendDates.length-1) trendIndex++;
			}			

			// Impact score = highest of the direct impact and any impact domain.
			int likelihoodField = RiskCustomUserField.PROBABILITYFIELD;
			Properties globalProps = ContextManager.getGlobalProperties(0);
			if (globalProps.get("ESANOIRLAB")!= null) {
				likelihoodField = ResidualRiskCustomUserField.PROBABILITYFIELD;
			}
			// Likelihood is read from the field chosen above, while impact always starts from the
			// same field and is then raised by any higher domain value.
			likLast = updateFieldVal(be, likelihoodField, likLast);
			int impactField = RiskCustomUserField.IMPACTFIELD;
			impLast = updateFieldVal(be, impactField, impLast);
			impLast = updateImpactDomainVal(be, impLast);
			scoreLast = RiskMatrixReport.riskScore(likLast, impLast);
		}

		// Dates no entry has passed, always including today, get the final values.
		while (trend.size() < trendDates.length) {
			Integer[] next = new Integer[]{likLast, impLast, scoreLast};
			trend.add(next);
		}

		return trend;
	}
	
	/**
	 * The first row yields no symbol; each later row compares its score with the previous one, so
	 * six rows give five symbols.
	 */
	public static String getTrendStr(Request req, ArrayList trend) {
		
		BugManager bm = ContextManager.getBugManager(req);
		RiskMatrixColor rmc = RiskMatrixColor.initializeRiskColors(bm.mContextId);
		
		String trendStr = "";
		int lastScore = 0;
		for (int i=0;i<trend.size();i++) {
			Integer[] t = (Integer[])trend.get(i);
			if (i>0) {
				

				// Equal scores give a grey circle; otherwise an arrow points up or down, colored
				// by the risk color of the new row.
				if (t[2] == lastScore) {
					trendStr += "<i style='color:#aaa' class='fa fa-sm fa-circle-thin' aria-hidden='true'></i>";
				} else {
					String str = "fa-arrow-up";
					String trendColor = rmc.riskColor(t[0], t[1], t[2]);
					
					if (t[2] < lastScore) {
						str = "fa-arrow-down"; 
					}
					
					// PDF output gets plain arrow entities in place of icon-font tags.
					if ("pdf".equals(req.getAttribute("display"))) {
						if (str.indexOf("up")>=0)
							str = "&#8593;";
						else
							str = "&#8595;";
						
					} else {
						str = "<i style='color:" + trendColor + "' class='fa " + str + "' aria-hidden='true'></i>";

					}
					
					trendStr += str;
				}
			}
			lastScore = t[2];
		}
		return trendStr;
	}
	
	@Override
	public String runReport(Request req, StringBuffer reportVariables) {

		/////////////////////
		// Columns to select are specified in their own variable currently. 
		String colStr = "1,5,104,2,118,182";
		// The same column list fills the request state and the hidden form fields, so a
		// resubmitted form keeps these columns and their order.
		Vector cols = Util.string2IntVector(colStr, ",");
		req.mCurrent.put("selectedColumns", cols);
		for (int i = 0; i < cols.size(); i++) {
			req.mCurrent.put("Check" + cols.elementAt(i), "1");
		}
		for (int c = 0; c < cols.size(); c++) {
			Integer col = (Integer) cols.elementAt(c);
			reportVariables.append("<input type=hidden name=Check" + col + " value=on>\n");
		}
		reportVariables.append("<input type=hidden name=columnOrder value=\"" + colStr + "\">\n");

		// Forcing context 0 before fetching the bug manager makes the list and colors come from
		// that context.
		req.mCurrent.put("CONTEXT", "0");
		SwitchContext.switchContext(req);

		BugManager bm = ContextManager.getBugManager(req);

		RiskMatrixColor rmc = RiskMatrixColor.initializeRiskColors(bm.mContextId);

		UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");

		SetDefinition sd = Report.getReportSetDefinition(req);
		
		int max = -1;
		// A non-empty topTen attribute caps rows at 10; max stays -1 otherwise, which the loop's
		// max<=0 test treats as no limit.
		if (req.getAttribute("topTen").length()>0) {
			max = 10;
		}
		
		Calendar[] trendDates = setupTrendDates();

		Vector buglist = bm.getBugList(sd, req);
		String style = "style='margin-top:10px;'";
		// Inside the dashboard page the table drops its top margin.
		if ("com.other.Dashboard".equals(req.getAttribute("page"))) {
			style = "";
		}
		StringBuffer ret = new StringBuffer("<table " + style + " id=customers class=\"xgrab\" border=0 cellspacing=0>\n");
		ret.append("<tr>");
		
		ret.append("<th class=XskinBackground0>ID</th>");
		ret.append("<th class=XskinBackground0>Status</th>");
		ret.append("<th class=XskinBackground0>Risk Action</th>");
		ret.append("<th class=XskinBackground0>System</th>");
		ret.append("<th class=XskinBackground0>Title</th>");
		ret.append("<th class=XskinBackground0 style='text-align:center'>Index</th>");
		ret.append("<th class=XskinBackground0 style='text-align:center'>Trend</th>");
		ret.append("<th class=XskinBackground0>Elevation</th>");

		ret.append("</tr>");

		for (int c = 0; c < buglist.size() && (max<=0 || c<max); c++) {
			BugStruct risk = (BugStruct) buglist.elementAt(c);

			// Fields 4 and 3 are read as doubles and truncated to ints for the score and the
			// color.
			double riskImpactScore = risk.getUserFieldAsDouble(4);
			double riskLikelihoodScore = risk.getUserFieldAsDouble(3);

			double riskScore = RiskMatrixReport.riskScore((int) riskLikelihoodScore, (int) riskImpactScore);

			String backgroundColor = rmc.riskColor((int) riskLikelihoodScore, (int) riskImpactScore, (int) riskScore);

			String riskIndex = (String) risk.getUserField(18);

			String planType = (String) risk.getUserField(14);
			
			ArrayList trendVals = getTrend(req,risk,trendDates);
			String trendStr = getTrendStr(req, trendVals);
			
			String elevation = (String)risk.getUserField(82);
			// Elevation becomes empty when unset; the other fields go through String.valueOf, so a
			// missing value prints as "null".
			if (elevation==null) elevation = "";

			ret.append("<tr>");

			ret.append("<td>" + risk.mUniqueProjectId + "</td>");
			ret.append("<td>" + risk.mCurrentStatus + "</td>");
			ret.append("<td>" + escapeHtml(String.valueOf(planType)) + "</td>");
			
			// The System column is always written empty.
			ret.append("<td>" + "" + "</td>");
			ret.append("<td>" + escapeHtml(String.valueOf(risk.mSubject)) + "</td>");
			
			ret.append("<td style='text-align:center;background-color:" + backgroundColor + "'>" + escapeHtml(String.valueOf(riskIndex)) + "</td>");

			ret.append("<td style='text-align:center;white-space:nowrap;'>" + trendStr + "</td>");
			ret.append("<td style='white-space:nowrap;'>" + escapeHtml(elevation) + "</td>");

			ret.append("</tr>");
		}

		ret.append("</table>");

		Properties globalProps = ContextManager.getGlobalProperties(0);

		// grabData is set before substitution so the template can place the table.
		req.mCurrent.put("grabData", ret.toString());
		try {
			String content = "";
			// The jarOverride system property or the useLocal global property reads the template
			// from a local file; otherwise it is loaded by HttpHandler.
			if (System.getProperty("jarOverride") != null || globalProps.getProperty("useLocal") != null) {
				File file = new File("c:/Users/devuser/workspace/FitServer/selroria/custom/esa/reports/RiskBoardGrab.html");
				content = FileUtils.readFileToString(file, "UTF-8");
			} else {
				content = HttpHandler.loadTemplate("selroria/custom/esa/reports/RiskBoardGrab");
			}
			return HttpHandler.subst(content, req, null);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure to load or substitute the template falls back to substituting the bare
			// table.
			return HttpHandler.subst(ret.toString(), req, null);
		}
	}

}
