/* Stand-in for the host gateway platform: writes batch numbers and payment states onto payable notes. */
package kd.ebg.note.business.notePayable.util;

import java.util.List;

import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class EBGNotePayableUtils {

    public static void setBatchNo(List<NotePayableInfo> infos, String batchNo) {
        for (NotePayableInfo info : infos) {
            info.setBatchNo(batchNo);
        }
    }

    public static void setPaymentState(List<NotePayableInfo> infos, PaymentState state, String code, String msg) {
        for (NotePayableInfo info : infos) {
            setPaymentState(info, state, code, msg);
        }
    }

    public static void setPaymentState(NotePayableInfo info, PaymentState state, String code, String msg) {
        info.setPaymentState(state);
        info.setStatusCode(code);
        info.setStatusMsg(msg);
    }
}
