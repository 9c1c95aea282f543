package draderen;

import com.ibm.wbi.util.MimeObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The forms through which a speaker edits his primary steps: those whose usernames attribute
 * lists him (names separated by spaces or commas, e.g. usernames="ponente, luis"). A StepProperty
 * is editable when its speaker attribute is "yes"; other properties are shown only.
 */
public class SpeakersForm implements DraderenDefines {
  private static final String CLASSNAME = "SpeakersForm";
  // Hidden input telling the step of a form: its position among the program's steps
  private static final String INPUT_NAME_STEP = "step";
  private static final String SPEAKER_EDITABLE = "yes";
  // Property name, label and input name, pair by pair
  private static final String[][] PROPERTIES = {
    {STEP_PROPERTY_TIME, LABEL_TIME, INPUT_NAME_TIME},
    {STEP_PROPERTY_ID, LABEL_ID, INPUT_NAME_ID},
    {STEP_PROPERTY_SCREENFORMAT, LABEL_SCREENFORMAT, INPUT_NAME_SCREENFORMAT},
    {STEP_PROPERTY_BACKGROUND, LABEL_BACKGROUND, INPUT_NAME_BACKGROUND},
    {STEP_PROPERTY_PRESENTATION, LABEL_PRESENTATION, INPUT_NAME_PRESENTATION},
    {STEP_PROPERTY_SITECODES, LABEL_SITECODES, INPUT_NAME_SITECODES},
    {STEP_PROPERTY_PRODUCER, LABEL_PRODUCER, INPUT_NAME_PRODUCER},
    {STEP_PROPERTY_ACTION, LABEL_ACTION, INPUT_NAME_ACTION}};

  private String username;
  private Program program;
  private LogWriter log;
  private MultipartDocument response;

  public SpeakersForm(String username, Program program, LogWriter log) {
    this.username = username;
    this.program = program;
    this.log = log;
  }

  /**
   * One form per step of this speaker, each posted as multipart/form-data to SpeakersAgent.
   */
  public String toHTMLForm() {
    StringBuffer html = new StringBuffer();
    Vector steps = program.getSteps();
    for (int i = 0; i < steps.size(); i++) {
      Element step = (Element) steps.elementAt(i);
      if (!isSpeakersStep(step)) continue;
      html.append("<form method=\"post\" enctype=\"multipart/form-data\" action=\"draderen.SpeakersAgent\">"
                  + "<input type=\"hidden\" name=\"" + INPUT_NAME_STEP + "\" value=\"" + i + "\"><table>");
      NodeList props = step.getElementsByTagName(STEP_PROPERTY_TAG_NAME);
      for (int j = 0; j < props.getLength(); j++) {
        Element prop = (Element) props.item(j);
        String[] names = getNames(prop);
        if (names == null) continue;
        String value = ScriptGen.escapeHtml(getValue(prop));
        html.append("<tr><td>" + HTML_FORMAT_TABLE_TEXT_BEGIN + names[1] + HTML_FORMAT_TABLE_TEXT_END + "</td><td>");
        if (!isEditable(prop))
          html.append(value);
        else if (names[2].equals(INPUT_NAME_PRESENTATION))
          html.append(value + " <input type=\"file\" name=\"" + names[2] + "\">");
        else
          html.append("<input type=\"text\" name=\"" + names[2] + "\" value=\"" + value + "\">");
        html.append("</td></tr>");
      }
      html.append("</table><input type=\"submit\" value=\"" + LABEL_SUBMIT + "\"> "
                  + "<a href=\"draderen.SpeakersAgent?" + PARAM_END + "=1\">" + LABEL_FINALIZE + "</a></form><hr>");
    }
    return html.toString();
  }

  public void setResponse(MultipartDocument response) {
    this.response = response;
  }

  /**
   * Writes the posted form into its step, regenerates the secondary steps and saves the program.
   * Returns RET_OK, or RET_ERROR when the form names no step of this speaker or saving fails.
   */
  public int updateProgram() {
    Vector steps = program.getSteps();
    int index;
    try {
      index = Integer.parseInt(response.getDataPartBody(INPUT_NAME_STEP).trim());
    } catch (Exception e) {
      log.println(CLASSNAME + ".updateProgram: No step in the form: " + e);
      return RET_ERROR;
    }
    if (index < 0 || index >= steps.size() || !isSpeakersStep((Element) steps.elementAt(index))) {
      log.println(CLASSNAME + ".updateProgram: Step " + index + " is not of " + username);
      return RET_ERROR;
    }
    NodeList props = ((Element) steps.elementAt(index)).getElementsByTagName(STEP_PROPERTY_TAG_NAME);
    for (int j = 0; j < props.getLength(); j++) {
      Element prop = (Element) props.item(j);
      String[] names = getNames(prop);
      if (names == null || !isEditable(prop)) continue;
      String value = names[2].equals(INPUT_NAME_PRESENTATION) ? savePresentation()
                                                              : response.getDataPartBody(names[2]);
      if (value == null) continue;
      if (prop.getFirstChild() != null)
        prop.getFirstChild().setNodeValue(value);
      else
        prop.appendChild(program.getDocument().createCDATASection(value));
      log.println(CLASSNAME + ".updateProgram: " + names[0] + "=" + value);
    }
    program.generateSecondarySteps();
    return program.saveToFile();
  }

  /**
   * Stores the uploaded presentation beside the program and returns its name, or null when no
   * file was sent.
   */
  private String savePresentation() {
    Vector parts = response.getDataParts();
    for (int i = 0; i < parts.size(); i++) {
      MimeObject part = (MimeObject) parts.elementAt(i);
      if (!INPUT_NAME_PRESENTATION.equalsIgnoreCase(part.getHeaders().getParameter("content-disposition", "name")))
        continue;
      String filename = part.getHeaders().getParameter("content-disposition", "filename");
      if (filename == null || filename.trim().length() == 0) return null;
      String name = new File(filename).getName();
      try {
        FileOutputStream out = new FileOutputStream(new File(new File(program.getFileName()).getParentFile(), name));
        out.write(part.getContent());
        out.close();
      } catch (Exception e) {
        log.println(CLASSNAME + ".savePresentation: Exception:");
        log.println(e);
        return null;
      }
      return name;
    }
    return null;
  }

  private boolean isSpeakersStep(Element step) {
    if (step.getAttribute(STEP_ATTRIBUTE_TYPE).equalsIgnoreCase(STEP_TYPE_SECONDARY)) return false;
    StringTokenizer st = new StringTokenizer(step.getAttribute(STEP_ATTRIBUTE_USERNAMES), " ,");
    while (st.hasMoreTokens())
      if (st.nextToken().equals(username)) return true;
    return false;
  }

  private boolean isEditable(Element prop) {
    return prop.getAttribute(PROPERTY_SPEAKER).equalsIgnoreCase(SPEAKER_EDITABLE);
  }

  // Property name, label and input name of a StepProperty, or null for one the forms don't show
  private String[] getNames(Element prop) {
    for (int i = 0; i < PROPERTIES.length; i++)
      if (PROPERTIES[i][0].equalsIgnoreCase(prop.getAttribute(PROPERTY_NAME))) return PROPERTIES[i];
    return null;
  }

  private String getValue(Element prop) {
    Node child = prop.getFirstChild();
    return child == null ? "" : child.getNodeValue();
  }
}
