/*
 * Turns a CSV list of controls into maturity reports. loadControls reads the file into an
 * insertion-ordered map keyed by CatID and fills blank function and category cells from the rows
 * above. generateHtmlReport and analyze both read that map and average the policy, implementation
 * and reporting scores three ways: per function in GV, ID, PR, DE, RS, RC order, over all
 * controls, and per CatID prefix. generateHtmlReport builds HTML with collapsible blocks from
 * createToggleSection, stores it in the request, and returns only the formatted department score.
 * analyze returns a padded text report instead.
 */
package selroria.custom.ottawariskdigital;

import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.Request;
import com.other.Util;
import com.other.ZipReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class NistAnalyzer {

    /**
     * Maps each two-letter function code to its display name. Lookups fall back to "Unknown", so a
     * code missing here still gets a row, labelled for example "Unknown (XX)".
     */
    static Map<String, String> funcNames = new HashMap<>();
    static {
		funcNames.put("GV","Govern");
		funcNames.put("ID","Identify");
		funcNames.put("PR","Protect");
		funcNames.put("DE","Detect");
		funcNames.put("RS","Respond");
		funcNames.put("RC","Recover");
    }
    
    /**
     * Wraps content in a collapsible block: a coloured title bar whose chevron calls
     * toggleInnerSection, then an inner div that starts hidden. content is appended unescaped, so
     * callers pass ready-made HTML. tag needs at least two characters because its first two pick
     * the colour class. "GV.OC" gives class "GVcolor", which matches the table.GVcolor rule in the
     * report's style block.
     */
    public static String createToggleSection(String tag, String content, String cls) {
        StringBuilder html = new StringBuilder();
        // Keeps the unmodified tag for the visible title, because tag itself is rewritten below
        // for use in ids.
        String title = tag; 
        String colorClass = escapeHtml(tag.substring(0,2)+"color");
        tag = Util.replaceString(tag,".","-");
        String htmlTag = escapeHtml(tag);
        // Backslashes and single quotes are escaped first so the id survives inside the
        // single-quoted JavaScript string. The result is then HTML-escaped because it sits inside
        // a double-quoted onclick attribute.
        String jsTag = escapeHtml(tag.replace("\\", "\\\\").replace("'", "\\'"));
        html.append("<div class=\""+cls+"\" id=\"SECTION"+htmlTag+"\" style=\"display: block;clear:both;width:100%;\">");
        html.append("<table class=\"title menu_bgcolor "+colorClass+"\" cellpadding=\"2\" cellspacing=\"0\">");
        html.append("	<tbody>");
        html.append("	<tr><td width=\"20\">");
        html.append("		<span id=\"SECTION" + htmlTag + "_ICON\" style=\"cursor:pointer;padding:4px;\" onclick=\"toggleInnerSection('SECTION"
                + jsTag + "');\"><i class=\"fa fa-chevron-circle-right\"></i></span>");
        html.append("	  </td>");
        html.append("	  <td align=\"left\">");
        html.append("		<div style=\"margin: 2px; color: inherit !important;\">" + escapeHtml(title) + "</div>");
        html.append("	  </td></tr>");
        html.append("	  </tbody>");
        html.append("</table>");
        // The icon, outer and inner ids all extend the one SECTION<tag> stem that the onclick call
        // passes on.
        html.append("<div class=\"Xtable-responsive\" id=\"SECTION" + htmlTag
                + "_INNER\" style=\"display: none;\">");
        html.append(content);
        html.append("</div>");
        html.append("</div>");
        return html.toString();
    }

    /**
     * Replaces the five characters &, <, >, double quote and single quote with entities, one
     * character at a time, and copies every other character through. A null value becomes the text
     * "null" through String.valueOf.
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
    
    /**
     * Builds, in order, a function summary table with an overall row, the department score box, a
     * style block, and then one collapsible section per function. Each function section holds one
     * collapsible table per CatID prefix. The finished HTML goes into req.mCurrent under
     * GapAssessmentScoringBreakdown, and the return value is only the department score text. An
     * empty map returns "" and stores nothing.
     */
    public static String generateHtmlReport(Request req, Map<String, Control> controlMap) {
    	StringBuilder reportBuilder = new StringBuilder();
        
        if (controlMap.isEmpty()) {
            System.out.println("No data found or file is empty.");
            return "";
        }

        // Sets the sort order of the function rows. A code not in this list has index -1, so it
        // sorts ahead of GV.
        List<String> nistOrder = Arrays.asList("GV", "ID", "PR", "DE", "RS", "RC");
        
        reportBuilder.append("<div style='XXpadding-left: 50px;'>");
    	reportBuilder.append("<div style='width: 80%;text-align:center;margin:auto;'>");
        
        reportBuilder.append("<h3 class='text-left' style='margin: 0px 10px;'>Function Maturity Level</h3>");
        reportBuilder.append("<div class='pb-3 maturity text-nowrap'>");
        reportBuilder.append("<table id=FunctionMaturityTable class='table w-50'>");

        // Holds five %s slots: a tr attribute string, then four cells. The widths only pad the
        // text with spaces inside the cells.
        String fncFormat = "<tr %-10s><td>%-20s</td><td>%-12s</td><td>%-16s</td><td>%-12s</td></tr>%n";
        reportBuilder.append(String.format(fncFormat, "class='avg-row'", "Function", "Policy Score", "Implementation Score", "Reporting Score"));

        // Groups controls by function into a TreeMap ordered by nistOrder position, so rows appear
        // GV to RC whatever the map order is. Each row averages the three scores over that
        // function's controls; policy scores 2, 3 and 4 give 3.00.
        controlMap.values().stream()
            .collect(Collectors.groupingBy(
                Control::getFunction,
                () -> new TreeMap<>(Comparator.comparingInt(nistOrder::indexOf)),
                Collectors.toList()
            ))
            .forEach((code, list) -> {
                double avgP = list.stream().mapToDouble(Control::getPolicyScore).average().orElse(0.0);
                double avgI = list.stream().mapToDouble(Control::getImplementationScore).average().orElse(0.0);
                double avgR = list.stream().mapToDouble(Control::getReportingScore).average().orElse(0.0);
                String fullName = String.format("%s (%s)", funcNames.getOrDefault(code, "Unknown"), code);

                reportBuilder.append(String.format(fncFormat,
                    "",
                    fullName,
                    String.format("%.2f", avgP),
                    String.format("%.2f", avgI),
                    String.format("%.2f", avgR)));
            });

        // The overall figures average over all controls rather than over the function rows, so a
        // function with more controls weighs more. Three controls at 4 plus one at 0 give 3.00,
        // not 2.00.
        double totalP = controlMap.values().stream().mapToDouble(Control::getPolicyScore).average().orElse(0.0);
        double totalI = controlMap.values().stream().mapToDouble(Control::getImplementationScore).average().orElse(0.0);
        double totalR = controlMap.values().stream().mapToDouble(Control::getReportingScore).average().orElse(0.0);
        // The department score averages each control's getCatIdAverage value, and this is the only
        // figure here built from that getter.
        double totalA = controlMap.values().stream().mapToDouble(Control::getCatIdAverage).average().orElse(0.0);
        

        reportBuilder.append(String.format(fncFormat,
            "class='avg-row'",
            "OVERALL MATURITY",
            String.format("%.2f", totalP),
            String.format("%.2f", totalI),
            String.format("%.2f", totalR)));

        reportBuilder.append("</table>");

		// Left-justified in a width of eight, so 2.5 becomes "2.50" followed by four spaces. This
		// padded text is both shown and returned.
		String deptMatScore = String.format("%-8.2f",totalA);
        reportBuilder.append("<div style='height:300px;' class='w-50'>");
        reportBuilder.append("<div class='fw-bold text-center'>Department Maturity Score : " + deptMatScore + "</div>");
        // The target of 3.5 is fixed text, not computed.
        reportBuilder.append("<div class='fw-bold text-center'><span class=targetColor style='display:inline-block;width:12px;height:12px;margin-right:8px;vertical-align:middle;'></span>Target Score : 3.5</div>");
        reportBuilder.append("<div><SUB GapMaturityRadarChart></div>");
        reportBuilder.append("</div>");
        reportBuilder.append("</div>"); // End of flex container
        
        reportBuilder.append("</div>");
        reportBuilder.append("</div>");
        

        // The GVcolor to RCcolor rules style the title bars, which createToggleSection tags using
        // the first two characters of each section name.
        reportBuilder.append("<style>\n")
	        .append("  .maturity table { margin: 5px; background-color: #f4f4f4; text-align: center;  }\n")
	        .append("  .maturity td:first-child,.maturity th:first-child {    text-align: left; }")
	        .append("  div.maturity { display: flex; padding:5px; gap: 20px; }")
	        .append("  th.maturity { margin: 5px; background-color: #f4f4f4; }\n")
	        .append("  td.gapReq { XXmaxwidth: 200px; white-space: wrap; text-align: left;}\n")   
	        .append("  .avg-row { font-weight: bold; background-color: #fafafa; }\n")
	        .append("  .fncGroup { padding-bottom:5px; xpadding-left: 50px;}\n")
	        .append("  .catGroup { padding-top:5px; padding; padding-left: 50px}\n")
	        .append("  table.GVcolor { background: #F9F49D; border: 1px solid #bbb;}\n")
	        .append("  table.IDcolor { background: #4BB2E0; border: 1px solid #bbb;}\n")
	        .append("  table.PRcolor { background: #9292EA; border: 1px solid #bbb;}\n")
	        .append("  table.DEcolor { background: #FAB746; border: 1px solid #bbb;}\n")
	        .append("  table.RScolor { background: #F97367; border: 1px solid #bbb;}\n")
	        .append("  table.RCcolor { background: #7DF49F; border: 1px solid #bbb;}\n")
	        .append("  table.GVcolor td { color: black; }\n")
	        .append("  table.IDcolor td { color: black; }\n")
	        .append("  table.PRcolor td { color: black; }\n")
	        .append("  table.DEcolor td { color: black; }\n")
	        .append("  table.RScolor td { color: black; }\n")
	        .append("  table.RCcolor td { color: black; }\n")
	        .append("</style>\n");
        StringBuilder functionBuilder = new StringBuilder();
        // Group the controls by the CatID prefix; a new function section starts when the function changes
        String[] lastFunctionSeen = {""};

        // Groups by the CatID text before its first hyphen, in first-seen order. "GV.OC-01" gives
        // "GV.OC", and an id without a hyphen forms its own group. Function sections close when
        // the function changes, so one function's prefixes must sit together in map order to share
        // a section.
        controlMap.values().stream()
            .collect(Collectors.groupingBy(
                c -> {
                    String id = c.getCatId();
                    return id.contains("-") ? id.split("-")[0] : id;
                },
                LinkedHashMap::new,
                Collectors.toList()
            ))
            .forEach((prefix, list) -> {
                // Takes the group's function from its first control.
                String currentFunction = list.get(0).getFunction(); 
                StringBuilder html = new StringBuilder();
                // On a function change, the sections gathered so far are wrapped under the
                // previous function before the builder is cleared. The empty starting value skips
                // that wrap for the first group.
                if (!currentFunction.equals(lastFunctionSeen[0])) {
                	if (lastFunctionSeen[0].length()>0) {
                		reportBuilder.append(createToggleSection(lastFunctionSeen[0], functionBuilder.toString(),"fncGroup"));
                	}
                	lastFunctionSeen[0] = currentFunction;
                	functionBuilder.setLength(0); // Clear the builder
                }
                
                // Wrap each CatId group in a div for your custom styling
                html.append("<div class='maturity XXw-50'>");
                html.append("<table class='table text-nowrap'>\n");
                // Table Header
                html.append("  <thead>\n")
                    .append("    <tr>\n")
                    .append("      <th>CatID</th>\n")
                    .append("      <th>Requirement</th>\n")
                    .append("      <th>Inheritance</th>\n")
                    .append("      <th>Policy Score</th>\n")
                    .append("      <th>Implementation Score</th>\n")
                    .append("      <th>Reporting Score</th>\n")
                    .append("      <th>Evidence</th>\n")
                    .append("    </tr>\n")
                    .append("  </thead>\n")
                    .append("  <tbody>\n");

                // Table Body - Rows for each item in the group
                int gapControlContext = 9;
            	// Re-read for each group: the gapControlContext global property replaces the
            	// default 9 passed to doNav. A value that is not an integer string goes to
            	// ExceptionHandler, and the default stays.
            	Properties props = ContextManager.getGlobalProperties(req);
            	if (props.get("gapControlContext")!=null) {
            		try {
            			gapControlContext = Integer.parseInt((String) props.get("gapControlContext"));
            		} catch (Exception ex) {
            			ExceptionHandler.handleException(ex);
            		}
            		
            	}
                for (Control c : list) {
                	// Both icons call doNav with the same context and fit id.
                	String edit = "<i class='fa fa-pencil-square-o fa-lg align-middle pe-1' onclick=\"doNav(event, '"+gapControlContext+"','"+c.getFitId()+"','IFRAME');\"></i>";
                	String view = "<i class='fa fa-angle-double-right fa-lg align-middle pe-1' onclick=\"doNav(event, '"+gapControlContext+"','"+c.getFitId()+"','IFRAME');\"></i>";
                	// A negative getFitId swaps in a disabled icon that only shows an alert, and
                	// the view icon is dropped.
                	if (c.getFitId()<0) {
                		edit = "<i class='fa fa-ban fa-pencil-square-o fa-lg align-middle pe-1' onclick=\"alert('no relationship created yet');\"></i>";
                		view = " ";
                	}
                	
                    // Text fields go through escapeHtml, while the numeric scores are appended
                    // directly.
                    html.append("    <tr>\n")
                        .append("      <td class='gapReportNav'>" + edit + view)
                        .append(escapeHtml(c.getCatId())).append("</td>\n")
                        .append("      <td class=gapReq>").append(escapeHtml(c.getRequirement())).append("</td>\n")
                        .append("      <td>").append(escapeHtml(c.getInheritance())).append("</td>\n")
                        .append("      <td>").append(c.getPolicyScore()).append("</td>\n")
                        .append("      <td>").append(c.getImplementationScore()).append("</td>\n")
                        .append("      <td>").append(c.getReportingScore()).append("</td>\n")
                        .append("      <td>").append(escapeHtml(c.getEvidence())).append("</td>\n")
                        .append("    </tr>\n");
                }

                // Summary Row - Averages
                double avgP = list.stream().mapToDouble(Control::getPolicyScore).average().orElse(0.0);
                double avgI = list.stream().mapToDouble(Control::getImplementationScore).average().orElse(0.0);
                double avgR = list.stream().mapToDouble(Control::getReportingScore).average().orElse(0.0);

                // The summary row reuses the group averages at two decimals, and the Evidence
                // column gets no cell in this row.
                html.append("    <tr class=\"avg-row\">\n")
                    .append("      <td>AVERAGE</td>\n")
                    .append("      <td></td>\n") // Empty for Requirement
                    .append("      <td></td>\n") // Empty for Inheritance
                    .append(String.format("      <td>%.2f</td>\n", avgP))
                    .append(String.format("      <td>%.2f</td>\n", avgI))
                    .append(String.format("      <td>%.2f</td>\n", avgR))
                    .append("    </tr>\n");

                html.append("  </tbody>\n");
                html.append("</table>\n");
                html.append("</div>\n"); // End of maturity div
                
                // Each prefix table goes into the current function's builder, not the report,
                // until the next function change or the final flush writes it out.
                functionBuilder.append(createToggleSection(prefix, html.toString(),"catGroup"));
            });
        
        // Flushes the last function's sections, which the loop never closes because no later
        // change follows them.
        reportBuilder.append(createToggleSection(lastFunctionSeen[0], functionBuilder.toString(),"fncGroup"));
        
        reportBuilder.append("</div>");
        reportBuilder.append("</div>");
        
        // Hands the report HTML back through the request, because callers receive only
        // deptMatScore.
        req.mCurrent.put("GapAssessmentScoringBreakdown", reportBuilder.toString());
        
        return deptMatScore;
    }

    
    /**
     * Reads the CSV at filePath through ZipReader, skips the first line as a header, and returns
     * the controls keyed by CatID in file order. On an IOException the message is printed and the
     * rows read so far are returned.
     */
    public static Map<String, Control> loadControls(String filePath) {
        Map<String, Control> controlMap = new LinkedHashMap<>();
        String lastFunction = "";
        String lastCategory = "";

        try (InputStream is = ZipReader.getInstance("").readFile(filePath);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {

            String line;
            boolean isHeader = true;

            while ((line = br.readLine()) != null) {
                if (isHeader) {
                    isHeader = false;
                    continue;
                }

                // Handle CSV with quotes
                String[] cols = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
                // The split regex breaks only on commas followed by an even number of quote marks,
                // that is, outside quoted fields, and the quote marks stay in the values. The row
                // a,"b,c",d,e yields a, "b,c", d and e. Rows with fewer than four columns are
                // skipped, and only the first four columns are used.
                if (cols.length >= 4) {
                    String currentFunc = cols[0].trim();
                    String currentCat = cols[1].trim();
                    String catId = cols[2].trim();
                    String requirement = cols[3].trim();

                    // Forward Fill Logic: If empty, use the last seen value
                    if (currentFunc.isEmpty()) {
                    	// With rows "GV,Org,GV.OC-01,..." then ",,GV.OC-02,...", the second row
                    	// inherits GV and Org. Blank cells that come before any filled one stay
                    	// empty.
                    	currentFunc = lastFunction;
                    } else {
                    	lastFunction = currentFunc;
                    }

                    if (currentCat.isEmpty()) {
                    	currentCat = lastCategory;
                    } else {
                    	lastCategory = currentCat;
                    }

                    // A repeated CatID replaces the earlier control but keeps its first position
                    // in the LinkedHashMap.
                    controlMap.put(catId, new Control(currentFunc, currentCat, catId, requirement, "", "", -1L,0,0,0 ));
                }
            }
        } catch (IOException | NumberFormatException e) {
            System.err.println("Error reading file: " + e.getMessage());
        }
        return controlMap;
    }

    /**
     * Computes the same averages as generateHtmlReport but writes them as padded text columns with
     * a few HTML tags mixed in. It returns the text and does not touch any request. An empty map
     * prints a notice and returns "".
     */
    public static String analyze(Map<String, Control> controlMap) {
        StringBuilder reportBuilder = new StringBuilder();
        if (controlMap.isEmpty()) {
            System.out.println("No data found or file is empty.");
            return "";
        }

        reportBuilder.append("<h3>Function Maturity Level</h3>");
        
        List<String> nistOrder = Arrays.asList("GV", "ID", "PR", "DE", "RS", "RC");
        
        // Pipes separate four padded columns. The %n line break follows the platform, while the
        // score lines below use \r\n.
        String fncFormat = "%-20s | %-12s | %-16s | %-12s%n";
        reportBuilder.append(String.format(fncFormat, "Function", "Policy", "Implementation", "Reporting"));
        reportBuilder.append("----------------------------------------------------------------------------\n");

        // Function rows use the same nistOrder-sorted grouping as the HTML report.
        controlMap.values().stream()
            .collect(Collectors.groupingBy(
                Control::getFunction,
                () -> new TreeMap<>(Comparator.comparingInt(nistOrder::indexOf)),
                Collectors.toList()
            ))
            .forEach((code, list) -> {
                double avgP = list.stream().mapToDouble(Control::getPolicyScore).average().orElse(0.0);
                double avgI = list.stream().mapToDouble(Control::getImplementationScore).average().orElse(0.0);
                double avgR = list.stream().mapToDouble(Control::getReportingScore).average().orElse(0.0);
                String fullName = String.format("%s (%s)", funcNames.getOrDefault(code, "Unknown"), code);

                reportBuilder.append(String.format(fncFormat,
                    fullName,
                    String.format("%.2f", avgP),
                    String.format("%.2f", avgI),
                    String.format("%.2f", avgR)));
            });

        double totalP = controlMap.values().stream().mapToDouble(Control::getPolicyScore).average().orElse(0.0);
        double totalI = controlMap.values().stream().mapToDouble(Control::getImplementationScore).average().orElse(0.0);
        double totalR = controlMap.values().stream().mapToDouble(Control::getReportingScore).average().orElse(0.0);
        double totalA = controlMap.values().stream().mapToDouble(Control::getCatIdAverage).average().orElse(0.0);
        

        reportBuilder.append("----------------------------------------------------------------------------\n");
        reportBuilder.append(String.format(fncFormat, "OVERALL MATURITY", 
            String.format("%.2f", totalP), 
            String.format("%.2f", totalI), 
            String.format("%.2f", totalR)));
        
        // The department score averages getCatIdAverage over all controls and is padded the same
        // way as in the HTML report.
        reportBuilder.append(String.format("\r\n" +
    			"\r\n" + 
    			"<b> Department Maturity Score : %-8.2f</b>\r\n",totalA));



        String catIdFormat = "%-12s | %-12s | %-18s | %-12s%n";

        // Per-prefix matrices group on the text before the first hyphen in first-seen order, as in
        // the HTML report, but without function sections.
        controlMap.values().stream()
            .collect(Collectors.groupingBy(
                c -> {
                    String id = c.getCatId();
                    return id.contains("-") ? id.split("-")[0] : id;
                },
                LinkedHashMap::new,
                Collectors.toList()
            ))
            .forEach((prefix, list) -> {
            	reportBuilder.append("\r\n--- Matrix for Category: " + prefix + " ---\r\n");
            	reportBuilder.append(String.format(catIdFormat, "CatID", "Policy", "Implementation", "Reporting"));
            	reportBuilder.append("------------------------------------------------------------\n");
                for (Control c : list) {
                	// The raw scores go through %s, so they print in their own toString form
                	// rather than rounded to two decimals.
                	reportBuilder.append(String.format(catIdFormat, 
                        c.getCatId(), 
                        c.getPolicyScore(), 
                        c.getImplementationScore(), 
                        c.getReportingScore()));
                }

                double avgP = list.stream().mapToDouble(Control::getPolicyScore).average().orElse(0.0);
                double avgI = list.stream().mapToDouble(Control::getImplementationScore).average().orElse(0.0);
                double avgR = list.stream().mapToDouble(Control::getReportingScore).average().orElse(0.0);

                reportBuilder.append("------------------------------------------------------------\n");
                reportBuilder.append(String.format(catIdFormat, 
                    "AVERAGE:", 
                    String.format("%.2f", avgP), 
                    String.format("%.2f", avgI), 
                    String.format("%.2f", avgR)));
                
                // The three Overall lines repeat the group averages already printed in the AVERAGE
                // row.
                reportBuilder.append(String.format("\r\n<b> Overall Policy Score : %-8.2f</b>", avgP));
                reportBuilder.append(String.format("\r\n<b> Overall Implementation Score : %-8.2f</b>", avgI));
                reportBuilder.append(String.format("\r\n<b> Overall Reporting Score : %-8.2f</b>", avgR));
                
                reportBuilder.append("\r\n");
                
            });

        

        return reportBuilder.toString();
    }
}
