/* Stand-in for the host gateway platform: one entry of a note's endorsement history. */
package kd.ebg.note.common.entity.biz.notedetail;

public class NoteSidesInfo {

    private String signDate;
    private String businessCode;
    private String initiatorName;
    private String initiatorAcNo;
    private String initiatorBankCnaps;
    private String opponentName;
    private String opponentAcNo;
    private String opponentBankCnaps;
    private String resv1;
    private String remark;

    public String getSignDate() { return signDate; }
    public void setSignDate(String signDate) { this.signDate = signDate; }
    public String getBusinessCode() { return businessCode; }
    public void setBusinessCode(String businessCode) { this.businessCode = businessCode; }
    public String getInitiatorName() { return initiatorName; }
    public void setInitiatorName(String initiatorName) { this.initiatorName = initiatorName; }
    public String getInitiatorAcNo() { return initiatorAcNo; }
    public void setInitiatorAcNo(String initiatorAcNo) { this.initiatorAcNo = initiatorAcNo; }
    public String getInitiatorBankCnaps() { return initiatorBankCnaps; }
    public void setInitiatorBankCnaps(String initiatorBankCnaps) { this.initiatorBankCnaps = initiatorBankCnaps; }
    public String getOpponentName() { return opponentName; }
    public void setOpponentName(String opponentName) { this.opponentName = opponentName; }
    public String getOpponentAcNo() { return opponentAcNo; }
    public void setOpponentAcNo(String opponentAcNo) { this.opponentAcNo = opponentAcNo; }
    public String getOpponentBankCnaps() { return opponentBankCnaps; }
    public void setOpponentBankCnaps(String opponentBankCnaps) { this.opponentBankCnaps = opponentBankCnaps; }
    public String getResv1() { return resv1; }
    public void setResv1(String resv1) { this.resv1 = resv1; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
}
