/*
 * Shows a small window where the user picks one program from an index, and reports the choice to
 * listeners. The constructor reads the program URIs from the index at indexURI and appends
 * "index.xml" so the index itself can be chosen. It then lays out a combo box with Abrir and
 * Cancelar buttons. Pressing Abrir fires an "OPEN" property change whose new value is the selected
 * entry, while Cancelar only disposes the window. Callers must register through
 * addPropertyChangeListener to receive the choice.
 */
package TreeEditor;

import draderen.DraderenDefines;
import draderen.Index;
import draderen.LogWriter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class openForm extends JFrame implements ActionListener, DraderenDefines {

	// This is for sending property to a listener, usually the controller
	private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	private JPanel aSimpleFormPane = null;
	/**
	 * Lists the program URIs read from the index, followed by "index.xml"; its selection becomes
	 * the new value of each OPEN event.
	 */
	private JComboBox JComboBoxPrograms;
	private JButton JButtonOpen;
	private JButton JButtonCancel;
	private JLabel JLabelPrograms;

	private LogWriter log;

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
	 * Dispatches on the action command, which getJButton sets to the button's own label, so the
	 * strings tested here must match the labels passed to getJButton in the constructor. Any
	 * exception raised while handling is printed and the window is left as it was.
	 */
	public void actionPerformed(ActionEvent event) {
		String stringEvent = event.getActionCommand();
		try {
			System.out.println("openForm: actionPerformed:");
			if (stringEvent.equals("Abrir")) {
				String stringPrint = "Abrir\n";
				// create a new property change event called OPEN
				// fire the event to the controller
				pcs.firePropertyChange("OPEN", "", getText(JComboBoxPrograms));
				System.out.println(stringPrint);
			}

			if (stringEvent.equals("Cancelar")) {
				System.out.println("Cancelar\n");
				// Cancelling fires no event, so listeners are not told that the form closed.
				this.dispose();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the selected entry as a String, the form in which the OPEN event passes it on.
	 */
	public String getText(JComboBox aComboBox) {
		return (String) aComboBox.getSelectedItem();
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

	private JTextField getJTextField(String textLabel) {
		JTextField jTextField = null;
		try {
			jTextField = new JTextField();
			jTextField.setName(textLabel);
			jTextField.setText(textLabel);
			jTextField.setSize(new java.awt.Dimension(150, 20));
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

	/**
	 * Each button reports its label as its action command and sends clicks to this form, which is
	 * how actionPerformed tells Abrir from Cancelar.
	 */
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

	public openForm(String indexURI, LogWriter log) {
		super("DIT-DRADEREN:Abrir");
		this.log = log;

		try {
			JPanel topRowPane = new JPanel();
			topRowPane.setLayout(new BorderLayout());
			Container cPanes = new JPanel();
			cPanes.setLayout(new FlowLayout());
			cPanes.add(JLabelPrograms = getJLabel("Programa"));
			// The index is read with its own console LogWriter rather than the one passed in, so
			// its messages go to standard output.
			Vector programs = new Index(indexURI, new LogWriter(System.out))
					.getProgramURIs();
			// Appended last, so the final choice in the list opens the index file itself.
			programs.add("index.xml");
			cPanes.add(JComboBoxPrograms = getJComboBox(programs));
			Container cPanes2 = new JPanel();
			cPanes2.setLayout(new FlowLayout());
			cPanes2.add(JButtonOpen = getJButton("Abrir"));
			cPanes2.add(JButtonCancel = getJButton("Cancelar"));
			topRowPane.add(cPanes, BorderLayout.CENTER);
			topRowPane.add(cPanes2, BorderLayout.SOUTH);
			topRowPane.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createTitledBorder("Abrir"), BorderFactory
							.createEmptyBorder(4, 4, 4, 4)));
			getContentPane().add(topRowPane);
			setVisible(true);
			setSize(450, 120);
			setResizable(false);
		} catch (java.lang.Throwable ivjExc) {
			ivjExc.printStackTrace();
			// An index that can't be read leaves no half-built form behind
			dispose();
			JOptionPane.showMessageDialog(null, OPENFORM_ERROR_INDEX, MESSAGE_STR,
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Opens the form on a fixed local index path with console logging; no listener is registered,
	 * so Abrir only prints.
	 */
	public static void main(String args[]) {
		new openForm("file:///home/user/public_html/programas/index.xml",
				new LogWriter(System.out));
	}
}
