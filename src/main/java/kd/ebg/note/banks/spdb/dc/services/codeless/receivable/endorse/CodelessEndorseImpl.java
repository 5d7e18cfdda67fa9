/*
 * Builds and reads the bank's PJ12 endorsement request for a batch of notes receivable. pack
 * writes a header with count, total amount, master ID and the first note's remark. It adds one
 * list entry per note, with the request account as endorser and the note's payee as endorsee, then
 * signs the body and wraps it with the PJ12 code. Each array entry gets its sequence number in
 * reserved1, and parse passes the request's note list and the response to
 * QueryResultUtil.parserCommon and returns that list.
 */
package kd.ebg.note.banks.spdb.dc.services.codeless.receivable.endorse;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.BankBusinessConfig;
import kd.ebg.note.banks.spdb.dc.services.codeless.receivable.QueryReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.receivable.QueryResultUtil;
import kd.ebg.note.banks.spdb.dc.services.util.Packer;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.banks.spdb.dc.services.util.Utils;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

/**
 * 浦发银行无码背书接口
 */

public class CodelessEndorseImpl extends AbstractNoteReceivableImpl {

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
        return "PJ12";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新票背书接口", "CodelessEndorseImpl_0", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String reserved)
    {
        // The entries come from getNotePayableInfosAsArray, while totalAmount below is computed
        // from getNoteReceivableInfos. The remark is read from infos[0], so the array must not be
        // empty.
        NoteReceivableInfo[] infos = request.getNotePayableInfosAsArray();

        BankAcnt acnt = request.getAcnt();

        Element root = new Element("body");
        JDomUtils.addChild(root, "totalNumber", infos.length + "");
        JDomUtils.addChild(root, "totalAmount", Packer.getTotalAmount(request.getNoteReceivableInfos()));
        JDomUtils.addChild(root, "transMasterID", BankBusinessConfig.getPayMasterID(acnt.getAccNo()));
        JDomUtils.addChild(root, "remark", infos[0].getExplanation());

        Element lists = new Element("lists");
        lists.setAttribute("name", "edraftList");
        JDomUtils.addChild(root, lists);
        for (int i = 0; i < infos.length; i++)
        {
            Element list = new Element("list");
            JDomUtils.addChild(lists, list);
            // Sequence numbers are 1-based and padded by Utils.padWithZero. The value is also kept
            // in reserved1 on the note.
            String seq = Utils.padWithZero(i + 1);
            infos[i].setReserved1(seq);
            JDomUtils.addChild(list, "sequenceNo", seq);
            JDomUtils.addChild(list, "billPackageNo", infos[i].getBillNo());
            String startNo = infos[i].getStartNo();
            String endNo = infos[i].getEndNo();
            // Unlike the discount request, the sub-bill range is always sent from the note's start
            // and end numbers, with no grdBag check.
            JDomUtils.addChild(list, "sonBillRngLow", startNo);
            JDomUtils.addChild(list, "sonBillRngHight", endNo);
            JDomUtils.addChild(list, "eBillAmount", infos[i].getDraftAmount().toString());
            JDomUtils.addChild(list, "applyAmount", infos[i].getAmount().toString());
            // The endorser name and number come from the request account, but its bank number
            // comes from the note's drawer CNAPS code.
            JDomUtils.addChild(list, "endorsederAcctName", acnt.getAccName());
            JDomUtils.addChild(list, "endorsederAcctNo", acnt.getAccNo());
            JDomUtils.addChild(list, "endorsederBankNo", infos[i].getDrawerBankCnaps());
            JDomUtils.addChild(list, "canTransferFlag", infos[i].getTransferFlag());

            // The apply date is the current date at pack time, not a date from the note, so
            // packing the same batch on another day sends a different value.
            JDomUtils.addChild(list, "endorsedApplyDate", LocalDateUtil.formatDate(LocalDate.now()));
            JDomUtils.addChild(list, "endorsedeeAcctName", infos[i].getPayeeAccName());
            JDomUtils.addChild(list, "endorsedeeAcctNo", infos[i].getPayeeAccNo());
            JDomUtils.addChild(list, "endorsedeeBankNo", infos[i].getPayeeBankCnaps());
            JDomUtils.addChild(list, "endorsedeeBankName", infos[i].getPayeeBankName());
            // The unified social credit code element is added with no value.
            JDomUtils.addChild(list, "endorsedeeUnfSocCrdtNo");
        }


        // The body is serialized without an XML declaration in the request's charset and signed.
        // The signed text is then wrapped by Packer with the PJ12 code.
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
        Signature sign =  Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("PJ12", signedMsg);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rspStr) {
        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();
        QueryResultUtil.parserCommon(infos,rspStr);
        return  infos;
    }
}
