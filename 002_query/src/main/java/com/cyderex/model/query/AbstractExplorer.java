/*
 * Holds the context and cache shared by a tree of explorers. A root is built from a non-null
 * context, while each child copies its parent's context and cache and registers itself under that
 * parent. createMixin flattens the whole tree into one mixin.
 */
package com.cyderex.model.query;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.cyderex.commons.transform.groovy.mixin.Mixin;
import com.cyderex.model.query.cache.Cache;

import java.util.List;

abstract class AbstractExplorer {
	protected final Context context;
	protected final Cache cache;
	private final List<AbstractExplorer> childExplorers = Lists.newArrayList();

	protected AbstractExplorer(Context context) {
		this.context = Preconditions.checkNotNull(context);
		this.cache = context.getCache();
	}
	
	protected AbstractExplorer(AbstractExplorer parentExplorer) {
		this.context = parentExplorer.context;
		this.cache = parentExplorer.cache;
		parentExplorer.childExplorers.add(this);
	}
	
	Mixin createMixin() {
		Mixin.Builder b = new Mixin.Builder();
		addToMixin(b, this);
		return b.build();
	}
	
	/**
	 * Walks depth-first with each parent before its children, and children in the order they were
	 * constructed.
	 */
	private static void addToMixin(
			Mixin.Builder mixinBuilder, AbstractExplorer explorer) {
		mixinBuilder.addObject(explorer);
		for (AbstractExplorer child : explorer.childExplorers) {
			addToMixin(mixinBuilder, child);
		}
	}
}
