/*
 * Exercises WebFragment inside MainActivity for two bundled modules: the HTML module (2), loaded
 * as data at the fragment's base URL, and the link module (3), loaded as a URL. The WebView is
 * Robolectric's shadow, so tests fire the fragment's WebViewClient and WebChromeClient callbacks
 * by hand. These fake page events, link taps, errors, downloads and file picks, after which the
 * tests read the started intents, the WebView's last load and the rebuilt menu. Each test calls
 * launch() first, since every helper needs it.
 */
package com.wellaren.web;

import static com.wellaren.ForumStandIn.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.VideoView;

import com.ca.imm.guide.arrima.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {
	private static final long HTML_MODULE = 2;
	private static final long LINK_MODULE = 3;

	private ActivityController<MainActivity> controller;
	private WebView webView;

	private void launch(long moduleId) {
		// ModuleId decides which module MainActivity shows first.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("ModuleId", moduleId)).setup();
		webView = (WebView) controller.get().findViewById(R.id.web);
	}

	private WebFragment fragment() {
		return (WebFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private WebViewClient pages() {
		return shadowOf(webView).getWebViewClient();
	}

	/** Taps a link on a page that has finished loading. */
	private boolean tap(String url) {
		// The base page is reported finished before the link is offered. A link offered without
		// this, as at the end of linksReachTheirTargets, is loaded inside the WebView instead of
		// starting a screen. A true return means the fragment took the URL itself.
		pages().onPageFinished(webView, "http://wellaren_base");
		pages().onPageFinished(webView, "http://wellaren_base");
		return pages().shouldOverrideUrlLoading(webView, url);
	}

	private Intent started() {
		// Each call takes one intent off the application's queue, or returns null when none is
		// left.
		return shadowOf(app()).getNextStartedActivity();
	}

	private void assertStarted(String action, String data) {
		Intent intent = started();
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
	}

	private void assertStarted(Class<?> screen, String url) {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("URL"));
	}

	@Test
	public void linkModuleLoadsItsUrlAndTheActionBarFollowsThePage() {
		launch(LINK_MODULE);
		// The link module loads its URL with an Accept-Language header and the app's own user
		// agent.
		assertEquals("https://www.quebec.ca/en/immigration", shadowOf(webView).getLastLoadedUrl());
		assertEquals("en-US,en;q=0.9", shadowOf(webView).getLastAdditionalHttpHeaders().get("Accept-Language"));
		assertEquals(app().userAgent, webView.getSettings().getUserAgentString());
		// The bar starts with the app's name and then follows each page title reported by the
		// chrome client.
		assertEquals("Arrima Guide", controller.get().getSupportActionBar().getTitle());
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Immigration");
		assertEquals("Immigration", controller.get().getSupportActionBar().getTitle());
		View progress = controller.get().findViewById(R.id.web_progress);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(View.VISIBLE, progress.getVisibility());
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, progress.getVisibility());
		// The link module shows no ad view and writes no Tracker log, unlike the HTML module.
		assertEquals(0, ((ViewGroup) controller.get().findViewById(R.id.admob_web_toolbar)).getChildCount());
		assertTrue(ShadowLog.getLogsForTag("Tracker").isEmpty());

		shadowOf(webView).pushEntryToHistory("https://www.quebec.ca/en/immigration");
		shadowOf(webView).pushEntryToHistory("https://www.quebec.ca/en/immigration/work");
		// With history in place, recreating restores the last page rather than reloading the
		// module URL, and that restore sends no extra headers. The WebView is looked up again
		// because the old one went with the destroyed activity.
		controller.recreate();
		webView = (WebView) controller.get().findViewById(R.id.web);
		assertEquals("https://www.quebec.ca/en/immigration/work", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());
	}

	@Test
	public void htmlModuleLoadsItsDataAtTheBaseUrlAndShowsTheAd() {
		launch(HTML_MODULE);
		assertEquals("http://wellaren_base", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals(app().moduleManager.getWeb(HTML_MODULE).getData(), shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", shadowOf(webView).getLastLoadDataWithBaseURL().mimeType);
		assertEquals("UTF-8", shadowOf(webView).getLastLoadDataWithBaseURL().encoding);
		// The HTML module shows one ad view and logs its screen to the Tracker tag first.
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.admob_web_toolbar)).getChildCount());
		assertEquals("Screen: Web", ShadowLog.getLogsForTag("Tracker").get(0).msg);
	}

	@Test
	public void linksReachTheirTargets() {
		launch(HTML_MODULE);
		// A wellaren.youtube: link becomes a vnd.youtube: view carrying the id both as data and as
		// the VIDEO_ID extra. The true return means the WebView doesn't load it.
		assertTrue(tap("wellaren.youtube:dQw4w9WgXcQ"));
		Intent youtube = started();
		assertEquals("vnd.youtube:dQw4w9WgXcQ", youtube.getDataString());
		assertEquals("dQw4w9WgXcQ", youtube.getStringExtra("VIDEO_ID"));
		// wellaren.video: goes to ExoMediaPlayerActivity with the bare URL in the URL extra.
		tap("wellaren.video:http://media.example/clip.mp4");
		assertStarted(ExoMediaPlayerActivity.class, "http://media.example/clip.mp4");
		// wellaren.audio: hands the URL to the media manager with autoPlay off, then opens
		// MediaPlayerActivity.
		tap("wellaren.audio:http://media.example/talk.mp3");
		assertEquals(MediaPlayerActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("http://media.example/talk.mp3", app().mediaManager.url);
		assertFalse(app().mediaManager.autoPlay);
		// A link under the base URL opens in WebBrowserActivity, with the base host taken out of
		// the URL it passes on.
		tap("http://wellaren_base/www.quebec.ca/en");
		assertStarted(WebBrowserActivity.class, "http:///www.quebec.ca/en");
		// A wtai call link becomes a VIEW of its tel: number, whereas a plain tel: link opens the
		// dialer.
		tap("wtai://wp/mc;5145550123");
		assertStarted(Intent.ACTION_VIEW, "tel:5145550123");
		tap("tel:5145550123");
		assertStarted(Intent.ACTION_DIAL, "tel:5145550123");
		tap("mailto:info@example.org");
		assertStarted(Intent.ACTION_SENDTO, "mailto:info@example.org");
		tap("market://details?id=org.example");
		assertStarted(Intent.ACTION_VIEW, "market://details?id=org.example");
		// An intent: URL is turned into a market: search for the package it names.
		tap("intent://scan/#Intent;scheme=zxing;package=org.example.scanner;end");
		assertStarted(Intent.ACTION_VIEW, "market://search?q=pname:org.example.scanner");
		// The shadow MimeTypeMap starts without mp4, so the mapping is added for the lookup. A URL
		// with a video type then goes to WebActionActivity rather than the browser.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
		tap("http://media.example/movie.mp4");
		assertStarted(WebActionActivity.class, "http://media.example/movie.mp4");
		// Other pages open in WebBrowserActivity. A .rss link and the listed redirect, share and
		// comment hosts leave the app through VIEW, and a scheme-relative link gets http: put in
		// front.
		tap("http://www.example.org/page.html");
		assertStarted(WebBrowserActivity.class, "http://www.example.org/page.html");
		tap("http://www.example.org/latest.rss");
		assertStarted(Intent.ACTION_VIEW, "http://www.example.org/latest.rss");
		tap("//redirect.disqus.com/url?u=x");
		assertStarted(Intent.ACTION_VIEW, "http://redirect.disqus.com/url?u=x");
		tap("https://twitter.com/intent/tweet?url=x");
		assertStarted(Intent.ACTION_VIEW, "https://twitter.com/intent/tweet?url=x");
		tap("http://disqus.com/");
		assertStarted(Intent.ACTION_VIEW, "http://disqus.com/");

		// Tapping the same URL twice in a row starts it only once; the repeat is still consumed
		// but starts nothing.
		assertTrue(tap("tel:5145550199"));
		started();
		assertTrue(tap("tel:5145550199"));
		assertNull(started());

		// Offered without the page-finished calls, an http link is loaded in the WebView itself
		// and no screen starts.
		assertTrue(pages().shouldOverrideUrlLoading(webView, "http://www.example.org/next.html"));
		assertNull(started());
		assertEquals("http://www.example.org/next.html", shadowOf(webView).getLastLoadedUrl());
	}

	private DownloadManager.Request download(Runnable start) {
		// Counting requests before and after the run means one that enqueues nothing returns null
		// rather than an older request.
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
		int before = downloads.getRequestCount();
		start.run();
		return downloads.getRequestCount() == before ? null : downloads.getRequest(downloads.getRequestCount() - 1);
	}

	@Test
	public void downloadsNeedStoragePermissionAndFollowTheWifiPreference() {
		launch(HTML_MODULE);
		// The filename is expected to come from the Content-Disposition header, not from the URL.
		Runnable listener = () -> shadowOf(webView).getDownloadListener().onDownloadStart("http://files.example/get?id=7", "", "attachment; filename=\"form.pdf\"", "application/pdf", 10);
		// Without storage permission nothing is enqueued, and the permission is asked for with
		// request code 123.
		assertNull(download(listener));
		assertEquals(123, shadowOf(controller.get()).getLastRequestedPermission().requestCode);

		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Once permission is granted, the same event enqueues to the file manager's download Uri.
		// It is allowed over wifi or mobile but not roaming, and a toast names the file.
		DownloadManager.Request request = download(listener);
		assertEquals(app().fileManager.getDownloadUri("form.pdf"), shadowOf(request).getDestination());
		assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, shadowOf(request).getAllowedNetworkTypes());
		assertFalse(shadowOf(request).getAllowedOverRoaming());
		assertEquals("Downloading: form.pdf", ShadowToast.getTextOfLatestToast());

		// The download_wifi_only preference narrows the networks to wifi. Mapping pdf makes a
		// tapped .pdf link a download, titled from the URL's last segment.
		app().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("download_wifi_only", true).commit();
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		request = download(() -> tap("http://files.example/guide.pdf"));
		assertEquals("guide.pdf", shadowOf(request).getTitle());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
	}

	private Menu menu() {
		// A PopupMenu gives a fresh Menu, so the fragment's create and prepare steps can run
		// directly without the action bar.
		Menu menu = new PopupMenu(controller.get(), webView).getMenu();
		fragment().onCreateOptionsMenu(menu, controller.get().getMenuInflater());
		fragment().onPrepareOptionsMenu(menu);
		return menu;
	}

	private int icon(Menu menu, int itemId) {
		return shadowOf(menu.findItem(itemId).getIcon()).getCreatedFromResId();
	}

	@Test
	public void menuFollowsHistoryLoadingModuleTypeAndTheme() {
		launch(LINK_MODULE);
		Menu menu = menu();
		// A fresh link page has no history and nothing loading, so back, forward and cancel are
		// hidden and refresh is shown, all with light-theme icons.
		assertFalse(menu.findItem(R.id.menu_backward).isVisible());
		assertFalse(menu.findItem(R.id.menu_forward).isVisible());
		assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		assertEquals(R.drawable.ic_refresh_black_24dp, icon(menu, R.id.menu_refresh));
		assertEquals(R.drawable.holo_light_navigation_back, icon(menu, R.id.menu_backward));

		shadowOf(webView).pushEntryToHistory("http://www.example.org/a");
		shadowOf(webView).pushEntryToHistory("http://www.example.org/b");
		shadowOf(webView).pushEntryToHistory("http://www.example.org/c");
		// Going back from the third of three entries leaves both directions open, and a started
		// page is expected to show cancel.
		webView.goBack();
		pages().onPageStarted(webView, "http://www.example.org/a", null);
		// Changed just before the menu is rebuilt, so white and holo_dark icons are expected.
		app().configManager.theme.PrimaryBgColor = "DARK";
		menu = menu();
		assertTrue(menu.findItem(R.id.menu_backward).isVisible());
		assertTrue(menu.findItem(R.id.menu_forward).isVisible());
		assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
		assertEquals(R.drawable.ic_refresh_white_24dp, icon(menu, R.id.menu_refresh));
		assertEquals(R.drawable.holo_dark_navigation_cancel, icon(menu, R.id.menu_cancel));

		launch(HTML_MODULE);
		assertFalse(menu().findItem(R.id.menu_refresh).isVisible());
	}

	@Test
	public void loadErrorShowsNotFoundAndRefreshLoadsTheModuleAgain() {
		launch(LINK_MODULE);
		// A host lookup failure toasts its description and replaces the page with a generated
		// not-found page.
		pages().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://www.quebec.ca/en/immigration");
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h1>Page not found</h1>"));
		// After the error, the first refresh loads the module URL again instead of reloading the
		// error page; only the next refresh calls reload().
		webView.loadUrl("about:blank");
		shadowOf(controller.get()).clickMenuItem(R.id.menu_refresh);
		assertEquals("https://www.quebec.ca/en/immigration", shadowOf(webView).getLastLoadedUrl());
		assertEquals(0, shadowOf(webView).getReloadInvocations());
		shadowOf(controller.get()).clickMenuItem(R.id.menu_refresh);
		assertEquals(1, shadowOf(webView).getReloadInvocations());

		webView.loadUrl("about:blank");
		// A page starting on another host is expected to bring the module URL back, and so is a
		// finished login-success page.
		pages().onPageStarted(webView, "http://comment.example/thread", null);
		assertEquals("https://www.quebec.ca/en/immigration", shadowOf(webView).getLastLoadedUrl());
		webView.loadUrl("about:blank");
		pages().onPageFinished(webView, "http://disqus.com/next/login-success/");
		assertEquals("https://www.quebec.ca/en/immigration", shadowOf(webView).getLastLoadedUrl());
		// A finished logout page also clears that host's cookies and the WebView's history.
		android.webkit.CookieManager.getInstance().setCookie("http://disqus.com", "session=1");
		webView.loadUrl("about:blank");
		pages().onPageFinished(webView, "http://disqus.com/logout/");
		assertEquals("https://www.quebec.ca/en/immigration", shadowOf(webView).getLastLoadedUrl());
		assertNull(android.webkit.CookieManager.getInstance().getCookie("http://disqus.com"));
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
	}

	@Test
	public void fileChooserReturnsThePickedFileOrNullAndOpensAgain() {
		launch(HTML_MODULE);
		// A one-element array lets the lambda record each value handed back, including null.
		Uri[][] picked = new Uri[1][];
		ValueCallback<Uri[]> callback = value -> picked[0] = value;
		// The chooser claims the request by returning true, and each time it starts an
		// ACTION_CHOOSER for a result.
		assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
		Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/passport.jpg")));
		assertArrayEquals(new Uri[] {Uri.parse("file:///sdcard/passport.jpg")}, picked[0]);

		assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
		chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// A cancelled pick reports null rather than leaving the callback waiting, and the chooser
		// opens again afterwards.
		shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(picked[0]);

		assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, null));
		chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// A content: Uri is handed back as it came, not turned into a path.
		Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/7");
		shadowOf(controller.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));
		assertArrayEquals(new Uri[] {document}, picked[0]);
	}

	@Test
	public void javascriptBridgeToastsAndGivesTheTheme() {
		launch(HTML_MODULE);
		// The bridge is registered as WellaRen and is called here directly, as page script would
		// call it.
		WebFragment.JsBridge bridge = (WebFragment.JsBridge) shadowOf(webView).getJavascriptInterface("WellaRen");
		bridge.showToast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// With no theme set, the display theme reads LIGHT.
		assertEquals("LIGHT", bridge.getDisplayTheme());
	}

	@Test
	public void playersAndBrowserShowTheirUrls() throws Exception {
		launch(HTML_MODULE);
		tap("wellaren.video:http://media.example/clip.mp4");
		// Each started intent builds the real screen, so the receiving side is checked against the
		// same URL.
		Activity video = Robolectric.buildActivity(ExoMediaPlayerActivity.class, started()).setup().get();
		VideoView videoView = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://media.example/clip.mp4", shadowOf(videoView).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
		tap("http://www.example.org/page.html");
		Activity browser = Robolectric.buildActivity(WebBrowserActivity.class, started()).setup().get();
		WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://www.example.org/page.html", shadowOf(page).getLastLoadedUrl());

		tap("wellaren.audio:http://media.example/talk.mp3");
		// ShadowMediaPlayer needs media info for a source before it can be prepared, so it is
		// added before the activity is built: 1000 ms long, with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/talk.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Activity player = Robolectric.buildActivity(MediaPlayerActivity.class, started()).setup().get();
		java.lang.reflect.Field field = MediaPlayerActivity.class.getDeclaredField("player");
		field.setAccessible(true);
		MediaPlayer media = (MediaPlayer) field.get(player);
		// Nothing plays until the first child is clicked and the looper has run.
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(media).getState());
		((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(media.isPlaying());
	}
}
