/*
 * Runs each job end to end through HostRunner, the way the host calls the plug-in, against the
 * bank server TestBank starts, and checks the states, status codes, ranges and bill numbers the
 * jobs return. Tests chain jobs: issue or heldNote yields bill numbers, batch serials and
 * references that sign, endorse, discount and the sync and query jobs then take as input. The
 * server is started once for the whole run, so notes created by one test stay on it while later
 * tests run. Most tests use their own payee accounts; P1 is used by two tests.
 */
package kd.ebg.note.banks.spdb.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.note.business.HostRunner;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each job as the host runner joins the plug-in's classes, against the bank stand-in. */
class JobsTest {

    /**
     * The server must run before any job, since Signature reads signHost and signPort from the
     * bank parameters that TestBank fills in. TestBank starts it only once, so this class and
     * RulesTest share one server.
     */
    @BeforeAll
    static void startBank() throws Exception {
        TestBank.start();
    }

    /**
     * Builds the job's input map from "key=value" strings and casts HostRunner's result to the
     * list type the caller assigns it to; the element type is not checked, so a mismatch only
     * fails where an element is used. Each pair is split on "=" and only the first two pieces are
     * kept: "a=b=c" stores b, while "a" or "a=" has no second piece and throws
     * ArrayIndexOutOfBoundsException. A repeated key keeps its last value.
     */
    @SuppressWarnings("unchecked")
    static <T> List<T> run(String job, String... pairs) throws Exception {
        Map<String, String> in = new HashMap<>();
        for (String pair : pairs) {
            in.put(pair.split("=")[0], pair.split("=")[1]);
        }
        return (List<T>) HostRunner.run(job, in);
    }

    /** Issues a note the payee holds at once and returns its bill number. */
    static String heldNote(String payee) throws Exception {
        // Only one amount is given, so index 0 is the single issued note.
        List<NotePayableInfo> issued = run("issue", "amount=100.00", "payee=" + payee, "autoAccept=1", "autoReceive=1");
        return issued.get(0).getBillNo();
    }

    @Test
    void issueThenSyncGivesEachNoteItsBillAndRange() throws Exception {
        // A comma-separated amount issues two notes in one call, and the test takes index 1 as the
        // 50.50 note.
        List<NotePayableInfo> infos = run("issue", "amount=100.00,50.50");

        assertEquals(PaymentState.SUCCESS, infos.get(1).getPaymentState());
        assertEquals("CS02", infos.get(1).getNoteStatus());
        assertEquals("5050", infos.get(1).getEndNo());
        // Different bill numbers show that each note of the batch gets its own bill rather than
        // sharing one.
        assertNotEquals(infos.get(0).getBillNo(), infos.get(1).getBillNo());
    }

    @Test
    void payableSyncReadsTheBatchResult() throws Exception {
        List<NotePayableInfo> issued = run("issue", "amount=10.00");

        // The sync job is keyed by the batch serial that the issue job returned in rspserialno,
        // not by bill number.
        List<NotePayableInfo> synced = run("payable-sync", "batch=" + issued.get(0).getRspserialno());

        assertEquals(PaymentState.SUCCESS, synced.get(0).getPaymentState());
        assertEquals(issued.get(0).getBillNo(), synced.get(0).getBillNo());
    }

    @Test
    void signAndDeclineChangeTheNoteAndTheIssueResult() throws Exception {
        List<NotePayableInfo> issued = run("issue", "amount=10.00,20.00", "payee=P1");

        List<NoteReceivableInfo> signed = run("sign", "acct=P1", "bill=" + issued.get(0).getBillNo(), "amount=10.00");
        // This call differs from the one above only in its bill, its amount and result=SU01. The
        // request is still expected to succeed, but the note gets CS04 instead of CS03.
        List<NoteReceivableInfo> declined = run("sign", "acct=P1", "bill=" + issued.get(1).getBillNo(), "amount=20.00", "result=SU01");

        assertEquals(PaymentState.SUCCESS, signed.get(0).getPaymentState());
        assertEquals("CS03", signed.get(0).getNoteStatus());
        assertEquals("1000", signed.get(0).getEndNo());
        assertEquals(PaymentState.SUCCESS, declined.get(0).getPaymentState());
        assertEquals("CS04", declined.get(0).getNoteStatus());
        // Once one note of the batch has been declined, a sync of the issue batch is expected to
        // report FAIL with status code 06 for its first entry.
        List<NotePayableInfo> synced = run("payable-sync", "batch=" + issued.get(0).getRspserialno());
        assertEquals(PaymentState.FAIL, synced.get(0).getPaymentState());
        assertEquals("06", synced.get(0).getStatusCode());
    }

    @Test
    void endorseMovesTheNoteToTheEndorsee() throws Exception {
        String bill = heldNote("P2");

        List<NoteReceivableInfo> endorsed = run("endorse", "acct=P2", "bill=" + bill, "payee=P3");
        // P2 no longer holds the bill after the first endorsement, so this second endorsement is
        // expected as UNKNOWN carrying the bank's code ESB0006, not as FAIL or an exception.
        List<NoteReceivableInfo> again = run("endorse", "acct=P2", "bill=" + bill, "payee=P4");

        assertEquals(PaymentState.SUCCESS, endorsed.get(0).getPaymentState());
        assertEquals(PaymentState.UNKNOWN, again.get(0).getPaymentState());
        assertEquals("ESB0006", again.get(0).getStatusCode());
    }

    @Test
    void discountMarksTheNoteDiscounted() throws Exception {
        List<NoteReceivableInfo> discounted = run("discount", "acct=P5", "bill=" + heldNote("P5"));

        assertEquals(PaymentState.SUCCESS, discounted.get(0).getPaymentState());
        assertEquals("CS06", discounted.get(0).getNoteStatus());
    }

    @Test
    void receivableSyncReadsALaterState() throws Exception {
        String bill = heldNote("P6");
        List<NoteReceivableInfo> endorsed = run("endorse", "acct=P6", "bill=" + bill, "payee=P7");
        run("discount", "acct=P7", "bill=" + bill);

        // The sync is keyed by the endorse batch but is expected to return the note's later state,
        // CS06 from the discount by P7, not its state at endorsement.
        List<NoteReceivableInfo> synced = run("receivable-sync", "batch=" + endorsed.get(0).getRspserialno());

        assertEquals(PaymentState.SUCCESS, synced.get(0).getPaymentState());
        assertEquals("CS06", synced.get(0).getNoteStatus());
    }

    @Test
    void discountStatusFindsTheDiscountByItsReference() throws Exception {
        String bill = heldNote("P8");
        List<NoteReceivableInfo> discounted = run("discount", "acct=P8", "bill=" + bill);

        // The query is keyed by the bankRefKey the discount job returned. The next line's ref 1
        // matches no discount and is expected to come back as UNKNOWN with ESB0005 rather than as
        // an exception.
        List<NoteReceivableInfo> status = run("discount-status", "acct=P8", "ref=" + discounted.get(0).getBankRefKey());
        List<NoteReceivableInfo> unknown = run("discount-status", "acct=P8", "ref=1");

        assertEquals(PaymentState.SUCCESS, status.get(0).getPaymentState());
        assertEquals("110106", status.get(0).getNoteStatus());
        assertEquals(bill, status.get(0).getBillNo());
        assertEquals(PaymentState.UNKNOWN, unknown.get(0).getPaymentState());
        assertEquals("ESB0005", unknown.get(0).getStatusCode());
    }

    @Test
    void endorsementsAreNumberedFromTheLast() throws Exception {
        String bill = heldNote("P9");
        run("endorse", "acct=P9", "bill=" + bill, "payee=P10", "payeeName=Second");
        run("endorse", "acct=P10", "bill=" + bill, "payee=P11", "payeeName=Third");

        // The endorsements are expected in the order they happened, while resv1 counts back from
        // the newest. The first one, to P10 named Second, carries 2, and the later one, started by
        // P10, carries 1.
        List<NoteSidesInfo> sides = run("endorsements", "bill=" + bill);

        assertEquals(2, sides.size());
        assertEquals("2", sides.get(0).getResv1());
        assertEquals("Second", sides.get(0).getOpponentName());
        assertEquals("P10", sides.get(1).getInitiatorAcNo());
        assertEquals("1", sides.get(1).getResv1());
    }

    @Test
    void anUnknownBillGivesTheBanksError() throws Exception {
        // An unknown bill takes two paths. The sign job records the bank's code in the note as
        // UNKNOWN, while the endorsements job throws, with the code and the bank message joined by
        // a space.
        List<NoteReceivableInfo> signed = run("sign", "acct=P1", "bill=599");

        assertEquals(PaymentState.UNKNOWN, signed.get(0).getPaymentState());
        assertEquals("ESB0002", signed.get(0).getStatusCode());
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> run("endorsements", "bill=599"));
        assertEquals("ESB0002 unknown bill 599", thrown.getMessage());
    }
}
