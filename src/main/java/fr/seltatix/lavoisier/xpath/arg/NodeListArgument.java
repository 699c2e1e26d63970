/*
 * Turns one function argument into a W3C NodeList of DOM copies made by a DOMNodeConverter: a list
 * converts item by item in its order, and any other object, such as a string, becomes a one-item
 * list.
 */
package fr.seltatix.lavoisier.xpath.arg;

import fr.seltatix.lavoisier.xpath.AbstractFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.dom.DOMNodeHelper;
import org.jaxen.FunctionCallException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts jaxen objects to a NodeList object.
 */
public class NodeListArgument extends ObjectArgument<NodeList> {

    private DOMNodeConverter m_converter;
    
    /**
     * Passing the same converter to several arguments maps their nodes into one copied document
     * per source document, so nodes from different arguments can be compared by position.
     */
    public NodeListArgument(AbstractFunction function, List arguments, DOMNodeConverter converter) throws FunctionCallException {
        super(function, arguments);
        m_converter = converter;
    }
    public NodeListArgument(AbstractFunction function, List arguments) throws FunctionCallException {
        this( function, arguments, new DOMNodeConverter());
    }

    @Override
    public NodeList getRequired(int index) throws FunctionCallException {
        return super.checkNotNull(convert(super.getRequired(index)));
    }

    @Override
    public NodeList getOptional(int index, NodeList defaultValue) throws FunctionCallException {
        return convert(super.getOptional(index, defaultValue));
    }

    protected NodeList convert(Object o) throws FunctionCallException {
        // Since no branch returns null, checkNotNull in getRequired accepts any present argument;
        // an empty node-set gives an empty list.
        if (o == null) {
            return DOMNodeHelper.createNodeList(new ArrayList());
        }
        if (o instanceof List) {
            List<Node> domNodes = new ArrayList<Node>(((List)o).size());
            for (Object item : (List)o) {
                domNodes.add(m_converter.create(item));
            }
            return DOMNodeHelper.createNodeList(domNodes);
        }
        List<Node> domNodes = Arrays.asList(m_converter.create(o));
        return DOMNodeHelper.createNodeList(domNodes);
    }
}
