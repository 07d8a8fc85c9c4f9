/*
 * Whether a record addresses one contact or a group.
 */
package com.ixroto.kandy.api.services.calls;

/**
 * What a record addresses.
 */
public enum KandyRecordType {
    CONTACT, GROUP
}
