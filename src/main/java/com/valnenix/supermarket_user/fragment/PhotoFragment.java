/*
 * Shows one image in a zoomable PhotoView, loaded from Define.BASEADDR1 plus an image path, and
 * finishes the host activity when the photo is tapped. getInstance puts tabIndex and img into the
 * arguments, and onCreate reads them back, so the image path survives recreation through the
 * no-arg constructor.
 */
package com.valnenix.supermarket_user.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valnenix.config.Define;
import com.valnenix.supermarket_user.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("ValidFragment")
public class PhotoFragment extends Fragment {
	private View mView;
	private int tabIndex;
	private PhotoView mPhoto;
	private String img;
	public PhotoFragment() {
	}

	public PhotoFragment(String img) {
		// onCreate replaces this with the "img" argument, so a fragment built without arguments
		// fails there.
		this.img = img;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_photo_fragment, container,
				false);
		mPhoto = (PhotoView) mView.findViewById(R.id.view_photo);
		// The view shows whatever the loader returns for the base address joined with img.
		ImageLoader.getInstance().displayImage(Define.BASEADDR1+img, mPhoto, Define.getDisplayImageOptions());
		mPhoto.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Any tap on the photo closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
		
		return mView;
	}

	/**
	 * Use this factory instead of the constructor, because onCreate reads tabIndex and img from
	 * the arguments set here.
	 */
	public static PhotoFragment getInstance(int tabIndex,String img) {
		PhotoFragment fragment = new PhotoFragment(img);

		Bundle bundle = new Bundle();
		bundle.putInt("tabIndex", tabIndex);
		bundle.putString("img", img);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only stored; nothing in this class reads tabIndex after this.
		tabIndex = getArguments().getInt("tabIndex");
		img = getArguments().getString("img");
	}

	public void refresh() {
	}
}
