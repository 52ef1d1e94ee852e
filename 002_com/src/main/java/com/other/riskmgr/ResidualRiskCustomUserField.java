package com.other.riskmgr;

import com.other.BugStruct;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.Request;
import com.other.RiskMatrixColor;
import com.other.UserField;
import com.other.reports.RiskMatrixReport;

import java.util.Properties;
import java.util.Vector;

/**
 * The risk left after its treatment: the same calculated field as
 * RiskCustomUserField over the residual likelihood and impact fields, whose
 * ids the R_PROBABILITYFIELD, R_IMPACTFIELD, R_PROBABILITYSCOREFIELD,
 * R_IMPACTSCOREFIELD and R_RISKSCOREFIELD properties set.
 */
public class ResidualRiskCustomUserField extends RiskCustomUserField {
  static public int PROBABILITYFIELD = 6;
  static public int IMPACTFIELD = 7;
  static public int PROBABILITYSCOREFIELD = 8;
  static public int IMPACTSCOREFIELD = 9;
  static public int RISKSCOREFIELD = 10;
  /** the residual impact domains: none, the impact field is used */
  public static int[] impactDomains = new int[0];

  public ResidualRiskCustomUserField(UserField uf) {
    super(uf);
    setupResidualFields(uf.mContextId);
  }

  public static void setupResidualFields(int contextId) {
    Properties props = ContextManager.getGlobalProperties(contextId);
    try {
      if (props.get("R_PROBABILITYFIELD") != null) PROBABILITYFIELD = Integer.parseInt((String) props.get("R_PROBABILITYFIELD"));
      if (props.get("R_IMPACTFIELD") != null) IMPACTFIELD = Integer.parseInt((String) props.get("R_IMPACTFIELD"));
      if (props.get("R_PROBABILITYSCOREFIELD") != null) PROBABILITYSCOREFIELD = Integer.parseInt((String) props.get("R_PROBABILITYSCOREFIELD"));
      if (props.get("R_IMPACTSCOREFIELD") != null) IMPACTSCOREFIELD = Integer.parseInt((String) props.get("R_IMPACTSCOREFIELD"));
      if (props.get("R_RISKSCOREFIELD") != null) RISKSCOREFIELD = Integer.parseInt((String) props.get("R_RISKSCOREFIELD"));
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
  }

  /** the residual likelihood (PROBABILITY) or impact (IMPACT) of the item, 0 when unset */
  public static int getResidualScore(BugStruct bs, int field) {
    Object o = bs.getUserField(field);
    try {
      return (o == null || o.toString().trim().length() == 0) ? 0 : Integer.parseInt(o.toString().trim());
    } catch (NumberFormatException nfe) {
      return 0;
    }
  }

  /** the 5 by 5 matrix of the items by residual likelihood (rows, 5 at the top) and impact, each cell its count in its risk colour */
  public static String generateRiskMatrixTable(Request req, Vector buglist) {
    setupResidualFields(ContextManager.getContextId(req));
    int[][] matrix = new int[5][5];
    for (int i = 0; i < buglist.size(); i++) {
      BugStruct bs = (BugStruct) buglist.elementAt(i);
      int prob = getResidualScore(bs, PROBABILITYFIELD);
      int impact = getResidualScore(bs, IMPACTFIELD);
      if (prob >= 1 && prob <= 5 && impact >= 1 && impact <= 5) matrix[prob - 1][impact - 1]++;
    }
    int contextId = ContextManager.getContextId(req);
    StringBuffer sb = new StringBuffer("<table class=riskMatrix id=residualRiskMatrix cellspacing=0>\n");
    for (int prob = 5; prob > 0; prob--) {
      sb.append("<tr><td class=tdInfo>").append(LikelihoodSelectCustomUserField.options[prob]).append("</td>");
      for (int imp = 1; imp <= 5; imp++) {
        int score = RiskMatrixReport.riskScore(prob, imp);
        sb.append("<td style=\"background-color: ").append(RiskMatrixColor.riskColor(contextId, imp, prob, score)).append(";\">")
          .append(matrix[prob - 1][imp - 1]).append("</td>");
      }
      sb.append("</tr>\n");
    }
    sb.append("<tr><td></td>");
    for (int imp = 1; imp <= 5; imp++) sb.append("<td class=tdInfo>").append(ImpactSelectCustomUserField.options[imp]).append("</td>");
    return sb.append("</tr></table>\n").toString();
  }
}
