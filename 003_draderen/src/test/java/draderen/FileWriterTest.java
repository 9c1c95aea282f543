/*
 * Posts to the FileWriter servlet on the server that ServerTestBase starts, then checks the answer
 * page and what lands in the test group folder.
 */
package draderen;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;

import org.junit.Test;

public class FileWriterTest extends ServerTestBase {
  /**
   * Starts with '&' so it can follow a file parameter; where auth must come first, the '&' is cut
   * off with substring(1).
   */
  static final String AUTH = "&auth=" + FILE_WRITER_LOGIN + ":" + FILE_WRITER_PASSWORD;

  // A POST without content type, as the editor sends it
  static String post(String query, String body) throws Exception {
    // No Content-Type is set, and the servlet reads the raw body stream whatever the type.
    return send(browser(), HttpRequest.newBuilder(URI.create(base + "/draderen/draderen.FileWriter?" + query))
                           .POST(HttpRequest.BodyPublishers.ofString(body))).body();
  }

  @Test
  public void writesAWellFormedBody() throws Exception {
    // The accented title makes the byte-for-byte comparison below also check that the UTF-8 body
    // is stored unchanged.
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ISABELprogram title=\"Presentación\"/>\n";
    String page = post("file=pruebas/nuevo.xml" + AUTH, xml);
    // The page is header, message, a space, the file name and the footer, in that order.
    assertTrue(page.startsWith(HTML_HEADER + FILE_WRITER_OK_FILE + " pruebas/nuevo.xml" + HTML_FOOTER));
    assertEquals(xml, read(new File(GROUP, "nuevo.xml")));
  }

  @Test
  public void refusesAMalformedBodyAndWritesNothing() throws Exception {
    assertTrue(post("file=pruebas/malo.xml" + AUTH, "<ISABELprogram><Step></ISABELprogram>").contains(FILE_WRITER_KO_PARSEXML));
    assertFalse(new File(GROUP, "malo.xml").exists());
  }

  @Test
  public void refusesBadAuthAndBadParameters() throws Exception {
    assertTrue(post("file=pruebas/x.xml&auth=yo:clave", "<a/>").contains(FILE_WRITER_KO_AUTH));
    // With no file parameter the answer is KO_PARSEPARAM.
    assertTrue(post(AUTH.substring(1), "<a/>").contains(FILE_WRITER_KO_PARSEPARAM));
    // Missing auth is also reported as KO_PARSEPARAM, because the missing-parameter check runs
    // before the password comparison.
    assertTrue(post("file=pruebas/x.xml", "<a/>").contains(FILE_WRITER_KO_PARSEPARAM));
    assertTrue(post("file=../../conf/x.xml" + AUTH, "<a/>").contains(FILE_WRITER_KO_PARSEPARAM));
    // None of the refused requests may leave a file, not even in the folder the "../" path pointed
    // at.
    assertFalse(new File(GROUP, "x.xml").exists() || new File(CONF_DIR, "x.xml").exists());
  }

  @Test
  public void mkdirMakesTheGroupFolder() throws Exception {
    assertTrue(post("file=pruebas/grupo" + AUTH + "&cmd=mkdir", "this text is ignored").contains(FILE_WRITER_OK_FOLDER));
    assertTrue(new File(GROUP, "grupo").isDirectory());
    // The same folder asked for twice fails the second time, because File.mkdir returns false for
    // an existing directory.
    assertTrue(post("file=pruebas/grupo" + AUTH + "&cmd=mkdir", "").contains(FILE_WRITER_KO_CREATEFOLDER));
  }
}
