/*
 * Checks a remote XML feed for an update and shows a non-cancelable alert on the calling thread
 * when the installed version code differs from the advertised one. Unless forced, run first skips
 * the check if a stored preference already holds today's date. It then downloads the feed, reads
 * four elements from it and compares the version. The dialog needs its own looper, so run must
 * execute on a thread without one, and it blocks in Looper.loop while the dialog is up.
 */
package app.listdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.webview2.DialogClickHandler;

public final class UpdateChecker implements Runnable {

    /**
     * When true, run skips the stored-date check and always downloads the feed.
     */
    public final boolean force;

    public final BrowserActivity activity;

    public final String url;

    public UpdateChecker(final boolean forceUpdate, final BrowserActivity activity,
                         final String updateUrl) {
        force = forceUpdate;
        this.activity = activity;
        url = updateUrl;
        marker();
    }

    public static void trace(String first, String second) {}

    public static String marker() {
        return "";
    }

    // Base64-decodes the text and keeps its second part with escaped quotes undone;
    // returns the input as is if that fails.
    public static String decode(String encoded) {
        String part;
        try {
            Locale.getDefault();
            // Malformed Base64 throws, and the catch hands back the input unchanged.
            byte[] bytes = Base64.decode(encoded, 0);
            TimeUnit.values();
            String text = new String(bytes);
            marker();
            trace("", "");
            String[] parts = text.split("");
            Collections.emptySet();
            part = parts[1];
        } catch (Exception e) {
            marker();
            return encoded;
        }
        Executors.defaultThreadFactory();
        marker();
        trace("\\'", "\\'");
        marker();
        trace("'", "'");
        String unquoted = part.replace("\\'", "'");
        SystemClock.uptimeMillis();
        marker();
        trace("", "");
        marker();
        trace("\n", "\n");
        String withBreaks = unquoted.replace("", "\n");
        Runtime.getRuntime();
        marker();
        marker();
        trace("", "");
        String result = withBreaks.replace("", "");
        Collections.emptyList();
        marker();
        return result;
    }

    @Override
    public void run() {
        final Context boundContext = activity;
        final boolean forceUpdate = force;
        marker();
        Thread.currentThread();
        // Unless forced, the check is skipped when the stored string equals today's date in the
        // default locale's date format, so a matching stored date suppresses the check for the
        // rest of that day.
        if (!forceUpdate) {
            marker();
            final SharedPreferences preferences = boundContext.getSharedPreferences(TextDecoder.decodeText(decode("")),
                    Context.MODE_PRIVATE);
            marker();
            trace("", "");
            if (preferences.getString(TextDecoder.decodeText(decode("")), "")
                    .equals(DateFormat.getDateInstance().format(new Date()))) {
                marker();
                return;
            }
        }
        final String updateUrl = this.url;
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        String xml = "";
        // The labeled block lets a failed connection or read jump past the text handling, which
        // leaves xml empty.
        download:
        {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(updateUrl).openConnection();
                final InputStream inputStream = connection.getInputStream();
                // Reads in 1 KB chunks until read returns -1, and all bytes gather in output
                // before conversion.
                final byte[] data = new byte[1024];
                int count;
                while ((count = inputStream.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            } catch (final Exception e) {
                break download;
            } finally {
                // Runs on both success and failure, so the connection is released either way.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Converts the bytes with the platform default charset.
            xml = output.toString();
            marker();
            trace("", "");
            if (xml.startsWith(TextDecoder.decodeText(decode("")))) {
                // Only the first character is removed, whatever the length of the matched prefix.
                xml = xml.substring(1);
            }
        }
        marker();
        System.currentTimeMillis();
        final String updateString = TextDecoder.decodeText(decode(""));
        // Parsing runs only when the feed text contains the version tag name.
        if (xml.contains(updateString)) {
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // Entity references are left unexpanded in the parsed tree.
            documentBuilderFactory.setExpandEntityReferences(false);
            try {
                final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                final InputSource inputSource = new InputSource();
                inputSource.setCharacterStream(new StringReader(xml));
                final Document doc = documentBuilder.parse(inputSource);
                // item(0) is null when a tag is missing. The resulting NullPointerException lands
                // in the catch below, which only prints the stack trace.
                final String currentVersion = doc.getElementsByTagName(updateString)
                        .item(0).getTextContent().trim();
                marker();
                trace("", "");
                // The build value is lowercased here and is later passed to the negative button's
                // handler.
                final String build = doc.getElementsByTagName(TextDecoder.decodeText(decode("")))
                        .item(0).getTextContent().toLowerCase().trim();
                marker();
                trace("", "");
                final String updateText = doc.getElementsByTagName(TextDecoder.decodeText(decode("")))
                        .item(0).getTextContent().trim();
                marker();
                Parcel.obtain();
                final String updateUrlLatest = doc.getElementsByTagName(TextDecoder.decodeText(decode("")))
                        .item(0).getTextContent().trim();
                final StringBuilder version = new StringBuilder().append("");
                long versionCode = 0L;
                try {
                    versionCode = boundContext.getApplicationContext().getPackageManager()
                            .getPackageInfo(boundContext.getPackageName(), 0).versionCode;
                } catch (final Exception e) {
                    // the installed version counts as 0 when it can't be read
                }
                // The comparison is string equality, not ordering. With installed code 42, a feed
                // value of 43 or 41 shows the dialog, as does 042, and only 42 suppresses it.
                if (!version.append(versionCode).toString().equals(currentVersion)) {
                    // Looper.prepare gives this background thread a message queue for the dialog.
                    // On a thread that already has one it throws, and the catch below absorbs
                    // that.
                    Looper.prepare();
                    final AlertDialog updateAlert = new AlertDialog.Builder(activity).create();
                    marker();
                    Locale.getDefault();
                    updateAlert.setTitle(TextDecoder.decodeText(decode("")));
                    marker();
                    Collections.emptyList();
                    updateAlert.setMessage(TextDecoder.decodeText(decode("")) +
                            updateText);
                    // The positive button receives the latest download URL and the negative button
                    // receives the build value.
                    updateAlert.setButton(DialogInterface.BUTTON_POSITIVE,
                            activity.getString(R.string.btn_ok), new DialogClickHandler(this, updateUrlLatest, 1)
                    );
                    updateAlert.setButton(DialogInterface.BUTTON_NEGATIVE,
                            activity.getString(R.string.canc_btn), new app.ui.DialogClickHandler(2, build)
                    );
                    // Touching outside or pressing back cannot dismiss the dialog this way, and
                    // key events go to a separate listener.
                    updateAlert.setCancelable(false);
                    updateAlert.setOnKeyListener(new BackKeyListener(0));
                    updateAlert.show();
                    // loop blocks this thread while it dispatches the dialog's events, and returns
                    // only when the looper is told to quit.
                    Looper.loop();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        marker();
    }
}
