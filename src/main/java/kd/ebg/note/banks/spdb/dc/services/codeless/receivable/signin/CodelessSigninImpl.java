/*
 * Builds the signed request for business code PJ06, which signs or declines a batch of up to 200
 * receivable notes, and reads the bank's answer back into those notes. The batch-level fields are
 * taken from the first note and each note gets its own list entry. checkBillType runs before any
 * XML is built and rejects a batch whose notes differ in operation code or sign result. parse
 * hands the raw response to QueryResultUtil.parserCommon, which updates the request's note
 * objects, and then returns that same list.
 */
package kd.ebg.note.banks.spdb.dc.services.codeless.receivable.signin;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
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

public class CodelessSigninImpl extends AbstractNoteReceivableImpl {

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
        return "PJ06";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("新票签收接口", "CodelessSigninImpl_0", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }

    @Override
    public String pack(BankNoteReceivableRequest request, String transactionNum) {
        NoteReceivableInfo[] infos = request.getNotePayableInfosAsArray();
        // The first note's operation code decides the business type for the whole batch, so an
        // empty array fails here with an index exception.
        String code = infos[0].getOperationCode();
        String busSty = "";
        // Codes 10, 03, 02 and 20 map to BC07, BC03, BC02 and BC13. Any other code throws before
        // the batch is checked, so a mixed batch with an unsupported first code reports the
        // unsupported type.
        if ("10".equals(code)) {
            busSty = "BC07";
        } else if ("03".equals(code)) {
            busSty = "BC03";
        } else if ("02".equals(code)) {
            busSty = "BC02";
        } else if ("20".equals(code)) {
            busSty = "BC13";
        } else {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("暂不支持签收类型：%s", "CodelessSigninImpl_1", "ebg-note-banks-spdb-dc", new Object[0]), code));
        }

        // The boolean result is ignored, because a mismatch throws instead of returning false.
        checkBillType(request.getNoteReceivableInfos());

        Element root = new Element("body");
        JDomUtils.addChild(root, "transMasterID", BankBusinessConfig.getPayMasterID(request.getAcnt().getAccNo()));
        JDomUtils.addChild(root, "totalNumber", infos.length + "");
        JDomUtils.addChild(root, "totalAmount", Packer.getTotalAmount(request.getNoteReceivableInfos()));
        JDomUtils.addChild(root, "signEBillBusinessType", busSty);
        JDomUtils.addChild(root, "signatureDate", LocalDateUtil.formatDate(LocalDate.now()));
        // signResult, signer name, account and city all come from the first note only.
        JDomUtils.addChild(root, "signResult", infos[0].getOtherInfo());
        JDomUtils.addChild(root, "signerType", "RC01");
        JDomUtils.addChild(root, "signerAcctName", infos[0].getDrawerAccName());
        JDomUtils.addChild(root, "acctNo", infos[0].getDrawerAccNo());
        JDomUtils.addChild(root, "signerAddress", infos[0].getDrawerAccCity());

        // A sign result of SU01 adds the reason CP06 and a remark. The remark falls back to a
        // resource-bundle text when the note's explanation is empty.
        if ("SU01".equals(infos[0].getOtherInfo())) {
            JDomUtils.addChild(root, "noPayReason", "CP06");
            if (StringUtils.isEmpty(infos[0].getExplanation())) {
                JDomUtils.addChild(root, "noPayRemark", ResManager.loadKDString("拒签", "CodelessSigninImpl_2", "ebg-note-banks-spdb-dc", new Object[0]));
            } else {
                JDomUtils.addChild(root, "noPayRemark", infos[0].getExplanation());
            }
        }

        JDomUtils.addChild(root, "signerRemake", infos[0].getExplanation());

        Element lists = new Element("lists");
        lists.setAttribute("name", "edraftList");
        JDomUtils.addChild(root, lists);

        for (int i = 0; i < infos.length; i++) {
            Element list = new Element("list");
            JDomUtils.addChild(lists, list);

            // The 1-based position is padded by Utils.padWithZero, so the first note gets
            // padWithZero(1). The same value is stored in the note's reserved1 field, so the note
            // keeps the sequence number it was sent with.
            String seq = Utils.padWithZero(i + 1);
            infos[i].setReserved1(seq);
            JDomUtils.addChild(list, "sequenceNo", seq);
            JDomUtils.addChild(list, "eBillBusinessId", infos[i].getBankRefKey());
            JDomUtils.addChild(list, "billPackageNo", infos[i].getBillNo());

            String startNo = infos[i].getStartNo();
            String endNo = infos[i].getEndNo();
            JDomUtils.addChild(list, "sonBillRngLow", startNo);
            JDomUtils.addChild(list, "sonBillRngHight", endNo);
            JDomUtils.addChild(list, "eBillAmount", infos[i].getAmount().toString());
            JDomUtils.addChild(list, "unconditionalPayConsign", "CC00");
        }

        // The XML is serialized without a declaration in the request charset, and that exact text
        // is what gets signed. Any change to root after this point would not be signed.
        String charset = RequestContextUtils.getCharset();
        String srcSign = JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
        Signature sign = Signature.getInstance();
        String signedMsg = sign.sign(srcSign);
        return Packer.packToReqMsg("PJ06", signedMsg);
    }

    @Override
    public List<NoteReceivableInfo> parse(final BankNoteReceivableRequest request, final String rspXml) {

        List<NoteReceivableInfo> infos = request.getNoteReceivableInfos();

        QueryResultUtil.parserCommon(infos, rspXml);

        return infos;
    }

    /**
     * The first note's operation code and otherInfo are compared with equals against every note,
     * including the first. A null value on the first note therefore throws a NullPointerException,
     * and an empty list throws an index exception. The method either returns true or throws a
     * service exception.
     */
    public static boolean checkBillType(List<NoteReceivableInfo> infos) {
        // 查看批次内所有票据交易类型是否一致
        String billType = infos.get(0).getOperationCode();
        String otherInfo = infos.get(0).getOtherInfo();
        for (NoteReceivableInfo info : infos) {
            if (!billType.equals(info.getOperationCode())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同一批次中签收类型应该一致。", "CodelessSigninImpl_5", "ebg-note-banks-spdb-dc", new Object[0]));
            }
            if (!otherInfo.equals(info.getOtherInfo())) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同一批次中应该同时为签收或者拒签。", "CodelessSigninImpl_6", "ebg-note-banks-spdb-dc", new Object[0]));
            }
        }
        return true;
    }
}
