/*
 * Lets each EXSLT module hand over its function objects as one array.
 */
package fr.seltatix.lavoisier.xpath.exslt;

public interface ExsltFunctionContext {

	public AbstractExsltFunction[] getFunctions();

}
