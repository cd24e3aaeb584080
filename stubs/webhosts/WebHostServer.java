/*
 * Stands in for the web hosts of the online lookups, which can't be reached: NCBI
 * (www.ncbi.nlm.nih.gov), E-utilities (eutils.ncbi.nlm.nih.gov), DDBJ getentry
 * (getentry.ddbj.nig.ac.jp) and KEGG DBGET (www.genome.jp). A loopback HTTP server that answers
 * each GET with the record of its data folder that the request's path and query name
 * (<path>?<query>, decoded, e.g. sites/entrez?db=protein&cmd=search&term=ABC1), and 404 when it
 * has none. The records hold the hosts' answers (pages and texts).
 * Start: bin/run webhosts.WebHostServer <data folder> <port>   (port 0: a free port, printed)
 */
package webhosts;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class WebHostServer {

    /**
     * Starts the server on 127.0.0.1 and the port (0: a free one); getAddress().getPort() tells which.
     */
    public static HttpServer start(final File dataFolder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            File record = new File(dataFolder, uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery()));
            if (record.isFile()) {
                byte[] body = Files.readAllBytes(record.toPath());
                String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(body));
                exchange.getResponseHeaders().set("Content-Type", (type == null ? "text/plain" : type) + "; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            } else {
                // With no record this answers 404, whereas E-utilities answers a search that finds
                // nothing with status 200 and an empty result.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
