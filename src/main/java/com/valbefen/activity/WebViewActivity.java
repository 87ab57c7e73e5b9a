package com.valbefen.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valbefen.R;
import com.valbefen.textutils.RegularTextView;
import com.valbefen.utils.AppUtils;

/**
 * Shows the web page in the "URL" extra under the title in the "Titile" extra (spelled as the
 * callers spell it). Links open inside the same WebView; the back key walks back through the page
 * history before closing the screen, while the toolbar's back button closes it at once.
 */
public class WebViewActivity extends AppCompatActivity {

    private Activity activity;
    private WebView webView;
    private ProgressBar pbWeb;
    private String url = "";
    private String title = "";
    /**
     * True for the server's own management pages (Manage User, Manage Suggestion). They load like
     * any other page; the flag is read but nothing else depends on it.
     */
    private boolean isManageUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        activity = this;
        url = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("URL"));
        title = AppUtils.getValidAPIStringResponse(getIntent().getStringExtra("Titile"));
        isManageUser = getIntent().getBooleanExtra("isManageUser", false);
        initToolbar();
        initWebView();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        RegularTextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        LinearLayout llNavigation = findViewById(R.id.llNavigation);
        llNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                AppUtils.finishActivityAnimation(activity);
            }
        });
    }

    private void initWebView() {
        webView = findViewById(R.id.webView);
        pbWeb = findViewById(R.id.pbWeb);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Any WebViewClient keeps followed links inside this WebView; this one also shows the
        // progress bar while a page loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                super.onPageStarted(view, pageUrl, favicon);
                pbWeb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                pbWeb.setVisibility(View.GONE);
            }
        });
        pbWeb.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        activity.finish();
        AppUtils.finishActivityAnimation(activity);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
