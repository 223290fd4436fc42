/*
 * This fragment displays one image from a URL with a status text over it. setImageUrl must be
 * called before onActivityCreated, which passes the URL and two listeners to
 * ImageUtils.displayImage. The listeners drive the text: "0%" at start, a rounded percentage while
 * loading, the failure type name on error, and hidden once loading completes.
 */
package com.lenovo.mgc.ui.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovonc.mgc.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.math.BigDecimal;

public class ImageViewContent extends BaseFragment {
    private String url;
    private ImageView vImage;
    private TextView vInfo;

    public void setImageUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_imageview, null);
        vImage = (ImageView) findViewById(v, R.id.image);
        vInfo = (TextView) findViewById(v, R.id.info);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The third argument is passed as null; LoadListener and LoadProgressListener update vInfo
        // from here on.
        ImageUtils.displayImage(url, vImage, null, new LoadListener(), new LoadProgressListener());
    }

    private class LoadListener implements ImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            vInfo.setVisibility(View.VISIBLE);
            vInfo.setText("0%");
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            vInfo.setVisibility(View.VISIBLE);
            // Shows the name of the FailReason type enum constant.
            vInfo.setText(failReason.getType().name());
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            vInfo.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancelled load leaves the last progress text visible.
            vInfo.setVisibility(View.VISIBLE);
        }
    }

    private class LoadProgressListener implements ImageLoadingProgressListener {

        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // A total of zero or less means the size is unknown, and showing "0%" also avoids
            // dividing by zero.
            if (total <= 0) {
                vInfo.setText("0%");
            }
            else {
                // For example 512 of 1024 gives 50.0 and shows "50.0%"; 1 of 3 gives 33.33, which
                // rounds half-up to 33.0 and shows "33.0%".
                double progress = (double) current / (double) total * 100;
                double result = new BigDecimal(progress).setScale(0, BigDecimal.ROUND_HALF_UP)
                                                        .doubleValue();
                vInfo.setText(result + "%");
            }
        }

    }

}
