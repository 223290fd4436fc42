/*
 * This fragment shows a full-screen pager of images with an "n/total" counter and a back button
 * that finishes the activity. onActivityCreated reads the image URLs and the starting index from
 * the activity intent, builds one ImageViewContent page for each URL in order, and moves to the
 * starting page. OnImageChangeListener keeps the counter in step as the user swipes.
 */
package com.lenovo.mgc.ui.image;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.mgc.base.app.BaseFragment;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.UIHelper;
import com.lenovonc.mgc.R;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPagerContent extends BaseFragment {
    private ViewPager viewPager;
    private TextView vPageCount;
    private View back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_image_viewer, null);
        viewPager = (ViewPager) findViewById(v, R.id.pager);
        vPageCount = (TextView) findViewById(v, R.id.page_count);
        back = findViewById(v, R.id.back);
        return v;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Each string becomes one page, kept in the intent's order; the page index is zero-based.
        String[] images = UIHelper.getArrayFromIntent(getActivity().getIntent());
        List<ImageViewContent> tabs = new ArrayList<ImageViewContent>();
        for(String image : images){
        	ImageViewContent imageViewContent = new ImageViewContent();
        	imageViewContent.setImageUrl(image);
        	tabs.add(imageViewContent);
        }
        
        int pageIndex = UIHelper.getPageIndexFromIntent(getActivity().getIntent());
        // Pages are added through the fragment's own FragmentManager, in the order of the tabs
        // list.
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(getFragmentManager(), tabs);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new OnImageChangeListener());
        // The counter is written here for the starting page, e.g. index 2 of 5 pages shows "3/5".
        vPageCount.setText((pageIndex + 1) + "/" + viewPager.getAdapter().getCount());
        viewPager.setCurrentItem(pageIndex);
        LogHelper.d("image view pager index=" + pageIndex);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private class OnImageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Adds 1 to the zero-based position so the first page reads "1/total".
            vPageCount.setText((position + 1) + "/" + viewPager.getAdapter().getCount());
        }

    }
}
