/*
 * Runs one of many small jobs, picked by an integer type code, against an untyped target object:
 * pull-to-refresh completion, list fling scrolling, frame-timer draining, process lifecycle
 * events, small UI updates and toasts, QR decoding from an image file, and starting a queued cache
 * transfer. The constructor stores the code and target, and run() switches on the code and casts
 * the target to the class that branch expects, so a code paired with the wrong target type fails
 * with ClassCastException when run. The fling branch reposts itself each animation frame, while
 * the frame-timer branch loops on the calling thread until the timer reports no more work. For
 * code 16, equals also matches the wrapped PendingRequest.
 */
package app.worker;

import view.ViewHelper;

import scheduler.FrameTimer;
import scheduler.RequestQueue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import com.google.zxing.common.HybridBinarizer;

import app.webview.CallbackHolder;
import app.webview.PermissionTask;

import common.AppConfig;
import common.HostActivity;

import crypto.CryptoUtil;

import transfer.CacheEntry;
import transfer.CacheManager;
import transfer.CacheRegistry;
import transfer.ConfigHolder;
import transfer.DownloadTracker;
import transfer.PendingRequest;
import transfer.ResourceStore;
import transfer.TransferTask;

import drawable.RefreshDrawable;

import app.ui.ActionClickListener2;
import app.ui.DownloadStartListener;
import app.ui.WebRefreshHandler;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import com.google.zxing.qrcode.QRCodeReader;

import app.results.LoadResult;

import app.scan.BitmapLuminanceSource;

import scroll.FlingRunnable;
import scroll.FlingScroller;
import scroll.ListScrollHelper;

import app.tasks.TaskHolder;

import app.listdialog.AppUtils;

import widget.OverflowMenuPresenter;
import widget.TintedCheckBox;

import app.browser.core.capture.activity.CaptureActivity;
import app.browser.TextDecoder;
import app.browser.BrowserActivity;
import app.browser.core.R;

public final class DispatchTask implements Runnable
{

    /**
     * Selects the branch of run(): 0 to 15 each have their own case, 16 runs processRequest, and
     * any other value, including the 17 set by the TaskHolder constructor, falls to the default
     * branch.
     */
    public final int type;
    /**
     * Cast inside run() to the type its branch needs; the same target object may be reached
     * through several casts, as in codes 7, 10 and 11.
     */
    public final Object target;

    public DispatchTask(int type, Object target)
    {
        this.type = type;
        this.target = target;
        getTag();
    }

    /**
     * Always builds a type-17 task, so run() takes the default branch and reads the holder's
     * result.
     */
    public DispatchTask(TaskHolder holder, int i)
    {
        type = 17;
        target = holder;
        getTag();
    }

    /**
     * Starts the transfer for a PendingRequest whose status is 10. It claims the request by moving
     * it to 11 under the request's lock, adds its entry to the cache queue, checks for a duplicate
     * and asks the store to start it. Start failures and any thrown error are reported through
     * queue.deliver.
     */
    private final void processRequest()
    {
        PendingRequest request = (PendingRequest) target;
        done:
        {
            // Any status other than 10 means the request cannot be launched; it is only logged
            // with its id and status, and nothing is queued.
            if (request.status != 10)
            {
                getTag();
                System.currentTimeMillis();
                AppConfig.log(request,
                        TextDecoder.decodeText(unwrap("w7xkxJPDumLEk3g1YkhsTVNGeDVSbHhJTklhV2RvSUdOdmJtTjFjbkpsYm5RZ1kyRjFjMlVzSUhSb2FYTWdkR0Z6YXlBbFpDQjNhV3hzSUc1dmRDQnpkR0Z5ZEN3Z1ltVmpZWFZ6WlNCMGFHVWdiMllnYzNSaGRIVnpJR2x6Ymx3bmRDQjBiMHhoZFc1amFGQnZiMnc2SUNWa3g1Umx4SU5rdzduRWhRPT3DumLEk8O5ZMSV")),
                        request.getId(), request.status);
            } else
            {
                CacheEntry entry = request.entry;
                // The tracker decides below whether the entry is already being handled and is
                // untracked again once a start succeeds.
                DownloadTracker tracker = CacheManager.INSTANCE.getTracker();
                try
                {
                    // An entry that is already tracked is left alone, so nothing runs and nothing
                    // is delivered for this request.
                    if (!tracker.isTracked(entry))
                    {
                        Object lock = request.lock;
                        synchronized (lock)
                        {
                            // The status is checked again under the lock because another thread
                            // may have changed it after the unlocked check above; in that case the
                            // request is logged and the whole block is left.
                            if (request.status != 10)
                            {
                                getTag();
                                trace("w7xjxIHDumLEk1ptSEVoOGVVWmNTRFNHbG5hQ0JqYjI1amRYSnlaVzUwSUdOaGRYTmxMQ0IwYUdseklIUmhjMnNnSldRZ2QybHNiQ0J1YjNRZ2MzUmhjblFzSUhSb1pTQnpkR0YwZFhNZ1kyRnVYQ2QwSUdGemMybG5iaUIwYnlCMGIwWnBiR1ZFYjNkdWJHOWhaRk5sY25acFkyVXNJR0psWTJGMWMyVWdkR2hsSUhOMFlYUjFjeUJwYzI1Y0ozUWdkRzlNWVhWdVkyaFFiMjlzT2lBbFpNZVVaY1NEWldYRWh3PT3DumLEk2HHnMSD",
                                        "w7xjxIHDumLEk1ptSEVoOGVVWmNTRFNHbG5hQ0JqYjI1amRYSnlaVzUwSUdOaGRYTmxMQ0IwYUdseklIUmhjMnNnSldRZ2QybHNiQ0J1YjNRZ2MzUmhjblFzSUhSb1pTQnpkR0YwZFhNZ1kyRnVYQ2QwSUdGemMybG5iaUIwYnlCMGIwWnBiR1ZFYjNkdWJHOWhaRk5sY25acFkyVXNJR0psWTJGMWMyVWdkR2hsSUhOMFlYUjFjeUJwYzI1Y0ozUWdkRzlNWVhWdVkyaFFiMjlzT2lBbFpNZVVaY1NEWldYRWh3PT3DumLEk2HHnMSD");
                                AppConfig.log(request,
                                        TextDecoder.decodeText(unwrap("w7xjxIHDumLEk1ptSEVoOGVVWmNTRFNHbG5hQ0JqYjI1amRYSnlaVzUwSUdOaGRYTmxMQ0IwYUdseklIUmhjMnNnSldRZ2QybHNiQ0J1YjNRZ2MzUmhjblFzSUhSb1pTQnpkR0YwZFhNZ1kyRnVYQ2QwSUdGemMybG5iaUIwYnlCMGIwWnBiR1ZFYjNkdWJHOWhaRk5sY25acFkyVXNJR0psWTJGMWMyVWdkR2hsSUhOMFlYUjFjeUJwYzI1Y0ozUWdkRzlNWVhWdVkyaFFiMjlzT2lBbFpNZVVaY1NEWldYRWh3PT3DumLEk2HHnMSD")),
                                        request.getId(), request.status);
                                break done;
                            }
                            // Setting 11 while still holding the lock means a second run of the
                            // same request fails the recheck instead of starting the transfer
                            // twice.
                            request.status = 11;
                        }
                        RequestQueue queue = CacheRegistry.queue;
                        // The entry is queued before the duplicate check, so it stays in the queue
                        // even when that check stops the start.
                        queue.add(entry);
                        int entryId = entry.getId();
                        String path = entry.path;
                        boolean isDirectory = entry.isDirectory;
                        String fileName = entry.fileName;
                        // The path for the duplicate check becomes null when there is no path, or
                        // when the entry is a directory without a file name. A directory with path
                        // "dl" and file name "a.bin" is checked as the joined path, and a
                        // non-directory keeps its path as is.
                        if (path != null)
                        {
                            if (isDirectory)
                            {
                                if (fileName != null)
                                {
                                    path = CryptoUtil.joinPath(path, fileName);
                                } else
                                {
                                    path = null;
                                }
                            }
                        } else
                        {
                            path = null;
                        }
                        // Only a non-duplicate entry is started; for a duplicate the method ends
                        // here with the entry left in the queue.
                        if (!AppConfig.isDuplicate(entryId, path, false, true))
                        {
                            CallbackHolder holder = ConfigHolder.holder;
                            // start() receives the entry's own path and directory flag, not the
                            // joined path computed above, which only feeds the duplicate check.
                            boolean started = ((ResourceStore) holder.delegate).start(entry.url, entry.path, entry.isDirectory, entry.priority);
                            // A status of -2 seen after start() means the request changed while
                            // starting; a started transfer is then paused by request id instead
                            // of being untracked.
                            if (request.status == -2)
                            {
                                getTag();
                                trace("x5phxIPDumLEk1pjTzZ4SW5IbEdYRWcwaHBaMmdnWTI5dVkzVnljbVZ1ZENCallYVnpaU3dnZEdocGN5QjBZWE5ySUNWa0lIZHBiR3dnWW1VZ2NHRjFjMlZrTEdKbFkyRjFjMlVnYjJZZ2RHaGxJSE4wWVhSMWN5QnBjeUJ3WVhWelpXUXNJSE52SUhSb1pTQndZWFZ6WlNCaFkzUnBiMjRnYlhWemRDQmlaU0JoY0hCc2FXVmt4NVJseElOa1lzU0rDumLEk8eYY8SF",
                                        "x5phxIPDumLEk1pjTzZ4SW5IbEdYRWcwaHBaMmdnWTI5dVkzVnljbVZ1ZENCallYVnpaU3dnZEdocGN5QjBZWE5ySUNWa0lIZHBiR3dnWW1VZ2NHRjFjMlZrTEdKbFkyRjFjMlVnYjJZZ2RHaGxJSE4wWVhSMWN5QnBjeUJ3WVhWelpXUXNJSE52SUhSb1pTQndZWFZ6WlNCaFkzUnBiMjRnYlhWemRDQmlaU0JoY0hCc2FXVmt4NVJseElOa1lzU0rDumLEk8eYY8SF");
                                AppConfig.log(request,
                                        TextDecoder.decodeText(unwrap("x5phxIPDumLEk1pjTzZ4SW5IbEdYRWcwaHBaMmdnWTI5dVkzVnljbVZ1ZENCallYVnpaU3dnZEdocGN5QjBZWE5ySUNWa0lIZHBiR3dnWW1VZ2NHRjFjMlZrTEdKbFkyRjFjMlVnYjJZZ2RHaGxJSE4wWVhSMWN5QnBjeUJ3WVhWelpXUXNJSE52SUhSb1pTQndZWFZ6WlNCaFkzUnBiMjRnYlhWemRDQmlaU0JoY0hCc2FXVmt4NVJseElOa1lzU0rDumLEk8eYY8SF")),
                                        request.getId());
                                if (started)
                                {
                                    holder.pauseTransfer(request.getId());
                                }
                            } else
                            if (!started)
                            {
                                // Start failed while the entry is still untracked, so a
                                // RuntimeException-based failure is delivered for it.
                                if (!tracker.isTracked(entry))
                                {
                                    getTag();
                                    Thread.yield();
                                    String message = TextDecoder.decodeText(unwrap("x5rHnMSFw7pixJN4NVppeEl2SGxHWEVnMDlqWTNWeUlGVnVhMjV2ZDI0Z1JYSnliM0lzSUhkb1pXNGdjbVZ4ZFdWemRDQjBieUJ6ZEdGeWRDQnRZWGxpWlNCemIyMWxJSEJ5YjJKc1pXMGdhVzRnWW1sdVpHVnlMQ0J0WVhsaVpTQjBhR1VnY0hKdlkyVnpjeUIzWVhNZ2EybHNiR1ZrSUdsdUlIVnVaWGh3WldOMFpXUXV4NVJseElQRHVXTEVpdz09w7pixJPFq2HEhw=="));
                                    LoadResult failure = request.toFailure(new RuntimeException(message));
                                    ArrayList entries = queue.entries;
                                    // Re-register the entry when the queue no longer holds it
                                    if (entries.isEmpty() || !entries.contains(entry))
                                    {
                                        tracker.untrack(entry);
                                        queue.add(entry);
                                    }
                                    // Delivery follows the re-registration above, so the queue
                                    // holds the entry whenever the failure is delivered.
                                    queue.deliver(entry, failure);
                                }
                            } else
                            {
                                // A successful start with the request not marked -2 removes the
                                // entry from the tracker.
                                tracker.untrack(entry);
                            }
                        }
                    }
                }
                catch (Throwable throwable)
                {
                    // Any error thrown while starting, including one from the lock section or the
                    // store, becomes a failure result delivered for the entry.
                    throwable.printStackTrace();
                    CacheRegistry.queue.deliver(entry, request.toFailure(throwable));
                }
            }
        }
        getTag();
    }

    public static String getTag()
    {
        return "cq03cuiwg8retx66m82fyregswe5x455ed0fobqz";
    }

    public static void trace(String s, String s1)
    {
    }

    // Base64-decodes the input, keeps the part after the separator and resolves escaped quotes and line breaks
    public static String unwrap(String s)
    {
        String s1;
        try
        {
            Collections.emptySet();
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch turns into returning the input unchanged.
            byte[] abyte0 = Base64.decode(s, 0);
            ViewConfiguration.getPressedStateDuration();
            // The bytes are turned into text with the platform default charset.
            String decoded = new String(abyte0);
            getTag();
            trace("\u00fab\u0113", "\u00fab\u0113");
            // Only the second segment is kept: a decoded text of the form X, separator, Y,
            // separator, Z yields Y. With no separator, parts has one element, parts[1] throws,
            // and the catch returns the original string.
            String[] parts = decoded.split("\u00fab\u0113");
            Thread.currentThread();
            s1 = parts[1];
        }
        catch (Exception exception)
        {
            getTag();
            return s;
        }
        SystemClock.uptimeMillis();
        getTag();
        trace("\\'", "\\'");
        getTag();
        trace("'", "'");
        // Escaped quotes are resolved first and escaped line feeds second, then each two-character
        // backslash-r sequence is deleted rather than turned into a carriage return.
        String s2 = s1.replace("\\'", "'");
        VelocityTracker.obtain();
        getTag();
        trace("\\n", "\\n");
        getTag();
        trace("\n", "\n");
        String s3 = s2.replace("\\n", "\n");
        Runtime.getRuntime();
        getTag();
        trace("\\r", "\\r");
        getTag();
        ViewConfiguration.getPressedStateDuration();
        String s4 = s3.replace("\\r", "");
        VelocityTracker.obtain();
        getTag();
        return s4;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Only a type-16 task also counts as equal to the very PendingRequest object it wraps;
        // matching is by identity, not by the request's own equals. Every other type uses plain
        // identity.
        switch (type)
        {
        case 16:
            return super.equals(obj) || obj == (PendingRequest) target;

        default:
            return super.equals(obj);
        }
    }

    @Override
    public final void run()
    {
        // Only the QR branch (14) assigns this; it stays null unless a decode succeeds.
        Result result = null;
        switch (type)
        {
        case 0:
        {
            // Code 0 sets the scroller state to 4 and calls finishRefresh, except while its scroll
            // checker is still running and it is auto-refreshing.
            PtrAutoScroller scroller = (PtrAutoScroller) target;
            scroller.state = 4;
            if (!scroller.scrollChecker.running || !scroller.isAutoRefreshing())
            {
                scroller.finishRefresh();
            }
            getTag();
            return;
        }

        case 1:
        {
            FlingRunnable flingRunnable = (FlingRunnable) target;
            if (flingRunnable.animating)
            {
                // Code 1 advances one frame of a fling and reposts itself until the fling ends.
                boolean needsReset = flingRunnable.needsReset;
                FlingScroller flingScroller = flingRunnable.scroller;
                if (needsReset)
                {
                    // A reset restarts the timing: start and last time become now, stopTime -1
                    // marks no stop requested yet, and stopValue is 0.5.
                    flingRunnable.needsReset = false;
                    long now = flingScroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                    flingScroller.stopTime = -1L;
                    flingScroller.lastTime = now;
                    flingScroller.stopValue = 0.5F;
                }
                // The fling ends once a stop was requested (stopTime above 0) and the ramp-down
                // period after it has passed, or when shouldAnimate() is false; animating then
                // stays false and no repost happens.
                if (flingScroller.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis() > flingScroller.stopTime + flingScroller.rampDownDuration || !flingRunnable.shouldAnimate())
                {
                    flingRunnable.animating = false;
                } else
                {
                    boolean needsCancel = flingRunnable.needsCancel;
                    View view = flingRunnable.target;
                    // Sends a synthetic ACTION_CANCEL once, so the target view drops
                    // the touch sequence it was handling before the list scrolls under it.
                    if (needsCancel)
                    {
                        flingRunnable.needsCancel = false;
                        long now = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
                        view.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    // A lastTime of 0 means timing was never started, so no elapsed time can be
                    // measured and the run fails with a RuntimeException.
                    if (flingScroller.lastTime == 0L)
                    {
                        getTag();
                        String message = TextDecoder.decodeText(unwrap("ZMWrxIvDumLEkzdwK0lZc1NSeDVSbHhJTkRZVzV1YjNRZ1kyOXRjSFYwWlNCelkzSnZiR3dnWkdWc2RHRWdZbVZtYjNKbElHTmhiR3hwYm1jZ2MzUmhjblFvS2NlVVpjU0RaY2VZeEpFPcO6YsSTxatlxI0="));
                        throw new RuntimeException(message);
                    }
                    long currentTime = AnimationUtils.currentAnimationTimeMillis();
                    float value = flingScroller.valueAt(currentTime);
                    long elapsed = currentTime - flingScroller.lastTime;
                    flingScroller.lastTime = currentTime;
                    // The factor 4v - 4v² is 0 at v = 0 and v = 1 and peaks at 1 when v = 0.5.
                    // With 16 ms elapsed, v = 0.25 and velocityY = 2, delta is (int) (16 × 0.75 ×
                    // 2) = 24 pixels; the int cast drops any fraction.
                    int delta = (int) (elapsed * (value * 4.0F + -4.0F * value * value) * flingScroller.velocityY);
                    ListScrollHelper.scrollListBy(flingRunnable.listView, delta);
                    // Reposting this same task on the next animation frame keeps the fling going
                    // without a separate loop.
                    ViewHelper.postOnAnimation(view, this);
                }
            }
            getTag();
            return;
        }

        case 2:
            // Code 2 drains the frame timer on the current thread until drain returns -1. A return
            // of 0 drains again at once, and a positive value is a wait in nanoseconds.
            while (true)
            {
                long delay = ((FrameTimer) target).drain(System.nanoTime());
                if (delay == -1L)
                {
                    getTag();
                    return;
                }
                if (delay > 0L)
                {
                    // wait() takes milliseconds plus a nanosecond remainder: 2,500,000 ns splits
                    // into 2 ms and 500,000 ns.
                    long millis = delay / 1000000L;
                    long nanos = delay - 1000000L * millis;
                    FrameTimer timer = (FrameTimer) target;
                    // wait() requires holding the timer's monitor, so the lock is taken just for
                    // the wait; a notify on the timer ends it early.
                    synchronized (timer)
                    {
                        try
                        {
                            // An interrupt only ends the current wait; the loop continues and
                            // calls drain again.
                            timer.wait(millis, (int) nanos);
                        }
                        catch (InterruptedException ignored)
                        {
                        }
                    }
                }
            }

        case 3:
        {
            try
            {
                // Code 3 swallows an IllegalStateException only when its message equals one stored
                // text; any other message, including a null one, is rethrown.
                androidx.activity.h_2.d((HostActivity) target);
            }
            catch (IllegalStateException e)
            {
                String message = e.getMessage();
                getTag();
                trace("YmHEicO6YsSTeDVSbXhJL0hsR1hFZzBOaGJpQnViM1FnY0dWeVptOXliU0IwYUdseklHRmpkR2x2YmlCaFpuUmxjaUJ2YmxOaGRtVkpibk4wWVc1alpWTjBZWFJseDVSbHhJTmx4NVRFanc9PcO6YsSTY2PEiw==",
                        "YmHEicO6YsSTeDVSbXhJL0hsR1hFZzBOaGJpQnViM1FnY0dWeVptOXliU0IwYUdseklHRmpkR2x2YmlCaFpuUmxjaUJ2YmxOaGRtVkpibk4wWVc1alpWTjBZWFJseDVSbHhJTmx4NVRFanc9PcO6YsSTY2PEiw==");
                if (!TextUtils.equals(message,
                        TextDecoder.decodeText(unwrap("YmHEicO6YsSTeDVSbXhJL0hsR1hFZzBOaGJpQnViM1FnY0dWeVptOXliU0IwYUdseklHRmpkR2x2YmlCaFpuUmxjaUJ2YmxOaGRtVkpibk4wWVc1alpWTjBZWFJseDVSbHhJTmx4NVRFanc9PcO6YsSTY2PEiw=="))))
                {
                    throw e;
                }
            }
            getTag();
            return;
        }

        case 4:
        {
            ((androidx.fragment.app.o_2) target).e(true);
            getTag();
            return;
        }

        case 5:
        {
            // Code 5 dispatches ON_PAUSE, after setting c, when b is 0, then ON_STOP, after which
            // d is set, when a is 0 and c is set. Pause always goes to the registry before stop,
            // and stop can also follow a c set by an earlier run.
            ProcessLifecycleOwner owner = (ProcessLifecycleOwner) target;
            int resumed = owner.b;
            LifecycleRegistry registry = owner.f;
            if (resumed == 0)
            {
                owner.c = true;
                registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
            }
            if (owner.a == 0 && owner.c)
            {
                registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                owner.d = true;
            }
            getTag();
            return;
        }

        case 6:
        {
            RefreshDrawable refreshDrawable = (RefreshDrawable) target;
            // The redraw request follows the animation update, so the next draw uses the updated
            // state.
            refreshDrawable.animate(true);
            refreshDrawable.invalidateSelf();
            getTag();
            return;
        }

        // Code 7 hides the activity's loading view.
        case 7:
        {
            ((ActionClickListener2) ((CallbackHolder) target).delegate).activity.loadingView.setVisibility(View.GONE);
            getTag();
            return;
        }

        // Codes 8 and 9 do the same thing: they complete the refresh on the handler's
        // pull-to-refresh frame.
        case 8:
        {
            ((WebRefreshHandler) target).frame.refreshComplete();
            getTag();
            return;
        }

        case 9:
        {
            ((WebRefreshHandler) target).frame.refreshComplete();
            getTag();
            return;
        }

        // Codes 10 and 11 show the same open-failed toast; they differ only in the chain of
        // objects that leads to the Context.
        case 10:
        {
            Context context = ((BrowserActivity) ((CallbackHolder) ((PermissionTask) target).target).delegate).activity;
            AppUtils.showToast(context, context.getString(R.string.open_failed));
            getTag();
            return;
        }

        case 11:
        {
            Context context = ((DownloadStartListener) ((PermissionTask) target).target).owner.activity;
            AppUtils.showToast(context, context.getString(R.string.open_failed));
            getTag();
            return;
        }

        case 12:
        {
            TintedCheckBox checkbox = (TintedCheckBox) target;
            // Code 12 clears resolveRunnable before calling drawableStateChanged.
            checkbox.resolveRunnable = null;
            checkbox.drawableStateChanged();
            getTag();
            return;
        }

        case 13:
        {
            // Code 13 does nothing when either reference is null.
            ActionMenuView menuView = ((Toolbar) target).a;
            if (menuView != null)
            {
                OverflowMenuPresenter presenter = menuView.t;
                if (presenter != null)
                {
                    presenter.showOverflowMenu();
                }
            }
            getTag();
            return;
        }

        case 14:
        {
            CaptureActivity activity = (CaptureActivity) target;
            String imagePath = activity.imagePath;
            // An empty or null path skips decoding, so result stays null and 102 is sent below.
            if (!TextUtils.isEmpty(imagePath))
            {
                Hashtable hints = new Hashtable<>();
                DecodeHintType hintType = DecodeHintType.CHARACTER_SET;
                getTag();
                Looper.getMainLooper();
                hints.put(hintType,
                        TextDecoder.decodeText(unwrap("x5bDucSHw7pixJNaV1BFamNlVVpjU0RWVlJHT01lVVpjU0R4NXBteEkwPcO6YsSTZmHEiQ==")));
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the dimensions, without allocating pixels, to pick a
                // sample size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                options.inJustDecodeBounds = false;
                // Dividing the height by 200 targets a height of about 200 pixels. For 1000 px
                // this gives 5, which the decoder may round down to the power of two 4, giving 250
                // px. A 150 px image, or an unreadable file reporting -1, gives 0, which becomes
                // 1.
                int sampleSize = (int) (options.outHeight / 200.0F);
                options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                // A file that is not an image gives no bitmap: report it as not found (102).
                if (bitmap == null)
                {
                    // A file that does not decode to a bitmap sends 102 and returns here.
                    activity.handler.sendEmptyMessage(102);
                    return;
                }
                BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
                HybridBinarizer binarizer = new HybridBinarizer(source);
                BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
                QRCodeReader reader = new QRCodeReader();
                try
                {
                    // A decode that finds no code, fails its checksum or fails its format check
                    // only prints the trace and leaves result null.
                    result = reader.decode(binaryBitmap, hints);
                }
                catch (NotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (ChecksumException e)
                {
                    e.printStackTrace();
                }
                catch (FormatException e)
                {
                    e.printStackTrace();
                }
            }
            // The activity's handler receives 101 with the decoded text, or 102 with no payload
            // when nothing was decoded.
            if (result != null)
            {
                Message message = new Message();
                message.what = 101;
                message.obj = result.getText();
                activity.handler.sendMessage(message);
            } else
            {
                Message message = new Message();
                message.what = 102;
                activity.handler.sendMessage(message);
            }
            getTag();
            return;
        }

        case 15:
        {
            ((TransferTask) target).handleStep();
            getTag();
            return;
        }

        case 16:
        {
            processRequest();
            getTag();
            return;
        }

        default:
        {
            // The default branch casts the target to TaskHolder, so an unlisted code paired with
            // any other target type throws ClassCastException.
            Object value = ((TaskHolder) target).result;
            getTag();
            return;
        }
        }
    }
}
