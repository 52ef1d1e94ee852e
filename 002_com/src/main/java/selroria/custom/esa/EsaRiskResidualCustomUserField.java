package selroria.custom.esa;

import com.other.ContextManager;

/**
 * The residual scores of a risk plan: the ids of its residual impact and
 * likelihood score fields (the R_IMPACTSCOREFIELD and R_LIKELIHOODSCOREFIELD
 * properties of track 0, else 9 and 8).
 */
public class EsaRiskResidualCustomUserField {
  public static Integer R_IMPACTSCOREFIELD = Integer.valueOf(ContextManager.getGlobalProperties(0).getProperty("R_IMPACTSCOREFIELD", "9").trim());
  public static Integer R_LIKELIHOODSCOREFIELD = Integer.valueOf(ContextManager.getGlobalProperties(0).getProperty("R_LIKELIHOODSCOREFIELD", "8").trim());
}
