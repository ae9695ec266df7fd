/*
 * Describes when data is synchronized, as an immutable value built only through the static
 * factories: shared instances for none, manual and startup, and fresh instances carrying an
 * interval for startup plus reopen or periodic runs. Callers read the flags through the getters
 * and get the interval wrapped in an Optional.
 */
package com.cyderex.model.mobile.domain;

import com.google.common.base.Optional;

import javax.annotation.Nullable;

public class SynchronizationPolicy {

	private static final SynchronizationPolicy NONE = new SynchronizationPolicy(false, false, false, false, null);

	public static SynchronizationPolicy none() {
		return NONE;
	}

	private static final SynchronizationPolicy MANUAL = new SynchronizationPolicy(true, false, false, false, null);

	public static SynchronizationPolicy manual() {
		return MANUAL;
	}

	private static final SynchronizationPolicy STARTUP = new SynchronizationPolicy(false, true, false, false, null);

	public static SynchronizationPolicy startup() {
		return STARTUP;
	}

	/**
	 * The int is autoboxed to a non-null Integer, which meets the constructor rule that reopen
	 * requires an interval.
	 */
	public static SynchronizationPolicy startupAndOnReopen(int interval) {
		return new SynchronizationPolicy(false, true, true, false, interval);
	}

	public static SynchronizationPolicy startupAndPeriodically(int interval) {
		return new SynchronizationPolicy(false, true, false, true, interval);
	}

	private final boolean manual;
	private final boolean onStartup;
	private final boolean onReopen;
	private final boolean periodically;

	@Nullable
	private final Integer interval;

	private SynchronizationPolicy(boolean manual, boolean onStartup, boolean onReopen, boolean periodically, @Nullable Integer interval) {
		// These asserts run only when assertions are enabled. Manual excludes every other flag,
		// reopen and periodic exclude each other, and an interval is present exactly when one of
		// those two is set.
		assert !manual || (!onStartup && !onReopen && !periodically && interval == null) : "Manual excludes other flags";
		assert !onReopen || !periodically : "OnReopen and Periodical are exclusive";
		assert onReopen || periodically || interval == null : "Interval supported only by OnReopen and Periodical";
		assert (!(onReopen || periodically) || interval != null) : "Interval required by OnReopen and Periodical";

		this.manual = manual;
		this.onStartup = onStartup;
		this.onReopen = onReopen;
		this.periodically = periodically;
		this.interval = interval;
	}

	public boolean isManual() {
		return manual;
	}

	public boolean isOnStartup() {
		return onStartup;
	}

	public boolean isOnReopen() {
		return onReopen;
	}

	public boolean isPeriodically() {
		return periodically;
	}

	public Optional<Integer> getInterval() {
		return Optional.fromNullable(interval);
	}
}
