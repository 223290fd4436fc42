/*
 * Shows the about page with the app's version name and two rows that each open a web page in
 * whatever app handles a VIEW intent. A caption carries a link span. onCreateView only inflates
 * and looks up views. onActivityCreated later fills them and attaches this fragment as click
 * listener, so the lookups must already have run.
 */
package com.lenovo.mgc.ui.about;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.legc.protocolv3.resource.PAppInfo;
import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.PackageInfoUtils;
import com.lenovonc.mgc.R;

public class FragmentAboutContent extends BaseFragment implements View.OnClickListener {

    private ImageView ivLogo;
    private TextView vVersion;
    private View aboutWebsite;

    private View aboutWeibo;
    private TextView weibo_tv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against the
        // container.
        View inflate = inflater.inflate(R.layout.content_about, null);
        ivLogo = (ImageView) findViewById(inflate, R.id.logo);

        vVersion = (TextView) findViewById(inflate, R.id.version);

        aboutWebsite = findViewById(inflate, R.id.about_website);

        aboutWeibo = findViewById(inflate, R.id.about_weibo);
        weibo_tv = (TextView) findViewById(inflate, R.id.weibo_tv);
        return inflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The click listeners are attached inside the try, so a NameNotFoundException from the
        // lookup leaves the version text unset and the rows without click handling.
        try {
            PAppInfo appInfo = PackageInfoUtils.getAppInfo(getActivity(), getActivity().getPackageName());
            vVersion.setText(appInfo.getVersionName());
            aboutWebsite.setOnClickListener(this);
            aboutWeibo.setOnClickListener(this);
            ivLogo.setOnClickListener(this);

        } catch (PackageManager.NameNotFoundException e) {

        }

        SpannableString sp = new SpannableString(getString(R.string.weibo));
        URLSpan urlSpan = new URLSpan("http://weibo.com/example");
        // The span covers only the first seven characters of the string, and setSpan throws if the
        // string is shorter than that.
        sp.setSpan(urlSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        weibo_tv.setText(sp);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Starting the activity can throw, for example when no installed app handles the VIEW
        // intent. Such an exception is logged instead of escaping the click handler.
        try {
            switch (view.getId()) {
                case R.id.about_website:
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://portal.example");
                    intent.setData(content_url);
                    startActivity(intent);
                    break;
                case R.id.about_weibo:
                    intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_weibo = Uri.parse("http://weibo.com/example");
                    intent.setData(content_weibo);
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            LogHelper.e("AboutActivity:fail", e);
        }
    }
}
