/*
 * Plain holder for a car number, a description and a money amount, all kept as strings.
 */
package com.calroria.picctwo.moudle;

public class ReportPay {
    public String carNum;
    public String describe;
    public String money;
}
