/*
 * Shows one tab of the order list. getInstance stores a tab index in the arguments, onCreate reads
 * it, and onCreateView maps it to a state filter string and adds an OrderList that fills the
 * container. refresh asks that list to reload, so it needs onCreateView to have run first, because
 * mOrderList is created there.
 */
package com.valnenix.supermarket_user.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.list.OrderList;

public class StateFragment extends Fragment {
	private View mView;
	private int tabIndex;
	/**
	 * Public and set to true once the view is built.
	 */
	public boolean isInit = false;
	private LinearLayout state;
	private OrderList mOrderList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isInit = true;
		mView = inflater.inflate(R.layout.fragment_state, container, false);
		state = (LinearLayout) mView.findViewById(R.id.state);
		// Maps the tab index to the order state filter passed to the list
		switch (tabIndex) {
		// Tab indices are not the same as states: tab 4 passes "5", tab 5 passes "7", and tab 0
		// passes an empty string; any index above 5 adds no list, which leaves mOrderList null.
		case 0:
			getOrder("");
			break;
		case 1:
			getOrder("1");
			break;
		case 2:
			getOrder("2");
			break;
		case 3:
			getOrder("3");
			break;
		case 4:
			getOrder("5");
			break;
		case 5:
			getOrder("7");
			break;
		default:
			break;
		}
		
		return mView;
	}
	private void getOrder(String type) {
		mOrderList = new OrderList(getContext(),type);
		// The list gets MATCH_PARENT in both directions, so it fills the state container.
		state.addView(mOrderList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	public static StateFragment getInstance(int tabIndex) {
		StateFragment fragment = new StateFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("tabIndex", tabIndex);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabIndex = getArguments().getInt("tabIndex");
	}

	public void refresh() {
		mOrderList.startRefresh();
	}
}
