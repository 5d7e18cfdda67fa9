/*
 * Queries the bank for the status of one discount note receivable using request EE28, and writes
 * the result back onto that note. pack builds a batch number from the note's submit date and bank
 * reference key, then signs the body. parse treats any response code other than AAAAAAA as an
 * unknown outcome. Otherwise it checks the signed payload, reads the first result row, and sets
 * the note status, bill number, journal number and payment state. Both methods use only the first
 * note, which fits the batch size of 1.
 */
package kd.ebg.note.banks.spdb.dc.services.note.receivable.discount;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.framework.utils.ParserUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryDiscountNoteReceivableImpl extends AbstractQueryNoteReceivableImpl {

    @Override
    public String pack(BankNoteReceivableRequest request, String transactionNum) {

        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);
        // The batch number is the submit date as eight yyyyMMdd digits followed by the bank
        // reference key. For example, a key of ABC gives eight date digits and then ABC.
        String eBillBatchNo = info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + info.getBankRefKey();

        Element body = new Element("body");
        String transID = BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo());
        // When no master ID is configured for the account, the bank parameter masterIds is used
        // instead.
        if (transID == null) {
            JDomUtils.addChild(body, "transMasterID", RequestContextUtils.getBankParameterValue("masterIds"));
        } else {
            JDomUtils.addChild(body, "transMasterID", transID);
        }

        JDomUtils.addChild(body, "eBillBatchNo", eBillBatchNo);
        // businessType is sent as an empty element.
        JDomUtils.addChild(body, "businessType");
        //起始笔数
        JDomUtils.addChild(body, "beginNumber", "   1");
        //查询笔数
        JDomUtils.addChild(body, "queryNumber", "  20");
        String charset = RequestContextUtils.getCharset();
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(body, charset);
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("EE28", signedMsg);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String responseStr) {
        List<NoteReceivableInfo> receivableInfos = request.getNoteReceivableInfos();
        NoteReceivableInfo info = receivableInfos.get(0);

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse rsp = Parser.parseResponse(root);
        // 请求处理失败
        if (!"AAAAAAA".equals(rsp.getResponseCode())) {
            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, rsp.getResponseCode(), rsp.getResponseMessage());
        } else {
            // The signature is validated first, and the data it returns is parsed as a second XML
            // document.
            String rspData = Signature.getInstance().validateSignedData(responseStr);

            Element body = JDomUtils.string2Root(rspData, encoding);
            Element dtlListElement = body.getChild("lists");
            // A missing lists element causes a NullPointerException, and an empty list causes an
            // index exception at get(0).
            List<Element> dtlLists = dtlListElement.getChildren("list");

            Element rs = dtlLists.get(0);
            String status = rs.getChildText("status");
            // billNo and eBillStatus must be present. status and transJnlNo may be null, and a
            // null status makes the switch throw a NullPointerException.
            String billNo = ParserUtils.checkUnNullableElement(rs, "billNo");
            String transJnlNo = rs.getChildText("transJnlNo");
            String eBillStatus = ParserUtils.checkUnNullableElement(rs, "eBillStatus");
            // Bank status 030006 is stored as 110101; every other code is copied unchanged.
            if (eBillStatus.equals("030006")) {
                info.setNoteStatus("110101");
            } else {
                info.setNoteStatus(eBillStatus);
            }
            info.setBillNo(billNo);
            info.setReserved1(transJnlNo);
            // Statuses 00, 03, 04 and 05 stay SUBMITED, 02 becomes FAIL and 06 becomes UNKNOWN.
            // Any other status leaves the payment state unchanged.
            switch (status) {
                case "00":
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行未处理", "QueryDiscountNoteReceivableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "01":
                    // Status 01 counts as SUCCESS only when the raw eBillStatus is 110106.
                    // Otherwise the note stays SUBMITED so a later query can pick up the final
                    // state.
                    if (eBillStatus.equals("110106")) {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, rsp.getResponseCode(), ResManager.loadKDString("处理成功", "QueryDiscountNoteReceivableImpl_1", "ebg-note-banks-spdb-dc", new Object[0]));
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("处理成功，请稍后同步。", "QueryDiscountNoteReceivableImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
                    }
                    break;
                case "02":
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, rsp.getResponseCode(), ResManager.loadKDString("处理失败", "QueryDiscountNoteReceivableImpl_3", "ebg-note-banks-spdb-dc", new Object[0]));
                   break;
                case "03":
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("已发送", "QueryDiscountNoteReceivableImpl_4", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "04":
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("处理中", "QueryDiscountNoteReceivableImpl_5", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "05":
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, rsp.getResponseCode(), ResManager.loadKDString("银行审核中", "QueryDiscountNoteReceivableImpl_6", "ebg-note-banks-spdb-dc", new Object[0]));
                    break;
                case "06":
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, rsp.getResponseCode(), ResManager.loadKDString("被银行拒绝", "QueryDiscountNoteReceivableImpl_7", "ebg-note-banks-spdb-dc", new Object[0]));
                default:
            }
        }
        return receivableInfos;
    }

    @Override
    public int getBatchSize() {
        // Kept at 1 because pack and parse only ever use the first note in the request.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }
}
