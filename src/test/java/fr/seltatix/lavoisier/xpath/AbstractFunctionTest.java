/*
 * Builds a function on AbstractFunction that reads seven arguments, one with each argument class,
 * and registers it in a Jaxen function context. It then evaluates dom4j XPath expressions against
 * a small document to check how each class converts XPath values and how failures are reported.
 * The function joins what it reads with bars, so one string shows every conversion.
 */
package fr.seltatix.lavoisier.xpath;

import static org.junit.Assert.assertEquals;

import fr.seltatix.lavoisier.xpath.arg.BooleanArgument;
import fr.seltatix.lavoisier.xpath.arg.ElementArgument;
import fr.seltatix.lavoisier.xpath.arg.ListArgument;
import fr.seltatix.lavoisier.xpath.arg.NodeListArgument;
import fr.seltatix.lavoisier.xpath.arg.NumberArgument;
import fr.seltatix.lavoisier.xpath.arg.ObjectArgument;
import fr.seltatix.lavoisier.xpath.arg.StringArgument;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.XPath;
import org.dom4j.XPathException;
import org.jaxen.Context;
import org.jaxen.FunctionCallException;
import org.jaxen.SimpleFunctionContext;
import org.junit.Test;

/**
 * A caller's own function written on AbstractFunction, reading its arguments with the classes of
 * the arg package.
 */
public class AbstractFunctionTest {

    /**
     * Its null namespace matches the null namespace it is registered under in eval. Its argument
     * descriptions become the usage text in error messages; the last one is optional, in brackets.
     */
    private static final AbstractFunction DESCRIBE = new AbstractFunction() {
        public String getNamespace() {
            return null;
        }

        public String getName() {
            return "describe";
        }

        public String[] getArguments() {
            return new String[] { "OBJECT o", "STRING s", "NUMBER n", "BOOLEAN b", "ELEMENT e", "LIST l", "[NODE-SET nodes]" };
        }

        // Each argument object is built from this function and the whole argument list, then asked
        // for one position. The tests show that an absent seventh argument, read with a null
        // default, still yields an empty node list.
        public Object call(Context context, List args) throws FunctionCallException {
            return new ObjectArgument<Object>(this, args).getRequired(0).getClass().getSimpleName()
                    + "|" + new StringArgument(this, args).getRequired(1)
                    + "|" + new NumberArgument(this, args).getRequired(2)
                    + "|" + new BooleanArgument(this, args).getRequired(3)
                    + "|" + new ElementArgument(this, args).getRequired(4).getName()
                    + "|" + new ListArgument(this, args).getRequired(5).size()
                    + "|" + new NodeListArgument(this, args).getOptional(6, null).getLength();
        }
    };

    private static Object eval(String expr) throws Exception {
        Document doc = DocumentHelper.parseText("<r><n>3</n><n>7</n></r>");
        SimpleFunctionContext functions = new SimpleFunctionContext();
        functions.registerFunction(null, "describe", DESCRIBE);
        XPath xpath = DocumentHelper.createXPath(expr);
        xpath.setFunctionContext(functions);
        return xpath.evaluate(doc);
    }

    /**
     * In the first call //n is passed as a list, so the object is an ArrayList, and //n[2] gives
     * 7.0. A non-empty node-set is true, / yields the root element r, and both the list and the
     * node list hold the two n elements.
     */
    @Test
    public void argumentsConvertByTheirRules() throws Exception {
        // a node-set string or number is its first node's string value; a document stands for its root
        assertEquals("ArrayList|3|7.0|true|r|2|2", eval("describe(//n, //n, //n[2], //n, /, //n, //n)"));
        // "yes" is not "true"; an absent node-set gives an empty node list
        assertEquals("String|x|2.5|false|n|1|0", eval("describe('x', 'x', '2.5', 'yes', //n, 'x')"));
        // NaN is true; an empty node-set gives an empty list
        assertEquals("Boolean|1.0|1.0|true|n|0|0", eval("describe(1 = 0, 1, 1, 0 div 0, //n, /none)"));
    }

    @Test
    public void conversionErrorsNameTheFunctionAndItsUsage() {
        // The usage that getUsage builds, placed on its own line after the error text.
        String usage = "\ndescribe(OBJECT o, STRING s, NUMBER n, BOOLEAN b, ELEMENT e, LIST l, [NODE-SET nodes])";
        // The string 'x' in the element position cannot be converted.
        assertEquals("describe() requires an element." + usage, message("describe(1, 1, 1, 1, 'x', 1)"));
        assertEquals("describe() required arguments must have a non-null value." + usage,
                message("describe(1, 1, 1, 1, /none, 1)"));
    }

    private static String message(String expr) {
        try {
            eval(expr);
        } catch (XPathException e) {
            // Keeps only the text after the 13-character marker ". Exception: ", which comes
            // before the function's own message.
            return e.getMessage().substring(e.getMessage().indexOf(". Exception: ") + 13);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError(expr + " should fail");
    }
}
