/*
 * Shared JUnit fixture for the servlet tests. Before a test class runs, it makes the group folder
 * under PROGRAMS_DIR and copies the shipped sample program into it. It then starts embedded Jetty
 * serving src/main/webapp and records the base URL. After the class, it stops the server and
 * deletes the folder. The static helpers build and send requests against that base URL.
 */
package draderen;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Runs the web app (src/main/webapp) on a free port against the data installed in /home/draderen,
 * with a group folder "pruebas" of its own holding a copy of the shipped program.
 */
public abstract class ServerTestBase implements DraderenDefines {
  static final File GROUP = new File(PROGRAMS_DIR, "pruebas");
  static final File PROGRAM = new File(GROUP, "programa1.xml");
  static Server server;
  static String base;

  @BeforeClass
  public static void startServer() throws Exception {
    // The result is ignored, since the folder may already exist.
    GROUP.mkdir();
    // REPLACE_EXISTING resets the program for each test class, because earlier posts change it.
    Files.copy(new File("home/draderen/public_html/programas/jornadas/programa1.xml").toPath(), PROGRAM.toPath(),
               StandardCopyOption.REPLACE_EXISTING);
    // Port 0 lets the system pick a free port, and the real port is read after start.
    server = new Server(0);
    WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
    // Parent-first class loading lets the web app use the classes already on the test classpath.
    webapp.setParentLoaderPriority(true);
    server.setHandler(webapp);
    server.start();
    base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
    // Entries are deleted one level deep; File.delete removes a directory only when it is empty,
    // such as the folder made by the mkdir test.
    for (File f : GROUP.listFiles()) f.delete();
    GROUP.delete();
  }

  static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  static HttpResponse<String> send(HttpClient client, HttpRequest.Builder request) throws Exception {
    return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  static HttpResponse<String> get(HttpClient client, String path) throws Exception {
    return send(client, HttpRequest.newBuilder(URI.create(base + path)));
  }

  /**
   * Each call gives a new client with its own cookie store, so each client holds a separate
   * session; tests that need a session reuse one client.
   */
  static HttpClient browser() {
    return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
  }
}
