package com.other;

import com.google.gson.Gson;

/**
 * The page of REST calls (?page=com.other.RestHandler&api=RestApiGetId): it
 * hands on to the com.other.RestApi* page named by api; Login lets its
 * requests pass the second factor. Also the answers of the REST pages: JSON
 * bodies sent as the request's RAW answer, or a header block for a body
 * streamed from a file.
 */
public class RestHandler implements Action {

  public void process(Request req) {
    String api = req.getAttribute("api");
    if (!api.startsWith("com.other.")) api = "com.other." + api;
    Action action = api.startsWith("com.other.RestApi") ? HttpHandler.getInstance().getAction(api) : HttpHandler.TEMPLATE_ONLY;
    if (action == HttpHandler.TEMPLATE_ONLY) {
      sendError(req, "Unknown REST call");
      return;
    }
    req.mCurrent.put("page", api);
    action.process(req);
  }

  /** the answer is the JSON text json */
  public static void sendResponse(Request req, String json) {
    req.mHttpHeaders.put("Content-Type", "application/json; charset=UTF-8");
    req.mCurrent.put("RAW", json);
  }

  /** the answer is {"status":"ERROR","message":...}; the message may hold language strings */
  public static void sendError(Request req, String message) {
    String msg = HttpHandler.subst(message, req, null);
    sendResponse(req, "{\"status\":\"ERROR\",\"message\":" + new Gson().toJson(msg) + "}");
  }

  /** the header block of a JSON answer of length bytes */
  public static Object getJsonHead(int length) {
    return HttpHandler.HTTP_OK
      + "Content-Type: application/json; charset=UTF-8\r\n"
      + "Cache-Control: no-store\r\n"
      + WriteWorker.secureHeaders()
      + "Content-Length: " + length + "\r\n"
      + "Connection: close\r\n\r\n";
  }

  /** the text escaped to stand between the quotes of a JSON string */
  public static String fixValueJSON(String in) {
    if (in == null) return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < in.length(); i++) {
      char c = in.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        default:
          if (c < 0x20) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
    return sb.toString();
  }
}
