/* Stand-in for the host gateway platform: tells whether a bank name belongs to the bank of a bank version ("1") or not ("0"). */
package kd.ebg.note.business;

import java.util.List;
import java.util.Map;

public class SameBankUtil {

    private static final Map<String, List<String>> BANK_NAMES = Map.of("SPDB_DC", List.of("浦发银行", "浦东发展银行"));

    public static String isSameBank(String bankVersionID, String bankName) {
        for (String name : BANK_NAMES.getOrDefault(bankVersionID, List.of())) {
            if (bankName != null && bankName.contains(name)) {
                return "1";
            }
        }
        return "0";
    }
}
