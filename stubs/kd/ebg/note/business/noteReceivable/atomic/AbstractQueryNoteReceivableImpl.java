/* Stand-in for the host gateway platform: the base of a receivable result query; by default a single page. */
package kd.ebg.note.business.noteReceivable.atomic;

import kd.ebg.note.common.model.NoteReceivableInfo;

public abstract class AbstractQueryNoteReceivableImpl implements IQueryNoteReceivable {

    public abstract int getBatchSize();

    public abstract String getDeveloper();

    public abstract String getBizCode();

    public abstract String getBizDesc();

    public abstract boolean match(NoteReceivableInfo noteReceivableInfo);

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
