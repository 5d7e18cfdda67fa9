package kd.ebg.note.banks.spdb.dc.services.util;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

public class Check {

    /**
     * Returns the named child, or throws a service exception when the bank did not send it.
     */
    public static Element checkNoNullChildElement(Element parent, String name) {
        Element child = parent.getChild(name);
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format("%s has no %s element", parent.getName(), name));
        }
        return child;
    }
}
