package fr.seltatix.lavoisier.xpath.arg;

import fr.seltatix.lavoisier.xpath.AbstractFunction;

import java.util.List;

import org.jaxen.FunctionCallException;

/**
 * Base class which converts Jaxen objects to Java objects of type 'T'.
 */
public class ObjectArgument<T> {

    private AbstractFunction m_function;

    private List m_arguments;

    /**
     * More arguments than the function declares fail at construction, before any value is read.
     */
    public ObjectArgument(AbstractFunction function, List arguments) throws FunctionCallException {
        m_function = function;
        m_arguments = arguments;

        // check for maximum number of arguments
        int maxSize = m_function.getArguments().length;
        if (m_arguments.size() > maxSize) {
            throw newException("takes at most " + maxSize + " argument" + (maxSize > 1 ? "s" : ""));
        }
    }

    /**
     * Returns the raw jaxen value, unconverted. Asking for index 2 of two arguments reports
     * "requires at least 3 arguments".
     */
    public Object getRequired(int index) throws FunctionCallException {
        if (index < m_arguments.size())
            return m_arguments.get(index);

        int minSize = index + 1;
        throw newException("requires at least " + minSize + " argument" + (minSize > 1 ? "s" : ""));
    }

    protected T checkNotNull(T arg) throws FunctionCallException {
        if (arg != null)
            return arg;

        throw newException("required arguments must have a non-null value");
    }

    /**
     * The default applies only when the argument is absent; a present null or empty value is
     * returned unchanged.
     */
    public Object getOptional(int index, T defaultValue) throws FunctionCallException {
        if (index < m_arguments.size())
            return m_arguments.get(index);

        return defaultValue;
    }

    /**
     * Converts a list to its first item, or to null if it is empty. Otherwise keeps
     * the object as is.
     */
    protected Object extractFromList(Object o) {

        // Items after the first are ignored.
        if (o instanceof List) {
            List list = (List) o;
            switch (list.size()) {
            case 0:
                // an empty list is converted to null
                return null;
            default:
                // otherwise the first item is used
                return list.get(0);
            }
        }
        // keep object as is
        return o;
    }

    /**
     * The message is the function name, the reason, then the usage on a new line, e.g. "f()
     * requires an element." followed by the usage.
     */
    public FunctionCallException newException(String reason) {
        return new FunctionCallException(m_function.getName() + "() " + reason + ".\n" + m_function.getUsage());
    }
}
