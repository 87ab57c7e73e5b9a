package com.valbefen.activity;

/**
 * The same web page screen as WebViewActivity, started from the dashboard's Manage Suggestion
 * tile. It takes the same extras and behaves the same way.
 */
public class WebViewActivityNew extends WebViewActivity {
}
