/*
 * Callback a step uses to report completion or an error back to CallOperationBase.execute.
 */
package com.ixroto.mobile.impl.services.call.operations;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Result of one step of a call operation.
 */
public interface OperationInterface {

	void onFinish();

	void onFail(MobileError error);
}
