/*
 * Collects the warnings and errors that a Xerces DOM parser reports and attaches each one to the
 * DOM node the parser was building at that moment, so getError can return the problem for a given
 * node. All errors on one node merge into a single ParseError whose message gains one line per
 * error. The map is only created when the first error is attached, so getErrorNodes returns null
 * until then. resetErrors empties the map but keeps it.
 */
package draderen;

import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ErrorStorer implements ErrorHandler, DraderenDefines {
    // Key = node object in doc tree
    // Value = node Error or ParseError object
    Hashtable errorNodes = null;
    // The parser whose current node each error is attached to
    DOMParser parser;
    LogWriter log = new LogWriter(System.out);

    public ErrorStorer(DOMParser parser) {
        this.parser = parser;
    }

    public Hashtable getErrorNodes() {
        return errorNodes;
    }

    public Object getError(Node node) {
        if (errorNodes == null)
            return null;
        return errorNodes.get(node);
    }

    public void resetErrors() {
        if (errorNodes != null)
            errorNodes.clear();
    }

    //implement ErrorHandler methods

    public void warning (SAXParseException e) { handleError(e, WARNING); }
    public void error (SAXParseException e) { handleError(e, ERROR); }
    public void fatalError (SAXParseException e)
                                throws SAXException {
        handleError(e, FATAL_ERROR);
    }

    private void handleError (SAXParseException e, int errorType) {
        log.println("!!! handleError: "+e.getMessage());
        StringBuffer sb = new StringBuffer();

        sb.append("at line number, " + e.getLineNumber()
                  + ": " + e.getMessage());
         Node currentNode = null; 
         try {
           // The node comes from the parser's current-element-node property. If reading it throws,
           // or it is null, the error is logged and not stored.
           currentNode =  (Node)parser.getProperty("http://apache.org/xml/properties/dom/current-element-node");
         } catch (org.xml.sax.SAXException  ex) {}
        if (currentNode == null) {
            log.println("Error in handleError. getCurrentNode()==null!");
            return;
        }
        if (errorNodes == null)
            errorNodes = new Hashtable();
        // Multiple errors on one node?
        ParseError nodefError = (ParseError)errorNodes.get(currentNode);
        ParseError perror = null;
        // A later error on the same node keeps the first error's file, line and column, and
        // appends its own "at line number, N: message" text after a newline.
        if (nodefError != null) {
            perror = nodefError;
            perror.setMsg( perror.getMsg()+"\n"+sb.toString() );
        } else
            perror = new ParseError(e.getSystemId(),
                    e.getLineNumber(), e.getColumnNumber(), "", sb.toString());
        errorNodes.put(currentNode, perror);

    }
}//class ErrorStorer
