/* Stand-in for the host gateway platform: the base of a payable note transaction the platform loads. */
package kd.ebg.note.business.notePayable.atomic;

import java.util.List;

import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractNotePayableImpl {

    public abstract int getBatchSize();

    public abstract Class<? extends IQueryNotePayable> defaultQueryClass();

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract boolean match(NotePayableInfo notePayableInfo);

    public abstract String pack(BankNotePayableRequest request, String param);

    public abstract List<NotePayableInfo> parse(BankNotePayableRequest request, String rspStr);
}
