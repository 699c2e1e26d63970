package fr.seltatix.lavoisier.xpath.arg;

import fr.seltatix.lavoisier.xpath.AbstractFunction;

import java.util.List;

import org.dom4j.Node;
import org.jaxen.FunctionCallException;

/**
 * Converts jaxen object to a Boolean value.
 */
public class BooleanArgument extends ObjectArgument<Boolean> {

    public BooleanArgument(AbstractFunction function, List arguments) throws FunctionCallException {
        super(function, arguments);
    }
    
    @Override
    public Boolean getRequired(int index) throws FunctionCallException {
        // convert never returns null, so only a missing argument fails here.
        return super.checkNotNull(convert(super.getRequired(index)));
    }

    @Override
    public Boolean getOptional(int index, Boolean defaultValue) throws FunctionCallException {
        // An absent argument yields the default, and a null default becomes false.
        return convert(super.getOptional(index, defaultValue));
    }

    /**
     * Only the first item of a node-set counts, so an empty node-set is false. A string is true
     * only for "true" in any case, so "yes" and "1" are false. NaN differs from zero and is true.
     */
    protected Boolean convert(Object arg) throws FunctionCallException {

        Object o = super.extractFromList(arg);

        if (o == null) {
            // handle null-valued arguments as 'false'
            return Boolean.FALSE;
        }
        
        if (o instanceof Node) {
            // any node is handled as 'true'
            return Boolean.TRUE;
        }

        if (o instanceof Boolean) {
            // use argument value as is
            return (Boolean) o;
        }

        if (o instanceof Double) {
            // convert only zero-values to false
            return (((Double)o).doubleValue() != 0);
        }

        // last resort to return the boolean value of the string representation
        return Boolean.parseBoolean(o.toString());
    }
}
