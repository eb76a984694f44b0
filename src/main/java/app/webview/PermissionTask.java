/*
 * Packages one deferred action as a Runnable. The kind given at construction picks a branch in
 * run, and that branch casts target and payload to the types it expects, so a wrong pairing fails
 * with a ClassCastException only when the task runs. The branches post list items to an event bus,
 * load or hand off URLs, answer web page permission requests for two WebView engines, broadcast a
 * file and show a dialog about it, show a toast, report permission checks, keep lifecycle
 * callbacks, make a reflective call, queue a transfer task, evict a cached result, deliver a
 * typeface and feed a Consumer. All fields are final, so a task can be posted to a handler and run
 * later without its state changing.
 */
package app.webview;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.VelocityTracker;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.browser.BrowserActivity;
import app.browser.TextDecoder;
import app.compat.LifecycleCallbacks;
import app.compat.PermissionCallback;
import app.compat.ReflectionHelper;
import androidx.core.util.Consumer;
import app.listdialog.AppUtils;
import app.listdialog.ListHolder;
import app.results.LoadResult;
import app.results.ResultCache;
import app.results.ResultRegistry;
import app.tasks.TaskHolder;
import app.ui.CancelClickListener;
import app.ui.DialogClickHandler;
import app.ui.DownloadStartListener;
import app.webview2.CustomChromeClient;
import app.webview2.WebViewChromeClient;
import app.widget.FontRequest;
import app.worker.DispatchTask;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import transfer.TransferQueue;

import org.greenrobot.eventbus.EventBus;

public final class PermissionTask implements Runnable {
    /**
     * Selects the branch in run; values without their own case fall through to the Consumer
     * branch.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Builds the kind 0 task, which posts the holder's next list item to this bus.
     */
    public PermissionTask(EventBus bus) {
        kind = 0;
        target = bus;
        payload = new ListHolder(9, false);
        key();
    }

    public PermissionTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        key();
    }

    /**
     * Same as the three-argument form with the payload given first; the boolean is ignored.
     */
    public PermissionTask(Object payload, Object target, int kind, boolean unused) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        key();
    }

    public static String key() {
        return "";
    }

    public static void pad(String str, String other) {
    }

    // Decodes Base64, takes the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String text) {
        String part;
        try {
            byte[] decodedBytes = Base64.decode(text, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decodedString = new String(decodedBytes);
            key();
            pad("", "");
            String[] parts = decodedString.split("");
            Parcel.obtain();
            part = parts[1];
        } catch (Exception e) {
            key();
            return text;
        }
        System.nanoTime();
        key();
        pad("\\'", "\\'");
        key();
        Calendar.getInstance();
        String unescaped = part.replace("\\'", "'");
        Locale.getDefault();
        key();
        pad("", "");
        key();
        Calendar.getInstance();
        String withNewlines = unescaped.replace("", "\n");
        Thread.yield();
        key();
        SystemClock.uptimeMillis();
        key();
        VelocityTracker.obtain();
        String result = withNewlines.replace("", "");
        System.currentTimeMillis();
        key();
        return result;
    }

    @Override
    public final void run() {
        String str;
        switch (this.kind) {
            case 0:
                ListItem item = ((ListHolder) this.payload).next();
                // An empty holder is treated as a broken precondition and stops the task with an
                // exception instead of posting nothing.
                if (item == null) {
                    key();
                    pad("", "");
                    str = TextDecoder.decodeText(decodeText(""));
                    throw new IllegalStateException(str);
                } else {
                    ((EventBus) this.target).post(item);
                    break;
                }
            case 1:
                ((BrowserActivity) this.target).loadUrl((String) this.payload);
                break;
            case 2: {
                BrowserActivity browserActivity = ((BrowserActivity) ((CallbackHolder) this.target).delegate);
                // The URL is handed to the activity first; only when the activity does not take it
                // is a follow-up task carrying this task posted to the main handler.
                if (!browserActivity.handleExternalUrl(browserActivity.activity, (String) this.payload)) {
                    browserActivity.mainHandler.post(new DispatchTask(10, this));
                }
                break;
            }
            case 3: {
                BrowserActivity browserActivity = ((DownloadStartListener) this.target).owner;
                if (!browserActivity.handleExternalUrl(browserActivity.activity, (String) this.payload)) {
                    browserActivity.mainHandler.post(new DispatchTask(11, this));
                }
                break;
            }
            case 4: {
                PermissionRequest request = (PermissionRequest) this.payload;
                String[] resources = request.getResources();
                WebViewChromeClient client = (WebViewChromeClient) this.target;
                key();
                Calendar.getInstance();
                String permissionName = "";
                // Each resource is tested against the names in turn, and a later match overwrites
                // an earlier one, so when several resources match, the last one decides which app
                // permission is requested.
                for (String resource : resources) {
                    key();
                    pad("", "");
                    if (resource.contains(TextDecoder.decodeText(decodeText("")))) {
                        key();
                        permissionName = TextDecoder.decodeText(decodeText(""));
                    } else {
                        key();
                        SystemClock.uptimeMillis();
                        if (resource.contains(TextDecoder.decodeText(decodeText("")))) {
                            key();
                            permissionName = TextDecoder.decodeText(decodeText(""));
                        }
                    }
                    key();
                    if (!resource.contains(TextDecoder.decodeText(decodeText("")))) {
                        key();
                        Runtime.getRuntime();
                        if (!resource.contains(TextDecoder.decodeText(decodeText("")))) {
                            continue;
                        }
                    }
                    key();
                    pad("", "");
                    permissionName = TextDecoder.decodeText(decodeText(""));
                }
                CallbackHolder permission = new CallbackHolder(18, client);
                permission.set(true);
                // With no matching resource the name stays empty and no runtime request is made,
                // so the grant check below depends only on the holder's current state.
                if (!"".equals(permissionName)) {
                    AppUtils.requestPermissions(client.host.activity, permission, permissionName);
                }
                // The page gets the resources only while the app holds their permission.
                if (permission.granted) {
                    // When the page is answered, every requested resource is granted, or every one
                    // is denied; there is no partial grant.
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                break;
            }
            case 5: {
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.payload;
                String[] resources = request.getResources();
                CustomChromeClient client = (CustomChromeClient) this.target;
                key();
                Executors.defaultThreadFactory();
                String permissionName = "";
                // Same matching as for the built-in WebView, applied to the alternate engine's
                // request type, with its own callback holder and the controller's activity.
                for (String resource : resources) {
                    key();
                    pad("", "");
                    if (resource.contains(TextDecoder.decodeText(decodeText("")))) {
                        key();
                        pad("", "");
                        permissionName = TextDecoder.decodeText(decodeText(""));
                    } else {
                        key();
                        if (resource.contains(TextDecoder.decodeText(decodeText("")))) {
                            key();
                            pad("", "");
                            permissionName = TextDecoder.decodeText(decodeText(""));
                        }
                    }
                    key();
                    TimeUnit.values();
                    if (!resource.contains(TextDecoder.decodeText(decodeText("")))) {
                        key();
                        Collections.emptyList();
                        if (!resource.contains(TextDecoder.decodeText(decodeText("")))) {
                            continue;
                        }
                    }
                    key();
                    Locale.getDefault();
                    permissionName = TextDecoder.decodeText(decodeText(""));
                }
                CallbackHolder permission = new CallbackHolder(19, client);
                permission.set(true);
                if (!"".equals(permissionName)) {
                    AppUtils.requestPermissions(client.controller.activity, permission, permissionName);
                }
                // The page gets the resources only while the app holds their permission.
                if (permission.granted) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
                break;
            }
            case 6: {
                File file = (File) this.target;
                // Uri.parse on an absolute path such as /sdcard/a.apk gives a URI with no scheme,
                // only that path, which becomes the broadcast's data.
                Uri uri = Uri.parse(file.getAbsolutePath());
                key();
                Looper.getMainLooper();
                String action = TextDecoder.decodeText(decodeText(""));
                Intent intent = new Intent(action, uri);
                Context context = (Context) this.payload;
                context.sendBroadcast(intent);
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                builder.setTitle(R.string.download_error);
                // The message is the format string with the File in place of its specifier, so the
                // file's path string appears in the text.
                builder.setMessage(String.format(context.getString(R.string.download_complete_hint), file));
                CancelClickListener c2 = new CancelClickListener(5);
                builder.setNegativeButton(R.string.copy_to_clipboard, c2);
                // The positive button's handler gets this task, so it can reach the same file and
                // context when the user chooses to open it.
                DialogClickHandler c3 = new DialogClickHandler(1, this);
                builder.setPositiveButton(R.string.open, c3);
                Dialog dialog = builder.create();
                // Back presses and touches outside do not close the dialog; the user has to choose
                // one of the two buttons.
                dialog.setCancelable(false);
                dialog.show();
                break;
            }
            case 7: {
                Toast.makeText((Context) this.payload, (String) this.target, Toast.LENGTH_LONG).show();
                break;
            }
            case 8: {
                String[] permissions = (String[]) this.payload;
                // Results line up index by index with the permissions array. Each entry is
                // PERMISSION_GRANTED or PERMISSION_DENIED from checkPermission, the same form
                // onRequestPermissionsResult receives.
                int[] results = new int[permissions.length];
                Activity activity = (Activity) this.target;
                PackageManager pm = activity.getPackageManager();
                String packageName = activity.getPackageName();
                for (int i = 0, n = permissions.length; i < n; i++) {
                    results[i] = pm.checkPermission(permissions[i], packageName);
                }
                ((PermissionCallback) activity).onRequestPermissionsResult(1, permissions, results);
                break;
            }
            case 9: {
                ((LifecycleCallbacks) this.payload).activity = this.target;
                break;
            }
            case 10: {
                SystemClock.uptimeMillis();
                ((Application) this.payload).unregisterActivityLifecycleCallbacks((LifecycleCallbacks) this.target);
                break;
            }
            case 11: {
                try {
                    Method m = ReflectionHelper.hookMethod;
                    // When the three-parameter method was resolved, it is called with a third
                    // string argument; otherwise the two-parameter fallback gets only the target
                    // and false.
                    if (m != null) {
                        Object[] args = new Object[3];
                        args[0] = this.target;
                        args[1] = Boolean.FALSE;
                        key();
                        Thread.currentThread();
                        args[2] = TextDecoder.decodeText(decodeText(""));
                        Parcel.obtain();
                        m.invoke(this.payload, args);
                    } else {
                        Object[] args = {this.target, Boolean.FALSE};
                        TimeUnit.values();
                        ReflectionHelper.fallbackMethod.invoke(this.payload, args);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException with the expected message prefix is propagated
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        // A subclass such as IllegalArgumentException fails the exact class check
                        // and is swallowed without being logged.
                        String message = e.getMessage();
                        key();
                        pad("", "");
                        if (message.startsWith(TextDecoder.decodeText(decodeText("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable t) {
                    // Checked reflection failures, such as IllegalAccessException or an
                    // InvocationTargetException wrapping the callee's own exception, land here and
                    // are only logged, so run returns normally.
                    key();
                    pad("", "");
                    String logTag = TextDecoder.decodeText(decodeText(""));
                    key();
                    VelocityTracker.obtain();
                    Log.e(logTag, TextDecoder.decodeText(decodeText("")), t);
                }
                break;
            }
            case 12: {
                TransferQueue queue = ((TransferQueue) this.target);
                kotlinx.coroutines.scheduling.h_2 task = (kotlinx.coroutines.scheduling.h_2) this.payload;
                key();
                pad("", "");
                String m1 = TextDecoder.decodeText(decodeText(""));
                // The first lookup is made without a lock. On a miss, the map is read again while
                // holding the monitor of the interned key, which every string equal to this key
                // shares.
                LinkedList tasks = (LinkedList) ((HashMap) queue.queues).get(m1);
                if (tasks == null) {
                    synchronized (m1.intern()) {
                        tasks = (LinkedList) ((HashMap) queue.queues).get(m1);
                    }
                }
                // When no list exists for the key, the task is dropped; this branch never creates
                // a list.
                if (tasks != null) {
                    TransferQueue.offerTask(tasks, task);
                }
                break;
            }
            case 13:
                ResultRegistry registry = (ResultRegistry) this.target;
                ResultCache cache = (ResultCache) registry.holder.cache;
                LoadResult result = (LoadResult) this.payload;
                // The result is taken out of the cache before its id leaves the registry, so no
                // registry entry remains for a result the cache has already dropped.
                cache.evict(result);
                // Boxing the id makes remove take it as an object to match, not as a position.
                registry.entries.remove(Integer.valueOf(result.id));
                break;
            case 14:
                FontRequest callback = (FontRequest) ((TaskHolder) this.payload).result;
                // A typeface that arrives after the callback was cleared is discarded.
                if (callback != null) {
                    callback.onTypefaceLoaded((Typeface) this.target);
                }
                break;
            default:
                ((Consumer) this.payload).accept(this.target);
                break;
        }
        key();
    }
}
