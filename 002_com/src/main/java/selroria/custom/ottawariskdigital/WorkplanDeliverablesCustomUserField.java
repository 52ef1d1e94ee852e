/*
 * Defines a six-column work plan deliverables field: deliverable, lead, dependencies, start and
 * target dates, and a status dropdown of In-Progress, Complete and Delayed. It lays out five
 * columns, renders an empty field as a labelled blank row, and keeps empty rows.
 */
package selroria.custom.ottawariskdigital;

import com.other.BaseCustomUserField;
import com.other.BugManager;
import com.other.DropdownHashtable;
import com.other.Request;
import com.other.UserField;
import com.other.UserProfile;

public class WorkplanDeliverablesCustomUserField extends BaseCustomUserField {
  public static Integer WPDELIVERABLE = new Integer(1);
  public static Integer DELIVERABLELEAD = new Integer(2);
  public static Integer DEPENDENCIES = new Integer(3);
  public static Integer STARTDATE = new Integer(4);
  public static Integer TARGETDATE = new Integer(5);
  public static Integer DELIVERABLESTATUS = new Integer(6);

  private static String mCustomPrefix = "workplanDeliverables";

  @Override
  public void setupTitles() {
    mTitles.put(WPDELIVERABLE, "Work Plan Deliverable");
    mTitles.put(DELIVERABLELEAD, "Deliverable Lead");
    mTitles.put(DEPENDENCIES, "Dependencies");
    mTitles.put(STARTDATE, "Start Date");
    mTitles.put(TARGETDATE, "Target Date");
    mTitles.put(DELIVERABLESTATUS, "Deliverable Status");
  }

  public static int[] TYPES = {-1,1,1,1,5,5,2};
  public String[] statusOptions = {"In-Progress","Complete","Delayed"};

  private static DropdownHashtable populateOptions(String[] options) {
    DropdownHashtable ret = new DropdownHashtable();
    for (int i=0; i<options.length; i++) {
      ret.put(options[i],options[i]);
    }
    ret.setSortOrder(DropdownHashtable.LOAD);
    return ret;
  }
  @Override
  public String customQuickFormat(Request req, Object val, UserProfile up) {
    return customQuickFormat(mTitles, req, val, up);
  }

  /**
   * statusOptions is an instance field, so it is set only after super(...) returns. It can be read
   * here but not from the superclass constructor.
   */
  public WorkplanDeliverablesCustomUserField(UserField uf) {
    super(uf,mCustomPrefix,TYPES);
    me = uf;
    LIST_FIELDS[DELIVERABLESTATUS] = populateOptions(statusOptions);
  }

  UserField me;

  @Override
  public int numColumns() {
    return 5;
  }

  @Override
  public int getExtraSpan(Request req, Integer fieldId, int type, int def) {
    int colspan = def;
    // Only fields of type 3 take their span from BugManager; other types keep the default passed
    // in.
    if (type == 3) {
      colspan = BugManager.getExtraSpan(req);
    }
    return colspan;
  }

  @Override
  public String showEmpty() {
    // The blank cell spans numColumns()*2, which is 10 columns, beside the label cell.
    return "<tr><td style='width:25%;''>"+getBaseFieldLabel()+"</td><td colspan="+numColumns()*2+">&nbsp;</td></tr>";
  }

  @Override
  public boolean ignoreEmptyRows() {
    return false;
  }
}
