/*
 * Supplies default request values for an impact trend report and nothing more: runReport returns
 * null and every other hook is empty.
 */
package selroria.custom.esa.reports;

import com.other.ReportAction;
import com.other.ReportStruct;
import com.other.Request;

public class ImpactTrendReport implements ReportAction {

    @Override
    public void populateReportStruct(Request request, ReportStruct reportStruct) {
    }

    @Override
    public void populateRequest(Request request, ReportStruct reportStruct) {

    }

    @Override
    public void setDefaults(Request request) {
        // All defaults are stored as strings, including metricField as "143" and a chart size of
        // 800 by 800.
        request.mCurrent.put("metricEffectiveDate1", "today");
        request.mCurrent.put("metricType", "quarter");
        request.mCurrent.put("metricField", "143");
        request.mCurrent.put("chart1Width", "800");
        request.mCurrent.put("chart1Height", "800");
    }

    @Override
    public String runReport(Request req, StringBuffer reportVariables) {
        return null;
    }

    @Override
    public void populateRequestForSelect(Request request, ReportStruct reportStruct) {
    }
}
