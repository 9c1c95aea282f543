package draderen;

import org.w3c.dom.Document;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Serializes a document as markup without the XML declaration, which the heading files written
 * before it carry. CDATA sections stay CDATA.
 */
public class DOMWriter implements DraderenDefines {
  private static final String CLASSNAME = "DOMWriter";
  private Document document;
  private LogWriter log;

  public DOMWriter(Document document, LogWriter log) {
    this.document = document;
    this.log = log;
  }

  /**
   * Returns "" for a null document.
   */
  public String getText() {
    if (document == null) return "";
    LSSerializer serializer = ((DOMImplementationLS) document.getImplementation()).createLSSerializer();
    serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
    String text = serializer.writeToString(document);
    log.println(CLASSNAME+".getText: "+text.length()+" characters written");
    return text;
  }
}
