/*
 * Queries the endorsement history (business code PJ24) of a bill package and sub-bill range, and
 * turns it into NoteSidesInfo records. getMessage drives a paging loop. It starts at begin number
 * "1" and builds and signs each request with pack, sends it through doBussiness, collects rows
 * with parseNoteSides and derives the next begin number with getNextPageTag. The loop ends when
 * isLastPage sees an empty tag. Both parsing methods check the header code and verify the signed
 * body on their own, so each page response is verified twice. Once all pages are gathered,
 * getMessage renumbers every record in reverse order.
 */
package kd.ebg.note.banks.spdb.dc.services.codeless.detail;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.noteDetail.atomic.AbstractNoteDetailImpl;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;

import org.jdom2.Element;

/**
 * 背书信息查询
 */
public class EndorseImpl extends AbstractNoteDetailImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(EndorseImpl.class);

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "PJ24";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新票背面信息查询", "EndorseImpl_0", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteDetailRequest noteDetailRequest) {
        return false;
    }

    /**
     * Builds the signed request body for one page. The master ID is looked up from the account
     * number of the current EBContext, the business type is fixed to ET05, and pageTag is sent as
     * the 1-based begin number. The page size of 50 sent here must match the step of 50 in
     * getNextPageTag, or rows would be skipped or fetched twice. The body is serialized without an
     * XML declaration in the request charset, then signed and wrapped as a PJ24 message.
     */
    public String pack(String billNo,String startNo,String endNo,String pageTag) {
        // 组织成报文元素
        Element root = new Element("body");
        JDomUtils.addChild(root, "transMasterID", BankBusinessConfig.getPayMasterID(EBContext.getContext().getAcnt().getAccNo()));
        JDomUtils.addChild(root, "eBillBusessType", "ET05");
        //票据包号
        JDomUtils.addChild(root, "billPackageNo", billNo);
        //子票区间开始子票
        JDomUtils.addChild(root, "sonBillRngLow", startNo);
        //子票区间终止子票
        JDomUtils.addChild(root,"sonBillRngHight",endNo);
        //开始条数
        JDomUtils.addChild(root, "beginNumber", pageTag);
        //每页查询条数
        JDomUtils.addChild(root, "queryNumber", "50");
        // 进行签名
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("PJ24", signedMsg);
    }

    @Override
    public String pack(BankNoteDetailRequest bankNoteDetailRequest, String pageTag) {
        return null;
    }

    @Override
    public List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr) {
        return null;
    }

    /**
     * Parses one page. A header code other than AAAAAAA throws a service exception carrying the
     * code and message. Otherwise the signed data is verified and each list entry is mapped to a
     * NoteSidesInfo with business code 10. A missing lists element or an empty list gives an empty
     * list, never null.
     */
    public List<NoteSidesInfo> parseNoteSides(String rspStr)
    {
        // 解析头部body中的内容
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = Parser.parseResponse(root);

        // 验签并解析业务相应结果
        if(!"AAAAAAA".equals(rsp.getResponseCode()))
        {
            String errorMsg = StringUtils.catWithSpace(new String[]{rsp.getResponseCode(),rsp.getResponseMessage()});
            throw EBExceiptionUtil.serviceException(errorMsg);
        }else {
            // 验签并获取安全报文
            String rspData = Signature.getInstance().validateSignedData(rspStr);

            // 解析安全报文
            Element body = JDomUtils.string2Root(rspData,RequestContextUtils.getCharset());

            List<NoteSidesInfo> detailInfos = new ArrayList<NoteSidesInfo>(16);

            Element lists=body.getChild("lists");
            if (lists==null){
                return detailInfos;
            }
            List<Element> rows=lists.getChildren("list");
            if (rows==null||rows.size()==0){
                return detailInfos;
            }
            for (int i=0;i<rows.size();i++){
                Element element=rows.get(i);
                NoteSidesInfo detailInfo = new NoteSidesInfo();
                //背书时间
                String busessDate=element.getChildTextTrim("busessDate");
                detailInfo.setSignDate(busessDate);
                //业务类型代码 10背书
                detailInfo.setBusinessCode("10");
                //申请人名称
                String applyName=element.getChildTextTrim("applyName");
                detailInfo.setInitiatorName(applyName);
                //申请人账号
                String applyAcctNo=element.getChildTextTrim("applyAcctNo");
                detailInfo.setInitiatorAcNo(applyAcctNo);
                //申请人开户行行号
                String applyBankNo=element.getChildTextTrim("applyBankNo");
                detailInfo.setInitiatorBankCnaps(applyBankNo);
                //票据收款人名称
                String ePayeeName=element.getChildTextTrim("ePayeeName");
                detailInfo.setOpponentName(ePayeeName);
                //票据收款人账号
                String ePayeeAcctNo=element.getChildTextTrim("ePayeeAcctNo");
                detailInfo.setOpponentAcNo(ePayeeAcctNo);
                //票据收款人开户行行号
                String ePayeeBankNo=element.getChildTextTrim("ePayeeBankNo");
                detailInfo.setOpponentBankCnaps(ePayeeBankNo);

                //应答标识为SU00时才收录
                String responseFlag=element.getChildTextTrim("responseFlag");
                // Only entries whose responseFlag is SU00 are returned; the others are filled in
                // and then dropped. Kept entries are added by reference, so the Resv1 and remark
                // set below still reach them.
                if ("SU00".equals(responseFlag)){
                    detailInfos.add(detailInfo);
                }

                // For now Resv1 holds the zero-based position within this page; getMessage
                // overwrites it once all pages are joined.
                detailInfo.setResv1(i+"");
                //备注
                String responserRemark=element.getChildTextTrim("responserRemark");
                detailInfo.setRemark(responserRemark);
            }
            return detailInfos;
        }
    }


    /**
     * Any exception from packing, sending or parsing, including a failed header code, is rethrown
     * as a service exception, so the caller gets either every page or no list at all.
     */
    public List<NoteSidesInfo> getMessage(String billNo,String startNo,String endNo){
        String rspStr="";
        List<NoteSidesInfo> list = new ArrayList<NoteSidesInfo>(16);
        try{
            String tag = getFirstPageTag();
            // The loop always sends at least one request. It stops once getNextPageTag returns
            // null, which happens on a failed header code or when the current page reaches
            // totalNumber.
            do {
                String rqstStr = pack(billNo,startNo,endNo,tag);
                rspStr = doBussiness(rqstStr);
                list.addAll(parseNoteSides(rspStr));
                tag = getNextPageTag(rspStr, tag);
            } while (!isLastPage(rspStr, tag));
        }catch (Exception e){
            throw EBExceiptionUtil.serviceException(e);
        }
        // Resv1 is renumbered downward from the total count. With three records, the first gets 3,
        // the second 2 and the last 1.
        for (int i=0;i<list.size();i++){
            NoteSidesInfo info=list.get(i);
            info.setResv1((list.size()-i) +"");
        }
        return list;
    }

    /**
     * Only the tag is checked. A null or empty tag means no further page, which is how
     * getNextPageTag marks the end.
     */
    public boolean isLastPage(String rspStr, String pageTag) {
        if (StringUtils.isEmpty(pageTag)) {
            return true;
        }
        return false;
    }

    public String getFirstPageTag() {
        return "1";
    }

    /**
     * Each page covers 50 rows from its begin number, so the page is the last one when begin + 49
     * reaches totalNumber. Example with totalNumber 120: begin 1 covers up to 50 and gives 51,
     * begin 51 covers up to 100 and gives 101, and begin 101 covers up to 150 and returns null, so
     * three pages are fetched.
     */
    public String getNextPageTag(String rspStr, String pageTag) {
        //请求开始条数
        // 解析头部body中的内容
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = Parser.parseResponse(root);

        // 验签并解析业务相应结果
        if(!"AAAAAAA".equals(rsp.getResponseCode()))
        {
            // A non-success code ends paging here instead of throwing. In getMessage,
            // parseNoteSides has already thrown for that response.
            return null;
        }else{
            // 验签并获取安全报文
            String rspData = Signature.getInstance().validateSignedData(rspStr);

            // 解析安全报文
            Element body = JDomUtils.string2Root(rspData,RequestContextUtils.getCharset());
            String totalNumber=body.getChildTextTrim("totalNumber");
            // A missing or non-numeric totalNumber makes parseInt throw NumberFormatException,
            // which getMessage wraps in a service exception.
            Integer totalNo=Integer.parseInt(totalNumber);
            Integer page=Integer.parseInt(pageTag);
            if ((page+50-1)>=totalNo){
                return null;
            }else{
                return page+50+"";
            }
        }
    }

}
