/*
 * Queries the results of a submitted receivable batch (business code PJ28) one page at a time.
 * pack hands the request's info array and the current start number to QueryResultUtil to build the
 * request. parse lets QueryResultUtil write statuses onto the request's own info list.
 * getNextPageTag reads the bank's total count and moves the start number forward in steps of 20,
 * beginning at "1". isLastPage stops paging once that tag is empty.
 */
package kd.ebg.note.banks.spdb.dc.services.codeless.receivable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.services.util.Parser;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.noteReceivable.atomic.AbstractQueryNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class QueryReceivableImpl extends AbstractQueryNoteReceivableImpl {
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
        return ResManager.loadKDString("应收交易同步","QueryReceivableImpl_0",
                "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NoteReceivableInfo noteReceivableInfo) {
        return false;
    }
    @Override
    public String pack(BankNoteReceivableRequest bankNoteReceivableRequest, String beginNumber) {
        NoteReceivableInfo[] infos = bankNoteReceivableRequest.getNotePayableInfosAsArray();

        return QueryResultUtil.packerReveivable(infos, beginNumber);
    }

    @Override
    public List<NoteReceivableInfo> parse(BankNoteReceivableRequest bankNoteReceivableRequest, String rspStr) {
        // The list is updated in place, so the list returned is the same object the request holds.
        List<NoteReceivableInfo> infos = bankNoteReceivableRequest.getNoteReceivableInfos();

        QueryResultUtil.parserReveivable(infos, rspStr);

        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public boolean isNeedPage() {
        return true;
    }

    @Override
    public String getFirstPageTag() {
        return "1";
    }

    @Override
    public String getNextPageTag(String rspStr, String pageTag) {
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = Parser.parseResponse(root);
        String code = rsp.getResponseCode();
        // Any response code other than AAAAAAA ends paging here, before the signed body is read.
        if (!"AAAAAAA".equals(code)) {
            return null;
        }
        String rspData = Signature.getInstance().validateSignedData(rspStr);
        Element body = JDomUtils.string2Root(rspData, RequestContextUtils.getCharset());
        String totalNumber = body.getChildTextTrim("totalNumber");
        Integer totalNo = Integer.parseInt(totalNumber);
        Integer page = Integer.parseInt(pageTag);
        // The step of 20 matches the queryNumber that QueryResultUtil sends. With totalNumber 45:
        // page 1 reaches 20, giving "21"; page 21 reaches 40, giving "41"; page 41 would reach 60,
        // which is at least 45, so null is returned.
        if (page + 20 - 1 >= totalNo)
        {
            return null;
        }
        return page + 20 + "";
    }

    @Override
    public boolean isLastPage(String rspStr, String pageTag) {
        // A null or empty tag, which getNextPageTag returns after the last page, marks the end.
        if (StringUtils.isEmpty(pageTag)) {
            return true;
        } else {
            return false;
        }
    }
}
