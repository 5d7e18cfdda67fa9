/*
 * Bank-specific settings of the plug-in. The master ID of each account is kept in the bank
 * parameter payMasterIDs as "accNo:masterID" pairs separated by commas.
 */
package kd.ebg.note.banks.spdb.dc;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BankBusinessConfig {

    /**
     * Returns the master ID configured for the account, or null when none is.
     */
    public static String getPayMasterID(String accNo) {
        String pairs = RequestContextUtils.getBankParameterValue("payMasterIDs");
        if (StringUtils.isEmpty(pairs)) {
            return null;
        }
        for (String pair : pairs.split(",")) {
            String[] parts = pair.trim().split(":");
            if (parts.length == 2 && parts[0].equals(accNo)) {
                return parts[1];
            }
        }
        return null;
    }
}
