/* Stand-in for the host gateway platform: string helpers. */
package kd.ebg.egf.common.utils.string;

public class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String catWithSpace(String[] parts) {
        return String.join(" ", parts);
    }
}
