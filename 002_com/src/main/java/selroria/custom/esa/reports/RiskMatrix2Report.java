/*
 * Renders a risk matrix for the risks the report selects. runReport switches the request to
 * context 0, fetches the risk list for the report's set definition and returns the HTML from
 * RiskCustomUserField.generateRiskMatrixTable. The other ReportAction hooks are empty, so the
 * report keeps no options of its own.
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

import java.util.Vector;

public class RiskMatrix2Report implements ReportAction {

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

	@Override
	public String runReport(Request req, StringBuffer reportVariables) {

		// The switch must happen before getBugManager(req) so the list is read from context 0.
		req.mCurrent.put("CONTEXT", "0");
		SwitchContext.switchContext(req);

		BugManager bm = ContextManager.getBugManager(req);

		UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");

		SetDefinition sd = Report.getReportSetDefinition(req);

		Vector buglist = bm.getBugList(sd, req);

		return RiskCustomUserField.generateRiskMatrixTable(req, buglist);
	}

}
