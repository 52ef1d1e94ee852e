package selroria.custom.ottawariskdigital;

import java.io.IOException;
import java.util.Properties;

/**
 * Overrides only the field ids and the counts getters. Workplan codes therefore use their own
 * counts file and never share numbering with risk codes.
 */
public class CityWorkPlanCodeMapping extends CityRiskCodeMapping {
	// this is the code mapping for workplans.
	// the logic for setting the value is the same as for risks, only the fields and counts differ for this track.

	private int workplanServiceFldId = 30;
	private int workplanCategoryFldId = 10;
	private int workplanYearOpenedFldId = 29; // work plan opened year

	private String workplanCodeCountsFilename = "workplanCodeCounts";
	private Properties workplanCodeCounts = new Properties();
	
    @Override
    protected int getServiceFldId() {
    	return workplanServiceFldId;
    }
    @Override
    protected int getCategoryFldId() {
    	return workplanCategoryFldId;
    }
    @Override
    protected int getYearOpenedFldId() {
    	return workplanYearOpenedFldId;
    }
    @Override
    protected String getCodeCountsFilename() {
    	return workplanCodeCountsFilename;
    }
    @Override
    protected Properties getCodeCounts() {
    	return workplanCodeCounts;
    }
	
    /**
     * This field hides the parent's mInstance, so each class keeps its own singleton and its own
     * loaded counts.
     */
    public static CityWorkPlanCodeMapping mInstance = null;
    
    public static synchronized CityWorkPlanCodeMapping getInstance() throws IOException {
        if (mInstance == null) {
        	mInstance = new CityWorkPlanCodeMapping();
        	mInstance.loadCounts();
        }
        return mInstance;
    }

}
