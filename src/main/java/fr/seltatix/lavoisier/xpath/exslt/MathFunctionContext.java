package fr.seltatix.lavoisier.xpath.exslt;

import com.sun.org.apache.xalan.internal.lib.ExsltMath;

import fr.seltatix.lavoisier.xpath.arg.NodeListArgument;
import fr.seltatix.lavoisier.xpath.arg.NumberArgument;
import fr.seltatix.lavoisier.xpath.arg.ObjectArgument;
import fr.seltatix.lavoisier.xpath.arg.StringArgument;

import java.util.List;

import org.jaxen.Context;
import org.jaxen.FunctionCallException;

public class MathFunctionContext implements ExsltFunctionContext {

	private static final String NS = "http://exslt.org/math";

	/**
	 * Each call creates a fresh array and fresh function objects.
	 */
	public AbstractExsltFunction[] getFunctions() {
		return new AbstractExsltFunction[] {

		// abs(NUMBER argument)
		new AbstractMathFunction( "abs" ) {
			protected Object call( Double number ) {
				return ExsltMath.abs( number );
			}
		},

		// acos(NUMBER argument)
		new AbstractMathFunction( "acos" ) {
			protected Object call( Double number ) {
				return ExsltMath.acos( number );
			}
		},

		// asin(NUMBER argument)
		new AbstractMathFunction( "asin" ) {
			protected Object call( Double number ) {
				return ExsltMath.asin( number );
			}
		},

		// atan(NUMBER argument)
		new AbstractMathFunction( "atan" ) {
			protected Object call( Double number ) {
				return ExsltMath.atan( number );
			}
		},

		// cos(NUMBER argument)
		new AbstractMathFunction( "cos" ) {
			protected Object call( Double number ) {
				return ExsltMath.cos( number );
			}
		},

		// exp(NUMBER argument)
		new AbstractMathFunction( "exp" ) {
			protected Object call( Double number ) {
				return ExsltMath.exp( number );
			}
		},

		// log(NUMBER argument)
		new AbstractMathFunction( "log" ) {
			protected Object call( Double number ) {
				return ExsltMath.log( number );
			}
		},

		// sin(NUMBER argument)
		new AbstractMathFunction( "sin" ) {
			protected Object call( Double number ) {
				return ExsltMath.sin( number );
			}
		},

		// sqrt(NUMBER argument)
		new AbstractMathFunction( "sqrt" ) {
			protected Object call( Double number ) {
				return ExsltMath.sqrt( number );
			}
		},

		// tan(NUMBER argument)
		new AbstractMathFunction( "tan" ) {
			protected Object call( Double number ) {
				return ExsltMath.tan( number );
			}
		},

		// atan2(NUMBER X, NUMBER Y)
		new AbstractExsltFunction( NS, "atan2" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NUMBER X", "NUMBER Y" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				// The numbers reach Xalan in the order given, with the first argument as Xalan's
				// first parameter.
				return ExsltMath.atan2(
						new NumberArgument( this, args ).getRequired( 0 ).doubleValue(),
						new NumberArgument( this, args ).getRequired( 1 ).doubleValue()
				);
			}

		},

		// power(NUMBER base, NUMBER power)
		new AbstractExsltFunction( NS, "power" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NUMBER base", "NUMBER power" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				// power(2, 10) reads 2.0 and 10.0 and passes them in that order, giving 1024.0.
				return ExsltMath.power(
						new NumberArgument( this, args ).getRequired( 0 ).doubleValue(),
						new NumberArgument( this, args ).getRequired( 1 ).doubleValue()
				);
			}

		},

		// random()
		new AbstractExsltFunction( NS, "random" ) {

			@Override
			public String[] getArguments() {
				return new String[] {  };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				// Any argument is rejected with the helper's exception rather than ignored.
				if ( !args.isEmpty() ) {
					throw new ObjectArgument( this, args ).newException( "requires no arguments" );
				}
				return ExsltMath.random();
			}

		},

		// constant(STRING name, NUMBER precision)
		new AbstractExsltFunction( NS, "constant" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "STRING name", "NUMBER precision" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				// The name goes to Xalan as written and the precision is read as a number. Which
				// names are accepted, and how precision limits the digits, is left to Xalan.
				return ExsltMath.constant(
						new StringArgument( this, args ).getRequired( 0 ),
						new NumberArgument( this, args ).getRequired( 1 ).doubleValue()
				);
			}

		},

		// highest(NODE-SET nodes)
		new AbstractExsltFunction( NS, "highest" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NODE-SET nodes" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				// Xalan returns W3C DOM nodes, which are copied into dom4j elements, so the result
				// holds new elements rather than the input's own nodes.
				return super.toDOM4J( ExsltMath.highest( new NodeListArgument( this, args ).getRequired( 0 ) ) );
			}

		},

		// lowest(NODE-SET nodes)
		new AbstractExsltFunction( NS, "lowest" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NODE-SET nodes" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				// Same conversion as highest; if Xalan returns an empty list, the result is an
				// empty dom4j list.
				return super.toDOM4J( ExsltMath.lowest( new NodeListArgument( this, args ).getRequired( 0 ) ) );
			}

		},

		// max(NODE-SET nodes)
		new AbstractExsltFunction( NS, "max" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NODE-SET nodes" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				// Xalan returns a plain double here, so no node conversion is needed; what an
				// empty or non-numeric node-set yields is left to Xalan.
				return ExsltMath.max(
						new NodeListArgument( this, args ).getRequired( 0 )
				);
			}

		},

		// min(NODE-SET nodes)
		new AbstractExsltFunction( NS, "min" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "NODE-SET nodes" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				// Mirrors max, using Xalan's min.
				return ExsltMath.min(
						new NodeListArgument( this, args ).getRequired( 0 )
				);
			}

		},

		};
	}

	/**
	 * Common shape of the one-number functions: it reads argument 0 as a required number and hands
	 * the boxed Double to the function's own overload.
	 */
	private abstract class AbstractMathFunction extends AbstractExsltFunction {

		public AbstractMathFunction( String name ) {
			super( MathFunctionContext.NS, name );
		}

		@Override
		public String[] getArguments() {
			return new String[] { "NUMBER argument" };
		}

		@SuppressWarnings("rawtypes")
		public Object call( Context context, List args ) throws FunctionCallException {
			return call(
					new NumberArgument( this, args ).getRequired( 0 )
			);
		}

		/**
		 * Receives the value read by call(Context, List); implementations unbox it for Xalan.
		 */
		abstract protected Object call( Double value );

	}
}
