/*
 * Stand-in for the egress-country lookup service, which can't be reached from here: a small HTTP
 * server on 127.0.0.1 that answers GET / with JSON holding the caller's address and that address's
 * country from the table it was started with. An address not in the table gets 404. The system
 * property app.device.countryLookupUrl points the app's lookup at it.
 */
package countrylookup;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class CountryLookupServer implements AutoCloseable {
    private final HttpServer server;

    /** Starts on a free port of 127.0.0.1; countries maps a caller's address to its country code. */
    public CountryLookupServer(Map<String, String> countries) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            String country = countries.get(address);
            byte[] body = (country == null
                ? "{\"error\":\"unknown address\"}"
                : "{\"ip\":\"" + address + "\",\"country\":\"" + country + "\"}")
                .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(country == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address to set as app.device.countryLookupUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
