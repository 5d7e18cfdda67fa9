/* Stand-in for the host gateway platform: writes payment states onto receivable notes. */
package kd.ebg.note.business.noteReceivable.util;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NoteReceivableInfo;

public class EBGNoteReceivableUtils {

    public static void setPaymentState(List<NoteReceivableInfo> infos, PaymentState state, String code, String msg) {
        for (NoteReceivableInfo info : infos) {
            setPaymentState(info, state, code, msg);
        }
    }

    public static void setPaymentState(NoteReceivableInfo info, PaymentState state, String code, String msg) {
        info.setPaymentState(state);
        info.setStatusCode(code);
        info.setStatusMsg(msg);
    }
}
