/*
 * Shows a swipeable gallery of images whose URLs and starting index come from the launching
 * intent. onCreate reads both through UIHelper, gives the URL array to a pager adapter, sets a
 * "position/total" counter and jumps to the start page, and a page-change listener keeps the
 * counter current. Each page inflates a layout holding a PhotoView and an info text.
 * ImageUtils.displayImage loads the URL into it, and two listeners write the percentage progress
 * or failure type into that text and hide it once the image arrives.
 */
package com.lenovo.mgc.ui.showimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.mgc.base.app.BaseFragmentActivity;
import com.lenovo.mgc.ui.chat.widget.photoview.PhotoView;
import com.lenovo.mgc.utils.ImageUtils;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.math.BigDecimal;

public class ImageViewActivity extends BaseFragmentActivity {
	private ViewPager viewPager;
	private TextView vPageCount;
	private View back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mgc_activity_image_viewer);
		viewPager = (ViewPager) findViewByResId(R.id.pager);
		vPageCount = (TextView) findViewByResId(R.id.page_count);
		back = findViewByResId(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String[] urlArray = UIHelper.getArrayFromIntent(getIntent());
		int pageIndex = UIHelper.getPageIndexFromIntent(getIntent());
		ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(urlArray, this);
		viewPager.setAdapter(imagePagerAdapter);
		viewPager.setOnPageChangeListener(new OnImageChangeListener());
		// Shows a 1-based position over the adapter count, for example pageIndex 2 with five URLs
		// gives "3/5".
		vPageCount.setText(new StringBuilder().append(pageIndex + 1)
				.append("/").append(viewPager.getAdapter().getCount())
				.toString());
		viewPager.setCurrentItem(pageIndex);
	}

	/**
	 * Creates one page per URL and keeps no view cache: instantiateItem inflates a new layout each
	 * time and destroyItem removes it from the container.
	 */
	private static class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private Context context;

		public ImagePagerAdapter(String[] images, Context context) {
			this.images = images;
			this.context = context;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// The page count equals the URL array length, so positions run from 0 to length - 1.
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The layout is inflated with no parent, and the container's addView below attaches it
			// and supplies its layout params.
			View imageViewLayout = LayoutInflater.from(context).inflate(
					R.layout.mgc_activity_show_imageview, null);
			PhotoView vImage = (PhotoView) imageViewLayout
					.findViewById(R.id.image);
			TextView vInfo = (TextView) imageViewLayout.findViewById(R.id.info);
			// Each page gets its own listeners bound to its own info view, so progress from one
			// image never writes into another page's text.
			ImageUtils.displayImage(images[position], vImage, null,
					new LoadListener(vInfo), new LoadProgressListener(vInfo));
			// The inflated view itself is returned as the page key, which isViewFromObject matches
			// by identity.
			view.addView(imageViewLayout, 0);
			return imageViewLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	private static class LoadProgressListener implements
			ImageLoadingProgressListener {

		private TextView vInfo = null;

		public LoadProgressListener(TextView vInfo) {
			this.vInfo = vInfo;
		}

		@Override
		public void onProgressUpdate(String imageUri, View view, int current,
				int total) {
			// When the total size is unknown (zero or negative), this shows 0% and avoids dividing
			// by it.
			if (total <= 0) {
				vInfo.setText("0%");
			} else {
				// Worked example: current 1 and total 3 give 33.333…, which rounds half-up to
				// 33.0, and appending a double gives the text "33.0%".
				double progress = ((double) current / total) * 100;
				BigDecimal b = new BigDecimal(progress);
				double output = b.setScale(0, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				vInfo.setText(new StringBuilder().append(output).append("%")
						.toString());
			}
		}

	}

	/**
	 * Shows the info text while loading and after a cancel or failure, and hides it when the
	 * bitmap is complete.
	 */
	private static class LoadListener implements ImageLoadingListener {

		private TextView vInfo = null;

		public LoadListener(TextView vInfo) {
			this.vInfo = vInfo;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			vInfo.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			vInfo.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			vInfo.setVisibility(View.VISIBLE);
			// On failure the text shows the failure type's enum constant name in place of a
			// percentage.
			vInfo.setText(failReason.getType().name());
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			vInfo.setVisibility(View.VISIBLE);
			vInfo.setText("0%");
		}

	}

	/**
	 * A non-static inner class, so it can reach the activity's vPageCount and viewPager fields.
	 */
	private class OnImageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pageIndex) {
			// Uses the same "position/total" format as onCreate, so the counter looks the same
			// after a swipe as it did on open.
			vPageCount.setText(new StringBuilder().append(pageIndex + 1)
					.append("/").append(viewPager.getAdapter().getCount())
					.toString());
		}

	}

}
