/*
 * Adapts named groups of friends, groups and contacts for an expandable list, with an SMS checkbox
 * and an e-mail checkbox on each row. The groups on screen live in parentGroupList, which
 * filterData rebuilds from originalList by matching names. Filtered groups are new ParentGroup
 * objects that hold the same UserGroup entries, so check flags set while filtered are still there
 * after the filter is cleared. A checkbox click flips the entry's flag and adds or removes its id
 * in the matching SparseBooleanArray, from which callers read the selected ids and counts.
 */
package com.alsarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsarel.object.ParentGroup;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.models.UserGroup;

import java.util.ArrayList;

public class ContactsAdapter extends BaseExpandableListAdapter {

	
	private Context context;
	private ArrayList<ParentGroup> parentGroupList;
	/**
	 * Both lists copy the references from the given list, so later changes to the caller's list do
	 * not show here. filterData always starts from this unfiltered copy, never from the current
	 * view.
	 */
	private ArrayList<ParentGroup> originalList;
	/**
	 * Keyed by UserGroup id rather than by position, so selections survive filtering. For an entry
	 * toggled through this adapter, its id is present exactly while its SMS flag is set.
	 */
	private SparseBooleanArray mSelectedSmsItemsIds;
	private SparseBooleanArray mSelectedEmailItemsIds;
	
	
	public ContactsAdapter(Context context, ArrayList<ParentGroup> parentGroupList){
		this.context = context;
		this.parentGroupList = new ArrayList<ParentGroup>();
		this.parentGroupList.addAll(parentGroupList);
		
		// Need a copy of the original adapter for filtering purposes, 
		// since we'll actually be filtering the adapter's data store
		this.originalList = new ArrayList<ParentGroup>();
		this.originalList.addAll(parentGroupList);
		
		mSelectedSmsItemsIds = new SparseBooleanArray();
		mSelectedEmailItemsIds = new SparseBooleanArray();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ArrayList<UserGroup> userGroupList = parentGroupList.get(groupPosition).getUserGroupList();
		return userGroupList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final UserGroup userGroup =  (UserGroup) getChild(groupPosition, childPosition);
		
		// Rows are recycled, so every view below is set on each call, including visibility and
		// enabled state, not only when the row is first inflated.
		if (convertView == null) {
			LayoutInflater layoutInflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.friend_sms_email_row, null);
			
		}//end if (convertView == null) {
		
		
		final TextView full_name = (TextView) convertView.findViewById(R.id.txt_full_name);
		final TextView lbl_email = (TextView) convertView.findViewById(R.id.lbl_email);
		final ImageView img_email = (ImageView) convertView.findViewById(R.id.img_email);
		
		final TextView lbl_phone = (TextView) convertView.findViewById(R.id.lbl_phone);
		final ImageView img_phone = (ImageView) convertView.findViewById(R.id.img_phone);
		
		final ImageView imgUserPicture = (ImageView) convertView.findViewById(R.id.img_user);
		
		final CheckBox chk_item_sms = (CheckBox) convertView.findViewById(R.id.chk_item_sms);
		final CheckBox chk_item_email = (CheckBox) convertView.findViewById(R.id.chk_item_email);
		
		if(userGroup.getChecked_sms()){
			chk_item_sms.setChecked(true);
		}else{
			chk_item_sms.setChecked(false);
		}
		if(userGroup.getChecked_email()){
			chk_item_email.setChecked(true);
		}else{
			chk_item_email.setChecked(false);
		}
		
		
		// Every optional field is hidden first, and each branch below shows only the e-mail or
		// phone that it has.
		img_email.setVisibility(View.GONE);
		img_phone.setVisibility(View.GONE);
		lbl_email.setVisibility(View.GONE);
		lbl_phone.setVisibility(View.GONE);
		
		AQuery aq = new AQuery(convertView);
		
		// The type decides whether friend, group or contact holds the data. Any type other than
		// FRIEND or GROUP is read as a contact.
		if(userGroup.getType().equals("FRIEND")){
			
			
			full_name.setText(userGroup.friend.getFullName().trim());
			

			String str_sub = "";
			// An e-mail that is empty after trimming disables that checkbox, so its click listener
			// cannot fire and the id never enters the e-mail selection.
			if(!userGroup.friend.getEmail().trim().equals("")){
				str_sub = userGroup.friend.getEmail().trim();
				img_email.setVisibility(View.VISIBLE);
				lbl_email.setVisibility(View.VISIBLE);
				chk_item_email.setEnabled(true);
				
			}else{
				chk_item_email.setEnabled(false);
			}
			lbl_email.setText(str_sub);

			str_sub = "";
			if(!userGroup.friend.getMobile_number().trim().equals("")){
				str_sub = userGroup.friend.getMobile_number().trim();
				img_phone.setVisibility(View.VISIBLE);
				lbl_phone.setVisibility(View.VISIBLE);
				chk_item_sms.setEnabled(true);
				
			}else{
				chk_item_sms.setEnabled(false);
			}
			lbl_phone.setText(str_sub);
			
			String user_picture_url = userGroup.friend.picture;
		    
			// LOADING IMAGE
			aq.id(imgUserPicture).progress(this).image(user_picture_url, 
		     
					true, true, 0, 0, new BitmapAjaxCallback() {

				    @Override
				    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				    	
				    	//Change the image to a rounded corner
				    	iv.setImageBitmap(AlphaHelper.getRoundedCornerBitmap(bm));
				    	
					}

			});


		}else if(userGroup.getType().equals("GROUP")){
			
			// Groups show only a name and a fixed icon, and their e-mail and phone stay hidden.
			full_name.setText(userGroup.group.getName().trim());
			
		     // LOAD IMAGE FROM RESOURCES
			Bitmap placeholder = aq.getCachedImage(R.drawable.ic_sharing_level_friends_dark);
			aq.id(imgUserPicture).image(placeholder);
		}else{
			full_name.setText(userGroup.contact.getFullName().trim());
			
			String str_sub = "";
			if(!userGroup.contact.getEmail().trim().equals("")){
				str_sub = userGroup.contact.getEmail().trim();
				img_email.setVisibility(View.VISIBLE);
				lbl_email.setVisibility(View.VISIBLE);
				chk_item_email.setEnabled(true);
				
			}else{
				chk_item_email.setEnabled(false);
			}
			lbl_email.setText(str_sub);

			str_sub = "";
			if(!userGroup.contact.getPhone().trim().equals("")){
				str_sub = userGroup.contact.getPhone().trim();
				img_phone.setVisibility(View.VISIBLE);
				lbl_phone.setVisibility(View.VISIBLE);
				chk_item_sms.setEnabled(true);
				
			}else{
				chk_item_sms.setEnabled(false);
			}
			lbl_phone.setText(str_sub);

		     // LOAD IMAGE FROM RESOURCES
			Bitmap placeholder = aq.getCachedImage(R.drawable.ic_social_person_dark);
			aq.id(imgUserPicture).image(placeholder);
		}
		
		// The positions index parentGroupList as it is at bind time, which is the list that
		// selectViewSms and selectViewEmail look up.
		final int parent_pos = groupPosition;
		final int child_pos = childPosition;
		chk_item_sms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleSelectionSms(userGroup.getId(), parent_pos, child_pos);
			}
		});
		
		chk_item_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleSelectionEmail(userGroup.getId(), parent_pos, child_pos);
			}
		});
		
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<UserGroup> userGroupList = parentGroupList.get(groupPosition).getUserGroupList();
		return userGroupList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ParentGroup parentGroup = (ParentGroup) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater layoutInflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.friend_group_row, null);
		}
		TextView heading = (TextView) convertView.findViewById(R.id.heading);
		
		// The count is the number of entries currently listed. For example, a group named Family
		// left with three matches after a filter reads Family (3).
		heading.setText(parentGroup.getName().trim() + " (" + getChildrenCount(groupPosition) + ")");
		
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are positions, which filtering shifts.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	// Filters the groups' entries by name
	public void filterData(String query) {
		
		// Matching is a case-insensitive substring test of the lowered query against the lowered
		// name; for example, "Ann" matches "Joanna". An empty query restores every original group.
		// Groups with no matches are dropped.
		query = query.toLowerCase();
		Log.v("UserGroupAdapter", String.valueOf(parentGroupList.size()));
		parentGroupList.clear();
		
		if(query.isEmpty()){
			parentGroupList.addAll(originalList);
		} 
		else {
			for(ParentGroup parentGroup: originalList){
			
				ArrayList<UserGroup> userGroupList = parentGroup.getUserGroupList();
				ArrayList<UserGroup> newList = new ArrayList<UserGroup>();
				for(UserGroup userGroup: userGroupList){
					
					if(userGroup.getType().equals("FRIEND")){
						if(userGroup.friend.getFullName().toLowerCase().contains(query)){	
							newList.add(userGroup);	
						}
					}else if(userGroup.getType().equals("GROUP")){
						if(userGroup.group.getName().toLowerCase().contains(query)){	
							newList.add(userGroup);	
						}
					}else{
						if(userGroup.contact.getFullName().toLowerCase().contains(query)){	
							newList.add(userGroup);	
						}
					}
					
				 
				 }
				if(newList.size()>0) {
					ParentGroup nParentGroup = new ParentGroup(parentGroup.getName(), newList);
					
					parentGroupList.add(nParentGroup);	
				} 
	        }// end For
		} // end else

		Log.v("UserGroupAdapter", String.valueOf(parentGroupList.size()));
		notifyDataSetChanged();
	}
	
	/**
	 * Toggle the SMS selection state of an item.
	 */
	public void toggleSelectionSms(int user_group_id, int parent_pos, int child_pos) {
		
		// The value passed is the negation of the id's current entry, false when the id is absent.
		// selectViewSms decides by the row's own flag.
		selectViewSms(user_group_id, !mSelectedSmsItemsIds.get(user_group_id), parent_pos, child_pos);
		
	}


	/**
	 * Remove selected selections
	 */
	public void removeSelectionSms() {
		// A new array replaces the old one, so an array obtained earlier from getSelectedSmsIds
		// keeps the old selections.
		mSelectedSmsItemsIds = new SparseBooleanArray();
		// The rows' flags are cleared too, in the unfiltered list, so no row stays checked.
		for(ParentGroup parentGroup: originalList){
			for(UserGroup userGroup: parentGroup.getUserGroupList()){
				userGroup.setChecked_sms(false);
			}
		}
		notifyDataSetChanged();
	}


	/**
	 * Put or delete selected position into SparseBooleanArray
	 */
	public void selectViewSms(int user_group_id, boolean value, int parent_pos, int child_pos) {
		// If the flag is set, the id is removed and the flag cleared. Otherwise the id is stored
		// with the given value and the flag set. Because unchecking removes the id,
		// getSelectedSmsCount counts only checked entries.
		if( parentGroupList.get(parent_pos).getUserGroupList().get(child_pos).getChecked_sms()){
			mSelectedSmsItemsIds.delete(user_group_id);
			parentGroupList.get(parent_pos).getUserGroupList().get(child_pos).setChecked_sms(false);
		}else{
			mSelectedSmsItemsIds.put(user_group_id, value);
			parentGroupList.get(parent_pos).getUserGroupList().get(child_pos).setChecked_sms(true);
		}
		notifyDataSetChanged();
	}


	/**
	 * Get total selected count
	 */
	public int getSelectedSmsCount() {
		return mSelectedSmsItemsIds.size();
	}


	/**
	 * Return all selected ids
	 */
	public SparseBooleanArray getSelectedSmsIds() {
		// Returns the live array, not a copy, so later toggles change it until removeSelectionSms
		// replaces it.
		return mSelectedSmsItemsIds;
	}
	
	/**
	 * Toggle the e-mail selection state of an item.
	 */
	public void toggleSelectionEmail(int user_group_id, int parent_pos, int child_pos) {
		
		// Same scheme as SMS: the value is the negation of the id's entry, but selectViewEmail
		// decides by the row's e-mail flag.
		selectViewEmail(user_group_id, !mSelectedEmailItemsIds.get(user_group_id), parent_pos, child_pos);
		
	}


	/**
	 * Remove selected selections
	 */
	public void removeSelectionEmail() {
		// A new array replaces the old one, so an array obtained earlier from getSelectedEmailIds
		// keeps the old selections.
		mSelectedEmailItemsIds = new SparseBooleanArray();
		// The rows' flags are cleared too, in the unfiltered list, so no row stays checked.
		for(ParentGroup parentGroup: originalList){
			for(UserGroup userGroup: parentGroup.getUserGroupList()){
				userGroup.setChecked_email(false);
			}
		}
		notifyDataSetChanged();
	}


	/**
	 * Put or delete selected position into SparseBooleanArray
	 */
	public void selectViewEmail(int user_group_id, boolean value, int parent_pos, int child_pos) {
		// If the e-mail flag is set, the id is removed and the flag cleared. Otherwise the id is
		// stored and the flag set, so only checked entries are counted.
		if( parentGroupList.get(parent_pos).getUserGroupList().get(child_pos).getChecked_email()){
			mSelectedEmailItemsIds.delete(user_group_id);
			parentGroupList.get(parent_pos).getUserGroupList().get(child_pos).setChecked_email(false);
		}else{
			mSelectedEmailItemsIds.put(user_group_id, value);
			parentGroupList.get(parent_pos).getUserGroupList().get(child_pos).setChecked_email(true);
		}
		notifyDataSetChanged();
	}


	/**
	 * Get total selected count
	 */
	public int getSelectedEmailCount() {
		return mSelectedEmailItemsIds.size();
	}


	/**
	 * Return all selected ids
	 */
	public SparseBooleanArray getSelectedEmailIds() {
		// Returns the live array, which later toggles change until removeSelectionEmail replaces
		// it.
		return mSelectedEmailItemsIds;
	}

}
