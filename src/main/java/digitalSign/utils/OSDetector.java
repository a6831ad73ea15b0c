/*
 * Classifies the running operating system by substring tests on the lowercased os.name property,
 * returning one of five family labels; the tests run in a fixed order, the first match wins, and
 * "otro" comes back when none match.
 */
package digitalSign.utils;

public class OSDetector {

    public static String getOSName() {
        return System.getProperty("os.name").toLowerCase();
    }

    public static String getOSFamily() {
        String os = getOSName();

        if (isWindows(os)) {
            return "windows";
        } else if (isMac(os)) {
            return "mac";
        } else if (isUnix(os)) {
            // AIX systems also get "linux" here, since isUnix matches "aix" as well.
            return "linux";
        } else if (isSolaris(os)) {
            return "solaris";
        } else {
            return "otro";
        }
    }

    // OS checks
    // only a few specific OS families are recognised
    private static boolean isWindows(String OS) {
        return (OS.indexOf("win") >= 0);
    }

    private static boolean isMac(String OS) {
        return (OS.indexOf("mac") >= 0);
    }

    private static boolean isUnix(String OS) {
        return (OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("aix") >= 0);
    }

    private static boolean isSolaris(String OS) {
        return (OS.indexOf("sunos") >= 0);
    }
}
