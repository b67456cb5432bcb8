/*
 * Backs an ExpandableListView with two levels: each Class is a group row, and the Student objects
 * from its getStudentList are its child rows. Both levels inflate the same team_item layout and
 * show user name, a member-type label and mobile number. Groups use the theme colour at 16sp with
 * 60px left padding, and children use the text colour at 14sp with 80px, so children sit indented
 * under their group. Views are never recycled: each getGroupView and getChildView call inflates a
 * fresh row.
 */
package com.valnenix.supermarket_user.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.Class;
import com.valnenix.supermarket_user.bean.Student;

import java.util.List;

public class ClassesExpandableListViewAdapter extends BaseExpandableListAdapter {
	private List<Class> mClassList = null;
	private Activity activity;

	public ClassesExpandableListViewAdapter(List<Class> classList, Activity activity) {
		this.mClassList = classList;
		this.activity = activity;
	}

	/*
	 * 父列表的元素个数
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupCount()
	 */
	@Override
	public int getGroupCount() {
		return mClassList.size();
	}

	/*
	 * 子列表的元素个数(non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListAdapter#getChildrenCount(int)
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// getStudentList is read on every call, so it must return a non-null list or size()
		// throws.
		return mClassList.get(groupPosition).getStudentList().size();
	}

	/*
	 * 某个个父列表
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroup(int)
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return mClassList.get(groupPosition);
	}

	/*
	 * 某一个父列表中的某一个子列表
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChild(int, int)
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mClassList.get(groupPosition).getStudentList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/*
	 * 某一个父列表中的某一个子列表的id
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildId(int, int)
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions inside their group, so different groups repeat the same ids;
		// hasStableIds returns false to match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/*
	 * 每一个父列表的view
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getGroupView(int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is ignored, and a new row is inflated on every call.
		return getGenericView(mClassList.get(groupPosition));
	}

	/*
	 * 某一个父列表中的可以某一个子列表的view(non-Javadoc)
	 * 
	 * @see
	 * android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return getGenericViews(mClassList.get(groupPosition).getStudentList().get(childPosition));
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 父列表中的view
	private LinearLayout getGenericView(Class classs) {
		// Because the layout is inflated with a null parent, the layout_ attributes on team_item's
		// root are not applied.
		LinearLayout itemView = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.team_item, null);
		itemView.setBackgroundResource(R.color.light);
		TextView name = (TextView) itemView.findViewById(R.id.name);
		name.setTextColor(activity.getResources().getColor(R.color.AppTheme));
		name.setTextSize(16);
		TextView type = (TextView) itemView.findViewById(R.id.type);
		type.setTextColor(activity.getResources().getColor(R.color.AppTheme));
		type.setTextSize(16);
		TextView phone = (TextView) itemView.findViewById(R.id.phone);
		phone.setTextColor(activity.getResources().getColor(R.color.AppTheme));
		phone.setTextSize(16);

		name.setText(classs.getUserName());
		// Type 4 selects the first label, and every other value, including 0, gets the second;
		// getGenericViews applies the same rule to students.
		if (classs.getType() == 4) {
			type.setText("推广会员");
		} else {
			type.setText("普通会员");
		}
		phone.setText(classs.getMobile());

		// Left padding is in pixels; 60 here against 80 for children gives the 20px step that
		// marks a child as nested.
		itemView.setPadding(60, 0, 0, 0);
		return itemView;
	}

	// 子列表中的view
	private LinearLayout getGenericViews(Student student) {
		LinearLayout itemView = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.team_item, null);
		itemView.setBackgroundResource(R.color.light);
		TextView name = (TextView) itemView.findViewById(R.id.name);
		name.setTextColor(activity.getResources().getColor(R.color.TextColor));
		name.setTextSize(14);
		TextView type = (TextView) itemView.findViewById(R.id.type);
		type.setTextColor(activity.getResources().getColor(R.color.TextColor));
		type.setTextSize(14);
		TextView phone = (TextView) itemView.findViewById(R.id.phone);
		phone.setTextColor(activity.getResources().getColor(R.color.TextColor));
		phone.setTextSize(14);

		name.setText(student.getUserName());

		if (student.getType() == 4) {
			type.setText("推广会员");
		} else {
			type.setText("普通会员");
		}
		phone.setText(student.getMobile());

		itemView.setPadding(80,0,0,0);
		return itemView;
	}
}
