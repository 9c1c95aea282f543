/*
 * Servlet that, on GET, reads an XML event program and an XML configuration file from a fixed
 * programs folder and writes two scripts next to the program: a .scp command list and a .sld shell
 * script. doGet checks the two request parameters, turns the paths into file URLs and opens both
 * output writers and a per-request log. It then calls SCPGen and SLDGen in that order and answers
 * with an HTML page linking the inputs and outputs. Both generators walk every secondary Step,
 * collect its StepProperty values and look up configuration entries through getAttrByNameAndKey
 * and getTxtByNameAndKey, all logging through the field that doGet sets first.
 */
package draderen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A single instance serves every request, so the log field is shared state that each request
 * replaces; this is why doGet is synchronized.
 */
public class ScriptGen extends HttpServlet implements DraderenDefines{

  private static final String CLASSNAME = "ScriptGen";

  /**
   * Reassigned at the start of each doGet and read by every private helper. The helpers are only
   * called from doGet after it has been set.
   */
  private LogWriter log;

  public ScriptGen(){
  }

  /**
   * Synchronized on the servlet instance, so requests run one at a time. A second request
   * therefore cannot swap the shared log writer or truncate the same .scp/.sld files while another
   * request is still generating them.
   */
  public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
              throws ServletException, IOException {

    boolean autoFlush = false; 
    try {
      // The false argument truncates the log file, so the file only holds the trace of the latest
      // request.
      log = new LogWriter(new FileOutputStream(
                   "/home/draderen/log/"
                    + CLASSNAME
                    + ".log", false), autoFlush);
    } catch (Exception e) {
      System.err.println(e);
      // If the log file cannot be opened, logging falls back to standard error and the request
      // carries on.
      log = new LogWriter(System.err);
    }

    //[Debug]
    String aux = null;
    aux = "ScriptGen_________________________ NUEVA PETICION: GET _________________________";
    log.println(aux);

    aux = CLASSNAME + ".doGet: Starting ...";
    log.println(aux);

    //------------------- 1. Leer Parámetros de Entrada -----------------------------------  
    if ( request.getParameter("program") == null || request.getParameter("config") == null ){
        // Both parameters are required; a missing one ends the request with 400 before any file is
        // opened or created.
        log.println(CLASSNAME + ".doGet: 1. Missing parameters.");
        log.close();
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        return;
    }

    // The raw parameter is appended to the base folder without checks at this point; the
    // containment test below decides whether it may be used. When a parameter is repeated, only
    // its first value counts.
    String entradaXML  = "/home/draderen/public_html/programas/" 
                + request.getParameterValues("program")[0]; 

    String ficheroConf = "/home/draderen/public_html/programas/" 
                + request.getParameterValues("config")[0]; 

    aux =   CLASSNAME + ".doGet: 1. Parameters yield: "
          + "\n\t\tXMLProgram=" + entradaXML
          + "\n\t\tConfigFile=" + ficheroConf;
    log.println(aux);

    // Rejects any path that leaves the programs folder once ".." and links are resolved, e.g.
    // program=../../x.xml. This has to come before the writers are opened, because the outputs are
    // created right beside entradaXML.
    if ( !isInsideDir("/home/draderen/public_html/programas/", entradaXML)
         || !isInsideDir("/home/draderen/public_html/programas/", ficheroConf) ){
        aux = CLASSNAME + ".doGet: 1. Parameters point outside "
              + "the programs folder.";
        log.println(aux);
        log.flush();
        log.close();
        response.sendError(HttpServletResponse.SC_BAD_REQUEST);
        return;
    }

    //------------------- 2. Crear Ficheros de Salida -------------------------------------

    String entradaXMLURL;
      try{
        new URL( entradaXML );
        entradaXMLURL = entradaXML;
      } catch ( MalformedURLException e ){
          File theFile = new File(entradaXML);
          entradaXMLURL = "file://" + theFile.getAbsolutePath();
      }

    String ficheroConfURL;
    try{
        new URL( ficheroConf );
            ficheroConfURL = ficheroConf;
        } catch ( MalformedURLException e ){
            File theFile = new File(ficheroConf);
            ficheroConfURL = "file://" + theFile.getAbsolutePath();
        }


    // SCP:
    String ficheroDstSCP = (entradaXML  + ".scp");

    // SLD:
    String ficheroDstSLD = (entradaXML  + ".sld");
    
    // Para Response:
    final String R_entradaXML = "../~draderen/programas/" 
                + request.getParameterValues("program")[0];

    // These paths point at the same files as seen from the returned page, relative to the
    // servlet's URL. They reuse the raw parameter text, so they are HTML-escaped wherever they go
    // into the page.
    final String R_ficheroConf = "../~draderen/programas/" 
                + request.getParameterValues("config")[0]; 

    // Outputs are named by appending to the whole program file name, so prog.xml gives
    // prog.xml.scp and prog.xml.sld, both on disk and in the links.
    final String R_ficheroDstSCP = (R_entradaXML + ".scp");
    final String R_ficheroDstSLD = (R_entradaXML + ".sld"); 

    //------------------- 3. Crear Streams -------------------------------------------------

    PrintWriter ficheroDstSCP_Writer = new PrintWriter(
                 new FileOutputStream(ficheroDstSCP, false));

    // Both files are created or truncated before the try block, so the finally block can close
    // them whatever happens during generation.
    PrintWriter ficheroDstSLD_Writer = new PrintWriter(
                 new FileOutputStream(ficheroDstSLD, false));

    //[Debug]         
    aux = CLASSNAME + ".doGet: 2. Streams opened successfully."; 
    log.println(aux);

    // Generation runs inside this try so that the writers and the log are closed even when a
    // generator throws. An unchecked exception skips the HTML page and propagates to the container
    // once the finally block has run.
    try {

    //------------------- 4. Generación de Scripts -----------------------------------------
        
    // 4.1 Generar Fichero de Destino SCP:
    SCPGen( entradaXMLURL,
            ficheroConfURL,
                ficheroDstSCP_Writer );

    //[Debug]
    aux = CLASSNAME + ".doGet: 3. " 
                    + "Script SCP generated successfully."; 
    log.println(aux);

    // 4.2 Generar Fichero de Destino SLD:
    SLDGen( entradaXMLURL,
            ficheroConfURL,
                ficheroDstSLD_Writer );

    //[Debug]
    aux = CLASSNAME + ".doGet: 3. " 
                        + "Script SLD generated successfully.";
    log.println(aux);

    //--------------------- 5. Salida ------------------------------------------------------       
    PrintWriter out = response.getWriter();
    // The page is built as one string so that the same text can be sent and then copied into the
    // log.
    response.setContentType("text/html");

    // building up the page ...

    aux = "<html><title>DIT-DRADEREN: Gestión de Eventos de ISABEL"
          + "</title><body bgcolor=\"#ffffff\""
          + " background=\"../~draderen/img/bwbackg.gif\""
          + " text=\"#000000\" link=\"#0000ff\""
          + " vlink=\"#0000a0\" alink=\"#ff0000\">"
          + "<center><h1><center><font color=\"#e00000\" "
          + "size=+20>SCRIPT GEN</font></center></h1>"
          + "<h1><center><font color=\"#e00000\""
          + " size=+20>Script de Isabel (.SCP) "
          + "Creado con Éxito!</font></center>"
          + "</h1></center><font color=#000000>"
          + "<h3>  * Programa XML: <A href=\""
          + escapeHtml(R_entradaXML) + "\">"
          + escapeHtml(R_entradaXML) + "</A></h3>"
          + "<h3>  * Fichero de Configuración: "
          + "<A href=\"" + escapeHtml(R_ficheroConf) + "\">"
          + escapeHtml(R_ficheroConf) + "</A></h3>"
          + "<h3>  * Fichero de Destino SCP: "
          + "<A href=\"" + escapeHtml(R_ficheroDstSCP) + "\">"
          + escapeHtml(R_ficheroDstSCP) + "</A></h3>"
          + "<h3>  * Fichero de Destino SLD: "
          + "<A href=\"" + escapeHtml(R_ficheroDstSLD) + "\">"
          + escapeHtml(R_ficheroDstSLD) + "</A></h3>" 
          + "</font>"
          + "</body></html>";

    out.println(aux);

    aux = CLASSNAME + ".doGet: 5. Response sent is:\n" 
                    + aux;
    log.println(aux);

    out.flush();
    // Closing the response writer completes the response before the log messages and the finally
    // block.
    out.close();

    //[Debug]
    aux = CLASSNAME 
        + ".doGet: 6. Streams flushed and closed.";
    log.println(aux);
  
    //[Debug]
    aux = CLASSNAME 
        + ".doGet: Finished successfully.";
    log.println(aux);

    } finally {
      // SCPGen and SLDGen already close their writers on success, and closing a PrintWriter a
      // second time has no effect. These calls matter when a generator throws before reaching its
      // own close.
      ficheroDstSCP_Writer.close();
      ficheroDstSLD_Writer.close();
      log.flush();
      log.close();
    }
  }

  public String getServletInfo() {
        return "Writes proprietary scripts for the ISABEL "
        + "system, from a given program and configuration "
        + "file";
  }

///////////////////////////////////// [ PRIVATE METHODS ] /////////////////////////////////////

  // Comprueba que la ruta indicada queda dentro de la carpeta base
  private static boolean isInsideDir( String baseDir, String path ) throws IOException {
    // Canonical paths resolve ".", ".." and symbolic links, so a path that climbs out through any
    // of them is judged by where it really ends up. An IOException here propagates out of doGet.
    String base = new File(baseDir).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    // Appending the separator rejects sibling folders that share the prefix, such as
    // .../programasX/a.xml. It also rejects the base folder itself, e.g. an empty program
    // parameter, whose canonical path has no trailing separator.
    return target.startsWith(base + File.separator);
  }

  // Escapa los caracteres especiales de HTML de un texto que se inserta en la página
  static String escapeHtml( String text ){
    // Replaces the five characters that can close an attribute value or open markup; for example
    // a"b<c becomes a&quot;b&lt;c. Every other character, including non-ASCII ones, is copied
    // unchanged.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < text.length(); i++){
        char c = text.charAt(i);
        switch (c){
            case '&':  sb.append("&amp;");  break;
            case '<':  sb.append("&lt;");   break;
            case '>':  sb.append("&gt;");   break;
            case '"':  sb.append("&quot;"); break;
            case '\'': sb.append("&#39;");  break;
            default:   sb.append(c);
        }
    }
    return sb.toString();
  }

  /**
   * Writes one line per secondary Step whose ID property parses as an int, in document order. Each
   * line has the form { Time-Action } -users ... -mode ... -page ..., followed by either -pres or
   * -slide. Both documents are parsed again here, independently of SLDGen. The writer is closed at
   * the end, so nothing can be written to it afterwards.
   */
  private void SCPGen( final String entradaXMLURL,
                       final String ficheroConfURL,
                       final PrintWriter ficheroDstSCP_Writer ){

      String aux = CLASSNAME + ".SCPGen: Starting...";
      log.println(aux);

      // 0. Get a Document Instance:------------------------------

          DOMParserSaveEncoding oDOMParserSaveEncoding =
                new DOMParserSaveEncoding();

          Document myProgramDocument = null;
          Document myConfigFileDocument = null;

          myProgramDocument =
              myParser.parseDoc(
                    oDOMParserSaveEncoding, 
                    entradaXMLURL,
                    log );

          myConfigFileDocument =
              myParser.parseDoc(
                    oDOMParserSaveEncoding, 
                    ficheroConfURL,
                    log );

      aux = CLASSNAME + ".SCPGen: 1. Document parsed:"
                      + myProgramDocument;
      log.println(aux);
      
      // 1. Get the root element:
    
      Element pRootEle= myProgramDocument.getDocumentElement();
      aux = CLASSNAME + ".SCPGen: 2. a. Program: "
                      + "Root Element:"
                      + pRootEle.getTagName();  
      log.println(aux);

      Element pRootEleConfigFile= 
                myConfigFileDocument.getDocumentElement();
      aux = CLASSNAME + ".SCPGen: 2. b. Config:  "
                      + "Root Element:"
                      + pRootEleConfigFile.getTagName();
      log.println(aux);

      // getElementsByTagName returns Step elements at any depth below the root, in document order,
      // so nested Steps are processed as well.
      NodeList pStepList = pRootEle.getElementsByTagName("Step"); 
      
      for (int i=0;i<pStepList.getLength();i++){

        Element pStepElement = (Element)pStepList.item(i);

        String StepType 
                = pStepElement.getAttribute("type").trim();

        // The type check trims and ignores case, so " Secondary " qualifies. A Step without a type
        // attribute yields an empty string and is skipped.
        if ( StepType.equalsIgnoreCase("secondary") ){ // Si el Step es de tipo secundario

              aux = CLASSNAME + ".SCPGen: 2. c. "
                    + "Step Element:" + pStepElement.getTagName()
                    + ", i=" + i;
              log.println(aux);

              // This list also holds every descendant StepProperty, including any inside a nested
              // Step, and all of them feed this step's values.
              NodeList pStepPropertyList =
                pStepElement.getElementsByTagName( "StepProperty" );

              Element pStepPropertyElement;
              Node    pStepPropertyNode;
              String  aux_key, aux_value;

              // Properties that are never set stay null and print as the text null when
              // concatenated into the command.
              String  key_Time            =   null;
              String  key_id              =   null;
                String  key_screenFormat    =   null;
                String  key_Background      =   null;
                String  key_Presentation    =   null;
                String  key_SiteCodes       =   null;
                String  key_Producer        =   null;
              String  key_Action = null;
              // Page and Show Arrows are the only properties with defaults: local and 1.
              String  key_Page = "local", key_ShowArrows = "1";
              
              for (int j=0;j<pStepPropertyList.getLength();j++){

                pStepPropertyElement = 
                    (Element)pStepPropertyList.item(j);

                aux_key = pStepPropertyElement.getAttribute("name");

                pStepPropertyNode =
                    pStepPropertyElement.getFirstChild();
                
                // A StepProperty with no child content is ignored entirely, leaving the default or
                // the earlier value in place.
                if ( pStepPropertyNode != null ){

                  aux_value = pStepPropertyNode.getNodeValue();

                    aux = CLASSNAME + ".SCPGen: 2.d "
                      + "StepProperty Element:" +  pStepPropertyElement.getTagName()
                      + ", j=" + j
                      + "\n\t\tAttribute Name=" + aux_key
                      + "\n\t\tProperty Value=" +
                              (pStepPropertyNode != null ? aux_value : null);
                    log.println(aux);

                    // Names are trimmed and matched without regard to case. A later StepProperty
                    // with the same name overwrites the earlier value, and unknown names are
                    // ignored.
                    if ( aux_key.trim().equalsIgnoreCase("Time")){
                      key_Time = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("ID")){
                      key_id = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("Screen Format")){
                      key_screenFormat = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("Background")){
                      key_Background = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("Presentation")){
                      key_Presentation = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("Site Codes")){
                      key_SiteCodes = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("Producer")){
                      key_Producer = aux_value.trim();
                    }
                    else if (aux_key.trim().equalsIgnoreCase("Action")){
                      key_Action = aux_value.trim();
                    }
                      else if (aux_key.trim().equalsIgnoreCase("Page")){
                    key_Page = aux_value.trim();
                    }
                        else if (aux_key.trim().equalsIgnoreCase("Show Arrows")){
                      key_ShowArrows = aux_value.trim();
                    }
                  //----------------------------------------------
                }
              }
              // Seguimos sólo si hay ID 

              if ( key_id != null ){
                
                    // The ID only acts as a gate: it must parse as a Java int ("7" or "-3" pass,
                    // "7a" or "99999999999" do not), yet its value never appears in the SCP line.
                    boolean entero = true;
                    try{
                          Integer.parseInt(key_id);
                    } catch ( Exception e ){ entero = false; }

                    if ( entero == true ){

                          aux = CLASSNAME + ".SCPGen: "
                                + "2. Process Finished.";
                          log.println(aux);

                ////////////// Buscamos los parámetros en el config ///////////////////////////////
         
                          String sCommand = "";
            
                          // Time and Action are joined with a hyphen inside braces; for example,
                          // Time 10 and Action start give "{ 10-start } ".
                          sCommand+= "{ "+key_Time+"-"+key_Action+" } ";

                          sCommand+= "-users ";

                          // Site Codes are separated by '|'. With s1|s2 the output is "{s1 s2 } ",
                          // while a single code is copied as given. With no Site Codes property,
                          // nothing follows -users.
                          if (key_SiteCodes!=null) {
                              StringTokenizer st = new StringTokenizer(key_SiteCodes,"|",false);
                                  int tokens = st.countTokens();
                                  if (tokens>1) {
                                      String temp="{";
                                      for (int t=0;t<tokens;t++)
                                              temp+=st.nextToken()+" ";
                                      sCommand+=temp+"} ";
                                  }
                                  else
                                      sCommand+=key_SiteCodes+" ";
                          }

              // Both lookups take the first config <mode> element whose name attribute equals the
              // step's Screen Format. mode is that element's scp_mode attribute, and type chooses
              // between presentation and slide output. A missing Screen Format or an unmatched
              // name gives null for both.
              String mode=getAttrByNameAndKey( pRootEleConfigFile,
                   "mode",
                   "name",
                   key_screenFormat,
                   "scp_mode" );
              String type=getAttrByNameAndKey( pRootEleConfigFile,
                "mode",
                "name",
                key_screenFormat,
                "type" );
              boolean show_arrows = (type != null && type.trim().equalsIgnoreCase("presentation"));

              // A null mode is written literally, as "-mode null".
              sCommand+= "-mode "
                + mode + " ";

              // -showarrows is emitted only for presentation modes that were found; in every other
              // case the Show Arrows value is dropped.
              if( (mode != null) && show_arrows){
                  sCommand+= "-showarrows ";
                  sCommand+= key_ShowArrows + " ";
              } //para que no salga -showarrows si es una slide
              sCommand+= "-page ";
              sCommand+= key_Page + " ";


              try{ 
                          if( show_arrows ){ 
                              File theXMLFile = 
                                  new File(new URL(entradaXMLURL).getFile());
                              String path = theXMLFile.getParentFile().getPath();
                              sCommand+= "-pres ";
                              sCommand+= path + "/" +
                              key_Presentation + " ";
                          } 
                          else {
                              sCommand+= "-slide ";
                              sCommand+= key_Background + " ";
                          }
                    }
                    catch(Exception e){
                        // A failure while building the path is logged, and the line is still
                        // written afterwards, ending at the -page option with no -pres or -slide.
                        aux = CLASSNAME + ".SCPGen: Exception: "; 
                        log.println(aux);
                        log.println(e);
                        e.printStackTrace();
                    }

                    ///////////////////////////////////////////////////////////////
              aux = CLASSNAME + ".SCPGen: 3. SCP "
                + "in memory."; log.println(aux);

                    // A full example line: { 10-start } -users {s1 s2 } -mode m1 -showarrows 1
                    // -page local -pres /home/draderen/public_html/programas/ev/p.ppt
                    ficheroDstSCP_Writer.println(sCommand);

                    aux = CLASSNAME + ".SCPGen: 4. File written: " + "\n\n";
                          aux+= sCommand + "\n\n"; 
                          log.println(aux);
       
                    } // fin "if(entero)"
              
              }  // fin "if ( key_id != null )"
        } // fin "if ( StepType.equalsIgnoreCase("secondary") )"
      } // fin "for"

      // Cerrar Stream de Salida:
      ficheroDstSCP_Writer.close();
      
      aux = CLASSNAME + ".SCPGen: Finished succesfully." ;
      log.println(aux);

  }


  ////////////////////////////////////////////////////////////////////////////
  private void SLDGen( final String entradaXMLURL,
                       final String ficheroConfURL,
                       final PrintWriter ficheroDstSLD_Writer ){

      // Builds a shell script: a #! /bin/sh header, then one titula.sh command per secondary Step
      // with an int ID. Step properties are gathered exactly as in SCPGen, but the line draws on
      // config const texts and on the text of the matching mode element.
      String aux = CLASSNAME + ".SLDGen: Starting ...";
      log.println(aux);

      // 0. Get a Document Instance:------------------------------

      DOMParserSaveEncoding oDOMParserSaveEncoding =
          new DOMParserSaveEncoding();

      Document myProgramDocument = null;
      Document myConfigFileDocument = null;

      myProgramDocument =
          myParser.parseDoc(
                oDOMParserSaveEncoding, 
                entradaXMLURL,
                log );

      myConfigFileDocument =
          myParser.parseDoc(
                oDOMParserSaveEncoding, 
                ficheroConfURL,
                log );

      aux = CLASSNAME + ".SLDGen: 1. Document parsed:"
                      + myProgramDocument;
      log.println(aux);
      
      // 1. Get the root element:
    
      Element pRootEle= myProgramDocument.getDocumentElement();
      aux = CLASSNAME + ".SLDGen: 2. a. Program: "
                      + "Root Element:"
                      + pRootEle.getTagName();  
      log.println(aux);

      Element pRootEleConfigFile= 
                myConfigFileDocument.getDocumentElement();
      aux = CLASSNAME + ".SLDGen: 2. b. Config:  "
                      + "Root Element:"
                      + pRootEleConfigFile.getTagName();
      log.println(aux);

      NodeList pStepList = pRootEle.getElementsByTagName("Step"); 

      // La cabecera del script se escribe una sola vez, antes de la primera línea
      boolean cabeceraEscrita = false;
      
      for (int i=0;i<pStepList.getLength();i++){

        Element pStepElement = (Element)pStepList.item(i);

        String StepType 
                = pStepElement.getAttribute("type").trim();

        if ( StepType.equalsIgnoreCase("secondary") ){ // Si el Step es de tipo secundario

              aux = CLASSNAME + ".SLDGen: 2. c. "
                    + "Step Element:" + pStepElement.getTagName()
                    + ", i=" + i;
              log.println(aux);

              NodeList pStepPropertyList =
                pStepElement.getElementsByTagName( "StepProperty" );

              Element pStepPropertyElement;
              Node    pStepPropertyNode;
              String  aux_key, aux_value;

              String  key_Time            =   null;
              String  key_id              =   null;
                String  key_screenFormat    =   null;
                String  key_Background      =   null;
                String  key_Presentation    =   null;
                String  key_SiteCodes       =   null;
                String  key_Producer        =   null;

              String  key_Action= null;
              String  key_Page = "local";
              String  key_ShowArrows = "1";

              
              for (int j=0;j<pStepPropertyList.getLength();j++){

                pStepPropertyElement = 
                    (Element)pStepPropertyList.item(j);

                aux_key = pStepPropertyElement.getAttribute("name");

                pStepPropertyNode =
                    pStepPropertyElement.getFirstChild();
                
                if ( pStepPropertyNode != null ){

                  aux_value = pStepPropertyNode.getNodeValue();

                    aux = CLASSNAME + ".SLDGen: 2.d "
                      + "StepProperty Element:" +  pStepPropertyElement.getTagName()
                      + ", j=" + j
                      + "\n\t\tAttribute Name=" + aux_key
                      + "\n\t\tProperty Value=" +
                              (pStepPropertyNode != null ? aux_value : null);
                    log.println(aux);

                    if ( aux_key.trim().equalsIgnoreCase("Time")){
                      key_Time = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("ID")){
                      key_id = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("Screen Format")){
                      key_screenFormat = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("Background")){
                      key_Background = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("Presentation")){
                      key_Presentation = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("Site Codes")){
                      key_SiteCodes = aux_value.trim();
                    }
                    else if ( aux_key.trim().equalsIgnoreCase("Producer")){
                      key_Producer = aux_value.trim();
                    }
                    else if (aux_key.trim().equalsIgnoreCase("Action")){
                      key_Action = aux_value.trim();
                    }
                      else if (aux_key.trim().equalsIgnoreCase("Page")){
                    key_Page = aux_value.trim();
                    }
                        else if (aux_key.trim().equalsIgnoreCase("Show Arrows")){
                      key_ShowArrows = aux_value.trim();
                    }
                  //----------------------------------------------
                }
              }

              // Seguimos sólo si hay ID
              if ( key_id != null ){
                
                    boolean entero = true; 
                    try{
                        Integer.parseInt(key_id);
                    } catch( Exception e ){ entero = false; }

                    if ( entero == true ){

                          aux = CLASSNAME + ".SLDGen: "
                                + "2. Process Finished.";
                          log.println(aux);
                ////////////// Buscamos los parámetros en el config ///////////////////////////////
                    String aux2 = ""; 
                    // The header is only written once a step gets this far. A program with no
                    // qualifying step therefore leaves the .sld file empty, and a step skipped by
                    // the exception below still causes the header to be written.
                    if(!cabeceraEscrita) { ficheroDstSLD_Writer.println("#! /bin/sh"); cabeceraEscrita = true; }
                    aux2+= "titula.sh ";
                    
                        aux2+= "free ";
                        // BASESLIDE, IMGSIZE, RGBTEXT and, further on, FONTSIZE are the text
                        // contents of config <const> elements; a missing one appears as null.
                        aux2+= getTxtByNameAndKey( pRootEleConfigFile,
                                               "const",
                                               "name",
                                               "BASESLIDE" ) + " ";
                        // Background and ID are joined with no separator: bg and 3 give bg3, and a
                        // missing Background gives null3.
                        aux2+= key_Background+key_id + " ";
                    aux2+= getTxtByNameAndKey( pRootEleConfigFile,
                                           "const",
                                           "name",
                                           "IMGSIZE" ) + " ";

                    aux2+= getTxtByNameAndKey( pRootEleConfigFile,
                                           "const",
                                           "name",
                                           "RGBTEXT" ) +" ";

                    // The matching mode element's text lists text positions: first a count N, then
                    // N pairs of whitespace-separated tokens.
                    String key_e = getTxtByNameAndKey( pRootEleConfigFile,
                                                  "mode",
                                                  "name",
                                                  key_screenFormat );

                    StringTokenizer st = new StringTokenizer(key_e != null ? key_e : "");
                    // Producer holds one label per position, separated by '|'. Positions that have
                    // no label get empty quotes.
                    StringTokenizer st2=new StringTokenizer(key_Producer != null ? key_Producer : "","|",false);

                    try{                 
                       // For mode text "2 10 20 10 40", FONTSIZE 18 and Producer A|B, the loop
                       // appends 10:20:c:18:"A" 10:40:c:18:"B" and a trailing space.
                       int lineas = Integer.parseInt(st.nextToken());

                       for ( int cont = 0; cont < lineas; cont++ ){
                              aux2+= st.nextToken();
                              aux2+= ":";
                              aux2+= st.nextToken();
                              aux2+= ":c:";
                              aux2+= getTxtByNameAndKey( pRootEleConfigFile,
                                                 "const",
                                                 "name",
                                                 "FONTSIZE" );



                              aux2+= ":";
                              aux2+= "\"";
                              if (st2.hasMoreTokens())
                                  aux2+= st2.nextToken();
                              aux2+= "\" ";
                      }
                    }
                    catch(Exception e){
                        // A missing mode, a non-numeric count or fewer tokens than the count
                        // promises all throw inside the try. The step is then logged and skipped,
                        // so no partial line is written.
                        aux = CLASSNAME + ".SLDGen: Exception: ";
                        log.println(aux);
                        log.println(e);
                        e.printStackTrace();
                        // No line for a step whose mode is missing or gives too few positions
                        continue;
                    }

                    ///////////////////////////////////////////////////////////////
              aux = CLASSNAME + ".SLDGen: 3. SLD "
                + "in memory."; log.println(aux);

                    ficheroDstSLD_Writer.println(aux2);

                    aux = CLASSNAME + ".SLDGen: 4. File written: " + "\n\n";
                          aux+= aux2 + "\n\n"; 
                          log.println(aux);
       
                    } // fin "if(entero)"
              }  // fin "if ( key_id != null )"
        } // fin "if ( StepType.equalsIgnoreCase("secondary") )"
      } // fin "for"

      // Cerrar Stream de Salida:
      ficheroDstSLD_Writer.close();
      
      aux = CLASSNAME + ".SLDGen: Finished succesfully.";
      log.println(aux);

  }

/////////////////////////////////////////////////////////////////////////////

  String getTxtByNameAndKey( Element pRootEleConfigFile, 
                               String tag_Tag, 
                               String tag_Name,
                               String tag_Key){

        // Searches every descendant of the root named tag_Tag and returns the first child's value
        // of the first element whose tag_Name attribute equals tag_Key, trimmed and ignoring case.
        NodeList nList = pRootEleConfigFile.getElementsByTagName(tag_Tag);
        try{

          for (int i = 0; i < nList.getLength (); ++i)
                {
                      Element E = (Element) nList.item (i);
                      if ( E.getAttribute(tag_Name).trim().
                        equalsIgnoreCase(tag_Key.trim()) )
                      {
                               
                            // Only the first child node is read, and its value is returned
                            // untrimmed.
                            String sReturn = E.getFirstChild().getNodeValue();
                              
                            String aux = CLASSNAME + ".getTxtByNameAndKey: "
                                           + "Found <" + tag_Tag 
                                           + " " + tag_Name + "=" + tag_Key 
                                           + " >";
                            log.println(aux);

                            aux = CLASSNAME + ".getTxtByNameAndKey: "
                                          + "Returning:" + sReturn;
                            log.println(aux);

                            return sReturn;
                        }
                }

        }catch(Exception e){
             // Any exception, such as a null tag_Key or a matching element with no child, stops
             // the search at once without trying later elements and falls through to return null.
             String aux = CLASSNAME + ".getTxtByNameAndKey: Exception: ";
                  log.println(aux);
                  log.println(e);
                  e.printStackTrace();
        }

        String aux = CLASSNAME + ".getTxtByNameAndKey: "
                       + "Didn't find <" + tag_Tag 
                       + " " + tag_Name + "=" + tag_Key 
                       + " >. Returning null" ;
        log.println(aux);

        return null;
  }

  /////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////

  String getAttrByNameAndKey(Element pRootEleConfigFile, 
                                 String tag_Tag, 
                                 String tag_Name,
                                 String tag_Key,
                                 String tag_Return
                          ){

        // Same search as getTxtByNameAndKey, but returns an attribute of the first match and has
        // no exception handling.
        NodeList nList = pRootEleConfigFile.getElementsByTagName(tag_Tag);

          for (int i = 0; i < nList.getLength(); ++i)
          {
              Element E = (Element) nList.item (i);
              // A null tag_Key is tested before trim is called, so it matches nothing and the
              // method returns null.
              if ( tag_Key != null && E.getAttribute(tag_Name).trim().
                   equalsIgnoreCase(tag_Key.trim()) )
              {
             
                      String aux = CLASSNAME + ".getAttrByNameAndKey: "
                                   + "Found <" + tag_Tag 
                                   + " " + tag_Name + "=" + tag_Key 
                         + " " + tag_Return  
                         + "=" + E.getAttribute(tag_Return) 
                         + ">";
                      log.println(aux);

                      // Under DOM rules, a found element that lacks the tag_Return attribute
                      // yields an empty string here, not null.
                      return E.getAttribute(tag_Return);
              }
          }
        //[Debug]
        String aux = CLASSNAME + ".getAttrByNameAndKey: "
                       + "Didn't find. Returning null"; 
        log.println(aux);


        return null;
  }

  /////////////////////////////////////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////
  URL createURL( String urlString ){
    // Turns either a URL string or a file path into a URL. A path with no protocol, such as
    // data/p.xml, becomes "file:" plus its absolute path, resolved against the process working
    // directory. Null is returned only when that second construction also fails.
    URL myURL = null;
    try{
        myURL = new URL(urlString);
    }
    catch( MalformedURLException e ){
        //try to create a file
        try{
            File theFile = new File(urlString);
            String fileName = "file:" + theFile.getAbsolutePath();
            myURL = new URL( fileName );
        }
        catch( MalformedURLException e2 ){
            myURL = null;
        }
    }
    return myURL;
  }
}
