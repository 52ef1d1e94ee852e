package com.other;

import com.other.auth.MfaAuthTypeInterface;
import com.other.auth.SecurityQuestionAuthenticatorSetup;
import com.other.auth.TotpAuthenticator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Dispatches a request to its page: ?page=com.other.X names an Action class
 * (or only a template, com/other/X.html). Requests without a logged-in session
 * may only reach SecurityOverride pages; others are shown the login page.
 * The page's template is filled by subst: each &lt;SUB key&gt; takes the value
 * of key from the request, the session, the language strings or the
 * properties.
 */
public class HttpHandler {

  public static String HTTP_OK = "HTTP/1.1 200 OK\r\n";
  public static String HTTP_FOUND = "HTTP/1.1 302 Found\r\n";
  public static String HTTP_NOT_FOUND = "HTTP/1.1 404 Not Found\r\n";
  /** the login page */
  public static String mDefault = ServerConstants.DEFAULTPAGE;
  /** page -> RequestTimeEntry */
  public static Hashtable mRequestTimeEntries = new Hashtable();

  static HttpHandler mInstance = new HttpHandler();
  /** an Action for pages that are only a template */
  static final Action TEMPLATE_ONLY = new Action() {
    public void process(Request req) {
    }
  };

  /** URL paths answered by a page */
  static String[][] PATHS = {
    { "/saml2/sso", "com.other.SamlHandler" },
    { "samlRedirect", "com.other.SamlHandler" },
    { "/googleOauth2ImapCallback", "com.other.googleOauth2.GoogleOauth2ImapCallback" },
    { "/googleOauth2SmtpCallback", "com.other.googleOauth2.GoogleOauth2SmtpCallback" },
    { "/gmailOauth2Callback", "com.other.googleOauth2.GoogleOauth2SingleCallback" },
  };

  /** the values the request brought itself (name -> value), kept in mCurrent under this name: subst puts them in a page as they are */
  public static final String REQUEST_VALUES = "REQUESTVALUES";

  Hashtable mActionClasses = new Hashtable();

  public static HttpHandler getInstance() {
    return mInstance;
  }

  /** the page's Action; pages without a class only show their template */
  public Action getAction(String page) {
    Object cls = mActionClasses.get(page);
    if (cls == null) {
      cls = TEMPLATE_ONLY;
      try {
        Class c = ZipReader.getInstance().loadClass(page);
        if (Action.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
          cls = c;
        }
      } catch (ClassNotFoundException | LinkageError ex) {
        // template only
      }
      mActionClasses.put(page, cls);
    }
    if (cls == TEMPLATE_ONLY) return TEMPLATE_ONLY;
    try {
      // a page class that keeps one shared instance (a static getInstance()) serves every request with it
      try {
        java.lang.reflect.Method shared = ((Class) cls).getMethod("getInstance");
        if (Modifier.isStatic(shared.getModifiers()) && ((Class) cls).isAssignableFrom(shared.getReturnType())) {
          return (Action) shared.invoke(null);
        }
      } catch (NoSuchMethodException nsme) {
      }
      return (Action) ((Class) cls).getDeclaredConstructor().newInstance();
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      return TEMPLATE_ONLY;
    }
  }

  public void processChain(Request req) {
    long start = System.currentTimeMillis();
    ClientStruct cs = (ClientStruct) req.mCurrent.get("ClientStruct");
    String page = (String) req.mCurrent.get("page");
    // the URL names the page of the request; a page chained on from it (origPage set) keeps its own name
    if (cs != null && cs.mUrl != null && req.mCurrent.get("origPage") == null) {
      for (int i = 0; i < PATHS.length; i++) {
        if (cs.mUrl.indexOf(PATHS[i][0]) >= 0) page = PATHS[i][1];
      }
    }
    if (page == null || page.length() == 0) {
      page = mDefault;
    }
    req.mCurrent.put("page", page);
    if (req.mCurrent.get("origPage") == null) {
      req.mCurrent.put("origPage", page);
    }
    setBuiltInVariables(req);
    if (BugTrack.isDisabledContext(ContextManager.getContextId(req))) {
      // a disabled track logs no one in and serves none of its pages
      req.mCurrent.put("page", "com.other.error");
      req.mCurrent.put("errorMessage", "This track is disabled.");
      return;
    }
    Action action = getAction(page);
    boolean record = false;
    if (req.mLongTerm.get("VALIDSESSION") == null && !(action instanceof SecurityOverride)) {
      ChangeLanguage.setDefaultLanguage(req);
      req.mCurrent.put("PreventActionLoop", "1");
      boolean ok = Login.autoAuthenticate(req);
      req.mCurrent.remove("PreventActionLoop");
      if (!ok) {
        // keep the request to replay it after login
        Hashtable old = (Hashtable) req.mCurrent.clone();
        old.remove("ClientStruct");
        old.remove("login");
        old.remove("password");
        old.remove("ERROR");
        if (!mDefault.equals(page)) {
          req.mLongTerm.put("OLDCURRENT", old);
          SessionTable.putSession(req);
        }
        if (req.mCurrent.get("ERROR") == null && req.mCurrent.get("login") != null) {
          req.mCurrent.put("ERROR", "<SUB sInvalidLogin>");
        }
        req.mCurrent.put("page", mDefault);
        Login.setUpLoginPage(req);
        action = null;
      } else {
        page = (String) req.mCurrent.get("page");
        action = getAction(page);
      }
    }
    if (action != null && !(action instanceof SecurityOverride) && !isMfaPage(req, page, action)) {
      Login.checkMfaAhead(req);
      if (!Login.checkMultifactor(req)) {
        action = null;   // the authentication page was set up
      } else {
        record = true;
      }
    }
    if (action != null) {
      runAction(req, action);
    }
    // an accepted SAML response logs its user in and goes on to the page of its RelayState
    if (action instanceof SamlHandler && req.mCurrent.get("RAW") == null
        && req.mLongTerm.get(Login.BYPASS_LOGIN) != null && req.mLongTerm.get("VALIDSESSION") == null) {
      if (page.equals(req.mCurrent.get("page"))) {
        req.mCurrent.put("page", ServerConstants.MAINPAGE);
      }
      processChain(req);
      return;
    }
    if (req.mCurrent.get("redoProcessChain") != null) {
      req.mCurrent.remove("redoProcessChain");
      UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
      if (up != null && up.mLastRequest != null && up.mLastRequest != req) {
        Request last = up.mLastRequest;
        up.mLastRequest = null;
        last.mCurrent.put("ClientStruct", req.mCurrent.get("ClientStruct"));
        last.mCurrent.remove("redoProcessChain");
        last.mCurrent.remove("origPage");
        req.mCurrent = last.mCurrent;
        processChain(req);
        return;
      }
    }
    UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
    // a download (RAW) is not a page to come back to after the next login
    if (record && up != null && req.mLongTerm.get("VALIDSESSION") != null && req.mCurrent.get("RAW") == null) {
      up.mLastRequest = req;
      up.mLastRequestDate = System.currentTimeMillis();
    }
    addRequestTime((String) req.mCurrent.get("origPage"), System.currentTimeMillis() - start);
  }

  /** the pages reachable while the MFA of the session is pending: the check of a factor the user has, its setup only where none is set up yet */
  static boolean isMfaPage(Request req, String page, Action action) {
    UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
    if (action instanceof TotpAuthenticator && up != null && (req.getAttribute("authClear").length() > 0 || (up.mTotpAuthSecret != null
        && up.mTotpAuthSecret.length() > 0 && req.getAttribute("authSetup").length() + req.getAttribute("authConfirm").length() > 0))) {
      return false;
    }
    if (action instanceof SecurityQuestionAuthenticatorSetup && up != null) {
      return Login.getSecurityQuestionAuthInst().enabled(req) && (up.mSecurityAnswer == null || up.mSecurityAnswer.length() == 0);
    }
    return (action instanceof MfaAuthTypeInterface && ((MfaAuthTypeInterface) action).enabled(req)) || page.equals("com.other.Logout");
  }

  /** runs the action; work handed to a LongRunningThread is waited for and the action run again with its response */
  void runAction(Request req, Action action) {
    for (int tries = 0; tries < 10; tries++) {
      try {
        action.process(req);
        return;
      } catch (LongRunningError lre) {
        ClientStruct cs = (ClientStruct) req.mCurrent.get("ClientStruct");
        if (cs == null) {
          cs = new ClientStruct();
          req.mCurrent.put("ClientStruct", cs);
        }
        cs.addLongRunningThread(lre.mThread);
        while (!cs.checkLongRunningResponses()) {
          try {
            Thread.sleep(50);
          } catch (InterruptedException ie) {
            return;
          }
        }
        cs.longRunningPopulateRequest(req);
        cs.mLongRunningResponses = null;
        if (req.mCurrent.get("ClientStructClosed") != null) return;
      } catch (Exception ex) {
        // a page that throws: logged, and answered by the error page (REST pages: a JSON error)
        ExceptionHandler.handleException(ex);
        req.mCurrent.remove("RAWINPUTSTREAM");
        if (String.valueOf(req.mCurrent.get("page")).startsWith("com.other.RestApi")) {
          RestHandler.sendError(req, ex.getClass().getName());   // the message may hold request text, which sendError would fill in
        } else {
          req.mCurrent.remove("RAW");
          req.mCurrent.put("errorMessage", ModifyBug.escapeHTML(ex.toString(), req, false));
          req.mCurrent.put("page", "com.other.error");
        }
        return;
      }
    }
  }

  static synchronized void addRequestTime(String page, long millis) {
    if (page == null) return;
    RequestTimeEntry te = (RequestTimeEntry) mRequestTimeEntries.get(page);
    if (te == null) {
      te = new RequestTimeEntry(page);
      mRequestTimeEntries.put(page, te);
    }
    te.mNumRequests++;
    te.mTotalSeconds += millis / 1000.0;
  }

  /** the complete HTTP response for the processed request; null when a thread has already answered */
  public static byte[] getResponse(Request req) throws Exception {
    if (req.mCurrent.get("ClientStructClosed") != null) {
      return null;
    }
    Object raw = req.mCurrent.get("RAW");
    if (raw != null) {
      String s = raw.toString();
      if (s.startsWith("HTTP/1.")) {
        // a complete response holds one char per byte (binary bodies are put as ISO-8859-1 strings)
        return s.getBytes("ISO-8859-1");
      }
      if (req.mHttpHeaders.get("Content-Type") == null) {
        req.mHttpHeaders.put("Content-Type", "application/json; charset=UTF-8");
      }
      return response(HTTP_OK, req, s.getBytes("UTF-8"));
    }
    Object ris = req.mCurrent.get("RAWINPUTSTREAM");
    if (ris instanceof InputStream) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      Object soap = req.mCurrent.get("SOAP");
      if (soap != null) {
        bos.write(soap.toString().getBytes("UTF-8"));
      }
      ((InputStream) ris).transferTo(bos);
      ((InputStream) ris).close();
      return bos.toByteArray();
    }
    setBuiltInVariables(req);
    String page = (String) req.mCurrent.get("page");
    String status = HTTP_OK;
    String template = loadTemplate(page.replace('.', '/'));
    if (template == null) {
      status = HTTP_NOT_FOUND;
      req.mCurrent.put("errorMessage", "<SUB sPageNotFound>");
      template = loadTemplate("com/other/error");
    }
    String html = subst(template, req, null);
    if (req.mHttpHeaders.get("Content-Type") == null) {
      req.mHttpHeaders.put("Content-Type", "text/html; charset=UTF-8");
    }
    return response(status, req, html.getBytes("UTF-8"));
  }

  static byte[] response(String status, Request req, byte[] body) throws Exception {
    StringBuffer sb = new StringBuffer(status);
    Enumeration e = req.mHttpHeaders.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String val = req.mHttpHeaders.get(key).toString();
      if (key.startsWith("Set-Cookie")) {
        sb.append("Set-Cookie: ").append(val).append("\r\n");
      } else {
        sb.append(key).append(": ").append(val).append("\r\n");
      }
    }
    java.text.SimpleDateFormat df = Util.getSimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
    df.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
    sb.append("Date: ").append(df.format(new Date())).append("\r\n");
    sb.append("Cache-Control: no-store\r\n");
    sb.append(WriteWorker.secureHeaders());
    sb.append("Content-Length: ").append(body.length).append("\r\n");
    sb.append("Connection: close\r\n\r\n");
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    bos.write(sb.toString().getBytes("ISO-8859-1"));
    bos.write(body);
    return bos.toByteArray();
  }

  /** the template name.html (a path, or a page name with dots) from the server's resources, null when there is none */
  public static String loadTemplate(String name) {
    if (name.indexOf('/') < 0) {
      name = name.replace('.', '/');   // a page name (com.other.Response)
    }
    try {
      InputStream is = ZipReader.getInstance().readFile(name + ".html");
      if (is == null) return null;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      is.transferTo(bos);
      is.close();
      return bos.toString("UTF-8");
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
      return null;
    }
  }

  /** replaces each &lt;SUB key&gt; by its value: from values, the request, the session, the language strings, the properties; "" when unknown */
  public static String subst(String in, Request req, Hashtable values) {
    return subst(in, req, values, 0);
  }

  static String subst(String in, Request req, Hashtable values, int depth) {
    if (in == null) return "";
    StringBuffer sb = new StringBuffer();
    int pos = 0;
    int i;
    while ((i = in.indexOf("<SUB ", pos)) >= 0) {
      int end = in.indexOf('>', i);
      if (end < 0) break;
      sb.append(in, pos, i);
      String key = in.substring(i + 5, end).trim();
      String val = lookup(key, req, values);
      Object given = (req == null || (values != null && values.get(key) != null)) ? null : req.mCurrent.get(REQUEST_VALUES);
      if (val.startsWith("<FBTNOSUB>") && val.endsWith("</FBTNOSUB>")) {
        // a value marked as not to be substituted: shown as it is, without the marks
        val = val.substring(10, val.length() - 11);
      } else if (given instanceof Hashtable && ((Hashtable) given).get(key) != null && ((Hashtable) given).get(key) == req.mCurrent.get(key)) {
        // a value from the request: shown as it is
      } else if (depth < 10 && val.indexOf("<SUB ") >= 0) {
        val = subst(val, req, values, depth + 1);
      }
      sb.append(val);
      pos = end + 1;
    }
    sb.append(in.substring(pos));
    return sb.toString();
  }

  static String lookup(String key, Request req, Hashtable values) {
    Object o = null;
    if (values != null) o = values.get(key);
    if (o == null && req != null) o = req.mCurrent.get(key);
    if (o == null && req != null) o = req.mLongTerm.get(key);
    if (o == null) {
      o = ContextManager.getConfigInfo(req == null ? 0 : ContextManager.getContextId(req)).getString(key, ConfigInfo.getLanguage(req));
    }
    if (o == null) o = ContextManager.getGlobalProperties(req == null ? 0 : ContextManager.getContextId(req)).get(key);
    if (o == null) o = ContextManager.getGlobalProperties(0).get(key);
    return (o == null) ? "" : o.toString();
  }

  /** puts the public fields of bs under prefix + field name (bs.mId ...) */
  public static void populateObject(Hashtable h, String prefix, BugStruct bs, UserProfile up) {
    Field[] fields = bs.getClass().getFields();
    for (int i = 0; i < fields.length; i++) {
      if (Modifier.isStatic(fields[i].getModifiers())) continue;
      try {
        Object val = fields[i].get(bs);
        if (val instanceof Date) {
          val = ModifyBug.getShortDateTimeFormat(up).format((Date) val);
        }
        h.put(prefix + fields[i].getName(), (val == null) ? "" : val.toString());
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
    }
  }

  /** cookie attributes: Secure when the server is reached by https */
  public static Object secureCookieOptions(Request req) {
    String prefix = ContextManager.getGlobalProperties(0).getProperty("sURLPREFIX", "");
    if (prefix.startsWith("https")) {
      return "Secure; SameSite=Lax;";
    }
    return "SameSite=Lax;";
  }

  /** the values every page may use: URLADD, URLADDWITHOUTCONTEXT, REVISIONPREFIX, CONTEXT, VERSION */
  public static void setBuiltInVariables(Request req) {
    Properties props0 = ContextManager.getGlobalProperties(0);
    String prefix = props0.getProperty("sURLPREFIX", "");
    int context = ContextManager.getContextId(req);
    req.mCurrent.put("URLADD", prefix + "/?CONTEXT=" + context);
    req.mCurrent.put("URLADDWITHOUTCONTEXT", prefix + "/?");
    req.mCurrent.put("REVISIONPREFIX", prefix + "/");
    req.mCurrent.put("CONTEXT", "" + context);
    req.mCurrent.put("VERSION", "" + BugTrack.mVersion);
    req.mCurrent.put("PRODNAME", ServerConstants.PRODNAME);
  }

  /** adds the parameters of a URL or query string (a=b&amp;c=d, URL-encoded UTF-8) to the request */
  public static void getRequestFromString(String in, Request req, ClientStruct cs) {
    if (in == null) return;
    int q = in.indexOf('?');
    if (q >= 0) {
      in = in.substring(q + 1);
    } else if (in.startsWith("/")) {
      return;
    }
    int hash = in.indexOf('#');
    if (hash >= 0) in = in.substring(0, hash);
    String[] pairs = in.split("[&?]");
    for (int i = 0; i < pairs.length; i++) {
      if (pairs[i].length() == 0) continue;
      int eq = pairs[i].indexOf('=');
      String key = (eq < 0) ? pairs[i] : pairs[i].substring(0, eq);
      String val = (eq < 0) ? "" : pairs[i].substring(eq + 1);
      try {
        key = URLDecoder.decode(key, "UTF-8");
        val = URLDecoder.decode(val, "UTF-8");
      } catch (Exception ex) {
        // keep the raw text
      }
      if (key.equals(REQUEST_VALUES)) continue;
      req.mCurrent.put(key, val);
      if (req.mCurrent.get(REQUEST_VALUES) != null) ((Hashtable) req.mCurrent.get(REQUEST_VALUES)).put(key, val);
    }
  }
}
