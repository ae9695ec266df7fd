/*
 * Singleton that adds nothing to its base class; get() always returns the one shared instance.
 */
package com.cyderex.model.query;

public final class FakeElementRetriever extends AbstractElementRetriever {

	private static final FakeElementRetriever INSTANCE = new FakeElementRetriever();

	public static FakeElementRetriever get() {
		return INSTANCE;
	}

	private FakeElementRetriever() {
		// empty
	}
}
