/*
 * Reads the head of a bank response: returnCode (AAAAAAA on success) and returnMsg.
 */
package kd.ebg.note.banks.spdb.dc.services.util;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

import org.jdom2.Element;

public class Parser {

    public static BankResponse parseResponse(Element root) {
        Element head = Check.checkNoNullChildElement(root, "head");
        BankResponse rsp = new BankResponse();
        rsp.setResponseCode(head.getChildTextTrim("returnCode"));
        rsp.setResponseMessage(head.getChildTextTrim("returnMsg"));
        return rsp;
    }
}
