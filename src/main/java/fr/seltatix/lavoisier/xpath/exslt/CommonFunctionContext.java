/*
 * Offers one EXSLT common function, object-type, which names the XPath type of its one required
 * argument.
 */
package fr.seltatix.lavoisier.xpath.exslt;

import com.sun.org.apache.xalan.internal.lib.ExsltCommon;

import fr.seltatix.lavoisier.xpath.arg.ObjectArgument;

import java.util.List;

import org.dom4j.Node;
import org.jaxen.Context;
import org.jaxen.FunctionCallException;

public class CommonFunctionContext implements ExsltFunctionContext {

	private static final String NS = "http://exslt.org/common";

	@Override
	public AbstractExsltFunction[] getFunctions() {
		return new AbstractExsltFunction[] {

		// object-type(OBJECT object)
		new AbstractExsltFunction( NS, "object-type" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "OBJECT object" };
			}

			@Override
			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				ObjectArgument arguments = new ObjectArgument( this, args );
				Object object = arguments.getRequired( 0 );
				// A dom4j node or a List, the forms node-sets take under jaxen, is answered as
				// node-set here. Only other values, such as strings, numbers and booleans, reach
				// Xalan's objectType.
				if ( object instanceof Node || object instanceof List ) {
					return "node-set";
				} else {
					return ExsltCommon.objectType( object );
				}
			}

		},

		};
	}

}
