/*
 * Evaluates dom4j XPath expressions over one fixed document, with an ExsltContext as the function
 * context and the EXSLT namespace URIs bound to short prefixes. It checks the results of the
 * common, dates-and-times, math, regular-expression, set and string functions. Each eval call
 * builds a fresh XPath and context. The text helper turns a result into comma-joined string
 * values, and the error helper returns the function's own failure message.
 */
package fr.seltatix.lavoisier.xpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;
import org.dom4j.XPath;
import org.dom4j.XPathException;
import org.junit.Test;

/**
 * The EXSLT functions as a user joins them: a dom4j XPath with an ExsltContext.
 */
public class ExsltContextTest {

    /**
     * Prefixes used in the test expressions, mapped to the EXSLT namespace URIs whose functions
     * ExsltContext answers.
     */
    private static final Map<String, String> PREFIXES = new HashMap<String, String>();
    static {
        PREFIXES.put("exsl", "http://exslt.org/common");
        PREFIXES.put("date", "http://exslt.org/dates-and-times");
        PREFIXES.put("math", "http://exslt.org/math");
        PREFIXES.put("regexp", "http://exslt.org/regular-expressions");
        PREFIXES.put("set", "http://exslt.org/sets");
        PREFIXES.put("str", "http://exslt.org/strings");
    }

    private final Document doc;

    public ExsltContextTest() throws Exception {
        // The n values 3, 7 and 5 feed the math and set tests. The s values a, b, a repeat a value
        // for distinct and replace, and t is empty.
        doc = DocumentHelper.parseText("<r><n>3</n><n>7</n><n>5</n><s>a</s><s>b</s><s>a</s><t/></r>");
    }

    private Object eval(String expr) {
        XPath xpath = DocumentHelper.createXPath(expr);
        xpath.setFunctionContext(new ExsltContext());
        xpath.setNamespaceURIs(PREFIXES);
        return xpath.evaluate(doc);
    }

    /** The string values of a result, a node-set's joined by commas. */
    private String text(String expr) {
        Object result = eval(expr);
        // A single non-list result is wrapped so that numbers, strings and booleans go through the
        // same join.
        List<Object> items = result instanceof List ? (List<Object>) result : List.of(result);
        List<String> values = new ArrayList<String>();
        for (Object item : items) {
            values.add(item instanceof Node ? ((Node) item).getStringValue() : String.valueOf(item));
        }
        return String.join(",", values);
    }

    private String error(String expr) {
        try {
            eval(expr);
        } catch (XPathException e) {
            // dom4j keeps only the message of Jaxen's FunctionCallException
            return e.getMessage().substring(e.getMessage().indexOf(". Exception: ") + 13);
        }
        fail(expr + " should fail");
        return null;
    }

    @Test
    public void mainPrintsTheUsageOfEveryFunction() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Sends the output of main to a buffer with autoflush, and the finally restores the real
        // System.out even if main throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            ExsltContext.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // \R splits on any line break, so the count holds whatever line separator the platform
        // uses.
        String[] lines = buffer.toString().split("\\R");
        assertEquals(54, lines.length);
        assertEquals("object-type(OBJECT object)", lines[0]);
        assertEquals("match(STRING string, STRING pattern, [STRING flags])", lines[41]);
        assertEquals("tokenize(STRING string, [STRING delimiters])", lines[53]);
    }

    @Test
    public void common() {
        assertEquals("node-set", eval("exsl:object-type(//n)"));
        assertEquals("string", eval("exsl:object-type('3')"));
        assertEquals("number", eval("exsl:object-type(3)"));
        assertEquals("boolean", eval("exsl:object-type(1 = 1)"));
    }

    @Test
    public void datesArithmetic() {
        // Adding 2 hours 30 minutes to 23:00 crosses midnight, giving 01:30 on 2 January.
        assertEquals("2010-01-02T01:30:00Z", eval("date:add('2010-01-01T23:00:00Z', 'PT2H30M')"));
        // The 1 hour 30 minute gap is written with every field, zeros included, and milliseconds
        // on the seconds.
        assertEquals("P0Y0M0DT1H30M0.000S", eval("date:difference('2010-01-01T10:00:00Z', '2010-01-01T11:30:00Z')"));
        assertEquals(5400.0, eval("date:seconds('PT1H30M')"));
        assertEquals(1.5, eval("date:seconds('PT1.5S')"));
        // A date-time counts seconds from 1970-01-01T00:00:00Z, so one day later is 86400.
        assertEquals(86400.0, eval("date:seconds('1970-01-02T00:00:00Z')"));
        assertEquals(2.5, eval("date:seconds('1970-01-01T00:00:02.5Z')"));
    }

    @Test
    public void datesFormattingAndParts() {
        assertEquals("04/03/2012", eval("date:format-date('2012-03-04T05:06:07', 'dd/MM/yyyy')"));
        assertTrue(text("date:date-time()").startsWith(Year.now().toString()));
        String date = "'2012-03-07T05:06:07'";
        // 2012 is a leap year, so 7 March is day 31 + 29 + 7 = 67. It is the first Wednesday of
        // the month and day 4 of a week counted from Sunday as 1. Numbers come back as doubles,
        // hence 2012.0.
        String[][] expected = {
            { "date", "2012-03-07" }, { "time", "05:06:07" }, { "year", "2012.0" }, { "leap-year", "true" },
            { "month-in-year", "3.0" }, { "month-name", "March" }, { "month-abbreviation", "Mar" },
            { "week-in-year", "10.0" }, { "day-in-year", "67.0" }, { "day-in-month", "7.0" },
            { "day-of-week-in-month", "1.0" }, { "day-in-week", "4.0" }, { "day-name", "Wednesday" },
            { "day-abbreviation", "Wed" }, { "hour-in-day", "5.0" }, { "minute-in-hour", "6.0" },
            { "second-in-minute", "7.0" },
        };
        for (String[] function : expected) {
            assertEquals(function[0], function[1], text("date:" + function[0] + "(" + date + ")"));
            // Each function called with no argument must also return a value, taken from the
            // current date-time.
            assertNotNull(function[0], eval("date:" + function[0] + "()"));
        }
        assertEquals((double) Year.now().getValue(), eval("date:year()"));
        // an empty node-set is not an absent date
        assertEquals("year() required arguments must have a non-null value.\nyear([STRING date-time])",
                error("date:year(//x)"));
    }

    @Test
    public void mathOnNumbers() {
        assertEquals(2.0, eval("math:abs(-2)"));
        assertEquals(0.0, eval("math:acos(1)"));
        assertEquals(0.0, eval("math:asin(0)"));
        assertEquals(0.0, eval("math:atan(0)"));
        assertEquals(1.0, eval("math:cos(0)"));
        assertEquals(1.0, eval("math:exp(0)"));
        assertEquals(0.0, eval("math:log(1)"));
        assertEquals(0.0, eval("math:sin(0)"));
        assertEquals(4.0, eval("math:sqrt(16)"));
        assertEquals(0.0, eval("math:tan(0)"));
        assertEquals(Math.PI / 2, eval("math:atan2(1, 0)"));
        assertEquals(1024.0, eval("math:power(2, 10)"));
        assertEquals(3.14, eval("math:constant('PI', 4)"));
        double random = (Double) eval("math:random()");
        assertTrue(random >= 0 && random < 1);
    }

    @Test
    public void mathOnNodeSets() {
        assertEquals(7.0, eval("math:max(//n)"));
        assertEquals(3.0, eval("math:min(//n)"));
        // highest and lowest return the node itself rather than a number, so text reads its string
        // value 7 with no decimal.
        assertEquals("7", text("math:highest(//n)"));
        assertEquals("3", text("math:lowest(//n)"));
    }

    @Test
    public void regularExpressions() {
        // Without the g flag the result is the whole match a1, followed by its two groups.
        assertEquals("a1,a,1", text("regexp:match('a1b2', '(\\w)(\\d)')"));
        // With g the expected values are the groups of each match in turn: a and 1, then b and 2.
        assertEquals("a,1,b,2", text("regexp:match('a1b2', '(\\w)(\\d)', 'g')"));
        assertEquals("B", text("regexp:match('ABC', 'b', 'i')"));
        assertEquals("", text("regexp:match('ABC', 'b')"));
    }

    @Test
    public void sets() {
        // Duplicates go by string value, keeping the first occurrence in document order.
        assertEquals("a,b", text("set:distinct(//s)"));
        // Only the node //s[1] is removed, not every node whose value is a, so the third s stays.
        assertEquals("b,a", text("set:difference(//s, //s[1])"));
        assertEquals("b", text("set:intersection(//s, //s[2])"));
        assertEquals(Boolean.TRUE, eval("set:has-same-node(//s, //s[2])"));
        assertEquals(Boolean.FALSE, eval("set:has-same-node(//s, //t)"));
        // leading keeps the nodes before the first node of the second set, and trailing keeps
        // those after it.
        assertEquals("3", text("set:leading(//n, //n[2])"));
        assertEquals("5", text("set:trailing(//n, //n[2])"));
    }

    @Test
    public void stringsConcatAlignPadding() {
        assertEquals("aba", eval("str:concat(//s)"));
        assertEquals("ab---", eval("str:align('ab', '-----')"));
        assertEquals("---ab", eval("str:align('ab', '-----', 'right')"));
        assertEquals("   ", eval("str:padding(3)"));
        // The padding string repeats and is cut at the requested length: ab, ab, a.
        assertEquals("ababa", eval("str:padding(5, 'ab')"));
    }

    @Test
    public void stringsReplace() {
        assertEquals("axcax", eval("str:replace('abcab', 'b', 'x')"));
        // each replacement runs on the previous result: ab, then bb, then aa
        assertEquals("aa", eval("str:replace('ab', //s[1] | //s[2], //s[2] | //s[3])"));
        // With no replacement nodes, each searched value is removed, leaving only c.
        assertEquals("c", eval("str:replace('abc', //s, //x)"));
        // A node-set used as the single replacement gives the string value of its first node, a.
        assertEquals("aac", eval("str:replace('abc', 'b', //s)"));
    }

    @Test
    public void stringsSplitTokenize() {
        // split cuts at the whole separator ', ', so the space inside b c stays.
        assertEquals("a,b c", text("str:split('a, b c', ', ')"));
        assertEquals("a,b", text("str:split('a b')"));
        // tokenize treats each character of its second argument as a delimiter; without that
        // argument, a;b c splits only at the space.
        assertEquals("a,b,c", text("str:tokenize('a;b c', '; ')"));
        assertEquals("a;b,c", text("str:tokenize('a;b c')"));
    }

    @Test
    public void argumentCountErrors() {
        // Each count error names the function and the limit, then gives the usage on a new line.
        assertEquals("abs() takes at most 1 argument.\nabs(NUMBER argument)", error("math:abs(1, 2)"));
        assertEquals("match() requires at least 2 arguments.\nmatch(STRING string, STRING pattern, [STRING flags])",
                error("regexp:match('a')"));
        assertEquals("date-time() takes at most 0 argument.\ndate-time()", error("date:date-time(1)"));
    }
}
