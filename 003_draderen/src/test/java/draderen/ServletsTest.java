/*
 * Drives the ScriptGen and SpeakersAgent servlets over HTTP against the sample program that
 * ServerTestBase copies into the group folder. The ScriptGen tests request script generation and
 * compare the .scp and .sld files it writes beside the program. The SpeakersAgent tests log in,
 * receive the speaker's forms, and post hand-built multipart forms. They then check what reached
 * the saved program, including uploads and refusals of steps that aren't the speaker's.
 */
package draderen;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.nio.file.Files;

import org.junit.Test;

public class ServletsTest extends ServerTestBase {
  static final String SCRIPTGEN = "/draderen/draderen.ScriptGen";
  static final String AGENT = "/draderen/draderen.SpeakersAgent";

  @Test
  public void scriptGenWritesScriptsFromSecondarySteps() throws Exception {
    // The page links to the program, the config and the two generated scripts, all under
    // programas/.
    String page = get(browser(), SCRIPTGEN + "?program=pruebas/programa1.xml&config=config.xml").body();
    for (String link : new String[] {"programas/pruebas/programa1.xml", "programas/config.xml",
                                     "programas/pruebas/programa1.xml.scp", "programas/pruebas/programa1.xml.sld"})
      assertTrue(link, page.contains("<A href=\"../~draderen/" + link + "\">"));
    // The .scp file has one line per secondary step. Sites are grouped in braces when there are
    // several, and the first presentation is prefixed with the group folder path.
    assertEquals("{ 10:00-Apertura } -users {UPM UPV } -mode LECTURE_M -showarrows 1 -page local "
                 + "-pres " + GROUP + "/apertura.ppt|bienvenida.ppt \n"
                 + "{ 11:00-Pausa } -users UPM -mode ONE -page local -slide pausa \n",
                 read(new File(GROUP, "programa1.xml.scp")));
    // The .sld file starts with a shell line, followed by one titula.sh call per secondary step
    // that has a screen format.
    assertEquals("#! /bin/sh\n"
                 + "titula.sh free base.gif fondo|fondo1 800x600 255,255,255 400:500:c:24:\"Ana Ponente\" 400:540:c:24:\"Luis Director\" \n"
                 + "titula.sh free base.gif pausa2 800x600 255,255,255 400:520:c:24:\"Ana Ponente\" \n",
                 read(new File(GROUP, "programa1.xml.sld")));
  }

  @Test
  public void scriptGenWritesStepsWithoutScreenFormatOrProducer() throws Exception {
    // Properties shared by both steps; each step then adds only a Producer or only a Screen
    // Format.
    String common = "<StepProperty name=\"Time\">9:00</StepProperty><StepProperty name=\"ID\">3</StepProperty><StepProperty name=\"Background\">pausa</StepProperty>"
        + "<StepProperty name=\"Site Codes\">UPM</StepProperty><StepProperty name=\"Action\">Cafe</StepProperty>";
    Files.write(new File(GROUP, "sinformato.xml").toPath(), ("<ISABELprogram><Step type=\"secondary\">" + common
        + "<StepProperty name=\"Producer\">Ana</StepProperty></Step><Step type=\"secondary\">" + common
        + "<StepProperty name=\"Screen Format\">ONE</StepProperty></Step></ISABELprogram>").getBytes("UTF-8"));
    assertEquals(200, get(browser(), SCRIPTGEN + "?program=pruebas/sinformato.xml&config=config.xml").statusCode());
    // Only the last line is checked: the step that has a Screen Format but no Producer still gets
    // its .scp line.
    assertTrue(read(new File(GROUP, "sinformato.xml.scp")).endsWith("{ 9:00-Cafe } -users UPM -mode ONE -page local -slide pausa \n"));
    // the step without a format has no positions and gets no line; the one without a producer gets empty texts
    assertEquals("#! /bin/sh\ntitula.sh free base.gif pausa3 800x600 255,255,255 400:520:c:24:\"\" \n",
                 read(new File(GROUP, "sinformato.xml.sld")));
  }

  @Test
  public void scriptGenRefusesPathsOutsidePrograms() throws Exception {
    assertEquals(400, get(browser(), SCRIPTGEN + "?program=../../conf/users.xml&config=config.xml").statusCode());
    // Both the program and the config parameter are checked, and a path climbing out of the
    // programs folder gets status 400.
    assertEquals(400, get(browser(), SCRIPTGEN + "?program=pruebas/programa1.xml&config=../../../conf/users.xml").statusCode());
  }

  /**
   * Posts the login form with username, password and program; the client's cookie store keeps the
   * session for later requests.
   */
  static String login(HttpClient client, String password) throws Exception {
    return send(client, HttpRequest.newBuilder(URI.create(base + AGENT))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString("username=ponente&password=" + password
                                                  + "&program=pruebas/programa1.xml"))).body();
  }

  /**
   * Hand-built multipart body with boundary XyZ. It holds the step index, an Action value, an ID
   * of 99 and a Presentation upload named charla.ppt containing "slides".
   */
  static String postStep(HttpClient client, String step, String action) throws Exception {
    String body = "--XyZ\r\nContent-Disposition: form-data; name=\"step\"\r\n\r\n" + step + "\r\n"
        + "--XyZ\r\nContent-Disposition: form-data; name=\"Action\"\r\n\r\n" + action + "\r\n"
        + "--XyZ\r\nContent-Disposition: form-data; name=\"ID\"\r\n\r\n99\r\n"
        + "--XyZ\r\nContent-Disposition: form-data; name=\"Presentation\"; filename=\"charla.ppt\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\nslides\r\n--XyZ--\r\n";
    return send(client, HttpRequest.newBuilder(URI.create(base + AGENT))
        .header("Content-Type", "multipart/form-data; boundary=XyZ")
        .POST(HttpRequest.BodyPublishers.ofString(body))).body();
  }

  @Test
  public void speakersAgentSession() throws Exception {
    HttpClient client = browser();
    // Without a session the agent answers with the login form.
    assertTrue(get(client, AGENT).body().contains("name=\"password\""));
    // A wrong password shows the login form again.
    assertTrue(login(client, "wrong").contains("name=\"password\""));
    String forms = login(client, "ponente");
    // steps 0 and 2 name ponente, step 1 does not
    assertTrue(forms.contains("Ana Ponente") && forms.contains("name=\"step\" value=\"0\"")
               && forms.contains("name=\"step\" value=\"2\"") && !forms.contains("value=\"1\""));
    // Action is speaker-editable in the sample program, so it appears as a text input holding its
    // current value.
    assertTrue(forms.contains("<input type=\"text\" name=\"Action\" value=\"Pausa\">"));

    // A successful save answers with a page linking back through ?cont=1.
    assertTrue(postStep(client, "2", "Debate").contains("?cont=1"));
    String saved = read(PROGRAM);
    assertTrue(saved.startsWith(read(new File(PROGRAMS_HEADING)) + "<ISABELprogram"));
    // Reloading shows the saved program still parses and keeps its 5 steps.
    Program program = new Program("pruebas/programa1.xml", new LogWriter(System.out));
    assertEquals(5, program.getSteps().size());
    // the Action and the uploaded Presentation reach the step and its secondary step; ID is not the speaker's
    assertEquals(2, saved.split("\\[Debate\\]").length - 1);
    assertEquals(2, saved.split("\\[charla.ppt\\]").length - 1);
    // The posted ID of 99 is dropped because that property is not speaker-editable.
    assertFalse(saved.contains("99"));
    // The upload is stored beside the program under its own file name; trim allows for trailing
    // line breaks.
    assertEquals("slides", read(new File(GROUP, "charla.ppt")).trim());

    // Continuing the session shows the forms with the saved value.
    assertTrue(get(client, AGENT + "?cont=1").body().contains("value=\"Debate\""));
    // end=1 closes the session, so the next request gets the login form.
    assertTrue(get(client, AGENT + "?end=1").body().contains("terminada"));
    assertTrue(get(client, AGENT).body().contains("name=\"password\""));
  }

  @Test
  public void speakersAgentRefusesAStepOfAnotherSpeaker() throws Exception {
    HttpClient client = browser();
    get(client, AGENT);
    login(client, "ponente");
    String before = read(PROGRAM);
    // Step 1 doesn't list this speaker, so the post is refused and the program file stays byte for
    // byte the same.
    assertTrue(postStep(client, "1", "Robado").contains("Error: "));
    assertEquals(before, read(PROGRAM));
  }
}
