/*
 * Shows a bundled HTML help page: onCreateView inflates the layout and keeps its WebView, and
 * onActivityCreated, which runs afterwards, loads certificationDoc.html from the app's assets into
 * that WebView.
 */
package com.lenovo.mgc.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovonc.mgc.R;

/**
 * The help document (webview)
 * 
 */
public class FragmentHelpContent extends BaseFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mgc_fragment_help, null);
        webView = (WebView) findViewById(v, R.id.verify_text);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.loadUrl("file:///android_asset/certificationDoc.html");
    }

}
