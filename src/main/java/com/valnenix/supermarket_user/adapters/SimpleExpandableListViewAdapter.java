package com.valnenix.supermarket_user.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.Class;
import com.valnenix.supermarket_user.bean.College;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Three-level team tree. Groups are College entries (team_item); each child is one Class of that
 * College, shown as a nested ExpandableListView whose ClassesExpandableListViewAdapter lists the
 * Class and, when opened, its students.
 */
public class SimpleExpandableListViewAdapter extends BaseExpandableListAdapter {
	private List<College> mCollegeList = null;
	private Activity activity;
	/**
	 * Classes whose student list is open, so a row rebuilt after scrolling keeps its state.
	 */
	private Set<Class> mOpenClasses = new HashSet<Class>();

	/**
	 * collegeList must be non-null, and every College must return a non-null class list.
	 */
	public SimpleExpandableListViewAdapter(List<College> collegeList, Activity activity) {
		this.mCollegeList = collegeList;
		this.activity = activity;
	}

	@Override
	public int getGroupCount() {
		return mCollegeList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mCollegeList.get(groupPosition).getClassList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mCollegeList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mCollegeList.get(groupPosition).getClassList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	// 父列表中的view
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		College college = mCollegeList.get(groupPosition);
		LinearLayout itemView = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.team_item, null);
		itemView.setBackgroundResource(R.color.light);
		TextView name = (TextView) itemView.findViewById(R.id.name);
		name.setTextColor(activity.getResources().getColor(R.color.black));
		name.setTextSize(18);
		TextView type = (TextView) itemView.findViewById(R.id.type);
		type.setTextColor(activity.getResources().getColor(R.color.black));
		type.setTextSize(18);
		TextView phone = (TextView) itemView.findViewById(R.id.phone);
		phone.setTextColor(activity.getResources().getColor(R.color.black));
		phone.setTextSize(18);

		name.setText(college.getUserName());
		// Same type rule as the lower levels: 4 gives the promotion label, anything else the
		// ordinary one.
		if (college.getType() == 4) {
			type.setText("推广会员");
		} else {
			type.setText("普通会员");
		}
		phone.setText(college.getMobile());

		// Colleges are indented 40 px, less than the 60 px of the classes below them.
		itemView.setPadding(40, 0, 0, 0);
		return itemView;
	}

	// 子列表中的view：一个班级及其学员
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final Class classs = mCollegeList.get(groupPosition).getClassList().get(childPosition);
		List<Class> classList = new ArrayList<Class>();
		classList.add(classs);

		ExpandableListView listView = new TeamListView(activity);
		listView.setGroupIndicator(activity.getResources().getDrawable(R.drawable.expandablelistviewselector));
		listView.setAdapter(new ClassesExpandableListViewAdapter(classList, activity));
		if (mOpenClasses.contains(classs)) {
			listView.expandGroup(0);
		}
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				mOpenClasses.add(classs);
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				mOpenClasses.remove(classs);
			}
		});
		return listView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * A nested list measures all its rows, so it is as tall as its content inside the outer list
	 * and grows when its group opens.
	 */
	private static class TeamListView extends ExpandableListView {
		public TeamListView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}
}
