/*
 * Supplies the EXSLT dates-and-times functions as jaxen-callable objects. add, difference and
 * seconds parse their strings with javax.xml.datatype and compute the result themselves, while
 * format-date, date-time and the functions with an optional date hand the work to Xalan's
 * ExsltDatetime. The optional-date functions share AbstractDateFunction, which picks the
 * no-argument overload or the string overload. ParseException and DatatypeConfigurationException
 * are wrapped in FunctionCallException. A malformed lexical string makes the javax.xml.datatype
 * parsers throw IllegalArgumentException, which passes through unwrapped.
 */
package fr.seltatix.lavoisier.xpath.exslt;

import com.sun.org.apache.xalan.internal.lib.ExsltDatetime;

import fr.seltatix.lavoisier.xpath.arg.ObjectArgument;
import fr.seltatix.lavoisier.xpath.arg.StringArgument;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

import org.jaxen.Context;
import org.jaxen.FunctionCallException;

public class DatesAndTimesFunctionContext implements ExsltFunctionContext {

	private static final String NS = "http://exslt.org/dates-and-times";

	/**
	 * Builds a new array of new function objects on every call, so separate calls share no
	 * instances.
	 */
	public AbstractExsltFunction[] getFunctions() {
		return new AbstractExsltFunction[] {

		// add(STRING date-time, STRING duration)
		new AbstractExsltFunction( NS, "add" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "STRING date-time", "STRING duration" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				try {
					// The date-time string becomes a GregorianCalendar, which takes the default
					// time zone when the string has none, and the duration string becomes a
					// Duration; both are handed to the private overload.
					return this.call( DatatypeFactory.newInstance().newXMLGregorianCalendar(
							new StringArgument( this, args ).getRequired( 0 )
							).toGregorianCalendar(), DatatypeFactory.newInstance().newDuration(
									new StringArgument( this, args ).getRequired( 1 ) ) );
				} catch ( DatatypeConfigurationException e ) {
					throw new FunctionCallException( e );
				}
			}

			// Duration.addTo changes date_time in place, field by field, with calendar clamping.
			// For example, P1M added to 2000-01-31T00:00:00Z gives 2000-02-29T00:00:00Z.
			private String call( GregorianCalendar date_time, Duration duration ) throws DatatypeConfigurationException {
				duration.addTo( date_time );
				// The calendar built back from date_time carries milliseconds, so toXMLFormat
				// yields a fraction such as 2000-02-29T00:00:00.000Z. The regex removes the first
				// dot followed by three digits, which also drops nonzero milliseconds such as
				// .250.
				return DatatypeFactory.newInstance().newXMLGregorianCalendar( date_time ).toXMLFormat().replaceFirst( "\\.\\d{3}", "" );
			}

		},

		// difference(STRING start-date, STRING end-date)
		new AbstractExsltFunction( NS, "difference" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "STRING start-date", "STRING end-date" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				try {
					// Both strings are parsed as in add, so a string without a time zone takes the
					// default one before the two instants are compared.
					return this.call(
							DatatypeFactory.newInstance().newXMLGregorianCalendar(
									new StringArgument( this, args ).getRequired( 0 )
									).toGregorianCalendar(),
									DatatypeFactory.newInstance().newXMLGregorianCalendar(
											new StringArgument( this, args ).getRequired( 1 )
											).toGregorianCalendar() );
				} catch ( DatatypeConfigurationException e ) {
					throw new FunctionCallException( e );
				}
			}

			private String call( GregorianCalendar start_date, GregorianCalendar end_date ) throws DatatypeConfigurationException {
				// The gap is taken in epoch milliseconds: 2000-01-01T00:00:00Z to
				// 2000-01-01T00:01:30Z gives 90000, which becomes a 90-second duration. Swapping
				// the dates gives -90000 and a negative duration.
				long difference = ( end_date.getTimeInMillis() - start_date.getTimeInMillis() );
				return DatatypeFactory.newInstance().newDuration( difference ).toString();
			}

		},

		// seconds(STRING date-or-duration)
		new AbstractExsltFunction( NS, "seconds" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "STRING date-or-duration" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				return this.call( new StringArgument( this, args ).getRequired( 0 ) );
			}

			private double call( String date_or_duration ) throws FunctionCallException {
				try {
					// A leading P or -P selects duration parsing, so PT90S gives 90.0 through the
					// Duration overload. Anything else, such as 1970-01-01T00:01:30Z, is parsed as
					// a date-time and also gives 90.0.
					if ( date_or_duration.startsWith( "P" ) || date_or_duration.startsWith( "-P" ) ) {
						return this.seconds( DatatypeFactory.newInstance().newDuration( date_or_duration ) );
					} else {
						return this.seconds( DatatypeFactory.newInstance().newXMLGregorianCalendar( date_or_duration ).toGregorianCalendar() );
					}
				} catch ( DatatypeConfigurationException e ) {
					throw new FunctionCallException( e );
				}
			}

			private double seconds( GregorianCalendar date ) throws FunctionCallException {
				// Seconds since 1970-01-01T00:00:00Z, negative before that, with their fraction, so
				// 1500 ms gives 1.5.
				return date.getTimeInMillis() / 1000.0;
			}

			private double seconds( Duration duration ) throws FunctionCallException {
				// The duration is measured from the current instant, so month and year parts vary
				// with call time, for example P1M is 28 to 31 days. The fraction is kept as
				// above.
				return duration.getTimeInMillis( new Date() ) / 1000.0;
			}

		},

		// format-date(STRING date-time, STRING pattern)
		new AbstractExsltFunction( NS, "format-date" ) {

			@Override
			public String[] getArguments() {
				return new String[] { "STRING date-time", "STRING pattern" };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				// Both strings reach Xalan unchanged; it does the parsing and the pattern
				// formatting, and its string is returned as is.
				return ExsltDatetime.formatDate(
						new StringArgument( this, args ).getRequired( 0 ),
						new StringArgument( this, args ).getRequired( 1 )
				);
			}

		},

		// date-time()
		new AbstractExsltFunction( NS, "date-time" ) {

			@Override
			public String[] getArguments() {
				return new String[] {  };
			}

			@SuppressWarnings("rawtypes")
			public Object call( Context context, List args ) throws FunctionCallException {
				// A zero-argument function rejects any supplied argument with the helper's
				// exception instead of ignoring it.
				if ( !args.isEmpty() ) {
					throw new ObjectArgument( this, args ).newException( "requires no arguments" );
				}
				return ExsltDatetime.dateTime();
			}

		},

		// date()
		// date(STRING date-time)
		new AbstractDateFunction( "date" ) {
			protected Object call() {
				return ExsltDatetime.date();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.date( date_time );
			}
		},

		// day-abbreviation()
		// day-abbreviation(STRING date)
		new AbstractDateFunction( "day-abbreviation" ) {
			protected Object call() {
				return ExsltDatetime.dayAbbreviation();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.dayAbbreviation( date_time );
			}
		},

		// day-in-month()
		// day-in-month(STRING date)
		new AbstractDateFunction( "day-in-month" ) {
			protected Object call() {
				return ExsltDatetime.dayInMonth();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.dayInMonth( date_time );
			}
		},

		// day-in-week()
		// day-in-week(STRING date)
		new AbstractDateFunction( "day-in-week" ) {
			protected Object call() {
				return ExsltDatetime.dayInWeek();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.dayInWeek( date_time );
			}
		},

		// day-in-year()
		// day-in-year(STRING date)
		new AbstractDateFunction( "day-in-year" ) {
			protected Object call() {
				return ExsltDatetime.dayInYear();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.dayInYear( date_time );
			}
		},

		// day-name()
		// day-name(STRING date)
		new AbstractDateFunction( "day-name" ) {
			protected Object call() {
				return ExsltDatetime.dayName();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.dayName( date_time );
			}
		},

		// day-of-week-in-month()
		// day-of-week-in-month(STRING date)
		new AbstractDateFunction( "day-of-week-in-month" ) {
			protected Object call() {
				return ExsltDatetime.dayOfWeekInMonth();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.dayOfWeekInMonth( date_time );
			}
		},

		// hour-in-day()
		// hour-in-day(STRING date)
		new AbstractDateFunction( "hour-in-day" ) {
			protected Object call() {
				return ExsltDatetime.hourInDay();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.hourInDay( date_time );
			}
		},

		// leap-year()
		// leap-year(STRING date)
		new AbstractDateFunction( "leap-year" ) {
			protected Object call() {
				return ExsltDatetime.leapYear();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.leapYear( date_time );
			}
		},

		// minute-in-hour()
		// minute-in-hour(STRING date)
		new AbstractDateFunction( "minute-in-hour" ) {
			protected Object call() {
				return ExsltDatetime.minuteInHour();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.minuteInHour( date_time );
			}
		},

		// month-abbreviation()
		// month-abbreviation(STRING date)
		new AbstractDateFunction( "month-abbreviation" ) {
			protected Object call() {
				return ExsltDatetime.monthAbbreviation();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.monthAbbreviation( date_time );
			}
		},

		// month-in-year()
		// month-in-year(STRING date)
		new AbstractDateFunction( "month-in-year" ) {
			protected Object call() {
				return ExsltDatetime.monthInYear();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.monthInYear( date_time );
			}
		},

		// month-name()
		// month-name(STRING date)
		new AbstractDateFunction( "month-name" ) {
			protected Object call() {
				return ExsltDatetime.monthName();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.monthName( date_time );
			}
		},

		// second-in-minute()
		// second-in-minute(STRING date)
		new AbstractDateFunction( "second-in-minute" ) {
			protected Object call() {
				return ExsltDatetime.secondInMinute();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.secondInMinute( date_time );
			}
		},

		// time()
		// time(STRING date)
		new AbstractDateFunction( "time" ) {
			protected Object call() {
				return ExsltDatetime.time();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.time( date_time );
			}
		},

		// week-in-year()
		// week-in-year(STRING date)
		new AbstractDateFunction( "week-in-year" ) {
			protected Object call() {
				return ExsltDatetime.weekInYear();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.weekInYear( date_time );
			}
		},

		// year()
		// year(STRING date)
		new AbstractDateFunction( "year" ) {
			protected Object call() {
				return ExsltDatetime.year();
			}
			protected Object call( String date_time ) throws ParseException {
				return ExsltDatetime.year( date_time );
			}
		},

		};
	}

	/**
	 * Common shape of the functions that take one optional date string. The argument decides which
	 * of the two abstract overloads runs, and the ParseException declared by the string form is
	 * wrapped as a FunctionCallException.
	 */
	private abstract class AbstractDateFunction extends AbstractExsltFunction {

		public AbstractDateFunction( String name ) {
			super( DatesAndTimesFunctionContext.NS, name );
		}

		@Override
		public String[] getArguments() {
			// The square brackets mark the single argument as optional.
			return new String[] { "[STRING date-time]" };
		}

		@SuppressWarnings("rawtypes")
		public Object call( Context context, List args ) throws FunctionCallException {
			// A missing argument yields the null default and selects call(). An argument that is
			// present, even an empty string, goes to the parsing overload.
			String date_time = new StringArgument( this, args ).getOptional( 0, null );
			if ( date_time != null ) {
				try {
					return call( date_time );
				} catch ( ParseException e ) {
					throw new FunctionCallException( e );
				}
			} else {
				return call();
			}
		}

		/**
		 * Used when no argument is given; implementations call Xalan's zero-argument form.
		 */
		abstract protected Object call();

		/**
		 * Used when a date string is given; implementations pass it to Xalan's one-argument form,
		 * which may throw ParseException.
		 */
		abstract protected Object call( String date ) throws ParseException;

	}
}
