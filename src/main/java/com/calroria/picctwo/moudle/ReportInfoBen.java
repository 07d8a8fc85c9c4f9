/*
 * Plain public fields with no behavior; startEvidence posts them as JSON text.
 */
package com.calroria.picctwo.moudle;

/**
 * 报案信息，提交给服务器后成为账号的一条案件
 */
public class ReportInfoBen {

    public String accountId;   // 账号id
    public String reportId;    // 报案号
    public String flowId;      // 业务流水号
    public String carNumber;   // 车牌号
}
