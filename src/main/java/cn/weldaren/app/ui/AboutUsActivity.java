/*
 * Shows a fixed web page in a WebView, with a progress bar that follows the loading and disappears
 * once loading completes.
 */
package cn.weldaren.app.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Bind;

import cn.weldaren.app.R;
import cn.weldaren.app.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    @Bind(R.id.progressbar)
    ProgressBar progressBar;

    @Bind(R.id.webview)
    WebView webView;

    private final static String ABOUT_US_URL = "http://photostudio.example/zh/about-us/";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                progressBar.setProgress(progress);
                // WebView reports progress from 0 to 100; at 100 the bar is hidden, and nothing
                // here shows it again for later loads.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // JavaScript is enabled before loadUrl so the page's scripts run on this first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(ABOUT_US_URL);
    }
}
