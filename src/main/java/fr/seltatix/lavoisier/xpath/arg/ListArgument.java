package fr.seltatix.lavoisier.xpath.arg;

import fr.seltatix.lavoisier.xpath.AbstractFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jaxen.FunctionCallException;

/**
 * Converts argument objects to a jaxen List value.
 */
public class ListArgument extends ObjectArgument<List> {

    public ListArgument(AbstractFunction function, List arguments) throws FunctionCallException {
        super(function, arguments);
    }
    
    @Override
    public List getRequired(int index) throws FunctionCallException {
        // convert never returns null, so only a missing argument fails here.
        return super.checkNotNull(convert(super.getRequired(index)));
    }

    @Override
    public List getOptional(int index, List defaultValue) throws FunctionCallException {
        return convert(super.getOptional(index, defaultValue));
    }

    /**
     * The whole list is kept rather than only its first item. A single item gives a fixed-size
     * list, so callers must not add to it.
     */
    protected List convert(Object o) throws FunctionCallException {

        if (o == null) {
            // a missing value gives an empty list
            return new ArrayList();
        }

        if (o instanceof List) {
            // The argument list itself is returned, so changes to it show in the jaxen value.
            return (List)o;
        }

        // a single item is wrapped into a list
        return Arrays.asList(o);
    }
}
