/* Stand-in for the host gateway platform: the context of the request being served (account, bank version, charset, bank parameters). */
package kd.ebg.egf.common.context;

import java.util.HashMap;
import java.util.Map;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class EBContext {

    private static final EBContext CONTEXT = new EBContext();

    private BankAcnt acnt;
    private String bankVersionID;
    private String charset = "GBK";
    private final Map<String, String> bankParameters = new HashMap<>();

    public static EBContext getContext() {
        return CONTEXT;
    }

    public BankAcnt getAcnt() { return acnt; }
    public void setAcnt(BankAcnt acnt) { this.acnt = acnt; }
    public String getBankVersionID() { return bankVersionID; }
    public void setBankVersionID(String bankVersionID) { this.bankVersionID = bankVersionID; }
    public String getCharset() { return charset; }
    public void setCharset(String charset) { this.charset = charset; }
    public Map<String, String> getBankParameters() { return bankParameters; }
}
