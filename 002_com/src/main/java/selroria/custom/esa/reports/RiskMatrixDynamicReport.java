/*
 * Renders a centred risk matrix for the report's selected risks and stores one option,
 * rmReverseAxes, in the saved report's attributes. populateReportStruct copies the option from the
 * request into the report on save, populateRequest restores the checkbox state from it when
 * editing, and populateRequestForSelect opens the custom risk matrix panel. runReport switches to
 * context 0, loads the list and delegates the table to
 * RiskCustomUserField.generateRiskMatrixTable.
 */
package selroria.custom.esa.reports;

import com.other.BugManager;
import com.other.ContextManager;
import com.other.Report;
import com.other.ReportAction;
import com.other.ReportStruct;
import com.other.Request;
import com.other.SetDefinition;
import com.other.SwitchContext;
import com.other.UserProfile;
import com.other.riskmgr.RiskCustomUserField;

import java.util.Hashtable;
import java.util.Vector;

public class RiskMatrixDynamicReport implements ReportAction {

	@Override
	public void populateRequest(Request req, ReportStruct rs) {

		boolean rmReverseAxes = false;
		// Sets both the checkbox marker and the value, so the form shows the option ticked.
		if (rs.mAttributes != null && "on".equals(rs.mAttributes.get("rmReverseAxes"))) {
			req.mCurrent.put("rmReverseAxesCHECKED", "checked");
			req.mCurrent.put("rmReverseAxes", "on");
		}
	}
	
	@Override
	public void populateRequestForSelect(Request req, ReportStruct rs) {
		req.mCurrent.put("activeCustomReportPanel", "customRiskMatrixPanel");
	}


	@Override
	public void populateReportStruct(Request req, ReportStruct rs) {
		// Creates the attribute table if the report has none. Only the value "on" is written here;
		// nothing is removed.
		if (rs.mAttributes == null) rs.mAttributes = new Hashtable<String, String>();
		
		String rmReverseAxes = (String) req.mCurrent.get("rmReverseAxes");
		if ("on".equals(rmReverseAxes)) {
			rs.mAttributes.put("rmReverseAxes", "on");
		}
		
	}

	@Override
	public void setDefaults(Request req) {
	}

	@Override
	public String runReport(Request req, StringBuffer reportVariables) {

		req.mCurrent.put("CONTEXT", "0");
		SwitchContext.switchContext(req);

		BugManager bm = ContextManager.getBugManager(req);

		UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");

		SetDefinition sd = Report.getReportSetDefinition(req);

		Vector buglist = bm.getBugList(sd, req);

		// The wrapper's min-content width shrinks it to the table so the auto margins can centre
		// it.
		String ret = RiskCustomUserField.generateRiskMatrixTable(req, buglist);

		// Center
		ret = "<div style='width:min-content;margin:auto;'>" + ret + "</div>";
		return ret;
	}

}
