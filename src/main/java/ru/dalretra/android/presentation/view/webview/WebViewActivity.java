/*
 * Shows the page named by the EXTRA_URL intent extra in a WebView with JavaScript enabled, inside
 * a white toolbar layout whose navigation icon is a close button. The toolbar title is
 * EXTRA_TITLE, or the URL when no title is given. Without a URL the content frame stays empty and
 * the title is left unchanged.
 */
package ru.dalretra.android.presentation.view.webview;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import ru.dalretra.android.R;

import unnamed.ClickHandler;
import unnamed.ToolbarActivity;
import unnamed.WebScreen;

public class WebViewActivity extends ToolbarActivity implements WebScreen {

    public static final int DEFAULT_FLAGS = 0;

    @Override
    public final void setupLayout() {
        setContentView(R.layout.empty_white_toolbar_activity);
    }

    @Override
    public final void setupToolbar() {
        super.setupToolbar();
        // Looks up the toolbar in this layout before setting the close icon and its handler.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new ClickHandler(this, 20));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("EXTRA_URL");
        String title = getIntent().getStringExtra("EXTRA_TITLE");
        if (url != null) {
            ViewGroup parent = (ViewGroup) findViewById(R.id.content_frame);
            // Created in code and added to the content frame only when a URL is present.
            WebView webView = new WebView(this);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.loadUrl(url);
            parent.addView(webView);
            toolbar.setTitle(title != null ? title : url);
        }
    }
}
