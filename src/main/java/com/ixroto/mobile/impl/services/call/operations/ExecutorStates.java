/*
 * States that CallOperationBase moves an operation through; FINISHED makes any later failure a
 * no-op.
 */
package com.ixroto.mobile.impl.services.call.operations;

/**
 * Steps of a call operation. An operation starting in CREATING_OFFER waits, after its request,
 * for the remote answer.
 */
public enum ExecutorStates {
	EXECUTING, CREATING_OFFER, SENDING_REQUEST, WAITING_ANSWER, FINISHED
}
