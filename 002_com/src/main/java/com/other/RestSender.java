/*
 * Posts a JSON body built from a named template to the host given to the constructor and keeps the
 * reply text. sendMessage loads the template, substitutes values from the request, escapes line
 * breaks, adds any extra headers listed in the request's addHeaders entry, then reads the reply
 * line by line. getResponse returns the last stored reply, or null before any call has stored one.
 * testRestSender and main call senders directly with fixed values.
 */
package com.other;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class RestSender {

	private boolean mInternal = false;
    private String mHost = null;
    /**
     * Holds the most recent reply with its lines trimmed and joined; a call that throws leaves the
     * previous value in place.
     */
    private String mResponse = null;

    public static String INTERNAL_HOST = "https://tasklist.example/";

    public RestSender(String host, boolean bIsInternal) {
        this(host);
        mInternal = bIsInternal;
    }

    public RestSender(String host) {
        mHost = host;
    }

    public void sendMessage(Request req, String template, final String token) {

    }

    public void sendMessage(Request req, String template) {

        try {
            URL obj = new URL(mHost);

            String postData = HttpHandler.loadTemplate(template);
            postData = HttpHandler.subst(postData, req, null).trim();

            // escape line breaks
            postData = postData.replaceAll("\n", "\\\\n");
            // The replacement "\\\\n" produces a literal backslash followed by n, because
            // replaceAll treats a backslash in the replacement as an escape; carriage returns
            // become backslash-r the same way.
            postData = postData.replaceAll("\r", "\\\\r");
            ExceptionHandler.addMessage("RestSender sending request: \n\n" + postData);

            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);

            conn.setRequestProperty("Content-Type", "application/json");

            // addHeaders is read as a Vector of two-element Vectors, name then value; an entry
            // that fails the casts or lookups is logged and skipped without stopping the request.
            Vector addHeaders = (Vector)req.mCurrent.get("addHeaders");
            for (int i = 0; addHeaders != null && i < addHeaders.size(); i++){
            	try {
	            	Vector header = (Vector)addHeaders.get(i);
	            	conn.setRequestProperty((String)header.get(0),(String)header.get(1));
            	} catch (Exception ex) {
            		ExceptionHandler.handleException(ex);
            	}
            }
            // Request properties and timeouts must be set before getOutputStream below, which
            // opens the connection.
            conn.setConnectTimeout(15000);

            // this can throw IOException
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            try {
                dos.write(postData.getBytes("utf-8"));
            } finally {
                dos.close();
            }


            int responseCode = conn.getResponseCode();
            // 2xx responses are read from the input stream, everything else from the error stream
            InputStream raw = null;
            if (responseCode >= 200 && responseCode < 300){
                raw = conn.getInputStream();
            } else {
                raw = conn.getErrorStream();
            }

            // The reply is decoded as UTF-8 whatever charset the server declares.
            BufferedReader br = new BufferedReader(new InputStreamReader(raw, "utf-8"));
            String responseLine = null;
            StringBuilder response = new StringBuilder();
            try {
                while ((responseLine = br.readLine()) != null) {
                    // Lines are trimmed and joined with no separator, so a reply of "a " then " b"
                    // is stored as "ab".
                    response.append(responseLine.trim());
                }
            } finally {
                br.close();
            }
            mResponse =  response.toString();
            System.out.println("RestSender response: " + mResponse);

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    public String getResponse() {
        return mResponse;
    }

    /**
     * Stores a sample JSON string under the request's RESPONSE key and posts the
     * com.other.Response template with that request to a fixed endpoint.
     */
    public static void testRestSender() {
        // test sending a notification
        Request req = new Request();
        req.mCurrent.put("RESPONSE", "{\"tickitId\":\"123580148\",\"message\":\"Sam test from ATS\"}");
        RestSender fct = new RestSender("http://push.example/mobile/userService/000000000/sendPushNotification");
        fct.sendMessage(req, "com.other.Response");
    }

    public static void main(String[] argv) {

        // main sends the newBug message through SoapSender to INTERNAL_HOST, not through this
        // class.
        SoapSender ss = new SoapSender(INTERNAL_HOST, true);
        ss.sendMessage("selroria.internal.launcher.soapmessage", "newBug", new Request());

    }
}
