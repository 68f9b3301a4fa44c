/*
 * Shows one module's web content in a WebView inside a fragment. The content is either a remote
 * URL (type "Link", sent with an Accept-Language header) or stored HTML loaded against a fixed
 * base URL. onViewCreated configures the view and attaches four helpers: a ChromeClient for
 * progress, titles, file uploads and the video placeholder; a PageClient that decides for each
 * navigation whether to load in place or hand the URL to another activity; a download listener;
 * and a JavaScript bridge. PageClient callbacks set the firstPage and redirected flags, which
 * onPrepareOptionsMenu reads to choose between the refresh and cancel items, while loadError makes
 * refresh reload the module's original content. File picks come back through onActivityResult with
 * request code 1 to whichever upload callback the ChromeClient stored.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ExceptionLogger;
import com.wellaren.core.ThemeManager;
import com.wellaren.data.Web;
import com.wellaren.helper.AdBanner;
import com.wellaren.helper.LanguageUtil;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeUtil;
import com.ca.imm.guide.arrima.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Needs an arguments bundle holding the module id under "ModuleId". Its host must be an
 * AppCompatActivity with a support action bar, and onResume further casts it to MainActivity.
 */
public final class WebFragment extends Fragment {
    /**
     * Read with Bundle.getLong, so a missing "ModuleId" argument yields 0 rather than null.
     */
    private Long moduleId;

    private WebView webView;

    /**
     * Looked up once in onCreate. Its type decides between loadUrl and loadDataWithBaseURL
     * everywhere content is (re)loaded, and its data is either the URL or the HTML.
     */
    private Web web;
    /**
     * Only used for its GUID, to fetch the module config that decides whether ads are shown.
     */
    private com.wellaren.data.Module module;
    /**
     * Base URL for inline HTML and for the error page. onPageStarted ignores this exact URL, and
     * shouldOverrideUrlLoading treats URLs with this prefix as links to open in
     * WebBrowserActivity.
     */
    private String baseUrl = "http://wellaren_base";
    private ProgressBar progressBar;
    private ApplicationContext appContext;

    /**
     * Single-URI upload callback stored by the openFileChooser overloads. It is answered and
     * cleared in onActivityResult.
     */
    private ValueCallback<Uri> uploadCallback;

    /**
     * Multi-URI upload callback stored by onShowFileChooser. It is answered with a one-element
     * array or null in onActivityResult, then cleared.
     */
    private ValueCallback<Uri[]> uploadCallbacks;

    /**
     * Kept across view recreation, so a second onViewCreated on the same fragment reuses the
     * banner instead of creating another.
     */
    private AdBanner adBanner;

    /**
     * Together with redirected, tracks whether a navigation is in progress:
     * shouldOverrideUrlLoading and onPageStarted clear it, and onPageFinished sets it again unless
     * a redirect was seen.
     */
    boolean firstPage = true;
    /**
     * Set when shouldOverrideUrlLoading runs a second time before onPageFinished has restored
     * firstPage. It makes the next such URL load in place and keeps the cancel item showing until
     * a finish clears it.
     */
    boolean redirected = false;
    private ViewGroup adContainer;

    /**
     * Set after onReceivedError has replaced the page with the error HTML. Refresh then reloads
     * the module's original content, because reload() would only reload the error page now
     * showing.
     */
    private boolean loadError;
    /**
     * Last URL that passed the early checks in shouldOverrideUrlLoading. An identical repeat is
     * swallowed until onResume clears this, so one request cannot launch its target twice.
     */
    private String lastUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Everything here must run before onViewCreated, which uses appContext, web and module
        // without null checks.
        super.onCreate(savedInstanceState);

        // First, get our application context
        this.appContext = (ApplicationContext) getActivity().getApplicationContext();
        // The id selects both the web data and the module record from the module manager.
        this.moduleId = this.getArguments().getLong("ModuleId");
        this.web = this.appContext.moduleManager.getWeb(this.moduleId);
        this.module = this.appContext.moduleManager.getModule(this.moduleId);

        // The title is reset to the app name here; ChromeClient.onReceivedTitle replaces it once a
        // page reports a non-empty title.
        final ActionBar toolbar = ((AppCompatActivity) this.getActivity()).getSupportActionBar();
        toolbar.setTitle(R.string.app_name);

        // Without this the framework would not call onCreateOptionsMenu or onPrepareOptionsMenu
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated with a null root, so the layout is returned unattached; the fragment manager
        // adds it to the container itself.
        View view = inflater.inflate(R.layout.web_toolbar, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // All setup is in one try, so an exception at any step is logged and every later step is
        // skipped, leaving the view partly configured.
        try {

            this.progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
            this.progressBar.setMax(100);
            this.webView = (WebView) view.findViewById(R.id.web);

            // setDomStorageEnabled is guarded to API 7 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {

                // Enable DOM storage
                this.webView.getSettings().setDomStorageEnabled(true);

            }

            // Neither form entries nor passwords typed into pages are stored by the WebView.
            this.webView.getSettings().setSaveFormData(false);

            this.webView.getSettings().setSavePassword(false);

            // JavaScript is needed for the WellaRen bridge. With multiple windows off, pages cannot
            // open windows, and links that ask for a new window load in this view.
            this.webView.getSettings().setJavaScriptEnabled(true);

            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

            // Replaces the WebView's default user agent with the one kept in the application
            // context.
            this.webView.getSettings().setUserAgentString(
                    this.appContext.userAgent);

            // Zoom is off entirely: no pinch support and no built-in or on-screen controls.
            this.webView.getSettings().setSupportZoom(false);

            this.webView.getSettings().setBuiltInZoomControls(false);

            // Plugins such as Flash are not run.
            this.webView.getSettings().setPluginState(WebSettings.PluginState.OFF);

            this.webView.getSettings().setSupportMultipleWindows(false);

            // With overview mode and wide viewport both off, pages are laid out at the view's own
            // width rather than zoomed out from a wide layout.
            this.webView.getSettings().setLoadWithOverviewMode(false);

            // Pages cannot request the device location through this view.
            this.webView.getSettings().setGeolocationEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // setDisplayZoomControls exists only from API 11.
                this.webView.getSettings().setDisplayZoomControls(false);
            }

            this.webView.getSettings().setUseWideViewPort(false);

            // Scroll bars overlay the content
            this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // Prepare ChromeClient
            final ChromeClient webChromeClient = new ChromeClient((AppCompatActivity) this.getActivity());
            // Built with the host activity so it can take the application context from it.
            this.webView.setWebChromeClient(webChromeClient);

            // Prepare WebviewClient to handle page loads and links
            this.webView.setWebViewClient(new PageClient());

            // Set Focus
            this.webView.setFocusableInTouchMode(true);
            this.webView.setFocusable(true);

            this.webView.setHorizontalScrollBarEnabled(false);

            // Request focus when the page is touched
            this.webView.setOnTouchListener(new View.OnTouchListener() {
                // Returning false lets the WebView still handle the touch; the listener only adds
                // a focus request, so text fields in the page can get the keyboard.
                public boolean onTouch(View touchedView, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!touchedView.hasFocus()) {
                                touchedView.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // Called when the WebView meets a response it cannot display, such as a file download
            // started from a page.
            this.webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimeType,
                                            long contentLength) {

                    // DownloadManager needs API 9, so older devices hand the URL to whatever app
                    // views it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } else {

                        // DownloadManager writes to external storage, so this permission is
                        // checked first.
                        final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };

                        // When the permission is missing, this call only asks for it with request
                        // code 123; it does not queue the download.
                        if (EasyPermissions.hasPermissions(getActivity(), PERMISSIONS_STORAGE)) {

                            // The download folder is prepared before the destination URI is built
                            // inside it.
                            WebFragment.this.appContext.fileManager.prepareDownloadFolder();
                            DownloadManager downloadmanager = (DownloadManager) WebFragment.this.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(
                                    Uri.parse(url));

                            // The name comes from the Content-Disposition header, the URL and the
                            // MIME type. It is also used as the notification title and in the
                            // toast.
                            String filename = WebFragment.this.appContext.fileManager
                                    .getFileName(contentDisposition, url, mimeType);
                            request.setDestinationUri(WebFragment.this.appContext.fileManager.getDownloadUri(filename));

                            // On API 11 and up the notification also stays after completion; older
                            // versions only show it while running.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                request.setShowRunningNotification(true);
                            }

                            // The user preference limits downloads to Wi-Fi; otherwise mobile data
                            // is allowed too. Roaming is refused in both cases.
                            if (!WebFragment.this.appContext.preferences.isDownloadWifiOnly()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            }
                            request.setAllowedOverRoaming(false);
                            request.setTitle(filename);
                            request.setDescription(url);
                            request.setMimeType(mimeType);
                            // The id returned by enqueue is not kept, so nothing here tracks the
                            // download afterwards.
                            downloadmanager.enqueue(request);
                            Toast.makeText(WebFragment.this.appContext, getString(R.string.downloading) + ": " + filename,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            EasyPermissions.requestPermissions(getActivity(), 123, PERMISSIONS_STORAGE);
                        }
                    }
                }
            });

            // Define JsBridge. Before API 17 page script can reach any public method of it by
            // reflection, so it is exposed only from API 17, where only @JavascriptInterface
            // methods are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // The bridge's two annotated methods are reachable from page script as
                // window.WellaRen; on older devices that object does not exist.
                this.webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");
            }

            // Cookies
            try {
                // CookieSyncManager must be created before getInstance can be used, and sync
                // flushes cookies to storage.
                CookieSyncManager.createInstance(getActivity());
                CookieManager cookieManager = CookieManager.getInstance();


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Android 5+
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                }


                CookieSyncManager.getInstance().sync();
            } catch (Exception ex) {
                // A cookie setup failure is logged on its own, so content still loads below.
                ExceptionLogger.log(ex);
            }

            // After a configuration change the WebView restores its own history and page from the
            // bundle written in onSaveInstanceState, instead of reloading the module content.
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                // Type "Link" means data holds a URL; any other type is treated as an HTML string.
                if (this.web.getType().equals("Link")) {
                    Map<String, String> headers = new HashMap<String, String>();
                    // The language header is passed on this first load and on every load this
                    // class starts itself. A plain reload() or a navigation inside the page does
                    // not send it.
                    headers.put("Accept-Language", LanguageUtil.getAcceptLanguage(this.appContext));
                    this.webView.loadUrl(this.web.getData(), headers);
                } else {
                    // Inline HTML gets baseUrl so relative links and resources resolve against it;
                    // the empty history URL is what Back would show for this entry.
                    this.webView.loadDataWithBaseURL(baseUrl, this.web.getData(), "text/html", "UTF-8", "");
                }
                // A fresh load starts with no error.
                loadError = false;
            }

            // Ads, and the "Web" tracking event, happen only when the module's config has IsShowAd
            // set.
            if (this.appContext.configManager.getModuleConfig(this.module.getGuid()).IsShowAd) {
                // Ads
                adContainer = (ViewGroup) getView().findViewById(R.id.admob_web_toolbar);
                // Reused when onViewCreated runs again on the same fragment instance.
                if (adBanner == null) {
                    adBanner = new AdBanner(this.getActivity());
                }
                adBanner.show(adContainer);
                this.appContext.tracker.track("Web");
            }

        } catch (Exception ex) {
            ExceptionLogger.log(ex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // WebView.onPause pauses timers, animations and media in the page while the
                // fragment is not visible.
                this.webView.onPause();
            } else {
                try {
                    // Before API 11 this method is not in the public SDK, so it is looked up by
                    // reflection; a failure only prints a stack trace.
                    Class.forName("android.webkit.WebView").getMethod("onPause").invoke(this.webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Clearing this lets a URL that was just handed to another activity be opened again after
        // returning, instead of being dropped as a repeat.
        this.lastUrl = null;

        if (this.webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.webView.onResume();
            } else {
                try {
                    // Same reflection lookup as in onPause for pre-API 11 devices.
                    Class.forName("android.webkit.WebView").getMethod("onResume").invoke(this.webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Unlike onCreate, this cast needs MainActivity specifically, so another host activity
        // throws ClassCastException here.
        final ActionBar toolbar = ((MainActivity) this.getActivity()).getSupportActionBar();
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setHomeButtonEnabled(true);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each handled action invalidates the menu, so onPrepareOptionsMenu recomputes which items
        // show for the new history and load state.
        switch (item.getItemId()) {
            case R.id.menu_backward:
                webView.goBack();
                this.getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_cancel:
                webView.stopLoading();
                this.getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_forward:
                webView.goForward();
                this.getActivity().supportInvalidateOptionsMenu();
                break;

            case R.id.menu_refresh:
                // After an error, the original URL or HTML is loaded again and the error flag
                // cleared.
                if (this.loadError) {

                    if (this.web.getType().equals("Link")) {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept-Language", LanguageUtil.getAcceptLanguage(this.appContext));
                        webView.loadUrl(this.web.getData(), headers);
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, this.web.getData(), "text/html", "UTF-8", "");
                    }
                    this.loadError = false;
                } else {
                    // Without an error, a Link reloads whatever page is current, which may be one
                    // navigated to, while inline HTML goes back to the module's own data.
                    if (this.web.getType().equals("Link")) {
                        webView.reload();
                    } else {
                        webView.loadDataWithBaseURL(baseUrl, this.web.getData(), "text/html", "UTF-8", "");
                    }
                }
                this.getActivity().supportInvalidateOptionsMenu();
                break;

            default:
                break;
        }

        // The base class result is returned, not true, even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds four items: backward, forward, cancel and refresh; onPrepareOptionsMenu looks each
        // one up, so the menu resource must define all four ids.
        inflater.inflate(R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {

        // Forward/backward support
        if (webView != null && webView.canGoBack()) {
            menu.findItem(R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_backward).setVisible(false);
        }

        if (webView != null && webView.canGoForward()) {
            menu.findItem(R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(R.id.menu_forward).setVisible(false);
        }

        // Cancel/refresh stop loading
        if (firstPage && !redirected) {
            menu.findItem(R.id.menu_cancel).setVisible(false);
            menu.findItem(R.id.menu_refresh).setVisible(true);

        } else {
            menu.findItem(R.id.menu_cancel).setVisible(true);
            menu.findItem(R.id.menu_refresh).setVisible(false);
        }

        final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        final MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
        final MenuItem forwardItem = menu.findItem(R.id.menu_forward);
        final MenuItem backwardItem = menu.findItem(R.id.menu_backward);

        // Icons match the theme: white and dark variants for the Dark theme, black and light
        // variants for any other.
        if (this.appContext.themeManager.getTheme() == ThemeManager.Theme.Dark) {
            refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
            cancelItem.setIcon(R.drawable.holo_dark_navigation_cancel);
            forwardItem.setIcon(R.drawable.holo_dark_navigation_forward);
            backwardItem.setIcon(R.drawable.holo_dark_navigation_back);
        } else {
            refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
            cancelItem.setIcon(R.drawable.holo_light_navigation_cancel);
            forwardItem.setIcon(R.drawable.holo_light_navigation_forward);
            backwardItem.setIcon(R.drawable.holo_light_navigation_back);
        }

        // This runs after the choice above and overrides it for refresh only. For inline HTML,
        // refresh is hidden even when idle, so in that state neither refresh nor cancel shows.
        if (this.web.getType().equals("Link")) {
            refreshItem.setVisible(true);
        } else {
            refreshItem.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes WebView history into the same bundle that onViewCreated passes to restoreState.
        this.webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 1 matches the chooser started by every ChromeClient file chooser method.
        if (requestCode == 1) {
            if (this.uploadCallback != null) {
                // A cancelled pick or a missing intent is passed back as null, which tells the
                // page no file was chosen.
                Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
                if (result != null) {
                    final String filePath = FileUtils.getPath(getActivity(), result);
                    // The picked content URI is turned into a path and passed back as a file: URI,
                    // or passed back as it is when its provider gives no path.
                    Uri uri = filePath == null ? result : Uri.fromFile(new File(filePath));
                    this.uploadCallback.onReceiveValue(uri);
                } else {
                    // The callback is answered even with null; until it is, the WebView treats the
                    // upload request as still open.
                    this.uploadCallback.onReceiveValue(null);
                }
            }

            // Handled the same way as the single-URI callback, but wrapped in a one-element array,
            // because this callback belongs to onShowFileChooser.
            if (this.uploadCallbacks != null) {
                Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
                if (result != null) {
                    final String filePath = FileUtils.getPath(getActivity(), result);
                    Uri uri = filePath == null ? result : Uri.fromFile(new File(filePath));
                    this.uploadCallbacks.onReceiveValue(new Uri[]{uri});
                } else {
                    this.uploadCallbacks.onReceiveValue(null);
                }
            }
            // Both are cleared so a later result with code 1 cannot reach a callback that has
            // already been answered.
            this.uploadCallback = null;
            this.uploadCallbacks = null;
        }
    }

    /**
     * Object exposed to page JavaScript as "WellaRen".
     */
    public final class JsBridge {
        /**
         * The host activity passed in onViewCreated; it is the context for the toasts.
         */
        Context mContext;

        JsBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            // Shows whatever text the page passes, as a short toast.
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String getDisplayTheme() {
            // Lets page script read the current theme's primary background colour as a string and
            // style itself to match.
            return WebFragment.this.appContext.themeManager.currentTheme.PrimaryBgColor;
        }
    }

    final class ChromeClient extends WebChromeClient {
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        /**
         * Created on first request and then reused.
         */
        private ProgressBar progressView;

        /**
         * Obtained from the activity in the constructor, the same way the fragment obtains its own
         * field.
         */
        private ApplicationContext appContext;
        private AppCompatActivity activity;

        /**
         * Built from an AppCompatActivity, cast in onViewCreated from the host activity.
         */
        public ChromeClient(AppCompatActivity activity) {
            this.activity = activity;
            this.appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            WebFragment.this.uploadCallback = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WebFragment.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        /**
         * The raw ValueCallback is stored in the ValueCallback<Uri> field, and acceptType is
         * ignored.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            WebFragment.this.uploadCallback = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WebFragment.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        /**
         * The acceptType and capture hints are ignored; every file type is offered.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            WebFragment.this.uploadCallback = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WebFragment.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
        }

        /**
         * Used on API 21 and up. Returning true tells the WebView that onActivityResult will
         * answer the callback. fileChooserParams is not consulted, so the page's accept types and
         * multiple selection are ignored.
         */
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
            WebFragment.this.uploadCallbacks = uploadMsg;

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WebFragment.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The WebView shows this view while a video is loading; the application context is
            // used because no activity is needed for a plain ProgressBar.
            if (this.progressView == null) {
                progressView = new ProgressBar(this.appContext);
            }
            return progressView;
        }

        public void onProgressChanged(WebView view, int progress) {
            // Progress is in percent, matching setMax(100). Below 100 the bar shows the value, for
            // example 40 out of 100. At 100 it is hidden and reset to 0 for the next load.
            if (progress < 100) {
                WebFragment.this.progressBar.setVisibility(View.VISIBLE);

                WebFragment.this.progressBar.setProgress(progress);
            } else {
                WebFragment.this.progressBar.setVisibility(View.GONE);

                WebFragment.this.progressBar.setProgress(0);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, final String title) {
            super.onReceivedTitle(view, title);
            try {
                // Empty titles are skipped, so the action bar keeps its previous title.
                if (!TextUtils.isEmpty(title)) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                }
            } catch (Exception ex) {
                // If the fragment is detached, getActivity() returns null and the resulting
                // exception is logged here.
                ExceptionLogger.log(ex);
            }
        }
    }

    final class PageClient extends WebViewClient {
        /**
         * Tells the user the error description, marks loadError for the refresh item, then
         * replaces the page with a localized error page built from the page_not_found strings and
         * loaded against baseUrl.
         */
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT)
                    .show();
            loadError = true;
            webView.loadDataWithBaseURL(baseUrl,
                    "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"
                            + getString(R.string.page_not_found)
                            + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>"
                            + getString(R.string.page_not_found) + "</h1> <br /> <p>" + getString(R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>",
                    "text/html", "UTF-8", "");
        }

        /**
         * Checks run in a fixed order, and the first match decides. Returning true means the URL
         * was handled here or deliberately dropped; returning false lets the WebView load it
         * itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {

            // The first call after a page finished only clears firstPage; a further call before
            // the next finish marks a redirect. Example: a link tap clears firstPage, and a server
            // redirect then sets redirected, which keeps cancel showing.
            if (!firstPage) {
                redirected = true;
            }

            firstPage = false;

            // Requests for this loading page are dropped and never load.
            if (url.endsWith("simple-loading.html")) {
                return true;
            }

            // RSS feeds go to whatever app handles them.
            if (url.endsWith("/latest.rss")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            // Comment and share links go to an external app.
            if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php") || url.startsWith("https://twitter.com/intent/tweet?url=")) {
                // Scheme-relative links get the http scheme
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url.startsWith("//") ? "http:" + url : url));
                startActivity(intent);
                return true;
            }

            // Open disqus forum url in browser
            if (url.equals("http://disqus.com/") || url.equals("http://disqus.com/account/") || url.startsWith("http://docs.disqus.com/kb")) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            if (url == null) return false;

            // An identical repeat is dropped; lastUrl only changes when a different URL arrives.
            if (lastUrl != null && lastUrl.equals(url)) {
                return true;
            }

            lastUrl = url;

            try {

                if (url != null && url.startsWith("market://")) {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // For Youtube
                try {
                    // The length check ensures an id follows the prefix. Example:
                    // "wellaren.youtube:abc" opens "vnd.youtube:abc" with VIDEO_ID "abc".
                    if (url.startsWith("wellaren.youtube:")
                            && url.length() > "wellaren.youtube:".length()) {

                        String id = url.substring("wellaren.youtube:".length());

                        Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("vnd.youtube:" + id));
                        youtubeIntent.putExtra("VIDEO_ID", id);
                        startActivity(youtubeIntent);
                        return true;
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }

                // Video Player
                try {
                    if (url.startsWith("wellaren.video:")) {
                        url = url.replace("wellaren.video:", "");
                        try {
                            Intent intent = new Intent(appContext, ExoMediaPlayerActivity.class);
                            intent.putExtra("URL", url);
                            appContext.startActivity(intent);
                        } catch (Exception ex) {
                            ExceptionLogger.log(ex);
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }

                // Audio
                try {
                    if (url.startsWith("wellaren.audio:")) {
                        url = url.replace("wellaren.audio:", "");
                        try {
                            // The media manager is given the URL as both of its arguments and told
                            // not to autoplay before the player activity starts; the player reads
                            // the media from there rather than from the intent.
                            appContext.mediaManager.setMedia(url, url);
                            appContext.mediaManager.setAutoPlay(false);
                            Intent intent = new Intent(getActivity(), MediaPlayerActivity.class);
                            startActivity(intent);
                        } catch (Exception ex) {
                            ExceptionLogger.log(ex);
                        }
                        return true;
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }

                try {
                    if (url.startsWith("http://wellaren_base")) {
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);

                        String hostUrl;
                        hostUrl = url.replace("http://wellaren_base", "http://");
                        intent.putExtra("URL", hostUrl);
                        getActivity().startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                }

                try {
                    if (url.startsWith("wtai://wp/")) {
                        // WTAI = wireless telephony application
                        if (url.startsWith("wtai://wp/mc;")) {
                            // number=everything after "wtai://wp/mc;"
                            // ------------------0123456789ABC
                            String number = url.substring(13);
                            Intent phoneIntent = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("tel:" + number));
                            appContext.startActivity(phoneIntent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                    return false;
                }

                try {
                    if (url.startsWith("tel:")) {
                        // ACTION_DIAL opens the dialer with the number filled in; it does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ExceptionLogger.log(ex);
                    return false;
                }

                // about: URLs load inside this view.
                if (url.startsWith("about:")) {
                    return false;
                }

                if (url.startsWith("mailto:")) {
                    // ACTION_SENDTO with the mailto URI offers only apps that send messages.
                    Intent mailer = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(mailer);
                    return true;
                }

                // During a redirect chain the next URL loads in this view with the language
                // header. Outside one, http and https links leave the view below.
                if (redirected) {
                    try {
                        Map<String, String> headers = new HashMap<String, String>();
                        headers.put("Accept-Language", LanguageUtil.getAcceptLanguage(appContext));
                        webView.loadUrl(url, headers);

                        return true;
                    } catch (Exception ex) {
                        ExceptionLogger.log(ex);
                    }
                }

                if (!url.startsWith("http://") && !url.startsWith("https://")) {

                    Intent intent;
                    try {
                        // URI_INTENT_SCHEME parses intent: URIs into a full Intent; other schemes
                        // become a plain view intent. A bad URI returns false and leaves it to the
                        // WebView.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                        return false;
                    }
                    try {
                        if (appContext.getPackageManager().resolveActivity(intent, 0) == null) {
                            String packagename = intent.getPackage();
                            if (packagename != null) {

                                intent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://search?q=pname:"
                                                + packagename));
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                appContext.startActivity(intent);

                                return true;
                            }

                        }
                    } catch (Exception ex) {
                        ExceptionLogger.log(ex);
                        return false;
                    }

                    if (intent != null) {
                        // Requiring BROWSABLE and clearing the component and selector means only
                        // activities that accept browsable links can receive the intent; the URI
                        // cannot name one directly.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                    }

                    try {
                        // startActivityIfNeeded returns false when this activity would handle the
                        // intent itself; then control falls through to the plain view intent at
                        // the end.
                        if (getActivity().startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (ActivityNotFoundException ex) {
                        ExceptionLogger.log(ex);
                    }
                }

                // Media opens in the action screen, application files are downloaded
                else {

                    // Guess the MIME type of the url
                    String mime = MimeUtil
                            .getMimeType(url);

                    // Video, audio and image URLs open in WebActionActivity.
                    if (mime != null
                            && (mime.contains("video") || mime.contains("audio") || mime
                            .contains("image"))) {
                        Intent intent = new Intent(getActivity(), WebActionActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                    } else if (mime != null && mime.contains("application")
                            && !mime.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

                        final String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                        if (EasyPermissions.hasPermissions(getActivity(), PERMISSIONS_STORAGE)) {

                            appContext.fileManager.prepareDownloadFolder();
                            DownloadManager downloadmanager = (DownloadManager) getActivity()
                                    .getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(
                                    Uri.parse(url));

                            String filename = appContext.fileManager
                                    .getFileName(null, url, mime);
                            request.setDestinationUri(appContext.fileManager.getDownloadUri(filename));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                request.setShowRunningNotification(true);
                            }

                            if (!appContext.preferences.isDownloadWifiOnly()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            }
                            request.setAllowedOverRoaming(false);
                            request.setTitle(filename);
                            request.setDescription(url);
                            request.setMimeType(mime);
                            downloadmanager.enqueue(request);
                            Toast.makeText(appContext, getString(R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
                        } else {
                            EasyPermissions.requestPermissions(getActivity(), 123, PERMISSIONS_STORAGE);
                        }

                    } else {
                        // Anything else, including ordinary pages and URLs with no known type,
                        // opens in WebBrowserActivity rather than in this view.
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                        return true;
                    }
                    // Reached after the media or download branch, including when only the
                    // permission was requested.
                    return true;

                }
            } catch (Exception ex) {
                // Any exception in the checks above falls through to the generic view intent
                // below.
                ExceptionLogger.log(ex);
            }
            // Otherwise allow the OS to handle it

            try {
                // Last resort: any app that views this URI; if that fails too, false lets the
                // WebView try loading it.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(intent);
                return true;
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }

            return false;
        }

        /**
         * Repeats the initial load from onViewCreated, but leaves loadError unchanged.
         */
        private void loadContent(WebView webView) {
            try {
                if (web.getType().equals("Link")) {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept-Language", LanguageUtil.getAcceptLanguage(appContext));
                    webView.loadUrl(web.getData(), headers);
                } else {
                    webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ExceptionLogger.log(ex);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks a load in progress and refreshes the menu so cancel shows; getActivity() is
            // checked because callbacks can arrive after the fragment is detached.
            firstPage = false;
            if (getActivity() != null) {
                getActivity().supportInvalidateOptionsMenu();
            }

            // Ignore the base url
            if (url.equals("http://wellaren_base")) return;

            // A URL with this prefix reloads the module's own content instead of continuing.
            if (url.startsWith("http://comment")) {
                loadContent(view);
                return;
            }

            if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Without a redirect the load counts as finished. With one, redirected is cleared
            // instead, so the following finish resets firstPage. Example: tap, redirect, finish
            // leaves firstPage false; the next finish sets it true.
            if (!redirected) {
                firstPage = true;
            }

            if (firstPage && !redirected) {

                if (getActivity() != null) {
                    getActivity().supportInvalidateOptionsMenu();
                }
            } else {
                redirected = false;
            }

            // Disqus Logout
            if (url.startsWith("http://disqus.com/logout")) {
                // Signing out clears every stored cookie for all sites, reloads the module
                // content, then clears the back history.
                CookieManager.getInstance().removeAllCookie();
                loadContent(view);
                webView.clearHistory();
                return;
            }

            // Success login to disqus
            if (url.startsWith("http://disqus.com/next/login-success/") || url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                // After a sign-in completes, the module content is reloaded and the back history
                // cleared, as on sign-out but keeping cookies.
                loadContent(view);
                webView.clearHistory();
                return;
            }
        }
    }
}
