/*
 * Builds a record's tracking code by looking up short codes for its department, service and
 * category, adding the two-digit year, then appending a running number kept per code prefix. A
 * single shared instance is created and filled from a properties file by getInstance, and
 * setRiskCode then reads, increments and saves those numbers. The field ids, the file name and the
 * in-memory counts are reached only through overridable getters, so the generation logic can serve
 * another track with different fields.
 */
package selroria.custom.ottawariskdigital;

import com.other.BugEntry;
import com.other.BugStruct;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Properties;

public class CityRiskCodeMapping {
	// this is the code mapping for the risk track.
	// the CityWorkPlanCodeMapping extends this class to handle the workplan track.
	private int riskServiceFldId = 7;
	private int riskCategoryFldId = 51;
	/**
	 * These ids are user-field indexes passed to getUserField on the record.
	 */
	private int riskYearOpenedFldId = 50; // risk open date

	private String riskCodeCountsFilename = "riskCodeCounts";
	private Properties riskCodeCounts = new Properties();
	
    protected int getServiceFldId() {
    	return riskServiceFldId;
    }
    protected int getCategoryFldId() {
    	return riskCategoryFldId;
    }
    protected int getYearOpenedFldId() {
    	return riskYearOpenedFldId;
    }
    protected String getCodeCountsFilename() {
    	return riskCodeCountsFilename;
    }
    protected Properties getCodeCounts() {
    	return riskCodeCounts;
    }
    
    /**
     * The instance is created lazily and only once, and its counts are loaded before it is
     * returned; synchronization keeps two first callers from each building one.
     */
    public static CityRiskCodeMapping mInstance = null;
    
    public static synchronized CityRiskCodeMapping getInstance() throws IOException {
        if (mInstance == null) {
        	mInstance = new CityRiskCodeMapping();
        	mInstance.loadCounts();
        }
        return mInstance;
    }
	
	CityRiskCodeMapping() {
	}

    // The counts are kept in a properties file in the code directory, created if missing.
    protected void loadCounts() {
    	Properties counts = getCodeCounts();
    	// The file is created empty when missing, so load yields no entries and every code starts
    	// its numbering at 1; failures go to ExceptionHandler and leave the counts as they were.
    	Path codesPath = Paths.get(CityCodeMappingController.codeDir, getCodeCountsFilename());
    	if (!Files.exists(codesPath)) {
    		try {
    			Files.createFile(codesPath);
    		} catch (Exception ex) {
            	ExceptionHandler.handleException(ex);    			
    		}
    	}
    	try (InputStream fis = Files.newInputStream(codesPath)) {
            counts.load(fis);    		
    	} catch (Exception ex) {
    		ExceptionHandler.handleException(ex);
    	}    			
    }
    
    // This is used to clear the code value of the bug.
    public void clearRiskCodeValue(Request req, BugStruct bug) {
    	// The property must hold an integer; a missing value makes parseInt throw
    	// NumberFormatException.
    	Integer codeFld = Integer.parseInt(ContextManager.getGlobalProperties(bug.mContextId).getProperty("CityCodeMappingField"));
        Object obj = bug.getUserField(codeFld);
        if (obj != null) {
	    	bug.setUserField(codeFld, "");
	   		// The cleared value is also written into the request's current values under the key
	   		// "field" plus the id.
	   		req.mCurrent.put("field" + codeFld, ""); 
        }
    }
	
    // This is used to set a new value on each track that is using the code mapping.
    public synchronized void setRiskCode(BugStruct bug) {
    	// Synchronized so that reading, incrementing and saving a count cannot interleave on this
    	// instance.
    	Integer codeFld = Integer.parseInt(ContextManager.getGlobalProperties(bug.mContextId).getProperty("CityCodeMappingField"));
        Object obj = bug.getUserField(codeFld);
        if (obj == null || "".equals(obj)) {
        	String code = "";
			String department = bug.mProject;
			String service = (String) bug.getUserField(getServiceFldId());
			String category = (String) bug.getUserField(getCategoryFldId());
			String year = (String) bug.getUserField(getYearOpenedFldId());
			
			Hashtable departmentCodes = CityCodeMappingController.departmentCodes;
			// Any missing lookup or year only prints a message and returns, leaving the field
			// empty.
			if (department.length() > 0 && departmentCodes.get(department) != null) {
				code += departmentCodes.get(department);
			}
			else {
				System.out.println(this.getClass().getName() + " missing code for department: " + department);
				return;
			}
			Hashtable serviceCodes = CityCodeMappingController.serviceCodes;
			if (service != null && service.length() > 0 && serviceCodes.get(service) != null) {
				code += "-" + serviceCodes.get(service);
			}
			else {
				System.out.println(this.getClass().getName() + " missing code for service: " + service);
				return;				
			}
			Hashtable categoryCodes = CityCodeMappingController.categoryCodes;
			if (category != null && category.length() > 0 && categoryCodes.get(category) != null) {
				code += "-" + categoryCodes.get(category);
			} 
			else {
				System.out.println(this.getClass().getName() + " missing code for category: " + category);
				return;								
			}
			if (year != null && year.length() > 3) {
				// Characters 2 and 3 of the year, e.g. "2023" gives "23", so the prefix looks like
				// "D-S-C-23".
				code += "-" + year.substring(2, 4);
			} 
			else {
				System.out.println(this.getClass().getName() + " missing year");
				return;												
			}

			int count = -1;
			Properties counts = getCodeCounts();
			if (counts != null) {
				String str = "1";
				if (counts.getProperty(code) != null) {
					str = counts.getProperty(code);
				}
				count = Integer.parseInt(str);
				String digitalId = "" + code;
				// A count of "1" becomes "01", giving "D-S-C-2301", while "10" is appended as is,
				// giving "D-S-C-2310"; counts of 100 or more produce three digits.
				if (str.length() == 1) { // make sure 2 digits
					digitalId += "0";
				}
				digitalId += ("" + count);

				System.out.println("Code: " + code + "   - count: " + count + " - digitalId: " + digitalId);

				bug.setUserField(codeFld, digitalId);
	    		// The first history entry gets the same value, so the record and its history
	    		// agree.
	    		BugEntry be = (BugEntry) bug.mBugHistory.elementAt(0);
	        	be.setUserField(codeFld, digitalId, bug.mContextId);

	        	Path codesPath = Paths.get(CityCodeMappingController.codeDir, getCodeCountsFilename());
		    	try (OutputStream fos = Files.newOutputStream(codesPath)) {
		            // The stored count becomes count+1, and the whole properties set is rewritten
		            // to the file.
		            counts.setProperty(code, "" + (count + 1));
		            counts.store(fos, "Updated");
		        } catch (Exception ex) {
	        		ExceptionHandler.handleException(ex);
		        }
			}
        } else { // the code is already set - make sure the first history entry has it too.
        	// When the code already exists, the first history entry is filled in only if it has no
        	// value.
        	BugEntry be = (BugEntry) bug.mBugHistory.elementAt(0);
        	Object hObj = be.getUserField(bug, codeFld);
        	if (hObj == null) {
        		System.out.println("fixing RiskCode history entry for : " + bug.mId);
        		be.setUserField(codeFld, obj, bug.mContextId);
        	}
        }
    }

}
