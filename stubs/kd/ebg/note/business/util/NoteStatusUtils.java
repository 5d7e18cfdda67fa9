/* Stand-in for the host gateway platform: derives a payable note's payment state from the note status the bank reported. */
package kd.ebg.note.business.util;

import java.util.List;

import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;

public class NoteStatusUtils {

    public static void parseOldNoteStatus(List<NotePayableInfo> infos, String obssid) {
        for (NotePayableInfo info : infos) {
            if (StringUtils.isEmpty(info.getNoteStatus())) {
                info.setPaymentState(PaymentState.SUBMITED);
                info.setStatusMsg("no note status yet");
            } else {
                info.setPaymentState(PaymentState.SUCCESS);
                info.setStatusMsg("note status " + info.getNoteStatus());
            }
            info.setStatusCode(info.getNoteStatus());
        }
    }
}
