/*
 * Holds the application-wide constants as interface fields: filesystem and web paths, XML tag and
 * attribute names for the program, config, users and index documents, HTTP parameter names,
 * Spanish interface strings and HTML fragments. Interface fields are implicitly public, static and
 * final, so classes such as Index, LogWriter and MultipartDocument implement this interface to use
 * the names unqualified. Nothing here holds state or runs code. Each value is a compile-time
 * constant, so a class compiled against an earlier value keeps its inlined copy until it is
 * recompiled.
 */
package draderen;

/**
 * The explicit final static modifiers below repeat what the language already gives every interface
 * field, so dropping them changes nothing.
 */
public interface DraderenDefines {
  
  /**
   * HTML_HEADER spells this same text out in its title rather than building it from
   * APPLICATION_NAME, so renaming here leaves the page title unchanged.
   */
  final static String APPLICATION_NAME =                   "DIT-DRADEREN";       // System Name
  final static boolean DEBUG =                             true;
  /**
   * Severity rises from WARNING 1 through ERROR 2 to FATAL_ERROR 3, so a test such as level >=
   * ERROR catches both ERROR and FATAL_ERROR.
   */
  final static int     WARNING =                           1;
  final static int     ERROR =                             2;
  final static int     FATAL_ERROR =                       3;
  final static String  SP =                                " ";
  final static String  TAB=                                "\t";
  /**
   * Success is 0 and failure is -1, so callers can test a status with == RET_OK and treat anything
   * else as failure.
   */
  final static int     RET_OK =                            0;
  final static int     RET_ERROR =                         (-1);
  /**
   * 16384 bytes is 16 KiB.
   */
  final static int     BUFFERSIZE =                        16384;  // Buffer size for HTTP Servlet I/O
  /**
   * Each pair below is the initialCapacity and capacityIncrement of a java.util.Vector: with 10
   * and 5, as MultipartDocument uses, the part list holds 10 parts, then grows to 15, then 20. An
   * increment of zero or less would make Vector double its size instead.
   */
  final static int     VECTOR_INITIAL_CAPACITY_FOR_MULTIPART_DOCS = 10; // Initial Number of Parts in a Message
  final static int     VECTOR_CAPACITY_INCREMENT_FOR_MULTIPART_DOCS = 5;  // Multipart Capacity Increment
  final static int     VECTOR_INITIAL_CAPACITY_FOR_STEPS =        20; // Steps for each Program
  final static int     VECTOR_CAPACITY_INCREMENT_FOR_STEPS =      10; // Rows Capacity Increment
  /**
   * Index.getGroups sizes its group list with this pair and each indexGroupEntry sizes its program
   * list with the PROGRAMS pair, so an index with 25 groups grows once, from 20 to 30 slots.
   */
  final static int     VECTOR_INITIAL_CAPACITY_FOR_GROUPS =        20; // Groups for each Index file
  final static int     VECTOR_CAPACITY_INCREMENT_FOR_GROUPS =      10; // Rows Capacity Increment
  final static int     VECTOR_INITIAL_CAPACITY_FOR_PROGRAMS =        20; // Programs for each Group
  final static int     VECTOR_CAPACITY_INCREMENT_FOR_PROGRAMS =      10; // Rows Capacity Increment

  final static int     NETWORK_TRIES =             10;

  /**
   * LogWriter.println(String) calls flush after every message whatever autoFlush value its
   * constructor received.
   */
  final static boolean AUTOFLUSH =                 true;
  /**
   * CONFIG_FILE and INDEX_FILE are bare names, while TEMPLATE_FILE, HEADING_FILE and INDEX_HD_FILE
   * start with a slash so they can be appended straight to a directory string that has no trailing
   * slash.
   */
  final static String  CONFIG_FILE =               "config.xml"; // Global Configuration File
  final static String  TEMPLATE_FILE =             "/template.xml"; // Program XML Template File
  final static String  HEADING_FILE =              "/heading"; // Program Heading File
  final static String  INDEX_HD_FILE =              "/headingIndex"; // Index Heading File
  final static String  INDEX_FILE =                "index.xml";
  final static String  WEB_DRADEREN_PATH =            "/~draderen"; // HTTP Path to DRADEREN home
  /**
   * WEB_PROGRAMS_PATH and WEB_TEMPLATES_PATH extend WEB_DRADEREN_PATH with the same /programas and
   * /programas/templates tails that PROGRAMS_DIR and TEMPLATES_DIR add to PUBLIC_DIR.
   */
  final static String  WEB_PROGRAMS_PATH =         "/~draderen/programas"; // HTTP Path to Programs Dir
  final static String  WEB_TEMPLATES_PATH =        "/~draderen/programas/templates"; // HTTP Path to Templates Dir
  final static String  WEB_SERVLETS_PATH =         "/draderen"; // HTTP Path to Java Servlets
  /**
   * Every absolute path below repeats the ROOT_DIR text as its own literal instead of
   * concatenating ROOT_DIR, so moving the installation means editing each value, not just this
   * one.
   */
  final static String  ROOT_DIR =                  "/home/draderen"; // Directory where asistente is installed
  final static String  LOG_DIR =                   "/home/draderen/log"; // Log Directory
  final static String  CONF_DIR =                  "/home/draderen/conf";
  final static String  PUBLIC_DIR =                "/home/draderen/public_html";
  final static String  PROGRAMS_DIR =              "/home/draderen/public_html/programas"; // Server Absolute Programs Dir
  final static String  PROGRAMS_INDEX =            "/home/draderen/public_html/programas/index.xml"; // Programs Index
  final static String  TEMPLATES_DIR =             "/home/draderen/public_html/programas/templates"; // Server Absolute Templates Dir
  /**
   * PROGRAMS_TEMPLATE is the text of TEMPLATES_DIR followed by TEMPLATE_FILE. PROGRAMS_HEADING and
   * INDEX_HEADING follow the same pattern with HEADING_FILE and INDEX_HD_FILE. PROGRAMS_INDEX is
   * PROGRAMS_DIR, a slash, then INDEX_FILE. Changing one of the short names does not update these
   * full paths.
   */
  final static String  PROGRAMS_TEMPLATE =         "/home/draderen/public_html/programas/templates/template.xml"; // Template File Absolute Location
  final static String  PROGRAMS_HEADING =          "/home/draderen/public_html/programas/templates/heading"; // Heading File Absolute Location
  final static String  INDEX_HEADING =          "/home/draderen/public_html/programas/templates/headingIndex"; // Index Heading File Absolute Location
  final static String  USERS_FILE =                "/home/draderen/conf/users.xml"; // User Database

  // Program Properties
  final static String PROPERTY_NAME =              "name";
  final static String PROPERTY_ASSISTANT =         "assistant";
  final static String PROPERTY_SPEAKER =           "speaker";

  // XML Document Structure
  final static String  ROOT_TAG_NAME =             "ISABELprogram"; // Do not change this value !!!!!!!!!!!!
  /**
   * These attributes sit on the root element; DOM getAttribute returns an empty string, not null,
   * when one is absent.
   */
  final  static String ROOT_ATTRIBUTE_AUTHOR =     "author";
  final  static String ROOT_ATTRIBUTE_DATE =       "date";
  final  static String ROOT_ATTRIBUTE_LOCATION =   "location";
  final  static String ROOT_ATTRIBUTE_URL =        "url";
  final  static String ROOT_ATTRIBUTE_TITLE =      "title";
  final  static String HEADING_TAG_NAME =          "Heading";
  final  static String STEP_TAG_NAME =             "Step";
  final  static String STEP_ATTRIBUTE_USERNAMES  = "usernames";
  final  static String STEP_ATTRIBUTE_TYPE =       "type";

  final  static String STEP_TYPE_PRIMARY =         "primary";
  final  static String STEP_TYPE_SECONDARY =       "secondary";
  /**
   * STEP_SCPGEN_TYPE and STEP_SLDGEN_TYPE hold the same text as STEP_TYPE_SECONDARY, so comparing
   * a step type string against any of the three gives the same answer.
   */
  final  static String STEP_SCPGEN_TYPE =          "secondary";
  final  static String STEP_SLDGEN_TYPE =          "secondary";

  /**
   * Several STEP_PROPERTY_ names contain spaces, for example Screen Format and Site Codes, which
   * XML forbids in element and attribute names, so they can only appear as text or attribute
   * values.
   */
  final  static String STEP_PROPERTY_TAG_NAME =         "StepProperty";
  final  static String STEP_PROPERTY_TIME =             "Time";
  final  static String STEP_PROPERTY_ID =               "ID";
  final  static String STEP_PROPERTY_SCREENFORMAT =     "Screen Format";
  final  static String STEP_PROPERTY_BACKGROUND =       "Background";
  final  static String STEP_PROPERTY_PRESENTATION =     "Presentation";
  final  static String STEP_PROPERTY_SITECODES =        "Site Codes";
  final  static String STEP_PROPERTY_PRODUCER =         "Producer";
  final  static String STEP_PROPERTY_ACTION =           "Action";
  final  static String STEP_PROPERTY_PAGE =             "Page";
  final  static String STEP_PROPERTY_SHOWARROWS =       "Show Arrows";

  // Page and Presentation allow local values
  final  static String STEP_PROPERTY_PAGE_DEFAULT_VALUE =        "local";
  // Delimiter used in xml for sitecodes or producers representation
  final static String STEP_PROPERTY_SITECODES_DELIMITER =       "|"; 
  /**
   * Both delimiters are the single character |; String.split reads | as regex alternation, so
   * splitting on it needs the character escaped or quoted.
   */
  final static String STEP_PROPERTY_PRODUCER_DELIMITER  =       "|"; 


  // Comma-separated list of site codes
  final static String SITE_CODES_LIST =            "SMm,SMp,TID,UBU,UC3M,UM,UPC,UPC1,UPC2,UPM,UPNA,UPV,US,UV";
  // Comma-separated list of video modes
  final static String VIDEO_MODES_LIST =           "NO VIDEO,ONE,TWO,THREE,FOUR,NINE,3+1,25 VIDEOS,LECTURE(S),LECTURE(M),LECTURE(B),DEMO,WHITEBOARD,DEMOS+Q,QUESTIONS 1+1,QUESTIONS 5+1,WHITEBOARD+Q";


  // Config File Document Structure
  final static String  CFG_ROOT_TAG_NAME =         "config";
  /**
   * The CFG_CONST_ names are upper case while the tag names are lower case; XML names are
   * case-sensitive, so a tag written with different case is a different tag.
   */
  final static String  CFG_CONST_TAG_NAME =        "const";
  final static String  CFG_CONST_BASESLIDE =       "BASESLIDE";
  final static String  CFG_CONST_IMGSIZE =         "IMGSIZE";
  final static String  CFG_CONST_NUMCOLS =         "NUMCOLS";
  final static String  CFG_CONST_NAME =            "NAME";
  final static String  CFG_CONST_BACKDIR =         "BACKDIR";
  final static String  CFG_CONST_KEYNAME =         "KEYNAME";
  final static String  CFG_CONST_FONT =            "FONT";
  final static String  CFG_CONST_FONTSIZE =        "FONTSIZE";
  final static String  CFG_CONST_RGBTEXT =         "RGBTEXT";
  final static String  CFG_MODE_TAG_NAME =         "mode";
  final static String  CFG_MODE_SCP_MODE =         "scp_mode";
  
  final static String  CFG_MODE_TYPE =             "type";
  final static String CFG_MODE_TYPE_WITH_PRES =    "presentation";
  final static String CFG_MODE_TYPE_WITH_BACKG =   "background";

  // Users File Document Structure
  final static String USERS_ROOT_TAG_NAME =        "users";
  final static String USERS_USER_TAG_NAME =        "user";
  final static String SUPER_USER_NAME =                           "administrator";
  /**
   * These attribute literals repeat PARAM_USERNAME, PARAM_PASSWORD and PROPERTY_NAME, but each
   * constant stands alone, so changing one leaves the others as they are.
   */
  final static String USERS_USER_ATTRIBUTE_USERNAME =             "username";
  final static String USERS_USER_ATTRIBUTE_PASSWORD =             "password";
  final static String USERS_USER_ATTRIBUTE_NAME =                 "name";

  // Index File Document Structure
  final  static String INDEX_ROOT_TAG_NAME =       "index";
  /**
   * Index reads these names. It collects every group element under the root and, within each
   * group, every program element. It takes name and uri from groups, and date, uri and config from
   * programs.
   */
  final  static String INDEX_GROUP_TAG_NAME =      "group";
  final  static String INDEX_PROGRAM_TAG_NAME =    "program";
  final  static String INDEX_GROUP_ATTRIBUTE_NAME=    "name";
  /**
   * Group and program uri attributes share the literal uri but are separate constants, so they can
   * be renamed independently.
   */
  final  static String INDEX_GROUP_ATTRIBUTE_URI =    "uri";
  final  static String INDEX_PROGRAM_ATTRIBUTE_DATE=  "date";
  final  static String INDEX_PROGRAM_ATTRIBUTE_URI =  "uri";
  final  static String INDEX_PROGRAM_ATTRIBUTE_CONFIG=  "config";

  // ScpGen Command defines
  final static String SCP_CMD_USERS =              "-users";
  final static String SCP_CMD_MODE =               "-mode";
  final static String SCP_CMD_SHOWARROWS =         "-showarrows";
  final static String SCP_CMD_PAGE =               "-page";
  final static String SCP_CMD_PRES =               "-pres";
  final static String SCP_CMD_SLIDE =              "-slide";


  // Parameters Names for HTTP Post Parameters
  final static String  PARAM_PROGRAM =             "program";
  /**
   * When looked up through MultipartDocument.getDataPartBody, which compares each part's
   * Content-Disposition name ignoring case, a field sent as Program still matches PARAM_PROGRAM.
   */
  final static String  PARAM_CONFIG =              "config";
  final static String  PARAM_DEST =                "dest";
  final static String  PARAM_FILE =                "file";
  final static String  PARAM_USERNAME =            "username";
  final static String  PARAM_PASSWORD =            "password";
  final static String  PARAM_CONT =                "cont";
  final static String  PARAM_END =                 "end";
  final static String  PARAM_AUTH =                "auth";
  final static String  PARAM_CMD =                 "cmd";
  final static String  PARAM_CMD_MKDIR =           "mkdir";
  /**
   * LABEL_PRESENTATION embeds an HTML <br> and the other labels hold accented characters, so these
   * captions render as intended only inside HTML written with a matching charset.
   */
  final static String LABEL_TIME =                 "Hora";
  final static String LABEL_ID =                   "ID";
  final static String LABEL_SCREENFORMAT =         "Modo Video";
  final static String LABEL_BACKGROUND =           "Fondo";
  final static String LABEL_PRESENTATION =         "Presentación<br>MS PowerPoint";
  final static String LABEL_SITECODES =            "Sitio";
  final static String LABEL_PRODUCER =             "Ponente";
  final static String LABEL_ACTION =               "Descripción";
  // Input Names for HTML <form> tags
  final static String INPUT_NAME_TIME =            "Time";
  final static String INPUT_NAME_ID =              "ID";
  final static String INPUT_NAME_SCREENFORMAT =    "ScreenFormat";
  final static String INPUT_NAME_BACKGROUND =      "Background";
  final static String INPUT_NAME_PRESENTATION =    "Presentation";
  final static String INPUT_NAME_SITECODES =       "SiteCodes";
  final static String INPUT_NAME_PRODUCER =        "Producer";
  final static String INPUT_NAME_ACTION =          "Action";
  final static String LABEL_SUBMIT =               "Enviar";
  final static String LABEL_FINALIZE =             "Terminar";

  // FileWriter HTML Responses
  final static int ST_AUTH                       = 0;
  /**
   * ST_AUTH, ST_EDITION and ST_END take the distinct values 0, 1 and 2, so each can serve as its
   * own case of a single switch.
   */
  final static int ST_EDITION                    = 1;
  final static int ST_END                        = 2;
  /**
   * This is written as a package-qualified class name, not as a web path like WEB_SERVLETS_PATH.
   */
  final static String FILE_WRITER_SERVLET =        "draderen.FileWriter";
  final static String FILE_WRITER_LOGIN =          "FILE_WRITER_LOGIN_PLACEHOLDER";
  final static String FILE_WRITER_PASSWORD =       "FILE_WRITER_PASSWORD_PLACEHOLDER";
  /**
   * The OK messages end with a colon, so text appended after them, such as a file or folder name,
   * reads as their subject.
   */
  final static String FILE_WRITER_OK_FILE =        "Fichero Recibido Correctamente:";
  final static String FILE_WRITER_OK_FOLDER =      "Directorio Creado Correctamente:";
  final static String FILE_WRITER_KO_PARSEPARAM =  "ERROR Analizando Parámetros";
  final static String FILE_WRITER_KO_AUTH =        "ERROR de Autenticación";
  final static String FILE_WRITER_KO_PARSEXML =    "ERROR XML Mal Formado";
  final static String FILE_WRITER_KO_CREATEFOLDER ="ERROR Creando Directorio";
      
  // HTML Header & Footer
  final static String HTML_HEADER =                "<html><title>DIT-DRADEREN: Gestión de Eventos de ISABEL</title><body bgcolor=\"#ffffff\" background=\"../~draderen/img/bwbackg.gif\" text=\"#000000\" link=\"#0000ff\" vlink=\"#0000a0\" alink=\"#ff0000\">";
  /**
   * HTML_HEADER opens html and body and HTML_FOOTER closes both, so each page needs the two
   * written around its content. The header's background image path is relative and resolves
   * against the URL of the page that contains it.
   */
  final static String HTML_FOOTER =                "</body></html>";
  /**
   * Each _BEGIN fragment opens tags that the matching _END fragment closes in reverse order. The
   * heading pair opens h1, center and font, then closes font, center and h1.
   */
  final static String HTML_FORMAT_HEADING_BEGIN =  "<h1><center><font color=\"#e00000\" size=+20>";
  final static String HTML_FORMAT_HEADING_END =    "</font></center></h1>";
  final static String HTML_FORMAT_PROGRAM_PROPERTY_BEGIN = "<i><font color=\"#208020\">";
  final static String HTML_FORMAT_PROGRAM_PROPERTY_END ="</font></i>";
  final static String HTML_FORMAT_TABLE_TEXT_BEGIN =    "<font size=\"+2\" color=\"#000080\">";
  final static String HTML_FORMAT_TABLE_TEXT_END =    "</font>";
  /**
   * Mixes &oacute; entities with raw "ó", so the page charset matters here as well.
   */
  final static String SPEAKERS_AGENT_HELP_MSG =    "<p><br><ul>A continuaci&oacute;n se presentan sus intervenciones.</ul>\n<ul>Para guardar los cambios pulse el bot&oacute;n [Enviar]</ul>\n<ul>El botón [Enviar] sólo guarda los cambios de una intervención.</ul>\n</br>";

  // ProgramEditor Events
  final static String  OPEN_EVT =                  "OPEN";
  final static String  NEW_EVT  =                  "NEW";
  final static String  NEW_GROUP_EVT  =            "NEW_GROUP";

  // Dialogs (JOptionPane)
  final static String MESSAGE_STR        =         "Mensaje";
  final static String CANCEL_STR            =             "Cancelar";

  // Menu Strings
  // Menu File
  final static String FILE_MENU_LABEL    =         "Archivo";
  final static String  CREATE_STR =                "Crear";
  final static String  OPEN_STR =                  "Abrir";
  final static String  OPEN_LABEL_STR =            "Programa";
  final static String  SUBMIT_STR =                "Enviar Fuente";
  final static String  UPDATE_STR =                "Actualizar Fuente";
  final static String  RELOAD_STR =                "Recargar";
  final static String  QUIT_STR =                  "Salir";

  // Menu Edit
  final static String  EDIT_MENU_LABEL =           "Edicion";
  final static String  NEW_STR =                   "Nuevo";
  final static String  NEW_GROUP_STR =             "Nuevo Grupo";
  final static String  CUT_STR =                   "Cortar";
  final static String  COPY_STR =                  "Copiar";
  final static String  PASTE_STR =                 "Pegar";
  final static String  DEL_STR =                   "Eliminar";

  // Menu Sort
  final static String  SORT_MENU_LABEL =           "Ordenación";
  final static String  MOVE_UP_STR =               "Mover Antes";

  // Menu Action
  final static String  ACTION_MENU_LABEL =         "Vista";
  final static String  EXPAND_STR =                "Expandir";
  final static String  COLLAPSE_STR =              "Colapsar";

  // ProgramEditor panels
  final static boolean MESSAGE_TEXT_EDITABLE =     false;
  final static boolean SOURCE_TEXT_EDITABLE =      true;
  final static boolean TREE_EDITABLE =             true;

  // Source Submission Window
  final static String SUBMIT_CONFIRM_MESSAGE =     "Al enviar la fuente, los cambios en el modelo realizados despues de la última actualización se perderán.\n¿Desea continuar el envío?";
  /**
   * If these options are passed in this order to JOptionPane.showOptionDialog, it returns 0, 1 or
   * 2 for the chosen button, or -1 when the dialog is closed. The \n in SUBMIT_CONFIRM_MESSAGE
   * shows as a line break in the dialog.
   */
  final static String SUBMIT_CONFIRM_OPTION1 =     "Sí, Enviar";
  final static String SUBMIT_CONFIRM_OPTION2 =     "Actualizar y Enviar";
  final static String SUBMIT_CONFIRM_OPTION3 =     "Cancelar Envío";
  final static String SUBMIT_WINDOW_TITLE =        "Confirmación de Envío";
  final static String POST_ERROR_MESSAGE =         "No se pudo enviar el fichero al servidor";

  // Labels for the catalog index 
  final static String NEWFORM_URI_STR =            "Nombre de Fichero";
  final static String NEWFORM_GROUP_STR =          "Grupo";
  final static String NEWFORM_DATE_STR =           "Fecha";
  final static String NEWFORM_TITLE_STR =          "Título";
  final static String NEWFORM_LOCATION_STR =       "Lugar";
  final static String NEWFORM_AUTHOR_STR =         "Autor";
  final static String NEWFORM_ERROR_CREATING =     "No se pudo crear el programa nuevo";
  final static String OPENFORM_ERROR_INDEX =       "No se pudo leer el índice de programas";
  final static int NEWFORM_URI_LENGTH =            15;
  final static int NEWFORM_DATE_LENGTH =           15;
  final static int NEWFORM_TITLE_LENGTH =          15;
  final static int NEWFORM_LOCATION_LENGTH =       15;
  final static int NEWFORM_AUTHOR_LENGTH =         15;
}
