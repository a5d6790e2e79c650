/*
 * Backs an expandable list of titled groups whose rows are friends, groups or contacts, each with
 * a checkbox showing the row's checked flag. originalList keeps every group, and parentGroupList
 * holds what is shown, which filterData rebuilds from the original by name. Both hold the same
 * UserGroup objects, so a tick made while filtered is still there after the filter is cleared. A
 * tap on a row goes through toggleSelection to selectView, which flips the flag, mirrors it in an
 * id map and refreshes the list.
 */
package com.alsarel;

import android.annotation.SuppressLint;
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

public class UserGroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<ParentGroup> parentGroupList;
    /**
     * Filled only in the constructor; filterData reads from it to rebuild the shown list, so the
     * full set can always be restored.
     */
    private ArrayList<ParentGroup> originalList;
    /**
     * Keyed by UserGroup id; holds an entry only for rows ticked through selectView.
     */
    private SparseBooleanArray mSelectedItemsIds;
 
    public UserGroupAdapter(Context context, ArrayList<ParentGroup> parentGroupList) {
        this.context = context;
        // Copied into two new lists, so filtering clears and refills these rather than the
        // caller's list; the ParentGroup objects themselves are shared.
        this.parentGroupList = new ArrayList<ParentGroup>();
        this.parentGroupList.addAll(parentGroupList);
        
        this.originalList = new ArrayList<ParentGroup>();
        this.originalList.addAll(parentGroupList);
        
        this.mSelectedItemsIds = new SparseBooleanArray();
    }
 
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ArrayList<UserGroup> userGroupList = parentGroupList.get(groupPosition).getUserGroupList();
        return userGroupList.get(childPosition);
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are positions within the current, possibly filtered, group.
        return childPosition;
    }
 
    @SuppressLint("DefaultLocale")
	@Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
 
        final UserGroup userGroup = (UserGroup) getChild(groupPosition, childPosition);
        
             
        // Row views are recycled, so every field below, the checkbox included, is set on each bind
        // and not only when the row is inflated.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.friend_row, null);
        }
        CheckBox chk_item = (CheckBox) convertView.findViewById(R.id.chk_item);
        TextView full_name = (TextView) convertView.findViewById(R.id.txt_full_name);
        ImageView imgUserPicture = (ImageView) convertView.findViewById(R.id.img_user);
        
        if(userGroup.getChecked())
        {
        	chk_item.setChecked(true);
        }else{
        	chk_item.setChecked(false);
        }
        
        AQuery aq = new AQuery(convertView);
        // FRIEND rows load the friend's picture from its URL and round its corners; GROUP rows and
        // every other type, which is treated as a contact, show a fixed icon.
        if(userGroup.getType().equals("FRIEND")){
        	full_name.setText(userGroup.friend.getFullName().trim());

        	String user_picture_url = userGroup.friend.picture;

        	aq.id(imgUserPicture).progress(this).image(user_picture_url, true, true, 0, 0,
        			new BitmapAjaxCallback(){
        		@Override
        		public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
        		{
        			iv.setImageBitmap(AlphaHelper.getRoundedCornerBitmap(bm));
        		}
        	});
        }else if(userGroup.getType().equals("GROUP")){
        	full_name.setText(userGroup.group.getName().trim());
        	Bitmap placeholder = aq.getCachedImage(R.drawable.ic_sharing_level_friends_dark);
			aq.id(imgUserPicture).image(placeholder);
        }else{
        	full_name.setText(userGroup.contact.getFullName().trim());
			Bitmap placeholder = aq.getCachedImage(R.drawable.ic_social_person_dark);
			aq.id(imgUserPicture).image(placeholder);
        }
        
        // Positions are captured at bind time and point into the current filtered list, which
        // selectView indexes.
        final int parent_pos = groupPosition;
        final int child_pos = childPosition;
        convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				toggleSelection(userGroup.getId(), parent_pos, child_pos);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	
    	final ParentGroup parentGroup = (ParentGroup) getGroup(groupPosition);
 
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.friend_group_row, null);
        }
 
        TextView heading = (TextView) convertView.findViewById(R.id.heading);
        // The count is of shown rows, so a filter changes it: a Friends group with 2 of 5 rows
        // matching reads "Friends (2)".
        heading.setText(parentGroup.getName().trim() + " (" + getChildrenCount(groupPosition) + ")" );
        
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
    
    @SuppressLint("DefaultLocale")
	public void filterData(String query){
    	
    	// The query and each name below are lowercased in the default locale, so matching ignores
    	// case; the query must not be null.
    	query = query.toLowerCase();
    	 
    	Log.v("UserGroupAdapter", String.valueOf(parentGroupList.size()));
    	 
    	parentGroupList.clear();
    	 
    	// An empty query restores every original group, empty ones included.
    	if(query.isEmpty()){
    		parentGroupList.addAll(originalList);
    	} 
    	else {
    		for(ParentGroup parentGroup: originalList){
	    		
    			ArrayList<UserGroup> userGroupList = parentGroup.getUserGroupList();
    			ArrayList<UserGroup> newList = new ArrayList<UserGroup>();
    			for(UserGroup userGroup: userGroupList){
    				if(userGroup.getType().equals("FRIEND")){
    					// This is a substring match: "an" matches both "Ana Ruiz" and "Juan".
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
    			// Groups with no match are left out, so group positions shift while filtering.
    			if(newList.size() > 0){
    	    		ParentGroup nParentGroup = new ParentGroup(parentGroup.getName(), newList);
    	    		parentGroupList.add(nParentGroup);
    	    	}
    	    }
    	} 
    	Log.v("UserGroupAdapter", String.valueOf(parentGroupList.size()));
    	
    	notifyDataSetChanged();
   }
    
    public void toggleSelection(int user_group_id, int parent_pos, int child_pos) {
        // A missing key reads as false, so the first tap on a row passes true.
        selectView(user_group_id, !mSelectedItemsIds.get(user_group_id), parent_pos, child_pos);
    }
     
    /**
     * Clears the id map and the rows' checked flags, in the unfiltered list.
     */
    public void removeSelection() {
        // A new map is made rather than clearing the old one, so a map handed out earlier by
        // getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        for(ParentGroup parentGroup: originalList){
        	for(UserGroup userGroup: parentGroup.getUserGroupList()){
        		userGroup.setChecked(false);
        	}
        }
        notifyDataSetChanged();
    }
     
    /**
     * user_group_id is the UserGroup id used as the map key. The flip follows getChecked on the row,
     * and the map mirrors it: the key is removed on uncheck and set to value on check.
     */
    public void selectView(int user_group_id, boolean value, int parent_pos, int child_pos)
    {
        // parent_pos and child_pos index the shown list, which shares its UserGroup objects with
        // originalList, so the change holds after filtering.
        if (parentGroupList.get(parent_pos).getUserGroupList().get(child_pos).getChecked()){
        	mSelectedItemsIds.delete(user_group_id);
        	parentGroupList.get(parent_pos).getUserGroupList().get(child_pos).setChecked(false);
        }else{
        	mSelectedItemsIds.put(user_group_id, value);
        	parentGroupList.get(parent_pos).getUserGroupList().get(child_pos).setChecked(true);
        }
        notifyDataSetChanged();
    }
     
    public int getSelectedCount() {
        // Unticking deletes the key, so this counts the rows ticked through selectView since
        // construction or the last removeSelection.
        return mSelectedItemsIds.size();
    }
     
    public SparseBooleanArray getSelectedIds() {
        // Returns the live map, so later taps show in it until removeSelection swaps in a new one.
        return mSelectedItemsIds;
    }
}
