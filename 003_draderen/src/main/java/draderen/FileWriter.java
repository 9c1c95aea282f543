/*
 * Saves a program file or makes a folder under PROGRAMS_DIR in answer to a POST. doPost opens a
 * fresh log for the request and checks that the file and auth parameters are present. It then
 * compares auth with the configured login:password pair and hands valid requests to save. Whatever
 * message save returns becomes the body of the HTML answer. save checks the name first, then
 * either makes the folder or buffers the whole request body. It writes the body to disk only after
 * it has parsed as XML.
 */
package draderen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.InputSource;

/**
 * Saves what the program editor sends: the request body, when it is well-formed XML, as
 * programas/<file>, or with cmd=mkdir the folder programas/<file>. Answers an HTML page with the
 * outcome and the file name.
 */
public class FileWriter extends HttpServlet implements DraderenDefines {

  private static final String CLASSNAME = "FileWriter";

  public void doPost(HttpServletRequest request, HttpServletResponse response)
              throws ServletException, IOException {
    LogWriter log;
    try {
      // The log is opened with append false, so each request overwrites the previous request's log
      // file.
      log = new LogWriter(new FileOutputStream(LOG_DIR + "/" + CLASSNAME + ".log", false), AUTOFLUSH);
    } catch (Exception e) {
      System.err.println(e);
      // When the log file can't be opened, messages go to stderr so the rest of doPost can still
      // log.
      log = new LogWriter(System.err);
    }
    log.println("FileWriter_________________________ NUEVA PETICION: POST _________________________");

    String file = request.getParameter(PARAM_FILE);
    String auth = request.getParameter(PARAM_AUTH);
    String cmd = request.getParameter(PARAM_CMD);
    log.println(CLASSNAME + ".doPost: Parameters yield: \n\t\tfile=" + file + "\n\t\tcmd=" + cmd);

    String message;
    // Missing parameters are checked before auth, so a request without auth gets KO_PARSEPARAM,
    // not KO_AUTH.
    if (file == null || auth == null)
      message = FILE_WRITER_KO_PARSEPARAM;
    else if (!auth.equals(FILE_WRITER_LOGIN + ":" + FILE_WRITER_PASSWORD))
      message = FILE_WRITER_KO_AUTH;
    else
      message = save(file, PARAM_CMD_MKDIR.equals(cmd), request, log);
    log.println(CLASSNAME + ".doPost: " + message + " " + file);

    response.setContentType("text/html; charset=UTF-8");
    PrintWriter out = response.getWriter();
    // file is null when the parameter was missing, and then an empty name is echoed after the
    // message.
    out.println(HTML_HEADER + message + " " + ScriptGen.escapeHtml(file == null ? "" : file) + HTML_FOOTER);
    out.close();
    log.close();
  }

  private String save(String file, boolean mkdir, HttpServletRequest request, LogWriter log)
      throws IOException {
    try {
      // Names the check refuses, such as one climbing out with "../", end here with KO_PARSEPARAM
      // and nothing is touched.
      Program.checkProgramFileName(file);
    } catch (IllegalArgumentException e) {
      return FILE_WRITER_KO_PARSEPARAM;
    }
    File target = new File(PROGRAMS_DIR, file);
    if (mkdir)
      return target.mkdir() ? FILE_WRITER_OK_FOLDER : FILE_WRITER_KO_CREATEFOLDER;

    // The body is read into memory so it can be parsed and then written byte for byte, since the
    // request stream can be read only once.
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    Copier.copy(request.getInputStream(), body, log);
    try {
      // The parsed document is discarded; only whether parsing throws matters.
      new DOMParserSaveEncoding().parse(new InputSource(new ByteArrayInputStream(body.toByteArray())));
    } catch (Exception e) {
      log.println(CLASSNAME + ".save: Exception: " + e);
      return FILE_WRITER_KO_PARSEXML;
    }
    // This is reached only after a successful parse, so a malformed body leaves no file, while a
    // valid one replaces any existing file.
    FileOutputStream out = new FileOutputStream(target, false);
    body.writeTo(out);
    out.close();
    return FILE_WRITER_OK_FILE;
  }
}
