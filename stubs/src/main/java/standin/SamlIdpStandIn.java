package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in for a SAML 2.0 identity provider, the outside sign-in service that the server's
 * single sign-on (com.other.SamlHandler) sends users to. A plain stand-in of a sign-in service:
 * it has one signed-in user, given when it starts, and no login form of its own.
 *
 * GET /sso (the server's saml.cfg "redirectUrl") answers, as an identity provider does, with an
 * HTML form that the browser posts to the server's assertion consumer URL (saml.cfg
 * "destination"): SAMLResponse is a base64 SAML 2.0 Response for the user, signed with
 * RSA-SHA256 (the JDK's XML signature API) by a key made with the JDK's keytool, and the
 * request's RelayState is handed back. The issuer is url() + "/idp" (saml.cfg "issuer"), the
 * audience is the consumer URL; writeCertificate gives the server its saml.cer.
 * It listens on loopback only and records the RelayState of every request it receives.
 */
public class SamlIdpStandIn implements AutoCloseable {

    public static final String STORE_PASSWORD = "changeit";

    private final HttpServer server;
    private final String consumerUrl;
    private final String userEmail;
    private final PrivateKey key;
    private final X509Certificate certificate;
    private final List<String> relayStates = new CopyOnWriteArrayList<>();

    /**
     * @param port        port to listen on (0: any free one)
     * @param consumerUrl the server's assertion consumer URL, e.g. http://127.0.0.1:8800/saml2/sso
     * @param userEmail   the signed-in user, e.g. admin@example.test
     * @param keyStore    PKCS12 file for the signing key (made if it does not exist)
     */
    public SamlIdpStandIn(int port, String consumerUrl, String userEmail, File keyStore) throws Exception {
        this.consumerUrl = consumerUrl;
        this.userEmail = userEmail;
        if (!keyStore.exists()) {
            makeKeyStore(keyStore);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        key = (PrivateKey) store.getKey("idp", STORE_PASSWORD.toCharArray());
        certificate = (X509Certificate) store.getCertificate("idp");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sso", this::sso);
        server.start();
    }

    /** http://127.0.0.1:PORT */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** the sign-in URL the server redirects to (saml.cfg redirectUrl) */
    public String ssoUrl() {
        return url() + "/sso";
    }

    /** the identity provider's entity id (saml.cfg issuer) */
    public String issuer() {
        return url() + "/idp";
    }

    /** the RelayState of each sign-in request received, in order */
    public List<String> relayStates() {
        return Collections.unmodifiableList(relayStates);
    }

    /** writes the signing certificate (PEM), the server's saml.cer */
    public void writeCertificate(File file) throws Exception {
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        Files.writeString(file.toPath(), pem);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void sso(HttpExchange ex) throws IOException {
        String relayState = "";
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).equals("RelayState")) {
                    relayState = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        relayStates.add(relayState);
        byte[] body;
        int status = 200;
        try {
            String response = Base64.getEncoder().encodeToString(signedResponse().getBytes(StandardCharsets.UTF_8));
            body = ("<!DOCTYPE html>\n<html><body onload=\"document.forms[0].submit()\">\n"
                    + "<form method=\"post\" action=\"" + escape(consumerUrl) + "\">\n"
                    + "<input type=\"hidden\" name=\"SAMLResponse\" value=\"" + response + "\">\n"
                    + "<input type=\"hidden\" name=\"RelayState\" value=\"" + escape(relayState) + "\">\n"
                    + "<input type=\"submit\" value=\"Continue\">\n</form>\n</body></html>\n").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = ("Could not sign the response: " + e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** a SAML 2.0 Response for the signed-in user, the Response element signed (enveloped signature) */
    String signedResponse() throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        String instant = df.format(new Date(now));
        String notBefore = df.format(new Date(now - 60_000));
        String notAfter = df.format(new Date(now + 5 * 60_000));
        String responseId = "_" + UUID.randomUUID();
        String login = userEmail.indexOf('@') > 0 ? userEmail.substring(0, userEmail.indexOf('@')) : userEmail;
        String xml = "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
                + " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"" + responseId + "\" Version=\"2.0\""
                + " IssueInstant=\"" + instant + "\" Destination=\"" + escape(consumerUrl) + "\">"
                + "<saml:Issuer>" + escape(issuer()) + "</saml:Issuer>"
                + "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
                + "<saml:Assertion ID=\"_" + UUID.randomUUID() + "\" Version=\"2.0\" IssueInstant=\"" + instant + "\">"
                + "<saml:Issuer>" + escape(issuer()) + "</saml:Issuer>"
                + "<saml:Subject><saml:NameID Format=\"urn:oasis:names:tc:SAML:1.1:nameid-format:emailAddress\">"
                + escape(userEmail) + "</saml:NameID>"
                + "<saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\">"
                + "<saml:SubjectConfirmationData NotOnOrAfter=\"" + notAfter + "\" Recipient=\"" + escape(consumerUrl) + "\"/>"
                + "</saml:SubjectConfirmation></saml:Subject>"
                + "<saml:Conditions NotBefore=\"" + notBefore + "\" NotOnOrAfter=\"" + notAfter + "\">"
                + "<saml:AudienceRestriction><saml:Audience>" + escape(consumerUrl) + "</saml:Audience></saml:AudienceRestriction>"
                + "</saml:Conditions>"
                + "<saml:AuthnStatement AuthnInstant=\"" + instant + "\"><saml:AuthnContext><saml:AuthnContextClassRef>"
                + "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport"
                + "</saml:AuthnContextClassRef></saml:AuthnContext></saml:AuthnStatement>"
                + "<saml:AttributeStatement>"
                + "<saml:Attribute Name=\"email\"><saml:AttributeValue>" + escape(userEmail) + "</saml:AttributeValue></saml:Attribute>"
                + "<saml:Attribute Name=\"firstName\"><saml:AttributeValue>" + escape(login) + "</saml:AttributeValue></saml:Attribute>"
                + "</saml:AttributeStatement>"
                + "</saml:Assertion></samlp:Response>";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        Element root = doc.getDocumentElement();
        root.setIdAttributeNS(null, "ID", true);

        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        List<Transform> transforms = List.of(
                fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                fac.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
        Reference ref = fac.newReference("#" + responseId, fac.newDigestMethod(DigestMethod.SHA256, null), transforms, null, null);
        SignedInfo si = fac.newSignedInfo(
                fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
                List.of(ref));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        KeyInfo ki = kif.newKeyInfo(List.of(kif.newX509Data(List.of(certificate))));
        // the signature follows the response's Issuer, where the SAML schema puts it
        DOMSignContext context = new DOMSignContext(key, root, root.getFirstChild().getNextSibling());
        context.setDefaultNamespacePrefix("ds");
        fac.newXMLSignature(si, ki).sign(context);

        StringWriter sw = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void makeKeyStore(File file) throws Exception {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "idp", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=SAML identity provider stand-in",
                "-storetype", "PKCS12", "-keystore", file.getAbsolutePath(),
                "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
    }

    /**
     * java standin.SamlIdpStandIn PORT CONSUMER_URL USER_EMAIL FOLDER: listens on PORT, keeps its key in
     * FOLDER/idp.p12, writes FOLDER/saml.cer and prints the saml.cfg lines for the server.
     */
    public static void main(String[] args) throws Exception {
        File folder = new File(args[3]);
        SamlIdpStandIn idp = new SamlIdpStandIn(Integer.parseInt(args[0]), args[1], args[2], new File(folder, "idp.p12"));
        idp.writeCertificate(new File(folder, "saml.cer"));
        System.out.println("SAML identity provider stand-in on " + idp.url() + "; saml.cfg:");
        System.out.println("destination," + args[1]);
        System.out.println("issuer," + idp.issuer());
        System.out.println("redirectUrl," + idp.ssoUrl());
    }
}
