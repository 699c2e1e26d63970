/*
 * Supplies EXSLT regexp match on top of java.util.regex, returning the matched strings as a list.
 */
package fr.seltatix.lavoisier.xpath.exslt;

import fr.seltatix.lavoisier.xpath.arg.StringArgument;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaxen.Context;
import org.jaxen.FunctionCallException;

public class RegexpFunctionContext implements ExsltFunctionContext {

	private static final String NS = "http://exslt.org/regular-expressions";

	public AbstractExsltFunction[] getFunctions() {
		return new AbstractExsltFunction[] {

		// match(STRING string, STRING pattern, [STRING flags])
		new AbstractExsltFunction( NS, "match" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "STRING string", "STRING pattern", "[STRING flags]" };
			}

			@SuppressWarnings("rawtypes")
			@Override
			public Object call( Context context, List args )
				throws FunctionCallException
			{
				String   string = new StringArgument( this, args ).getRequired( 0 );
				String  pattern = new StringArgument( this, args ).getRequired( 1 );
				String    flags = new StringArgument( this, args ).getOptional( 2, "" );
				// Only the letters g and i are checked, anywhere in the flags string. Other
				// letters are ignored, and a missing flags argument means neither.
				boolean isGlobal = flags.contains( "g" );
				int flagsCode;
				if ( flags.contains( "i" ) ) {
					flagsCode = Pattern.CASE_INSENSITIVE;
				} else {
					flagsCode = 0;
				}
				Matcher m = Pattern.compile( pattern, flagsCode ).matcher( string );
				List<String> groups = new ArrayList<String>();
				// Global mode keeps only groups 1 to n of every match, while single mode keeps the
				// whole match (group 0) before its groups. For a1b2 and ([a-z])(\d), g gives [a,
				// 1, b, 2] and no flag gives [a1, a, 1]. A group that took no part adds null.
				if ( isGlobal ) {
					while ( m.find() ) {
						for ( int i = 1; i <= m.groupCount(); i++ ) {
							groups.add( m.group( i ) );
						}
					}
				} else {
					if ( m.find() ) {
						for ( int i = 0; i <= m.groupCount(); i++ ) {
							groups.add( m.group( i ) );
						}
					}
				}
				return groups;
			}

		},

		};
	}

}
