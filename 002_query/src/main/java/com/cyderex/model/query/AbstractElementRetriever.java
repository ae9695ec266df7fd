package com.cyderex.model.query;

import com.cyderex.model.ElementRetriever;

import java.util.Collection;

import org.dom4j.Element;
import org.dom4j.QName;

/**
 * An {@link ElementRetriever} that always throws {@link UnsupportedOperationException}
 * for each method. Implementations should extend this class and override the methods
 * they want to implement.
 */
public class AbstractElementRetriever implements ElementRetriever {
	
	/**
	 * Base retriever in which every lookup fails with UnsupportedOperationException until a
	 * subclass overrides it.
	 */
	@Override
	public Element getById(String id) {
		throw new UnsupportedOperationException("Element retriever does not support retrieving elements by id");
	}

	@Override
	public Collection<Element> getByIdRef(String idref, QName attributeQName) {
		throw new UnsupportedOperationException("Element retriever does not support retrieving elements by idref attribute");
	}

	@Override
	public Collection<Element> getByIdRef(String idref, QName attributeQName, QName elementQName) {
		throw new UnsupportedOperationException("Element retriever does not support retrieving elements by idref attribute in specific elements");
	}

}
