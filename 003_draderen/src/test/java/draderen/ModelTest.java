/*
 * Tests the model classes directly, without a server. It covers secondary-step generation and
 * saving in Program and the refusal of malformed or out-of-folder programs. It also covers the
 * group and program lists of Index, the login check of User, and the listing printed by test.main.
 */
package draderen;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.w3c.dom.Element;

public class ModelTest implements DraderenDefines {
  /**
   * Log output goes into a memory buffer that is never read, which keeps test output quiet.
   */
  static final LogWriter LOG = new LogWriter(new ByteArrayOutputStream());

  /**
   * The temporary file is removed when the JVM exits.
   */
  static File write(String text) throws Exception {
    File file = File.createTempFile("model", ".xml");
    file.deleteOnExit();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
    return file;
  }

  /**
   * Builds a primary step with ID and Background properties, each held in a CDATA section.
   */
  static String step(String id, String background) {
    return "<Step type=\"primary\"><StepProperty name=\"ID\"><![CDATA[" + id + "]]></StepProperty>"
        + "<StepProperty name=\"Background\"><![CDATA[" + background + "]]></StepProperty></Step>";
  }

  /**
   * Returns the text of the n-th StepProperty, which must have a child node.
   */
  static String value(Element step, int property) {
    return step.getElementsByTagName("StepProperty").item(property).getFirstChild().getNodeValue();
  }

  @Test
  public void secondaryStepsMergeRunsOfOneIdAndSaveParsesAgain() throws Exception {
    // The IDs run 1, 1, 2, 1 with backgrounds a, b, c, d.
    File file = write("<?xml version=\"1.0\"?><ISABELprogram>" + step("1", "a") + step("1", "b")
                      + step("2", "c") + step("1", "d") + "</ISABELprogram>");
    Program program = new Program(file.toURI().toURL(), LOG);
    program.generateSecondarySteps();
    // A second call must also succeed, and the count of 7 below shows it replaces the secondary
    // steps instead of adding another set.
    assertEquals(0, program.generateSecondarySteps());
    assertEquals(0, program.saveToFile());

    String saved = new String(Files.readAllBytes(file.toPath()), "UTF-8");
    // The saved file begins with the contents of the PROGRAMS_HEADING file, followed directly by
    // the root element.
    assertTrue(saved.startsWith(new String(Files.readAllBytes(new File(PROGRAMS_HEADING).toPath()), "UTF-8")
                                + "<ISABELprogram>"));
    assertTrue(saved.contains("<![CDATA[a|b]]>"));
    // Loading the saved file again shows the output still parses.
    Vector steps = new Program(file.toURI().toURL(), LOG).getSteps();
    assertEquals(7, steps.size());
    // Only adjacent steps with one ID merge: 1,1 becomes one step "a|b", then 2 gives "c", and the
    // last 1 gives "d" on its own. These three secondary steps follow the 4 primary ones at
    // indexes 4 to 6.
    String[][] expected = {{"1", "a|b"}, {"2", "c"}, {"1", "d"}};
    for (int i = 0; i < 3; i++) {
      Element secondary = (Element) steps.elementAt(4 + i);
      assertEquals(STEP_TYPE_SECONDARY, secondary.getAttribute(STEP_ATTRIBUTE_TYPE));
      assertEquals(expected[i][0], value(secondary, 0));
      assertEquals(expected[i][1], value(secondary, 1));
    }
  }

  @Test
  public void malformedProgramHasNoDocument() throws Exception {
    // The mismatched end tag makes parsing fail, which leaves no document and an empty step list.
    File file = write("<ISABELprogram><Step></Stpe></ISABELprogram>");
    Program program = new Program(file.toURI().toURL(), LOG);
    assertNull(program.getDocument());
    assertTrue(program.getSteps().isEmpty());
  }

  @Test(expected = IllegalArgumentException.class)
  public void programOutsideProgramsFolderIsRefused() {
    // A relative path that climbs out of the programs folder makes the constructor throw.
    new Program("../../conf/users.xml", LOG);
  }

  @Test
  public void indexListsGroupsAndPrograms() throws Exception {
    File file = write("<index><group name=\"A\" uri=\"a\"><program uri=\"a/1.xml\"/><program uri=\"a/2.xml\"/></group>"
                      + "<group name=\"B\" uri=\"b\"><program uri=\"b/1.xml\"/></group></index>");
    Index index = new Index(file.toURI().toString(), LOG);
    // Group names and URIs come back in document order.
    assertEquals(Arrays.asList("A", "B"), index.getGroupNames());
    assertEquals(Arrays.asList("a", "b"), index.getGroupURIs());
    // Program URIs of all groups are flattened into one list, still in document order.
    assertEquals(Arrays.asList("a/1.xml", "a/2.xml", "b/1.xml"), index.getProgramURIs());
  }

  @Test
  public void userChecksTheLogin() {
    // Relies on the installed user data: the matching name and password are valid, while a wrong
    // password or an unknown name is not.
    User user = new User("ponente", "ponente", LOG);
    assertTrue(user.isValid());
    assertEquals("Ana Ponente", user.getName());
    assertFalse(new User("ponente", "admin", LOG).isValid());
    assertFalse(new User("nadie", "ponente", LOG).isValid());
  }

  @Test
  public void testPrintsTheInstalledProgramURIs() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    // System.out is restored in finally, so a throwing main doesn't leave later output redirected.
    try {
      test.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // The printed listing must contain index 0 followed by the first installed program URI.
    assertTrue(printed.toString().contains("Elemento: 0\njornadas/programa1.xml\n"));
  }
}
