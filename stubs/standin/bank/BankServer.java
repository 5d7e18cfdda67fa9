/*
 * Stand-in for the bank's note service and its signature service, which can't be had here. A small
 * HTTP server on this machine: /sign signs data with an HMAC key made at start, /verify checks a
 * signature and gives the data back, and / reads a signed request message and answers it from the
 * notes, batches and discounts it keeps. Every answer is computed from the request and that state.
 */
package standin.bank;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Runs an in-memory note bank over HTTP: the constructor draws a fresh HMAC key and starts three
 * contexts, and answer parses each packet, verifies its body signature, routes transCode to a
 * handler and signs that handler's body, turning any BankError into head returnCode and returnMsg.
 * The notes, batches and discounts maps, plus one counter feeding bill, batch and row numbers, are
 * shared state guarded by synchronized sign, verify and answer. PJ28 needs a batch number from an
 * earlier PJ02, PJ06, PJ12 or PJ07; EE28 needs the date plus a PJ07 row's businessSeqNo.
 */
public class BankServer {

    /** A note the bank knows: its range, owners and status (CS01 issued, CS02 accepted, CS03 held, CS04 declined, CS06 discounted). */
    static class Note {
        String billNo, low, high, drawer, payee, holder, status, voteDate;
        final List<Element> endorsements = new ArrayList<>();
    }

    /** One row of a batch as PJ28 reports it. */
    static class Row {
        String seqNo, billNo, businessSeqNo, pcsStatusMsg;
    }

    static class BankError extends RuntimeException {
        final String code;

        BankError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final byte[] key = new byte[32];
    private final Map<String, Note> notes = new HashMap<>();
    private final Map<String, List<Row>> batches = new HashMap<>();
    private final Map<String, String> discounts = new HashMap<>();
    private long counter;

    public BankServer(String host, int port) throws IOException {
        new SecureRandom().nextBytes(key);
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/sign", exchange -> reply(exchange, 200, sign(read(exchange, StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        server.createContext("/verify", exchange -> {
            String data = verify(read(exchange, StandardCharsets.UTF_8));
            reply(exchange, data == null ? 400 : 200, data == null ? "signature does not match" : data, StandardCharsets.UTF_8);
        });
        server.createContext("/", exchange -> {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Charset charset = Charset.forName(type != null && type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8) : "GBK");
            reply(exchange, 200, answer(read(exchange, charset), charset.name()), charset);
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(HttpExchange exchange, Charset charset) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), charset);
    }

    private static void reply(HttpExchange exchange, int status, String text, Charset charset) throws IOException {
        byte[] bytes = text.getBytes(charset);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private byte[] mac(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signed form: the data and its HMAC, each in Base64, joined by a dot. */
    synchronized String sign(String data) {
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        Base64.Encoder encoder = Base64.getEncoder();
        return encoder.encodeToString(bytes) + "." + encoder.encodeToString(mac(bytes));
    }

    /** The data of a signed form, or null when its signature does not match. */
    synchronized String verify(String signed) {
        String[] parts = signed.trim().split("\\.");
        try {
            byte[] data = Base64.getDecoder().decode(parts[0]);
            boolean same = parts.length == 2 && MessageDigest.isEqual(mac(data), Base64.getDecoder().decode(parts[1]));
            return same ? new String(data, StandardCharsets.UTF_8) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private synchronized String answer(String message, String charset) {
        Element packet = JDomUtils.string2Root(message, charset);
        String transCode = packet.getChild("head").getChildTextTrim("transCode");
        Element head = new Element("head");
        JDomUtils.addChild(head, "transCode", transCode);
        Element response = new Element("packet");
        JDomUtils.addChild(response, head);
        try {
            String data = verify(need(packet.getChild("body"), "signature"));
            if (data == null) {
                throw new BankError("ESB0003", "signature does not match");
            }
            Element result = handle(transCode, JDomUtils.string2Root(data, charset));
            Element body = JDomUtils.addChild(response, "body");
            JDomUtils.addChild(body, "signature", sign(JDomUtils.root2StringWithoutXMLDeclaration(result, charset)));
            JDomUtils.addChild(head, "returnCode", "AAAAAAA");
            JDomUtils.addChild(head, "returnMsg", "success");
        } catch (BankError e) {
            JDomUtils.addChild(head, "returnCode", e.code);
            JDomUtils.addChild(head, "returnMsg", e.getMessage());
        }
        return "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>" + JDomUtils.root2StringWithoutXMLDeclaration(response, charset);
    }

    private static String need(Element parent, String name) {
        String text = parent == null ? null : parent.getChildTextTrim(name);
        if (text == null || text.isEmpty()) {
            throw new BankError("ESB0001", "missing field " + name);
        }
        return text;
    }

    private Note note(String billNo) {
        Note note = notes.get(billNo);
        if (note == null) {
            throw new BankError("ESB0002", "unknown bill " + billNo);
        }
        return note;
    }

    private String next(String prefix) {
        return prefix + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", ++counter);
    }

    private Element handle(String transCode, Element body) {
        switch (transCode) {
            case "PJ02":
                return issue(body);
            case "PJ06":
            case "PJ12":
            case "PJ07":
                return receivable(transCode, body);
            case "PJ28":
                return queryBatch(body);
            case "EE28":
                return queryDiscount(body);
            case "PJ24":
                return queryEndorsements(body);
            default:
                throw new BankError("ESB0007", "unsupported business code " + transCode);
        }
    }

    /** Checks totalNumber and totalAmount against the list, summing the given amount field. */
    private static List<Element> checkTotals(Element body, String amountField) {
        List<Element> list = body.getChild("lists") == null ? List.of() : body.getChild("lists").getChildren("list");
        BigDecimal total = BigDecimal.ZERO;
        for (Element element : list) {
            total = total.add(new BigDecimal(need(element, amountField)));
        }
        if (list.isEmpty() || Integer.parseInt(need(body, "totalNumber")) != list.size()
                || new BigDecimal(need(body, "totalAmount")).compareTo(total) != 0) {
            throw new BankError("ESB0004", "totalNumber or totalAmount does not match the list");
        }
        return list;
    }

    private Element batchAnswer(List<Row> rows) {
        String batchNo = next("B");
        batches.put(batchNo, rows);
        Element result = new Element("body");
        JDomUtils.addChild(result, "eBillBatchNo", batchNo);
        return result;
    }

    private Element issue(Element body) {
        List<Element> list = checkTotals(body, "eBillAmount");
        String drawer = need(body, "acctNo");
        String status = "03".equals(body.getChildTextTrim("eDraweringTxType")) ? "CS03" : "02".equals(body.getChildTextTrim("eDraweringTxType")) ? "CS02" : "CS01";
        List<Row> rows = new ArrayList<>();
        for (Element element : list) {
            Note note = new Note();
            note.billNo = "5" + String.format("%029d", ++counter);
            note.low = "1";
            note.high = new BigDecimal(need(element, "eBillAmount")).movePointRight(2).toBigInteger().toString();
            note.drawer = drawer;
            note.payee = need(element, "ePayeeAcctNo");
            note.holder = "CS03".equals(status) ? note.payee : drawer;
            note.status = status;
            note.voteDate = element.getChildTextTrim("voteDate");
            notes.put(note.billNo, note);
            rows.add(row(need(element, "sequenceNo"), note.billNo, null));
        }
        return batchAnswer(rows);
    }

    private Row row(String seqNo, String billNo, String pcsStatusMsg) {
        Row row = new Row();
        row.seqNo = seqNo;
        row.billNo = billNo;
        row.businessSeqNo = String.format("%08d", ++counter);
        row.pcsStatusMsg = pcsStatusMsg;
        return row;
    }

    /** PJ06 signs or declines, PJ12 endorses and PJ07 discounts the listed notes. */
    private Element receivable(String transCode, Element body) {
        List<Element> list = checkTotals(body, "PJ06".equals(transCode) ? "eBillAmount" : "applyAmount");
        String acctNo = "PJ12".equals(transCode) ? null : need(body, "acctNo");
        String signResult = "PJ06".equals(transCode) ? need(body, "signResult") : null;
        List<Row> rows = new ArrayList<>();
        for (Element element : list) {
            Note note = note(need(element, "billPackageNo"));
            String owner = "PJ06".equals(transCode) ? note.payee : note.holder;
            String actor = "PJ12".equals(transCode) ? need(element, "endorsederAcctNo") : acctNo;
            if (!owner.equals(actor) || "CS04".equals(note.status) || "CS06".equals(note.status)) {
                throw new BankError("ESB0006", "account " + actor + " may not do " + transCode + " on bill " + note.billNo);
            }
        }
        for (Element element : list) {
            Note note = notes.get(element.getChildTextTrim("billPackageNo"));
            Row row = row(element.getChildTextTrim("sequenceNo"), note.billNo, "05");
            if ("PJ06".equals(transCode)) {
                note.status = "SU00".equals(signResult) ? "CS03" : "CS04";
                note.holder = "SU00".equals(signResult) ? acctNo : note.holder;
                row.pcsStatusMsg = "SU00".equals(signResult) ? "05" : "06";
            } else if ("PJ12".equals(transCode)) {
                Element endorsement = new Element("list");
                JDomUtils.addChild(endorsement, "busessDate", element.getChildTextTrim("endorsedApplyDate"));
                JDomUtils.addChild(endorsement, "applyName", element.getChildTextTrim("endorsederAcctName"));
                JDomUtils.addChild(endorsement, "applyAcctNo", note.holder);
                JDomUtils.addChild(endorsement, "applyBankNo", element.getChildTextTrim("endorsederBankNo"));
                JDomUtils.addChild(endorsement, "ePayeeName", element.getChildTextTrim("endorsedeeAcctName"));
                JDomUtils.addChild(endorsement, "ePayeeAcctNo", need(element, "endorsedeeAcctNo"));
                JDomUtils.addChild(endorsement, "ePayeeBankNo", element.getChildTextTrim("endorsedeeBankNo"));
                JDomUtils.addChild(endorsement, "responseFlag", "SU00");
                JDomUtils.addChild(endorsement, "responserRemark", body.getChildTextTrim("remark"));
                note.endorsements.add(endorsement);
                note.holder = element.getChildTextTrim("endorsedeeAcctNo");
            } else {
                note.status = "CS06";
                discounts.put(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + row.businessSeqNo, note.billNo);
            }
            rows.add(row);
        }
        return batchAnswer(rows);
    }

    private static Element page(int total) {
        Element result = new Element("body");
        JDomUtils.addChild(result, "totalNumber", total + "");
        return result;
    }

    /** The indexes of a page: rows from beginNumber, at most queryNumber of them. */
    private static List<Integer> range(Element body, int total) {
        int begin = Integer.parseInt(need(body, "beginNumber"));
        int end = Math.min(total, begin - 1 + Integer.parseInt(need(body, "queryNumber")));
        List<Integer> indexes = new ArrayList<>();
        for (int i = Math.max(begin, 1) - 1; i < end; i++) {
            indexes.add(i);
        }
        return indexes;
    }

    private Element queryBatch(Element body) {
        List<Row> rows = batches.get(need(body, "eBillBatchNo"));
        if (rows == null) {
            throw new BankError("ESB0005", "unknown batch " + body.getChildTextTrim("eBillBatchNo"));
        }
        Element result = page(rows.size());
        Element lists = JDomUtils.addChild(result, "lists");
        for (int i : range(body, rows.size())) {
            Row row = rows.get(i);
            Note note = notes.get(row.billNo);
            boolean declined = row.pcsStatusMsg == null && "CS04".equals(note.status);
            Element element = JDomUtils.addChild(lists, "list");
            JDomUtils.addChild(element, "seqNo", row.seqNo);
            JDomUtils.addChild(element, "eBillStatus", note.status);
            JDomUtils.addChild(element, "billCirulateFlag", "TF0301");
            JDomUtils.addChild(element, "pcsStatusMsg", row.pcsStatusMsg != null ? row.pcsStatusMsg : declined ? "06" : "05");
            JDomUtils.addChild(element, "failReason", declined ? "payee declined the note" : "");
            JDomUtils.addChild(element, "businessSeqNo", row.businessSeqNo);
            JDomUtils.addChild(element, "status", "07");
            JDomUtils.addChild(element, "billPackageNo", note.billNo);
            JDomUtils.addChild(element, "sonBillRngLow", note.low);
            JDomUtils.addChild(element, "sonBillRngHight", note.high);
            JDomUtils.addChild(element, "voteDate", note.voteDate);
            JDomUtils.addChild(element, "reserve2", note.low + "," + note.high);
        }
        return result;
    }

    private Element queryDiscount(Element body) {
        String billNo = discounts.get(need(body, "eBillBatchNo"));
        if (billNo == null) {
            throw new BankError("ESB0005", "unknown discount batch " + body.getChildTextTrim("eBillBatchNo"));
        }
        Note note = notes.get(billNo);
        Element result = page(1);
        Element element = JDomUtils.addChild(JDomUtils.addChild(result, "lists"), "list");
        JDomUtils.addChild(element, "status", "CS06".equals(note.status) ? "01" : "02");
        JDomUtils.addChild(element, "billNo", billNo);
        JDomUtils.addChild(element, "transJnlNo", body.getChildTextTrim("eBillBatchNo"));
        JDomUtils.addChild(element, "eBillStatus", "CS06".equals(note.status) ? "110106" : note.status);
        return result;
    }

    private Element queryEndorsements(Element body) {
        Note note = note(need(body, "billPackageNo"));
        Element result = page(note.endorsements.size());
        Element lists = JDomUtils.addChild(result, "lists");
        for (int i : range(body, note.endorsements.size())) {
            JDomUtils.addChild(lists, note.endorsements.get(i).clone());
        }
        return result;
    }
}
