/*
 * Synchronizes the state of issued notes by querying the bank's PJ28 interface page by page. pack
 * delegates request building to QueryResultUtil.packerPayable. parse checks the response header,
 * verifies the signature to obtain the body, and writes each returned entry onto the info whose
 * zero-padded serial number equals its seqNo. Paging starts at tag "1" and advances by 20 until
 * the bank's totalNumber is covered. After that, getNextPageTag returns null and isLastPage sees
 * an empty tag.
 */
package kd.ebg.note.banks.spdb.dc.services.codeless.payable.register;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.services.codeless.payable.QueryResultUtil;
import kd.ebg.note.banks.spdb.dc.services.util.Check;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.business.util.NoteStatusUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class QueryRegisterImpl extends AbstractQueryNotePayableImpl {

    private final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryRegisterImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "PJ28";
    }
    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("应付交易同步接口", "QueryPayableImpl_0", "ebg-note-banks-spdb-dc");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo)
    {
        return false;
    }

    
    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String param) {
        return QueryResultUtil.packerPayable(bankNotePayableRequest.getNotePayableInfosAsArray(), param);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
       
        // The response is read twice: first as-is for the header code, then, only on success, as
        // the body returned by Signature.validateSignedData.
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = Parser.parseResponse(root);

        String code = rsp.getResponseCode();
        //业务结果成功，查询相关信息
        if (!"AAAAAAA".equals(code))
        {
            // Any code other than "AAAAAAA" marks every info in the request UNKNOWN with the
            // bank's code and message, and no entries are read.
            EBGNotePayableUtils.setPaymentState(infos, PaymentState.UNKNOWN, code, rsp.getResponseMessage());
        }
        else
        {
            String rspData = Signature.getInstance().validateSignedData(rspStr);
            Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
            Element lists = Check.checkNoNullChildElement(body, "lists");
            List<Element> rows = lists.getChildren("list");
            for (Element element : rows) {
                String seqNo = element.getChildTextTrim("seqNo");//序号
                // Entries whose seqNo matches no info are skipped, and infos with no entry in this
                // response keep their current state.
                NotePayableInfo info = selectPayableInfo(infos, seqNo);
                if (info != null) {
                    String  eBillStatus = element.getChildTextTrim("eBillStatus"); //票况状态
                    //eBillStatus  关联  billCirulateFlag,billSituType
                    String billCirulateFlag = element.getChildTextTrim("billCirulateFlag");//票据流转标志
                    // Note and circulation status are stored before the payment-state decision
                    // below, because the fallback branch derives the payment state from the note
                    // status already set on the info.
                    info.setNoteStatus(eBillStatus);
                    info.setCirStatus(billCirulateFlag);
                    String   pcsStatusMsg= element.getChildTextTrim("pcsStatusMsg");//交易状态
                    String   failReason= element.getChildTextTrim("failReason");//失败原因
                    String businessSeqNo = element.getChildTextTrim("businessSeqNo");//批次号
                    info.setBankRefKey(businessSeqNo);
                    String billPackageNo = element.getChildTextTrim("billPackageNo");//票据包号
                    String sonBillRngLow = element.getChildTextTrim("sonBillRngLow");//子票区间起
                    String sonBillRngHight = element.getChildTextTrim("sonBillRngHight");//子票区间止
                    String voteDate = element.getChildTextTrim("voteDate");//出票日期
                    // voteDate is parsed as eight-digit yyyyMMdd only when present. An empty value
                    // leaves the issue date unchanged, and a malformed one throws
                    // DateTimeParseException.
                    if (!StringUtils.isEmpty(voteDate)) {
                        info.setIssueDate(LocalDate.parse(voteDate, DateTimeFormatter.ofPattern("yyyyMMdd")));
                    }
                    info.setBillNo(billPackageNo);
                    info.setStartNo(sonBillRngLow);
                    info.setEndNo(sonBillRngHight);
                    //交易状态为 04-核心出错 08-待签收 09-拒绝接收 时置为失败
                    if ("04".equals(pcsStatusMsg)|| "08".equals(pcsStatusMsg) ||"09".equals(pcsStatusMsg)){
                        EBGNotePayableUtils.setPaymentState(info,PaymentState.FAIL,pcsStatusMsg,failReason);
                    }else if ("06".equals(pcsStatusMsg)){
                        // Code 06 gives UNKNOWN with the bank's failure reason attached. Any code
                        // not listed here defers to NoteStatusUtils.parseOldNoteStatus with the
                        // info's obssid.
                        EBGNotePayableUtils.setPaymentState(info,PaymentState.UNKNOWN,pcsStatusMsg,failReason);
                    }else {
                        //根据票据状态 更新 交易状态
                        NoteStatusUtils.parseOldNoteStatus(Collections.singletonList(info), info.getObssid());//兼容老票状态接口
                    }
                }
            }
        }

        return infos;
    }
    /**
     * Linear search that returns the first info whose bank serial number, zero-padded to four
     * digits as in CodelessRegisterImpl.pack, equals seqNo. For example, serial "12" matches
     * "0012". Returns null when nothing matches, and a non-numeric serial throws
     * NumberFormatException.
     */
    public NotePayableInfo selectPayableInfo(List<NotePayableInfo> infos , String seqNo) {
        for (NotePayableInfo info : infos) {
            if (String.format("%04d", Integer.parseInt(info.getBankSerialNo())).equals(seqNo)) {
              return info;
            }
        }
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public boolean isNeedPage()
    {
        return true;

    }

    @Override
    public String getFirstPageTag()
    {
        return "1";
    }
    /**
     * 每页20笔，返回下一页的起始序号，已到末页时返回null
     * @param rspStr 银行响应查询结果
     * @param pageTag 当前页起始序号
     * @return 下一页起始序号
     */
    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = Parser.parseResponse(root);

        // A failed header code ends paging by returning null.
        if (!"AAAAAAA".equals(rsp.getResponseCode()))
        {
            return null;
        }
        String rspData = Signature.getInstance().validateSignedData(rspStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
        // totalNumber must be present and numeric, otherwise Integer.parseInt throws.
        String totalNumber = body.getChildTextTrim("totalNumber");
        Integer totalNo = Integer.parseInt(totalNumber);
        Integer page = Integer.parseInt(pageTag);
        // A page starting at p covers p to p+19. For totalNumber 45, tag "1" gives "21", "21"
        // gives "41", and "41" returns null because 60 >= 45.
        if(page+20-1 >= totalNo){
            return null;
        }else{
            return page+20 +"";
        }
    }

    /**
     * @param rspStr
     * @param pageTag "" or null
     * @return
     */
    @Override
    public boolean isLastPage(String rspStr, String pageTag) {

        // Only a null or empty tag counts as the last page, matching the null that getNextPageTag
        // returns once the total is covered. The response itself is not inspected.
        if (StringUtils.isEmpty(pageTag))
        {
            return true;
        }
        return false;
    }

}
