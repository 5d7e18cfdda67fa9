/* Stand-in for the host gateway platform: the base of a note detail query; doBussiness sends a message to the bank through the host runner. */
package kd.ebg.note.business.noteDetail.atomic;

import java.util.List;

import kd.ebg.note.business.HostRunner;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.common.entity.biz.notedetail.Detail;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;

public abstract class AbstractNoteDetailImpl {

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract boolean match(NoteDetailRequest noteDetailRequest);

    public abstract String pack(BankNoteDetailRequest bankNoteDetailRequest, String pageTag);

    public abstract List<Detail> parse(BankNoteDetailRequest bankNoteDetailRequest, String rspStr);

    protected String doBussiness(String request) {
        return HostRunner.send(request);
    }
}
