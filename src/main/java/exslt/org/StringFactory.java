package exslt.org;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StringFactory {

    /**
     * Attributes give their value; any other node gives the text found below it.
     */
    public static String toString(Node node) {
        switch (node.getNodeType()) {
            case Node.ATTRIBUTE_NODE:
                return node.getNodeValue();

            default:
                StringBuilder builder = new StringBuilder();
                toString(builder, node);
                return builder.toString();
        }
    }

    /**
     * Only documents, elements, text and CDATA nodes contribute; every other node type adds nothing.
     */
    private static void toString(StringBuilder builder, Node node) {
        switch (node.getNodeType()) {
            case Node.DOCUMENT_NODE:
            case Node.ELEMENT_NODE:
                NodeList list = node.getChildNodes();
                for (int i=0; i<list.getLength(); i++) {
                    toString(builder, list.item(i));
                }
                break;
                
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                String text = node.getNodeValue();
                // Whitespace-only text is dropped so indentation between elements does not leak
                // in; kept text keeps its own spaces.
                if (!text.trim().equals("")) {
                    builder.append(text);
                }
                break;
                
            // TODO : make sure we return the right String in all other cases.
        }
    }
    
}
