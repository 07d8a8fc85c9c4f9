/*
 * Read-only item of the case list. It has no setters or constructor, so its fields can only be
 * filled reflectively, such as by a JSON parser. ctime stays text and nothing here parses it.
 */
package com.calroria.picctwo.moudle;

/**
 * 案件列表的一条
 */
public class SurVeyBean {

    private String reportId;   // 报案号
    private String carNumber;  // 车牌号
    private String ctime;      // 创建时间 yyyy-MM-ddTHH:mm:ss
    private String state;      // untreated checked offline tbc evidenced
    private String flowId;     // 业务流水号
    private String agentId;    // 坐席账号

    public String getReportId() {
        return reportId;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCtime() {
        return ctime;
    }

    public String getState() {
        return state;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getAgentId() {
        return agentId;
    }
}
