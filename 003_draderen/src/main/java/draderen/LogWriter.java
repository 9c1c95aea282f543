package draderen;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Date;

// A simple class derived from PrintWriter to embed a date 
// before each message in the text stream.
// In addition autoflush is done always.
 
public class LogWriter extends PrintWriter implements DraderenDefines {

  public  LogWriter(OutputStream out) {  super(out); }
  public  LogWriter(OutputStream out, boolean autoFlush){  super(out, autoFlush); }
  public  LogWriter(Writer out){ super(out); }
  public  LogWriter(Writer out, boolean autoFlush){ super(out, autoFlush); }

  /**
   * Only this overload adds the Date.toString() prefix and flushes; the other print methods write
   * undated text.
   */
  public void println(String message) {
    super.println(new Date().toString()+":"+message);
    flush();
  }
}
