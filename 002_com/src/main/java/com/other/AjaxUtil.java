package com.other;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Vector;

/**
 * Answers the pages' background (AJAX) requests with JSON:
 * getMmUpdates=1 (the main menu's live updates of the track) and
 * getImportStatus=1 (the progress of the user's data import; once it is
 * complete the import is forgotten) and getAiSummary=1 (the language string
 * named by promptString, filled from the request, is sent to the AI service at
 * the aiServiceUrl setting as {"prompt":..., "stream":false}; its "response"
 * goes to ehrResult). Requests that no part of this server answers get an
 * error result.
 */
public class AjaxUtil implements Action {

  public AjaxUtil() {
  }

  public void process(Request req) {
    if (req.mCurrent.get("getMmUpdates") != null) {
      JsonObject jo = AjaxMainMenuUpdate.getInstance(ContextManager.getContextId(req)).takeUpdates(req);
      jo.addProperty("result", "OK");
      req.mCurrent.put("RAW", jo.toString());
      return;
    }
    if (req.mCurrent.get("getImportStatus") != null) {
      BugManager bm = ContextManager.getBugManager(req);
      String login = req.getAttribute("login");
      ImportConfirmThread ict = bm.getDataImportThread(login);
      JsonObject jo = new JsonObject();
      jo.addProperty("result", "OK");
      JsonArray messages = new JsonArray();
      int percent = 0;
      Vector v = bm.getDataImportMessages(login);
      for (int i = 0; i < v.size(); i++) {
        String m = v.elementAt(i).toString();
        if (m.startsWith("%")) {
          try {
            percent = Integer.parseInt(m.substring(1).trim());
          } catch (NumberFormatException nfe) { }
        } else {
          messages.add(m);
        }
      }
      jo.addProperty("running", ict != null && !ict.mComplete);
      jo.addProperty("complete", ict == null || ict.mComplete);
      jo.addProperty("error", ict != null && ict.mError);
      jo.addProperty("percent", (ict != null && ict.mComplete) ? 100 : percent);
      jo.add("messages", messages);
      if (ict != null && ict.mComplete) {
        bm.removeDataImportThread(login);
      }
      req.mCurrent.put("RAW", jo.toString());
      return;
    }
    if (req.mCurrent.get("getAiSummary") != null) {
      JsonObject jo = new JsonObject();
      try {
        JsonObject ask = new JsonObject();
        ask.addProperty("prompt", ContextManager.getInstance().getContext(req).getLanguageStringConverted(req.getAttribute("promptString"), req));
        ask.addProperty("stream", false);
        HttpRequest post = HttpRequest.newBuilder(URI.create(ContextManager.getGlobalProperties(req).getProperty("aiServiceUrl", "")))
          .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(ask.toString())).build();
        String answer = HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString()).body();
        req.mCurrent.put("ehrResult", JsonParser.parseString(answer).getAsJsonObject().get("response").getAsString());
        jo.addProperty("result", "OK");
        jo.addProperty("ehrResult", req.getAttribute("ehrResult"));
      } catch (Exception ex) {
        ExceptionHandler.handleException(ex);
        jo.addProperty("result", "Error");
        jo.addProperty("message", ex.toString());
      }
      if ("com.other.AjaxUtil".equals(req.mCurrent.get("page"))) req.mCurrent.put("RAW", jo.toString());
      return;
    }
    req.mCurrent.put("RAW", "{ \"result\": \"Error\", \"message\": \"Unsupported request\" }");
  }
}
