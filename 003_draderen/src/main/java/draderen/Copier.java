package draderen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Copies streams and text. Each form returns RET_OK, or RET_ERROR when reading or writing failed.
 */
public class Copier implements DraderenDefines {
  private static final String CLASSNAME = "Copier";

  public static int copy(InputStream in, OutputStream out, LogWriter log) throws IOException {
    byte[] buffer = new byte[BUFFERSIZE];
    int n;
    while ((n = in.read(buffer)) > 0)
      out.write(buffer, 0, n);
    out.flush();
    return RET_OK;
  }

  /**
   * Copies line by line, then closes the reader and the writer.
   */
  public static int copy(BufferedReader in, PrintWriter out, LogWriter log) {
    return copy(in, out, log, true, true);
  }

  public static int copy(BufferedReader in, PrintWriter out, LogWriter log,
                         boolean closeReader, boolean closeWriter) {
    try {
      String line;
      while ((line = in.readLine()) != null)
        out.println(line);
      int ret = out.checkError() ? RET_ERROR : RET_OK;
      if (closeReader) in.close();
      if (closeWriter) out.close();
      return ret;
    } catch (IOException e) {
      log.println(CLASSNAME+".copy: Exception:");
      log.println(e);
      return RET_ERROR;
    }
  }

  /**
   * Writes the text; the writer stays open.
   */
  public static int copy(String text, PrintWriter out, LogWriter log) {
    out.print(text);
    return out.checkError() ? RET_ERROR : RET_OK;
  }
}
