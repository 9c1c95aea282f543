/*
 * Loads an XML program, either by a file name resolved inside a fixed programs folder or by a URL,
 * and keeps its DOM, its root, its first Heading and every Step element found when it is built.
 * The constructors set the paths and then call initialize, which parses the document and gathers
 * those elements. generateSecondarySteps() removes old "secondary" steps, groups consecutive steps
 * that share an ID, and has the two-argument overload merge each group into one new secondary step
 * appended to the root. saveToFile writes a template heading followed by the serialized DOM to
 * filename. The steps Vector is filled only during construction, so it does not reflect later
 * regeneration.
 */
package draderen;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Vector;

import org.apache.xerces.dom.CDATASectionImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Program implements Serializable, DraderenDefines
{
  private static final String CLASSNAME = "Program";
  private String fileURL;
  private String filename;
  private Document document;
  private Element root;
  private Element heading;
  /**
   * Holds every Step element under the root, in document order, as found by initialize.
   */
  private Vector steps;
  private LogWriter log;

  public Program ( String filename, LogWriter log ) 
  {
    this.log=log;
    
    // Runs before any path is built, so a name that escapes the programs folder throws before
    // anything is parsed.
    checkProgramFileName(filename);
    
    this.fileURL = "file:///home/draderen/public_html/programas/"+filename;
    
    this.filename = "/home/draderen/public_html/programas/"+filename;

    this.steps = new Vector(VECTOR_INITIAL_CAPACITY_FOR_STEPS, VECTOR_CAPACITY_INCREMENT_FOR_STEPS);
    
    this.initialize();
    
    return;
  }

  /**
   * Unlike the file-name constructor, this one does not check the location: filename is the URL's
   * path as given, and saveToFile later writes there.
   */
  public Program ( URL fileURL, LogWriter log ) 
  {
    this.log=log;
    
    this.fileURL = fileURL.toString();
    
    this.filename = fileURL.getPath();

    this.steps = new Vector (VECTOR_INITIAL_CAPACITY_FOR_STEPS, VECTOR_CAPACITY_INCREMENT_FOR_STEPS);
    
    this.initialize();
    
    return;
  }

  /**
   * Resolves the name against the normalized programs folder and normalizes the result, so ".."
   * segments are folded first. For example, "a/../b.xml" becomes the folder plus "b.xml" and is
   * accepted. "../x.xml" lands outside the folder, and an absolute name resolves to itself; both
   * throw. An empty name or "." resolves to the folder itself and also throws.
   */
  static void checkProgramFileName (String filename)
  {
    Path base = Paths.get("/home/draderen/public_html/programas/").normalize();
    Path target = base.resolve(filename).normalize();
    if (!target.startsWith(base) || target.equals(base))
    {
      throw new IllegalArgumentException("Program file outside programs folder: "+filename);
    }
  }

  /**
   * Returns 0 on success or -1 when parsing yields no document or no root. The constructors ignore
   * this result, so after a failure document or root may be null and steps stays empty.
   */
  private int initialize ()
  {
    log.println("Program.initialize: Starting ...");

    this.document = myParser.parseDoc(new DOMParserSaveEncoding(), fileURL, log);
    
    log.println("Program.initialize: Document parsed:"+document);
    
    if (this.document==null) return (-1);
    
    this.root = this.document.getDocumentElement();
    
    if (this.root==null) return (-1);
    
    log.println("Program.initialize: Program Root Element:"+
                this.root.getTagName());

    // getElementsByTagName searches all descendants, so the first Heading in document order is
    // kept even if it is nested. heading stays null when there is none.
    NodeList nodes = this.root.getElementsByTagName("Heading");

    if (nodes.getLength()>0)
    {
      this.heading = (Element) nodes.item(0);
    } // Endif
    else 
    {
      log.println("Program.initialize: Warning: No heading found in XML program");
    }  
    // This includes Step elements of type "secondary", so a saved program that already holds
    // generated steps lists them here too.
    nodes = this.root.getElementsByTagName("Step");

    for (int i=0;i<nodes.getLength();i++)
    {
      Element step = (Element) nodes.item(i);
      
      log.println("Program.initialize: Step Element:"+
                   step.getTagName()+", i="+i);  
      this.steps.add(step);    
    } 
    
    return (0);
  }
  
  public String getFileName ()
  {
    // Returns the local path that saveToFile overwrites.
    return (this.filename);
  }  

  public Document getDocument ()
  {
    return (this.document);
  }  

  public Element getRoot ()
  {
    return (this.root);
  }  
  
  public Element getHeading ()
  {
    return (this.heading);
  }  
  
  public Vector getSteps ()
  {
    // Returns the live Vector itself, so changes made by a caller alter this Program's list.
    return (this.steps);
  }  
  
  /**
   * Returns 0 on success or -1 on any exception. The file is truncated (append is false), then
   * filled with the template heading and then the DOMWriter text, in that order.
   */
  public int saveToFile()
  {
    PrintWriter fich = null;
    try
    {
      DOMWriter aux = new DOMWriter(this.document, log);
    
      fich = new PrintWriter(new FileOutputStream(this.filename, false));
      
      // Write heading
      BufferedReader fich2 = new BufferedReader(new FileReader("/home/draderen/public_html/programas/templates/heading"));
 
      Copier.copy(fich2, fich, log, false, false);
      
      log.println("Program.saveToFile(): XML Document is...\n "+aux.getText());
      
      Copier.copy(aux.getText(), fich, log);
      
      fich.close();
      
      log.println("Program.saveToFile(): File "+filename+" saved.");
      return(0);
     }
     catch (Exception e)
     {
	     log.println("Program.saveToFile: Excepcion:");
	     log.println(e);
	     // fich is null only when opening the output stream failed, so it is closed only if it was
	     // opened.
	     if (fich!=null) fich.close();

	     e.printStackTrace();
 
       return(-1);
     }
  }


  /**
   * Always returns 0. Each Step is assumed to be a direct child of the root: removeChild throws if
   * a secondary step is nested deeper. Repeated calls do not pile up secondary steps, because the
   * old ones are removed before new ones are built.
   */
  public int generateSecondarySteps()
  {
    Element rootElement = this.document.getDocumentElement();    
    
    NodeList stepNodes = rootElement.getElementsByTagName("Step");
    
    NodeList propNodes = null;
    
    Element step = null;

    String lastID = null;
    
    String stepID = null;
    
    log.println("Program.generateSecondarySteps: Starting...");
    
    log.println("Program.generateSecondarySteps: Document has "+
                stepNodes.getLength()+
                " steps");
    
    for (int i=0;i<stepNodes.getLength();i++)
    {
      step = (Element) stepNodes.item(i);
      
      log.println("Program.generateSecondarySteps: Analyzing secondary step nº "+i);      
      
      // getAttribute returns "" for a missing attribute, so steps without a type are kept.
      if (step.getAttribute("type").equalsIgnoreCase("secondary"))
      {
        rootElement.removeChild(step);
        log.println("Program.generateSecondarySteps: Removed secondary step nº "+i+"(i--)");
        // The NodeList is live and shrinks when a step is removed; stepping i back keeps the next
        // step from being skipped.
        i--;
      }
    }
    log.println("Program.generateSecondarySteps: Secondary steps removed.");    
    
    log.println("Program.generateSecondarySteps: Document now has "+
                stepNodes.getLength()+
                " steps");
    
    // The list is fetched again so it holds only the remaining primary steps. New secondary steps
    // are appended only after this loop, so the loop never visits them.
    stepNodes = rootElement.getElementsByTagName("Step");
    
    Vector box = new Vector(VECTOR_INITIAL_CAPACITY_FOR_STEPS, VECTOR_CAPACITY_INCREMENT_FOR_STEPS);
    
    Vector secondary = new Vector(VECTOR_INITIAL_CAPACITY_FOR_STEPS, VECTOR_CAPACITY_INCREMENT_FOR_STEPS);
    
    for (int i=0;i<stepNodes.getLength();i++)
    {
      step = (Element) stepNodes.item(i);

      propNodes = step.getElementsByTagName("StepProperty");

      log.println("Program.generateSecondarySteps: Step "+i);    
      
      // Reset for each step, so a step with no ID property gets "". Consecutive steps without IDs
      // therefore fall into the same group.
      stepID = "";
      
      for (int j=0;j<propNodes.getLength();j++)
      {
        log.println("Program.generateSecondarySteps: Property "+j);
             
        Element prop = ((Element) propNodes.item(j));
                
        // Only the first StepProperty named "ID" (any case) sets stepID. Its text is "" when it
        // has no child, as it is for a step without one.
        if (!prop.getAttribute("name").equalsIgnoreCase("ID")) continue;
        
        Node stringValueNode = prop.getFirstChild();
      
        if (stringValueNode!=null)
        {
          stepID = stringValueNode.getNodeValue();
        } // Endif
        else 
        {
          stepID = "";
        } // Endelse
      
        break;
      } // Endfor
      
      // Groups consecutive steps whose IDs match, ignoring case. For IDs A, a, B, A the groups are
      // [A, a], [B] and [A]: only neighbours merge, so this input yields three secondary steps.
      if (lastID==null)
      {
        lastID = stepID;
        box.add(step);
      }
      else if (lastID.equalsIgnoreCase(stepID))
      {
        box.add(step);
      } 
      else 
      {
          log.println("Program.generateSecondarySteps: Calling generate for box which last step is nº"+(i-1));            
          
          Vector sec = this.generateSecondarySteps(this.document, box);
          
          for (int k=0;k<sec.size();k++)
          {
            secondary.add(sec.elementAt(k));
          }  

          // Emptied in place and reused, which is fine because the overload keeps no reference to
          // the Vector.
          box.removeAllElements();

          lastID = stepID;
          
          box.add(step);
      }
    }        
    
    // The last group is never closed inside the loop, so it is processed here. box is empty only
    // when no primary steps remain.
    if (box.size()>0)
    {
        log.println("Program.generateSecondarySteps: Calling generate for box which last step is nº"+stepNodes.getLength());            
        
        Vector sec = this.generateSecondarySteps(this.document, box);

        for (int i=0;i<sec.size();i++)
        {
          secondary.add(sec.elementAt(i));
        }  

        box.removeAllElements(); 
        
        lastID = stepID;
    } // Endif

    log.println("Program.generateSecondarySteps: Secondary steps regenerated.");
    
    //Insert secondary steps into root element

    for (int i=0;i<secondary.size();i++) 
    {
      // A null reference node appends, so the secondary steps follow all primary steps in the
      // order their groups appeared.
      rootElement.insertBefore((Element) secondary.elementAt(i), null);
    }
    
    log.println("Program.generateSecondarySteps: "+
                secondary.size()+
                " secondary steps inserted into program. Finished Successfully.");
    return (0);
  }

  /**
     @return Vector of secondary steps generated
  */

  public Vector generateSecondarySteps(Document doc, Vector box)
  {
   
    Element textBlock = null;
    Element rootElement = doc.getDocumentElement();
    
    NodeList propNodes;
    
    Element prop;
    
    Element newSecondaryStep = null, newSecondaryTextBlockProp;
    
    String usernames = "";
    
    Vector newSecondarySteps = new Vector(VECTOR_INITIAL_CAPACITY_FOR_STEPS, VECTOR_CAPACITY_INCREMENT_FOR_STEPS);

    for (int i=0;i<box.size();i++)
    {
      textBlock = (Element) box.elementAt(i);
      
      // The first step is the template: each of its StepProperty descendants is copied with its
      // name, assistant and speaker attributes and its first child's value.
      if (i==0)
      {
        newSecondaryStep = new ElementImpl((DocumentImpl) doc,"Step");
        
        newSecondarySteps.add(newSecondaryStep);
        
        newSecondaryStep.setAttribute("type","secondary");
        
        usernames = textBlock.getAttribute("usernames");

        propNodes = textBlock.getElementsByTagName("StepProperty");
        
        for (int j=0;j<propNodes.getLength();j++)
        {
          prop = (Element) propNodes.item(j);     
          
          newSecondaryTextBlockProp = new ElementImpl((DocumentImpl) doc,"StepProperty");
          
          newSecondaryTextBlockProp.setAttribute("name", prop.getAttribute("name"));
                
          newSecondaryTextBlockProp.setAttribute("assistant", prop.getAttribute("assistant"));
                
          newSecondaryTextBlockProp.setAttribute("speaker", prop.getAttribute("speaker"));
                
          // Each copied property always gets a CDATA child, empty when the source has no child.
          // The merge loop below relies on this, since it appends only to properties that have a
          // first child.
          Node stringValue = new CDATASectionImpl((DocumentImpl) doc,"");
      
          if (prop.getFirstChild()!=null) 
          {
            stringValue.setNodeValue(prop.getFirstChild().getNodeValue());   
          } 
          
          newSecondaryTextBlockProp.insertBefore(stringValue, null);
        
          newSecondaryStep.insertBefore(newSecondaryTextBlockProp, null);
        }  
      } 
      else 
      {
        // Usernames are joined with single spaces. For example, "u1" followed by "u2" gives "u1
        // u2", and a step without the attribute adds a trailing space.
        usernames += " "+textBlock.getAttribute("usernames");
        
        // These reset for every later step, so a step lacking a property still appends "|" with
        // nothing after it. For example, Background "red", then "blue", then a step without one
        // gives "red|blue|". If a step repeats a name, its last value wins.
        String newBackground = "", newPresentation = "", newSiteCodes = "", newProducer = "";
        
        propNodes = textBlock.getElementsByTagName("StepProperty");
        
        for (int j=0;j<propNodes.getLength();j++)
        {
          prop = (Element) propNodes.item(j);

          if (prop.getAttribute("name").equalsIgnoreCase("Background") &&
          prop.getFirstChild()!=null)
            newBackground = prop.getFirstChild().getNodeValue();

          if (prop.getAttribute("name").equalsIgnoreCase("Presentation") &&
          prop.getFirstChild()!=null)
            newPresentation = prop.getFirstChild().getNodeValue();

          if (prop.getAttribute("name").equalsIgnoreCase("Site Codes") &&
          prop.getFirstChild()!=null)
            newSiteCodes = prop.getFirstChild().getNodeValue();

          if (prop.getAttribute("name").equalsIgnoreCase("Producer") &&
          prop.getFirstChild()!=null)
            newProducer = prop.getFirstChild().getNodeValue();
        }

        // Every property in the new step with a matching name is extended, so a name copied twice
        // from the template gets the value appended to both copies.
        propNodes = newSecondaryStep.getElementsByTagName("StepProperty");
        
        for (int j=0;j<propNodes.getLength();j++)
        {
          prop = (Element) propNodes.item(j);     
          
          if (prop.getAttribute("name").equalsIgnoreCase("Background") &&
          prop.getFirstChild()!=null)
          {
            prop.getFirstChild().setNodeValue(prop.getFirstChild().getNodeValue()+"|"+newBackground);
          }

          if (prop.getAttribute("name").equalsIgnoreCase("Presentation") &&
          prop.getFirstChild()!=null)
          {
            prop.getFirstChild().setNodeValue(prop.getFirstChild().getNodeValue()+"|"+newPresentation);
          }
          if (prop.getAttribute("name").equalsIgnoreCase("Site Codes") &&
          prop.getFirstChild()!=null)
          {
            prop.getFirstChild().setNodeValue(prop.getFirstChild().getNodeValue()+"|"+newSiteCodes);
          }

          if (prop.getAttribute("name").equalsIgnoreCase("Producer") &&
          prop.getFirstChild()!=null)
          {
            prop.getFirstChild().setNodeValue(prop.getFirstChild().getNodeValue()+"|"+newProducer);
          }
        }
      }
      // Set after each step, so the attribute ends up holding the usernames of the whole group.
      newSecondaryStep.setAttribute("usernames", usernames);
    }
    
    return (newSecondarySteps);
  }  

}
