// Stands in for the payment SDK class stone.application.tms.StatusReportRequest.
package stone.application.tms;

public class StatusReportRequest {

    private String stoneCode, terminalType;

    StatusReportRequest(String stoneCode, String terminalType) {
        this.stoneCode = stoneCode;
        this.terminalType = terminalType;
    }
}
