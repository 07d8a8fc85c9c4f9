/*
 * Plain holder pairing a flow ID with a state, both strings.
 */
package com.calroria.picctwo.moudle;

public class ReportStateInfo {

    public String flowId;
    public String state;
}
