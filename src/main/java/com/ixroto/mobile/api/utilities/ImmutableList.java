/*
 * Copies a collection of calls once and exposes it read-only through AbstractList, which supplies
 * iteration and equality from get and size.
 */
package com.ixroto.mobile.api.utilities;

import com.ixroto.mobile.api.services.call.CallInterface;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Read-only copy of a list of calls.
 */
public class ImmutableList extends AbstractList<CallInterface> {
	private final ArrayList<CallInterface> items;

	public ImmutableList(Collection<? extends CallInterface> items) {
		// Copied at construction, so later changes to the source collection do not show here; add,
		// set and remove are inherited from AbstractList and throw UnsupportedOperationException.
		this.items = new ArrayList<CallInterface>(items);
	}

	@Override
	public CallInterface get(int index) {
		return items.get(index);
	}

	@Override
	public int size() {
		return items.size();
	}
}
