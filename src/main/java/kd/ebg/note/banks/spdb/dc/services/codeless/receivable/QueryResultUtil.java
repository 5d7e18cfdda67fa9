/*
 * Builds signed PJ28 query messages and turns the bank's XML replies into statuses on
 * NoteReceivableInfo objects. parserCommon handles the reply to a submission. It stores the bank's
 * eBillBatchNo on every info as rspserialno. packerReveivable later needs that value from the
 * first info to ask for that batch's results. parserReveivable checks the reply code, validates
 * the signed body, and matches each returned record to an info. It then picks SUCCESS, FAIL,
 * SUBMITED or UNKNOWN from the record's pcsStatusMsg, status and billCirulateFlag, along with the
 * info's sub-business type.
 */
package kd.ebg.note.banks.spdb.dc.services.codeless.receivable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Check;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.noteReceivable.util.EBGNoteReceivableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryResultUtil {

    /**
     * Only infos[0] is read: its batch number and drawer account stand for the whole batch. An
     * empty array therefore fails with an index error before any check runs.
     */
    public static String packerReveivable(NoteReceivableInfo[] infos, String beginNumber) {

        Element root = new Element("body");
        // The batch number is written by parserCommon after a successful submission. Without it
        // there is nothing to query, so the method throws at once.
        if(StringUtils.isEmpty(infos[0].getRspserialno())){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("批次号为空，无法同步结果","QueryResultUtil_0",
                    "ebg-note-banks-spdb-dc", new Object[0]));
        }
        JDomUtils.addChild(root, "transMasterID", BankBusinessConfig.getPayMasterID(infos[0].getDrawerAccNo()));
        JDomUtils.addChild(root, "eBillBatchNo", infos[0].getRspserialno());
        JDomUtils.addChild(root, "beginNumber", beginNumber);
        // The fixed page size of 20 must stay in step with the increment in
        // QueryReceivableImpl.getNextPageTag, or pages would overlap or skip records.
        JDomUtils.addChild(root, "queryNumber", "20");
        // The body is serialized without an XML declaration before signing. The signed text, not
        // the raw element, is what gets wrapped under code PJ28.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("PJ28", signedMsg);
    }


    public static void parserReveivable(List<NoteReceivableInfo> infos, String rspStr) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = Parser.parseResponse(root);
        String code = rsp.getResponseCode();
        // A failed call gives no per-record data, so every info in the list gets UNKNOWN with the
        // bank's code and message. The method returns without reading the body.
        if (!"AAAAAAA".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, code, rsp.getResponseMessage());
            return ;
        }
        String rspData = Signature.getInstance().validateSignedData(rspStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
        Element lists = Check.checkNoNullChildElement(body,"lists");
        List<Element> rows = lists.getChildren("list");
        for(Element element : rows){
            String seqNo = element.getChildTextTrim("seqNo");
            NoteReceivableInfo info;
            // When the first info reports a total size of 1, every returned record is applied to
            // that info without looking at seqNo. Otherwise records are matched by seqNo, and
            // records with no match are skipped.
            if(infos.get(0).getTotalSize()==1){
                info = infos.get(0);
            }else{
                info = selectReveivable(infos, seqNo);
                if(info == null)continue;
            }
            String eBillStatus = element.getChildTextTrim("eBillStatus");
            String billCirulateFlag = element.getChildTextTrim("billCirulateFlag"); //银行内部状态
            // Note status, circulation flag and bankRefKey are copied onto the info before any
            // status decision, so they are set even when the result is UNKNOWN or still pending.
            info.setNoteStatus(eBillStatus);
            info.setCirStatus(billCirulateFlag);
            String pcsStatusMsg = element.getChildTextTrim("pcsStatusMsg");
            String failReason = element.getChildTextTrim("failReason");
            String businessSeqNo = element.getChildTextTrim("businessSeqNo");
            info.setBankRefKey(businessSeqNo);
            String reserve2 = element.getChildTextTrim("reserve2");
            // reserve2 is expected as "start,end". For example "1,100" sets startNo "1" and endNo
            // "100"; any other number of parts leaves both unchanged.
            if (!StringUtils.isEmpty(reserve2)) {
                String[] range = reserve2.split(",");
                if (range != null && range.length == 2) {
                    info.setStartNo(range[0]);
                    info.setEndNo(range[1]);
                }
            }
            String status = element.getChildTextTrim("status");

            // For sign-in, the success codes depend on otherInfo. Under SU00, pcsStatusMsg 05 or
            // 07 with status 07 counts as success, and 04, 06, 08 or 09 as failure. Any other
            // combination stays in progress.
            if ("note_signin".equals(info.getSubBizType())) {//电票签收,票据状态为未签发,
                if ("SU00".equals(info.getOtherInfo())) {//当待签发状态,签收和拒收都是已签发
                    if ("05".equals(pcsStatusMsg) && "07".equals(status)) {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, pcsStatusMsg, ResManager.loadKDString("交易成功","QueryResultUtil_1",
                                "ebg-note-banks-spdb-dc", new Object[0]));
                    } else if ("07".equals(pcsStatusMsg) && "07".equals(status)) {//签收和拒收都是已签发
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, pcsStatusMsg, ResManager.loadKDString("交易成功","QueryResultUtil_1",
                                "ebg-note-banks-spdb-dc", new Object[0]));
                    } else if ("04".equals(pcsStatusMsg) || "08".equals(pcsStatusMsg) || "09".equals(pcsStatusMsg) || "06".equals(pcsStatusMsg)) {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, pcsStatusMsg, failReason);
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, "", ResManager.loadKDString("交易处理中","QueryResultUtil_3",
                                "ebg-note-banks-spdb-dc", new Object[0]));
                    }
                } else {//签发是已签发
                    // Without SU00, only pcsStatusMsg 06 with status 07 succeeds. 04, 05, 07, 08
                    // and 09 all fail here, even though 05 and 07 can succeed in the SU00 branch
                    // above.
                    if ("06".equals(pcsStatusMsg) && "07".equals(status)) {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, pcsStatusMsg, ResManager.loadKDString("交易成功","QueryResultUtil_1",
                                "ebg-note-banks-spdb-dc", new Object[0]));
                    } else if ("04".equals(pcsStatusMsg) || "07".equals(pcsStatusMsg) || "08".equals(pcsStatusMsg) || "09".equals(pcsStatusMsg) || ("05".equals(pcsStatusMsg))) {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, pcsStatusMsg, failReason);
                    } else {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, "", ResManager.loadKDString("交易处理中","QueryResultUtil_3",
                                "ebg-note-banks-spdb-dc", new Object[0]));
                    }
                }
            } else {
                // For other sub-types, pcsStatusMsg 05 or 07 makes a note_cancle request UNKNOWN.
                // Any other request succeeds only when status is 07, and even then it stays
                // SUBMITED while billCirulateFlag is TF0302. A status other than 07 gives UNKNOWN.
                if ("05".equals(pcsStatusMsg) || "07".equals(pcsStatusMsg)) {//签发成功
                    if ("note_cancle".equals(info.getSubBizType())) {
                        EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, pcsStatusMsg, failReason);
                    } else {
                        if("07".equals(status)){
                            if ("TF0302".equals(billCirulateFlag)) {
                                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, "", ResManager.loadKDString("交易处理中","QueryResultUtil_3",
                                        "ebg-note-banks-spdb-dc", new Object[0]));
                            } else {
                                EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, pcsStatusMsg, ResManager.loadKDString("交易成功","QueryResultUtil_1",
                                        "ebg-note-banks-spdb-dc", new Object[0]));
                            }
                        }else{
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, pcsStatusMsg, failReason);
                        }
                    }
                } else if ("03".equals(pcsStatusMsg)) {
                    // While pcsStatusMsg is 03, a note_cancle request succeeds on status 09 or 07
                    // and becomes UNKNOWN on 04, 05 or 08. Any other status keeps it SUBMITED.
                    if ("note_cancle".equals(info.getSubBizType())){
                        if ("09".equals(status) || "07".equals(status)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUCCESS, pcsStatusMsg, ResManager.loadKDString("交易成功","QueryResultUtil_1",
                                    "ebg-note-banks-spdb-dc", new Object[0]));
                        } else if ("04".equals(status) || "05".equals(status) || "08".equals(status)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, pcsStatusMsg, failReason);
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, "", ResManager.loadKDString("交易处理中","QueryResultUtil_3",
                                    "ebg-note-banks-spdb-dc", new Object[0]));
                        }
                    }else{
                        // For requests that are not cancellations, status 09 during 03 is treated
                        // as failure, 04, 05 or 08 makes the request UNKNOWN, and any other status
                        // keeps it in progress.
                        if ("09".equals(status)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, pcsStatusMsg, failReason);
                        } else if ("04".equals(status) || "05".equals(status) || "08".equals(status)) {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, pcsStatusMsg, failReason);
                        } else {
                            EBGNoteReceivableUtils.setPaymentState(info, PaymentState.SUBMITED, "", ResManager.loadKDString("交易处理中","QueryResultUtil_3",
                                    "ebg-note-banks-spdb-dc", new Object[0]));
                        }
                    }

                } else if ("04".equals(pcsStatusMsg) || "08".equals(pcsStatusMsg) || "09".equals(pcsStatusMsg)) {//签发失败
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, pcsStatusMsg, failReason);
                } else if ("06".equals(pcsStatusMsg)) {//对方签收拒绝
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.FAIL, pcsStatusMsg, ResManager.loadKDString("对方拒绝签收","QueryResultUtil_2",
                            "ebg-note-banks-spdb-dc", new Object[0]));
                    info.setIsRefuse("1");
                    //pcsStatusMsg	处理状态信息 01=需指定报文 02=接收路由成功 03=正在处理中
                    //04=路由失败 05=成功发送对方系统 06=对方签收拒绝 07=给他行签发成功 08=签发异常 09=签发拒绝 10=承兑行处理中
                    //11=业务处理成功 12=业务处理失败
                } else {
                    // Any pcsStatusMsg not covered above, including an empty one, leaves the info
                    // UNKNOWN.
                    EBGNoteReceivableUtils.setPaymentState(info, PaymentState.UNKNOWN, pcsStatusMsg, failReason);
                }
            }


        }

    }

    /**
     * Handles a submission reply for the whole list. Codes EYY8997 and 2045 fail every info, and
     * any other code except AAAAAAA makes them UNKNOWN. On AAAAAAA the signed body is validated,
     * its eBillBatchNo is stored on every info, and all infos become SUBMITED.
     */
    public static void parserCommon(List<NoteReceivableInfo> infos, String rspStr ) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = Parser.parseResponse(root);
        String code = rsp.getResponseCode();

        if("EYY8997".equals(code)||"2045".equals(code)){
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.FAIL, code, rsp.getResponseMessage());
        }else if (!"AAAAAAA".equals(code)) {
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.UNKNOWN, code, rsp.getResponseMessage());
        } else {
            String rspData = Signature.getInstance().validateSignedData(rspStr);

            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            String eBillBatchNo = body.getChildTextTrim("eBillBatchNo");
            for(NoteReceivableInfo info : infos){
                info.setRspserialno(eBillBatchNo);
            }
            infos.get(0).setRspserialno(eBillBatchNo);
            EBGNoteReceivableUtils.setPaymentState(infos, PaymentState.SUBMITED, "", ResManager.loadKDString("提交银企成功","QueryResultUtil_4",
                    "ebg-note-banks-spdb-dc", new Object[0]));
        }
    }

    /**
     * Linear search that returns the first info whose reserved1 equals the record's seqNo, or null
     * when none does. The caller skips records that get null.
     */
    private static NoteReceivableInfo selectReveivable(List<NoteReceivableInfo> infos, String seq) {
        //根据reserved1匹配提交信息
        for (NoteReceivableInfo info : infos) {
            if(info.getReserved1().equals(seq)){
                return info;
            }
        }
        return null;
    }


}
