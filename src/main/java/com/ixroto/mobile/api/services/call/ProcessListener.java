/*
 * Two-outcome callback: onSuccess when the device was set, or onFail with a MobileError.
 */
package com.ixroto.mobile.api.services.call;

import com.ixroto.mobile.api.utilities.MobileError;

/**
 * Result of CallInterface.setCaptureDevice.
 */
public interface ProcessListener {

	void onSuccess();

	void onFail(MobileError error);
}
