/* Stand-in for the host gateway platform: a result query the platform runs after a payable transaction, page by page. */
package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public interface IQueryNotePayable {

    String pack(BankNotePayableRequest request, String pageTag);

    List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr);

    boolean isNeedPage();

    String getFirstPageTag();

    String getNextPageTag(String rspStr, String pageTag);

    boolean isLastPage(String rspStr, String pageTag);
}
