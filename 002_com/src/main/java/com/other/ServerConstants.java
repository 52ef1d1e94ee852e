/*
 * Holds global settings as mutable statics: flags that start false, and strings naming the jar,
 * the page classes, the product name and links, the item label and the rich-text editor.
 */
package com.other;

public class ServerConstants {
    public static boolean DUPLICATECHECK = false; // Duplicate Check boolean
    public static boolean PASSIT = false;

    public static boolean JUNIT = false;

    public static String JARFILENAME="fit.jar";
    public static String INSTALLPAGE = "com.other.FitInstall"; // Fit Install Page
    public static String CHOOSETEMPLATE = "";
    public static String DEFAULTPAGE = "com.other.Default"; // Default Page
    public static String MAINPAGE = "com.other.MainMenu"; // Main Screen       

    public static String PRODNAME = "ATS";
    public static String PRODURL = "http://www.vendor.example/";
    /**
     * The HTML version line keeps the <SUB sVersion> and <SUB VERSION> markers as literal text.
     */
    public static String PRODVERSION ="<font size=-3><A  style=\"font-size: 90%;\" href=\"http://www.vendor.example/\">FBT <SUB sVersion>: <SUB VERSION></A></font>";     
    public static String BUGS = "items";
 
    public static String SUPPORTURL = "http://www.vendor.example/support/faq.html";

    public static String RTFEDITOR = "CKEDITOR";
        

}
