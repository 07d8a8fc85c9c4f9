/*
 * Serializes a call's operations. Adding starts the queue only when nothing is running. Each
 * operation's onDone clears current and starts the next, so an operation added meanwhile waits its
 * turn.
 */
package com.ixroto.mobile.impl.services.call.operations;

import java.util.LinkedList;

/**
 * A call's operation queue: one operation at a time, in the order they were added.
 */
public class CallOperationExecutor {
	private final LinkedList<CallOperationBase> queue = new LinkedList<CallOperationBase>();
	private CallOperationBase current;

	public void addOperationToQueue(CallOperationBase operation) {
		queue.add(operation);
		if (current == null)
			next();
	}

	/**
	 * The running operation, null when none runs.
	 */
	public CallOperationBase getCurrentOperation() {
		return current;
	}

	private void next() {
		current = queue.poll();
		if (current != null) {
			current.execute(new Runnable() {
				@Override
				public void run() {
					current = null;
					next();
				}
			});
		}
	}
}
