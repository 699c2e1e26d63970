package exslt.org;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns arbitrary values into DOM nodes owned by the given document, so they can be appended to
 * fragments of that document.
 */
public class NodeFactory {

    private Document m_factory;

    public NodeFactory(Document factory) {
        m_factory = factory;
    }

    public NodeList toNodeList(Object object) {

        // TODO : does not clone the nodes, should do instead.
        
        DocumentFragment fragment = m_factory.createDocumentFragment();
        if (object instanceof List<?>) {
            for (Object o : (List<?>) object) {
                // Each list item becomes one child, in list order; DOM moves a Node item out of
                // any parent it already has.
                fragment.appendChild(toNode(o));
            }
        }
        else {
            fragment.appendChild(toNode(object));
        }
        return fragment.getChildNodes();
    }

    /**
     * Only DOM nodes pass through; anything else becomes a text node of its toString(), and null
     * throws.
     */
    public Node toNode(Object object) {
        if (object instanceof Node) {
            return (Node)object;
        }
        // TODO : make sure we create the right node type here.
        return m_factory.createTextNode(object.toString());
    }
}
