/*
 * Base for detailers bound to one element name, and home of SpecialParameter. The constructor
 * reads the DetailedElement annotation on the runtime class and rejects any element whose name
 * differs, so each instantiated subclass needs that annotation. SpecialParameter holds a fixed
 * parameter description and converts it into an InputParameter, optionally with a name prefix, or
 * into an OutputParameter.
 */
package com.cyderex.model.query.elements;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.cyderex.model.InputParameter;
import com.cyderex.model.OutputParameter;
import com.cyderex.model.query.Explorer;

import javax.annotation.Nullable;

import org.dom4j.Element;

abstract class AbstractSpecificDetailer extends AbstractDetailer {

	protected AbstractSpecificDetailer(Element elem, Explorer explorer) {
		super(elem, explorer);
		// getClass() is the concrete subclass, and DetailedElement is not marked inherited, so a
		// concrete class without its own annotation gets null here and fails with
		// NullPointerException.
		String expectedName = getClass().getAnnotation(DetailedElement.class).value();
		// For example, an ActionDetailer built for a BackEvent element throws
		// IllegalArgumentException.
		Preconditions.checkArgument(expectedName.equals(elem.getName()),"Element is not a %s - %s",expectedName, elem);
	}

	/**
	 * Input/output/port parameter having a specific meaning, not necessarily represented 
	 * as a model element
	 */
	static final class SpecialParameter {
		private final String name;
		/**
		 * A null type means no type is set on the converted parameter.
		 */
		@Nullable
		private final String type;
		private final String label;
		private final boolean  nonPassthrough;
		
		SpecialParameter(String name, @Nullable String type, String label, boolean nonPassthrough) {
			this.name = name;
			this.type = type;
			this.label = label;
			this.nonPassthrough = nonPassthrough;
		}

		InputParameter toInputParameter() {
			// A null prefix keeps the plain name.
			return doToInputParameter(null);
		}

		InputParameter toInputParameter(String namePrefix) {
			// An explicit prefix must be non-null; callers that want no prefix use the no-argument
			// form.
			Preconditions.checkNotNull(namePrefix);
			return doToInputParameter(namePrefix);
		}

		private InputParameter doToInputParameter(@Nullable String namePrefix) {
			InputParameter.Builder builder = new InputParameter.Builder(
					Strings.nullToEmpty(namePrefix) + name);
			builder.label(label);
			if (type != null) {
				builder.type(type);
			}
			builder.nonPassthrough(nonPassthrough);
			return builder.build();
		}

		OutputParameter toOutputParameter() {
			// Outputs never get a prefix.
			OutputParameter.Builder builder = new OutputParameter.Builder(name);
			builder.label(label);
			if (type != null) {
				builder.type(type);
			}
			builder.nonPassthrough(nonPassthrough);
			return builder.build();
		}
	}		

}
