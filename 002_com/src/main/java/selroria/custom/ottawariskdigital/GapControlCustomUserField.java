/*
 * Defines a composite field of seven sub-fields: three score dropdowns, an evidence dropdown, an
 * inheritance field, a blank slot and a notes box. The constructor passes the type table to the
 * base class and fills the dropdown lists. The overrides then fix the layout: one row, three
 * columns, labels shown and no close icon. The base label is built from the field's formula text,
 * split into a bold code and a description.
 */
package selroria.custom.ottawariskdigital;

import com.other.BaseCustomUserField;
import com.other.BugManager;
import com.other.DropdownHashtable;
import com.other.Request;
import com.other.UserField;
import com.other.UserProfile;

public class GapControlCustomUserField extends BaseCustomUserField {
	
	static public Integer POLICYSCORE = new Integer(1);
	static public Integer IMPLEMENTATIONSCORE = new Integer(2);
	static public Integer REPORTINGSCORE = new Integer(3);
	static public Integer EVIDENCE = new Integer(4);
	static public Integer SCOREINHERITANCE = new Integer(5);
	static public Integer BLANK6 = new Integer(6);
	static public Integer NCCNOTES = new Integer(7);
	private static String mCustomPrefix = "gapControl";
	/**
	 * Indexed by sub-field id, so slot 0 is a placeholder. Scores and evidence are type 2,
	 * inheritance is type 1, slot 6 is blank and notes are type 3.
	 */
	public static int[] TYPES = { -1, 2, 2, 2, 2, 1, BaseCustomUserField.BLANK_TYPE, 3 };

	public void setupTitles() {
		mTitles.put(POLICYSCORE, "Policy Score");
		mTitles.put(IMPLEMENTATIONSCORE, "Implementation Score");
		mTitles.put(REPORTINGSCORE, "Reporting Score");
		mTitles.put(EVIDENCE, "Evidence");
		mTitles.put(SCOREINHERITANCE, "Score Inheritance Status from FCS");
		mTitles.put(BLANK6, "");
		mTitles.put(NCCNOTES, "NCC Notes");
    }
	
	/**
	 * These instance arrays are set before the constructor body runs, so populateOptions can use
	 * them there.
	 */
	public String[] scoreOptions = {"Level 0 - Not Performed", "Level 1 – Initial", "Level 2 – Basic", "Level 3 – Developed", "Level 4 – Mature", "Level 5 – Advanced"}; 
	public String[] evidenceOptions = {"Tests", "Documents", "Interviews"};  
	
	/**
	 * Each option is both key and value, and the sort order is set to LOAD.
	 */
	private static DropdownHashtable populateOptions(String[] options) {
		DropdownHashtable ret = new DropdownHashtable();
    	for (int i = 0; i < options.length; i++) {
    		ret.put(options[i], options[i]);
    	}
    	ret.setSortOrder(DropdownHashtable.LOAD);
    	return ret;
	}
	
	UserField me;
	public GapControlCustomUserField(UserField uf) {
		super(uf, GapControlCustomUserField.mCustomPrefix, TYPES);
		me = uf;
		rowMax = 1;  // need to override rowMax so that the form distributes the fields in one row.
		formatWithRows = true;
		// Only the four type 2 sub-fields get option lists; the array is indexed by the unboxed
		// sub-field ids.
		LIST_FIELDS[POLICYSCORE] = populateOptions(scoreOptions);
		LIST_FIELDS[IMPLEMENTATIONSCORE] = populateOptions(scoreOptions);
		LIST_FIELDS[REPORTINGSCORE] = populateOptions(scoreOptions);
		LIST_FIELDS[EVIDENCE] = populateOptions(evidenceOptions);
	}
	
	@Override
	public String customQuickFormat(Request req, Object val, UserProfile up)  {
		return customQuickFormat(mTitles, req, val, up);
	}
	
	@Override
	public boolean showCloseIcon() {
		return false;
	}
	
	@Override
	public boolean restrictToOneRow() {
		return true;
	}
	
	@Override
	public boolean showLabel() {
		return true;
	}
	
	@Override
	public int numColumns() {
		return 3;
	}
	
	@Override
	public String getBaseFieldLabel() {
        String fieldHtml = "";
    	// The formula is split at the first run of whitespace: "AB.1 Some text" gives a bold AB.1
    	// above "Some text"; with no whitespace the description is empty.
    	String[] parts = me.mCustomClassFormula.split("\\s+", 2);
    	String code = parts[0];
    	String description = parts.length > 1 ? parts[1] : "";
    	String html = "<div><strong>" + code + "</strong><br> " + description + "</div>";
    	
        fieldHtml += html;
        
        return fieldHtml;
    }
	
	@Override
    public String getFieldLabelClass(int fld) {
    	return "fitlabel align-top text-nowrap";
    }
	
	public String getBaseFormatting() {
		return "class='p-1'";
	}
	
	@Override
	public int getExtraSpan(Request r, Integer fldId, int type, int extraColumnSpan) {
    	// Only the notes sub-field (type 3) takes the span from BugManager; other types keep the
    	// span they were given.
    	if (type == 3) { //Notes text box
    		extraColumnSpan = BugManager.getExtraSpan(r) ;
    	}
		
		return extraColumnSpan;
	 }
	
	@Override
	public String showEmpty()  {
		// render the label and an empty cell spanning the columns.
	    return "<tr><td style='width:25%;''>" + getBaseFieldLabel() + "</td><td colspan=" + (numColumns()*2)+ ">&nbsp;</td></tr>";	    

	  }

	
	@Override
	public boolean ignoreEmptyRows() {
		return false;
	}

}
