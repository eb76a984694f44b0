/*
 * One class plays four callback roles chosen by mode, and each method assumes the matching mode
 * and delegate type. Download events cast delegate to ActionClickListener2 and post UI work to its
 * activity. The executor role lazily builds a single daemon worker, and X5 download starts are
 * handed to that executor.
 */
package app.webview;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import app.browser.BrowserActivity;
import app.listdialog.AppUtils;
import app.ui.ActionClickListener2;
import app.worker.DispatchTask;

/**
 * Callback object whose role depends on mode:
 * 16 is the in-app download's listener (delegate is the ActionClickListener2 that started it),
 * 2 is the X5 view's download listener (delegate is the BrowserActivity),
 * 18 and 19 receive a permission result (delegate is the chrome client that asked),
 * 23 is the background executor that AppUtils.getCallback() hands out.
 */
public class CallbackHolder extends FileDownloadListener implements java.util.concurrent.Executor,
        com.tencent.smtt.sdk.DownloadListener {
    public final int mode;
    /**
     * Set by the two-argument constructor. Its type must match the mode, or the casts in completed
     * and error fail.
     */
    public Object delegate;
    public boolean granted;
    /**
     * Created on the first execute and reused for every later task.
     */
    public ExecutorService worker;

    public CallbackHolder(int mode) {
        this.mode = mode;
    }

    public CallbackHolder(int mode, Object delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    // Mode 23: runs the task on one background thread, so work such as PermissionTask 3 stays off the UI thread.
    @Override
    public synchronized void execute(Runnable command) {
        // Because the method is synchronized, two racing first calls still create only one
        // executor.
        if (this.worker == null) {
            this.worker = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable);
                // A daemon thread does not keep the JVM alive on shutdown.
                thread.setDaemon(true);
                return thread;
            });
        }
        // Tasks run one at a time, in submission order, on that single thread.
        this.worker.execute(command);
    }

    // Mode 2: a download the X5 view starts is checked off the UI thread, as the system view's is.
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Goes through the shared executor from AppUtils, not through this instance, and passes
        // this holder as the PermissionTask's owner in mode 2.
        AppUtils.getCallback().execute(new PermissionTask(this, 2, url));
    }

    // Modes 18 and 19: the permission result of AppUtils.requestPermissions.
    public void set(boolean granted) {
        this.granted = granted;
    }

    // A transfer that was started while its request was paused is paused again by id.
    public void pauseTransfer(int id) {
        FileDownloader.getImpl().pause(id);
    }

    // Mode 16: the download finished; hide the loading view and offer to open the file.
    @Override
    public void completed(BaseDownloadTask task) {
        BrowserActivity activity = ((ActionClickListener2) this.delegate).activity;
        // Both tasks are posted in order, so the loading view is hidden before the open-file task
        // runs.
        activity.runOnUiThread(new DispatchTask(7, this));
        activity.runOnUiThread(new PermissionTask(new File(task.getTargetFilePath()), 6, activity));
    }

    // Mode 16: the download failed; hide the loading view.
    @Override
    public void error(BaseDownloadTask task, Throwable e) {
        // Prints the failure and then hides the loading view; no file prompt follows.
        e.printStackTrace();
        ((ActionClickListener2) this.delegate).activity.runOnUiThread(new DispatchTask(7, this));
    }

    @Override
    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    public void warn(BaseDownloadTask task) {
    }
}
