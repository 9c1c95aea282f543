package draderen;

import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Xerces DOM parser that remembers the features it has been given.
 */
public class DOMParserSaveEncoding extends DOMParser {
  private Vector features = new Vector();

  public void setFeature(String featureId, boolean state)
      throws SAXNotRecognizedException, SAXNotSupportedException {
    super.setFeature(featureId, state);
    if (!features.contains(featureId)) features.add(featureId);
  }

  /**
   * The features set on this parser, in the order they were first set.
   */
  public String[] getFeaturesRecognized() {
    return (String[]) features.toArray(new String[0]);
  }
}
