package com.other;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves one connection: reads the request (request line, headers, cookies,
 * and a urlencoded, multipart or JSON body), finds the session, has
 * HttpHandler process it and writes the response. Paths of images, style
 * sheets and scripts are answered from the server's resources.
 */
public class ClientThread extends Thread {

  /** connections being served: thread -> its ClientStruct */
  public static Hashtable mClientVector = new Hashtable();
  /** connections that timed out before a complete request came */
  public static Object unknownTimeoutCount = Integer.valueOf(0);

  public static int SOCKET_TIMEOUT = 60000;
  static String[][] RESOURCE_TYPES = {
    { ".css", "text/css" }, { ".js", "text/javascript" }, { ".png", "image/png" },
    { ".gif", "image/gif" }, { ".ico", "image/x-icon" }, { ".svg", "image/svg+xml" },
  };

  Socket mSocket;

  public ClientThread(Socket s) {
    mSocket = s;
    setDaemon(true);
  }

  public void run() {
    ClientStruct cs = null;
    try {
      mSocket.setSoTimeout(SOCKET_TIMEOUT);
      cs = new ClientStruct(mSocket);
      mClientVector.put(this, cs);
      serve(cs);
    } catch (SocketTimeoutException ste) {
      synchronized (ClientThread.class) {
        unknownTimeoutCount = Integer.valueOf(((Integer) unknownTimeoutCount).intValue() + 1);
      }
    } catch (Exception ex) {
      ExceptionHandler.handleException(ex);
    } finally {
      mClientVector.remove(this);
      if (cs != null) cs.cleanup();
      try {
        mSocket.close();
      } catch (Exception ex) { }
    }
  }

  void serve(ClientStruct cs) throws Exception {
    InputStream is = cs.mIs;
    // request line and headers
    int headerEnd = -1;
    byte[] buf = new byte[8192];
    while (headerEnd < 0) {
      int n = is.read(buf);
      if (n < 0) return;
      cs.mInBuffer.write(buf, 0, n);
      headerEnd = indexOf(cs.mInBuffer.toByteArray(), "\r\n\r\n".getBytes());
    }
    String head = new String(cs.mInBuffer.toByteArray(), 0, headerEnd, "ISO-8859-1");
    String[] lines = head.split("\r\n");
    String[] first = lines[0].split(" ");
    if (first.length < 2) return;
    String method = first[0];
    cs.mUrl = first[1];
    Hashtable headers = new Hashtable();
    for (int i = 1; i < lines.length; i++) {
      int colon = lines[i].indexOf(':');
      if (colon > 0) {
        headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
      }
    }
    // body
    int length = 0;
    if (headers.get("content-length") != null) {
      length = Integer.parseInt(((String) headers.get("content-length")).trim());
    }
    int bodyStart = headerEnd + 4;
    while (cs.mInBuffer.size() < bodyStart + length) {
      int n = is.read(buf);
      if (n < 0) break;
      cs.mInBuffer.write(buf, 0, n);
    }
    byte[] all = cs.mInBuffer.toByteArray();
    byte[] body = new byte[Math.max(0, Math.min(length, all.length - bodyStart))];
    System.arraycopy(all, bodyStart, body, 0, body.length);

    String path = cs.mUrl;
    if (path.indexOf('?') >= 0) path = path.substring(0, path.indexOf('?'));
    if ("GET".equals(method) && serveResource(cs, path)) {
      return;
    }

    Request req = new Request();
    req.mCurrent.put("ClientStruct", cs);
    String xff = (String) headers.get("x-forwarded-for");
    if (xff != null) {
      cs.mClientRemoteAddress = xff.split(",")[0].trim();
    }
    if (headers.get("soapaction") != null) {
      req.mCurrent.put("ExternalActionType", "SOAPAction");
    }
    String cookie = (String) headers.get("cookie");
    if (cookie != null) {
      String[] parts = cookie.split(";");
      for (int i = 0; i < parts.length; i++) {
        int eq = parts[i].indexOf('=');
        if (eq <= 0) continue;
        String val = parts[i].substring(eq + 1).trim();
        if (val.startsWith("\"") && val.endsWith("\"") && val.length() > 1) val = val.substring(1, val.length() - 1);
        try {
          val = URLDecoder.decode(val, "UTF-8");
        } catch (Exception ex) { }
        req.mCookies.put(parts[i].substring(0, eq).trim(), val);
      }
    }
    HttpHandler.getRequestFromString(cs.mUrl, req, cs);
    String contentType = (String) headers.get("content-type");
    if (contentType == null) contentType = "";
    if (contentType.startsWith("application/x-www-form-urlencoded")) {
      HttpHandler.getRequestFromString("?" + new String(body, "ISO-8859-1"), req, cs);
    } else if (contentType.startsWith("multipart/form-data")) {
      int b = contentType.indexOf("boundary=");
      if (b > 0) {
        String boundary = contentType.substring(b + 9).replace("\"", "");
        readMultipart(body, boundary, req);
      }
    } else if (contentType.startsWith("application/json") && body.length > 0) {
      try {
        JsonElement je = JsonParser.parseString(new String(body, "UTF-8"));
        if (je.isJsonObject()) {
          Iterator it = ((JsonObject) je).entrySet().iterator();
          while (it.hasNext()) {
            Map.Entry en = (Map.Entry) it.next();
            JsonElement v = (JsonElement) en.getValue();
            if (v.isJsonArray()) {
              req.mCurrent.put(en.getKey(), v.getAsJsonArray());
            } else if (v.isJsonPrimitive()) {
              req.mCurrent.put(en.getKey(), v.getAsString());
            } else if (!v.isJsonNull()) {
              req.mCurrent.put(en.getKey(), v.toString());
            }
          }
        }
      } catch (Exception ex) {
        ExceptionHandler.addMessage("Bad JSON request body: " + ex.getMessage());
      }
    }
    req.mCurrent.put(HttpHandler.REQUEST_VALUES, req.mCurrent.clone());
    findSession(req);
    HttpHandler.getInstance().processChain(req);
    byte[] response = HttpHandler.getResponse(req);
    if (response != null) {
      WriteWorker.write(cs, response);
    } else if (cs.mOs != null) {
      // a thread that answered by itself (a file download) wrote to the buffered stream
      cs.mOs.flush();
    }
  }

  /** the session named by the sessionId parameter or cookie; the table of the requested track when it has one */
  static void findSession(Request req) {
    String id = (String) req.mCurrent.get("sessionId");
    if (id == null || SessionTable.mSessionTable.get(id) == null) {
      id = (String) req.mCookies.get("sessionId");
    }
    Hashtable lt = SessionTable.mSessionTable.get(id);
    if (lt == null) return;
    req.mSessionId = id;
    req.mLongTerm = lt;
    Hashtable ltt = (Hashtable) lt.get("longTermTable");
    Object context = req.mCurrent.get("CONTEXT");
    if (ltt != null && context != null) {
      try {
        Hashtable trackLt = (Hashtable) ltt.get(Integer.valueOf(context.toString().trim()));
        if (trackLt != null) {
          req.mLongTerm = trackLt;
        }
      } catch (NumberFormatException nfe) { }
    }
  }

  static void readMultipart(byte[] body, String boundary, Request req) throws Exception {
    byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int partStart = pos + delim.length;
      if (partStart + 2 <= body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
      partStart += 2; // CRLF
      int next = indexOf(body, delim, partStart);
      if (next < 0) break;
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(), partStart);
      if (headEnd < 0 || headEnd > next) break;
      String partHead = new String(body, partStart, headEnd - partStart, "UTF-8");
      int dataStart = headEnd + 4;
      int dataEnd = next - 2; // CRLF before the delimiter
      byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
      System.arraycopy(body, dataStart, data, 0, data.length);
      String name = headerParam(partHead, "name");
      String filename = headerParam(partHead, "filename");
      String partType = "application/octet-stream";
      String[] hl = partHead.split("\r\n");
      for (int i = 0; i < hl.length; i++) {
        if (hl[i].toLowerCase().startsWith("content-type:")) partType = hl[i].substring(13).trim();
      }
      if (name != null) {
        if (filename != null) {
          req.mCurrent.put(name, new MBAOSMarker(filename, partType, data));
        } else {
          req.mCurrent.put(name, new String(data, "UTF-8"));
        }
      }
      pos = next;
    }
  }

  static String headerParam(String head, String param) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(head);
    return m.find() ? m.group(1) : null;
  }

  /** answers GET of a style sheet, script or image of the server's resources */
  static boolean serveResource(ClientStruct cs, String path) throws Exception {
    if (path.indexOf("..") >= 0) return false;
    String type = null;
    for (int i = 0; i < RESOURCE_TYPES.length; i++) {
      if (path.endsWith(RESOURCE_TYPES[i][0])) type = RESOURCE_TYPES[i][1];
    }
    if (type == null) return false;
    String name = path.startsWith("/") ? path.substring(1) : path;
    InputStream ris = ZipReader.getInstance().readFile(name);
    if (ris == null) {
      WriteWorker.write(cs, (HttpHandler.HTTP_NOT_FOUND + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
      return true;
    }
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ris.transferTo(bos);
    ris.close();
    String header = HttpHandler.HTTP_OK + "Content-Type: " + type + "\r\n" + WriteWorker.secureHeaders()
      + "Content-Length: " + bos.size() + "\r\nConnection: close\r\n\r\n";
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(header.getBytes("ISO-8859-1"));
    bos.writeTo(out);
    WriteWorker.write(cs, out.toByteArray());
    return true;
  }

  static int indexOf(byte[] data, byte[] pattern) {
    return indexOf(data, pattern, 0);
  }

  static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = from; i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (data[i + j] != pattern[j]) continue outer;
      }
      return i;
    }
    return -1;
  }
}
