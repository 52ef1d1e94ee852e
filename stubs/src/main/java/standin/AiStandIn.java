package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Plain stand-in for the AI service that 002's AjaxUtil (getAiSummary, used by CustomPage's
 * sEhrTest) asks for a summary; the service itself cannot be had. A loopback HTTP server: a POST
 * of {"prompt": text, "stream": false} to /api/generate is answered {"response": summary}, where
 * the summary is made without any model: the prompt's word count and its first two sentences.
 * Start: standin.AiStandIn PORT; the server's setting aiServiceUrl=http://127.0.0.1:PORT/api/generate
 */
public class AiStandIn implements AutoCloseable {

    private final HttpServer server;

    public AiStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/generate", exchange -> {
            int status = 200;
            JsonObject answer = new JsonObject();
            try {
                String prompt = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("prompt").getAsString();
                answer.addProperty("response", summary(prompt));
                answer.addProperty("done", true);
            } catch (RuntimeException ex) {
                status = 400;
                answer.addProperty("error", "a JSON body with a prompt is expected");
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** the word count and the first two sentences of the text */
    static String summary(String text) {
        String t = text.trim().replaceAll("\\s+", " ");
        String[] sentences = t.split("(?<=[.!?]) ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(2, sentences.length); i++) sb.append(i > 0 ? " " : "").append(sentences[i]);
        return "Summary of " + (t.isEmpty() ? 0 : t.split(" ").length) + " words: " + sb;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AiStandIn s = new AiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("AI stand-in on http://127.0.0.1:" + s.port() + "/api/generate");
    }
}
