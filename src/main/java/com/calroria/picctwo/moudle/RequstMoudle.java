/*
 * Single-field holder with no behaviour, carrying one public string id.
 */
package com.calroria.picctwo.moudle;

public class RequstMoudle {

    public String id;                        // 查勘信息表id
}
