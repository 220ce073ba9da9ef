// Stand-in for the studio's events server: prints each batch posted under /mobile/events/ and
// answers 200. Run: java stubs/EventsServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class EventsServer {
  public static void main(String[] args) throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/mobile/events/", exchange -> {
      boolean post = exchange.getRequestMethod().equals("POST");
      if (post)
        System.out.println(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization")
            + "\n" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      exchange.sendResponseHeaders(post ? 200 : 405, -1);
      exchange.close();
    });
    server.start();
  }
}
