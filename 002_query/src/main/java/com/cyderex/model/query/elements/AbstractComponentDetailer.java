/*
 * Helpers for component detailers that get parameters or flags by running scripts through the
 * explorer. The two template methods bind the detailed element under a caller-chosen variable
 * name, plus bindingFlow when one is given, and evaluate a Groovy template with those variables.
 * They then parse the template's text as XML and select the InputParameter or OutputParameter
 * elements under their wrapper element. The boolean helper binds the element the same way, runs a
 * script and converts the result with ResultFunctions.BOOLEAN. Failures are rethrown unchecked
 * with a message naming the stage that failed.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;
import com.cyderex.commons.dom4j.Elements;
import com.cyderex.commons.transform.TransformException;
import com.cyderex.commons.transform.groovy.GroovyRunner;
import com.cyderex.model.query.Explorer;
import com.cyderex.model.query.internal.ResultFunctions;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;
import org.dom4j.Element;

public class AbstractComponentDetailer extends AbstractDetailer {

	public AbstractComponentDetailer(Element ifComp, Explorer explorer) {
		super(ifComp,explorer);
	}

    protected final List<Element> evaluateInputsTemplate(File templateFile, String variableName, Optional<Element> bindingFlow) {
        GroovyRunner.Result result;
    	try {
    		Map<String, Object> vars;
    		// The template gets one variable, or two when a binding flow is present.
    		if (bindingFlow.isPresent()) {
    			vars = ImmutableMap.<String, Object>of(variableName, elem, 
    					"bindingFlow", bindingFlow.get());
    		} else {
    			vars = ImmutableMap.<String, Object>of(variableName, elem);
    		}
			result = explorer.evaluateTemplate(templateFile, vars);
		} catch (TransformException e) {
			throw new RuntimeException("Error evaluating input parameters template", e);
		}
		try {
			// Only elements matching the path InputParameters/InputParameter in the parsed output
			// are returned, so output shaped differently yields whatever that path matches,
			// possibly nothing.
			return Elements.selectElements(explorer.parseXMLString(result.getText()), "InputParameters/InputParameter");
		} catch (DocumentException e) {
			throw new RuntimeException("Input parameters template XML output is invalid", e);
		}
    }
    /**
     * Same steps as evaluateInputsTemplate; only the selected path and the error messages differ.
     */
    protected final List<Element> evaluateOutputsTemplate(File templateFile, String variableName, Optional<Element> bindingFlow) {
        GroovyRunner.Result result;
    	try {
    		Map<String, Object> vars;
    		if (bindingFlow.isPresent()) {
    			vars = ImmutableMap.<String, Object>of(variableName, elem, 
    					"bindingFlow", bindingFlow.get());
    		} else {
    			vars = ImmutableMap.<String, Object>of(variableName, elem);
    		}
			result = explorer.evaluateTemplate(templateFile, vars);
		} catch (TransformException e) {
			throw new RuntimeException("Error evaluating output parameters template", e);
		}
		try {
			return Elements.selectElements(explorer.parseXMLString(result.getText()), "OutputParameters/OutputParameter");
		} catch (DocumentException e) {
			throw new RuntimeException("Output parameters template XML output is invalid", e);
		}
	}

	protected final boolean doEvaluateBooleanScript(String scriptText, String variableName, Element requiredPlugin) {
		Object result;
		try {
			result = explorer
					.evaluateScript(scriptText, ImmutableMap.of(variableName, elem));
		} catch (Exception e) {
			// Throwables.propagate rethrows runtime exceptions and errors as they are and wraps
			// checked exceptions in a RuntimeException.
			throw Throwables.propagate(e);
		}
		try {
			return ResultFunctions.BOOLEAN.apply(result);
		} catch (Exception e) {
			// The raw result is put in the message so that a value which could not be converted to
			// a boolean can be seen.
			throw new RuntimeException(String.format("Error processing result: %s", result) , e);
		}
	}
}
