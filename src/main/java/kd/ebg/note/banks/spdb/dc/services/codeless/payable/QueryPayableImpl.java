/*
 * Synchronises the result of a submitted payable note transaction (business code PJ28) by handing
 * request building and response parsing to QueryResultUtil. pack passes no page tag, so it always
 * asks for the first page. parse writes states straight into the request's own NotePayableInfo
 * list and returns that same list.
 */
package kd.ebg.note.banks.spdb.dc.services.codeless.payable;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.note.business.notePayable.atomic.AbstractQueryNotePayableImpl;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

/**
 * 应付交易结果同步
 */
public class QueryPayableImpl extends AbstractQueryNotePayableImpl {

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
        return ResManager.loadKDString("应付交易同步接口", "QueryPayableImpl_0", "ebg-note-banks-spdb-dc", new Object[0]);
    }

    @Override
    public boolean match(NotePayableInfo notePayableInfo) {
        return false;
    }

    @Override
    public String pack(BankNotePayableRequest bankNotePayableRequest, String pageTag) {
        // packerPayable reads only the first info's batch number and drawer account, so an empty
        // info array fails there.
        return QueryResultUtil.packerPayable(bankNotePayableRequest.getNotePayableInfosAsArray(), null);
    }

    @Override
    public List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr) {
        List<NotePayableInfo> infos = request.getNotePayableInfoList();
        QueryResultUtil.parserPayable(infos, rspStr);
        return infos;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }

}
