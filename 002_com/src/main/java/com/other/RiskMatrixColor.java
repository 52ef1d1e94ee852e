/*
 * Chooses risk matrix cell colours and legend names for each context from global properties.
 * setRiskColorsForContext reads colour overrides, builds three-band and five-band arrays and
 * points colorArray at one of them. riskColor then maps a risk coefficient to a colour, using a
 * scheme picked by flags in the global properties of context 0. One instance per context id is
 * built and cached in a static table, so property changes take effect only after resetColors.
 */
package com.other;

import java.util.Hashtable;
import java.util.Properties;

public class RiskMatrixColor {
    /**
     * Defaults for the three-band scheme; RED, YELLOW and GREEN are replaced by the context's
     * RiskMgrColorRed, RiskMgrColorYellow and RiskMgrColorGreen properties when set.
     */
    public String ORANGE = "#ff8000";
    public String RED = "red";
    public String YELLOW = "#ffef00";
    public String GREEN = "limeGreen";

    /**
     * LIGHTRED and LIGHTGREEN fill the fourth and second of the five OTTAWARISK bands.
     */
    public String LIGHTRED = "#FF456D";
    public String LIGHTGREEN = "limegreen";
    
    //NoirLabColors
    public String NoirLabCol4  = "#c00000";
    public String NoirLabCol3  = "#ff0000";
    public String NoirLabCol2  = "#ffc000";
    public String NoirLabCol1  = "#ffff00";
    public String NoirLabCol0  = "#00b050";
    
    /**
     * colorArray and colorNamesArray point at the active pair, either the three-band or the
     * five-band arrays, and are what riskColorArray returns and the five-band riskColor methods
     * index.
     */
    public String colorArray[];
    public String colorArray3[];
    public String colorArray5[];
    public String colorNamesArray[];
    public String colorNamesArray3[];
    public String colorNamesArray5[];
    /**
     * Legend labels giving the coefficient ranges of the five bands used by
     * riskColorEsaNoirLab5x5.
     */
    public String colorNamesArray5Legend[];
    
    public void setRiskColorsForContext(int contextId) {

        RiskMatrixColor riskHash = new RiskMatrixColor();

        Properties customProp = ContextManager.getGlobalProperties(contextId);
        Properties defaultProp = ContextManager.getGlobalProperties(0);
        if (customProp.get("RiskMgrColorRed")!=null) RED = (String)customProp.get("RiskMgrColorRed");
        if (customProp.get("RiskMgrColorYellow")!=null) YELLOW = (String)customProp.get("RiskMgrColorYellow");
        if (customProp.get("RiskMgrColorGreen")!=null) GREEN = (String)customProp.get("RiskMgrColorGreen");
        
        //Ottawa Coloring - add alpha channel to colors
        if (defaultProp.get("OTTAWARISK") !=null) {
        	LIGHTRED = "rgba(255,0,0,0.5);";
        	LIGHTGREEN = "rgba(0,255,0,0.5);";
        }
        
        // The LightRed and LightGreen properties are applied after the OTTAWARISK alpha colours,
        // so they take precedence over them.
        if (customProp.get("RiskMgrColorLightRed")!=null) LIGHTRED = (String)customProp.get("RiskMgrColorLightRed");
        if (customProp.get("RiskMgrColorLightGreen")!=null) LIGHTGREEN = (String)customProp.get("RiskMgrColorLightGreen");

        //colors which appear in the cells of the risk matrix table
        colorArray3 = new String[] { GREEN, YELLOW, RED };
        //names of colors, which appear in the legend of the risk matrix
        colorNamesArray3 = new String[] { "Low", "Medium", "High" };
        //default NoirLab color scheme
        colorArray5 = new String[] { NoirLabCol0, NoirLabCol1, NoirLabCol2, NoirLabCol3,NoirLabCol4 };
        colorNamesArray5 = new String[] { "Very Low", "Low", "Medium", "High", "Very High" };
        colorNamesArray5Legend = new String[] { "1-9", "10-15", "16-19", "20-22", "23-25" };
        // Three bands are the default. The checks below can switch to five; when OTTAWARISK is "1"
        // the five colours are rebuilt from the resolved base and light colours, replacing the
        // NoirLab set, whereas any OTTAWARISK value at all only changes the light colours.
        colorArray = colorArray3;
        colorNamesArray = colorNamesArray3;
        //5x5 risk matrix
        if ("5".equals(customProp.get("numRiskMatrixColors"))) {
        	// set5Color copies array references only, so it must run after colorArray5 and
        	// colorNamesArray5 are built.
        	set5Color();
        }
        if ("1".equals(defaultProp.get("OTTAWARISK"))) {
        	colorArray5 = new String[] { GREEN, LIGHTGREEN, YELLOW, LIGHTRED, RED };
        	colorNamesArray5 = new String[] { "Very Low", "Low", "Medium", "High", "Very High" };
        	set5Color();
        	
        }
    }
    
    public void set5Color(){
    	colorArray = colorArray5;
        colorNamesArray = colorNamesArray5;
    }

    public String[] riskColorArray() {
        return colorArray;
    }


    public String[] riskColorNamesArray() {
        return colorNamesArray;
    }

    public String riskColor(final int consequence, final int likelihood, final int riskCoefficient) {
    	
    	// The scheme is chosen from the global properties in this order: ESANOIRLAB, OTTAWARISK
    	// (with five colours), ESARISKMGR, then the default bands. A coefficient of 0 or less always yields an empty
    	// string.
    	Properties defaultProp = ContextManager.getGlobalProperties(0);
    	//5x5 risk matrix
        if (defaultProp.get("ESANOIRLAB") != null) {
        	if (colorArray.length == 5) {
        		return riskColorEsaNoirLab5x5(consequence, likelihood, riskCoefficient);
        	}
        	
        	return riskColorEsaNoirLab(consequence, likelihood, riskCoefficient);
        }else if(defaultProp.get("OTTAWARISK") != null && colorArray.length == 5){
        	return riskColorOttawaRisk(consequence, likelihood, riskCoefficient);
        } else if (defaultProp.get("ESARISKMGR") != null) {
            return riskColorESA(consequence, likelihood, riskCoefficient);
        } else {
            // Default bands: 13 and above red, 5 to 12 yellow, 1 to 4 green, so a coefficient of
            // 12 is yellow and 13 is red.
            if (riskCoefficient > 12) {
                return RED;
            } else if (riskCoefficient >= 5) {
                return YELLOW;
            } else if (riskCoefficient > 0) {
                return GREEN;
            } else {
                return "";
            }
        }
    }
    
    public String riskColorESA(final int consequence, final int likelihood, final int riskCoefficient) {
    	
    	//use green if 0 or for the 2,2 cell
    	if (riskCoefficient > 12) {
    		return RED;
    	} else if ((riskCoefficient >= 4) && !((likelihood == 2) && (consequence == 2))) {
    		return YELLOW;
    	} else if (riskCoefficient > 0) {
    		return GREEN;
    	} else {
    		return "";
    	}
    }
    
    public String riskColorEsaNoirLab(final int consequence, final int likelihood, final int riskCoefficient) {
    	// Three bands: 20 and above red, 10 to 19 yellow, 1 to 9 green.
    	if (riskCoefficient > 19) {
    		return RED;
    	} else if (riskCoefficient > 9) {
    		return YELLOW;
    	} else if (riskCoefficient > 0) {
    		return GREEN;
    	} else {
    		return "";
    	}
    }
    
    //5x5 risk matrix
    public String riskColorEsaNoirLab5x5(final int consequence, final int likelihood, final int riskCoefficient) {
    	// Coefficients 1-9, 10-15, 16-19, 20-22 and 23 upward map to indexes 0 to 4, so 21 gives
    	// colorArray[3]; riskColor calls this only when colorArray has five entries.
    	if (riskCoefficient > 22) {
    		return colorArray[4];
    	} else if (riskCoefficient > 19) {
    		return colorArray[3];
    	} else if (riskCoefficient > 15) {
    		return colorArray[2];
    	} else if (riskCoefficient > 9) {
    		return colorArray[1];
    	} else if (riskCoefficient > 0) {
    		return colorArray[0];
    	} else {
    		return "";
    	}
    }

    public String riskColorOttawaRisk(final int consequence, final int likelihood, final int riskCoefficient) {

    	// Bands five wide: 1-4, 5-9, 10-14, 15-19 and 20 upward map to indexes 0 to 4, so 15 gives
    	// colorArray[3].
    	if (riskCoefficient > 19) {
    		return colorArray[4];
    	} else if (riskCoefficient > 14) {
    		return colorArray[3];
    	} else if (riskCoefficient > 9) {
    		return colorArray[2];
    	} else if (riskCoefficient > 4) {
    		return colorArray[1];
    	} else if (riskCoefficient > 0) {
    		return colorArray[0];
    	} else {
    		return "";
    	}
    }
    
    /**
     * Cache of one RiskMatrixColor per context, keyed by the boxed context id.
     */
    static Hashtable riskColorHash = new Hashtable();
    //use a static lookup to not have to reinit for every cell
    
    public static RiskMatrixColor initializeRiskColors(int contextId) {
    	RiskMatrixColor rmc = (RiskMatrixColor) riskColorHash.get(contextId);
    	if (rmc != null) {
    		return rmc;
    	}
    	//the RiskMatrix Cell colors can be customized by adding config parameters
    	//RiskMgrColorRed
    	//RiskMgrColorYellow
    	//RiskMgrColorGreen
    	rmc = new RiskMatrixColor();
    	// Context 0 is applied first and the requested context second. A colour property unset in
    	// contextId keeps the value from context 0, but the band arrays and the three-or-five
    	// choice are rebuilt from the second pass alone.
    	rmc.setRiskColorsForContext(0);
        rmc.setRiskColorsForContext(contextId);
        riskColorHash.put(contextId, rmc);
        return rmc;
    	
    }
    
    public static RiskMatrixColor resetColors(int contextId) {
    	// Removing the cached entry makes the following initializeRiskColors call read the
    	// properties again and cache a new instance.
    	riskColorHash.remove(contextId);
    	return initializeRiskColors(contextId);
    	
    }
    
    public static String[] riskColorArray(int contextId) {
    	RiskMatrixColor rmc = initializeRiskColors(contextId);
    	return rmc.colorArray;
    }
    
    public static String[] riskColorNamesArray(int contextId) {
    	RiskMatrixColor rmc = initializeRiskColors(contextId);
    	return rmc.colorNamesArray;
    }
    
    /**
     * Each static helper resolves the cached instance for the context, building it on first use,
     * then reads from it.
     */
    public static String riskColor(int contextId, final int consequence, final int likelihood, final int riskCoefficient) {
    	RiskMatrixColor rmc = initializeRiskColors(contextId);
        return rmc.riskColor(consequence, likelihood, riskCoefficient);
    }
}
