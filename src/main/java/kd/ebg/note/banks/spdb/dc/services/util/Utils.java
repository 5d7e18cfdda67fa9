package kd.ebg.note.banks.spdb.dc.services.util;

public class Utils {

    /**
     * The four-digit sequence number, for example 7 gives "0007".
     */
    public static String padWithZero(int number) {
        return String.format("%04d", number);
    }
}
