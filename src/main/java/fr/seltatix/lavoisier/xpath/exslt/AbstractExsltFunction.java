/*
 * Base for EXSLT functions offered through jaxen: each instance holds the namespace URI and local
 * name it answers to, and subclasses supply the argument description and the call. The helper
 * below turns W3C DOM node lists returned by Xalan's EXSLT libraries into dom4j elements.
 */
package fr.seltatix.lavoisier.xpath.exslt;

import fr.seltatix.lavoisier.xpath.AbstractFunction;

import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

import org.dom4j.Element;
import org.dom4j.io.DocumentResult;
import org.jaxen.FunctionCallException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class AbstractExsltFunction extends AbstractFunction {

	private String m_namespace;

	private String m_name;

	public AbstractExsltFunction( String namespace, String name ) {
		m_namespace = namespace;
		m_name      = name;
	}

	@Override
	public String getNamespace() {
		return m_namespace;
	}

	@Override
	public String getName() {
		return m_name;
	}

	/**
	 * Each node goes through a fresh identity transformer into its own new dom4j document, and
	 * that document's root element is kept, in list order. A TransformerException becomes a
	 * FunctionCallException and ends the whole call.
	 */
	protected List<Element> toDOM4J( NodeList domList ) throws FunctionCallException {
		List<Element> dom4jList = new ArrayList<Element>( domList.getLength() );
		for ( int i = 0; i < domList.getLength(); i++ ) {
			Node dom = domList.item( i );
			DocumentResult dom4j = new DocumentResult();
			try {
				TransformerFactory.newInstance().newTransformer().transform( new DOMSource( dom ), dom4j );
			} catch ( TransformerException e ) {
				throw new FunctionCallException( e );
			}
			dom4jList.add( dom4j.getDocument().getRootElement() );
		}
		return dom4jList;
	}

}
