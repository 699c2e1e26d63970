/*
 * Copies dom4j nodes, or any other object as a text node, into nodes built by DOMDocumentFactory,
 * which the casts treat as org.w3c.dom nodes. The first node seen from a document makes the whole
 * document be copied. Every element and attribute copied is recorded, so a later node from that
 * document resolves to its place inside that one copied tree.
 */
package fr.seltatix.lavoisier.xpath.arg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.ProcessingInstruction;
import org.dom4j.dom.DOMDocumentFactory;
import org.jaxen.FunctionCallException;

/**
 * Converts dom4j nodes (or other objects, as text) to DOM nodes, caching each conversion.
 */
public class DOMNodeConverter {
    /**
     * Maps each source dom4j node to its copy; holds documents, elements, attributes and the nodes
     * passed to create. It lives as long as the converter, so sharing one converter shares the
     * copies.
     */
    private Map<Node, org.w3c.dom.Node> m_map;

    public DOMNodeConverter() {
        m_map = new HashMap<Node, org.w3c.dom.Node>();
    }

    public org.w3c.dom.Node create(Object o) throws FunctionCallException {
        Node dom4jNode = o instanceof Node ? (Node) o : DocumentHelper.createText(o.toString());

        // The whole document is copied once, so that its elements and attributes keep their
        // document order, which set:leading and set:trailing compare.
        Document document = dom4jNode.getDocument();
        // Copying the document first records all its elements and attributes, so the lookup below
        // finds them; on later calls for the same document this is skipped.
        if (document != null && !m_map.containsKey(document)) {
            m_map.put(document, (org.w3c.dom.Node) clone(null, document));
        }

        if (m_map.containsKey(dom4jNode)) {
            return m_map.get(dom4jNode);
        }

        // Reached by detached nodes and by text, comment and other nodes, which clone does not
        // record; each is copied on its own with no parent.
        org.w3c.dom.Node domNode = (org.w3c.dom.Node) clone(null, dom4jNode);
        m_map.put(dom4jNode, domNode);
        return domNode;
    }

    /**
     * Nodes from this factory implement the org.w3c.dom interfaces, which the casts in create rely
     * on.
     */
    private static final DocumentFactory FACTORY = DOMDocumentFactory.getInstance();
    
    private Node clone(Element parent, Node node) throws FunctionCallException {
        // not all node types are handled
        switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
            Element e = (Element) node;
            // The copy gets attributes, then child elements, then one text node with the element's
            // text, so that text lands after the child elements and inner comments or processing
            // instructions are not copied.
            List<Node> children = new ArrayList<Node>();
            children.addAll(e.attributes());
            children.addAll(e.elements());
            if (e.getText() != null) {
                children.add(FACTORY.createText(e.getText()));
            }
            Element element = FACTORY.createElement(e.getQName());
            for (Node child : children) {
                element.add(clone(element, child));
            }
            // Recorded so that create returns this element when it is later asked for it.
            m_map.put(node, (org.w3c.dom.Node) element);
            return element;
            
        case Node.ATTRIBUTE_NODE:
            Attribute attribute = (Attribute) node;
            // The attribute is created on the new parent element and recorded like an element.
            Attribute copy = FACTORY.createAttribute(parent, attribute.getQName(), attribute.getValue());
            m_map.put(node, (org.w3c.dom.Node) copy);
            return copy;
            
        case Node.TEXT_NODE:
            return FACTORY.createText(node.getText());
        case Node.CDATA_SECTION_NODE:
            return FACTORY.createCDATA(node.getText());
        case Node.COMMENT_NODE:
            return FACTORY.createComment(node.getText());
           
        // Only the root element is copied, so nodes beside the root in the document are not
        // carried over.
        case Node.DOCUMENT_NODE:
            Document doc = FACTORY.createDocument();
            doc.setRootElement((Element) clone(null, ((Document) node).getRootElement()));
            return doc;
            
        case Node.NAMESPACE_NODE:
            Namespace namespace = (Namespace) node;
            return FACTORY.createNamespace(namespace.getPrefix(), namespace.getURI());
            
        case Node.PROCESSING_INSTRUCTION_NODE:
            ProcessingInstruction pi = (ProcessingInstruction) node;
            return FACTORY.createProcessingInstruction(pi.getTarget(), pi.getValues());
        // Any other node type, such as a document type, fails the function call with the node's
        // class in the message.
        default:
            throw new FunctionCallException("Unknown node type: " + node.getClass());
        }        
    }
}
