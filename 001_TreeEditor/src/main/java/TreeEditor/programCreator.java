/*
 * Builds a window with two forms for adding a program or a group to a program index, and posts the
 * rewritten XML to a server. Nuevo collects file name, group, title, date, place and author, then
 * createNewProgram adds an index entry, posts the index, fills a template and posts it as the new
 * program file. After that, a NEW event carries the program path to listeners. Nuevo Grupo makes
 * createNewGroup add a group entry, post the index and request a directory. createNewProgram
 * stores the matched group's uri in a field that actionPerformed reads right after it returns.
 */
package TreeEditor;

import draderen.DOMWriter;
import draderen.DraderenDefines;
import draderen.Index;
import draderen.LogWriter;
import draderen.Program;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.xerces.dom.CDATASectionImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class programCreator extends JFrame implements ActionListener,
		DraderenDefines {

	// This is for sending property to a listener, usually the controller
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private JComboBox JComboBoxGroups;
	private JTextField JTextFieldURI;
	private JTextField JTextFieldTitle;
	private JTextField JTextFieldDate;
	private JTextField JTextFieldLocation;
	private JTextField JTextFieldAuthor;
	private JTextField JTextFieldGroupURI;
	private JTextField JTextFieldGroupTitle;

	/**
	 * Location of the index file; each create method builds a new Index from it rather than
	 * keeping one between clicks.
	 */
	private String indexURI;
	private URL base; // base URL for the server-side write requests
	private LogWriter log;
	private String CLASSNAME = "programCreator";
	/**
	 * Set by createNewProgram to the matched group's uri and read by actionPerformed to build the
	 * NEW event value; it holds null until the first successful group lookup.
	 */
	private String groupURI;

	// Adds a PropertyChangeListener to the listener list.
	// The listener is registered for all properties.
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(listener);
	}

	// Removes a PropertyChangeListener from the listener list.
	// This removes a PropertyChangeListener that was registered for all
	// properties.
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
	}

	/**
	 * Branches on the button label, which getJButton also sets as the action command. Both panels
	 * have a Cancelar button with the same command, so either one closes the whole window.
	 * Exceptions from any branch, including those thrown inside the create methods, are printed
	 * and go no further.
	 */
	public void actionPerformed(ActionEvent event) {
		String stringEvent = event.getActionCommand();
		try {
			System.out.println("programCreator: actionPerformed:");

			if (stringEvent.equals("Nuevo")) {
				String stringPrint = "Nuevo\n";
				// Order matters: createNewProgram reads the entries by position as file name,
				// group, date, title, place, author, which differs from the on-screen order of
				// title before date.
				String dataString[] = { JTextFieldURI.getText().trim(),
						((String) JComboBoxGroups.getSelectedItem()).trim(),
						JTextFieldDate.getText().trim(),
						JTextFieldTitle.getText().trim(),
						JTextFieldLocation.getText().trim(),
						JTextFieldAuthor.getText().trim() };
				// A bare name gains the extension, so "acto1" becomes "acto1.xml" while
				// "acto1.xml" is left alone; the test is case-sensitive, so "acto1.XML" becomes
				// "acto1.XML.xml".
				if (!dataString[0].endsWith(".xml"))
					dataString[0] += ".xml";
				if (createNewProgram(dataString)) {
					// Se envía la URI del nuevo programa (grupo/fichero)
					pcs.firePropertyChange("NEW", "", groupURI + "/"
							+ dataString[0]);
					System.out.println(stringPrint);
				} else {
					// Reached only when no group name matches the selection, since
					// createNewProgram returns false in no other case; the window stays open for
					// another try.
					JOptionPane.showMessageDialog(this,
							"No se pudo crear el programa nuevo", "Mensaje",
							JOptionPane.ERROR_MESSAGE);
					System.out.println(stringPrint);
				}
			}

			if (stringEvent.equals("Nuevo Grupo")) {
				String stringPrint = "Nuevo Grupo\n";
				// The group title field is passed on as the group's name attribute, the attribute
				// createNewProgram later compares with the combo selection.
				String dataString[] = { JTextFieldGroupURI.getText().trim(),
						JTextFieldGroupTitle.getText().trim() };
				// The boolean result is not consulted, and the window closes afterwards, unlike
				// the Nuevo branch, which keeps it open.
				createNewGroup(dataString);
				System.out.println(stringPrint);
				this.dispose();
			}

			if (stringEvent.equals("Cancelar")) {
				System.out.println("Cancelar\n");
				this.dispose();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private JLabel getJLabel(String textLabel) {
		JLabel jLabel = null;
		try {
			jLabel = new JLabel();
			jLabel.setName(textLabel);
			jLabel.setText(textLabel);
			System.out.println(jLabel);
		} catch (java.lang.Throwable ivjExc) {
			ivjExc.printStackTrace();
		}
		return jLabel;
	}

	/**
	 * Starts the field with its own label as text, so an untouched field submits that label, for
	 * example "Autor".
	 */
	private JTextField getJTextField(String textLabel) {
		JTextField jTextField = null;
		try {
			jTextField = new JTextField();
			jTextField.setName(textLabel);
			jTextField.setText(textLabel);
			System.out.println(jTextField);
		} catch (java.lang.Throwable ivjExc) {
			ivjExc.printStackTrace();
		}
		return jTextField;
	}

	private JComboBox getJComboBox(Vector vector) {
		JComboBox jComboBox = null;
		try {
			jComboBox = new JComboBox(vector);
			jComboBox.setSize(new java.awt.Dimension(200, 20));
			System.out.println(jComboBox);
		} catch (java.lang.Throwable ivjExc) {
			ivjExc.printStackTrace();
		}
		return jComboBox;
	}

	private JButton getJButton(String textLabel) {
		JButton jButton = null;
		try {
			jButton = new JButton();
			jButton.setName(textLabel);
			jButton.setText(textLabel);
			jButton.setBackground(new java.awt.Color(204, 237, 204));
			jButton.setActionCommand(textLabel);
			jButton.addActionListener(this);
		} catch (java.lang.Throwable ivjExc) {
			ivjExc.printStackTrace();
		}
		return jButton;
	}

	public programCreator(String indexURI, URL base, LogWriter log) {
		super("DIT-DRADEREN:Nuevo");
		this.base = base;
		this.log = log;
		this.indexURI = indexURI;
		try {
			// Group names from the index fill the combo; if reading the index throws, the catch
			// below only prints the trace and the frame is never made visible.
			Index index = new Index(indexURI, log);
			Vector vector = index.getGroupNames();

			Container cPanes = new JPanel();
			cPanes.setLayout(new FlowLayout());

			JPanel topRowPane = new JPanel();
			topRowPane.setLayout(new BorderLayout());
			JPanel pdummy = new JPanel();

			Container cPanesL = new JPanel();
			cPanesL.setLayout(new BoxLayout(cPanesL, BoxLayout.Y_AXIS));
			// Labels are spaced by 10 pixels and fields by 5; the two columns are placed WEST and
			// EAST of the same BorderLayout.
			cPanesL.add(Box.createRigidArea(new Dimension(0, 10)));
			cPanesL.add(getJLabel("Nombre de Fichero"));
			cPanesL.add(Box.createRigidArea(new Dimension(0, 10)));
			cPanesL.add(getJLabel("Grupo"));
			cPanesL.add(Box.createRigidArea(new Dimension(0, 10)));
			cPanesL.add(getJLabel("Título"));
			cPanesL.add(Box.createRigidArea(new Dimension(0, 10)));
			cPanesL.add(getJLabel("Fecha"));
			cPanesL.add(Box.createRigidArea(new Dimension(0, 10)));
			cPanesL.add(getJLabel("Lugar"));
			cPanesL.add(Box.createRigidArea(new Dimension(0, 10)));
			cPanesL.add(getJLabel("Autor"));
			cPanesL.add(Box.createRigidArea(new Dimension(0, 10)));
			Container cPanesJText = new JPanel();
			cPanesJText.setLayout(new BoxLayout(cPanesJText, BoxLayout.Y_AXIS));
			JTextFieldURI = getJTextField("Nombre de Fichero");
			JTextFieldURI.setColumns(NEWFORM_URI_LENGTH);
			cPanesJText.add(Box.createRigidArea(new Dimension(0, 5)));
			cPanesJText.add(JTextFieldURI);
			cPanesJText.add(Box.createRigidArea(new Dimension(0, 5)));
			cPanesJText.add(JComboBoxGroups = getJComboBox(vector));
			cPanesJText.add(Box.createRigidArea(new Dimension(0, 5)));
			JTextFieldTitle = getJTextField("Título");
			JTextFieldTitle.setColumns(NEWFORM_TITLE_LENGTH);
			cPanesJText.add(JTextFieldTitle);
			cPanesJText.add(Box.createRigidArea(new Dimension(0, 5)));
			JTextFieldDate = getJTextField("Fecha");
			JTextFieldDate.setColumns(NEWFORM_DATE_LENGTH);
			cPanesJText.add(JTextFieldDate);
			cPanesJText.add(Box.createRigidArea(new Dimension(0, 5)));
			JTextFieldLocation = getJTextField("Lugar");
			JTextFieldLocation.setColumns(NEWFORM_LOCATION_LENGTH);
			cPanesJText.add(JTextFieldLocation);
			cPanesJText.add(Box.createRigidArea(new Dimension(0, 5)));
			JTextFieldAuthor = getJTextField("Autor");
			JTextFieldAuthor.setColumns(NEWFORM_AUTHOR_LENGTH);
			cPanesJText.add(JTextFieldAuthor);
			cPanesJText.add(Box.createRigidArea(new Dimension(0, 5)));

			Container cPanes2 = new JPanel();
			cPanes2.setLayout(new FlowLayout());
			cPanes2.add(getJButton("Nuevo"));
			cPanes2.add(getJButton("Cancelar"));
			topRowPane.add(pdummy, BorderLayout.NORTH);
			topRowPane.add(cPanesL, BorderLayout.WEST);
			topRowPane.add(cPanesJText, BorderLayout.EAST);
			topRowPane.add(cPanes2, BorderLayout.SOUTH);

			topRowPane.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Nuevo"), BorderFactory
							.createEmptyBorder(4, 4, 4, 4)));

			JPanel topRowPaneGroup = new JPanel();
			topRowPaneGroup.setLayout(new BorderLayout());
			JPanel pdummyGroup = new JPanel();

			Container cPanesLGroup = new JPanel();
			cPanesLGroup.setLayout(new BoxLayout(cPanesLGroup, BoxLayout.Y_AXIS));
			cPanesLGroup.add(Box.createRigidArea(new Dimension(0, 10)));
			cPanesLGroup.add(getJLabel("Nombre de Fichero"));
			cPanesLGroup.add(Box.createRigidArea(new Dimension(0, 10)));
			cPanesLGroup.add(getJLabel("Título"));
			cPanesLGroup.add(Box.createRigidArea(new Dimension(0, 10)));
			cPanesLGroup.add(Box.createRigidArea(new Dimension(0, 90)));

			Container cPanesJTextGroup = new JPanel();
			cPanesJTextGroup.setLayout(new BoxLayout(cPanesJTextGroup, BoxLayout.Y_AXIS));
			JTextFieldGroupURI = getJTextField("Nombre de Fichero");
			JTextFieldGroupURI.setColumns(NEWFORM_URI_LENGTH);
			cPanesJTextGroup.add(Box.createRigidArea(new Dimension(0, 5)));
			cPanesJTextGroup.add(JTextFieldGroupURI);
			cPanesJTextGroup.add(Box.createRigidArea(new Dimension(0, 5)));
			JTextFieldGroupTitle = getJTextField("Título");
			JTextFieldGroupTitle.setColumns(NEWFORM_TITLE_LENGTH);
			cPanesJTextGroup.add(JTextFieldGroupTitle);
			cPanesJTextGroup.add(Box.createRigidArea(new Dimension(0, 5)));
			cPanesJTextGroup.add(Box.createRigidArea(new Dimension(0, 90)));

			Container cPanesGroup = new JPanel();
			cPanesGroup.setLayout(new FlowLayout());
			cPanesGroup.add(getJButton("Nuevo Grupo"));
			cPanesGroup.add(getJButton("Cancelar"));
			topRowPaneGroup.add(pdummyGroup, BorderLayout.NORTH);
			topRowPaneGroup.add(cPanesLGroup, BorderLayout.WEST);
			topRowPaneGroup.add(cPanesJTextGroup, BorderLayout.EAST);
			topRowPaneGroup.add(cPanesGroup, BorderLayout.SOUTH);

			topRowPaneGroup.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Nuevo Grupo"), BorderFactory
							.createEmptyBorder(4, 4, 4, 4)));
			cPanes.add(topRowPane);
			cPanes.add(topRowPaneGroup);
			getContentPane().add(cPanes);
			setVisible(true);
			setSize(850, 275);
			setResizable(false);
		} catch (java.lang.Throwable ivjExc) {
			ivjExc.printStackTrace();
		}
	}

	/**
	 * Creates a new program: adds it to the index and writes the program
	 * file built from the template.
	 */
	private boolean createNewProgram(String dataString[]) {
		String uri = dataString[0];
		String groupName = dataString[1];
		String date = dataString[2];
		String title = dataString[3];
		String location = dataString[4];
		String author = dataString[5];

		final String HEADING = "/heading";
		final String HEADING_INDEX = "/headingIndex";
		final String TEMPLATE = "/template.xml";

		DocumentImpl document;
		Index index = new Index(indexURI, this.log);
		document = (DocumentImpl) index.getDocument();
		Element documentElement = document.getDocumentElement();
		Element group = null;
		NodeList groups = documentElement.getElementsByTagName("group");
		// Walks every group element and keeps the first whose name attribute matches ignoring
		// case; group is reset to null after each miss, so it is null only when nothing matched.
		// For a selection "Teatro", a group named "teatro" matches.
		for (int i = 0; i < groups.getLength(); i++) {
			group = (Element) groups.item(i);
			if (group.getAttribute("name").equalsIgnoreCase(groupName))
				break;
			group = null;
		}
		// Returns false when no group has that name.
		if (group == null)
			return false;
		// Stored in the field so that actionPerformed can build the NEW event path after this
		// method returns.
		groupURI = group.getAttribute("uri");

		// se crea el programa en el índice
		ElementImpl element = new ElementImpl(document, "program");
		element.setAttribute("config", "config.xml");
		element.setAttribute("date", date);
		// Joins the group's uri and the file name: group uri "g1" and file "acto1.xml" give
		// "g1/acto1.xml".
		element.setAttribute("uri", groupURI + "/" + uri);
		// A newly created element has no children, so a CDATA section is made to hold the title as
		// the entry's text.
		Node textNode = element.getFirstChild();
		if (textNode == null)
			textNode = new CDATASectionImpl(document, "");
		textNode.setNodeValue(title);
		element.appendChild(textNode);

		group.appendChild(element);

		// The index is posted as the text fetched from base + "/headingIndex" followed by the
		// serialized document, so that text precedes the XML in the stored file.
		String headingAString = new URLString(TreeEditorAux.createURLHD(
				this.base, HEADING_INDEX)).getText();
		DOMWriter domWriter = new DOMWriter(document, log);
		String indexXMLAString = headingAString + domWriter.getText();
		log
				.println(
						CLASSNAME + ".createNewProgram: INDEX.XML \n" + indexXMLAString);

		// The updated index is sent to the index.xml destination under base before the template is
		// loaded.
		TreeEditorAux
				.postXMLFile(this, TreeEditorAux.createURLDEST(this.base,
						"index.xml"), indexXMLAString, log);

		// se abre el template
		URL headingURL = TreeEditorAux.createURLHD(this.base, HEADING);
		URL templateURL = TreeEditorAux.createURLHD(this.base, TEMPLATE);
		// The template comes from base + "/template.xml"; only its root element's attributes are
		// filled in, and the rest is kept as loaded.
		Program template = new Program(templateURL, log);
		document = (DocumentImpl) template.getDocument();
		documentElement = document.getDocumentElement();
		documentElement.setAttribute("title", title);
		documentElement.setAttribute("date", date);
		// Uses the same group/file path as the index entry and as the post destination below.
		documentElement.setAttribute("url", groupURI + "/" + uri);
		documentElement.setAttribute("location", location);
		documentElement.setAttribute("author", author);
		// The program file is prefixed with the "/heading" text, not the index heading.
		headingAString = new URLString(headingURL).getText();
		domWriter = new DOMWriter(document, log);
		String programAString = headingAString + domWriter.getText();
		log.println(CLASSNAME + ".createNewProgram: PROGRAMA XML\n" + programAString);

		URL destURL = TreeEditorAux.createURLDEST(this.base, groupURI + "/"
				+ uri);
		log.println(programAString);
		TreeEditorAux.postXMLFile(this, destURL, programAString, log);

		return true;
	}

	/**
	 * Creates a new group: adds it to the index and creates its directory.
	 */
	private boolean createNewGroup(String dataString[]) {
		// The second entry comes from the group title field and becomes the group's name
		// attribute.
		String uri = dataString[0];
		String name = dataString[1];

		final String HEADING_INDEX = "/headingIndex";

		DOMWriter domWriter;
		DocumentImpl document;
		Index index = new Index(indexURI, log);
		document = (DocumentImpl) index.getDocument();
		Element documentElement = document.getDocumentElement();
		documentElement.getElementsByTagName("group");

		// se crea el grupo
		ElementImpl element = new ElementImpl(document, "group");
		element.setAttribute("uri", uri);
		element.setAttribute("name", name);
		// The new group is appended after the root's existing children; an earlier group with the
		// same uri or name is left in place, and both remain.
		documentElement.appendChild(element);

		String headingAString = new URLString(TreeEditorAux.createURLHD(
				this.base, HEADING_INDEX)).getText();
		domWriter = new DOMWriter(document, log);
		String indexXMLAString = headingAString + domWriter.getText();
		log
				.println(
						CLASSNAME + ".createNewProgram: INDEX.XML \n" + indexXMLAString);

		TreeEditorAux
				.postXMLFile(this, TreeEditorAux.createURLDEST(this.base,
						"index.xml"), indexXMLAString, log);

		// A second post, to the mkdir URL built from base and the group uri, requests the group's
		// directory; its body is fixed text.
		TreeEditorAux
				.postXMLFile(this, TreeEditorAux.createURLMKDIR(this.base, uri),
						"this text is ignored", log);

		return true;
	}

	/**
	 * Opens the window on fixed sample paths; if the URL were malformed, urlMain would stay null
	 * and be passed on as is.
	 */
	public static void main(String args[]) {
		URL urlMain = null;
		try {
			urlMain = new URL("http://server.example/~user/TreeEditor");
		} catch (Exception e) {
		}
		new programCreator("file:///home/user/public_html/programas/index.xml",
				urlMain, new LogWriter(System.out));
	}
}
