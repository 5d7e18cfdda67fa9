/*
 * Stand-in for the host gateway platform: plays the host for one job. It sets the context
 * (account, bank version, charset, bank parameters), creates the plug-in's class, fills the
 * request from key=value arguments, runs pack, sends the message to the bank, hands the answer to
 * parse and, after a submission, runs the result query the class names, page by page.
 * Settings come from system properties: bankHost, bankPort, signHost, signPort (this machine,
 * port 18600 by default), charset, payMasterIDs and masterIds. The job "bank" starts the bank
 * stand-in on bankHost:bankPort.
 */
package kd.ebg.note.business;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.note.banks.spdb.dc.services.codeless.detail.EndorseImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.payable.QueryPayableImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.payable.register.CodelessRegisterImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.receivable.QueryReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.receivable.discount.CodelessDiscountImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.receivable.endorse.CodelessEndorseImpl;
import kd.ebg.note.banks.spdb.dc.services.codeless.receivable.signin.CodelessSigninImpl;
import kd.ebg.note.banks.spdb.dc.services.note.receivable.discount.QueryDiscountNoteReceivableImpl;
import kd.ebg.note.banks.spdb.dc.services.util.Utils;
import kd.ebg.note.business.notePayable.atomic.AbstractNotePayableImpl;
import kd.ebg.note.business.notePayable.atomic.IQueryNotePayable;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;
import kd.ebg.note.business.noteReceivable.atomic.AbstractNoteReceivableImpl;
import kd.ebg.note.business.noteReceivable.atomic.IQueryNoteReceivable;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.common.entity.biz.notedetail.NoteSidesInfo;
import kd.ebg.note.common.entity.biz.status.PaymentState;
import kd.ebg.note.common.model.NotePayableInfo;
import kd.ebg.note.common.model.NoteReceivableInfo;

import standin.bank.BankServer;

public class HostRunner {

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static void main(String[] args) throws Exception {
        Map<String, String> parameters = EBContext.getContext().getBankParameters();
        for (String name : new String[] {"bankHost", "signHost", "bankPort", "signPort", "payMasterIDs", "masterIds"}) {
            String fallback = name.endsWith("Host") ? "localhost" : name.endsWith("Port") ? "18600" : null;
            if (System.getProperty(name, fallback) != null) {
                parameters.put(name, System.getProperty(name, fallback));
            }
        }
        EBContext.getContext().setCharset(System.getProperty("charset", "GBK"));
        if (args.length > 0 && "bank".equals(args[0])) {
            new BankServer(parameters.get("bankHost"), Integer.parseInt(parameters.get("bankPort")));
            System.out.println("bank stand-in listening on " + parameters.get("bankHost") + ":" + parameters.get("bankPort"));
            Thread.currentThread().join();
        }
        Map<String, String> input = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            input.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        try {
            for (Object result : run(args.length > 0 ? args[0] : "", input)) {
                System.out.println(describe(result));
            }
        } catch (RuntimeException e) {
            System.out.println("error: " + e.getMessage());
        }
    }

    /** Runs one job and returns what parse gave back. */
    public static List<?> run(String job, Map<String, String> in) throws Exception {
        EBContext.getContext().setBankVersionID("SPDB_DC");
        BankAcnt acnt = new BankAcnt(in.getOrDefault("acct", "6224000000000001"), in.getOrDefault("acctName", "Drawer Co"));
        EBContext.getContext().setAcnt(acnt);
        switch (job) {
            case "issue":
                return payable(new CodelessRegisterImpl(), new BankNotePayableRequest(acnt, issueNotes(in, acnt)));
            case "payable-sync":
                NotePayableInfo payable = new NotePayableInfo();
                payable.setRspserialno(in.get("batch"));
                payable.setDrawerAccNo(acnt.getAccNo());
                payable.setSubBizType(in.getOrDefault("type", "remit_register"));
                return query(new QueryPayableImpl(), new BankNotePayableRequest(acnt, List.of(payable)));
            case "sign":
                return receivable(new CodelessSigninImpl(), new BankNoteReceivableRequest(acnt, notes(in, acnt, "note_signin")));
            case "endorse":
                return receivable(new CodelessEndorseImpl(), new BankNoteReceivableRequest(acnt, notes(in, acnt, "note_endorse")));
            case "discount":
                return receivable(new CodelessDiscountImpl(), new BankNoteReceivableRequest(acnt, notes(in, acnt, "note_discount")));
            case "receivable-sync":
                List<NoteReceivableInfo> infos = new ArrayList<>();
                for (int i = 1; i <= Integer.parseInt(in.getOrDefault("count", "1")); i++) {
                    NoteReceivableInfo info = new NoteReceivableInfo();
                    info.setReserved1(Utils.padWithZero(i));
                    info.setRspserialno(in.get("batch"));
                    info.setDrawerAccNo(acnt.getAccNo());
                    info.setSubBizType(in.getOrDefault("type", "note_endorse"));
                    info.setOtherInfo(in.getOrDefault("result", "SU00"));
                    infos.add(info);
                }
                return query(new QueryReceivableImpl(), new BankNoteReceivableRequest(acnt, infos));
            case "discount-status":
                NoteReceivableInfo discounted = new NoteReceivableInfo();
                discounted.setBankRefKey(in.get("ref"));
                discounted.setSubmitSuccessTime(LocalDate.parse(in.getOrDefault("date", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)), DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay());
                return query(new QueryDiscountNoteReceivableImpl(), new BankNoteReceivableRequest(acnt, List.of(discounted)));
            case "endorsements":
                return new EndorseImpl().getMessage(in.get("bill"), in.getOrDefault("start", "1"), in.get("end"));
            default:
                throw new IllegalArgumentException("jobs: bank, issue, payable-sync, sign, endorse, discount, receivable-sync, discount-status, endorsements");
        }
    }

    /** Sends a message to the bank at the bankHost and bankPort parameters and returns its answer. */
    public static String send(String message) {
        Charset charset = Charset.forName(RequestContextUtils.getCharset());
        HttpRequest request = HttpRequest.newBuilder(URI.create(String.format("http://%s:%s/",
                RequestContextUtils.getBankParameterValue("bankHost"), RequestContextUtils.getBankParameterValue("bankPort"))))
                .header("Content-Type", "text/xml; charset=" + charset.name())
                .POST(HttpRequest.BodyPublishers.ofString(message, charset)).build();
        try {
            return CLIENT.send(request, HttpResponse.BodyHandlers.ofString(charset)).body();
        } catch (IOException | InterruptedException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    private static List<NotePayableInfo> issueNotes(Map<String, String> in, BankAcnt acnt) {
        List<NotePayableInfo> infos = new ArrayList<>();
        String[] amounts = in.getOrDefault("amount", "100.00").split(",");
        for (int i = 0; i < amounts.length; i++) {
            NotePayableInfo info = new NotePayableInfo();
            info.setBankSerialNo(i + 1 + "");
            info.setAmount(new BigDecimal(amounts[i]));
            info.setDrawerAccNo(acnt.getAccNo());
            info.setDraftType(in.getOrDefault("draftType", "AC01"));
            info.setAutoAccept(in.get("autoAccept"));
            info.setAutoReceive(in.get("autoReceive"));
            info.setDueDate(LocalDate.parse(in.getOrDefault("due", LocalDate.now().plusMonths(6).format(DateTimeFormatter.BASIC_ISO_DATE)), DateTimeFormatter.BASIC_ISO_DATE));
            info.setGrdBag("1");
            info.setTransferFlag("EM00");
            info.setAcceptorAccName(acnt.getAccName());
            info.setAcceptorAccNo(acnt.getAccNo());
            info.setAcceptorBankName(in.getOrDefault("acceptorBank", "浦发银行上海分行"));
            info.setPayeeAccName(in.getOrDefault("payeeName", "Payee Co"));
            info.setPayeeAccNo(in.getOrDefault("payee", "6224000000000002"));
            info.setPayeeBankName(in.getOrDefault("payeeBank", "浦发银行上海分行"));
            info.setSubBizType("remit_register");
            infos.add(info);
        }
        return infos;
    }

    /** The received notes named by the comma-separated bill and amount arguments. */
    private static List<NoteReceivableInfo> notes(Map<String, String> in, BankAcnt acnt, String subBizType) {
        List<NoteReceivableInfo> infos = new ArrayList<>();
        String[] bills = in.getOrDefault("bill", "").split(",");
        String[] amounts = in.getOrDefault("amount", "100.00").split(",");
        for (int i = 0; i < bills.length; i++) {
            NoteReceivableInfo info = new NoteReceivableInfo();
            info.setBillNo(bills[i]);
            info.setAmount(new BigDecimal(amounts[Math.min(i, amounts.length - 1)]));
            info.setDraftAmount(info.getAmount());
            info.setStartNo(in.get("start"));
            info.setEndNo(in.get("end"));
            info.setSubBizType(subBizType);
            info.setOperationCode(in.getOrDefault("op", "10"));
            info.setOtherInfo(in.getOrDefault("result", "SU00"));
            info.setExplanation(in.get("remark"));
            info.setDrawerAccName(acnt.getAccName());
            info.setDrawerAccNo(acnt.getAccNo());
            info.setDraftType(in.getOrDefault("draftType", "AC01"));
            info.setIsPayeeSameBank("1");
            info.setTransferFlag("EM00");
            info.setDiscountType(in.getOrDefault("discountType", "1"));
            info.setIncreaseRate(in.get("increaseRate"));
            info.setPayeeAccName(in.getOrDefault("payeeName", "Payee Co"));
            info.setPayeeAccNo(in.getOrDefault("payee", "6224000000000002"));
            info.setPayeeBankName(in.getOrDefault("payeeBank", "浦发银行上海分行"));
            infos.add(info);
        }
        return infos;
    }

    private static List<NotePayableInfo> payable(AbstractNotePayableImpl impl, BankNotePayableRequest request) throws Exception {
        impl.parse(request, send(impl.pack(request, null)));
        if (request.getNotePayableInfoList().get(0).getPaymentState() == PaymentState.SUBMITED) {
            query(impl.defaultQueryClass().getDeclaredConstructor().newInstance(), request);
        }
        return request.getNotePayableInfoList();
    }

    private static List<NotePayableInfo> query(IQueryNotePayable query, BankNotePayableRequest request) {
        String tag = query.getFirstPageTag();
        String rsp;
        do {
            rsp = send(query.pack(request, tag));
            query.parse(request, rsp);
        } while (query.isNeedPage() && !query.isLastPage(rsp, tag = query.getNextPageTag(rsp, tag)));
        return request.getNotePayableInfoList();
    }

    private static List<NoteReceivableInfo> receivable(AbstractNoteReceivableImpl impl, BankNoteReceivableRequest request) throws Exception {
        impl.parse(request, send(impl.pack(request, null)));
        if (request.getNoteReceivableInfos().get(0).getPaymentState() == PaymentState.SUBMITED) {
            query(impl.defaultQueryClass().getDeclaredConstructor().newInstance(), request);
        }
        return request.getNoteReceivableInfos();
    }

    private static List<NoteReceivableInfo> query(IQueryNoteReceivable query, BankNoteReceivableRequest request) {
        String tag = query.getFirstPageTag();
        String rsp;
        do {
            rsp = send(query.pack(request, tag));
            query.parse(request, rsp);
        } while (query.isNeedPage() && !query.isLastPage(rsp, tag = query.getNextPageTag(rsp, tag)));
        return request.getNoteReceivableInfos();
    }

    private static String describe(Object result) {
        if (result instanceof NotePayableInfo) {
            NotePayableInfo info = (NotePayableInfo) result;
            return String.format("%s %s %s bill=%s range=%s-%s noteStatus=%s batch=%s bankRefKey=%s", info.getPaymentState(), info.getStatusCode(),
                    info.getStatusMsg(), info.getBillNo(), info.getStartNo(), info.getEndNo(), info.getNoteStatus(), info.getRspserialno(), info.getBankRefKey());
        }
        if (result instanceof NoteReceivableInfo) {
            NoteReceivableInfo info = (NoteReceivableInfo) result;
            return String.format("%s %s %s bill=%s range=%s-%s noteStatus=%s batch=%s bankRefKey=%s", info.getPaymentState(), info.getStatusCode(),
                    info.getStatusMsg(), info.getBillNo(), info.getStartNo(), info.getEndNo(), info.getNoteStatus(), info.getRspserialno(), info.getBankRefKey());
        }
        NoteSidesInfo side = (NoteSidesInfo) result;
        return String.format("%s %s %s(%s) -> %s(%s) %s", side.getResv1(), side.getSignDate(), side.getInitiatorName(), side.getInitiatorAcNo(),
                side.getOpponentName(), side.getOpponentAcNo(), side.getRemark());
    }
}
