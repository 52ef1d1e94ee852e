package com.other;

import java.util.Vector;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The configuration tables of one track. Each table is kept in the track's
 * folder in a file named by its key (server.cfg holds the track's properties,
 * users.cfg its users as login=password||type, ...), written as UTF-8
 * properties.
 */
public class ConfigInfo {

  public static String SERVER = "server.cfg";
  public static String USERS = "users.cfg";
  public static String GROUPS = "groups.cfg";
  public static String LANGUAGES = "languages.cfg";
  public static String STRINGS = "strings.cfg";
  public static String ADDITIONAL_CSS = "additionalcss.cfg";
  public static String FIELDS = "fields.cfg";
  public static String FIELDORDER = "fieldorder.cfg";
  public static String FIELDCONTROL = "fieldcontrol.cfg";
  public static String ALT_FIELD_CONTROL = "altfieldcontrol.cfg";
  public static String MAIL_SERVER = "mailserver.cfg";
  public static String NO_WORKFLOW = "noworkflow.cfg";
  public static String PRIORITY = "priority.cfg";
  public static String PROJECT = "project.cfg";

  /** resource folder of the built-in language strings (lang.properties is the default language) */
  public static String LANGUAGE_RESOURCES = "com/other/lang/";

  public int mContextId;
  String mDir;
  Hashtable mTables = new Hashtable();
  String mRegisteredTitle = null;
  static Hashtable mLanguageTables = new Hashtable();

  public ConfigInfo(int contextId, String dir) {
    mContextId = contextId;
    mDir = dir;
  }

  public static ConfigInfo getInstance(int contextId) {
    return ContextManager.getConfigInfo(contextId);
  }

  /** the table stored under key; an empty one when the track has none */
  public synchronized Hashtable getHashtable(Object key) {
    Hashtable h = (Hashtable) mTables.get(key);
    if (h == null) {
      Properties p = load(new File(mDir, key.toString()));
      if (SERVER.equals(key)) {
        h = p;
      } else {
        h = new DropdownHashtable();
        h.putAll(p);
      }
      mTables.put(key, h);
    }
    return h;
  }

  /** replaces the table stored under key and writes it to the track's folder */
  public synchronized void updateHashtable(Object key, Hashtable h) {
    mTables.put(key, h);
    try {
      File f = new File(mDir, key.toString());
      File tmp = new File(mDir, key.toString() + ".tmp");
      Writer w = new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8");
      Properties p = new Properties();
      Enumeration e = h.keys();
      while (e.hasMoreElements()) {
        Object k = e.nextElement();
        p.put(k.toString(), h.get(k).toString());
      }
      p.store(w, null);
      w.close();
      f.delete();
      if (!tmp.renameTo(f)) {
        ExceptionHandler.addMessage("Could not write " + f);
      }
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
  }

  static Properties load(File f) {
    Properties p = new Properties();
    if (f.exists()) {
      try {
        Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8");
        p.load(r);
        r.close();
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
    }
    return p;
  }

  /** the language of the request: chosen on the form, by the session, or by the user's profile; "lang" is the default language */
  public static String getLanguage(Request req) {
    if (req == null) return "lang";
    String lang = (String) req.mLongTerm.get("Language");
    if (lang == null) {
      Object o = req.mCurrent.get("Language");
      if (o instanceof String) lang = (String) o;
    }
    if (lang == null) {
      UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
      if (up != null) lang = up.mLanguage;
    }
    if (lang == null || lang.length() == 0) {
      lang = "lang";
    }
    return lang;
  }

  /** the built-in strings of a language, read from the server's resources */
  public static synchronized Hashtable getLanguageTable(String lang) {
    Hashtable h = (Hashtable) mLanguageTables.get(lang);
    if (h == null) {
      Properties p = new Properties();
      try {
        InputStream is = ZipReader.getInstance().readFile(LANGUAGE_RESOURCES + Util.onlyLettersAndDigits(lang) + ".properties");
        if (is != null) {
          Reader r = new InputStreamReader(is, "UTF-8");
          p.load(r);
          r.close();
        }
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
      }
      h = p;
      mLanguageTables.put(lang, h);
    }
    return h;
  }

  /** a language string: the track's own strings, then the language's, then the default language's */
  public String getString(String key, String lang) {
    Hashtable strings = getHashtable(STRINGS);
    Object val = null;
    if (lang != null && !"lang".equals(lang)) {
      val = strings.get(lang + "." + key);
      if (val == null) val = getLanguageTable(lang).get(key);
    }
    if (val == null) val = strings.get(key);
    if (val == null) val = getLanguageTable("lang").get(key);
    return (String) val;
  }

  /** reads the registered title of the licence again */
  public void refreshRegisteredTitle() {
    Object title = License.getInstance().getString();
    mRegisteredTitle = (title == null) ? null : title.toString();
  }

  /**
   * The options of a dropdown of the item pages, value selected: project
   * (project.cfg), users (the track's users), pri (priority.cfg nameN
   * entries), status, area and env (the statusList, areaList and envList
   * properties, comma separated).
   */
  public String getDropdown(Request req, String name, String selected) {
    Vector values = new Vector();
    Vector labels = new Vector();
    Properties props = ContextManager.getGlobalProperties(mContextId);
    if ("project".equals(name)) {
      Enumeration e = new SortedEnumeration(getHashtable(PROJECT).keys());
      while (e.hasMoreElements()) values.addElement(e.nextElement());
    } else if ("users".equals(name)) {
      Enumeration e = new SortedEnumeration(ContextManager.getBugManager(mContextId).getUserProfileList().keys());
      while (e.hasMoreElements()) values.addElement(e.nextElement());
    } else if ("pri".equals(name)) {
      Hashtable pri = getHashtable(PRIORITY);
      Enumeration e = new SortedEnumeration(pri.keys());
      while (e.hasMoreElements()) {
        String k = (String) e.nextElement();
        if (k.startsWith("name")) {
          values.addElement(k.substring(4));
          labels.addElement(pri.get(k));
        }
      }
    } else {
      String list = props.getProperty(name + "List", "status".equals(name) ? "Open,In Progress,Closed" : "");
      values = Util.string2Vector(list, ",");
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < values.size(); i++) {
      String v = values.elementAt(i).toString();
      String label = (i < labels.size()) ? labels.elementAt(i).toString() : v;
      sb.append("<option value=\"").append(ModifyBug.escapeHTML(v, req, false)).append("\"")
        .append(v.equals(selected) ? " selected" : "").append(">").append(ModifyBug.escapeHTML(label, req, false)).append("</option>");
    }
    return sb.toString();
  }

  /** the entries of a table, in its own order */
  public Enumeration getList(Object key, Object unused) {
    Hashtable h = getHashtable(key);
    if (h instanceof DropdownHashtable) return ((DropdownHashtable) h).getList(null);
    return new SortedEnumeration(h.keys());
  }

  /** the options of a table's entries (the users for USERS), value selected; with blank an empty option first */
  public Object getDropdown(Request req, Object table, String selected, Object unused1, Object unused2, boolean blank) {
    String sel = (selected == null) ? "" : selected;
    String options = USERS.equals(table) ? getDropdown(req, "users", sel) : null;
    if (options == null) {
      StringBuffer sb = new StringBuffer();
      Enumeration e = getList(table, null);
      while (e.hasMoreElements()) {
        String v = e.nextElement().toString();
        sb.append("<option value=\"").append(ModifyBug.escapeHTML(v, req, false)).append("\"").append(v.equals(sel) ? " selected" : "")
          .append(">").append(ModifyBug.escapeHTML(v, req, false)).append("</option>");
      }
      options = sb.toString();
    }
    return (blank ? "<option value=\"\"></option>" : "") + options;
  }
}
