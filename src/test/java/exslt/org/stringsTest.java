/*
 * Checks the static strings.replace with plain strings and with DOM node lists as the search and
 * replacement values. It then calls the same method from an XSLT stylesheet, through a namespace
 * that names the Java class exslt.org.strings.
 */
package exslt.org;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class stringsTest {

    /**
     * The three f elements give the characters a, b and c. The second t holds only whitespace
     * around an i element, so replace reads it as 2.
     */
    private static final String XML = "<r><f>a</f><f>b</f><f>c</f><t>1</t><t> <i>2</i> </t></r>";

    @Test
    public void replaceWithPlainValuesOrDomNodeLists() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(XML)));
        // Every ab becomes x, leaving the c between them.
        assertEquals("xcx", strings.replace("abcab", "ab", "x"));
        // c reuses the last replacement; whitespace-only text is left out of a node's string
        assertEquals("12212", strings.replace("abcab", doc.getElementsByTagName("f"), doc.getElementsByTagName("t")));
        assertEquals("zzzzz", strings.replace("abcab", doc.getElementsByTagName("f"), "z"));
        // An empty replacement list removes every matched character, so nothing is left.
        assertEquals("", strings.replace("abcab", doc.getElementsByTagName("f"), doc.getElementsByTagName("x")));
        // An empty search list leaves the input as it is.
        assertEquals("abcab", strings.replace("abcab", doc.getElementsByTagName("x"), "z"));
    }

    @Test
    public void replaceFromAStylesheet() throws Exception {
        String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
                + " xmlns:s='http://xml.apache.org/xalan/java/exslt.org.strings'><xsl:template match='/'>"
                + "<xsl:value-of select=\"s:replace('abcab', 'ab', 'x')\"/>/<xsl:value-of select=\"s:replace('abcab', //f, //t)\"/>"
                + "</xsl:template></xsl:stylesheet>";
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer(new StreamSource(new StringReader(xsl)))
                .transform(new StreamSource(new StringReader(XML)), new StreamResult(out));
        // Strips the XML declaration that the transformer writes before the output; the slash is
        // literal text between the two results.
        assertEquals("xcx/12212", out.toString().replaceFirst("<\\?xml.*?\\?>", ""));
    }
}
