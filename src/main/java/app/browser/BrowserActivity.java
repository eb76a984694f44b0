package app.browser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.liulishuo.filedownloader.FileDownloader;

import app.webview2.X5JsBridge;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.web.browser.widget.BrowserWebView;
import app.browser.widget.SystemWebViewWrapper;
import app.config.AppConfig;
import app.core.ActivityHandler;
import app.listdialog.DialogButtonListener;
import app.listdialog.ImageLongClickListener;
import app.listdialog.ListDialogClickHandler;
import app.listdialog.MessageEvent;
import app.listdialog.UpdateChecker;
import app.listdialog.WebImageLongClickListener;
import app.ui.ActionClickListener;
import app.ui.ControlClickListener;
import app.ui.DelayedActionTimer;
import app.ui.DialogCancelListener;
import app.ui.DownloadStartListener;
import app.ui.EnterKeyListener;
import app.ui.FocusChangeHandler;
import app.ui.PageLoader;
import app.ui.RepeatingTask;
import app.ui.SearchTextWatcher;
import app.ui.ViewDismissListener;
import app.ui.WebClientHandler;
import app.ui.WebPageClient;
import app.ui.WebRefreshHandler;
import app.webview.CallbackHolder;
import app.webview2.WebViewController;
import app.webview2.X5WebViewController;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BrowserActivity extends Activity {
    /** Asked for at start; storage gates every download. */
    public static String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public BrowserWebView x5WebView;
    public SystemWebViewWrapper systemWebView;
    /** The page view of noNetworkFrame, for the legal pages. */
    public android.webkit.WebView webView;
    /** The main view: x5WebView or systemWebView, whichever engine path was chosen. */
    public View currentView;
    public String currentUrl;
    public X5WebViewController x5Controller;
    public WebViewController systemController;
    public EditText urlInput;
    public TextView titleView;
    public View bottomBar;
    public View bottomLeftButton;
    public View bottomMiddleButton;
    public View bottomRightButton;
    public View backButton;
    public View forwardButton;
    public View noNetworkFrame;
    public View webContainer;
    public View loadingView;
    public PopupWindow popupWindow;
    public Uri captureUri;
    public android.webkit.ValueCallback<Uri[]> fileCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> x5FileCallback;
    public com.tencent.smtt.sdk.ValueCallback filePathCallback;
    public ActivityHandler uiHandler;
    public Handler mainHandler;
    public Activity activity = this;
    public DelayedActionTimer startTimer;
    public RepeatingTask clipboardTask;

    public BrowserActivity() {
        getToken();
    }

    // Base64 payload; the part after the separator is unescaped, or the input is returned unchanged on failure.
    public static String decodeString(String input) {
        String decoded;
        try {
            Thread.yield();
            byte[] decodedBytes = Base64.decode(input, 0);
            ViewConfiguration.getLongPressTimeout();
            String decodedString = new String(decodedBytes);
            getToken();
            Thread.yield();
            // This separator differs from the other classes' decoders, so only payloads built for
            // this class decode here. Anything else comes back unchanged.
            String[] split = decodedString.split("\u01d6\u01da\u0103");
            ViewConfiguration.getPressedStateDuration();
            decoded = split[1];
        } catch (Exception e) {
            getToken();
            return input;
        }
        SystemClock.uptimeMillis();
        getToken();
        System.nanoTime();
        getToken();
        Calendar.getInstance();
        String temp = decoded.replace("\\'", "'");
        Collections.emptyList();
        getToken();
        SystemClock.uptimeMillis();
        getToken();
        Collections.emptySet();
        String temp2 = temp.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        getToken();
        ignorePair("\\r", "\\r");
        getToken();
        ignorePair("", "");
        String temp3 = temp2.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        getToken();
        return temp3;
    }

    public static void ignorePair(String first, String second) {
    }

    /**
     * Returns a constant, and every caller discards it.
     */
    public static String getToken() {
        return "h86vyihbwwov5ldjook7nsvni67s0pa3lwii9d6z1ow3ye";
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Any exception here is printed and swallowed, so a configuration change cannot crash
            // the activity.
        } catch (Exception e) {
            e.printStackTrace();
        }
        getToken();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppBootstrap.appContext = getApplicationContext();
        setContentView(R.layout.activity_browser);
        this.x5WebView = (BrowserWebView) findViewById(R.id.x5WebView);
        getToken();
        ignorePair("YceWxIPPkkjrsXPojRPYgrpcUXkbD4IycOmrKuDozja0JPdyjVT4SzCqb4wqFskeDyDbJBGocGnoIamgUkJ5Rt8Kf4MMNynzySKvLdyvbReLZxUCgPjfCbh0ZQfAQSQcVbTHeA5SLEgAr0dWu4iSd4iLhY==",
                "YceWxIPPkkjrsXPojRPYgrpcUXkbD4IycOmrKuDozja0JPdyjVT4SzCqb4wqFskeDyDbJBGocGnoIamgUkJ5Rt8Kf4MMNynzySKvLdyvbReLZxUCgPjfCbh0ZQfAQSQcVbTHeA5SLEgAr0dWu4iSd4iLhY==");
        // The URL is unwrapped by decodeString first and decodeText second.
        this.x5WebView.loadUrl(TextDecoder.decodeText(decodeString("YceWxIPPkkjrsXPojRPYgrpcUXkbD4IycOmrKuDozja0JPdyjVT4SzCqb4wqFskeDyDbJBGocGnoIamgUkJ5Rt8Kf4MMNynzySKvLdyvbReLZxUCgPjfCbh0ZQfAQSQcVbTHeA5SLEgAr0dWu4iSd4iLhY==")));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        this.x5WebView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        bindViews();
        X5JsBridge jsBridge = new X5JsBridge(this.x5Controller);
        getToken();
        ignorePair("x5rux4qQuinMx2nKs8c2aXd7HrdCzQqVIGhdQvNuABw9IYpEKZnBVDOnOtWQqc7WNvdXr2rBv0fuh7zXjj==",
                "x5rux4qQuinMx2nKs8c2aXd7HrdCzQqVIGhdQvNuABw9IYpEKZnBVDOnOtWQqc7WNvdXr2rBv0fuh7zXjj==");
        // The bridge is registered under a decoded name, after loadUrl has already been called.
        this.x5WebView.addJavascriptInterface(jsBridge, TextDecoder.decodeText(decodeString("x5rux4qQuinMx2nKs8c2aXd7HrdCzQqVIGhdQvNuABw9IYpEKZnBVDOnOtWQqc7WNvdXr2rBv0fuh7zXjj==")));
        getToken();
    }

    /**
     * Binds the views and their listeners, and sets up the main web view on the engine path:
     * the X5 view when the X5 engine reports its core, else the system WebView.
     */
    public final void bindViews() {
        FileDownloader.setup(getApplicationContext());
        this.uiHandler = new ActivityHandler(this);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.systemWebView = (SystemWebViewWrapper) findViewById(R.id.systemWebView);
        this.webView = (android.webkit.WebView) findViewById(R.id.webView);
        this.urlInput = (EditText) findViewById(R.id.urlInput);
        this.titleView = (TextView) findViewById(R.id.titleView);
        this.bottomBar = findViewById(R.id.bottomBar);
        this.bottomLeftButton = findViewById(R.id.bottomLeftButton);
        this.bottomMiddleButton = findViewById(R.id.bottomMiddleButton);
        this.bottomRightButton = findViewById(R.id.bottomRightButton);
        this.backButton = findViewById(R.id.btnBack);
        this.forwardButton = findViewById(R.id.btnForward);
        this.noNetworkFrame = findViewById(R.id.noNetworkFrame);
        this.webContainer = findViewById(R.id.webContainer);
        this.loadingView = findViewById(R.id.loadingView);
        this.popupWindow = new PopupWindow(new TextView(this), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        PtrClassicFrameLayout x5Frame = (PtrClassicFrameLayout) findViewById(R.id.x5PtrFrame);
        PtrClassicFrameLayout systemFrame = (PtrClassicFrameLayout) findViewById(R.id.systemPtrFrame);
        if (this.x5WebView.getX5WebViewExtension() != null) {
            this.currentView = this.x5WebView;
            this.x5Controller = new X5WebViewController(this, this.x5WebView, progressBar, this);
            this.x5WebView.setWebViewClient(new WebClientHandler(0, this));
            this.x5WebView.setDownloadListener(new CallbackHolder(2, this));
            this.x5WebView.setOnLongClickListener(new ImageLongClickListener(this, this.x5WebView));
            x5Frame.setPtrHandler(new WebRefreshHandler(this.uiHandler, x5Frame, 0));
        } else {
            this.currentView = this.systemWebView;
            this.systemController = new WebViewController(this, this.systemWebView, progressBar, this);
            this.systemWebView.setWebViewClient(new WebPageClient(0, this));
            this.systemWebView.setDownloadListener(new DownloadStartListener(this));
            this.systemWebView.setOnLongClickListener(new WebImageLongClickListener(this, this.systemWebView));
            systemFrame.setPtrHandler(new WebRefreshHandler(this.uiHandler, systemFrame, 1));
            x5Frame.setVisibility(View.GONE);
            systemFrame.setVisibility(View.VISIBLE);
        }
        this.urlInput.setOnKeyListener(new EnterKeyListener(this));
        this.urlInput.setOnFocusChangeListener(new FocusChangeHandler(this, 0));
        this.urlInput.addTextChangedListener(new SearchTextWatcher(this, 0));
        int[] controls = {R.id.btnCloseFrame, 0, 0, R.id.btnLandscape, R.id.btnBack, R.id.btnForward, R.id.btnPortrait,
                R.id.btnReload, R.id.btnReloadUrl, R.id.btnExit, R.id.btnScan, R.id.btnDecline, R.id.btnAgree,
                R.id.btnTerms, R.id.btnPrivacy};
        for (int action = 0; action < controls.length; action++) {
            if (controls[action] != 0) {
                findViewById(controls[action]).setOnClickListener(new ControlClickListener(this, action));
            }
        }
        findViewById(R.id.btnSkip).setOnClickListener(new ViewDismissListener(this, true, 0));
        this.startTimer = new DelayedActionTimer(this, 0);
        this.startTimer.start();
        this.clipboardTask = new RepeatingTask(this, this.mainHandler, 0);
        EventBus.getDefault().register(this);
        if (!"".equals(AppConfig.updateUrl)) {
            new Thread(new UpdateChecker(false, this, AppConfig.updateUrl)).start();
        }
        // Activation is offered while none is stored under the key the activation check writes.
        if (getPreferences(0).getString(TextDecoder.decodeText(ListDialogClickHandler.decodeBase64Text("")), null) == null) {
            new AlertDialog.Builder(this).setPositiveButton(R.string.register,
                    new DialogButtonListener(this, getString(R.string.app_name), "")).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.code == 33221) {
            loadUrl(event.text);
        } else if (event.code == 332341) {
            new DelayedActionTimer(this, 1).start();
        }
    }

    public final void loadUrl(String url) {
        this.currentUrl = url;
        if (this.currentView instanceof BrowserWebView) {
            this.x5WebView.loadUrl(url);
        } else {
            this.systemWebView.loadUrl(url);
        }
    }

    public final void loadHomeUrl() {
        this.startTimer.cancel();
        loadUrl(TextDecoder.decodeText(decodeString("YceWxIPPkkjrsXPojRPYgrpcUXkbD4IycOmrKuDozja0JPdyjVT4SzCqb4wqFskeDyDbJBGocGnoIamgUkJ5Rt8Kf4MMNynzySKvLdyvbReLZxUCgPjfCbh0ZQfAQSQcVbTHeA5SLEgAr0dWu4iSd4iLhY==")));
    }

    /** Shows the page's URL or title in the URL bar. */
    public final void navigateInput(String text) {
        this.urlInput.setText(text);
    }

    public final void updateNavButtons() {
        boolean x5 = this.currentView instanceof BrowserWebView;
        this.backButton.setEnabled(x5 ? this.x5WebView.canGoBack() : this.systemWebView.canGoBack());
        this.forwardButton.setEnabled(x5 ? this.x5WebView.canGoForward() : this.systemWebView.canGoForward());
    }

    /** Whether an entry of the kept-hosts list is the URL's own host, or a parent domain of it. */
    public static boolean isListedHost(String lowerUrl, String entry) {
        String host = Uri.parse(lowerUrl).getHost();
        return host != null && (host.equals(entry.toLowerCase()) || host.endsWith("." + entry.toLowerCase()));
    }

    /** Whether the web view may load the URL itself; any other scheme is handed to an app. */
    public static boolean isAllowedScheme(BrowserActivity activity, String lowerUrl) {
        String[] schemes = {"http:", "https:", "file:", "about:", "javascript:", "data:"};
        for (String scheme : schemes) {
            if (lowerUrl.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    public static void openExternalIntent(BrowserActivity activity, String url) {
        try {
            activity.startActivity(url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // nothing handles it: the link is refused quietly
        }
    }

    public static void launchBrowserChooser(Context context, String url) {
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Offers the in-app download of a network URL; false when the URL is not one. */
    public final boolean handleExternalUrl(Activity activity, String url) {
        if (!URLUtil.isNetworkUrl(url)) {
            return false;
        }
        runOnUiThread(new PageLoader(this, activity, url));
        return true;
    }

    public final void handleBackExit() {
        boolean x5 = this.currentView instanceof BrowserWebView;
        if (x5 ? this.x5WebView.canGoBack() : this.systemWebView.canGoBack()) {
            if (x5) {
                this.x5WebView.goBack();
            } else {
                this.systemWebView.goBack();
            }
        } else {
            finish();
        }
    }

    public final void requestStartupPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (!hasPermissions(permissions)) {
            new AlertDialog.Builder(this).setCancelable(false)
                    .setPositiveButton(R.string.settings, new ActionClickListener(this, 0))
                    .setNeutralButton(R.string.retry, new ActionClickListener(this, 1))
                    .setNegativeButton(R.string.exit, new ActionClickListener(this, 3)).show();
        }
    }

    /** True when storage may be written; otherwise storage is requested and false returned. */
    public final boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || hasPermissions(PERMISSIONS)) {
            return true;
        }
        ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        return false;
    }

    public final void clearClipboard() {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", ""));
    }

    public final void applyFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The file sources for a page's upload: camera, image, any file. */
    public final void showOptionsMenu() {
        new AlertDialog.Builder(this).setTitle(R.string.choose_file)
                .setItems(new String[]{getString(R.string.camera), getString(R.string.image), getString(R.string.any_file)},
                        new ActionClickListener(this, 2))
                .setOnCancelListener(new DialogCancelListener(this)).show();
    }

    /** Answers every pending file request with null. */
    public final void cancelFileCallbacks() {
        answerFileCallbacks(null);
    }

    private void answerFileCallbacks(Uri uri) {
        if (this.fileCallback != null) {
            this.fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }
        if (this.x5FileCallback != null) {
            this.x5FileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(uri);
        }
        this.fileCallback = null;
        this.x5FileCallback = null;
        this.filePathCallback = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000 || requestCode == 11) {
            Uri uri = resultCode != RESULT_OK ? null : requestCode == 11 ? this.captureUri : data == null ? null : data.getData();
            answerFileCallbacks(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mainHandler.post(this.clipboardTask);
    }

    @Override
    public void onPause() {
        this.mainHandler.removeCallbacks(this.clipboardTask);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        this.startTimer.cancel();
        this.x5WebView.destroy();
        this.systemWebView.destroy();
        super.onDestroy();
    }
}
