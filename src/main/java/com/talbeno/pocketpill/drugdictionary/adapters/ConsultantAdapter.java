/*
 * Lists consultant doctors from a list of UserDetails that setItems replaces. Each row shows the
 * name and a secondary line taken from the user's profile. A booking area appears only when the
 * user has branch logins. Rows are recycled, with a ViewHolder kept in each view's tag.
 */
package com.talbeno.pocketpill.drugdictionary.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbeno.pocketpill.R;
import com.talbeno.pocketpill.drugdictionary.model.UserDetails;

import java.util.ArrayList;
import java.util.List;

public class ConsultantAdapter  extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	List<UserDetails> consultantUserDTOList;
	ProgressDialog progressDialog;

	public ConsultantAdapter(Context context) {
		mContext = context;
		consultantUserDTOList = new ArrayList<>();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return consultantUserDTOList.size();
	}

	@Override
	public UserDetails getItem(int position) {
		return consultantUserDTOList.get(position);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Caches the three child views of one doctor_list_item row so that recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
		TextView doctorName;
		TextView doctorDepartment;
		LinearLayout bookBtnLayout;

		ViewHolder(View view) {
			doctorDepartment = (TextView) view.findViewById(R.id.doctorDepartment);
			doctorName = (TextView) view.findViewById(R.id.doctorName);
			bookBtnLayout = (LinearLayout)view.findViewById(R.id.bookBtnLayout);
		}

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated only when there is none to recycle; otherwise its holder comes
		// back from the tag set here.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.doctor_list_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.doctorName.setText(consultantUserDTOList.get(position).fullName);
		// The secondary line is chosen in this order: the first specialization when the profile
		// chain exists, empty text if that list is empty, otherwise the mobile number, otherwise
		// empty text. For example, no profile but a set mobileNo shows the number.
		if(consultantUserDTOList.get(position).userProfileDTO != null
				&& consultantUserDTOList.get(position).userProfileDTO.educationalProfile != null
				&& consultantUserDTOList.get(position).userProfileDTO.educationalProfile.specializations != null){
			if(consultantUserDTOList.get(position).userProfileDTO.educationalProfile.specializations.size() > 0){
				viewHolder.doctorDepartment.setText(consultantUserDTOList.get(position).userProfileDTO.educationalProfile.specializations.get(0));
			}else{
				// Cleared explicitly because a recycled row may still hold the previous user's
				// text.
				viewHolder.doctorDepartment.setText("");
			}
		}else if(consultantUserDTOList.get(position).mobileNo != null){
			viewHolder.doctorDepartment.setText(consultantUserDTOList.get(position).mobileNo);
		}else{
			viewHolder.doctorDepartment.setText("");
		}
		// branchLoginDTOList must be non-null for every item, since its size is read without a
		// check.
		if(consultantUserDTOList.get(position).branchLoginDTOList.size() > 0){
			viewHolder.bookBtnLayout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.bookBtnLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	public void setItems(List<UserDetails> items) {
		// Stores the caller's list, which must not be null because isEmpty is called on it. An
		// empty list invalidates the view; a non-empty one refreshes it.
		this.consultantUserDTOList = items;
		if(consultantUserDTOList.isEmpty()){
			notifyDataSetInvalidated();
		}else{
			notifyDataSetChanged();
		}
	}

}
