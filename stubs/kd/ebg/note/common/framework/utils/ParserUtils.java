/* Stand-in for the host gateway platform: reads a child text that the bank must send. */
package kd.ebg.note.common.framework.utils;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

public class ParserUtils {

    public static String checkUnNullableElement(Element parent, String name) {
        String text = parent.getChildTextTrim(name);
        if (text == null) {
            throw EBExceiptionUtil.serviceException("missing element " + name);
        }
        return text;
    }
}
