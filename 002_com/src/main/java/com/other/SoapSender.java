/*
 * Fills a page template with request values and POSTs it as UTF-8 XML with the given SOAPAction.
 * It then stores the status-independent response body for getResponse.
 */
package com.other;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a filled-in SOAP template (a page template named with dots) to a host
 * with its SOAPAction and keeps the response body.
 */
public class SoapSender {

  private String mHost = null;
  private boolean mInternal = false;
  private String mResponse = null;

  public SoapSender(String host, boolean bIsInternal) {
    mHost = host;
    mInternal = bIsInternal;
  }

  public void sendMessage(String template, String soapAction, Request req) {
    try {
      // A dotted template name becomes a path, e.g. "a.b.c" loads "a/b/c"; the substituted text is
      // trimmed before sending.
      String body = HttpHandler.subst(HttpHandler.loadTemplate(template.replace('.', '/')), req, null).trim();
      HttpURLConnection conn = (HttpURLConnection) new URL(mHost).openConnection();
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setUseCaches(false);
      conn.setConnectTimeout(15000);
      conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
      conn.setRequestProperty("SOAPAction", soapAction);
      OutputStream os = conn.getOutputStream();
      os.write(body.getBytes("UTF-8"));
      os.close();
      int code = conn.getResponseCode();
      // For a status outside 200–299 the error stream is read, so a fault body is still kept; that
      // stream can be null, hence the check below.
      InputStream is = (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      if (is != null) {
        is.transferTo(bos);
        is.close();
      }
      // Each successful send replaces the response; when an exception is caught, mResponse keeps
      // its earlier value, which is null before the first success.
      mResponse = bos.toString("UTF-8");
      ExceptionHandler.addMessage("SoapSender " + soapAction + " to " + mHost + (mInternal ? " (internal)" : "") + ": " + code);
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    }
  }

  public String getResponse() {
    return mResponse;
  }
}
