package fr.seltatix.lavoisier.xpath.arg;

import fr.seltatix.lavoisier.xpath.AbstractFunction;

import java.util.List;

import org.dom4j.Node;
import org.jaxen.FunctionCallException;

/**
 * Converts jaxen object to a String value.
 */
public class StringArgument extends PrimitiveArgument<String> {

    public StringArgument(AbstractFunction function, List arguments) throws FunctionCallException {
        super(function, arguments);
    }
    
    @Override
    protected String convertItem(Object o) {
        return toString(o);
    }
    
    /**
     * A present empty node-set fails as it does for a required argument; only an absent argument
     * takes the default.
     */
    @Override
    public String getOptional(int index, String defaultValue) throws FunctionCallException {
        String value = super.getOptional(index, defaultValue);
        // only a present empty node-set converts to null whatever the default is
        return value == null && super.getOptional(index, "") == null ? getRequired(index) : value;
    }

    /**
     * dom4j nodes give their XPath string value, which is all descendant text for an element;
     * other values give toString(), and null throws.
     */
    public static String toString(Object o) {
        if (o instanceof Node) {
            return ((Node)o).getStringValue();
        }
        return o.toString();
    }

    
}
