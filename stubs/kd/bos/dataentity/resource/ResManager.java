/* Stand-in for the host gateway platform: the resource manager, which returns the given text as it stands. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
