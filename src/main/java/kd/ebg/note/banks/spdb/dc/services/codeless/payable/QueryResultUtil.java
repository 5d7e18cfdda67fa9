/*
 * Builds the signed PJ28 result query for a payable transaction batch and maps the bank's answers
 * onto NotePayableInfo payment states. parserCommon handles the submission response: it stores the
 * bank's eBillBatchNo as each info's response serial number and marks the infos submitted.
 * packerPayable later reads that serial number from the first info to ask for the result.
 * parserPayable then turns the per-row status codes into SUCCESS, FAIL, UNKNOWN or SUBMITED on
 * that first info. All three methods treat only the header code AAAAAAA as success.
 */
package kd.ebg.note.banks.spdb.dc.services.codeless.payable;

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
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

/**
 * 应付交易结果查询
 */
public class QueryResultUtil
{
    /**
     * Needs a non-empty array whose first element carries a batch number; the other elements are
     * ignored. An empty or null pageTag becomes begin number 1, and each page asks for 20 rows.
     */
    public static String packerPayable(NotePayableInfo[] infos, String pageTag)
    {
        Element root = new Element("body");
        // The batch number comes from parserCommon. Without it there is nothing to query, so the
        // request is refused before anything is signed.
        if (StringUtils.isEmpty(infos[0].getRspserialno())) {
            throw EBExceiptionUtil
                .serviceException(ResManager.loadKDString("批次号为空，无法同步结果", "QueryResultUtil_0", "ebg-note-banks-spdb-dc", new Object[0]));
        }
        JDomUtils.addChild(root, "transMasterID", BankBusinessConfig.getPayMasterID(infos[0].getDrawerAccNo()));

        JDomUtils.addChild(root, "eBillBatchNo", infos[0].getRspserialno());

        if(StringUtils.isEmpty(pageTag)){
            // 开始条数
            JDomUtils.addChild(root, "beginNumber", "1");
        }else{
            // 开始条数
            JDomUtils.addChild(root, "beginNumber", pageTag);
        }


        // 每页查询条数
        JDomUtils.addChild(root, "queryNumber", "20");


        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("PJ28", signedMsg);
    }

    /**
     * A failed header code marks every info UNKNOWN, not FAIL. Otherwise every list row is applied
     * in turn to infos.get(0). When several rows are returned, the last one decides the note
     * status, circulation status, bank reference and payment state.
     */
    public static void parserPayable(List<NotePayableInfo> infos, String rspStr)
    {
        // 解析头部
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = Parser.parseResponse(root);

        // 验签并解析业务相应结果
        String code = rsp.getResponseCode();
        if (!"AAAAAAA".equals(code)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, code, rsp.getResponseMessage());
        } else {
            // 验签并获取安全报文
            String rspData = Signature.getInstance().validateSignedData(rspStr);

            // 解析安全报文
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            Element lists = Check.checkNoNullChildElement(body, "lists");
            List<Element> rows=lists.getChildren("list");
            for (Element element :rows){
                String eBillStatus = element.getChildTextTrim("eBillStatus");
                String billCirulateFlag = element.getChildTextTrim("billCirulateFlag");
                infos.get(0).setNoteStatus(eBillStatus);
                infos.get(0).setCirStatus(billCirulateFlag);
                // 每次请求获取到的批次信息
                //交易状态
                String pcsStatusMsg = element.getChildTextTrim("pcsStatusMsg");
                //失败原因
                String failReason = element.getChildTextTrim("failReason");
                //业务流水号
                String businessSeqNo = element.getChildTextTrim("businessSeqNo");
                infos.get(0).setBankRefKey(businessSeqNo);
                //交易子状态
                String status = element.getChildTextTrim("status");

                //按交易类型判断
                if ("remit_cancle".equals(infos.get(0).getSubBizType())) {
                    if ("03".equals(pcsStatusMsg)){
                        if ("09".equals(status)||"07".equals(status)){
                            EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.SUCCESS, pcsStatusMsg, ResManager.loadKDString("交易成功", "QueryResultUtil_1", "ebg-note-banks-spdb-dc", new Object[0]));
                        }else if ("04".equals(status)||"05".equals(status)||"08".equals(status)){
                            EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.UNKNOWN, pcsStatusMsg, failReason);
                        }else{
                            EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.SUBMITED, pcsStatusMsg, failReason);
                        }
                    }else if ("05".equals(pcsStatusMsg)||"07".equals(pcsStatusMsg)){
                        EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.UNKNOWN, pcsStatusMsg, failReason);
                    }else if ("04".equals(pcsStatusMsg)){
                        EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.FAIL, failReason, failReason);
                    }
                }else{
                    // Here 03 counts as success only together with status 07 and sub type
                    // remit_revocation. For example, pcsStatusMsg 03 with status 07 and sub type
                    // remit_register passes every branch below and ends as SUBMITED.
                    if ("03".equals(pcsStatusMsg)&&"07".equals(status)&&"remit_revocation".equals(infos.get(0).getSubBizType())){// 交易成功
                        EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.SUCCESS, pcsStatusMsg, ResManager.loadKDString("交易成功", "QueryResultUtil_1", "ebg-note-banks-spdb-dc", new Object[0]));
                    }else if ("05".equals(pcsStatusMsg)&&"07".equals(status)){
                        EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.SUCCESS, pcsStatusMsg, ResManager.loadKDString("交易成功", "QueryResultUtil_1", "ebg-note-banks-spdb-dc", new Object[0]));
                    }else if ("04".equals(pcsStatusMsg)||"07".equals(pcsStatusMsg)||"08".equals(pcsStatusMsg)||"09".equals(pcsStatusMsg)){//交易失败
                        EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.FAIL, pcsStatusMsg, failReason);
                    }else if ("06".equals(pcsStatusMsg)){//拒绝签收
                        EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.FAIL, pcsStatusMsg, ResManager.loadKDString("对方拒绝签收", "QueryResultUtil_2", "ebg-note-banks-spdb-dc", new Object[0]));
                    }else{
                        // Unrecognized codes, including an empty pcsStatusMsg, keep the
                        // transaction in processing with an empty status code.
                        EBGNotePayableUtils.setPaymentState(infos.get(0), PaymentState.SUBMITED, "", ResManager.loadKDString("交易处理中", "QueryResultUtil_3", "ebg-note-banks-spdb-dc", new Object[0]));
                    }
                }
                // For remit_register, the row's bill package number and sub-bill range are copied
                // onto the first info.
                if("remit_register".equals(infos.get(0).getSubBizType())) {
                    String billPackageNo = element.getChildTextTrim("billPackageNo");
                    String sonBillRngLow = element.getChildTextTrim("sonBillRngLow");
                    String sonBillRngHight = element.getChildTextTrim("sonBillRngHight");
                    infos.get(0).setBillNo(billPackageNo);
                    infos.get(0).setStartNo(sonBillRngLow);
                    infos.get(0).setEndNo(sonBillRngHight);
                }
            }
        }
    }

    /**
     * Reads a submission response for the whole batch. EYY8997, EYY8992, EYY8842 and 020001215069
     * mark every info FAIL, and any other code except AAAAAAA marks them UNKNOWN. On success the
     * signed body is verified, and its eBillBatchNo is written to every info for packerPayable to
     * use later.
     */
    public static void parserCommon(List<NotePayableInfo> infos, String rspStr)
    {
        // 解析头部
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = Parser.parseResponse(root);

        // 解析响应结果
        String code = rsp.getResponseCode();
        if ("EYY8997".equals(code)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, code, rsp.getResponseMessage());
        } else if ("EYY8992".equals(code)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, code, rsp.getResponseMessage());
        } else if ("EYY8842".equals(code) || "020001215069".equals(code)) {
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.FAIL, code, rsp.getResponseMessage());
        } else if (!"AAAAAAA".equals(code)) {// 其它异常
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, code, rsp.getResponseMessage());
        } else {
            // 验签并获取安全报文
            String rspData = Signature.getInstance().validateSignedData(rspStr);

            // 解析安全报文
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            // 回写批次号和状态，初始设为处理中
            String eBillBatchNo = body.getChildTextTrim("eBillBatchNo");
            for (NotePayableInfo info : infos) {
                info.setRspserialno(eBillBatchNo);
            }
            // The state is only SUBMITED at this point; the final outcome comes from a later PJ28
            // query through parserPayable.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.SUBMITED, "", ResManager.loadKDString("提交银企成功", "QueryResultUtil_4", "ebg-note-banks-spdb-dc", new Object[0]));
        }
    }
}
