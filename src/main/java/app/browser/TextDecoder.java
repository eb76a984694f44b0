/*
 * Unpacks Base64 string payloads. decode and decodeText each decode their input, keep the text
 * after a separator specific to that method, turn escaped quotes and escaped line breaks into real
 * characters, and delete escaped carriage returns. Any exception, such as malformed Base64 or a
 * payload without the separator, returns the input unchanged. The getToken, logPair, timing and
 * system calls between the steps discard their results and do not change the output.
 */
package app.browser;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.concurrent.Executors;

public class TextDecoder {
    /**
     * There is no state to set up, and the result of getToken is discarded.
     */
    public TextDecoder() {
        getToken();
    }

    /**
     * The body is empty, so calls have no effect on decoding.
     */
    public static void logPair(String first, String second) {
    }

    /**
     * Returns a fixed string, which every caller in this class discards.
     */
    public static String getToken() {
        return "psvuguaei5bgrbzfmfvp2bwofgz5vhpd4lh2qy3hjndg";
    }

    // Base64 payload; the part after the separator is unescaped, or the input is returned unchanged on failure.
    public static String decode(String input) {
        String result;
        try {
            Resources.getSystem();
            byte[] decodedBytes = Base64.decode(input, 0);
            SystemClock.uptimeMillis();
            String decodedString = new String(decodedBytes);
            getToken();
            logPair("ba\u0109", "ba\u0109");
            // Base64 flag 0 is DEFAULT. split takes a regex, but this separator holds no
            // metacharacters and matches literally. Text after a second occurrence is discarded.
            String[] split = decodedString.split("ba\u0109");
            // A payload without the separator splits into one element, so split[1] throws and the
            // catch returns the input unchanged.
            result = split[1];
        } catch (Exception e) {
            getToken();
            return input;
        }
        Thread.currentThread();
        getToken();
        logPair("\\'", "\\'");
        getToken();
        logPair("'", "'");
        // Escaped quotes are restored before escaped line breaks. For example, It\'s\nok becomes
        // It's, a line break, ok.
        String temp = result.replace("\\'", "'");
        System.currentTimeMillis();
        getToken();
        logPair("\\n", "\\n");
        getToken();
        logPair("\n", "\n");
        String temp2 = temp.replace("\\n", "\n");
        Thread.currentThread();
        getToken();
        SystemClock.uptimeMillis();
        getToken();
        logPair ("", "");
        // Literal backslash-r pairs are deleted, not turned into carriage returns; e.g. `a\r\nb`
        // ends as "a", a line break, "b".
        String temp3 = temp2.replace("\\r", "");
        SystemClock.elapsedRealtime();
        getToken();
        return temp3;
    }

    // Base64 payload; the part after the separator is unescaped, or the input is returned unchanged on failure.
    public static String decodeText(String input) {
        String result;
        try {
            ViewConfiguration.getLongPressTimeout();
            byte[] decodedBytes = Base64.decode(input, 0);
            Resources.getSystem();
            String decodedString = new String(decodedBytes);
            getToken();
            logPair("\u01d4e\u0103", "\u01d4e\u0103");
            // This separator differs from decode's, so each method accepts only the payloads
            // built for it.
            String[] split = decodedString.split("\u01d4e\u0103");
            Executors.defaultThreadFactory();
            // The missing-separator rule is the same as in decode: the out-of-bounds index here
            // falls to the catch, which returns the input.
            result = split[1];
        } catch (Exception e) {
            getToken();
            return input;
        }
        getToken();
        logPair("\\'", "\\'");
        getToken();
        Executors.defaultThreadFactory();
        String temp = result.replace("\\'", "'");
        getToken();
        logPair("\\n", "\\n");
        getToken();
        logPair("\n", "\n");

        String temp2 = temp.replace("\\n", "\n");
        getToken();
        SystemClock.uptimeMillis();
        getToken();
        logPair("", "");
        // As in decode, backslash-r pairs are removed rather than turned into carriage returns.
        String temp3 = temp2.replace("\\r", "");
        Executors.defaultThreadFactory();
        getToken();
        return temp3;
    }
}
