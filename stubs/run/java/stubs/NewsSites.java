/*
 * Stand-in for the news sites, which can't be reached here: a local HTTP server on 127.0.0.1 that
 * serves the files of a folder laid out by host and path (a path that is a folder serves its
 * index.html), and the https handler that sends the app's fixed https URLs to it, so the URLs in
 * the code stay as written. The system property iqnews.sites names the folder; stubs/sites,
 * the sample folder, is the default.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.file.Files;

public final class NewsSites {
  private static final String PORT = "iqnews.sites.port";

  /**
   * Starts the server and installs the https handler, once per JVM: a URL stream handler factory
   * can be set only once, so the port is kept in a system property that every class loader sees.
   */
  public static synchronized void start() throws IOException {
    if (System.getProperty(PORT) != null) return;
    File root = new File(System.getProperty("iqnews.sites", "stubs/sites"));
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      File file = new File(root, exchange.getRequestURI().getPath());
      if (file.isDirectory()) file = new File(file, "index.html");
      byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
      exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
      if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
      exchange.close();
    });
    server.start();
    String port = String.valueOf(server.getAddress().getPort());
    System.setProperty(PORT, port);
    URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL url) throws IOException {
        try {
          // The host becomes the first folder of the path, which is sent percent-encoded as UTF-8.
          String path = "/" + url.getHost() + URLDecoder.decode(url.getPath(), "UTF-8");
          URI local = new URI("http", null, "127.0.0.1", Integer.parseInt(port), path, null, null);
          return new URL(local.toASCIIString()).openConnection();
        } catch (Exception e) {
          throw new IOException(e);
        }
      }
    });
  }
}
