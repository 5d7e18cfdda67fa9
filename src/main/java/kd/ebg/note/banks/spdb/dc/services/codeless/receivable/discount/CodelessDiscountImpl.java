/*
 * Builds and reads the bank's PJ07 discount request for a batch of notes receivable. pack first
 * runs checkBillType so that every note shares one draft type and one payee same-bank flag. It
 * then fills the batch header mostly from the first note and the account, adds one list entry per
 * note, signs the serialized body and wraps it with the PJ07 code. pack also writes each note's
 * sequence number into reserved1 of the request's own info objects, and parse hands those same
 * objects and the response to QueryResultUtil.parserCommon and returns them.
 */
package kd.ebg.note.banks.spdb.dc.services.codeless.receivable.discount;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.codeless.receivable.QueryReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.receivable.QueryResultUtil;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.banks.spdb.dc.services.util.Utils;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 浦发银行无码信息贴现接口
 */

public class CodelessDiscountImpl extends AbstractNoteReceivableImpl {

    @Override
    public int getBatchSize() {
        return 200;
    }

    @Override
    public Class<? extends IQueryNoteReceivable> defaultQueryClass() {
        return QueryReceivableImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "PJ07";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String reserved)
    {
        // Every header field below is read from infos.get(0), so the list must not be empty.
        // checkBillType keeps that header valid for the whole batch by throwing a service
        // exception on mixed draft types or mixed same-bank flags.
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        checkBillType(infos);
        BankAcnt acnt = request.getAcnt();

        Element root = new Element("body");
        JDomUtils.addChild(root, "totalNumber", infos.size() + "");

        // totalAmount is computed by Packer over all notes in the batch, not only the first one.
        JDomUtils.addChild(root, "totalAmount", Packer.getTotalAmount(infos));
        JDomUtils.addChild(root, "transMasterID", BankBusinessConfig.getPayMasterID(acnt.getAccNo()));
        // acceptanceType is chosen from the first note's payee bank name. An empty name gives 01.
        // A name for which SameBankUtil.isSameBank, checked against the current context's bank
        // version, returns "1" gives 00. Any other result gives 01.
        String bankName = infos.get(0).getPayeeBankName();
        if (StringUtils.isEmpty(bankName)) {
            JDomUtils.addChild(root, "acceptanceType", "01");
        } else if ("1".equals(SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), bankName))) {
            JDomUtils.addChild(root, "acceptanceType", "00");
        } else {
            JDomUtils.addChild(root, "acceptanceType", "01");
        }
        JDomUtils.addChild(root, "discountType", "RM00");
        JDomUtils.addChild(root, "eBillType", infos.get(0).getDraftType());
        JDomUtils.addChild(root, "recordedAcctNo", infos.get(0).getAcceptorAccNo());
        JDomUtils.addChild(root, "recordedBankNo", infos.get(0).getAcceptorBankCnaps());
        JDomUtils.addChild(root, "discounterName", acnt.getAccName());
        JDomUtils.addChild(root, "acctNo", acnt.getAccNo());
        JDomUtils.addChild(root, "discounteeName", infos.get(0).getPayeeAccName());
        JDomUtils.addChild(root, "discounteeAcctNo", infos.get(0).getPayeeAccNo());
        JDomUtils.addChild(root, "discounteeBankNo", infos.get(0).getPayeeBankCnaps());

        // An empty settle way on the first note falls back to ST02; any other value is sent as
        // given.
        if (StringUtils.isEmpty(infos.get(0).getSettleWay())) {
            JDomUtils.addChild(root, "settleType", "ST02");
        } else {
            JDomUtils.addChild(root, "settleType", infos.get(0).getSettleWay());
        }
        JDomUtils.addChild(root, "remark", infos.get(0).getExplanation());
        JDomUtils.addChild(root, "bargainNo", infos.get(0).getContractNo());

        Element lists = new Element("lists");
        lists.setAttribute("name", "edraftList");
        JDomUtils.addChild(root, lists);
        for (int i = 0; i < infos.size(); i++) {
            Element list = new Element("list");
            JDomUtils.addChild(lists, list);
            // Sequence numbers are 1-based and padded by Utils.padWithZero. The same value is
            // stored in reserved1 on the request's own info, so each note carries the number it
            // was sent with.
            String seq = Utils.padWithZero(i + 1);
            infos.get(i).setReserved1(seq);
            JDomUtils.addChild(list, "sequenceNo", seq);
            JDomUtils.addChild(list, "billPackageNo", infos.get(i).getBillNo());
            // toPlainString keeps amounts free of exponent notation, so a value held as 1E+4 is
            // sent as 10000.
            JDomUtils.addChild(list, "eBillAmount", infos.get(i).getDraftAmount().toPlainString());
            String startNo = infos.get(i).getStartNo();
            String endNo = infos.get(i).getEndNo();
            // When grdBag is "0" the sub-bill range is sent as 0 to 0 and the note's start and end
            // numbers are not used; any other value, including null, sends them.
            if ("0".equals(infos.get(i).getGrdBag())) {
                JDomUtils.addChild(list, "sonBillRngLow", "0");
                JDomUtils.addChild(list, "sonBillRngHight", "0");
            } else {
                JDomUtils.addChild(list, "sonBillRngLow", startNo);
                JDomUtils.addChild(list, "sonBillRngHight", endNo);
            }
            JDomUtils.addChild(list, "applyAmount", infos.get(i).getAmount().toPlainString());
            JDomUtils.addChild(list, "voteDate", LocalDateUtil.formatDate ( infos.get(i).getIssueDate()));
            JDomUtils.addChild(list, "expiryDate", LocalDateUtil.formatDate ( infos.get(i).getDueDate()));
            JDomUtils.addChild(list, "discountAmount", infos.get(i).getDisCountAmount());
            JDomUtils.addChild(list, "canTransferFlag", infos.get(i).getTransferFlag());
            JDomUtils.addChild(list, "discountYearRate", infos.get(i).getDisCountRatePer());
            JDomUtils.addChild(list, "adjustingDays", infos.get(i).getAddDay() + "");

            String discountType = infos.get(i).getDiscountType();
            JDomUtils.addChild(list, "interestWay", discountType);
            JDomUtils.addChild(list, "discountInterest", infos.get(i).getInterest());

            // Discount type "3" requires the increase rate and treats it as a percentage: "25" is
            // divided by 100.00 and sent as 0.25 in interestRatio. An empty rate stops the whole
            // pack with a service exception, and a non-numeric rate makes the BigDecimal
            // constructor throw NumberFormatException.
            if ("3".equals(discountType)) {
                String disRedRate = infos.get(i).getIncreaseRate();
                if (StringUtils.isEmpty(disRedRate)) {
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("协议付息中，未上送买方付息比例", "CodelessDiscountImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));
                } else {
                    BigDecimal rate = new BigDecimal(disRedRate);
                    BigDecimal ratePer = rate.divide(new BigDecimal("100.00"));
                    JDomUtils.addChild(list, "interestRatio", ratePer.toString());
                }
            }

            JDomUtils.addChild(list, "ensureIdentification", "0");
        }

        // The body is serialized without an XML declaration in the request's charset and signed
        // through the Signature singleton. Only the signed text goes to Packer, which wraps it
        // with the PJ07 code.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());

        Signature sign =  Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("PJ07", signedMsg);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rspStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        QueryResultUtil.parserCommon(infos,rspStr);
        return  infos;
    }

    /**
     * Returns true only when every note matches the first one in draft type and in the payee
     * same-bank flag. Any mismatch throws a service exception instead of returning false.
     */
    public static boolean checkBillType(List<NoteReceivableInfo> infos){
        String billType = infos.get(0).getDraftType();
        String isPayeeSameBank = infos.get(0).getIsPayeeSameBank();
        for (NoteReceivableInfo info : infos) {
            if (!billType.equals(info.getDraftType())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同一批次中票据类型应该同时为银票或者商票。", "CodelssNoteDetailImpl_10", "ebg-note-banks-spdb-dc", new Object[0]));
            }
            if (!isPayeeSameBank.equals(info.getIsPayeeSameBank())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同一批次中贴入行应该同时为行内或者行外。", "CodelssNoteDetailImpl_11", "ebg-note-banks-spdb-dc", new Object[0]));
            }
        }
        return true;
    }
}
