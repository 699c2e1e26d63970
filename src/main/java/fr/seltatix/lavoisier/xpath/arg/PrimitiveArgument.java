/*
 * Base for arguments that take a single value of type T: a node-set gives its first item, which is
 * kept if already a T and otherwise handed to the subclass's convertItem.
 */
package fr.seltatix.lavoisier.xpath.arg;

import fr.seltatix.lavoisier.xpath.AbstractFunction;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.jaxen.FunctionCallException;

/**
 * Converts jaxen objects to a Java primitive object of type 'T'.
 */
abstract public class PrimitiveArgument<T> extends ObjectArgument<T> {

    public PrimitiveArgument(AbstractFunction function, List arguments) throws FunctionCallException {
        super(function, arguments);
    }

    @Override
    public T getRequired(int index) throws FunctionCallException {
        return super.checkNotNull(convert(super.getRequired(index)));
    }

    @Override
    public T getOptional(int index, T defaultValue) throws FunctionCallException {
        return convert(super.getOptional(index, defaultValue));
    }

    /**
     * Null comes from an empty node-set or an absent optional argument with a null default;
     * getRequired rejects it, getOptional returns it.
     */
    @SuppressWarnings("unchecked")
    protected T convert(Object arg) {
        Object o = super.extractFromList(arg);

        if (o == null) {
            // note the difference between 'required' and 'optional' semantics
            // against the result of this conversion.
            return null;
        }

        if (hasExpectedType(o)) {
            // keep value as is
            return (T) o;
        }

        return convertItem(o);
    }

    protected abstract T convertItem(Object o);

    /**
     * T is read from the runtime class's direct generic superclass, so the concrete class must
     * extend PrimitiveArgument directly with a class type argument, as NumberArgument does with
     * Double.
     */
    private boolean hasExpectedType(Object o) {
        Type genericSuperclass = getClass().getGenericSuperclass();
        Class expectedClass = (Class<?>) ((ParameterizedType) genericSuperclass).getActualTypeArguments()[0];
        return expectedClass.isAssignableFrom(o.getClass());
    }
}
