package fr.seltatix.lavoisier.xpath.exslt;

import com.sun.org.apache.xalan.internal.lib.ExsltStrings;

import fr.seltatix.lavoisier.xpath.arg.NodeListArgument;
import fr.seltatix.lavoisier.xpath.arg.NumberArgument;
import fr.seltatix.lavoisier.xpath.arg.ObjectArgument;
import fr.seltatix.lavoisier.xpath.arg.StringArgument;

import java.util.ArrayList;
import java.util.List;

import org.jaxen.Context;
import org.jaxen.FunctionCallException;

public class StringsFunctionContext implements ExsltFunctionContext {
	
	/**
	 * Namespace URI under which every function below is registered.
	 */
	private static final String NS = "http://exslt.org/strings";
	
	/**
	 * Builds a new array and new function instances on each call.
	 */
	public AbstractExsltFunction[] getFunctions(){
		return new AbstractExsltFunction[]{
				new AbstractExsltFunction(NS, "concat") {
					public String[] getArguments(){
						// Bracketed entries in these signatures match the arguments that call
						// reads with getOptional instead of getRequired.
						return new String[] {"NODE-SET nodes"};
					}
					public Object call(Context context, List args)
							throws FunctionCallException {
						return ExsltStrings.concat(new NodeListArgument(this, args).getRequired(0));
					}
				},
				new AbstractExsltFunction(NS, "align") {
					public String[] getArguments(){
						return new String[] {"STRING string", "STRING padding", "[STRING alignment]"};
					}
					public Object call(Context context, List args)
							throws FunctionCallException {
						String string = new StringArgument(this, args).getRequired(0);
						String padding = new StringArgument(this, args).getRequired(1);
						// A null alignment means the third argument was absent, so the
						// two-argument align overload is used.
						String alignment = new StringArgument(this, args).getOptional(2, null);
						if( alignment != null ){
							return ExsltStrings.align(string, padding, alignment);
						} else {
							return ExsltStrings.align(string, padding);
						}
					}
				},
				new AbstractExsltFunction(NS, "padding") {
					public String[] getArguments(){
						return new String[] {"NUMBER length", "[STRING chars]"};
					}
					public Object call(Context context, List args)
							throws FunctionCallException {
						// The length is unboxed with doubleValue before it reaches
						// ExsltStrings.padding.
						Double length = new NumberArgument(this, args).getRequired(0);
						String chars = new StringArgument(this, args).getOptional(1, null);
						if( chars != null ){
							return ExsltStrings.padding(length.doubleValue(), chars);
						} else {
							return ExsltStrings.padding(length.doubleValue());
						}
					}
				},
				new AbstractExsltFunction(NS, "replace") {
					public String[] getArguments(){
						return new String[] {"STRING string", "OBJECT search", "OBJECT replace"};
					}
					public Object call(Context context, List args)
							throws FunctionCallException {
						String string = new StringArgument(this, args).getRequired(0);
						Object search = new ObjectArgument<>(this, args).getRequired(1);
						Object replace = new ObjectArgument<>(this, args).getRequired(2);
						// A List search runs one String.replace per entry, in order, on the
						// already-updated string. Replacement text can therefore be matched again
						// by a later search entry. For example, with "ab", search ("a","b") and
						// replace ("b","c"), the first step gives "bb" and the second gives "cc".
						if( search instanceof List ){
							List<Object> replaceList;
							if( replace instanceof List ){
								replaceList = (List<Object>) replace;
							} else {
								// A single replace value is wrapped so that it applies to every
								// search entry.
								replaceList = new ArrayList<Object>();
								replaceList.add(replace);
							}
							// search strings beyond the replacement list reuse its last entry, and an
							// empty replacement list replaces them with nothing
							int last = replaceList.size() - 1;
							for(int i=0; i<((List) search).size(); i++ ){
								String s = StringArgument.toString(((List) search).get(i));
								// With three search entries and one replacement, min(i, last) is 0
								// for i = 0, 1 and 2, so all three use that replacement.
								String r = last < 0 ? "" : StringArgument.toString(replaceList.get( Math.min(i, last) ));
								string = string.replace(s, r);
							}
							return string;
						} else {
							// The search is converted with toString, and the replace gives its string
							// value, a node-set that of its first node. Every occurrence is replaced.
							return string.replace(search.toString(), new StringArgument(this, args).getRequired(2));
						}
					}
				},
				new AbstractExsltFunction(NS, "split") {
					public String[] getArguments(){
						return new String[] {"STRING string", "[STRING pattern]"};
					}
					public Object call(Context context, List args)
							throws FunctionCallException {
						String string = new StringArgument(this, args).getRequired(0);
						String pattern = new StringArgument(this, args).getOptional(1, null);
						if( pattern != null ){
							return super.toDOM4J( ExsltStrings.split(string, pattern) );
						} else {
							return super.toDOM4J( ExsltStrings.split(string) );
						}
					}
				},
				new AbstractExsltFunction(NS, "tokenize") {
					public String[] getArguments(){
						return new String[] {"STRING string", "[STRING delimiters]"};
					}
					public Object call(Context context, List args)
							throws FunctionCallException {
						String string = new StringArgument(this, args).getRequired(0);
						String delimiters = new StringArgument(this, args).getOptional(1, null);
						if( delimiters != null ){
							// Without delimiters, the one-argument tokenize overload applies its
							// own default delimiters.
							return super.toDOM4J( ExsltStrings.tokenize(string, delimiters) );
						} else {
							return super.toDOM4J( ExsltStrings.tokenize(string) );
						}
					}
				},
		};
	}

}
