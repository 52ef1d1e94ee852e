package com.other;

/**
 * A report page (?page=the report's class). Running it: setDefaults, then
 * populateReportStruct and populateRequest carry the request's report
 * settings, populateRequestForSelect fills the setting choices, and
 * runReport's result is shown in the Report template (unless the report
 * answered with RAW).
 */
public interface ReportAction extends Action {
  void setDefaults(Request req);

  void populateReportStruct(Request req, ReportStruct rs);

  void populateRequest(Request req, ReportStruct rs);

  void populateRequestForSelect(Request req, ReportStruct rs);

  String runReport(Request req, StringBuffer reportVariables);

  default void process(Request req) {
    setDefaults(req);
    ReportStruct rs = new ReportStruct();
    populateReportStruct(req, rs);
    populateRequest(req, rs);
    populateRequestForSelect(req, rs);
    StringBuffer vars = new StringBuffer();
    String out = runReport(req, vars);
    if (req.mCurrent.get("RAW") != null) return;
    req.mCurrent.put("REPORT", out == null ? "" : out);
    req.mCurrent.put("REPORTVARIABLES", vars.toString());
    req.mCurrent.put("page", "com.other.Report");
  }
}
