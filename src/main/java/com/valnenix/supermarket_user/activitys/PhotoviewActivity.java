/*
 * Opens a swipeable viewer for the comma-separated image list passed as the "img" extra, with one
 * PhotoFragment per entry inside a ViewPager. An empty extra still yields one page, because
 * splitting "" gives one empty element.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.adapters.PhotoPagerAdapter;
import com.valnenix.supermarket_user.fragment.PhotoFragment;

import java.util.ArrayList;
import java.util.List;

public class PhotoviewActivity extends AppCompatActivity {
	private ViewPager mViewPager;
	private List<PhotoFragment> List_fragment;
	private String[]mSplit;


	private int selIdx = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewpager);
		mSplit = this.getIntent().getStringExtra("img").split(",");
		List_fragment = new ArrayList<PhotoFragment>();
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
		initFragment();		
	}	
	
	private void initFragment(){

		// When fragments already exist, it refreshes the one at selIdx instead of rebuilding. When
		// called from onCreate the list has just been created empty, so the pager gets built.
		if(List_fragment.size()>0){
			PhotoFragment fragment = List_fragment.get(selIdx);
			fragment.refresh();
		}else {	
			for(int i=0;i<mSplit.length;i++){
				PhotoFragment fragment = PhotoFragment.getInstance(i, mSplit[i]);
				List_fragment.add(fragment);
		    }		
			PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager() ,List_fragment);
			
			mViewPager.setAdapter(adapter);
			// All three callbacks are empty, so page changes do not update selIdx.
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int arg0) {

				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}
			});
		}

	}	
}
