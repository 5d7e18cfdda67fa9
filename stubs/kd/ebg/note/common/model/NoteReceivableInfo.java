/* Stand-in for the host gateway platform: a receivable note as the platform hands it to the plug-in. */
package kd.ebg.note.common.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.ebg.note.common.entity.biz.status.PaymentState;

/**
 * Holds one receivable note's fields as plain values, with a getter that returns each field and a
 * setter that stores the given value unchecked, so any field left unset stays null, or zero for
 * addDay and totalSize.
 */
public class NoteReceivableInfo {

    private String operationCode;
    private String otherInfo;
    private String drawerAccName;
    private String drawerAccNo;
    private String drawerAccCity;
    private String drawerBankCnaps;
    private String explanation;
    private String reserved1;
    private String bankRefKey;
    private String billNo;
    private String startNo;
    private String endNo;
    private String transferFlag;
    private String payeeAccName;
    private String payeeAccNo;
    private String payeeBankCnaps;
    private String payeeBankName;
    private String draftType;
    private String isPayeeSameBank;
    private String acceptorAccNo;
    private String acceptorBankCnaps;
    private String settleWay;
    private String contractNo;
    private String grdBag;
    private String disCountAmount;
    private String disCountRatePer;
    private String discountType;
    private String interest;
    private String increaseRate;
    private String rspserialno;
    private String noteStatus;
    private String cirStatus;
    private String subBizType;
    private String isRefuse;
    private BigDecimal amount;
    private BigDecimal draftAmount;
    private LocalDate issueDate;
    private LocalDate dueDate;
    private int addDay;
    private int totalSize;
    private LocalDateTime submitSuccessTime;
    private PaymentState paymentState;
    private String statusCode;
    private String statusMsg;

    public String getOperationCode() { return operationCode; }
    public void setOperationCode(String operationCode) { this.operationCode = operationCode; }
    public String getOtherInfo() { return otherInfo; }
    public void setOtherInfo(String otherInfo) { this.otherInfo = otherInfo; }
    public String getDrawerAccName() { return drawerAccName; }
    public void setDrawerAccName(String drawerAccName) { this.drawerAccName = drawerAccName; }
    public String getDrawerAccNo() { return drawerAccNo; }
    public void setDrawerAccNo(String drawerAccNo) { this.drawerAccNo = drawerAccNo; }
    public String getDrawerAccCity() { return drawerAccCity; }
    public void setDrawerAccCity(String drawerAccCity) { this.drawerAccCity = drawerAccCity; }
    public String getDrawerBankCnaps() { return drawerBankCnaps; }
    public void setDrawerBankCnaps(String drawerBankCnaps) { this.drawerBankCnaps = drawerBankCnaps; }
    public String getExplanation() { return explanation; }
    public void setExplanation(String explanation) { this.explanation = explanation; }
    public String getReserved1() { return reserved1; }
    public void setReserved1(String reserved1) { this.reserved1 = reserved1; }
    public String getBankRefKey() { return bankRefKey; }
    public void setBankRefKey(String bankRefKey) { this.bankRefKey = bankRefKey; }
    public String getBillNo() { return billNo; }
    public void setBillNo(String billNo) { this.billNo = billNo; }
    public String getStartNo() { return startNo; }
    public void setStartNo(String startNo) { this.startNo = startNo; }
    public String getEndNo() { return endNo; }
    public void setEndNo(String endNo) { this.endNo = endNo; }
    public String getTransferFlag() { return transferFlag; }
    public void setTransferFlag(String transferFlag) { this.transferFlag = transferFlag; }
    public String getPayeeAccName() { return payeeAccName; }
    public void setPayeeAccName(String payeeAccName) { this.payeeAccName = payeeAccName; }
    public String getPayeeAccNo() { return payeeAccNo; }
    public void setPayeeAccNo(String payeeAccNo) { this.payeeAccNo = payeeAccNo; }
    public String getPayeeBankCnaps() { return payeeBankCnaps; }
    public void setPayeeBankCnaps(String payeeBankCnaps) { this.payeeBankCnaps = payeeBankCnaps; }
    public String getPayeeBankName() { return payeeBankName; }
    public void setPayeeBankName(String payeeBankName) { this.payeeBankName = payeeBankName; }
    public String getDraftType() { return draftType; }
    public void setDraftType(String draftType) { this.draftType = draftType; }
    public String getIsPayeeSameBank() { return isPayeeSameBank; }
    public void setIsPayeeSameBank(String isPayeeSameBank) { this.isPayeeSameBank = isPayeeSameBank; }
    public String getAcceptorAccNo() { return acceptorAccNo; }
    public void setAcceptorAccNo(String acceptorAccNo) { this.acceptorAccNo = acceptorAccNo; }
    public String getAcceptorBankCnaps() { return acceptorBankCnaps; }
    public void setAcceptorBankCnaps(String acceptorBankCnaps) { this.acceptorBankCnaps = acceptorBankCnaps; }
    public String getSettleWay() { return settleWay; }
    public void setSettleWay(String settleWay) { this.settleWay = settleWay; }
    public String getContractNo() { return contractNo; }
    public void setContractNo(String contractNo) { this.contractNo = contractNo; }
    public String getGrdBag() { return grdBag; }
    public void setGrdBag(String grdBag) { this.grdBag = grdBag; }
    public String getDisCountAmount() { return disCountAmount; }
    public void setDisCountAmount(String disCountAmount) { this.disCountAmount = disCountAmount; }
    public String getDisCountRatePer() { return disCountRatePer; }
    public void setDisCountRatePer(String disCountRatePer) { this.disCountRatePer = disCountRatePer; }
    public String getDiscountType() { return discountType; }
    public void setDiscountType(String discountType) { this.discountType = discountType; }
    public String getInterest() { return interest; }
    public void setInterest(String interest) { this.interest = interest; }
    public String getIncreaseRate() { return increaseRate; }
    public void setIncreaseRate(String increaseRate) { this.increaseRate = increaseRate; }
    public String getRspserialno() { return rspserialno; }
    public void setRspserialno(String rspserialno) { this.rspserialno = rspserialno; }
    public String getNoteStatus() { return noteStatus; }
    public void setNoteStatus(String noteStatus) { this.noteStatus = noteStatus; }
    public String getCirStatus() { return cirStatus; }
    public void setCirStatus(String cirStatus) { this.cirStatus = cirStatus; }
    public String getSubBizType() { return subBizType; }
    public void setSubBizType(String subBizType) { this.subBizType = subBizType; }
    public String getIsRefuse() { return isRefuse; }
    public void setIsRefuse(String isRefuse) { this.isRefuse = isRefuse; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public BigDecimal getDraftAmount() { return draftAmount; }
    public void setDraftAmount(BigDecimal draftAmount) { this.draftAmount = draftAmount; }
    public LocalDate getIssueDate() { return issueDate; }
    public void setIssueDate(LocalDate issueDate) { this.issueDate = issueDate; }
    public LocalDate getDueDate() { return dueDate; }
    public void setDueDate(LocalDate dueDate) { this.dueDate = dueDate; }
    public int getAddDay() { return addDay; }
    public void setAddDay(int addDay) { this.addDay = addDay; }
    public int getTotalSize() { return totalSize; }
    public void setTotalSize(int totalSize) { this.totalSize = totalSize; }
    public LocalDateTime getSubmitSuccessTime() { return submitSuccessTime; }
    public void setSubmitSuccessTime(LocalDateTime submitSuccessTime) { this.submitSuccessTime = submitSuccessTime; }
    public PaymentState getPaymentState() { return paymentState; }
    public void setPaymentState(PaymentState paymentState) { this.paymentState = paymentState; }
    public String getStatusCode() { return statusCode; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public String getStatusMsg() { return statusMsg; }
    public void setStatusMsg(String statusMsg) { this.statusMsg = statusMsg; }
}
