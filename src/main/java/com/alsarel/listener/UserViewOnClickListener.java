/*
 * Starts UserViewActivity in a new task when a view is clicked. It passes a user id as an extra,
 * keyed by the R.string.user_id text and taken from the constructor's String or else from the
 * User's id field.
 */
package com.alsarel.listener;

import android.content.Intent;
import android.view.View;

import com.alsarel.R;
import com.alsarel.UserViewActivity;
import com.elvivik.models.User;

public class UserViewOnClickListener implements View.OnClickListener {
  
	private User obj_user;
	private String user_id = "";
	
	public UserViewOnClickListener(User objUser){
		this.obj_user = objUser;
	}
	public UserViewOnClickListener(String id){
		this.user_id = id;
	}

	public void onClick(View v) {
		Intent next = new Intent(v.getContext(), UserViewActivity.class);
		if(user_id.equals(""))
			next.putExtra(v.getContext().getString(R.string.user_id), obj_user.id);
		else
			next.putExtra(v.getContext().getString(R.string.user_id), user_id);
		next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		v.getContext().startActivity(next);
    }  
}
