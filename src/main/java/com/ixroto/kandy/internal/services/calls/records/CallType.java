/*
 * One value per record, telling incoming from outgoing and marking missed calls.
 */
package com.ixroto.kandy.internal.services.calls.records;

/**
 * Which way a call went, and whether it was missed.
 */
public enum CallType {
    INCOMING_CALL, OUTGOING_CALL, MISSED_CALL
}
