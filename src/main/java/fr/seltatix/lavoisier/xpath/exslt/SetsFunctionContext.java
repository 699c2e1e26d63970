package fr.seltatix.lavoisier.xpath.exslt;

import com.sun.org.apache.xalan.internal.lib.ExsltSets;

import fr.seltatix.lavoisier.xpath.arg.DOMNodeConverter;
import fr.seltatix.lavoisier.xpath.arg.NodeListArgument;

import java.util.List;

import org.jaxen.Context;
import org.jaxen.FunctionCallException;
import org.w3c.dom.NodeList;

public class SetsFunctionContext implements ExsltFunctionContext {

	private static final String NS = "http://exslt.org/sets";

	public AbstractExsltFunction[] getFunctions() {
		return new AbstractExsltFunction[] {

		// distinct(NODE-SET nodes)
		new AbstractExsltFunction( NS, "distinct" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NODE-SET nodes" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				// distinct reads its one node-set without an explicit converter, then copies the
				// DOM result into new dom4j elements.
				return super.toDOM4J( ExsltSets.distinct( new NodeListArgument( this, args ).getRequired( 0 ) ) );
			}

		},

		// difference(NODE-SET nodes1, NODE-SET nodes2)
		new AbstractSetsFunction( "difference" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NODE-SET nodes1", "NODE-SET nodes2" };
			}

			protected Object call( NodeList nodes1, NodeList nodes2 ) throws FunctionCallException {
				// The result holds new dom4j elements built from the DOM nodes Xalan returns, not
				// the nodes of the source document.
				return super.toDOM4J( ExsltSets.difference( nodes1, nodes2 ) );
			}

		},

		// intersection(NODE-SET nodes1, NODE-SET nodes2)
		new AbstractSetsFunction( "intersection" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NODE-SET nodes1", "NODE-SET nodes2" };
			}

			protected Object call( NodeList nodes1, NodeList nodes2 ) throws FunctionCallException {
				return super.toDOM4J( ExsltSets.intersection( nodes1, nodes2 ) );
			}

		},

		// has-same-node(NODE-SET nodes, NODE-SET node)
		new AbstractSetsFunction( "has-same-node" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NODE-SET nodes", "NODE-SET node" };
			}

			// No conversion here: Xalan's boolean is returned directly.
			protected Object call( NodeList nodes1, NodeList nodes2 ) {
				return ExsltSets.hasSameNode( nodes1, nodes2 );
			}

		},

		// leading(NODE-SET nodes, NODE-SET node)
		new AbstractSetsFunction( "leading" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NODE-SET nodes", "NODE-SET node" };
			}

			protected Object call( NodeList nodes1, NodeList nodes2 ) throws FunctionCallException {
				return super.toDOM4J( ExsltSets.leading( nodes1, nodes2 ) );
			}

		},

		// trailing(NODE-SET nodes, NODE-SET node)
		new AbstractSetsFunction( "trailing" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NODE-SET nodes", "NODE-SET node" };
			}

			protected Object call( NodeList nodes1, NodeList nodes2 ) throws FunctionCallException {
				return super.toDOM4J( ExsltSets.trailing( nodes1, nodes2 ) );
			}

		},

		};
	}

	/**
	 * Common shape of the two-node-set functions; subclasses supply only the argument description
	 * and the operation.
	 */
	private abstract class AbstractSetsFunction extends AbstractExsltFunction {

		public AbstractSetsFunction( String name ) {
			super( SetsFunctionContext.NS, name );
		}

		@SuppressWarnings("rawtypes")
		public Object call( Context context, List args ) throws FunctionCallException {
			// One converter instance serves both arguments, so both lists come from the same
			// object. The set operations compare the nodes of one list with the nodes of the
			// other.
			DOMNodeConverter converter = new DOMNodeConverter();
			return call(
					new NodeListArgument( this, args, converter ).getRequired( 0 ),
					new NodeListArgument( this, args, converter ).getRequired( 1 )
			);
		}

		/**
		 * Receives arguments 0 and 1 as DOM node lists; implementations may throw
		 * FunctionCallException from the dom4j conversion.
		 */
		abstract protected Object call( NodeList nodes1, NodeList nodes2 ) throws FunctionCallException;

	}
}
