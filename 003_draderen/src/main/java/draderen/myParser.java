/*
 * Parses an XML document from a URI into a DOM Document, returning null when parsing throws or
 * reports any error. Both parseDoc overloads follow the same path: reset an ErrorStorer, install
 * it as the parser's error handler, set three Xerces features, log the recognised features, parse,
 * then accept the Document only if the storer holds no error nodes. The first overload builds its
 * own parser and storer, while the second uses the caller's pair. getErrors turns the stored
 * errors into one log string.
 */
package draderen;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class myParser implements DraderenDefines
{
	private DOMParser    parser;
	private static final String CLASSNAME= "myParser";
	
	/*=======================================================================
	Parse Document
	Parsea el documento de la URI y lo devuelve (null si hay errores).
	El parser recibido no se usa: se crea uno nuevo.
	-------------------------------------------------------------------------*/
	static public Document parseDoc(DOMParserSaveEncoding parser,String uri,LogWriter log)
	{
		log.println(CLASSNAME+".parseDoc: Starting ...");
		// The parser argument is replaced here, so this overload always parses with a fresh,
		// default parser and the caller's object stays untouched.
		parser = new DOMParserSaveEncoding();
		// The storer is bound to this new parser, so errors collected here are never visible to
		// the caller.
		ErrorStorer errorStorer = new ErrorStorer(parser);
		try 
		{
			// Inicializa el gestor de errores
			errorStorer.resetErrors();
			parser.setErrorHandler(errorStorer);
			// Features
			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
			// With this feature on, fatal errors are handed to the handler instead of ending the
			// parse, but any recorded error still leads to a null result below.
			parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
			parser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			log.println(CLASSNAME+".parseDoc: Parser Features:");
			for (int i=0; i< parser.getFeaturesRecognized().length;i++)
				log.println("\t\t"+parser.getFeaturesRecognized()[i]);
			// Parsing file
			parser.parse(uri);
			// The document is read before the error check and is simply dropped if the storer
			// holds any error.
			Document document = parser.getDocument();
			log.println(CLASSNAME+".parseDoc: Source URI parsed:"+uri+"\n\t\t"+"Parser="+parser);
			// Captura los errores retornados por el errorHandler
			if (errorStorer!=null && errorStorer.getErrorNodes()!=null && errorStorer.getErrorNodes().size()>0) 
			{
				log.println(CLASSNAME+".parseDoc: Printing Parse Errors\n"+getErrors(errorStorer));
				getErrors(errorStorer);
				return null;
			}
			else 
			{
				log.println(CLASSNAME+".parseDoc: No Parse Errors ");
				return document;
			}
		}
		catch(Exception e)
		{
			// Exceptions from setFeature or parse end here, and the method falls through to return
			// null.
			e.printStackTrace();
			log.println(CLASSNAME+".parseDoc: Returning null due to Exception ");
			log.println(CLASSNAME+".parseDoc: Exception: \n"+e);
		}
		return null;
	}
	
	/*=======================================================================
	Parse Document
	Parsea el documento de la URI con el parser y el gestor de errores dados
	y lo devuelve (null si hay errores).
	-------------------------------------------------------------------------*/
	static public Document parseDoc(DOMParserSaveEncoding parser,ErrorStorer errorStorer,String uri,LogWriter log)
	{
		log.println(CLASSNAME+".parseDoc: Starting ...");
		try 
		{
			// Inicializa el gestor de errores
			errorStorer.resetErrors();
			// Because the storer belongs to the caller and may be reused, the reset just before
			// this line keeps errors from an earlier parse from causing a null result.
			parser.setErrorHandler(errorStorer);
			// Features
			parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
			parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
			parser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			log.println(CLASSNAME+".parseDoc: Parser Features:");
			for (int i=0; i< parser.getFeaturesRecognized().length;i++)
				log.println("\t\t"+parser.getFeaturesRecognized()[i]);
			// Parsing file
			parser.parse(uri);
			Document document = parser.getDocument();
			log.println(CLASSNAME+".parseDoc: Source URI parsed:"+uri+"\n\t\t"+"Parser="+parser);
			// Captura los errores retornados por el errorHandler
			if (errorStorer!=null && errorStorer.getErrorNodes()!=null && errorStorer.getErrorNodes().size()>0) 
			{
				log.println(CLASSNAME+".parseDoc: Printing Parse Errors\n"+getErrors(errorStorer));
				getErrors(errorStorer);
				return null;
			}
			else 
			{
				log.println(CLASSNAME+".parseDoc: No Parse Errors ");
				return document;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.println(CLASSNAME+".parseDoc: Returning null due to Exception ");
			log.println(CLASSNAME+".parseDoc: Exception: \n"+e);
		}
		return null;
	}
	
	public DOMParser getParser() {return parser;}

	/*=======================================================================
	Obtiene los errores de los parsing
	-------------------------------------------------------------------------*/ 
	static public String getErrors(ErrorStorer errorStorer)
	{
 		// Entries are joined with no separator, in Hashtable key order, and the cast assumes every
 		// stored value is a ParseError. For example, two errors give "NODE=a, ERROR=xNODE=b,
 		// ERROR=y". A null or empty storer gives an empty string.
 		String errors="";
 		if (errorStorer!=null && errorStorer.getErrorNodes()!=null && errorStorer.getErrorNodes().size()>0) 
		{
			Hashtable errorL = errorStorer.getErrorNodes();
			Node node;
			Enumeration nodes = errorL.keys();
			while (nodes.hasMoreElements())
			{
				node = (Node) nodes.nextElement();
				errors+="NODE="+node.getNodeName()+", ERROR="+((ParseError) errorL.get(node)).getMsg();
			}
			return errors;
 		}
 		else return errors;
	}
}
