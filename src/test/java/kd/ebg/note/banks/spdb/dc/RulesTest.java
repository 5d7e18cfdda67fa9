/*
 * Checks the rules under the jobs one service at a time: status mapping, row matching, failed
 * heads, paging, batch checks, request packing and master IDs. Each parser is fed a response built
 * here in the bank's packet layout, with its body signed through Signature so it can be read back
 * by Signature.validateSignedData. The shared context is set once to account A1 and version
 * SPDB_DC. The bank server must run, because signing goes through it. Tests that change bank
 * parameters remove them in finally, since the context is one shared object.
 */
package kd.ebg.note.banks.spdb.dc;

import static kd.ebg.note.common.entity.biz.status.PaymentState.FAIL;
import static kd.ebg.note.common.entity.biz.status.PaymentState.SUBMITED;
import static kd.ebg.note.common.entity.biz.status.PaymentState.SUCCESS;
import static kd.ebg.note.common.entity.biz.status.PaymentState.UNKNOWN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.banks.spdb.dc.services.codeless.detail.EndorseImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.payable.register.QueryRegisterImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.receivable.QueryReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.receivable.discount.CodelessDiscountImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.receivable.signin.CodelessSigninImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.util.Signature;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, fed with answers signed by the signature stand-in. */
class RulesTest {

    /**
     * Every request built here is for this account, and its number A1 is the key that the master
     * ID test looks up in payMasterIDs.
     */
    static final BankAcnt ACNT = new BankAcnt("A1", "Drawer Co");

    /**
     * EBContext.getContext returns one object, so the account and version set here stay for the
     * rest of the run, JobsTest included.
     */
    @BeforeAll
    static void startBank() throws Exception {
        TestBank.start();
        EBContext.getContext().setAcnt(ACNT);
        EBContext.getContext().setBankVersionID("SPDB_DC");
    }

    /**
     * A null body leaves the body element out entirely, which is how the error-head cases are
     * built. Reading such a packet through validateSignedData would throw from Check. Example:
     * response("E4", null) gives <packet><head><returnCode>E4</returnCode><returnMsg>bank says
     * no</returnMsg></head></packet>, and the message "bank says no" is fixed for every response.
     */
    static String response(String code, String body) {
        String signed = body == null ? "" : "<body><signature>" + Signature.getInstance().sign(body) + "</signature></body>";
        return "<packet><head><returnCode>" + code + "</returnCode><returnMsg>bank says no</returnMsg></head>" + signed + "</packet>";
    }

    /**
     * A successful packet holding one list row. seqNo is what the parsers match against a note,
     * and the other three values carry the codes that the mapping tests vary.
     */
    static String rows(String seqNo, String pcsStatusMsg, String status, String billCirulateFlag) {
        return response("AAAAAAA", "<body><totalNumber>1</totalNumber><lists><list><seqNo>" + seqNo + "</seqNo><pcsStatusMsg>" + pcsStatusMsg
                + "</pcsStatusMsg><status>" + status + "</status><billCirulateFlag>" + billCirulateFlag + "</billCirulateFlag></list></lists></body>");
    }

    /**
     * The row has sequence 0001 and flag TF0301, and the note has no bankSerialNo, so only the
     * sub-business type and the two codes vary.
     */
    static PaymentState payable(String subBizType, String pcsStatusMsg, String status) {
        NotePayableInfo info = new NotePayableInfo();
        info.setSubBizType(subBizType);
        kd.ebg.note.banks.spdb.dc.services.codeless.payable.QueryResultUtil.parserPayable(List.of(info), rows("0001", pcsStatusMsg, status, "TF0301"));
        return info.getPaymentState();
    }

    /**
     * Returns the note rather than its state, because the refusal case also checks isRefuse.
     */
    static NoteReceivableInfo receivable(String subBizType, String otherInfo, String pcsStatusMsg, String status, String billCirulateFlag) {
        NoteReceivableInfo info = new NoteReceivableInfo();
        info.setSubBizType(subBizType);
        info.setOtherInfo(otherInfo);
        info.setTotalSize(1);
        kd.ebg.note.banks.spdb.dc.services.codeless.receivable.QueryResultUtil.parserReveivable(List.of(info), rows("0001", pcsStatusMsg, status, billCirulateFlag));
        return info;
    }

    /**
     * The four string fields are the ones the batch checks compare. The amount is parsed by
     * BigDecimal, so "1E+1" is ten with scale -1, and draftAmount refers to the same BigDecimal.
     */
    static NoteReceivableInfo note(String operationCode, String otherInfo, String draftType, String isPayeeSameBank, String amount) {
        NoteReceivableInfo info = new NoteReceivableInfo();
        info.setOperationCode(operationCode);
        info.setOtherInfo(otherInfo);
        info.setDraftType(draftType);
        info.setIsPayeeSameBank(isPayeeSameBank);
        info.setAmount(new BigDecimal(amount));
        info.setDraftAmount(info.getAmount());
        return info;
    }

    /**
     * A packed request can be verified like a response because Packer puts the signed body in the
     * same body/signature layout. GBK matches the default charset of the context.
     */
    static Element signedBody(String packed) {
        return JDomUtils.string2Root(Signature.getInstance().validateSignedData(packed), "GBK");
    }

    /**
     * All remit_register cases have status 07, and there pcsStatusMsg 03 gives SUBMITED, 05 gives
     * SUCCESS, and 06 and 07 give FAIL. For remit_cancle with 03 the status decides: 09 SUCCESS,
     * 01 SUBMITED, 05 UNKNOWN. remit_revocation with 03 is already SUCCESS.
     */
    @Test
    void payableStatusCodesMapToStates() {
        assertEquals(SUCCESS, payable("remit_revocation", "03", "07"));
        assertEquals(SUBMITED, payable("remit_register", "03", "07"));
        assertEquals(SUCCESS, payable("remit_register", "05", "07"));
        assertEquals(FAIL, payable("remit_register", "07", "07"));
        assertEquals(FAIL, payable("remit_register", "06", "07"));
        assertEquals(SUCCESS, payable("remit_cancle", "03", "09"));
        assertEquals(UNKNOWN, payable("remit_cancle", "03", "05"));
        assertEquals(SUBMITED, payable("remit_cancle", "03", "01"));
        assertEquals(UNKNOWN, payable("remit_cancle", "07", "07"));
    }

    /**
     * For note_signin the meaning of pcsStatusMsg depends on otherInfo: with SU00, 07 is SUCCESS
     * and 06 is FAIL, but with SU01, 06 is SUCCESS and 05 is FAIL. For note_endorse with 03 the
     * status decides (09 FAIL, 01 SUBMITED, 04 UNKNOWN), while note_cancle with 03 and 09
     * succeeds. An empty pcsStatusMsg is expected to give UNKNOWN.
     */
    @Test
    void receivableStatusCodesMapToStates() {
        assertEquals(SUCCESS, receivable("note_signin", "SU00", "07", "07", "TF0301").getPaymentState());
        assertEquals(FAIL, receivable("note_signin", "SU00", "06", "07", "TF0301").getPaymentState());
        assertEquals(SUBMITED, receivable("note_signin", "SU00", "03", "07", "TF0301").getPaymentState());
        assertEquals(SUCCESS, receivable("note_signin", "SU01", "06", "07", "TF0301").getPaymentState());
        assertEquals(FAIL, receivable("note_signin", "SU01", "05", "07", "TF0301").getPaymentState());
        assertEquals(SUBMITED, receivable("note_endorse", null, "05", "07", "TF0302").getPaymentState());
        assertEquals(UNKNOWN, receivable("note_endorse", null, "05", "03", "TF0301").getPaymentState());
        assertEquals(UNKNOWN, receivable("note_cancle", null, "07", "07", "TF0301").getPaymentState());
        assertEquals(SUCCESS, receivable("note_cancle", null, "03", "09", "TF0301").getPaymentState());
        assertEquals(FAIL, receivable("note_endorse", null, "03", "09", "TF0301").getPaymentState());
        assertEquals(UNKNOWN, receivable("note_endorse", null, "03", "04", "TF0301").getPaymentState());
        assertEquals(SUBMITED, receivable("note_endorse", null, "03", "01", "TF0301").getPaymentState());
        assertEquals(UNKNOWN, receivable("note_endorse", null, "", "07", "TF0301").getPaymentState());
        // A refused endorsement is expected to set isRefuse to 1 as well as FAIL.
        NoteReceivableInfo refused = receivable("note_endorse", null, "06", "07", "TF0301");
        assertEquals(FAIL, refused.getPaymentState());
        assertEquals("1", refused.getIsRefuse());
    }

    @Test
    void rowsReachTheNoteWithTheirSequenceNumber() {
        NotePayableInfo first = new NotePayableInfo();
        first.setBankSerialNo("1");
        NotePayableInfo twelfth = new NotePayableInfo();
        twelfth.setBankSerialNo("12");
        // The row's seqNo 0012 is expected to reach the note whose bankSerialNo is the unpadded
        // 12. The receivable parser is expected to match seqNo 0002 to reserved1 0002.
        new QueryRegisterImpl().parse(new BankNotePayableRequest(ACNT, List.of(first, twelfth)), rows("0012", "08", "07", "TF0301"));
        NoteReceivableInfo one = note("10", "SU00", "AC01", "1", "1");
        one.setReserved1("0001");
        NoteReceivableInfo two = note("10", "SU00", "AC01", "1", "1");
        two.setReserved1("0002");
        kd.ebg.note.banks.spdb.dc.services.codeless.receivable.QueryResultUtil.parserReveivable(List.of(one, two), rows("0002", "09", "07", "TF0301"));

        // A note that no row matched is expected to keep a null state, not UNKNOWN.
        assertNull(first.getPaymentState());
        assertEquals(FAIL, twelfth.getPaymentState());
        assertNull(one.getPaymentState());
        assertEquals(FAIL, two.getPaymentState());
    }

    @Test
    void failedHeadCodesGiveFailUnknownOrAnError() {
        NotePayableInfo payable = new NotePayableInfo();
        // These cases give two outcomes for a failed head: EYY8842 and 2045 give FAIL, while E1
        // and E2 give UNKNOWN. The query services are also expected to copy the head code to
        // statusCode.
        kd.ebg.note.banks.spdb.dc.services.codeless.payable.QueryResultUtil.parserCommon(List.of(payable), response("EYY8842", null));
        assertEquals(FAIL, payable.getPaymentState());
        // The same note is reused, so this call must overwrite the FAIL left by the previous one.
        kd.ebg.note.banks.spdb.dc.services.codeless.payable.QueryResultUtil.parserCommon(List.of(payable), response("E1", null));
        assertEquals(UNKNOWN, payable.getPaymentState());
        NoteReceivableInfo receivable = new NoteReceivableInfo();
        kd.ebg.note.banks.spdb.dc.services.codeless.receivable.QueryResultUtil.parserCommon(List.of(receivable), response("2045", null));
        assertEquals(FAIL, receivable.getPaymentState());
        new QueryDiscountNoteReceivableImpl().parse(new BankNoteReceivableRequest(ACNT, List.of(receivable)), response("E2", null));
        assertEquals(UNKNOWN, receivable.getPaymentState());
        assertEquals("E2", receivable.getStatusCode());
        new QueryRegisterImpl().parse(new BankNotePayableRequest(ACNT, List.of(payable)), response("E3", null));
        assertEquals("E3", payable.getStatusCode());

        // The endorsement parser throws instead of marking notes, with the code and message joined
        // by a space. Each paging method gives null on a failed head, the same value it gives
        // after the last page.
        RuntimeException thrown = assertThrows(RuntimeException.class, () -> new EndorseImpl().parseNoteSides(response("E4", null)));
        assertEquals("E4 bank says no", thrown.getMessage());
        assertNull(new EndorseImpl().getNextPageTag(response("E4", null), "1"));
        assertNull(new QueryRegisterImpl().getNextPageTag(response("E4", null), "1"));
        assertNull(new QueryReceivableImpl().getNextPageTag(response("E4", null), "1"));
    }

    @Test
    void pagesAdvanceUntilTheTotalIsCovered() throws Exception {
        String total45 = response("AAAAAAA", "<body><totalNumber>45</totalNumber></body>");
        String total120 = response("AAAAAAA", "<body><totalNumber>120</totalNumber></body>");

        // The tag is the first row of the next page. With 45 rows and 20 per page the register and
        // receivable queries go 1, 21, 41 and then null, since 41 + 20 passes 45. The endorsement
        // query steps by 50, so 120 rows go 51, 101 and then null.
        assertEquals("21", new QueryRegisterImpl().getNextPageTag(total45, "1"));
        assertNull(new QueryRegisterImpl().getNextPageTag(total45, "41"));
        assertEquals("41", new QueryReceivableImpl().getNextPageTag(total45, "21"));
        assertNull(new QueryReceivableImpl().getNextPageTag(total45, "41"));
        assertEquals("101", new EndorseImpl().getNextPageTag(total120, "51"));
        assertNull(new EndorseImpl().getNextPageTag(total120, "101"));
        // With a null or empty tag, isLastPage is expected to be true even though 45 rows exist.
        // With tag 51 of 120 it is false.
        assertTrue(new QueryRegisterImpl().isLastPage(total45, null));
        assertTrue(new QueryReceivableImpl().isLastPage(total45, ""));
        assertFalse(new EndorseImpl().isLastPage(total120, "51"));

        // The input is 1.00 twenty times, then 2.00, so index 20 is the first note past a 20-row
        // page, and the test expects it synced as SUCCESS.
        List<NotePayableInfo> issued = JobsTest.run("issue", "amount=" + "1.00,".repeat(20) + "2.00");
        assertEquals(SUCCESS, issued.get(20).getPaymentState());
        assertEquals("200", issued.get(20).getEndNo());
    }

    @Test
    void batchesMustShareTypeAndResult() {
        NoteReceivableInfo bank = note("10", "SU00", "AC01", "1", "1");

        // A sign-in batch must agree in operationCode and otherInfo but may mix draftType and
        // isPayeeSameBank. A discount batch is the reverse: it may mix operationCode and otherInfo
        // but must agree in draftType and isPayeeSameBank. A breach is expected to throw rather
        // than return false.
        assertTrue(CodelessSigninImpl.checkBillType(List.of(bank, note("10", "SU00", "AC02", "0", "1"))));
        assertThrows(RuntimeException.class, () -> CodelessSigninImpl.checkBillType(List.of(bank, note("03", "SU00", "AC01", "1", "1"))));
        assertThrows(RuntimeException.class, () -> CodelessSigninImpl.checkBillType(List.of(bank, note("10", "SU01", "AC01", "1", "1"))));
        assertTrue(CodelessDiscountImpl.checkBillType(List.of(bank, note("03", "SU01", "AC01", "1", "1"))));
        assertThrows(RuntimeException.class, () -> CodelessDiscountImpl.checkBillType(List.of(bank, note("10", "SU00", "AC02", "1", "1"))));
        assertThrows(RuntimeException.class, () -> CodelessDiscountImpl.checkBillType(List.of(bank, note("10", "SU00", "AC01", "0", "1"))));
    }

    @Test
    void packedBodiesCarrySequenceNumbersAndTotals() {
        List<NoteReceivableInfo> notes = List.of(note("10", "SU00", "AC01", "1", "100.00"), note("10", "SU00", "AC01", "1", "1E+1"));
        // The sign-in total is 100.00 + 1E+1 = 110.00, because BigDecimal addition keeps the
        // larger scale, 2, and toPlainString writes no exponent. Packing is also expected to write
        // each list position, padded to four digits, into the note's reserved1, which the
        // receivable parser later matches.
        Element signin = signedBody(new CodelessSigninImpl().pack(new BankNoteReceivableRequest(ACNT, notes), null));
        NotePayableInfo issue = new NotePayableInfo();
        issue.setBankSerialNo("7");
        issue.setAmount(new BigDecimal("50.5"));
        // The register request instead pads the note's bankSerialNo, 7 to 0007, and its total
        // keeps the amount's own scale, 50.5.
        Element register = signedBody(new CodelessRegisterImpl().pack(new BankNotePayableRequest(ACNT, List.of(issue)), null));

        assertEquals("110.00", signin.getChildText("totalAmount"));
        assertEquals("0002", signin.getChild("lists").getChildren("list").get(1).getChildText("sequenceNo"));
        assertEquals("0002", notes.get(1).getReserved1());
        assertEquals("50.5", register.getChildText("totalAmount"));
        assertEquals("0007", register.getChild("lists").getChild("list").getChildText("sequenceNo"));
    }

    @Test
    void masterIdComesFromTheAccountElseFromMasterIds() {
        NoteReceivableInfo info = note("10", "SU00", "AC01", "1", "1");
        info.setSubmitSuccessTime(LocalDateTime.of(2026, 12, 1, 9, 0));
        info.setBankRefKey("42");
        BankNoteReceivableRequest request = new BankNoteReceivableRequest(ACNT, List.of(info));
        // masterIds serves only as the fallback. Both parameters are removed in finally because
        // every test shares the context.
        EBContext.getContext().getBankParameters().put("masterIds", "M0");
        try {
            EBContext.getContext().getBankParameters().put("payMasterIDs", "B2:M2");
            // payMasterIDs has no A1 pair here, so getPayMasterID returns null and the request is
            // expected to use M0 from masterIds. eBillBatchNo is expected as the submit date in
            // yyyyMMdd form followed by bankRefKey 42.
            Element fallback = signedBody(new QueryDiscountNoteReceivableImpl().pack(request, null));
            EBContext.getContext().getBankParameters().put("payMasterIDs", "B2:M2,A1:M1");
            // Now getPayMasterID skips B2:M2 and returns M1 from the A1:M1 pair.
            Element configured = signedBody(new QueryDiscountNoteReceivableImpl().pack(request, null));

            assertEquals("M0", fallback.getChildText("transMasterID"));
            assertEquals("2026120142", fallback.getChildText("eBillBatchNo"));
            assertEquals("M1", configured.getChildText("transMasterID"));
        } finally {
            EBContext.getContext().getBankParameters().remove("masterIds");
            EBContext.getContext().getBankParameters().remove("payMasterIDs");
        }
    }

    @Test
    void signatureRefusesATamperedBody() {
        String genuine = Signature.getInstance().sign("<body><a>1</a></body>");
        String other = Signature.getInstance().sign("<body><a>2</a></body>");
        // The signature has two parts split by a dot. The first part of one signature is joined to
        // the second part of another, and the verify call must refuse the result, which Signature
        // raises as a RuntimeException.
        String forged = other.split("\\.")[0] + "." + genuine.split("\\.")[1];

        // A packet with no head is enough here, since validateSignedData reads only
        // body/signature. It gives back exactly the body that was signed.
        assertEquals("<body><a>1</a></body>", Signature.getInstance().validateSignedData("<packet><body><signature>" + genuine + "</signature></body></packet>"));
        assertThrows(RuntimeException.class, () -> Signature.getInstance().validateSignedData("<packet><body><signature>" + forged + "</signature></body></packet>"));
    }
}
