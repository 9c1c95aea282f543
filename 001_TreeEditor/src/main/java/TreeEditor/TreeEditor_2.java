/*
 * Loads an XML document from a URL given by applet parameters, parses it into a DOM while
 * recording parse errors per node, and shows it side by side as an editable tree and as text with
 * an optional heading placed in front. Menu commands reach actionPerformed by their labels and
 * call tree operations on the selected node, after which updateSource rebuilds the text from the
 * tree's document. Each change of tree selection writes pending edits back into the previously
 * selected DOM node, and highlights the source line of any parse error using line offsets recorded
 * when the text was last built. Open and new-program forms report the chosen file through property
 * change events, which reset the source and destination URLs and reload everything through
 * refreshUI. Submitting hands the text area content and destination URL to
 * TreeEditorAux.postXMLFile and reloads only when that returns true.
 */
package TreeEditor;

import draderen.DOMParserSaveEncoding;
import draderen.DraderenDefines;
import draderen.ErrorStorer;
import draderen.LogWriter;
import draderen.ParseError;
import draderen.myParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Acts as its own listener for every menu item, the source text document and the open and new
 * forms, so all commands come back through this one instance.
 */
public class TreeEditor_2 extends JApplet implements ActionListener,
   DocumentListener, PropertyChangeListener, DraderenDefines {

    static int WARNING = 0;
    static int ERROR = 1;
    static int FATAL_ERROR = 2;
    final static String CLASSNAME = "TreeEditor";
    /**
     * Shared by parsing and rendering: it is reset before each parse, and its error nodes drive
     * the red tree items and the message list.
     */
    ErrorStorer errorStorer;
    /**
     * src and dest hold the string form of the resolved URLs after init or a form event, and src
     * is what refreshUI parses; DocHeading is text placed before the serialized document in the
     * source pane.
     */
    String src, dest, programIndex, headingParam, DocHeading;
    URL srcURL, destURL, programIndexURL, headingURL, base;
    Document doc;
    /**
     * Deep copy taken by cut or copy; pasting inserts a further copy of it, so the clipboard stays
     * reusable.
     */
    Node clipNode;
    DOMParserSaveEncoding parser;
    DOMTree myDOMTree;
    /**
     * The node selected before the current one; nodeSelected writes the tree's edited text back
     * into its DOM node.
     */
    TreeNode preSelectedTreeNode = null;
    TreeNode selectedTreeNode = null;
    JTextArea sourceText, messageText;
    /**
     * Start offset in the source text of each line as built by Doc2TextArea, index k holding line
     * k+1; nodeSelected uses it to select the line of an error.
     */
    Vector textLine;
    Image openFolder, closedFolder, leafImage;
    /**
     * Forms are kept so that propertyChange can dispose the one that fired.
     */
    openForm openProgramForm;
    programCreator newProgramForm;
    LogWriter log;

    public TreeEditor_2() {
    }

    /**
     * Called before System.exit at each exit in this class, including the exit command and the
     * fatal failures in init, getDoc and Doc2TextArea.
     */
    public void destroy() {
      log.close();
    }

    /**
     * The log must be created first because every later step writes to it; a failure while opening
     * it ends the JVM.
     */
    public void init() {
      try {
        log =  new LogWriter(System.out);
        log.println(CLASSNAME+".init: STARTING...");
        log.println(CLASSNAME+".init: LOG FILE OPENED");
        log.println(CLASSNAME+".init: PARSING PARAMETERS...");
      } catch (Exception ex) {
         destroy();
         System.exit(1);
      }
      // Each optional parameter is resolved against the page's base URL and stored back as the
      // string form of the resolved URL.
      base = getDocumentBase();
      src = getParameter("src");
      if (src != null) {
        srcURL = TreeEditorAux.createURLSRC(base, src);
        src = srcURL.toString();
        log.println("src:"+src);
      }
      dest = getParameter("dest");
      if (dest != null) {
        destURL = TreeEditorAux.createURLDEST(base, dest);
        dest = destURL.toString();
        log.println("dest:"+dest);
      }
      headingParam = getParameter("heading");
      // Without a heading parameter the source has no heading
      DocHeading = "";
      if (headingParam != null) {
        headingURL = TreeEditorAux.createURLHD(base, headingParam);
        headingParam = headingURL.toString();
        // The heading text is read once here and reused by every Doc2TextArea call until a form
        // event replaces it.
        URLString urlString = new URLString(headingURL);
        DocHeading = urlString.getText();
        log.println("headingURL:"+headingURL);
        log.println("DocHeading:\n"+DocHeading);
      }
      // The program index location comes only from the base URL; both forms are given it when
      // created.
      programIndexURL = TreeEditorAux.createURLINDEX(base);
      programIndex = programIndexURL.toString();
      log.println("Index:\n"+programIndex);
      this.setName(CLASSNAME);
      log.println(CLASSNAME+".init: IMAGES...");
      openFolder = DefaultImages.createOpenFolderImage();
      closedFolder = DefaultImages.createClosedFolderImage();
      leafImage = DefaultImages.createLeafImage();
      // One parser and ErrorStorer pair serves every later parse through getDoc.
      parser = new DOMParserSaveEncoding();
      errorStorer = new ErrorStorer(parser);

      log.println(CLASSNAME+".init: MENU BARS...");
      // The look and feel is set before any Swing component below is built, so menus and panes use
      // Metal; a failure only prints the trace and keeps the default.
      MetalLookAndFeel myLook = new MetalLookAndFeel();
      try {
        UIManager.setLookAndFeel( myLook );
        log.println(CLASSNAME+".init: METAL LOOK AND FEEL SET");
      } catch (UnsupportedLookAndFeelException e) {
        e.printStackTrace();
      }

      JMenuBar menuBar;
      JMenu menu1, menu2, menu3, menu4;
      menuBar = new JMenuBar();
      // Menu texts double as action commands, since a JMenuItem's command defaults to its label;
      // actionPerformed compares against these exact strings, so renaming one needs the matching
      // change there.
      menu1 = new JMenu("Archivo");
      JMenuItem item1 = new JMenuItem("Nuevo");
      menu1.add(item1);
      item1.addActionListener(this);
      JMenuItem item0 = new JMenuItem("Abrir");
      menu1.add(item0);
      item0.addActionListener(this);
      JMenuItem item2 = new JMenuItem("Enviar Fuente");
      menu1.add(item2);
      item2.addActionListener(this);
      JMenuItem item4 = new JMenuItem("Actualizar Fuente");
      menu1.add(item4);
      item4.addActionListener(this);
      JMenuItem item5 = new JMenuItem("Recargar");
      menu1.add(item5);
      item5.addActionListener(this);
      JMenuItem item3 = new JMenuItem("Salir");
      menu1.add(item3);
      item3.addActionListener(this);
      menu2 = new JMenu("Edicion");
      JMenuItem item6 = new JMenuItem("Cortar");
      menu2.add(item6);
      item6.addActionListener(this);
      JMenuItem item7 = new JMenuItem("Copiar");
      menu2.add(item7);
      item7.addActionListener(this);
      JMenuItem item8 = new JMenuItem("Pegar");
      menu2.add(item8);
      item8.addActionListener(this);
      JMenuItem item9 = new JMenuItem("Eliminar");
      menu2.add(item9);
      item9.addActionListener(this);
      menu3 = new JMenu("Ordenación");
      JMenuItem item10 = new JMenuItem("Mover Antes");
      menu3.add(item10);
      item10.addActionListener(this);
      menu4 = new JMenu("Vista");
      JMenuItem item11 = new JMenuItem("Expandir");
      menu4.add(item11);
      item11.addActionListener(this);
      JMenuItem item12 = new JMenuItem("Colapsar");
      menu4.add(item12);
      item12.addActionListener(this);
      menuBar.add(menu1);
      menuBar.add(menu2);
      menuBar.add(menu3);
      menuBar.add(menu4);
      this.setJMenuBar(menuBar);
      log.println(CLASSNAME+".init: CALLING CREATE UI and pass JCmp to getCntPnl()...");
      // createUI also loads and shows the document, since it calls refreshUI.
      getContentPane().add(createUI());
      log.println(CLASSNAME+".init: FINISHED SUCCESSFULLY");
    }

    /**
     * Builds the message, source and tree panes and fills them by calling refreshUI before the
     * split panes exist; messageText, sourceText and myDOMTree must all be assigned before that
     * call because refreshUI and Source2Doc write to them.
     */
    JComponent createUI() {
      log.println(CLASSNAME+".createUI: STARTING...");
      log.println(CLASSNAME+".createUI: MESSAGE PANEL...");
      // Code for MessageText Component(JTextArea) : 
      messageText = new JTextArea(3, 40);
      messageText.setFont(new Font("dialog", Font.PLAIN, 12));
      messageText.setEditable(false);
      JPanel messagePane = new JPanel(new BorderLayout());
      messagePane.add(new JScrollPane(messageText), BorderLayout.CENTER);
      messagePane.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder("Mensajes"),
      BorderFactory.createEmptyBorder(4,4,4,4)));
      // Code for Source Component : 
      log.println(CLASSNAME+".createUI: TEXT AREA XML SOURCE...");
      sourceText = new JTextArea();
      sourceText.setFont(new Font("monospaced", Font.PLAIN, 12));
      sourceText.setBackground(Color.white);
      sourceText.setForeground(Color.black);
      sourceText.setSelectedTextColor(Color.black);
      sourceText.setSelectionColor(Color.red);
      sourceText.setEditable(true);
      // The listener methods are empty, so typing in the source pane never changes the tree; only
      // submitting reads typed text back.
      sourceText.getDocument().addDocumentListener(this);
      JPanel sourcePane = new JPanel(new BorderLayout());
      sourcePane.add(new JScrollPane(sourceText), BorderLayout.CENTER);
      sourcePane.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder("Fuente"),
      BorderFactory.createEmptyBorder(4,4,4,4)));

      // Code for Tree Component (JTree) : 
      log.println(CLASSNAME+".createUI: JTREE...");
      JPanel treePane = new JPanel(new BorderLayout());
      myDOMTree = new DOMTree();
      myDOMTree.setCellRenderer(new XMLTreeCellRenderer(this) );
      myDOMTree.getSelectionModel().setSelectionMode
           (TreeSelectionModel.SINGLE_TREE_SELECTION);
      // On each selection the current node becomes the previous one before the new path's last
      // component is taken, and nodeSelected relies on that order to write edits into the node
      // that was just left.
      myDOMTree.addTreeSelectionListener(new TreeSelectionListener() {
        public void valueChanged(TreeSelectionEvent e) {
          log.println(CLASSNAME+".valueChanged: STARTING...");
          log.println(CLASSNAME+".valueChanged: "+e);
          if (selectedTreeNode!=null)
            preSelectedTreeNode = selectedTreeNode;
          selectedTreeNode = (TreeNode)e.getPath().getLastPathComponent();
          myDOMTree.reload(selectedTreeNode);
          nodeSelected();
          log.println(CLASSNAME+".valueChanged: FINISHED SUCCESSFULLY");
        }
      });
      myDOMTree.setRowHeight(18);
      myDOMTree.setFont(new Font("dialog", Font.PLAIN, 12));
      // Cells can be edited in place, but such edits reach the DOM only when nodeSelected runs on
      // the next selection change.
      myDOMTree.setEditable(true);
      treePane.add(new JScrollPane(myDOMTree), BorderLayout.CENTER);
      treePane.setBorder(BorderFactory.createCompoundBorder(
      BorderFactory.createTitledBorder("Modelo"),
      BorderFactory.createEmptyBorder(4,4,4,4)));
      log.println(CLASSNAME+".createUI: CALLING REFRESH UI...");
      refreshUI();

      log.println(CLASSNAME+".createUI: USING JSPLITPANE...");
      JSplitPane jspLeftRight = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                true, treePane, sourcePane);
      JSplitPane jspUpperLower = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                true, jspLeftRight, messagePane);
      // When the source's long lines don't fit, space goes to the tree and the source alike,
      // and the messages keep their few rows
      jspLeftRight.setResizeWeight(0.5);
      jspUpperLower.setResizeWeight(1.0);
      log.println(CLASSNAME+".createUI: FINISHED SUCCESSFULLY");
      return jspUpperLower;
    }//createUI()

    /**
     * Handles the forms' OPEN and NEW events alike except for which form is disposed; the new
     * value must be a file name string. A value of exactly "index.xml" picks the index heading
     * path and any other picks the plain heading, then heading, source and destination URLs are
     * rebuilt from the same name before refreshUI reloads.
     */
    public void propertyChange(PropertyChangeEvent e) {
      log.println(CLASSNAME+".propertyChange: PROPERTY CHANGE: "+e.toString());
     if (e.getPropertyName().equals("OPEN")) {
       String url = (String) e.getNewValue();
       if (url.equals("index.xml"))
         headingParam = "/headingIndex";
       else
         headingParam = "/heading";
       headingURL = TreeEditorAux.createURLHD(base, headingParam);
       headingParam = headingURL.toString();
       URLString urlString = new URLString(headingURL);
       DocHeading = urlString.getText();
       srcURL = TreeEditorAux.createURLSRC(base, url);
       destURL = TreeEditorAux.createURLDEST(base, url);
       src = srcURL.toString();
       dest = destURL.toString();
       openProgramForm.dispose();
       refreshUI();
     }
     if (e.getPropertyName().equals("NEW")) {
       String url = (String) e.getNewValue();
       if (url.equals("index.xml"))
         headingParam = "/headingIndex";
       else
         headingParam = "/heading";
       headingURL = TreeEditorAux.createURLHD(base, headingParam);
       headingParam = headingURL.toString();
       URLString urlString = new URLString(headingURL);
       DocHeading = urlString.getText();
       srcURL = TreeEditorAux.createURLSRC(base, url);
       destURL = TreeEditorAux.createURLDEST(base, url);
       src = srcURL.toString();
       dest = destURL.toString();
       newProgramForm.dispose();
       refreshUI();
     }
    }

   //Source2Doc
   Document Source2Doc (String src) {
    //URL ==> Document Object
    log.println(CLASSNAME+".Source2Doc: STARTING...");
    // With no source the open form is created and null goes back to refreshUI; the form's OPEN
    // event later sets src and calls refreshUI again.
    if (src==null || src.equals("")) {
        log.println(CLASSNAME+".Source2Doc: src: ("+src+").Calling openProgram()...");
        openProgram();
        return null;
    } else {
      Document doc =  getDoc(src); // DOM Parser.
      // getDoc ends the JVM on parser exceptions, so this branch covers a parse that returns null
      // without throwing; it is reported in red in the message pane.
      if (doc==null) {
        messageText.setForeground(Color.red);
        messageText.append("Unable to get new DOM Tree for:" + src + "\n");
        return null;
      }
      log.println(CLASSNAME+".Source2Doc: FINISHED SUCCESSFULLY");
      return doc;
    }
  }//Source2Doc(String src)


    /**
     * Rebuilds everything from src. Messages are cleared first so a failure message written by
     * Source2Doc survives, then tree and text are rebuilt from the parsed document and any
     * recorded parse errors are listed.
     */
    void refreshUI() {
      log.println(CLASSNAME+".refreshUI: STARTING...");
      messageText.setText("");
      doc = Source2Doc(src);
      myDOMTree.setDocument(doc);
      // Emptying the text area first keeps the offsets recorded by Doc2TextArea equal to positions
      // in the area, since it appends.
      sourceText.selectAll();sourceText.cut();
      Doc2TextArea(doc, sourceText);
      this.setName(CLASSNAME+": " + src);
      // Expand the tree to see the whole document
      if (myDOMTree != null)
        expandTree();
      // If some errors, show them in the messageText area
      if ((errorStorer != null) &&
          ((errorStorer.getErrorNodes() != null &&
           errorStorer.getErrorNodes().size() > 0))) {
        messageText.setForeground(Color.red);
        messageText.append("XML source, " +
            src + " has errors.\n");
        messageText.append
            ("Please click on red Tree View items for details.\n");
        // Hashtable keys come out in no defined order, so the listed errors need not follow
        // document order.
        Hashtable errNodes = errorStorer.getErrorNodes();
        Enumeration allElements = errNodes.keys();
        while(allElements.hasMoreElements()) {
          Node element = (Node) allElements.nextElement();
          messageText.append
              ("node=" + element.getNodeName() + ", error=" +
              ((ParseError) errNodes.get(element)).getMsg() + "\n");
        }
      }
      log.println(CLASSNAME+".refreshUI: FINISHED SUCCESSFULLY");
    }

    // Handles msg's at the sourceText and messageText areas when a
    // DOM tree node is selected. Also updates the documents and
    // model of the tree.
    void nodeSelected() {
      log.println(CLASSNAME+".nodeSelected: STARTING...");
      Node node = myDOMTree.getNode(selectedTreeNode);
      Node preNode = null;
      if (preSelectedTreeNode != null)
        preNode = myDOMTree.getNode(preSelectedTreeNode);
      // A tree node with no DOM node ends the method here, before the message pane or the previous
      // node is touched.
      if (node == null) return;
      StringBuffer sb = new StringBuffer();
      messageText.selectAll();messageText.cut();
      Object objError = (errorStorer == null ? null : errorStorer.getError(node));
      if (objError != null) {
        messageText.setForeground(Color.red);
        ParseError parseError = (ParseError)objError;
        sb.append("Error: " + parseError.getMsg() + "\n");
        // An unknown line (0 or less) is taken as the first
        int line = Math.max(parseError.getLineNo(), 1);
        int start = 0, end = 0;
        int noOfLines = textLine.size();
        if (line < noOfLines) {
          start = ((Integer) textLine.elementAt(line-1)).intValue();
          if(line == noOfLines)
            end = start;
          else
            end = ((Integer) textLine.elementAt(line)).intValue();
        } else {
          start = ((Integer) textLine.elementAt(noOfLines-1)).intValue();
          end = start + 2;
        }
        // The span shows in the red selection color set in createUI.
        sourceText.select(start, end);
      } else {
        messageText.setForeground(Color.black);
        // Clearing the selection removes the highlight left by an earlier node with an error.
        sourceText.select(0, 0);
      }
      // Only element, text and CDATA nodes add their string form to the message; other node types
      // show just the error text, if any.
      switch (node.getNodeType()) {
        case Node.ELEMENT_NODE :
        case Node.TEXT_NODE :
        case Node.CDATA_SECTION_NODE :
            // Format for outputting the markup
            sb.append(node.toString());
          break;
      }
      // If we are changing the text node or attribute it is with 
      // reference to the previously selected text or attribute
      if (preNode != null) 
      switch (preNode.getNodeType()) {
        case Node.ELEMENT_NODE:
             { // Parse the text and update the attributes
               // The tree node's string form holds the edited markup. Delimiters are returned as
               // tokens, so for <p a="x y" b=z> the tokens are <, p, space, a, =, ", x, space, y,
               // ", space, b, =, z, >, and the loop sets a to "x y" and b to z.
               String s = preSelectedTreeNode.toString();
               log.println(CLASSNAME+".nodeSelected: preSelNode.toString="+s);
               StringTokenizer st =
                   new StringTokenizer(s, " \t=<>\"", true);
               int count = st.countTokens();
               String [] token = new String[count];
               for (int i = 0; i < count; i++) {
                 token[i] = st.nextToken();
                 log.println(CLASSNAME+".nodeSelected: token("+i+") "+token[i]);
                 // A value token right after "=" takes its attribute name from two tokens back.
                 if (i > 2 && token[i-1].equals("=")) {
                    String attrName = token[i-2];
                    if (token[i].equals("\"")) { // Attr value is a string having spaces
                      String attrValue = "";
                      while (st.hasMoreTokens()) {
                        // Quoted values are read on from the same tokenizer while i advances with
                        // them, so the outer loop resumes after the closing quote; spaces inside
                        // the quotes stay in the value, and an unclosed quote sets nothing.
                        token[++i] = st.nextToken();
                        if (token[i].equals("\"")) {
                           ((Element)preNode).setAttribute(attrName, attrValue);
                           break;
                        } else
                          attrValue+=token[i];
                      }
                    } else  // Attr value does not have spaces and is a word
                      ((Element)preNode).setAttribute(attrName, token[i]);
                 } 
               } // token's loop for
             } break;
         case Node.TEXT_NODE:
         case Node.CDATA_SECTION_NODE: // fall thru
           // Text and CDATA nodes take the whole edited label as their new value.
           preNode.setNodeValue(preSelectedTreeNode.toString());
           break;
      }//switch 
      // setText replaces the whole pane, so the error list written by refreshUI is gone after any
      // selection.
      messageText.setText(sb.toString());
      log.println(CLASSNAME+".nodeSelected: FINISHED SUCCESSFULLY");
    }//nodeSelected()

    /**
     * Dispatches on the command string; "Salir" closes the log and ends the whole JVM, not only
     * the applet.
     */
    public void actionPerformed(ActionEvent e) {
      log.println(CLASSNAME+".actionPerformed: "+e.getActionCommand()+", "+e.paramString());
      if(e.getActionCommand().equals("Salir")) {
         destroy();
         System.exit(0);
      }else if(e.getActionCommand().equals("Nuevo")) {
         newProgram();
      } else if(e.getActionCommand().equals("Abrir")) {
         openProgram();
      } else if(e.getActionCommand().equals("Enviar Fuente")) {
         submitProgram();
      } else if(e.getActionCommand().equals("Actualizar Fuente")) {
         updateSource();
      } else if(e.getActionCommand().equals("Recargar")) {
         refreshUI();
      }  else if(e.getActionCommand().equals("Crear")) {
         createNode();
      } else if(e.getActionCommand().equals("Eliminar")) {
         delNode();
      } else if(e.getActionCommand().equals("Cortar")) {
         cutNode();
      } else if(e.getActionCommand().equals("Copiar")) {
         copyNode();
      } else if(e.getActionCommand().equals("Pegar")) {
         pasteNode();
      } else if(e.getActionCommand().equals("Mover Antes")) {
         moveUpNode();
      } else if(e.getActionCommand().equals("Expandir")) {
         expandTree();
      }  else if(e.getActionCommand().equals("Colapsar")) {
         collapseTree();
      }
      log.println(CLASSNAME+".actionPerformed: FINISHED SUCCESSFULLY");
    }//actionPerformed

    // DocumentListener methods; edits to the source text are not
    // propagated to the tree, so these are empty.
    public void changedUpdate(DocumentEvent e) {    }
    public void removeUpdate(DocumentEvent e) {  }
    public void insertUpdate(DocumentEvent e) { }

    void createNode() {
      if (selectedTreeNode == null) return;
      int indx = 0;
      if (preSelectedTreeNode != selectedTreeNode)
        indx = ((DefaultTreeModel)myDOMTree.getModel()).
                                getChildCount(preSelectedTreeNode);
      log.println(CLASSNAME+".createNode: selectedTreeNode="+selectedTreeNode+", index="+indx);
      log.println("\tDOM Node="+myDOMTree.getNode(selectedTreeNode).toString());
      log.println(CLASSNAME+".createNode: FINISHED SUCCESSFULLY");
    }

    /**
     * updateSource rebuilds the text so the source pane matches the tree, and it also moves the
     * selection to row 0.
     */
    void delNode() {
      if (selectedTreeNode == null)
        return;
      myDOMTree.delNode(selectedTreeNode);
      updateSource();
      log.println(CLASSNAME+".delNode: FINISHED SUCCESSFULLY");
    }

    void cutNode() {
      if (selectedTreeNode == null)
        return;
      // The copy is taken before delNode removes the node, and it is deep, so the clipboard keeps
      // the whole subtree.
      clipNode = myDOMTree.getNode(selectedTreeNode).cloneNode(true);
      delNode();
      log.println(CLASSNAME+".cutNode: selectedTreeNode="+selectedTreeNode);
      log.println("\tDOM Node="+myDOMTree.getNode(selectedTreeNode).toString());
      log.println(CLASSNAME+".cutNode: FINISHED SUCCESSFULLY");
    }

    void copyNode() {
      if (selectedTreeNode == null)
        return;
      // Cloning at copy time means later edits to the original do not reach the clipboard.
      clipNode = myDOMTree.getNode(selectedTreeNode).cloneNode(true);
      log.println(CLASSNAME+".copyNode: selectedTreeNode="+selectedTreeNode);
      log.println("\tDOM Node="+myDOMTree.getNode(selectedTreeNode).toString());
      log.println(CLASSNAME+".copyNode: clipNode="+clipNode);
      log.println("\tDOM Node="+clipNode.toString());
      log.println(CLASSNAME+".cutNode: FINISHED SUCCESSFULLY");
    }

    void moveUpNode() {
      if (selectedTreeNode == null)
        return;
      // Through updateSource the selection ends on row 0, so the moved node is no longer selected
      // afterwards.
      myDOMTree.moveUpNode(selectedTreeNode);
      updateSource();
      expandTree();
      log.println(CLASSNAME+".moveUpNode: FINISHED SUCCESSFULLY");
    }

    void pasteNode() {
      if (selectedTreeNode == null || clipNode == null)
        return;
      // Pasting a fresh clone lets the same clipboard be pasted several times without inserting
      // one node in two places.
      myDOMTree.pasteNode(clipNode.cloneNode(true), selectedTreeNode);
      updateSource();
      expandTree();
      log.println(CLASSNAME+".pasteNode: FINISHED SUCCESSFULLY");
    }

    void expandTree() {
      // Expanding rows reveals new rows, so the pass is repeated
      for (int i = 0; i <= 10; i++) {
        int row = 0;
        // The row count is taken once per pass and the bound is inclusive; rows inserted by
        // expansions during a pass can push later rows past it, which the eleven passes make up
        // for, and expanding an index past the end does nothing.
        int rowCount = myDOMTree.getRowCount();
        while (row <= rowCount) {
          myDOMTree.expandRow(row);
          row++;
        }
      }
      log.println(CLASSNAME+".expandTree: FINISHED SUCCESSFULLY");
    }

    void collapseTree() {
      // Single pass collapsing the visible rows
      for (int i = 0; i <= 0; i++) {
        int row = 0;
        // Collapsing a row hides its descendants while the bound stays fixed, so later indices may
        // land on other rows or past the end, where collapseRow does nothing.
        int rowCount = myDOMTree.getRowCount();
        // Loop through all the rows of the tree 
        while (row < rowCount) {
          myDOMTree.collapseRow(row);
          row++;
        }
      }
    }

   //getDoc
   public Document getDoc(String input) {
    log.println(CLASSNAME+".getDoc: STARTING... \n\tinput:"+input);
    log.println(CLASSNAME+".getDoc: input: "+input);
    Document doc = null;
    // Empty input only creates the open form; parsing still goes on with that input.
    if (input==null || input.equals("")) {
        log.println(CLASSNAME+".getDoc: input: ("+input+"). Calling openProgram()");
        openProgram();
    }
    try {
       // Clearing old errors first keeps the renderer and refreshUI from marking nodes of an
       // earlier document.
       errorStorer.resetErrors();
       doc = myParser.parseDoc(parser, errorStorer, input, log);
       log.println(CLASSNAME+".getDoc: FINISHED SUCCESSFULLY");
    } catch (Exception ex) {
      log.println(CLASSNAME+".getDoc: FINISHED WITH EXCEPTION");
      ex.printStackTrace(log);
      destroy();
      System.exit(1);
    }
    return doc;
   }//getDoc()

  /*Takes the DOM tree 'doc' as input and displays the XML source 
   * in the JTextArea object 'textArea'*/
  synchronized void Doc2TextArea (Document doc, JTextArea textArea) {
      // The heading goes in front of the serialized document, so the line offsets and the
      // submitted text include it.
      String auxInputMsg = DocHeading+TreeEditorAux.DOMDoc2String(doc, log);
      BufferedReader rdr = new BufferedReader(new StringReader(auxInputMsg));
      int offset = 0;
      // Replaced on each call, so the offsets always describe the latest rendering.
      textLine = new Vector(); // start offset of each line
      // Lines are rejoined with "\n" whatever terminator the input used, so counting one separator
      // character per line keeps offsets equal to positions in the area; heading "H" plus document
      // "<a/>" gives lines "H" and "<a/>" at offsets 0 and 2.
      String lineSep = "\n";
      int lineSepLen = lineSep.length();
      StringBuffer sb = new StringBuffer();

      String line;
      try {
        log.println(CLASSNAME+".Doc2TextArea: STARTING...");
        
        while ((line = rdr.readLine()) != null) {
          sb.append(line+lineSep);
          textLine.addElement(new Integer(offset));
          offset += line.length()+lineSepLen;
        }
        // Appends, so callers empty the area first for the offsets to match.
        textArea.append(sb.toString());
      } catch (IOException e) {
        log.println(CLASSNAME+".Doc2TextArea: FINISHED WITH EXCEPTION");
        e.printStackTrace(log);
        destroy();
        System.exit(1);
      }
      log.println(CLASSNAME+".Doc2TextArea: FINISHED SUCCESSFULLY");
  }//Doc2TextArea()

    /**
     * The form reports its result through a NEW property change event handled by propertyChange.
     */
    void newProgram () {
      log.println(CLASSNAME+".newProgram: STARTING...");
      newProgramForm = new programCreator(programIndex, base, log);
      newProgramForm.addPropertyChangeListener(this);
      log.println(CLASSNAME+".newProgram: FINISHED SUCCESSFULLY");
    }

    /**
     * Also reached from Source2Doc and getDoc when no source is set; each call builds a new form,
     * overwrites the field, and the form answers with an OPEN event.
     */
    void openProgram () {
      log.println(CLASSNAME+".openProgram: STARTING...");
      openProgramForm = new openForm(programIndex, log);
      openProgramForm.addPropertyChangeListener(this);
      log.println(CLASSNAME+".openProgram: FINISHED SUCCESSFULLY");
    }

    void submitProgram () {
      log.println(CLASSNAME+".submitProgram: STARTING...");
      // Case 0 posts the text area as it is, so tree edits made since the last updateSource are
      // not sent. Case 1 regenerates the text from the tree first. Both reload the program only
      // when it was sent, so a failed send keeps the edits. Case 2 returns before the closing
      // log line.
      switch (ask4ConfirmationSubmit()) {
         case 0: if (TreeEditorAux.postXMLFile(this, destURL, sourceText.getText(), log))
                   refreshUI();
                 break;
         case 1: updateSource(); 
                 if (TreeEditorAux.postXMLFile(this, destURL, sourceText.getText(), log))
                   refreshUI();
                 break;
         case 2: return;
         // Closing the dialog without a choice returns -1, which lands here and sends nothing.
         default: break;
      }
      log.println(CLASSNAME+".submitProgram: FINISHED SUCCESSFULLY");
    }

    /**
     * Rebuilds the source text from the tree's document; delete, move, paste and the second submit
     * choice all go through it.
     */
    void updateSource() {
      log.println(CLASSNAME+".updateSource: STARTING...");
      // Changing the selection applies pending edits of the selected node
      myDOMTree.setSelectionRow(1);
      // Whichever of the first two rows was selected, at least one of these calls changes the
      // selection and so runs nodeSelected; the selection ends on row 0.
      myDOMTree.setSelectionRow(0); 
      sourceText.selectAll();sourceText.cut();
      doc = myDOMTree.getDocument();
      Doc2TextArea(doc, sourceText);
      log.println(CLASSNAME+".updateSource: FINISHED SUCCESSFULLY");
    }

    /*Prompts for confirmation before submitting the program*/
    int ask4ConfirmationSubmit() {
        int n;
        Object[] options = {"Sí, Enviar", "Actualizar y Enviar", "Cancelar Envío"};
               // Returns the index of the chosen button in options, 0 to 2 in order, with
               // "Cancelar Envío" as the default; closing the dialog gives
               // JOptionPane.CLOSED_OPTION, which is -1.
               n = JOptionPane.showOptionDialog(this,
                    "Al enviar la fuente, los cambios en el modelo realizados despues de la última actualización se perderán.\n¿Desea continuar el envío?",
                    "Confirmación de Envío",
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,     //do not use a custom Icon
                    options,  //the titles of buttons
                    options[2]); //default button title
          log.println(CLASSNAME+".ask4ConfirmationSubmit():"+n);
         return n;
    }

  /**
   * Holds the editor so it reads the current error storer and folder images at each paint instead
   * of copies taken at construction.
   */
  static class XMLTreeCellRenderer extends DefaultTreeCellRenderer {
    private final TreeEditor_2 editor;

    XMLTreeCellRenderer(TreeEditor_2 editor) {
      this.editor = editor;
    }

    public Component getTreeCellRendererComponent(JTree treeMainF,
                        Object value, boolean selected, boolean expanded,
                        boolean leaf,  int row, boolean hasFocus) {
      DOMTree tree = (DOMTree) treeMainF;
      Node node = tree.getNode(value);

      // DefaultTreeCellRenderer returns itself and resets its colors on each call, so the red
      // foreground and icons set below apply to this cell only.
      Component ret = super.getTreeCellRendererComponent(tree,
                          value, selected, expanded, leaf, row, hasFocus);

      // Highlight the selected node
      if (selected) ret.setBackground(Color.blue);

      // Show nodes in red color if they have any errors
      if (editor.errorStorer != null && editor.errorStorer.getErrorNodes() != null && value != null && node != null) {
        if(editor.errorStorer.getErrorNodes().containsKey(node))
          ret.setForeground(Color.red);
      }

      //Change default icons to open, closed, leaf icons
      if(node != null) {
        // A leaf gets the leaf image whatever its expanded state; other nodes get the open or
        // closed folder.
        if (leaf)
          setIcon(new ImageIcon(editor.leafImage));
        else if (expanded)
          setIcon(new ImageIcon(editor.openFolder));
        else
          setIcon(new ImageIcon(editor.closedFolder));
      }

      // Select icons based on the gender attribute
      if(node != null && node instanceof Element) {
        // An element whose gender is "male" or "female" has its folder or leaf icon replaced by an
        // image loaded by file name; any other value keeps the icon chosen above.
        Attr genderAttribute = ((Element)node).getAttributeNode("gender");
        if (genderAttribute != null) {
          if(genderAttribute.getValue().equals("male"))
            setIcon(new ImageIcon("male.gif"));
          else if(genderAttribute.getValue().equals("female"))
            setIcon(new ImageIcon("female.gif"));
        }
      }
      return ret;
    }//getTreeCellRendererComponent
  }//class XMLTreeCellRenderer

}//class TreeEditor_2
