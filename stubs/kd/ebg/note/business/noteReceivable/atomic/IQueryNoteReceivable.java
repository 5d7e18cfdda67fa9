/* Stand-in for the host gateway platform: a result query the platform runs after a receivable transaction, page by page. */
package kd.ebg.note.business.noteReceivable.atomic;

import java.util.List;

import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.model.NoteReceivableInfo;

public interface IQueryNoteReceivable {

    String pack(BankNoteReceivableRequest request, String pageTag);

    List<NoteReceivableInfo> parse(BankNoteReceivableRequest request, String rspStr);

    boolean isNeedPage();

    String getFirstPageTag();

    String getNextPageTag(String rspStr, String pageTag);

    boolean isLastPage(String rspStr, String pageTag);
}
