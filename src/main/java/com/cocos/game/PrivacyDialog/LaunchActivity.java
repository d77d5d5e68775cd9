/*
 * Entry screen that either gates the game behind a one-time consent dialog or, when started with a
 * type extra, shows one document page in a WebView. onCreate picks the service, privacy and
 * child-privacy URLs from the app_name resource, then branches. In consent mode, initShow prepares
 * a hidden WebView overlay and initDialog shows the dialog unless SPUtil holds the agreement flag.
 * Dialog links hide the dialog and show the overlay, and the overlay's exit button brings the
 * dialog back. Agreeing stores the flag and starts AppActivity.
 */
package com.cocos.game.PrivacyDialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.cocos.game.R;

public class LaunchActivity extends Activity {
    /**
     * SPUtil key of the Boolean that records agreement. Once it is true, later launches go
     * straight to AppActivity.
     */
    private static String _agreedSymbol = "AGREE_HQ_SERVICE";
    private PrivacyDialog _agrementDialog = null;
    private FrameLayout _bgLayout = null;
    private TextView _titleTxt = null;
    private WebView _webView = null;
    private Button _exitBtn = null;
    private String type = null;
    private String url = null;
    private String title = null;
    private String url_service = "";
    private String url_private = "";
    private String url_child_private = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luanch);
        String appName = getResources().getString(R.string.app_name);
        // If app_name matches none of the three cases, all three URLs stay empty strings.
        switch (appName) {
            case "星空思维":
                url_service = getResources().getString(R.string.xkxq_singid_server_url);
                url_private = getResources().getString(R.string.xkxq_singid_private_url);
                url_child_private = getResources().getString(R.string.xkxq_singid_child_private_url);
               break;
            case "星空数学":
                url_service = getResources().getString(R.string.xkxq_math_server_url);
                url_private = getResources().getString(R.string.xkxq_math_private_url);
                url_child_private = getResources().getString(R.string.xkxq_math_child_private_url);
                break;
            case "学酱口算":
                url_service = getResources().getString(R.string.xuejiangksty_server_url);
                url_private = getResources().getString(R.string.xuejiangksty_private_url);
                url_child_private = getResources().getString(R.string.xuejiangksty_child_private_url);
                break;


        }

        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        // A type extra, as put by Helper.openPrivateHtml, selects the single-page view. Without
        // one, the consent flow runs.
        if (type ==null) {
            initShow();
            // initShow must run first, because link clicks call loadUrl, which uses the views it
            // looks up.
            initDialog();
        } else {
            showPrivateContent();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    private void initDialog() {
        Boolean hasAgreed = (Boolean)SPUtil.get(getApplication(), _agreedSymbol, false);
        if (!hasAgreed) {
            _agrementDialog = new PrivacyDialog(this);
            _agrementDialog.show();

            _agrementDialog.setOnBtnClickListener(new PrivacyDialog.OnBtnClickListener() {
                @Override
                public void onClick(int buttonId) {
                    switch (buttonId) {
                        // Document links only hide the dialog, so the overlay's exit button can
                        // show the same dialog again.
                        case PrivacyDialog.ARGEEMENT_TEXT_CLICK:
                            _agrementDialog.hide();
                            loadUrl(url_service, getResources().getString(R.string.server));
                            break;
                        case PrivacyDialog.SECRET_TEXT_CLICK:
                            _agrementDialog.hide();
                            loadUrl(url_private, getResources().getString(R.string.secret));
                            break;

                        case PrivacyDialog.CHILD_TEXT_CLICK:
                            _agrementDialog.hide();
                            loadUrl(url_child_private, getResources().getString(R.string.child_secret));
                            break;

                        case PrivacyDialog.ARGEE_BTN_CLICK:
                            // The flag is saved before leaving, so the dialog is skipped on every
                            // later launch.
                            _agrementDialog.dismiss();
                            SPUtil.put(getApplication(), _agreedSymbol, true);
                            jumpGameActivity();
                            break;

                        case PrivacyDialog.NOT_ARGEE_BTN_CLICK:
                            _agrementDialog.dismiss();
                            finish();
                            break;

                    }
                }
            });
        } else {
            // The dialog is never created on this path, so _agrementDialog stays null.
            jumpGameActivity();
        }
    }

    private void initShow() {
        _bgLayout = findViewById(R.id.layout_bg);
        _titleTxt = findViewById(R.id.tv_title);

        _exitBtn = findViewById(R.id.btn_exit_view);
        _exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_agrementDialog!=null) {
                    _agrementDialog.show();
                }
                _bgLayout.setVisibility(View.GONE);
            }
        });


        _webView = findViewById(R.id.webView);
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // The overlay starts hidden; loadUrl makes it visible.
        _bgLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the overlay with the given title and loads url. The dialog must already exist, which
     * holds for the click handlers that call this.
     */
    private void loadUrl(String url, String title) {
        _bgLayout.setVisibility(View.VISIBLE);
        _titleTxt.setText(title);
        _webView.loadUrl(url);
        _agrementDialog.hide();
    }

    public void jumpGameActivity() {
        Intent intent = new Intent(this, AppActivity.class);
        startActivity(intent);
        // finish removes this screen from the back stack, so leaving the game does not return
        // here.
        finish();
    }

    /**
     * 显示传入链接页面
     */
    private void showPrivateContent() {

        // In single-page mode the exit button closes the activity, and caching and file access are
        // turned off for this WebView.
        _bgLayout = findViewById(R.id.layout_bg);
        _titleTxt = findViewById(R.id.tv_title);

        _exitBtn = findViewById(R.id.btn_exit_view);
        _exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _webView = findViewById(R.id.webView);
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);

        String localUrl = "";
        String localTitle = "";

        // Types "1", "2" and "3" pick the service, privacy and child-privacy pages. Any other
        // value leaves the URL and title empty unless the extras supply them.
        switch (type) {
            case "1":
                localUrl = url_service;
                localTitle = getResources().getString(R.string.server);
                break;
            case "2":
                localUrl = url_private;
                localTitle = getResources().getString(R.string.secret);
                break;
            case "3":
                localUrl = url_child_private;
                localTitle = getResources().getString(R.string.child_secret);
                break;
        }

        if(this.url != null && !this.url.isEmpty() && isWebUrl(this.url)){
            localUrl = this.url;
        }

        if(title != null && !title.isEmpty()){
            localTitle = title;
        }

        //开始加载
        Log.d("privateHtml",localTitle+ "_" + localUrl);
        _titleTxt.setText(localTitle);
        _webView.loadUrl(localUrl);
    }

    /**
     * Case-insensitive scheme check. A string with no scheme has a null scheme and returns false.
     */
    private static boolean isWebUrl(String value) {
        String scheme = Uri.parse(value).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
