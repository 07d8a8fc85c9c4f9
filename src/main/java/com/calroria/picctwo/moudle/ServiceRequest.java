/*
 * Plain holder for a service request. It carries string identifiers for the type, user, company,
 * channel, agent and report, plus a nested UserInfo with the customer's details.
 */
package com.calroria.picctwo.moudle;

public class ServiceRequest {
    public String type;                        // 服务请求要素类型
    public String userId;                      // 服务请求人id
    public String companyId;                   // 承保公司ID
    public String channelType;                 // 通道类型
    public String agentId;                     // 坐席账号
    public String reportId;                    // 服务请求id
    public UserInfo userInfo;               // 服务请求客户信息
}
