package selroria.custom.ottawariskdigital;

import com.Ostermiller.util.ExcelCSVParser;
import com.other.BugStruct;
import com.other.ExceptionHandler;
import com.other.Request;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

// This class reads the code CSV files and dispatches code handling to the mapping for each context (track).
public class CityCodeMappingController {
    
    /**
     * Context ids routed to a code mapping. The dispatch methods leave bugs on any other context
     * untouched.
     */
    static public final int RISKTRACK = 0; 
    static public final int WORKPLANTRACK = 7;
    static public final int WORKPLANMIXDEMOTRACK = 107;

    static public final String codeDir = "cityRiskCodeMappings";
    private final static String departmentCodeFile = "DepartmentCodes.csv";
    private final static String serviceCodeFile = "ServiceCodes.csv";
    private final static String categoryCodeFile = "CategoryCodes.csv";
    
    static public Hashtable departmentCodes = null;
    static public Hashtable serviceCodes = null;
    static public Hashtable categoryCodes = null;

    /**
     * Load failures go to the exception handler instead of the caller, so getInstance still
     * returns an instance.
     */
    CityCodeMappingController() {
        try {
            loadRiskCodes();
        } catch (Exception ex) {
        	ExceptionHandler.handleException(ex);
        }
    }

    public static CityCodeMappingController mInstance = null;

    public static CityCodeMappingController getInstance() throws IOException {
        if (mInstance == null) {
            mInstance = new CityCodeMappingController();
        }
        return mInstance;
    }

    protected static synchronized void loadRiskCodes() throws IOException {
        // departmentCodes serves as the loaded flag, so the three tables are read only once per
        // process.
        if (departmentCodes == null) {
            // load the code tables, each mapping the first csv column to the second.
            departmentCodes = readCsvToHashtable(codeDir + File.separator + departmentCodeFile);
            serviceCodes = readCsvToHashtable(codeDir + File.separator + serviceCodeFile);
            categoryCodes = readCsvToHashtable(codeDir + File.separator + categoryCodeFile);
        }
    }
    
    // This is used to clear the code value for a bug on each track that is using the code mapping.
    public void clearRiskCodeValue(Request req, BugStruct bug) {
    	// Exceptions are handled here, so a mapping failure never reaches the caller.
    	try {
	    	if (bug.mContextId == RISKTRACK) {
	    		CityRiskCodeMapping.getInstance().clearRiskCodeValue(req, bug);
	    	}
	    	else if (bug.mContextId == WORKPLANTRACK || bug.mContextId == WORKPLANMIXDEMOTRACK) {
	    		CityWorkPlanCodeMapping.getInstance().clearRiskCodeValue(req, bug);
	    	}
    	} catch (Exception ex) {
    		ExceptionHandler.handleException(ex);
    	}
    }
    
    // This is used to set a new value on each track that is using the code mapping.
    public void setRiskCode(BugStruct bug) {
        try {
        	if (bug.mContextId == RISKTRACK) {
        		CityRiskCodeMapping.getInstance().setRiskCode(bug);
        	}
        	else if (bug.mContextId == WORKPLANTRACK || bug.mContextId == WORKPLANMIXDEMOTRACK) {
        		CityWorkPlanCodeMapping.getInstance().setRiskCode(bug);
        	}
        } catch (Exception ex) {
        	ExceptionHandler.handleException(ex);
        }
    }
    
    /**
     * Rows with fewer than two columns are skipped and extra columns are ignored. A repeated key
     * keeps the last row's value. A relative path resolves against the working directory.
     */
    static public Hashtable<String, String> readCsvToHashtable(String filename) throws IOException {
    	Hashtable<String, String> table = new Hashtable<String, String>();
        ExcelCSVParser parser = null;
        try {
        	parser = new ExcelCSVParser(new FileReader(filename));

	    	String[] row;
	        while ((row = parser.getLine()) != null) {
	            if (row.length >= 2) {
	            	table.put(row[0], row[1]);
	            }
	        }
        } finally {
	        if (parser != null) {
	        	parser.close();
	        }
        }
        return table;
    }

}
