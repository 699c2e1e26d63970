/*
 * Gives a Double: a Double value passes unchanged, anything else is parsed from its string value,
 * and Double.valueOf throws NumberFormatException for text like "abc".
 */
package fr.seltatix.lavoisier.xpath.arg;

import fr.seltatix.lavoisier.xpath.AbstractFunction;

import java.util.List;

import org.jaxen.FunctionCallException;

/**
 * Converts jaxen object to a Double value.
 */
public class NumberArgument extends PrimitiveArgument<Double> {

    public NumberArgument(AbstractFunction function, List arguments) throws FunctionCallException {
        super(function, arguments);
    }
    
    @Override
    protected Double convertItem(Object o) {
        return Double.valueOf(StringArgument.toString(o));
    }

}
