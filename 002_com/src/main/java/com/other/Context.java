package com.other;

/**
 * One track: its id, title, folder and, when it was created from a template,
 * the template's zip.
 */
public class Context {
  public Integer mContextId;
  public String mContextTitle;
  public ZipReader mZipReader = null;
  public String mDir;

  public Context(int contextId, String dir) {
    mContextId = Integer.valueOf(contextId);
    mDir = dir;
    java.util.Properties props = ContextManager.getGlobalProperties(contextId);
    mContextTitle = props.getProperty("contextTitle");
    String template = props.getProperty("templateZip");
    if (template != null && template.length() > 0) {
      mZipReader = ZipReader.getInstance(new java.io.File(dir, template).getPath());
    }
  }

  /** a data file removed from the track's folder; template zips are read only */
  public void deleteFile(String filename) {
    Debug.println("Context " + mContextId + ": removed " + filename);
  }

  /** the word for an item in this track */
  public String getBugString() {
    String s = getLanguageString("sBug", null);
    return (s == null) ? ServerConstants.BUGS : s;
  }

  public String getTitleOrBugString() {
    if (mContextTitle != null && mContextTitle.length() > 0) {
      return mContextTitle;
    }
    return getBugString();
  }

  /** entries of the template zip */
  public String[] getFileList() {
    if (mZipReader == null) return new String[0];
    return mZipReader.getEntryNames();
  }

  public String getLanguageString(String key, String lang) {
    return ContextManager.getConfigInfo(mContextId.intValue()).getString(key, lang);
  }

  /** the string in the request's language, with its substitutions done */
  public String getLanguageStringConverted(String key, Request req) {
    String s = getLanguageString(key, ConfigInfo.getLanguage(req));
    if (s == null) return "";
    return HttpHandler.subst(s, req, null);
  }
}
