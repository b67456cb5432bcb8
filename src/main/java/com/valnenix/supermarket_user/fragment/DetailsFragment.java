/*
 * Shows the HTML content of one goods item in a CustWebView. The one-argument constructor places
 * the item in the argument bundle under the key detailsGoods. onCreateView reads the item back,
 * inflates the layout, loads the content and installs a touch listener.
 */
package com.valnenix.supermarket_user.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.DetailsGoods;
import com.valnenix.supermarket_user.custom.CustWebView;

/**
 * 详情的fragment
 */
@SuppressLint("ValidFragment")
public class DetailsFragment extends Fragment {

    private CustWebView mWebView;

    private View mInflate;
    private DetailsGoods mDetailsGoods;

    public DetailsFragment(DetailsGoods detailsGoods) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("detailsGoods", detailsGoods);
        setArguments(bundle);
    }

    public DetailsFragment() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The item is read from the argument bundle rather than kept only in a field, because the
        // framework restores arguments when it recreates a fragment.
        mDetailsGoods = (DetailsGoods) getArguments().getSerializable("detailsGoods");
        mInflate = inflater.inflate(R.layout.fragment_details, container, false);
        mWebView = (CustWebView) mInflate.findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        // Sets the default text encoding; loadDataWithBaseURL below names UTF-8 as well.
        settings.setDefaultTextEncodingName("UTF-8");
        // Renders the goods content string as HTML. loadDataWithBaseURL takes the text as it is,
        // so '#' and '%' in the content (colours, widths) are not read as URL syntax.
        mWebView.loadDataWithBaseURL(null, mDetailsGoods.getContent(), "text/html", "UTF-8", null);
        // On every touch, asks the parent views not to intercept the rest of the gesture, so an
        // enclosing scrolling container leaves it to the web view. Returning false lets the web
        // view still handle the event itself.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The top offset is only logged; the value feeds nothing else.
                int top = v.getTop();
                Log.d("Top", "--->" + top);

                ((WebView) v).requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });


        return mInflate;
    }
}
