/*
 * Holds the application's shared static settings (product title, version, web addresses, UI limits
 * and the current licence type) and derives a few values from them. getUiVisibleLimit reads the
 * live licence code from LicenseManager and writes its result back into GLOBAL_UI_LIMIT. The
 * feature checks combine Lictype with StartingFrameController.isDemo.
 */
package com.valredex.pst.activation;

import java.awt.Color;

/**
 * This class contains the Static variables.
 * 
 *
 */
public class AllData {
	public static Color frcolor = new Color(92,132,243);
	public static Color hvrcolor = new Color(0,138,198);
	/**
	 * Shown as the Version row of the About dialog's product card.
	 */
	public static String version = "V-26.10";
	public static int GLOBAL_UI_LIMIT = 20000;
	public static int UI_VISIBILITY_LIMIT = 20000;
	public static String helpuri = "http://messenger.providesupport.com/messenger/CHAT_ACCOUNT_ID.html";
	
	public static String Brand = "sysinfotools";
	public static String exploremoreproducts = "https://www.toolvendor.example/product-main.php";
	public static boolean upgradeCheck = false;
	public static int Lictype = 0;
	public static String input_default = "Message File (.msg)";
	public static String projectTitle;
	public static String messageboxtitle = "Acme PST Viewer Tool";
	protected static String orderTFvalue = "DRSPSTVIEWORD";
	/**
	 * The activation.url system property, if set, replaces the built-in default; it is read only
	 * once, when this class is initialised.
	 */
	public static String ToolUri = System.getProperty("activation.url", "https://activation.orderdesk.example/activation-tool/pst-viewer-activation.php?");
	
	public static String buyurl = "https://www.recoveryshop.example/buy-pst-viewer.php";
	public static String infourl = "https://www.toolvendor.example/duplicate-file-finder-and-remover.php";
	public static String helpurl = "https://www.viewerproduct.example/pst-viewer-tool/how-it-works.php";
	
	public static String eula = "https://www.recoveryshop.example/pdf-file/eula.pdf";
	public static String mail = "Mailto:sales@recoveryshop.example";
	public static String copyRightName = "© Acme. All Rights Reserved.";
	public static String websiteurl = "https://www.viewerproduct.example/pst-viewer-tool/";
	public static String update = "https://www.downloadhost.example/demo-version/PST-Viewer.exe";	
	
	public static String domain = "recoveryshop.example";
	
	
	
	public static String getDemoConditionMessage() {
	    // The five strings from getDemoConditionMessageParts concatenate to exactly this text, so
	    // any wording change must be made in both places.
	    return AllData.messageboxtitle
	         + " will backup/convert only 100 mails per folder in trial version.\n\nPurchase licensed edition for converting all mails data.";
	}
	
	/**
	 * Returns the demo condition message split into five parts.
	 */
	public static String[] getDemoConditionMessageParts() {
	    // The limit phrase sits alone in the third element, so a caller can style it separately
	    // from the rest.
	    return new String[]{
	        AllData.messageboxtitle,
	        " will backup/convert only ",
	        "100 mails per folder",
	        " in trial version.\n\n",
	        "Purchase licensed edition for converting all mails data."
	    };
	}
	
	/**
     * Returns the UI visible limit for the current license code.
     */
	public static int getUiVisibleLimit() {
        int currentCode = LicenseManager.getCurrentLicenseCode();

        // Codes of 1 and below, including 0, give 20000; any higher code gives 10000000 (code 2
        // gives 10000000). The result also overwrites GLOBAL_UI_LIMIT.
        if (currentCode <= 1) {
            GLOBAL_UI_LIMIT = 20000;
        } else {
        	GLOBAL_UI_LIMIT = 10000000;
        }
        
        System.out.println("UI Visible Limit: " + GLOBAL_UI_LIMIT + " (Live License Code=" + currentCode + ")");
        
        return GLOBAL_UI_LIMIT;
    }
	
	/**
     * Feature access control by license type.
     */
	public static boolean isPstEnabled() {
        // Lictype 0 or demo mode enables PST; otherwise any Lictype of 1 or more does, so only a
        // negative Lictype outside demo mode returns false.
        if (Lictype == 0 || StartingFrameController.isDemo)
            return true;

        return Lictype >= 1;
    }
	
	public static boolean isOstEnabled() {
        // Outside demo mode, OST needs Lictype of 2 or more: Lictype 1 returns false, while
        // Lictype 3 returns true.
        if (Lictype == 0 || StartingFrameController.isDemo)
            return true;

        return Lictype > 1;
    }
}
