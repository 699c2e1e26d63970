/*
 * Turns one function argument into a dom4j Element: a node-set gives its first item, an element is
 * kept, a document gives its root element, and an empty node-set gives null. Any other value fails
 * with a message built from the function's name and usage. getRequired rejects a null result,
 * while getOptional returns the default only when the argument is absent.
 */
package fr.seltatix.lavoisier.xpath.arg;

import fr.seltatix.lavoisier.xpath.AbstractFunction;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.jaxen.FunctionCallException;

/**
 * Converts jaxen objects to an Element value.
 */
public class ElementArgument extends ObjectArgument<Element> {

    public ElementArgument(AbstractFunction function, List arguments) throws FunctionCallException {
        super(function, arguments);
    }
    
    @Override
    public Element getRequired(int index) throws FunctionCallException {
        return super.checkNotNull(convert(super.getRequired(index)));
    }

    @Override
    public Element getOptional(int index, Element defaultValue) throws FunctionCallException {
        return convert(super.getOptional(index, defaultValue));
    }

    protected Element convert(Object arg) throws FunctionCallException {

        Object o = super.extractFromList(arg);

        if (o == null) {
            // note the difference between 'required' and 'optional' semantics
            // against the result of this conversion. 
            return null;
        }

        if (o instanceof Element) {
            return (Element) o;
        }

        if (o instanceof Document) {
            return ((Document)o).getRootElement();
        }
        
        throw super.newException("requires an element");
    }
}
