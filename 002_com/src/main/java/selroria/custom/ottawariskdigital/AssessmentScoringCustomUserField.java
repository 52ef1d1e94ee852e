/*
 * Renders a field that gathers scores from linked component records and shows them as an HTML
 * report over a catalogue of controls. customFormatting reads the component ids stored in user
 * field 1 and fetches each component from the track that field points to. It turns each
 * component's score fields into integers with toScore and copies them, with the requirement,
 * inheritance, evidence and record id, onto the matching Control loaded by NistAnalyzer. The
 * updated map goes to NistAnalyzer.generateHtmlReport, and the result is wrapped in a labelled
 * table cell. The filter form offers one text input per score kind.
 */
package selroria.custom.ottawariskdigital;

import com.other.BugManager;
import com.other.BugStruct;
import com.other.CustomUserField;
import com.other.Request;
import com.other.UserField;
import com.other.UserProfile;
import com.other.Util;
import com.other.WorkflowStruct;

import java.util.Hashtable;
import java.util.Map;

public class AssessmentScoringCustomUserField extends CustomUserField {

	/**
	 * Id of the user field holding the associated component ids; customFormatting also uses the
	 * literal 1 to find that field's other track.
	 */
	static public final int ASSOCIATEDCOMPONENTSFIELD = 1;
	
	// This custom user field handles the policy, implementation and reporting scores of the associated controls.
	static public Integer POLICY = new Integer(1);
	static public Integer IMPLEMENTATION = new Integer(2);
	static public Integer REPORTING = new Integer(3);
	
	/**
	 * Titles and filter names share the same three keys; the filter names become the suffixes of
	 * the filter input names.
	 */
	public void setupTitles() {
		mTitles.put(POLICY, "Policy");
		mTitles.put(IMPLEMENTATION, "Implementation");
		mTitles.put(REPORTING, "Reporting");
    	mFilterName.put(POLICY, "Policy");
    	mFilterName.put(IMPLEMENTATION, "Implementation");
    	mFilterName.put(REPORTING, "Reporting");
    }
	
	public AssessmentScoringCustomUserField(UserField uf) {
		super(uf, "AssessmentScoring" );
		me = uf;
	}


	/**
	 * Every column gets the field's own name, whatever colNumber is passed.
	 */
	public String customColumnHeading(UserProfile up, int colNumber) {
		return me.mName;
	}

	/**
	 * Null gives an empty cell; any other value is shown through toString.
	 */
	public String customColumnValue(Request req, Object val, int fieldId, BugStruct bug) {
	    if (val == null) return "";
		return val.toString();
	}

	public void customForFilter(Request req, boolean readOnly, boolean newBug, Object val, int extraColumnSpan, String prefix, 
			UserProfile up, String helpText, WorkflowStruct workflow, StringBuffer output, StringBuffer formattedFieldText)
	{
		// Each row's input name joins the field id and a filter name, for example
		// mCustomUF5_Policy for field 5.
		output.append("<tr id=\"customRow" + me.mId + ".1" + "\">");
		output.append("<td class=fitlabel>" + me.mName + ":</td>");
        output.append("<td class=input valign=top><input name=\"mCustomUF" + me.mId + "_" + mFilterName.get(POLICY) + "\" value=\"" + "" + "\"></td>");
	    output.append("<td class=fitlabel><!-- options --></td>");
	    output.append("</tr>");
	    
	    output.append("<tr id=\"customRow" + me.mId + ".1" + "\">");
		output.append("<td class=fitlabel>" + me.mName + ":</td>");
        output.append("<td class=input valign=top><input name=\"mCustomUF" + me.mId + "_" + mFilterName.get(IMPLEMENTATION) + "\" value=\"" + "" + "\"></td>");
	    output.append("<td class=fitlabel><!-- options --></td>");
	    output.append("</tr>");
	    
	    output.append("<tr id=\"customRow" + me.mId + ".1" + "\">");
		output.append("<td class=fitlabel>" + me.mName + ":</td>");
        output.append("<td class=input valign=top><input name=\"mCustomUF" + me.mId + "_" + mFilterName.get(REPORTING) + "\" value=\"" + "" + "\"></td>");
	    output.append("<td class=fitlabel><!-- options --></td>");
	    output.append("</tr>");
	}
	
	public String customQuickFormat(Hashtable deletedOptions, Request req, Object val, UserProfile up)  {
		return "customQuickFormat code needed for AssessmentScoring";
	}
	
	/**
	 * Digits map to their value ("3 ..." gives 3), letters give values from 10 up, and other
	 * characters give -1. Null gives 0, and an empty string makes charAt throw, which is caught
	 * and also gives 0.
	 */
	public int toScore(Object obj) {
		// the score is the numeric value of the first character of the value.
		int score = 0;
		try {
			if (obj != null) {
				score = Character.getNumericValue(obj.toString().charAt(0));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return score;
	}
	
	public void customFormatting(Request r, BugStruct bug, boolean fgl, boolean readOnly, boolean newBug, boolean popupEditor,
			Object fieldObj, int extraColumnSpan, String prefix, UserProfile up, String helpText, WorkflowStruct workflow,
			StringBuffer output, StringBuffer scripting)  {
		
		// get the associated components... a list of related control objects 
		String val = new String();
		val = (String)bug.getUserField(ASSOCIATEDCOMPONENTSFIELD);
		// The stored value is split into the id strings that the loop below parses one by one.
		String[] list = Util.string2Array(val);
		
		// the associated components track is the other track of uf id # 1.
		UserField uf = BugManager.getInstance(bug.mContextId).getField(1);
		BugManager componentBM = BugManager.getInstance(uf.mOtherTrack); 

    	// Controls are keyed by category id; component field 8 is looked up in this map.
    	Map<String, Control> controlMap = NistAnalyzer.loadControls("selroria/custom/ottawariskdigital/NIST-CSF-INFO.csv");
		
		int policyScore = 0;
		int implementationScore = 0;
		int reportingScore = 0;
		String requirementName = "";
		String evidence = "";
		String inheritance = "";
		String catId = "";
		long fitId = 0L;
		
		// for each associated component... update the matching control
		for (String id: list) {
			// Parsing sits outside the try, so a non-numeric id ends the method with an exception,
			// while a failure inside the try only skips that component.
			long longId = Long.parseLong(id);			
			try {	
				BugStruct component = componentBM.getBug(longId);
				
	            // Component fields used: 8 category id, 9 requirement, 10 to 12 scores, 14
	            // inheritance, 15 evidence. Nulls in 14 and 15 become empty strings; the
	            // requirement may stay null.
	            catId = (String)component.getUserField(8);
	            policyScore = toScore(component.getUserField(10));
	            implementationScore = toScore(component.getUserField(11));
	            reportingScore = toScore(component.getUserField(12));
	            requirementName = (String)component.getUserField(9);
	            inheritance = (String)component.getUserField(14);
	            if(inheritance == null) {
	            	inheritance = "";
	            }
	            
	            evidence = (String)component.getUserField(15);
	            if(evidence == null) {
	            	evidence = "";
	            }
	            // Components without a category id are skipped, and unknown ids are only printed.
	            // When two components share a category id, the later one in the list overwrites
	            // the earlier one's values.
	            if(catId != null) {
	            	Control control = controlMap.get(catId);
	            	if(control != null) {
	            		control.updatePolicyScore(policyScore);
		            	control.updateImplementationScore(implementationScore);
		            	control.updateReportingScore(reportingScore);
		            	control.updateRequirement(requirementName);
		            	control.updateInheritance(inheritance);
		            	control.updateEvidence(evidence);
		            	control.updateFitId(component.mId);
	            	}
	            	else {
	            		System.out.println("problem with catId: " +catId);
	            	}
	            }
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}
		// The report is built only after every component has been applied to the map.
		String html = NistAnalyzer.generateHtmlReport(r, controlMap);
		// get fieldLabel icon & help link
    	String fieldLabel = r.getAttribute("iconTable") + getNameTranslation(r, me);

		// The label is the request's icon table markup followed by the translated field name.
		output.append("<td class=fitlabel>" + fieldLabel + ":</td><td colspan=1 class=in>");
		output.append("<DIV class=in id=field" + me.mId + " name=field" + me.mId + ">" + html + "</DIV>");
		output.append("</td>");
		
	}

}
