/*
 * A LinkedHashSet of SimpleFilterItem under its own type, so items equal by equals are kept once
 * and iteration follows insertion order.
 */
package com.evdaro.zone.lib.selfcare.store.utils;

import com.evdaro.zone.lib.selfcare.store.location.SimpleFilterItem;

import java.util.LinkedHashSet;

/**
 * The shared set of filter criteria. It keeps the order in which the items were added, so the
 * saved filters come back in the order of the bundled config.
 */
public class FilterSet extends LinkedHashSet<SimpleFilterItem> {
	private static final long serialVersionUID = 4113825126408155342L;

	public FilterSet() {
		super();
	}
}
