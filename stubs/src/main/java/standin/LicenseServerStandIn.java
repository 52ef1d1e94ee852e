package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendors' activation servers (the ToolUri of each product's AllData/All_Data).
 * It listens on loopback only and always refuses: an empty order_no gets 10 and an empty
 * activation_key 11 ("... can not be Empty"); otherwise type=1 (activate) gets 13 "invalid order
 * no. and activation key", type=2 (deactivate) gets 18 "not deactivated", type=3 (status) gets 20
 * "deactive", anything else 21 "request a valid type". It records every query it receives; its
 * main also prints each one.
 * A run points a product at it with -Dactivation.url=http://127.0.0.1:PORT/activate?
 */
public class LicenseServerStandIn implements AutoCloseable {

    private final HttpServer server;
    private final List<String> queries = new CopyOnWriteArrayList<>();
    private volatile boolean printQueries;

    public LicenseServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
            queries.add(query);
            if (printQueries) {
                System.out.println("query: " + query);
            }
            byte[] body = answer(query).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    static String answer(String query) {
        List<String> pairs = List.of(query.split("&"));
        if (pairs.contains("order_no=")) return "10";
        if (pairs.contains("activation_key=")) return "11";
        for (String pair : pairs) {
            if (pair.equals("type=1")) return "13";
            if (pair.equals("type=2")) return "18";
            if (pair.equals("type=3")) return "20";
        }
        return "21";
    }

    /** The URL prefix to hand to a product, ending in "?" as the products' ToolUri does. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/activate?";
    }

    public List<String> queries() {
        return queries;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        LicenseServerStandIn standIn = new LicenseServerStandIn(port);
        standIn.printQueries = true;
        System.out.println("licence server stand-in (always refuses) at " + standIn.url());
    }
}
