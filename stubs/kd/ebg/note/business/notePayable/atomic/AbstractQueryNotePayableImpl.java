/* Stand-in for the host gateway platform: the base of a payable result query; by default a single page. */
package kd.ebg.note.business.notePayable.atomic;

import kd.ebg.note.common.model.NotePayableInfo;

public abstract class AbstractQueryNotePayableImpl implements IQueryNotePayable {

    public abstract int getBatchSize();

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract boolean match(NotePayableInfo notePayableInfo);

    public boolean isNeedPage() {
        return false;
    }

    public String getFirstPageTag() {
        return null;
    }

    public String getNextPageTag(String rspStr, String pageTag) {
        return null;
    }

    public boolean isLastPage(String rspStr, String pageTag) {
        return true;
    }
}
