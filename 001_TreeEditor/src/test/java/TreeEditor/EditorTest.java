/*
 * Starts a Jetty server on port 8080 serving the draderen web app, launches the editor through
 * Launcher.start, and drives its menus, forms and message dialogs from the test thread. The server
 * and the saved index text are static and set up once for the class. The editor field is replaced
 * by each call to start, and every window is disposed after each test. Clicks that open a modal
 * dialog are queued with clickLater and then answered with answer, so the test thread is never
 * blocked by the dialog. Each launch first copies the sample program over PROGRAM, so one test's
 * submitted edits never reach the next.
 */
package TreeEditor;

import static org.junit.Assert.*;

import draderen.DraderenDefines;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the editor, started by its launcher, against the draderen web app on port 8080. The
 * index gains a group "Editor" (folder "editor") holding a copy of the sample program; the index
 * is restored afterwards.
 */
public class EditorTest implements DraderenDefines {
  /**
   * Folder of the group added to the index; tests write programs here, and stopServer deletes its
   * files and then the folder.
   */
  static final File GROUP = new File(PROGRAMS_DIR, "editor");
  static final File PROGRAM = new File(GROUP, "programa1.xml");
  /**
   * Made by the server in newGroupIsIndexedAndItsFolderMade; File.delete in stopServer removes it
   * only while it is empty.
   */
  static final File NEW_GROUP = new File(PROGRAMS_DIR, "editor-grupo");
  static final File INDEX = new File(PROGRAMS_INDEX);
  static Server server;
  /**
   * The index text as it was before the class ran, written back byte for byte by stopServer.
   */
  static String index;
  TreeEditor_2 editor;

  @BeforeClass
  public static void startServer() throws Exception {
    // Read before the change below so that the original can be restored.
    index = read(INDEX);
    // The group goes just before the closing tag, so it becomes the last group; its program uri is
    // relative to the programs folder, where start copies PROGRAM.
    Files.write(INDEX.toPath(), index.replace("</index>",
        "<group name=\"Editor\" uri=\"editor\"><program uri=\"editor/programa1.xml\"/></group></index>").getBytes("UTF-8"));
    // mkdir returns false when the folder already exists; the result is ignored, so a leftover
    // folder is reused.
    GROUP.mkdir();
    server = new Server(8080);
    // The web app path is relative to the working directory, so the tests must run from the editor
    // module's folder.
    WebAppContext webapp = new WebAppContext("../003_draderen/src/main/webapp", "/");
    // Classes are looked up in the test's class loader before the web app's own.
    webapp.setParentLoaderPriority(true);
    server.setHandler(webapp);
    server.start();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.stop();
    Files.write(INDEX.toPath(), index.getBytes("UTF-8"));
    // File.delete removes only an empty folder, so the group's files go first.
    for (File f : GROUP.listFiles()) f.delete();
    GROUP.delete();
    NEW_GROUP.delete();
  }

  @After
  public void closeWindows() throws Exception {
    // Disposing all windows, the editor frame and any dialog included, keeps waitFor in the next
    // test from finding this test's windows.
    onEdt(() -> { for (Window w : Window.getWindows()) w.dispose(); return null; });
  }

  static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  /**
   * Runs the task on the event thread and waits for it; the result comes back through a
   * one-element array, since the lambda cannot assign a local, and a checked exception is wrapped
   * so invokeAndWait can rethrow it.
   */
  static <T> T onEdt(Callable<T> task) throws Exception {
    Object[] result = new Object[1];
    SwingUtilities.invokeAndWait(() -> { try { result[0] = task.call(); } catch (Exception e) { throw new RuntimeException(e); } });
    return (T) result[0];
  }

  /**
   * Depth-first search of the component tree; a JMenu's items sit in its popup menu rather than
   * among its components, so menus are searched through getPopupMenu as well.
   */
  static <T extends Component> List<T> find(Container root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component c : root.getComponents()) {
      if (type.isInstance(c)) found.add(type.cast(c));
      if (c instanceof JMenu) found.addAll(find(((JMenu) c).getPopupMenu(), type));
      if (c instanceof Container) found.addAll(find((Container) c, type));
    }
    return found;
  }

  /**
   * Only an exact text match counts, and the first match is returned; no match fails the test.
   */
  static AbstractButton button(Container root, String text) {
    for (AbstractButton b : find(root, AbstractButton.class))
      if (text.equals(b.getText())) return b;
    throw new AssertionError("no button " + text);
  }

  // Clicks later on the event thread, so that a modal dialog it opens does not block the test
  static void clickLater(AbstractButton b) {
    SwingUtilities.invokeLater(b::doClick);
  }

  void menu(String item) {
    // Menu items are found by their label anywhere in the editor's menu bar.
    clickLater(button(editor.getJMenuBar(), item));
  }

  static <T extends Window> T waitFor(Class<T> type) throws Exception {
    // Polls up to 300 times every 100 ms, about 30 s; only a showing window counts, so a hidden
    // one of the same type is skipped.
    for (int i = 0; i < 300; i++) {
      for (Window w : Window.getWindows())
        if (type.isInstance(w) && w.isShowing()) return type.cast(w);
      Thread.sleep(100);
    }
    throw new AssertionError("no " + type.getSimpleName());
  }

  // Answers the next modal dialog with the given button, or its only one; returns its message
  static String answer(String text) throws Exception {
    JDialog dialog = waitFor(JDialog.class);
    // The message is read before the click, while the dialog is still showing.
    String message = String.valueOf(find(dialog.getContentPane(), JOptionPane.class).get(0).getMessage());
    List<AbstractButton> buttons = find(dialog.getContentPane(), AbstractButton.class);
    // With null the first button found is clicked, which for a message dialog is its only one.
    clickLater(text == null ? buttons.get(0) : button(dialog.getContentPane(), text));
    // Waiting for the dialog to close keeps the next answer call from finding this same dialog
    // again.
    for (int i = 0; i < 300 && dialog.isShowing(); i++) Thread.sleep(100);
    return message;
  }

  static void waitForEvents() throws Exception {
    // An empty task run with invokeAndWait returns only after every event queued before it has
    // been handled.
    onEdt(() -> null);
  }

  void start(String... args) throws Exception {
    // REPLACE_EXISTING restores the sample program before each launch, whatever an earlier test
    // sent to the server.
    Files.copy(new File("../003_draderen/home/draderen/public_html/programas/jornadas/programa1.xml").toPath(),
               PROGRAM.toPath(), StandardCopyOption.REPLACE_EXISTING);
    editor = Launcher.start(args);
    // Lets the events queued by init and start run before the test reads the tree or the source.
    waitForEvents();
  }

  DefaultTreeModel model() {
    return (DefaultTreeModel) editor.myDOMTree.getModel();
  }

  // The tree row of the n-th child of a row, by child indexes from the root
  TreeNode row(int... path) {
    TreeNode node = (TreeNode) model().getRoot();
    // For example row(1, 7, 0) is the first child of the eighth child of the root's second child,
    // and row() is the root.
    for (int i : path) node = node.getChildAt(i);
    return node;
  }

  void select(TreeNode node) throws Exception {
    onEdt(() -> { editor.myDOMTree.setSelectionPath(new TreePath(model().getPathToRoot(node))); return null; });
  }

  String source() throws Exception {
    return onEdt(() -> editor.sourceText.getText());
  }

  @Test
  public void startShowsTheExpandedTreeAndTheSourceWithItsHeading() throws Exception {
    start("src=editor/programa1.xml", "dest=editor/programa1.xml", "heading=heading");
    // The root row's label is the element name with its attributes, in the form DOMTree.label
    // builds.
    assertTrue(row().toString().startsWith("<ISABELprogram author=\"Administrador\""));
    // A text row's label is the text itself.
    assertEquals("Apertura", row(1, 7, 0).toString());
    // The row being visible shows that the tree opens expanded to at least this depth.
    assertTrue(editor.myDOMTree.isVisible(new TreePath(model().getPathToRoot(row(4, 7, 0)))));
    // With the heading parameter, the heading file's text comes directly before the program in the
    // source.
    assertTrue(source().startsWith(read(new File(PROGRAMS_HEADING)) + "<ISABELprogram author=\"Administrador\""));
    // without a heading the source starts with the program itself
    closeWindows();
    start("src=editor/programa1.xml", "dest=editor/programa1.xml");
    assertTrue(source().startsWith("<ISABELprogram author=\"Administrador\""));
  }

  @Test
  public void openListsTheIndexAndLoadsTheChosenProgram() throws Exception {
    // With no src parameter the editor opens the form for choosing a program.
    start();
    openForm form = waitFor(openForm.class);
    // The editor's window is shown before the form, so the form lies on top of it
    List<Window> windows = Arrays.asList(Window.getWindows());
    assertTrue(windows.indexOf(SwingUtilities.getWindowAncestor(editor)) < windows.indexOf(form));
    JComboBox programs = find(form.getContentPane(), JComboBox.class).get(0);
    List<Object> items = new ArrayList<Object>();
    for (int i = 0; i < programs.getItemCount(); i++) items.add(programs.getItemAt(i));
    // index.xml is listed as the last item.
    assertEquals(items.size() - 1, items.indexOf("index.xml"));
    assertTrue(items.contains("jornadas/programa1.xml") && items.contains("editor/programa1.xml"));

    // The click runs on the event thread and finishes before onEdt returns, so the form is already
    // hidden when checked.
    onEdt(() -> { programs.setSelectedItem("index.xml"); button(form.getContentPane(), "Abrir").doClick(); return null; });
    assertFalse(form.isShowing());
    // The index is shown after its own heading file.
    assertTrue(source().startsWith(read(new File(INDEX_HEADING)) + "<index>"));

    menu("Abrir");
    openForm again = waitFor(openForm.class);
    onEdt(() -> { button(again.getContentPane(), "Cancelar").doClick(); return null; });
    assertFalse(again.isShowing());
  }

  programCreator openNewForm() throws Exception {
    start("src=editor/programa1.xml", "dest=editor/programa1.xml", "heading=heading");
    menu("Nuevo");
    return waitFor(programCreator.class);
  }

  @Test
  public void newProgramIsIndexedWrittenFromTheTemplateAndOpened() throws Exception {
    programCreator form = openNewForm();
    // The first five fields take the values below; the assertions further down show them used as
    // file name, title, date, location and author.
    List<JTextField> fields = find(form.getContentPane(), JTextField.class);
    String[] values = {"nuevo", "Sesión de apertura", "2027-03-01", "Valencia", "Ana"};
    onEdt(() -> {
      for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
      // The group is chosen by its name, the one startServer added.
      find(form.getContentPane(), JComboBox.class).get(0).setSelectedItem("Editor");
      return null;
    });
    clickLater(button(form.getContentPane(), "Nuevo"));
    // Two message dialogs follow, in order: the index written, then the new program file.
    assertTrue(answer(null).contains(FILE_WRITER_OK_FILE + " index.xml"));
    assertTrue(answer(null).contains(FILE_WRITER_OK_FILE + " editor/nuevo.xml"));
    waitForEvents();

    // The new program becomes the last entry of the Editor group, with its title as CDATA.
    assertTrue(read(INDEX).contains("<program config=\"config.xml\" date=\"2027-03-01\" uri=\"editor/nuevo.xml\"><![CDATA[Sesión de apertura]]></program></group>"));
    String program = read(new File(GROUP, "nuevo.xml"));
    assertTrue(program.contains("<ISABELprogram author=\"Ana\" date=\"2027-03-01\" location=\"Valencia\" title=\"Sesión de apertura\" url=\"editor/nuevo.xml\">"));
    assertTrue(program.contains("<Step type=\"primary\" usernames=\"ponente\">"));
    assertFalse(form.isShowing());
    // After the write, the editor has opened the new program from the server's public programs
    // path.
    assertTrue(editor.src.endsWith("/~draderen/programas/editor/nuevo.xml"));
    assertTrue(source().contains("title=\"Sesión de apertura\""));
  }

  @Test
  public void newGroupIsIndexedAndItsFolderMade() throws Exception {
    programCreator form = openNewForm();
    List<JTextField> fields = find(form.getContentPane(), JTextField.class);
    // Fields 5 and 6 take the folder name and the group's display name.
    onEdt(() -> { fields.get(5).setText(NEW_GROUP.getName()); fields.get(6).setText("Grupo Nuevo"); return null; });
    clickLater(button(form.getContentPane(), "Nuevo Grupo"));
    assertTrue(answer(null).contains(FILE_WRITER_OK_FILE + " index.xml"));
    assertTrue(answer(null).contains(FILE_WRITER_OK_FOLDER + " editor-grupo"));
    // The new group is appended last in the index, with no programs.
    assertTrue(read(INDEX).contains("<group name=\"Grupo Nuevo\" uri=\"editor-grupo\"/></index>"));
    assertTrue(NEW_GROUP.isDirectory());
  }

  @Test
  public void submitSendsTheSourceOrTheUpdatedTreeThenReloads() throws Exception {
    start("src=editor/programa1.xml", "dest=editor/programa1.xml", "heading=heading");
    String saved = read(PROGRAM);
    menu("Enviar Fuente");
    // This answer sends nothing, so the file keeps the saved text.
    answer(SUBMIT_CONFIRM_OPTION3);
    waitForEvents();
    assertEquals(saved, read(PROGRAM));

    onEdt(() -> { editor.sourceText.setText(editor.sourceText.getText().replace("[Apertura]", "[Inicio]")); return null; });
    menu("Enviar Fuente");
    // This answer sends the source text as edited; the file then holds it, and the tree is rebuilt
    // from it.
    answer(SUBMIT_CONFIRM_OPTION1);
    assertTrue(answer(null).contains(FILE_WRITER_OK_FILE + " editor/programa1.xml"));
    waitForEvents();
    assertTrue(read(PROGRAM).contains("[Inicio]"));
    assertEquals("Inicio", row(1, 7, 0).toString());

    // valueForPathChanged sets the row's label as the cell editor would; the row is then selected
    // and the tree sent with the second answer.
    onEdt(() -> { model().valueForPathChanged(new TreePath(model().getPathToRoot(row(1, 7, 0))), "Clausura"); return null; });
    select(row(1, 7, 0));
    menu("Enviar Fuente");
    answer(SUBMIT_CONFIRM_OPTION2);
    // Answers the message reporting the write.
    answer(null);
    waitForEvents();
    assertTrue(read(PROGRAM).contains("[Clausura]"));

    // a server that can't be reached: the user is told, and the edit stays in the source
    ServerSocket closed = new ServerSocket(0);
    // The port was free and is released again, so nothing listens on it and the next submit cannot
    // connect.
    closed.close();
    editor.destURL = new URL("http://localhost:" + closed.getLocalPort() + "/draderen/draderen.FileWriter");
    onEdt(() -> { editor.sourceText.setText(editor.sourceText.getText().replace("[Clausura]", "[Cierre]")); return null; });
    menu("Enviar Fuente");
    answer(SUBMIT_CONFIRM_OPTION1);
    // The failed post is reported with POST_ERROR_MESSAGE.
    assertEquals(POST_ERROR_MESSAGE, answer(null));
    waitForEvents();
    // The edited text stays in the source after the failure.
    assertTrue(source().contains("[Cierre]"));
  }

  @Test
  public void editedRowsReachTheSourceOnUpdate() throws Exception {
    start("src=editor/programa1.xml", "dest=editor/programa1.xml", "heading=heading");
    // time is the text row of the first property of the second child; step is that second child of
    // the root.
    TreeNode time = row(1, 0, 0), step = row(1);
    select(time);
    onEdt(() -> { model().valueForPathChanged(new TreePath(model().getPathToRoot(time)), "09:30"); return null; });
    select(step);
    onEdt(() -> { model().valueForPathChanged(new TreePath(model().getPathToRoot(step)),
                                              "<Step type=\"primary\" usernames=\"ponente luis\">"); return null; });
    // Actualizar Fuente rewrites the source from the tree; both edited labels appear, the time
    // value inside its property as CDATA.
    menu("Actualizar Fuente");
    waitForEvents();
    assertTrue(source().contains("<Step type=\"primary\" usernames=\"ponente luis\">\n<StepProperty assistant=\"yes\" name=\"Time\" speaker=\"no\"><![CDATA[09:30]]>"));
  }

  @Test
  public void editAndViewMenusChangeTreeAndSource() throws Exception {
    start("src=editor/programa1.xml", "dest=editor/programa1.xml", "heading=heading");
    String original = source();
    // Copiar the third step, Pegar it into the root: a third step of ponente, after the secondary ones
    select(row(3));
    menu("Copiar");
    select(row());
    menu("Pegar");
    waitForEvents();
    // The root had 6 children; the pasted copy is appended as the seventh, at index 6.
    assertEquals(7, row().getChildCount());
    assertEquals(row(3).toString(), row(6).toString());
    // Splitting on the attribute gives one more piece than it has occurrences, so 4 pieces mean 3
    // steps of ponente.
    assertEquals(3, source().split("usernames=\"ponente\"").length - 1);
    assertTrue(source().endsWith("<![CDATA[Pausa]]></StepProperty>\n</Step></ISABELprogram>\n"));
    // Mover Antes: the administrator's step goes before the first one
    select(row(2));
    menu("Mover Antes");
    waitForEvents();
    // The step that was at index 2 is now at index 1.
    assertTrue(row(1).toString().contains("administrator") && row(2).toString().contains("ponente"));
    assertTrue(source().indexOf("usernames=\"administrator\"") < source().indexOf("usernames=\"ponente\""));
    // Cortar and Eliminar remove steps from tree and source; Pegar puts the cut one back
    select(row(1));
    menu("Cortar");
    waitForEvents();
    assertFalse(source().contains("administrator"));
    // After the cut, index 5 is the pasted copy, so Eliminar leaves 5 steps and 2 of ponente.
    select(row(5));
    menu("Eliminar");
    waitForEvents();
    assertEquals(5, row().getChildCount());
    assertEquals(2, source().split("usernames=\"ponente\"").length - 1);
    select(row());
    menu("Pegar");
    waitForEvents();
    // Pegar into the root appends the cut step last, at index 5.
    assertTrue(row(5).toString().contains("administrator") && source().contains("administrator"));
    // Colapsar and Expandir
    menu("Colapsar");
    waitForEvents();
    // Collapsed, only the root row is shown.
    assertEquals(1, editor.myDOMTree.getRowCount());
    menu("Expandir");
    waitForEvents();
    assertTrue(editor.myDOMTree.getRowCount() > 50);
    // Recargar: back to the program on the server
    menu("Recargar");
    waitForEvents();
    // Nothing was sent, so reloading from the server gives back the source as it was at start.
    assertEquals(original, source());
  }

  @Test
  public void salirExitsWithStatusZero() throws Exception {
    start("src=editor/programa1.xml", "dest=editor/programa1.xml", "heading=heading");
    AbstractButton salir = button(editor.getJMenuBar(), "Salir");
    // Every permission is allowed except exit, which throws a SecurityException carrying the exit
    // status.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(java.security.Permission permission) { }
      public void checkExit(int status) { throw new SecurityException("exit " + status); }
    });
    try {
      // The exception thrown on the event thread reaches the test wrapped in
      // InvocationTargetException.
      SwingUtilities.invokeAndWait(salir::doClick);
      fail("Salir did not exit");
    } catch (java.lang.reflect.InvocationTargetException e) {
      assertEquals("exit 0", e.getCause().getMessage());
    } finally {
      // Reset in finally so later tests run without this manager.
      System.setSecurityManager(null);
    }
  }

  @Test
  public void malformedProgramListsItsParseErrors() throws Exception {
    Files.write(new File(GROUP, "roto.xml").toPath(),
                "<ISABELprogram>\n<Step>\n<StepProperty name=\"ID\">1</Step>\n</ISABELprogram>\n".getBytes("UTF-8"));
    // No dest parameter is given; the program is only opened.
    start("src=editor/roto.xml", "heading=heading");
    String messages = onEdt(() -> editor.messageText.getText());
    assertTrue(messages.contains("roto.xml has errors."));
    // The error is attached to the StepProperty node, in the format ErrorStorer builds.
    assertTrue(messages.contains("node=StepProperty, error=at line number, 3: "));
    // A well-formed program opened next leaves none of these errors in Mensajes
    menu("Abrir");
    openForm form = waitFor(openForm.class);
    onEdt(() -> { find(form.getContentPane(), JComboBox.class).get(0).setSelectedItem("editor/programa1.xml");
                  button(form.getContentPane(), "Abrir").doClick(); return null; });
    assertTrue(source().contains("Apertura"));
    // Mensajes no longer holds the broken file's errors.
    assertFalse(onEdt(() -> editor.messageText.getText()).contains("has errors"));
  }
}
