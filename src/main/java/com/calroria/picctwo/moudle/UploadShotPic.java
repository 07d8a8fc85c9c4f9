/*
 * Holder pairing a business flow number with a screenshot sent as a Base64 string.
 */
package com.calroria.picctwo.moudle;

public class UploadShotPic {
    public String flowId;        //业务流水号
    public String image;   //截图：base64字符串
}
