/*
 * Loads the programs index document from indexURL when constructed and turns it into a list of
 * group entries, each holding the program entries found inside its group element. The constructor
 * parses first and then calls getGroups, which needs both document and log already set.
 * getGroupNames, getGroupURIs and getProgramURIs only read that cached list in document order, so
 * they reflect the document as it was at construction.
 */
package draderen;

import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//Programs Index Class
public class Index implements Serializable,DraderenDefines {
  private static final String CLASSNAME =  "Index";
  private Document document;
  private String indexURL;
  private Vector groups;
  private transient LogWriter log;

  // Constructor
  public Index(String indexURL, LogWriter log) {
    this.indexURL = indexURL;
    this.log = log;
    this.document = myParser.parseDoc(new DOMParserSaveEncoding(),indexURL,log);
    this.groups = getGroups();
  }

  private Vector getGroups() {
    Vector localGroups =  new  Vector(VECTOR_INITIAL_CAPACITY_FOR_GROUPS,VECTOR_CAPACITY_INCREMENT_FOR_GROUPS);
    Element root = document.getDocumentElement();
    NodeList nodeTemp;
    log.println(CLASSNAME+".getGroups: Program Root Element:"+root.getTagName());
    // getElementsByTagName matches group elements at any depth below the root, in document order.
    nodeTemp = root.getElementsByTagName(INDEX_GROUP_TAG_NAME);
    for(int i=0;i<nodeTemp.getLength();i++)
      localGroups.add(new indexGroupEntry((Element)nodeTemp.item(i)));
    return localGroups;
  }
  public Document getDocument() { return document; }
  public Vector getGroupNames() {
    Vector localGroups =  new  Vector(400,100);
   for(int i=0;i<this.groups.size();i++)
        localGroups.add(((indexGroupEntry)groups.elementAt(i)).name);
   return localGroups;
  }

  /**
   * URIs come out group by group: groups holding 2 and 3 programs give 5 URIs, the first group's 2
   * first.
   */
  public Vector getProgramURIs() {
    Vector u =  new  Vector(400,100);
    for(int i=0;i<this.groups.size();i++)   {
      indexGroupEntry g = (indexGroupEntry)groups.elementAt(i);
      for(int j=0;j<g.programs.size();j++)
        u.add(((indexProgramEntry)(g.programs.elementAt(j))).uri);
    }
    return u;
  }

  public Vector getGroupURIs() {
    Vector u =  new  Vector(400,100);
   for(int i=0;i<this.groups.size();i++)
        u.add(((indexGroupEntry)groups.elementAt(i)).uri);
   return u;
  }
  

  //
  // Inner Classes
  //

  class indexGroupEntry implements Serializable,DraderenDefines{
    String name;
    String uri;
    Vector programs = new Vector(VECTOR_INITIAL_CAPACITY_FOR_PROGRAMS,VECTOR_CAPACITY_INCREMENT_FOR_PROGRAMS);

    indexGroupEntry(Element documentRoot) {
      // DOM getAttribute returns an empty string, not null, for a missing attribute, so name and
      // uri are never null.
      name= documentRoot.getAttribute(INDEX_GROUP_ATTRIBUTE_NAME);
      uri=  documentRoot.getAttribute(INDEX_GROUP_ATTRIBUTE_URI);
      NodeList nodeTemp = documentRoot.getElementsByTagName(INDEX_PROGRAM_TAG_NAME);
      for(int i=0;i<nodeTemp.getLength();i++)
        programs.add(new indexProgramEntry((Element)nodeTemp.item(i)));
    }
  }

  class indexProgramEntry implements Serializable,DraderenDefines{
    String uri;
    String date;
    String config;

    indexProgramEntry (Element documentRoot){
      date = documentRoot.getAttribute(INDEX_PROGRAM_ATTRIBUTE_DATE);
      uri= documentRoot.getAttribute(INDEX_PROGRAM_ATTRIBUTE_URI);
      config=  documentRoot.getAttribute(INDEX_PROGRAM_ATTRIBUTE_CONFIG);
    }
  }
  ;
}
