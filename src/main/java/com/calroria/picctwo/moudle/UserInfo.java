/*
 * Customer, case and location details nested inside ServiceRequest. Every field is a public
 * string, coordinates included, so nothing here checks that values are numeric or present.
 */
package com.calroria.picctwo.moudle;

public class UserInfo {

    public String name;                       // 联系人
    public String carNumber;                  // 客户车牌号
    public String reportId;                   // 报案号
    public String flowId;                     // 业务流水号
    public String terminalChannel;            // 业务来源标识
    public String latitude;                   // 坐标纬度
    public String longitude;                  // 坐标经度
    public String province;                   // 省
    public String city;                       // 市
    public String address;                    // 地址信息
}
