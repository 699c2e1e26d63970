/*
 * Gathers the AbstractExsltFunction instances of six function groups into one list and registers
 * each with the inherited jaxen SimpleFunctionContext under its namespace and name, so an XPath
 * evaluated with this context can call them. The list is kept after registration so that main can
 * print each function's usage text.
 */
package fr.seltatix.lavoisier.xpath;

import fr.seltatix.lavoisier.xpath.exslt.AbstractExsltFunction;
import fr.seltatix.lavoisier.xpath.exslt.CommonFunctionContext;
import fr.seltatix.lavoisier.xpath.exslt.DatesAndTimesFunctionContext;
import fr.seltatix.lavoisier.xpath.exslt.MathFunctionContext;
import fr.seltatix.lavoisier.xpath.exslt.RegexpFunctionContext;
import fr.seltatix.lavoisier.xpath.exslt.SetsFunctionContext;
import fr.seltatix.lavoisier.xpath.exslt.StringsFunctionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jaxen.SimpleFunctionContext;

public class ExsltContext extends SimpleFunctionContext {

    /**
     * Holds every collected function in group order; after the constructor it is read only by
     * main.
     */
    private List<AbstractExsltFunction> m_functions;
    
    public ExsltContext() {
        m_functions = new ArrayList<AbstractExsltFunction>();

        AbstractExsltFunction[] functions;
        functions = new CommonFunctionContext().getFunctions();
        m_functions.addAll(Arrays.asList(functions));
        functions = new DatesAndTimesFunctionContext().getFunctions();
        m_functions.addAll(Arrays.asList(functions));
        functions = new MathFunctionContext().getFunctions();
        m_functions.addAll(Arrays.asList(functions));
        functions = new RegexpFunctionContext().getFunctions();
        m_functions.addAll(Arrays.asList(functions));
        functions = new SetsFunctionContext().getFunctions();
        m_functions.addAll(Arrays.asList(functions));
        functions = new StringsFunctionContext().getFunctions();
        m_functions.addAll(Arrays.asList(functions));
        
        // Registration starts only once all six groups are collected, and follows the same order
        // as the list.
        for (AbstractExsltFunction f : m_functions) {
            super.registerFunction(f.getNamespace(), f.getName(), f);
        }
    }
    
    /**
     * Prints one usage line per registered function, in registration order.
     */
    public static void main(String[] args) {
        ExsltContext context = new ExsltContext();
        for (AbstractExsltFunction f : context.m_functions) {
            System.out.println(f.getUsage());
        }
    }
}
