package com.wellaren.activity;

/**
 * Shows the media of the "URL" extra, as the browser does.
 */
public final class WebActionActivity extends WebBrowserActivity {
}
