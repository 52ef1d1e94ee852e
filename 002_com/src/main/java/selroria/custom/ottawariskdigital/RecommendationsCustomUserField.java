/*
 * Defines a two-column custom user field, Recommendations and Status, with numbered rows, a fixed
 * Status dropdown and half-width columns. A row counts as data only when its recommendation text
 * is non-blank.
 */
package selroria.custom.ottawariskdigital;

import com.other.BaseCustomUserField;
import com.other.DropdownHashtable;
import com.other.Request;
import com.other.UserField;

public class RecommendationsCustomUserField extends BaseCustomUserField {
	
	public static Integer RECOMMENDATION = new Integer(1);
	public static Integer STATUS = new Integer(2);

	@Override
	public void setupTitles() {
		mTitles.put(RECOMMENDATION,  "Recommendations");
		mTitles.put(STATUS,  "Status");
		matchFilterNames();
	}

	public static int[] TYPES = {-1,3, 2};
	public static String[] SEVERITY_OPTIONS = new String[] {"Low","Medium","High"};
	public static String[] STATUS_OPTIONS = new String[] {"","Not Started","Assigned","Complete"};

	public RecommendationsCustomUserField(UserField uf) {
		super(uf,"Recommendations",TYPES);
		numberRows = true;
		numberRowPrefix = "&nbsp;&nbsp;";
		storeAllVisible = true;
		// Status choices start with an empty entry, so a row can be left without a status.
		LIST_FIELDS[STATUS]=populateOptions(STATUS_OPTIONS);
		
	}
	
	/**
	 * Uses each option as both its key and its shown label.
	 */
	private static DropdownHashtable populateOptions(String[] options) {
		DropdownHashtable ret = new DropdownHashtable();
		for (int i=0; i<options.length; i++) {
			ret.put(options[i],options[i]);
		}
        ret.setSortOrder(DropdownHashtable.LOAD);
        return ret;
	}
	
	public boolean xxshowCloseIconLast() {
		return true;
	}
	
	@Override
	public String getColumnWidth(Request req, int field, String current) {
		return "50%";
	}
	
	//this grabs any row with the recommendation field populated.
	@Override
	public boolean checkForData(int col, String str) {
		// A Status value alone does not mark a row as holding data. str must be non-null because
		// trim is called on it.
		if ((col == RECOMMENDATION) && (!"".equals(str.trim()))) return true;
		return false;
	}
	
	public int XgetAltOrder(Request req, int index) {
		return index;
	}

}
