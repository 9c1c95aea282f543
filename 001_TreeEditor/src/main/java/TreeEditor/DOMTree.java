package TreeEditor;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A JTree over a DOM document: one row per element, text and CDATA node (whitespace-only text is
 * left out). Element rows read <name attr="value" ...> and text rows their value, the form in
 * which TreeEditor_2.nodeSelected parses an edited row back into the DOM. Each change is made to
 * the DOM and to the tree together.
 */
public class DOMTree extends JTree {
  private Document document;

  // A row: its label is the user object, which the cell editor replaces; the DOM node stays
  static class DOMTreeNode extends DefaultMutableTreeNode {
    Node node;

    DOMTreeNode(Node node) {
      super(label(node));
      this.node = node;
      for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        if (isShown(child)) add(new DOMTreeNode(child));
    }
  }

  public DOMTree() {
    super(new DefaultTreeModel(null));
  }

  static boolean isShown(Node node) {
    switch (node.getNodeType()) {
      case Node.ELEMENT_NODE:
      case Node.CDATA_SECTION_NODE:
        return true;
      case Node.TEXT_NODE:
        return node.getNodeValue().trim().length() > 0;
      default:
        return false;
    }
  }

  static String label(Node node) {
    if (node.getNodeType() != Node.ELEMENT_NODE) return node.getNodeValue();
    StringBuffer sb = new StringBuffer("<" + node.getNodeName());
    NamedNodeMap attributes = node.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++)
      sb.append(" " + attributes.item(i).getNodeName() + "=\"" + attributes.item(i).getNodeValue() + "\"");
    return sb.append(">").toString();
  }

  private DefaultTreeModel model() {
    return (DefaultTreeModel) getModel();
  }

  /**
   * Shows the document from its root element; null clears the tree.
   */
  public void setDocument(Document document) {
    this.document = document;
    model().setRoot(document == null ? null : new DOMTreeNode(document.getDocumentElement()));
  }

  public Document getDocument() {
    return document;
  }

  /**
   * The DOM node of a row, or null.
   */
  public Node getNode(Object treeNode) {
    return treeNode instanceof DOMTreeNode ? ((DOMTreeNode) treeNode).node : null;
  }

  public void reload(TreeNode treeNode) {
    model().reload(treeNode);
  }

  /**
   * Removes the node, unless it is the root.
   */
  public void delNode(TreeNode treeNode) {
    DOMTreeNode row = (DOMTreeNode) treeNode;
    if (row.getParent() == null) return;
    row.node.getParentNode().removeChild(row.node);
    model().removeNodeFromParent(row);
  }

  /**
   * Moves the node before its previous sibling.
   */
  public void moveUpNode(TreeNode treeNode) {
    DOMTreeNode row = (DOMTreeNode) treeNode;
    DOMTreeNode previous = (DOMTreeNode) row.getPreviousSibling();
    if (previous == null) return;
    DOMTreeNode parent = (DOMTreeNode) row.getParent();
    parent.node.insertBefore(row.node, previous.node);
    model().removeNodeFromParent(row);
    model().insertNodeInto(row, parent, parent.getIndex(previous));
  }

  /**
   * Appends a copy of the node to the selected element.
   */
  public void pasteNode(Node node, TreeNode treeNode) {
    DOMTreeNode parent = (DOMTreeNode) treeNode;
    if (parent.node.getNodeType() != Node.ELEMENT_NODE) return;
    if (node.getOwnerDocument() != document) node = document.importNode(node, true);
    parent.node.appendChild(node);
    model().insertNodeInto(new DOMTreeNode(node), parent, parent.getChildCount());
  }
}
