/*
 * Wraps a signed body into the message sent to the bank: a head with the business code and a
 * time stamp, and a body holding the signature.
 */
package kd.ebg.note.banks.spdb.dc.services.util;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;
import kd.ebg.note.common.model.NoteReceivableInfo;

import org.jdom2.Element;

public class Packer {

    public static String packToReqMsg(String bizCode, String signedMsg) {
        String charset = RequestContextUtils.getCharset();
        Element root = new Element("packet");
        Element head = JDomUtils.addChild(root, "head");
        JDomUtils.addChild(head, "transCode", bizCode);
        JDomUtils.addChild(head, "timeStamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        Element body = JDomUtils.addChild(root, "body");
        JDomUtils.addChild(body, "signature", signedMsg);
        return "<?xml version=\"1.0\" encoding=\"" + charset + "\"?>" + JDomUtils.root2StringWithoutXMLDeclaration(root, charset);
    }

    /**
     * The sum of the notes' amounts, without exponent notation.
     */
    public static String getTotalAmount(List<NoteReceivableInfo> infos) {
        BigDecimal total = BigDecimal.ZERO;
        for (NoteReceivableInfo info : infos) {
            total = total.add(info.getAmount());
        }
        return total.toPlainString();
    }
}
