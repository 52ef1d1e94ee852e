/*
 * Holds the product's shared settings as static fields: display strings, the version, the page and
 * mail addresses opened by AboutDialog, the theme colour used by dialogs and buttons, and the
 * output-format tables. The public and protected fields are not final, so any class can reassign
 * them at run time. Readers such as AboutDialog and UtilityClass fetch the current value when they
 * build a component, so a change affects only components built afterwards. A few fields are
 * instance fields and are reachable only through an AllData object.
 */
package Activation;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class AllData {
	
	public static final Color hvrcolor = null;
	
	/**
	 * The activation address can be overridden at launch with -Dactivation.url=...; the property
	 * is read once, when AllData is first loaded, so setting it later does not change this field.
	 */
	public static String ToolUri=System.getProperty("activation.url", "https://orders.example/activation-tool/acme-mac-pdf-bates-numbering-tool-activation.php?");
	/**
	 * Keeps a leading space; AboutDialog appends it directly after its padded "Version" text.
	 */
	public static String version=" 26.4";
	public static String messageboxtitle="Acme PDF Bates Numbering Tool";
	public static int Lictype = 3; 
	public static String Brand = "Acme";
	public static String buyurl = "https://www.acme.example/pdf-bates-numbering/how-it-works.html";
    public static String infourl = "https://www.acme.example/pdf-bates-numbering/";
    public static String helpurl = "https://www.acme.example/pdf-bates-numbering/how-it-works.html";
	public static String domain = "globex.example";
	public static String orderTFvalue = "CIGPDFBATMAC";
	public static String websiteurl = "https://www.acme.example";
	public static String helpuri = "http://messenger.providesupport.com/messenger/YOUR_CHAT_ID.html";
	public static String pdfrecovery="";
	public static String updatedExeUrl="https://www.acme.example/demo-version/acme-pdf-bates-num-mac.dmg";
	public static String updateSoftware = "https://www.acme.example/pdf-bates-numbering/";
	
	/**
	 * These are instance fields, unlike the static ones around them, so they exist only on an
	 * AllData object and cannot be read as AllData.name.
	 */
	String enableimapgmail = "https://www.globex.example/how-to/enable-imap-gmail";
	String allowlesssecureappgmail = "https://www.globex.example/gmail-backup/allow-less-secure-apps.html";
	String turnofftwostepverificationyahoo = "https://www.globex.example/yahoo-backup/how-to-turn-off-two-step-verification-in-yahoo-mail.html";
	String generatethirdpartypassyahoo = "https://www.globex.example/yahoo-backup/how-to-generate-third-party-app-access-passwords-yahoo.html";
	String createnewpasswordfor365 = "https://www.globex.example/office365-backup/create-new-password-for-office-365.html";
	String multifatcorauthicationfor365 = "https://www.globex.example/office365-backup/disable-multi-factor-authentication-office-365.html"; 
	String createnewpasswordforhotmail = "https://www.globex.example/hotmail-backup/create-app-password-hotmail.html"	;
	String createapppasswordforaol = "https://www.globex.example/aol-backup/add-two-step-verification-and-create-aap-pwd-for-aol.html";	
	String turnofftwostepverificationgmail = "https://www.globex.example/gmail-backup/turn-on-two-step-verification.html";
	String turnofftwostepverificationZohoMail = "https://www.globex.example/zoho-backup/create-app-password-for-zoho-mail.html";
	String turnofftwostepverificationYandexMail = "https://yandex.com/support/passport/authorization/app-passwords.html";
	/**
	 * Package-private static, so it is visible only to classes in Activation.
	 */
	static String mailMigration = "https://www.globex.example/email-migration-software/";
	
	public static String pstreccoverylink = "https://www.globex.example/outlook-pst-repair.html";
	public static String Psttonsflink = "https://www.globex.example/outlook-pst-repair.html";
	public static String nsftopstflink = "https://www.globex.example/nsf-to-pst/";
	public static String edbreccoverylink = "https://www.globex.example/edb-to-pst-converter/";
	public static String ostreccoverylink = "https://www.globex.example/ost-recovery.html";
	public static String ost = "https://www.globex.example/convert-ost-to-pst-online.html";
	public static String gmail =  "https://www.globex.example/gmail-backup/";
	public static String yahoo =  "https://www.globex.example/yahoo-backup/";
	public static String imap =  "https://www.globex.example/imap-backup/";
	public static String aol =  "https://www.globex.example/ost-recovery.html";
	public static String office = "https://www.globex.example/office365-backup/";
	public static String officeBkprestore = "https://www.globex.example/office365-backup/";
	public static String olm =  "https://www.globex.example/convert-olm-to-pst.html";
	public static String mbox =  "https://www.globex.example/mbox-migrator/";
	public static String eml =  "https://www.globex.example/eml-converter/";
	public static String emlx =  "https://www.globex.example/ost-recovery.html";
	public static String msg =  "https://www.globex.example/msg-converter/";
	public static String zoho =  "https://www.globex.example/zoho-backup/";
	public static String icloud =  "https://globex.example/icloud-mail-backup/";
	public static String opera =  "https://www.globex.example/opera-mail-backup/l";
	public static String thunderbird =  "https://www.globex.example/thunderbird-backup/";
	public static String hotmail =  "https://www.globex.example/hotmail-backup/";
	public static String mailldir =  "https://www.globex.example/maildir-converter/";
	public static String godaddy =  "https://www.globex.example/godaddy-backup/";
	public static String hostgator =  "https://www.globex.example/hostgator-backup/";
	public static String yandex =  "https://www.globex.example/yandex-backup/";
	public static String amazon =  "https://www.globex.example/amazon-workmail-backup/";
	public static String pst2office =  "https://www.globex.example/import-pst-to-office365/";
	public static String mbox2office =  "https://www.globex.example/mbox-to-office-365/";
	public static String edbpst =  "https://www.globex.example/edb-to-pst-converter/";
	
	/**
	 * Parallel to output_img: index i of each array describes the same format, e.g. index 5 pairs
	 * eml with /eml-cb.png. Both arrays hold 23 entries, so adding a format means inserting into
	 * both at the same position.
	 */
	public static String[] output_data= {"docx","doc","html","xml","mobi","eml","msg","rtf","jpeg","png","gif","bmp","tga","ppm","tiff","emf","txt","xlsx","xls","epub","svg","ppt","pptx"};
	public static String[] output_img= {"/docx-cb.png","/doc-cb.png","/html-cb.png","/xml.png","/mobi.png","/eml-cb.png","/msg-cb.png","/rtf.png","/jpeg.png","/png-cb.png","/gif-cb.png","/bmp.png","/tga.png","/ppm.png","/tiff-cb.png","/emf.png","/txt-cb.png","/xlsx.png","/xls.png","/epub.png","/svg.png","/ppt.png","/pptx.png"};
	/**
	 * sop and sop_img are a one-entry instance pair with the same index pairing; input_default
	 * repeats sop[0].
	 */
	String[] sop= {"Message File (.msg)"};
	String[] sop_img= {"/msg-cb.png"};
	public static String input_default = "Message File (.msg)";
	
	public static String exploremoreproducts="https://www.acme.example/#";
	/**
	 * Protected, so it is visible throughout the Activation package; AboutDialog opens it from its
	 * licence button.
	 */
	protected static String eulaLink = "https://www.acme.example/pdf/eula.pdf";
	public static String copyRightName = "© Acme Corp. All Rights Reserved.";
	/**
	 * Theme colour for the filled header bars in AboutDialog, and for the text, border and hover
	 * fill of buttons styled by UtilityClass.
	 */
	public static Color frcolor = new Color(40, 83, 165);
	public static String brand="Acme";
	/**
	 * Not assigned in this class; while it is null, buttons styled by UtilityClass get a null
	 * font, which in AWT means they inherit their container's font.
	 */
	public static Font dflt;
	public static String salemailid="sales@acme.example";
	protected static String getProductCode = "Acme"; 
	/**
	 * Created when AllData is first loaded. Static fields initialise in textual order, so
	 * messageboxtitle above already holds its text; reassigning messageboxtitle later does not
	 * change this label.
	 */
	public static  JLabel demoCondition = new JLabel("<html>Thank you for choosing <b>" + AllData.messageboxtitle
			+ "</b>.<br>You’re using the trial version <b>(50 emails per folder limit)</b>.<br>Upgrade now to unlock unlimited conversion and full feature access.</html>", SwingConstants.CENTER);
}
