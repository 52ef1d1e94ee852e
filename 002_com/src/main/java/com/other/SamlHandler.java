/*
 * Handles SAML single sign-on for the web application, both sending users to the identity provider
 * and accepting the SAMLResponse it posts back. process is the entry point: it either answers with
 * a 302 redirect, optionally carrying a deflated AuthnRequest built by buildAuthnRequest, or it
 * checks a posted response in two passes. In the first pass, populateRequest parses the XML with
 * NanoXML and processNode walks it, setting and clearing error flags in req.mCurrent. In the
 * second pass, openSamlProcess unmarshals the XML with OpenSAML, verifies the signature against
 * saml.cer, picks the username, marks the session for login bypass and can create or update users
 * in each track. Configuration comes from saml.cfg through init into static fields shared by all
 * requests, and init also bootstraps OpenSAML, which the marshaller and unmarshaller lookups
 * depend on.
 */
package com.other;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;
import net.n3.nanoxml.XMLWriter;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTime;
import org.opensaml.Configuration;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.SAMLVersion;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml2.core.AuthnContextComparisonTypeEnumeration;
import org.opensaml.saml2.core.AuthnRequest;
import org.opensaml.saml2.core.Issuer;
import org.opensaml.saml2.core.NameIDPolicy;
import org.opensaml.saml2.core.RequestedAuthnContext;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.core.impl.AuthnContextClassRefBuilder;
import org.opensaml.saml2.core.impl.AuthnRequestBuilder;
import org.opensaml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml2.core.impl.NameIDPolicyBuilder;
import org.opensaml.saml2.core.impl.RequestedAuthnContextBuilder;
import org.opensaml.security.SAMLSignatureProfileValidator;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.security.x509.BasicX509Credential;
import org.opensaml.xml.signature.Signature;
import org.opensaml.xml.signature.SignatureValidator;
import org.opensaml.xml.util.XMLHelper;
import org.opensaml.xml.validation.ValidationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Declares no instance fields, so every instance shares the static configuration and caches below;
 * process is the per-request entry point.
 */
public class SamlHandler implements Action, SecurityOverride {

	/**
	 * process sets this formatter to UTC at the start of every call.
	 */
	public static final SimpleDateFormat SAML_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	
	public static String mFitUrl = "TEMP URL";
	/**
	 * Together with mCertificate, caches the contents of okta.cert so readInCertificate reads the
	 * file again only when its timestamp changes.
	 */
	public static long mCertLastModified = -1;
	public static String mCertificate = null;

	/**
	 * These defaults apply only until init reads saml.cfg, which first resets all five fields to
	 * null and then fills them from the file.
	 */
	public static String mRedirectUrl = "https://sso.example/app/saml_app/OKTA_APP_ID/sso/saml";
	public static String mDestination = "http://203.0.113.10:22022/saml2/sso";
	public static String mAudience = "http://203.0.113.10:22022/saml2/sso";
	public static String mIssuer = "http://www.okta.com/OKTA_APP_ID";
	public static String mRelay = null;
	
	/**
	 * Each saml.cfg line is matched against these prefixes with startsWith, and the value is
	 * everything after the first comma.
	 */
	public static final String DESTINATION = "destination";
	public static final String AUDIENCE = "audience";
	public static final String ISSUER = "issuer";
	public static final String REDIRECT_URL = "redirectUrl";
	public static final String RELAY = "relay";
	
	/**
	 * Modification time of the last saml.cfg that was read completely; init returns early while
	 * the file's timestamp still equals it.
	 */
	public static long mConfigLastModified = -1;
	/**
	 * init calls DefaultBootstrap.bootstrap only while this flag is false and SAML is enabled.
	 */
	public static boolean mBootstrapped = false;

	public static Hashtable mTrackAndGroupMembership = null;
	/**
	 * openSamlProcess compares this with the modification time of samlTracksAndGroups.csv.
	 */
	public static long mTrackAndGroupMembershipRead = -1;
	
	/**
	 * Reloads saml.cfg when it has changed and decides BugTrack.mSamlEnabled; a missing file
	 * disables SAML but leaves the static fields as they were.
	 */
	public static void init() {
		File f = new File("saml.cfg");
		if (!f.exists()) {
			BugTrack.mSamlEnabled = false;
			return;
		}
		// An unchanged timestamp keeps both the fields and the enabled state from the previous
		// read.
		if (f.lastModified() == mConfigLastModified)
			return;
		try {
			// Clearing first means a key removed from the file becomes null instead of keeping its
			// old value, and the check below then disables SAML.
			mDestination = mIssuer = mAudience = mRedirectUrl = mRelay = null;
			DataInputStream dis = new DataInputStream(new FileInputStream(f));
			// DataInputStream.readLine turns each byte into one char without charset decoding, so
			// values are read byte for byte rather than as UTF-8.
			String line = dis.readLine();
			while (line != null) {
				int comma = line.indexOf(',');
				String val = line.substring(comma+1);
				// Every line is tested against all five prefixes, and a later line with the same
				// prefix overwrites an earlier one.
				if (line.startsWith(DESTINATION))
					mDestination = val;
				if (line.startsWith(AUDIENCE))
					mAudience = val;
				if (line.startsWith(ISSUER))
					mIssuer = val;
				if (line.startsWith(RELAY))
					mRelay = val;
				if (line.startsWith(REDIRECT_URL))
					mRedirectUrl = val;
				line = dis.readLine();
			}
			dis.close();
			// The timestamp is stored only after a complete read, so a read that fails part way is
			// retried on the next call.
			mConfigLastModified = f.lastModified();
			// If there is no audience line, the audience defaults to the destination.
			if (mAudience == null)
				mAudience = mDestination;
			// Destination, redirect URL and issuer are required; relay is optional.
			if (mDestination == null || mRedirectUrl == null || mIssuer == null)
				BugTrack.mSamlEnabled = false;
			else
				BugTrack.mSamlEnabled = true;
		}
		catch (Exception ex) {
			// A read error disables SAML, and fields not yet read stay null because of the reset
			// above.
			ExceptionHandler.handleException(ex);
			BugTrack.mSamlEnabled = false;
		}
		// A bootstrap failure also disables SAML, because the OpenSAML factories used later depend
		// on it.
		if (BugTrack.mSamlEnabled && !mBootstrapped) {
			try {
				DefaultBootstrap.bootstrap();
			}
			catch (Exception ex) {
				ExceptionHandler.handleException(ex);
				BugTrack.mSamlEnabled = false;
			}
		}
	}

	public static void main(String []args) {
	}



	/**
	 * Bootstraps OpenSAML, parses the given XML string with a namespace-aware parser and prints
	 * the root element's tag name; errors only go to the exception handler.
	 */
	public static void testBuilder(String input) {
		
		try {
			DefaultBootstrap.bootstrap();
			
			// Create a DocumentBuilderFactory for creating an XML Parser
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			
			// Set namespaceAware if your xml has namespaces
			// If this is not set, you will get errors like:
			//    "The prefix "saml2p" for element "saml2p:Response" is not bound."
			factory.setNamespaceAware(true);
			
			// Create an XML Parser
			DocumentBuilder builder = factory.newDocumentBuilder();
			
			// Parse the XML in input string
			StringReader sr = new StringReader(input);
			InputSource is = new InputSource(sr);
			Document document = builder.parse(is);
			
			// Print the name of the root element
			System.out.println(document.getDocumentElement().getTagName());
		}
		catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}
	
	/**
	 * Builds a complete raw HTTP 400 response with the secure headers and an HTML body holding the
	 * message, and stores it under "RAW" in req.mCurrent; process returns right after each call.
	 */
	public static void getSamlErrorResponse(Request req, String error) {
		log(error);
		req.mCurrent.put("RAW", "HTTP/1.1 400\r\n" + WriteWorker.secureHeaders() + "Content-Type: text/html\r\n\r\n" + error);

	}
	
	/**
	 * Loads okta.cert into mCertificate, reading the file again only when nothing has been loaded
	 * yet or the file has changed.
	 */
	public static void readInCertificate() {
		File f = new File("okta.cert");
		if (!f.exists())
			return;
		if (mCertificate != null && f.lastModified() == mCertLastModified)
			return;
		try {
			// Cleared before reading so the join below starts empty; if an exception occurs, the
			// partial text stays and mCertLastModified is not updated, so the next call reads the
			// file again.
			mCertificate = "";
			DataInputStream dis = new DataInputStream(new FileInputStream(f));
			String line = dis.readLine();
			while (line != null) {
				// Lines are joined with CRLF and nothing is added after the last line; lines "A"
				// and "B" give "A\r\nB".
				mCertificate += (mCertificate.length() == 0 ? "" : "\r\n")  + line;
				line = dis.readLine();
				
			}
			dis.close();
			mCertLastModified = f.lastModified();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Second-stage check, run by process only after populateRequest's flags have passed. It fully
	 * unmarshals the response, chooses the username, verifies the signature with saml.cer and then
	 * grants the login. Every failure, including any exception, results in ERROR_KEY_NO_MATCH,
	 * which process turns into a 400 response.
	 */
	public void openSamlProcess(final Request req, final String responseMessage) {
		Base64 base64Decoder = new Base64();
		byte[] base64DecodedByteArray;

		org.opensaml.xml.util.Base64.decode(responseMessage);
		
		// responseMessage is the still-encoded form value; it is decoded here as UTF-8 XML.
		final String samlResponse = new String(org.opensaml.xml.util.Base64.decode(responseMessage), Charset.forName("UTF-8"));
				
		try {
			byte[] xmlBytes = responseMessage.getBytes("UTF-8");
			base64DecodedByteArray = base64Decoder.decode(xmlBytes);
			new ByteArrayInputStream(base64DecodedByteArray);
			
			// Get a document factory
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			
			// Set namespaceAware to true to get a DOM Level 2 tree with nodes containing 
			// namespace information. This is necessary because the schema used for unmarshalling has 
			// namespace information embedded in it and the DependencyManager checks the DOM tree nodes 
			// for namespace information and matching own schema information to DOM tree node information.
			// This check always fails if the DOM node doesn't have namespace information. 
			documentBuilderFactory.setNamespaceAware(true);
			// Refuse DOCTYPE declarations so no external entities are resolved
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			// This creates a non-validating document builder
			// The DocumentBuilder parses XML documents and builds a DOM tree.
			DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
			
			// Parse the input string and produce a DOM tree.
			StringReader sr = new StringReader(samlResponse);
			InputSource source = new InputSource(sr);
			Document document = docBuilder.parse(source);
			Element element = document.getDocumentElement();
			
			// Get an unmarshaller factory to generate the needed unmarshaller. 
			UnmarshallerFactory unmarshallerFactory = Configuration.getUnmarshallerFactory();
			// The unmarshaller is chosen by the root element's qualified name from the registry
			// that bootstrap fills.
			Unmarshaller unmarshaller = unmarshallerFactory.getUnmarshaller(element); 
			
			// Get the OpenSAML XMLObject representation of the response.
			XMLObject responseXmlObj = unmarshaller.unmarshall(element);
		
			// If the root element is not a Response, this cast throws and the catch at the end
			// sets the error flag.
			Response response = (Response) responseXmlObj;
			// Only the first assertion is used; a response with no assertions throws here and ends
			// in the error flag.
			Assertion assertion = response.getAssertions().get(0);
			String subject = assertion.getSubject().getNameID().getValue();
			assertion.getIssuer().getValue();
			assertion.getConditions().getAudienceRestrictions().get(0).getAudiences().get(0).getAudienceURI();
			// The status code is read here only for logging; populateRequest has already flagged
			// failure codes.
			String statusCode = response.getStatus().getStatusCode().getValue();
			// The signature on the response is preferred, and the assertion's own signature is
			// used below only if the response has none.
			Signature sig = response.getSignature();
			String id = response.getID();
			String email = null;
			String firstName = "", lastName = "";

			Hashtable samlProps = new Hashtable();

			// Only the first attribute statement is examined.
			List<Attribute> attributes = assertion.getAttributeStatements().get(0).getAttributes();

			for (Attribute attribute : attributes){
	        	// Names are lower-cased and matched by suffix, so a URI-style name ending in
	        	// "emailaddress" counts as email; for a multi-valued attribute the last value
	        	// wins.
	        	String name = attribute.getName().toLowerCase();
	        	for (XMLObject attributeValue : attribute.getAttributeValues()){
	        		Element attributeValueElement = attributeValue.getDOM();
	        		String value = attributeValueElement.getTextContent();
	        		log("SAML att: " + name + " - " + value);
	        		if (name.endsWith("email") || name.endsWith("emailaddress"))
	        			email = value;
	        		else if (name.endsWith("firstname") || name.endsWith("givenname"))
	        			firstName = value;
	        		else if (name.endsWith("lastname") || name.endsWith("surname"))
	        			lastName = value;
	        		// Every attribute value is kept under its lower-cased name for the
	        		// samlSubjectUseProperty lookup below.
	        		samlProps.put(name, value);
	        	}
			}
			// Examples: "Ann" and "Lee" give "Ann Lee" and "Ann.Lee"; with an empty last name the
			// tag is just "Ann".
			String userTag = firstName + " " + lastName;
			String firstDotLast = firstName + "." + lastName;
			if (firstName.length() == 0)
				userTag = lastName;
			if (lastName.length() == 0)
				userTag = firstName;

			log("Subject:" + subject);
			if (subject.indexOf("@") > 0)
				subject = subject.substring(0, subject.indexOf("@"));
			else if (email != null && email.indexOf("@") > 0 && ContextManager.getGlobalProperties(0).get("samlSubjectUseNameId") == null) // if user is by NameID, then skip replacing user with email
				subject = email.substring(0, email.indexOf("@"));
			
			// samlSubjectUseFirstDotLast overrides both of the choices above.
			if (ContextManager.getGlobalProperties(0).get("samlSubjectUseFirstDotLast") != null)
				subject = firstDotLast;

			// The property names an attribute, and because the keys were lower-cased at 276 only a
			// lower-case name can match. Its value is looked up case-insensitively in each track's
			// user list, and the first track with a match supplies the stored spelling of the
			// username.
			String samlSubjectUseProperty = (String)ContextManager.getGlobalProperties(0).get("samlSubjectUseProperty");
			if (samlSubjectUseProperty != null) {
				String val = (String)samlProps.get(samlSubjectUseProperty);
				if (val != null) {
					Enumeration tracks = ContextManager.getContextList();
					outer:
					while (tracks.hasMoreElements()) {
						int i = ((Integer)tracks.nextElement()).intValue();
						ConfigInfo ci = ContextManager.getConfigInfo(i);
						final Hashtable userList = ci.getHashtable(ConfigInfo.USERS);
						String existingUsername = Login.getUserIgnoreCase(val, userList);
						if (existingUsername != null) {
							subject = existingUsername;
							break outer;
						}
					}
				}
			}
			// A missing or non-numeric accessReviewTrackId leaves -1, which skips the reviewer
			// check.
			int accessReviewTrack = -1;
			try {
				accessReviewTrack = Integer.parseInt(ContextManager.getGlobalProperties(0).getProperty("accessReviewTrackId"));
			}
			catch (Exception e) {
			}
			if (accessReviewTrack >= 0 && email != null && email.indexOf("@") > 0) {
				// A reviewer with existing records keeps the full email address as the username
				// instead of the shortened form.
				if (CustomPage.processCbiAccessReviewCheckIfReviewerExists(accessReviewTrack, subject, email)) {
					log("Access reviewer " + email + " - reviewer has existing records, allowing auth");
					subject = email;
				}
			}

			log("ID:" + id);
			log("User ID:" + subject);
			log("Status Code:" + statusCode);
			
			// Validate the signature
			BasicX509Credential publicCredential = new BasicX509Credential();
			// Without saml.cer nothing can be verified, so the login is refused through the flag.
			File publicKeyFile = new File("saml.cer");
			PublicKey key = null;
			if (!publicKeyFile.exists()) {
				req.mCurrent.put(ERROR_KEY_NO_MATCH, "1");
				return;
			}    
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
			InputStream fileStream = new FileInputStream(publicKeyFile); 
			X509Certificate certificate;
			try {
				certificate = (X509Certificate) certificateFactory.generateCertificate(fileStream);
			}
			finally {
				// The stream is closed even when certificate parsing throws.
				fileStream.close();
			}
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(certificate.getPublicKey().getEncoded());
			// The certificate's public key is rebuilt through an RSA KeyFactory; a key that is not
			// RSA throws and ends in the error flag.
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			key = keyFactory.generatePublic(publicKeySpec);

			if (key != null) {
				publicCredential.setPublicKey(key);
	             if (sig == null)
	            	 sig = assertion.getSignature();
	             if (sig != null) {
	                 log("Validating signature... " + sig);
	                 SignatureValidator signatureValidator = new SignatureValidator(publicCredential);
	                 try {
	                	 // The profile validator checks that the signature's structure follows the
	                	 // SAML signature profile before the cryptographic check with the
	                	 // certificate key.
	                	 new SAMLSignatureProfileValidator().validate(sig);
	                	 signatureValidator.validate(sig);
	                 }
	                 catch (ValidationException ve) {
	                	 log("Signature does not match saml.cer: " + ve.getMessage());
	                	 req.mCurrent.put(ERROR_KEY_NO_MATCH, "1");
	                	 return;
	                 }
	                 log("Signature validated.");
	             }
	             else {
	            	 // A response where neither the response nor the assertion is signed is
	            	 // refused.
	            	 log("No signature on SAML response or assertion");
	            	 req.mCurrent.put(ERROR_KEY_NO_MATCH, "1");
	            	 return;
	             }
			}
			// bypass login and do auto login if no errors were found
			req.mLongTerm.put(Login.BYPASS_LOGIN, subject);
			
			ClientStruct cs = (ClientStruct)req.mCurrent.get("ClientStruct");
			cs.mSamlUserId = subject;
			
			
			// RelayState is the value posted with the response; it is passed to
			// HttpHandler.getRequestFromString together with this request and client.
			String relayState = (String)req.mCurrent.get("RelayState");
			if (relayState != null && relayState.length() > 0) {
				log("SAML relay state: " + relayState);
				HttpHandler.getRequestFromString(relayState, req, cs);
				if (ContextManager.getGlobalProperties(0).get("samlOverrideMainMenuRelay") != null)
					log("RelayState changed (" + relayState + "):" + req.getAttribute("page"));
			}
			// Group names given to every user this method adds.
			final String []groupNames = { "No Access", "Contributors" };
			// Each of these switches is on when its global property exists, whatever its value.
			boolean autoAddUsers = ContextManager.getGlobalProperties(0).get("enableSamlAutoAddUsers") != null;
			boolean samlControlsTracks = ContextManager.getGlobalProperties(0).get("enableSamlControlsTracks") != null;
			boolean samlControlsGroups = ContextManager.getGlobalProperties(0).get("enableSamlControlsGroups") != null;
			// Every user added during this call receives this same generated 32-character
			// password.
			final String randomStrongPassword = EmailPassword.randomString(32);
			
			final File samlTracksAndGroups = new File("samlTracksAndGroups.csv");
			if (samlControlsGroups || samlControlsTracks) {
				if (samlTracksAndGroups == null || !samlTracksAndGroups.exists()) {
					ExceptionHandler.addMessage("User " + subject + " trying to authenticate through SAML, but SAML track/group configuration is not set.");
				}
				if (samlTracksAndGroups.lastModified() > mTrackAndGroupMembershipRead) {
					// csv groups membership file changed, need updating
				}
			}
			// The loop ends immediately unless enableSamlAutoAddUsers is set, so without it no
			// user is added or updated.
			Enumeration tracks = ContextManager.getContextList();
			while (tracks.hasMoreElements()) {
			if (!autoAddUsers)
				break;
				int i = ((Integer)tracks.nextElement()).intValue();
				BugManager bm = ContextManager.getBugManager(i);
				ConfigInfo ci = ContextManager.getConfigInfo(i);
				final Hashtable userList = ci.getHashtable(ConfigInfo.USERS);
				String existingUsername = Login.getUserIgnoreCase(subject, userList);
				// Uses the track's samlAutoAddUsersProfileToCopy if set; otherwise the scan stops
				// at the first user whose entry contains "||admin" after position 0 and who has a
				// profile. Hashtable order decides which admin that is.
				String profileToCopy = ContextManager.getGlobalProperties(i).getProperty("samlAutoAddUsersProfileToCopy");
				for (Enumeration e = userList.keys(); e.hasMoreElements() && profileToCopy == null; ) {
					Object userkey = e.nextElement();
					Object data = userList.get(userkey);
					if (data.toString().indexOf("||admin") > 0) {
						UserProfile up = bm.getUserProfile((String)userkey);
						if (up != null)
							profileToCopy = (String)userkey;
					}
				}												
				if (existingUsername == null) {
					// Disabled tracks skip the license check; in a track where the limit is hit, a
					// message is logged and that track is skipped.
					if (!BugTrack.isDisabledContext(bm.mContextId) && License.getInstance().userLimitHit(userList.size(), bm.getBugList().size())) {
						ExceptionHandler.addMessage("User " + subject + " authenticated through SAML, but unable to add to track " + i + " because it would exceed the limit set by your license.");
						continue;
					}
					// A new user gets default authentication, the random password, the built tag,
					// the email, the two groups and the copied profile template.
					AdminUsers.addUser(req, userList, subject, AdminUsers.AUTH_DEF, randomStrongPassword, userTag, email, "", groupNames, profileToCopy, bm);
				}
				else {
					// For an existing user, a profile is copied from the template if none exists,
					// the email recipient and tag are brought up to date, and the profile is
					// stored every time.
					UserProfile up = bm.getUserProfile(subject);
					if (up == null)
						up = AdminUsers.copyProfile(req, i, subject, profileToCopy);
					
					if (email != null && !email.equals(up.es1.recipient))
						up.es1.recipient = email;
					if (!userTag.equals(up.mUserTag))
						up.mUserTag = userTag;
					bm.storeUser(up);
				}
			}
			cs.mRedirect = null;
		}
		catch (Exception ex) {
			// Any exception during parsing, lookup or user setup ends as the key-mismatch flag, so
			// process answers with a 400 response.
			ExceptionHandler.handleException(ex);
			req.mCurrent.put(ERROR_KEY_NO_MATCH, "1");
		}
	}
	
	
	/**
	 * Writes to the SAML log only when enableSamlLogging is set; the messages can contain whole
	 * SAML responses and attribute values.
	 */
	public static void log(String s) {
			if (ContextManager.getGlobalProperties(0).get("enableSamlLogging") != null)
				SamlExceptionHandler.addMessage(s);
	}
	public static String checkSession(Request req) {
		return checkSession(req.mSessionId);
	}
	
	/**
	 * Returns a diagnostic string such as "Checking session ID abc: mLongTerm found...VALIDSESSION
	 * OK...", and reports an exception when the session's long-term map is missing or has no
	 * VALIDSESSION entry.
	 */
	public static String checkSession(String id) {
		SessionTable.getInstance();
		String ret = "";
		ret = "Checking session ID " + id + ": ";
		try {
			Hashtable longterm = SessionTable.mSessionTable.get(id);
			if (longterm != null) {
				ret += "mLongTerm found...";
				if (longterm.get("VALIDSESSION") != null) {
					ret += "VALIDSESSION OK...";
				}
				else {
					SamlExceptionHandler.handleException(new Exception("VALIDSESSION LOST!!!"));
				}
			}
			else {
				ret += "mLongTerm not found...";
				SamlExceptionHandler.handleException(new Exception("VALIDSESSION LOST!!!"));
			}
		}
		catch (Exception ex) {
			ret += " checkSession failed.";
			SamlExceptionHandler.handleException(ex);
		}
		return ret;
	}
	
	/**
	 * Dispatches a SAML request. A request marked samlRedirect gets a redirect to the identity
	 * provider; a posted SAMLResponse goes through the flag checks and then openSamlProcess; any
	 * other request is sent on to the main menu.
	 */
	public void process(Request req) {
		SAML_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
		log("SamlHandler process");
		// Because this is a constant true, openSamlProcess always runs after the flag checks and
		// the method returns at 610, so the code below it runs only when there is no SAMLResponse.
		final boolean openSaml = true;
			
		String ret = "";
		ClientStruct cs = (ClientStruct)req.mCurrent.get("ClientStruct");
		int track = 0;
		
		String url = cs.mUrl;
		String data ="";
		try {
			// The raw request buffer is decoded as UTF-8 so the HTTP method can be split off
			// below.
			data = cs.mInBuffer.toString("UTF-8");
		}
		catch (java.lang.Exception ex) {
			ExceptionHandler.handleException(ex);
			data = cs.mInBuffer.toString(); // this will cause corrupted data in some situations but at least it will not throw another exception
		}

			// && binds tighter than ||, so this branch runs when the URL contains "samlRedirect"
			// after position 0, or when the request carries a samlRedirect parameter.
			if (url != null && url.indexOf("samlRedirect") > 0 || req.mCurrent.get("samlRedirect") != null) {
				// The relay is the client's own URL when there is one; mRelay is used only when
				// the URL is null, and samlOverrideMainMenuRelay forces mRelay whenever it is
				// configured.
				String relayState = "?page=com.other.MainMenu";
				if (url != null)
					relayState = cs.mUrl;
				else if (mRelay != null)
					relayState = mRelay;
				if (ContextManager.getGlobalProperties(0).get("samlOverrideMainMenuRelay") != null && mRelay != null){
					log("RelayState changed:" + mRelay + ", orig: " + cs.mUrl);
					relayState = mRelay;
				}
				String samlRequest = "";
				if (ContextManager.getGlobalProperties(0).get("samlRedirectRequestTest") != null){
					String request = "<samlp:AuthnRequest ID=\"_f3a712d4-dc34-4940-9fca-f8851d04d6cb\" Version=\"2.0\" IssueInstant=\"2016-10-03T11:55:00Z\" xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\"><Issuer xmlns=\"urn:oasis:names:tc:SAML:2.0:assertion\">https://mydomain.com/Sso/</Issuer></samlp:AuthnRequest>";
					request = "&SAMLRequest=64bit encode!";
				}

				// Example: relay "/x?page=A" becomes "?RelayState=" plus the encoded relay; an
				// empty relay sends no query at all.
				String relay = "?RelayState=" + LocalURLEncoder.encode(relayState) + samlRequest;
				if (relayState.length() == 0)
					relay = "";
				// redirect unauthenticated requests to the mRedirectUrl
				ret = HttpHandler.HTTP_FOUND + "Location: " + mRedirectUrl + relay + "\r\n\r\n";
				// samlRedirectIncludeRequest replaces the plain redirect with one carrying a
				// deflated AuthnRequest; an empty result from buildAuthnRequest keeps the plain
				// redirect.
				if (ContextManager.getGlobalProperties(0).get("samlRedirectIncludeRequest") != null){
					String urlWithSamlReq = buildAuthnRequest(req);
					if (urlWithSamlReq != null && urlWithSamlReq.length() > 0)
						ret = HttpHandler.HTTP_FOUND + "Location: " + urlWithSamlReq + "\r\n\r\n";
				}
				// With logSamlRedirects set, the redirect is reported and the request buffer is
				// marked to be moved to the logs folder on cleanup.
				if (ContextManager.getGlobalProperties(0).get("logSamlRedirects") != null) {
					SamlExceptionHandler.handleException(new Exception("SAML Redirect for page: " + req.getAttribute("page")));
					try {
						cs.mInBuffer.mMoveToLogsOnCleanup = true;
						log("Storing request for session " + req.mSessionId + " that caused SAML redirect in logs folder... " + checkSession(req));
					}
					catch (java.lang.Exception ex) {
						ExceptionHandler.handleException(ex);
					}
				}
				log("Sending SAML redirect : " + ret + ", Request: \r\n" + cs.mInBuffer.toString());
				// The raw 302 response is handed back through "RAW", and no page processing
				// follows.
				req.mCurrent.put("RAW", ret);
				return;
			}
		// The HTTP method is the text before the first space; a buffer with no space makes
		// substring throw out of process.
		String function = data.substring(0, data.indexOf(' '));
		log("SamlHandler " + function + ": " + url + ", Request: \r\n" + cs.mInBuffer.toString());
		ret += ", \"fitReceived\" : \"" + "RestHandler " + function + ": " + url;
		
		data = data.substring(data.indexOf("\r\n\r\n")+4);
		// The SAMLResponse form value is decoded here for populateRequest, while the encoded
		// original is kept for the inflate fallback and for openSamlProcess.
		if (req.mCurrent.get("SAMLResponse") != null) {
			String orig = (String)req.mCurrent.get("SAMLResponse");
			String samlResponse = new String(org.opensaml.xml.util.Base64.decode(orig), Charset.forName("UTF-8"));
			populateRequest(req, samlResponse, orig);
			
			// The checks run in a fixed order, and only the first flag found is reported. Six
			// flags start set and are cleared by processNode on success; the status, missing-date
			// and old-date flags are set only when a problem is found.
			if (req.mCurrent.get(ERROR_MISSING_OR_WRONG_ASSERTION_ID) != null) {
				getSamlErrorResponse(req, "Request is missing assertion ID.");
				return;
			}
			if (req.mCurrent.get(ERROR_MISSING_OR_WRONG_NAMEID) != null) {
				getSamlErrorResponse(req, "Request NameID is missing or incorrect.");
				return;
			}
			if (req.mCurrent.get(ERROR_NO_SIGNATURE) != null) {
				getSamlErrorResponse(req, "Request is missing signature.");
				return;
			}
			if (req.mCurrent.get(ERROR_WRONG_DESTINATION) != null) {
				getSamlErrorResponse(req, "Request specifies an incorrect destination.");
				return;
			}
			if (req.mCurrent.get(ERROR_STATUSCODE_FAILURE) != null) {
				getSamlErrorResponse(req, "Request StatusCode is 'Failure' or 'urn:oasis:names:tc:SAML:2.0:status:Requester'.");
				return;
			}
			if (req.mCurrent.get(ERROR_MISSING_NOTONORAFTER_OR_NOTBEFORE) != null) {
				getSamlErrorResponse(req, "Request is missing NotBefore and/or NotOnOrAfter attribute.");
				return;
			}
			if (req.mCurrent.get(ERROR_OLD_NOTBEFORE_OR_NOTONORAFTER) != null) {
				getSamlErrorResponse(req, "Request NotBefore or NotOnOrAfter attribute too far in the past.");
				return;
			}
			if (req.mCurrent.get(ERROR_WRONG_ISSUER) != null) {
				getSamlErrorResponse(req, "Request specifies an incorrect issuer.");
				return;
			}
			if (req.mCurrent.get(ERROR_WRONG_AUDIENCE) != null) {
				getSamlErrorResponse(req, "Request specifies an incorrect audience.");
				return;
			}
			if (openSaml)
				openSamlProcess(req, orig);
			
			// Any failure inside openSamlProcess, not only a certificate mismatch, is reported
			// with this message.
			if (req.mCurrent.get(ERROR_KEY_NO_MATCH) != null) {
				getSamlErrorResponse(req, "Request certificate does not match expected certificate.");
				return;
			}
			
			if (openSaml)
				return;
		}
		
		// no SAML response: fall back to the main menu
		long ptr = System.currentTimeMillis();
		
		String samlRequest = "  <samlp:AuthnRequest" +
		"xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\"" +
		"xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\"" +
		"ID=\"identifier_1\"" +
		"Version=\"2.0\"" +
		"IssueInstant=\"2015-07-27T17:32:30\"" +
		"AssertionConsumerServiceIndex=\"0\"" +
		"><saml:Issuer>https://sp.example.com/SAML2</saml:Issuer>" +
        "<samlp:NameIDPolicy " +
			" AllowCreate=\"true\" " +
			" Format=\"urn:oasis:names:tc:SAML:2.0:nameid-format:transient\"/>" +
		"</samlp:AuthnRequest>";
	samlRequest = new String(org.opensaml.xml.util.Base64.encodeBytes(samlRequest.getBytes(), org.opensaml.xml.util.Base64.DONT_BREAK_LINES));

	String relayState = "fit_token";
    String method = "post";
    ret = "<form method=\"" + method + "\" action=\"" + "http://idp.oktadev.com" + "\">" +
        "<input type=\"hidden\" name=\"SAMLRequest\" value=\"" + samlRequest + "\" />" +
        "<input type=\"hidden\" name=\"RelayState\" value=\"" + relayState + "\" />" +
        "<input type=\"submit\" value=\"Submit\" /></form>";
	log("No SAML request found??");
	// The page is forced to the main menu in req.mCurrent before the handler chain runs again, so
	// whatever page was requested is replaced.
	req.mCurrent.put("page", "com.other.MainMenu");
	HttpHandler.getInstance().processChain(req);
	
	}

	/**
	 * Keys stored in req.mCurrent; only whether a key is present matters, not its value.
	 */
	public static final String ERROR_NO_SIGNATURE = "ERROR_NO_SIGNATURE";
	public static final String ERROR_KEY_NO_MATCH = "ERROR_KEY_NO_MATCH";
	public static final String ERROR_WRONG_DESTINATION = "ERROR_WRONG_DESTINATION";
	public static final String ERROR_WRONG_ISSUER = "ERROR_WRONG_ISSUER";
	public static final String ERROR_WRONG_AUDIENCE = "ERROR_WRONG_AUDIENCE";
	public static final String ERROR_MISSING_NOTONORAFTER_OR_NOTBEFORE = "ERROR_MISSING_NOTONORAFTER_OR_NOTBEFORE";
	public static final String ERROR_OLD_NOTBEFORE_OR_NOTONORAFTER = "ERROR_OLD_NOTBEFORE_OR_NOTONORAFTER";
	public static final String ERROR_MISSING_OR_WRONG_NAMEID = "ERROR_MISSING_OR_WRONG_NAMEID";
	public static final String ERROR_MISSING_OR_WRONG_ASSERTION_ID = "ERROR_MISSING_OR_WRONG_ASSERTION_ID";
	public static final String ERROR_STATUSCODE_FAILURE = "ERROR_STATUSCODE_FAILURE";
	
	/**
	 * Presets six error flags, parses the response with NanoXML and lets processNode clear or set
	 * flags. If the XML does not parse, orig is treated as base64 of deflated XML and inflated.
	 * When it returns early or hits an exception, the preset flags stay, so process reports
	 * "Request is missing assertion ID." first.
	 */
	public void populateRequest(Request req, String content, String orig) {
		req.mCurrent.put(ERROR_MISSING_OR_WRONG_ASSERTION_ID, "1");
		req.mCurrent.put(ERROR_MISSING_OR_WRONG_NAMEID, "1");
		req.mCurrent.put(ERROR_NO_SIGNATURE, "1");
		req.mCurrent.put(ERROR_WRONG_DESTINATION, "1");
		req.mCurrent.put(ERROR_WRONG_ISSUER, "1");
		req.mCurrent.put(ERROR_WRONG_AUDIENCE, "1"); // sets first pre-emptive error message that will be removed if the field was successfully validated
		log("SAML request:\n" + content);
		IXMLParser parser = null;
		IXMLReader reader = null;
		IXMLElement xml = null;
		int contextId = 0;
		try {
			parser = XMLParserFactory.createDefaultXMLParser();
			// Text before an "<?xml" declaration, found case-insensitively, is skipped; without a
			// declaration parsing starts at the beginning.
			int startIndex = content.toLowerCase().indexOf("<?xml");
			if (startIndex == -1)
				startIndex = 0;
			// A document with a DOCTYPE is refused before any parsing, leaving every preset flag
			// set.
			if (content.indexOf("<!DOCTYPE") >= 0) {
				log("SAML request with a document type declaration refused");
				return;
			}
			reader = StdXMLReader.stringReader(content.substring(startIndex));
		    parser.setReader(reader);		    
		    
		    try {
			    xml = (IXMLElement)parser.parse();
		    }
		    catch (Exception ex) {
				// A parse failure is taken to mean the value was deflated before base64 encoding,
				// so the encoded original is decoded again here.
				log("SAML request is compressed...\n");
				Base64 base64Decoder =  new Base64();
				byte[] base64DecodedByteArray;
				byte[] xmlBytes = orig.getBytes("UTF-8");
				base64DecodedByteArray = base64Decoder.decode(xmlBytes);
				try {
					// The first attempt expects raw deflate without a zlib header. inflate falls
					// back to altInflate, which expects a zlib header, and a ZipException from
					// that path leads to a second attempt with nowrap false.
					content = new String(inflate(base64DecodedByteArray, true), Charset.forName("UTF-8"));
				}
				catch (ZipException ex2) {
					content = new String(inflate(base64DecodedByteArray, false), Charset.forName("UTF-8"));
				}
				
				log("Inflated request: \n" + content);
				// The inflated text gets the same DOCTYPE refusal as the plain text.
				if (content.indexOf("<!DOCTYPE") >= 0) {
					log("SAML request with a document type declaration refused");
					return;
				}
				reader = StdXMLReader.stringReader(content);
				parser.setReader(reader);
			    xml = (IXMLElement)parser.parse();
		    }
		    IXMLElement current = xml;
		    // Only logged; a null tree makes processNode throw, and the catch below leaves the
		    // preset flags set.
		    if (current == null || current.isLeaf())
		    	log("SAMLResponse empty?");
		    processNode(current, current, req, null);
		}
		catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}
	
	/**
	 * Inflates the byte array with java.util.zip.Inflater, falling back to altInflate on failure.
	 * @param bytes
	 * @param nowrap
	 * @return
	 * @throws IOException
	 */
    private static byte[] inflate(byte[] bytes, boolean nowrap) throws IOException {
        Inflater decompressor = null;
        ByteArrayOutputStream out = null;
        try {
            // With nowrap true the Inflater expects raw deflate data with no zlib header or
            // checksum; with false it expects the zlib wrapper.
            decompressor = new Inflater(nowrap);
            decompressor.setInput(bytes);
            // Create an expandable byte array to hold the decompressed data
            out = new ByteArrayOutputStream(bytes.length);

            // Decompress the data
            byte[] buf = new byte[1024];
            while (!decompressor.finished()) {
                try {
                    // Because all input was supplied at once, a zero count before finishing means
                    // the Inflater needs more input or a dictionary, so the data is retried
                    // through altInflate.
                    int count = decompressor.inflate(buf);
                    out.write(buf, 0, count);
                    if (count == 0) {
                    	return altInflate(bytes);
                    }
                } catch (DataFormatException e) {
                	ExceptionHandler.handleException(e);
                	System.out.println("DataFormatException while inflating " + e);
                	return altInflate(bytes);
                } catch (Exception e) {
                	ExceptionHandler.handleException(e);
                	System.out.println("Unexpected Exception while inflating " + e);
                	return altInflate(bytes);
                } catch (Throwable e) {
                	System.out.println("Unexpected Throwable while inflating " + e);
                	return altInflate(bytes);
                }
            }
            return out.toByteArray();
        } finally {
            if (decompressor != null) {
                decompressor.end();
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                
            }
        }
    }
    

    /**
     * Inflates the byte array using the java.util.zip.InflaterInputStream.
     * @param encodedBytes
     * @return
     * @throws IOException if an IO error occurred
     */
    protected static byte[] altInflate(final byte[] encodedBytes) throws IOException {
    	// InflaterInputStream uses a default Inflater, which expects the zlib header. Bad data
    	// surfaces as a ZipException, which is reported and rethrown to the caller.
    	log("AltInflate Processing... ");
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InflaterInputStream iis = null;
        byte[] buf = new byte[1024];
        try {
            // decompress the bytes
            bais = new ByteArrayInputStream(encodedBytes);
            iis = new InflaterInputStream(bais);

            // Reads in 1 KB chunks until end of stream, which is -1.
            int count = iis.read(buf);
            while (count != -1) {
                baos.write(buf, 0, count);
                count = iis.read(buf);
            }
            return baos.toByteArray();
        } catch (IOException ex) {
        	ExceptionHandler.handleException(ex);
            throw ex;
        } finally {
            if (iis != null) {
                try {
                    iis.close();
                } catch (IOException e) {}
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {}
            }
        }
    }

    /** flags a date older than 2 hours, and one outside the validity window: a NotOnOrAfter already passed, or a NotBefore still to come */
    public static void checkOldDates(Request req, String att, boolean notOnOrAfter) {
		if (att != null) {
			try {
				// Joda's DateTime parses an ISO-8601 string; a value that cannot be parsed ends in
				// the catch below and is flagged.
				long attDateLong = new DateTime(att).getMillis();
				long now = new Date().getTime();
				// dates older than 2 hours are rejected
				if (attDateLong < now - (2 * 60 * 60 * 1000)) {
					req.mCurrent.put(ERROR_OLD_NOTBEFORE_OR_NOTONORAFTER, 1);
				}
				// the identity provider's clock may differ from this server's by up to 3 minutes
				long skew = 3 * 60 * 1000;
				// With now at 12:00:00, a NotOnOrAfter of 11:58 passes and 11:57 is flagged; a
				// NotBefore of 12:02 passes and 12:04 is flagged.
				if (notOnOrAfter ? attDateLong <= now - skew : attDateLong > now + skew)
					req.mCurrent.put(ERROR_OLD_NOTBEFORE_OR_NOTONORAFTER, 1);
			}
			catch (Exception ex) {
				ExceptionHandler.handleException(ex);
				req.mCurrent.put(ERROR_OLD_NOTBEFORE_OR_NOTONORAFTER, 1);
			}
		}
    }
    /**
     * Runs through a received XML tree, validates the SAML fields it finds and stores each element's content in req.mCurrent, so it can be accessed via req.getAttribute()
     * @param body
     * @param node
     * @param req
     * @param useKey
     */
    private static void processNode(final IXMLElement body, final IXMLElement node, final Request req, String useKey) {
    	// Get the name of the current node ex: <samlp:Status>...</samlp:Status>
    	String key = node.getName(); // in this case, "samlp:Status"
    	String content = node.getContent(); // in this case, "..."
		// The lookup matches only a lower-case "id". useKey is null from populateRequest and is
		// passed unchanged through the recursion, so such a node and its whole subtree are
		// skipped.
		String id = node.getAttribute("id"); // in case of <Response id="4747474-dgtgdg4-dsgdf" />
		if (id != null && useKey == null)
			return;

		// Element names are lower-cased before comparing, so the checks ignore case.
		if (key != null) {
			if (content == null)
				content = "";
			content = SoapHandler.fixLineTerminators(content);
			// Only status-code elements are logged here, truncated to their first 150 characters.
			if (key.toLowerCase().indexOf("statuscode") >= 0
					|| key.toLowerCase().indexOf("asdasdasd509") >= 0)
				log("SamlHandler found key: " + key + " " + node.getAttributes() + " val=" + content.substring(0, content.length() <= 150 ? content.length() : 150));
			if ("response".equals(key.toLowerCase())) {
				String destination = node.getAttribute("Destination");
				// A missing Destination attribute is null and counts as a mismatch; on a mismatch
				// the whole tree is written to the log.
				if (mDestination.equals(destination))
					req.mCurrent.remove(ERROR_WRONG_DESTINATION);
				else {
					log("Wrong destination: " + destination);
					log("Expected: " + mDestination);
					try {
						StringWriter sw = new StringWriter();
						XMLWriter writer = new XMLWriter(sw);
						writer.write(body);
						log(sw.toString());
					}
					catch (Exception e) {
					}
				}
			}
			// Every SubjectConfirmationData and Conditions element needs NotOnOrAfter, and
			// Conditions also needs NotBefore; one bad element flags the whole response.
			if ("subjectconfirmationdata".equals(key.toLowerCase()) || "conditions".equals(key.toLowerCase())) {
				String att = node.getAttribute("NotOnOrAfter");
				if (att != null)
					checkOldDates(req, att, true);
				else
					req.mCurrent.put(ERROR_MISSING_NOTONORAFTER_OR_NOTBEFORE, "1");
				if ("conditions".equals(key.toLowerCase())) {
					att = node.getAttribute("NotBefore");
					if (att != null)
						checkOldDates(req, att, false);
					else
						req.mCurrent.put(ERROR_MISSING_NOTONORAFTER_OR_NOTBEFORE, "1");
				}
			}
			// Issuer and audience flags are only ever cleared, so a single exact match among
			// several such elements is enough; the content is compared untrimmed.
			if ("issuer".equals(key.toLowerCase()) && mIssuer.equals(content))
				req.mCurrent.remove(ERROR_WRONG_ISSUER);
			if ("statuscode".equals(key.toLowerCase())) {
				String att = node.getAttribute("Value");
				if (att != null && "Failure".equals(att) || "urn:oasis:names:tc:SAML:2.0:status:Requester".equals(att)) {
					req.mCurrent.put(ERROR_STATUSCODE_FAILURE, "1");
				}

			}
			if ("audience".equals(key.toLowerCase()) && mAudience.equals(content))
				req.mCurrent.remove(ERROR_WRONG_AUDIENCE);
			// Only the presence of a Signature element is checked here; the cryptographic check
			// happens in openSamlProcess.
			if ("signature".equals(key.toLowerCase()))
				req.mCurrent.remove(ERROR_NO_SIGNATURE);
			if ("assertion".equals(key.toLowerCase())) {
				String att = node.getAttribute("ID");
				if (att != null)
					req.mCurrent.remove(ERROR_MISSING_OR_WRONG_ASSERTION_ID);
			}
			// Whitespace-only NameID content does not clear the flag.
			if ("nameid".equals(key.toLowerCase())) {
				if (content != null && content.trim().length() > 0)
					req.mCurrent.remove(ERROR_MISSING_OR_WRONG_NAMEID);
			}
			// Elements named "item" are stored under their parent's name, and under an "Array"
			// parent the caller's useKey is used instead.
			if (useKey != null && node.getParent().getName().equals("Array"))
				key = useKey;
			else if (key.toLowerCase().equals("item"))
				key = node.getParent().getName();
			
			// If a key is populated more than once, all of its values are
			// collected in a Vector stored under "INTERNALV:" + key

			if (req.mCurrent.get(key) != null) {
				Vector v = (Vector)req.mCurrent.get("INTERNALV:" + key);
				if (v == null) {
					v = new Vector();
					v.addElement(req.mCurrent.get(key));
				}
				v.addElement(content);
				req.mCurrent.put("INTERNALV:" + key, v);
			}
			req.mCurrent.put(key, content);
		}
		// The tree is walked depth first, with children in document order.
		if (node.hasChildren()) {
			for (Enumeration e = node.enumerateChildren(); e.hasMoreElements(); ) {
				IXMLElement criteria = (IXMLElement)e.nextElement();
				processNode(body, criteria, req, useKey);
			}
		}
	}
    
    /**
     * Builds an AuthnRequest with OpenSAML builders, marshals it to XML, deflates it raw,
     * base64-encodes it without line breaks and URL-encodes it, then appends it with a relay
     * parameter to mRedirectUrl. It returns "" on failure, and process then keeps the plain
     * redirect.
     */
    public String buildAuthnRequest(Request req) {
		try {
		  Configuration.getBuilderFactory();
		  
	      // The ID is "id" followed by the current milliseconds, so two requests built in the same
	      // millisecond share an ID.
	      String randId = "id" + (new java.util.Date().getTime());
	      log("Random ID: " + randId);

		  IssuerBuilder issuerBuilder = new IssuerBuilder();
	      Issuer issuer = issuerBuilder.buildObject("urn:oasis:names:tc:SAML:2.0:assertion", "Issuer", "samlp");
	      // The destination serves both as this service's issuer name and, below, as the assertion
	      // consumer URL.
	      issuer.setValue(mDestination);
	      
	      NameIDPolicyBuilder nameIdPolicyBuilder = new NameIDPolicyBuilder();
	      NameIDPolicy nameIdPolicy = nameIdPolicyBuilder.buildObject();
	      nameIdPolicy.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:persistent");
		  if (ContextManager.getGlobalProperties(0).get("samlEnableSPNameQualifier") != null){
			  String sp = mDestination;
			  String altSp = (String)ContextManager.getGlobalProperties(0).get("samlEnableSPNameQualifier"); 
			  // A samlEnableSPNameQualifier value longer than one character is used as the
			  // qualifier; a value such as "1" falls back to mDestination.
			  if (altSp.length() > 1) {
				  sp = altSp;
			  }
	    	  nameIdPolicy.setSPNameQualifier(sp);
		  }
	      nameIdPolicy.setAllowCreate(true);

	      AuthnContextClassRefBuilder authnContextClassRefBuilder = new AuthnContextClassRefBuilder();
	      
	      AuthnContextClassRef authnContextClassRef = authnContextClassRefBuilder.buildObject("urn:oasis:names:tc:SAML:2.0:assertion", "AuthnContextClassRef", "saml");
	      // When disablePasswordProtectedTransport is set, neither the class reference nor the
	      // RequestedAuthnContext is added, as checked again at 983.
	      if (ContextManager.getGlobalProperties(0).get("disablePasswordProtectedTransport") == null){
	      authnContextClassRef.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
	      }
	      else {
	    	  log("Disabled SAML PPT");
	      }
			
	      RequestedAuthnContextBuilder requestedAuthnContextBuilder = new RequestedAuthnContextBuilder();
	      RequestedAuthnContext requestedAuthnContext = requestedAuthnContextBuilder.buildObject();
	      requestedAuthnContext.setComparison(AuthnContextComparisonTypeEnumeration.EXACT);
	      requestedAuthnContext.getAuthnContextClassRefs().add(authnContextClassRef);
		  DateTime issueInstant = new DateTime();
		 
		  AuthnRequestBuilder authRequestBuilder = new AuthnRequestBuilder();
		  AuthnRequest authRequest = authRequestBuilder.buildObject("urn:oasis:names:tc:SAML:2.0:protocol", "AuthnRequest", "samlp");
		  
		  authRequest.setForceAuthn(false);
		  authRequest.setIsPassive(false);
		  authRequest.setIssueInstant(issueInstant);
		  authRequest.setProtocolBinding("urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST");

		  authRequest.setAssertionConsumerServiceURL(mDestination);

		  authRequest.setIssuer(issuer);
		  // samlDisableNameIDPolicy leaves out the persistent-format NameIDPolicy.
		  if (ContextManager.getGlobalProperties(0).get("samlDisableNameIDPolicy") == null)
			  authRequest.setNameIDPolicy(nameIdPolicy);
		  if (ContextManager.getGlobalProperties(0).get("disablePasswordProtectedTransport") == null){
			  log("Enabled SAML PPT");
			  authRequest.setRequestedAuthnContext(requestedAuthnContext);
		  }
		  else {
			  log("Disabled SAML PPT");
		  }
		  authRequest.setID(randId);
		  authRequest.setVersion(SAMLVersion.VERSION_20);
		  String stringRep = authRequest.toString();
		  log("New AuthnRequestImpl: " + stringRep);
		  log("Assertion Consumer Service URL: " + authRequest.getAssertionConsumerServiceURL());

		  // The marshaller comes from the registry that DefaultBootstrap fills.
		  Marshaller marshaller = Configuration.getMarshallerFactory().getMarshaller(authRequest);
		  Element authDOM = marshaller.marshall(authRequest);

		  StringWriter rspWrt = new StringWriter();
		  XMLHelper.writeNode(authDOM, rspWrt);
		  String messageXML = rspWrt.toString();
		  log("buildAuthnRequest: " + messageXML);

		   // nowrap true produces raw deflate with no zlib header, matching what populateRequest's
		   // first inflate attempt expects.
		   Deflater deflater = new Deflater(Deflater.DEFLATED, true);
		   ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		   DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream, deflater);
		  
		   // The XML is encoded with the platform default charset.
		   deflaterOutputStream.write(messageXML.getBytes());
		   deflaterOutputStream.close();
		   String samlResponse = org.opensaml.xml.util.Base64.encodeBytes(byteArrayOutputStream.toByteArray(), org.opensaml.xml.util.Base64.DONT_BREAK_LINES);

		   new String(byteArrayOutputStream.toByteArray());
	       // URL encoding turns the base64 characters "+", "/" and "=" into "%2B", "%2F" and
	       // "%3D".
	       samlResponse = URLEncoder.encode(samlResponse);
	       
		   String actionURL = mFitUrl;
		  
		   log("Converted AuthRequest: " + messageXML);
		 // The relay is the default main-menu query, then mRelay if configured, then the client's
		 // URL when that request was a samlRedirect.
		 String	relayState = "?page=com.other.MainMenu";
			if (mRelay != null)
				relayState = mRelay;
			
			ClientStruct cs = (ClientStruct)req.mCurrent.get("ClientStruct");
			String origUrl = null;
			if (cs != null)
				origUrl = cs.mUrl;
			if (origUrl != null && (origUrl.indexOf("samlRedirect") > 0 || req.mCurrent.get("samlRedirect") != null)) {
				relayState = origUrl;
				log("SAML request using relay " + relayState);
			}
			else
				log("SAML request using default relay " + relayState);
				
			// Example: a redirect URL that already contains "?app=1" gets "&SAMLRequest=" appended
			// instead of "?SAMLRequest=".
			String joiner = "?";
			if (mRedirectUrl.contains("?")){
				joiner = "&";
			}
			
			String relayString;
			// samlRelayString renames the relay parameter, and samlPingone forces the name below
			// and puts mDestination in front of the relay value.
			relayString = relayString = (String)ContextManager.getGlobalProperties(0).get("samlRelayString"); 
			if (relayString == null){
				relayString = "RelayState";
			}
			
			boolean pingOne = false;
			if (ContextManager.getGlobalProperties(0).get("samlPingone") != null){
				pingOne = true;
				relayString = "TARGET"; // PingOne uses TARGET instead of RelayState
			}
			
			// Result shape: mRedirectUrl + "?SAMLRequest=<encoded request>&RelayState=<encoded
			// relay>".
			String samlRequest = joiner + "SAMLRequest=" + samlResponse + "&" +  relayString + "=" + LocalURLEncoder.encode((pingOne ? mDestination : "") + relayState);
			// samlDisableSamlRequest sends the bare redirect URL with neither parameter.
			if (ContextManager.getGlobalProperties(0).get("samlDisableSamlRequest") != null){
				samlRequest = "";
			}
			return mRedirectUrl + samlRequest;
		} catch (MarshallingException e) {
			ExceptionHandler.handleException(e);
			return "";
		} catch (UnsupportedEncodingException e) {
			ExceptionHandler.handleException(e);
			return "";
		} catch (IOException e) {
			ExceptionHandler.handleException(e);
			return "";
		}
   }

    }
