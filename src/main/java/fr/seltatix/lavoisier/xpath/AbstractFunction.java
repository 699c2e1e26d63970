package fr.seltatix.lavoisier.xpath;

import org.jaxen.Function;

/**
 * Base of a Jaxen function that knows its namespace, its name and the description of its
 * arguments, such as "STRING string" or "[STRING flags]" for an optional one.
 */
public abstract class AbstractFunction implements Function {

    public abstract String getNamespace();

    public abstract String getName();

    public abstract String[] getArguments();

    /**
     * The name, then the arguments in parentheses, e.g. "match(STRING string, STRING pattern,
     * [STRING flags])".
     */
    public String getUsage() {
        return getName() + "(" + String.join(", ", getArguments()) + ")";
    }
}
