/* Stand-in for the host gateway platform: builds the service exceptions the plug-in throws. */
package kd.ebg.egf.common.exception;

public class EBExceiptionUtil {

    public static RuntimeException serviceException(String message) {
        return new RuntimeException(message);
    }

    public static RuntimeException serviceException(Exception cause) {
        return new RuntimeException(cause.getMessage(), cause);
    }
}
