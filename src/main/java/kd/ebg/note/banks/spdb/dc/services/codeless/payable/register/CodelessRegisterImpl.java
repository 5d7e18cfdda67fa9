/*
 * Builds the request that issues a batch of new electronic notes through the bank's PJ02
 * interface, and parses its response. pack turns the request's note infos into an XML body and
 * signs it. The header fields come from the first info, and the edraftList holds one entry per
 * info. For same-bank submissions it also stamps a batch number onto the infos. parse hands the
 * response to QueryResultUtil.parserCommon, and later status checks go through QueryRegisterImpl.
 */
package kd.ebg.note.banks.spdb.dc.services.codeless.payable.register;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.codeless.payable.QueryResultUtil;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.SameBankUtil;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.notePayable.util.EBGNotePayableUtils;
import kd.ebg.note.common.model.NotePayableInfo;

import org.jdom2.Element;

public class CodelessRegisterImpl extends AbstractNotePayableImpl {

    @Override
    public int getBatchSize() {
        return 500;
    }

   
    @Override
    public Class<? extends IQueryNotePayable> defaultQueryClass()
    {
        // A PJ02 submission is followed up with QueryRegisterImpl, which matches the returned
        // entries back to infos by the same four-digit sequence number built in pack.
        return QueryRegisterImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return "PJ02";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新票出票接口", "CodelessRegisterImpl_0", "ebg-note-banks-spdb-dc");
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest request, String param) {
        // The request must hold at least one info. Every header field and the same-bank decision
        // are read from infos[0], so an empty array throws ArrayIndexOutOfBoundsException, and the
        // other infos are not consulted for the header.
        NotePayableInfo[] infos = request.getNotePayableInfosAsArray();
        Element root = new Element("body");
        JDomUtils.addChild(root, "totalNumber", infos.length + "");
        JDomUtils.addChild(root, "totalAmount", this.getTotalAmount(infos));
        String acceptanceType = "00";

        JDomUtils.addChild(root, "acceptanceType", acceptanceType );
        //判断是否同行,赋值做规范
        String acceptorBankName = infos[0].getAcceptorBankName();
        // Only the result "1" takes the same-bank branch. Any other value, including null, falls
        // to the cross-bank case, which sends 01 and leaves batch numbers untouched.
        String sameBank = SameBankUtil.isSameBank(EBContext.getContext().getBankVersionID(), acceptorBankName);

        // Same-bank cases set eDraweringTxType and the batch number together, checked in this
        // order. Auto-receive plus auto-accept gives 03/3 for AC01 and 02/2 otherwise. Auto-accept
        // alone gives 02/2, an AC01 draft without auto-accept gives 02/2, and anything else gives
        // 01/1. For example, autoReceive "0", autoAccept "1" reaches the second case.
        if ("1".equals(sameBank)){
            if ("1".equals(infos[0].getAutoReceive()) && "1".equals(infos[0].getAutoAccept())){
                //同行自动签收且自动承兑时按票据类型赋值eDraweringTxType
                if("AC01".equals(infos[0].getDraftType())){ //电子银行承兑汇票
                    JDomUtils.addChild(root, "eDraweringTxType", "03");
                    EBGNotePayableUtils.setBatchNo(request.getNotePayableInfoList(),"3");
                }else { //商业汇票
                    JDomUtils.addChild(root, "eDraweringTxType", "02");
                    EBGNotePayableUtils.setBatchNo(request.getNotePayableInfoList(),"2");
                }
            }else if("1".equals(infos[0].getAutoAccept())) {
                //同行自动承兑流程--eDraweringTxType赋值02
                JDomUtils.addChild(root, "eDraweringTxType", "02");
                EBGNotePayableUtils.setBatchNo(request.getNotePayableInfoList(),"2");
            }else if("AC01".equals(infos[0].getDraftType())){
                JDomUtils.addChild(root, "eDraweringTxType", "02");
                EBGNotePayableUtils.setBatchNo(request.getNotePayableInfoList(),"2");
            }else {
                //其余同行流程均赋值01
                JDomUtils.addChild(root, "eDraweringTxType", "01");
                EBGNotePayableUtils.setBatchNo(request.getNotePayableInfoList(),"1");
            }
        }else {
            //跨行
            JDomUtils.addChild(root, "eDraweringTxType", "01");
        }
        JDomUtils.addChild(root, "eBillType", infos[0].getDraftType());
        JDomUtils.addChild(root, "acctNo",infos[0].getDrawerAccNo());
        JDomUtils.addChild(root, "eBillingType","01");

            // transMasterID is looked up by the request account's number, not taken from the
            // infos.
            JDomUtils.addChild(root, "transMasterID", BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo()));


        Element lists = new Element("lists");
        lists.setAttribute("name", "edraftList");
        JDomUtils.addChild(root, lists);


        for (int i = 0; i < infos.length; i++) {
            Element list = new Element("list");
            JDomUtils.addChild(lists, list);

            // The bank serial number must parse as an int, otherwise NumberFormatException is
            // thrown. It is zero-padded to four digits, so "7" becomes "0007".
            String seqNo = String.format("%04d", Integer.parseInt(infos[i].getBankSerialNo()));

            JDomUtils.addChild(list, "sequenceNo", seqNo); //票据序号 0001-9999
            // voteDate is always the system date at packing time, while expiryDate comes from each
            // info's due date.
            JDomUtils.addChild(list, "voteDate", LocalDateUtil.formatDate(LocalDate.now()));
            JDomUtils.addChild(list, "expiryDate",  LocalDateUtil.formatDate(infos[i].getDueDate()));
            JDomUtils.addChild(list, "unpackFlag", infos[i].getGrdBag()); //是否可分包
            JDomUtils.addChild(list, "acceptorAcctName", infos[i].getAcceptorAccName()); //承兑信息-户名
            JDomUtils.addChild(list, "acceptorAcctNo", infos[i].getAcceptorAccNo()); //承兑信息-账号
            JDomUtils.addChild(list, "acceptorBankNo", infos[i].getAcceptorBankCnaps()); //承兑信息-行号
            JDomUtils.addChild(list, "acceptorBankName", infos[i].getAcceptorBankName()); //      承兑信息-开户行行名
            JDomUtils.addChild(list, "eBillAmount", infos[i].getAmount().toPlainString()); //额面金额
            JDomUtils.addChild(list, "canTransferFlag", infos[i].getTransferFlag()); //能否转让标志
            JDomUtils.addChild(list, "ePayeeAcctName", infos[i].getPayeeAccName()); //收款人信息-户名
            JDomUtils.addChild(list, "ePayeeAcctNo", infos[i].getPayeeAccNo()); //收款人信息-账号
            JDomUtils.addChild(list, "ePayeeBankNo", infos[i].getPayeeBankCnaps()); //收款人信息-行号
            JDomUtils.addChild(list, "ePayeeBankName", infos[i].getPayeeBankName()); //  收款人信息-开户行名称


        }

        // The body is serialized without an XML declaration in the request charset. That string is
        // what gets signed, and the signed result is what Packer wraps under PJ02.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());

        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);

        return Packer.packToReqMsg("PJ02", signedMsg);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        // The request's own info list is passed to QueryResultUtil.parserCommon along with the raw
        // response, and that same list object is returned.
        QueryResultUtil.parserCommon(infos, rspStr);
        return infos;
    }

    /**
     * Sums all amounts starting from zero, and the result keeps the largest scale seen. For
     * example, 100.00 and 50.5 give "150.50".
     */
    String getTotalAmount(NotePayableInfo[] infos) {
        BigDecimal total = new BigDecimal("0");
        for (int i = 0; i < infos.length; i++) {
            total = total.add(infos[i].getAmount());
        }

        return total.toString();
    }

}
