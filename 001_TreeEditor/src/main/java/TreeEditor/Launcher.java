package TreeEditor;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
 * Does the browser's part for the TreeEditor_2 applet: an AppletStub whose document base is the
 * draderen server and whose parameters (src, dest, heading) come from the command line as
 * name=value, and a JFrame that is shown before init() and start(), as a browser shows the page first.
 */
public class Launcher implements AppletStub {
  static final String SERVER = "http://localhost:8080/";
  private Hashtable parameters = new Hashtable();

  public static void main(String[] args) {
    start(args);
  }

  static TreeEditor_2 start(String[] args) {
    Launcher stub = new Launcher();
    for (int i = 0; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      stub.parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    TreeEditor_2 editor = new TreeEditor_2();
    editor.setStub(stub);
    JFrame frame = new JFrame("DIT-DRADEREN");
    frame.getContentPane().add(editor);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(1000, 800);
    frame.setVisible(true);
    editor.init();
    editor.start();
    frame.validate();
    return editor;
  }

  public boolean isActive() { return true; }

  public URL getDocumentBase() {
    try {
      return new URL(SERVER);
    } catch (MalformedURLException e) {
      throw new IllegalStateException(e);
    }
  }

  public URL getCodeBase() { return getDocumentBase(); }

  public String getParameter(String name) { return (String) parameters.get(name); }

  public AppletContext getAppletContext() { return null; }

  public void appletResize(int width, int height) { }
}
