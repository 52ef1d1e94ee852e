/*
 * Holds constant text shared across the application as fields read straight from other classes:
 * the activation endpoint, the product title, brand and domain strings, website and help links, a
 * long list of links to related product pages, and the label for the one supported input format.
 * LoadingDialog_1 uses messageboxtitle as its confirm-dialog title, and PdfMerger writes Brand
 * into PDF metadata fields that are left empty. Most fields are public static and not final, so a
 * class that assigns one changes the value that every later reader sees.
 */
package Activation;

/**
 * Static fields are read through the class name with no object; the fields declared without static
 * further down exist only on an instance, so reading them needs new All_Data().
 */
public class All_Data {
	
	/** All activation tool related variables  !Do not change this!*/
	public static String ToolUri = System.getProperty("activation.url", "https://www.activation.example/activation-tool/examplesoft-mac-pdf-management-software-activation.php?");
	
	/** All notification dialog tool related variables  !Do not change this!*/
	public static String version = " 22.11";
	/**
	 * Shown as the title of the stop-scanning confirmation in LoadingDialog_1.
	 */
	public static String messageboxtitle = "Examplesoft PDF Manager for Mac";
	public static int Lictype = 3;
	/**
	 * PdfMerger substitutes this for an Author, Subject or Title that is null or empty when it
	 * writes the merged file's metadata.
	 */
	public static String Brand = "Examplesoft";
	public static String domain = "examplesoft.example";
	
	/** All website related variables  !Do not change this!*/
	public static String buyurl = "https://www.examplesoft.example/management-software/mac/pdf-manger/buy.php";
	public static String infourl = "https://www.examplesoft.example/management-software/mac/pdf-manger/" ;			//About
	public static String helpurl = "https://www.examplesoft.example/management-software/mac/pdf-manger/how-it-works.html";
	public static String websiteurl = "https://www.examplesoft.example/";
	
	/** All help related variables  !Do not change this!*/
	public static String helpuri = "http://messenger.providesupport.com/messenger/YOUR_ACCOUNT_ID.html";
	
	/** Recovery links */
	public static String pdfrecovery = "https://www.othersoft.example/pdf-repair.html";
	/**
	 * These links have neither static nor an access modifier, so each is a per-object field
	 * visible only to classes in the Activation package.
	 */
	String enableimapgmail = "https://www.othersoft.example/how-to/enable-imap-gmail";
	String allowlesssecureappgmail = "https://www.othersoft.example/gmail-backup/allow-less-secure-apps.html";
	String turnofftwostepverificationyahoo = "https://www.othersoft.example/yahoo-backup/how-to-turn-off-two-step-verification-in-yahoo-mail.html";
	String generatethirdpartypassyahoo = "https://www.othersoft.example/yahoo-backup/how-to-generate-third-party-app-access-passwords-yahoo.html";
	String createnewpasswordfor365 = "https://www.othersoft.example/office365-backup/create-new-password-for-office-365.html";
	String multifatcorauthicationfor365 = "https://www.othersoft.example/office365-backup/disable-multi-factor-authentication-office-365.html";
	String createnewpasswordforhotmail = "https://www.othersoft.example/hotmail-backup/create-app-password-hotmail.html";
	String createapppasswordforaol = "https://www.othersoft.example/aol-backup/add-two-step-verification-and-create-aap-pwd-for-aol.html";
	String turnofftwostepverificationgmail = "https://www.othersoft.example/gmail-backup/turn-on-two-step-verification.html";
	String turnofftwostepverificationZohoMail = "https://www.othersoft.example/zoho-backup/create-app-password-for-zoho-mail.html";
	String turnofftwostepverificationYandexMail = "https://yandex.com/support/passport/authorization/app-passwords.html";
	/**
	 * Static but package-private: All_Data.mailMigration can be read without an instance, but only
	 * from classes in the Activation package.
	 */
	static String mailMigration = "https://www.othersoft.example/email-migration-software/";
	/**
	 * From here on the links are public static again, so classes in other packages, such as code,
	 * can read them by class name.
	 */
	public static String pstreccoverylink = "https://www.othersoft.example/outlook-pst-repair.html";
	public static String Psttonsflink = "https://www.othersoft.example/outlook-pst-repair.html";
	public static String nsftopstflink = "https://www.othersoft.example/nsf-to-pst/";
	public static String edbreccoverylink = "https://www.othersoft.example/edb-to-pst-converter/";
	public static String ostreccoverylink = "https://www.othersoft.example/ost-recovery.html";
	public static String ost = "https://www.othersoft.example/convert-ost-to-pst-online.html";
	public static String gmail = "https://www.othersoft.example/gmail-backup/";
	public static String yahoo = "https://www.othersoft.example/yahoo-backup/";
	public static String imap = "https://www.othersoft.example/imap-backup/";
	public static String aol = "https://www.othersoft.example/ost-recovery.html";
	public static String office = "https://www.othersoft.example/office365-backup/";
	public static String officeBkprestore = "https://www.othersoft.example/office365-backup/";
	public static String olm = "https://www.othersoft.example/convert-olm-to-pst.html";
	public static String mbox = 	"https://www.othersoft.example/mbox-migrator/";
	public static String eml =	"https://www.othersoft.example/eml-converter/";
	public static String emlx =	"https://www.othersoft.example/ost-recovery.html";
	public static String msg =	"https://www.othersoft.example/msg-converter/";
	public static String zoho =	"https://www.othersoft.example/zoho-backup/";
	public static String icloud ="https://othersoft.example/icloud-mail-backup/";
	public static String opera =	"https://www.othersoft.example/opera-mail-backup/l";
	public static String thunderbird =	"https://www.othersoft.example/thunderbird-backup/";
	public static String hotmail =	"https://www.othersoft.example/hotmail-backup/";
	public static String mailldir =	"https://www.othersoft.example/maildir-converter/";
	public static String godaddy =	"https://www.othersoft.example/godaddy-backup/";
	public static String hostgator =	"https://www.othersoft.example/hostgator-backup/";
	public static String yandex =	"https://www.othersoft.example/yandex-backup/";
	public static String amazon =	"https://www.othersoft.example/amazon-workmail-backup/";
	public static String pst2office =	"https://www.othersoft.example/import-pst-to-office365/";
	public static String mbox2office =	"https://www.othersoft.example/mbox-to-office-365/";
	public static String edbpst =	"https://www.othersoft.example/edb-to-pst-converter/";
	
	/**
	 * Instance arrays with one entry each; the image path starts with a slash, so
	 * Class.getResource resolves it from the classpath root, like the other icon paths in this
	 * program.
	 */
	String sop[]= new String[]{ "Message File (.msg)"};
	String sop_img[]={"/msg-cb.png"};
	/**
	 * Same text as the single entry of sop, but public and static, so it can be read without
	 * building an object.
	 */
	public static String input_default = "Message File (.msg)"; 
}
