package com.cyderex.model.query;

/**
 * Explorer that needs an unrestricted access to the model
 */
public abstract class AbstractSpecialExplorer<X extends Explorer> extends AbstractExplorer {

	/**
	 * Typed reference to the explorer, kept alongside the one handed to the superclass.
	 */
	protected final X explorer;

	protected AbstractSpecialExplorer(X explorer) {
		super(explorer);
		this.explorer = explorer;
	}

}
