package com.alsarel.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsarel.R;
import com.alsarel.library.DateUtils;
import com.alsarel.library.TimeAgo;
import com.alsarel.listener.UserViewOnClickListener;
import com.alsarel.object.ImageAlpha;
import com.alsarel.object.Notification;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elvivik.helpers.AlphaHelper;

import java.util.ArrayList;

/**
 * Binds each Notification in ns to a row of fragment_notifications_row. Recycled rows are reused
 * through the ViewHolder kept in their tag.
 */
public class AdapterNotification extends BaseAdapter {

	Context c;
	ArrayList<Notification> ns;
	private ImageAlpha ip;
	
	
	private Notification noti;

	/**
	 * The list is kept by reference, not copied. Changes to n and clearData show up in getCount;
	 * the list view refreshes only after notifyDataSetChanged.
	 */
	public AdapterNotification(Context c, ArrayList<Notification> n) {
		this.c = c;
		this.ns = n;
		this.ip = new ImageAlpha(c);
	}
	

	@Override
	public int getCount() {
		return this.ns.size();
	}

		
	@Override
	public Object getItem(int position) {
		return this.ns.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		TextView user, text, date, link, read;		
		ImageView img, icon_type;
		
		LinearLayout layout_row;
		
		// noti is a shared field reassigned for every row. All values below are read from it right
		// away, so the click listener gets this row's user id.
		noti = ns.get(position);					
		
		// On first use a row is inflated and its child views are cached in a ViewHolder tag.
		// Recycled rows take them from the tag and skip findViewById.
		if (convertView == null) {
	        LayoutInflater mInflater = (LayoutInflater) c
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	        //Create the View - the layout for each row
	        convertView = mInflater.inflate(R.layout.fragment_notifications_row, null);
	        
	        user = (TextView) convertView.findViewById(R.id.notification_user);
	        text = (TextView) convertView.findViewById(R.id.notification_text);
	        date = (TextView) convertView.findViewById(R.id.notification_date);
	        link = (TextView) convertView.findViewById(R.id.notification_link);
	        img = (ImageView) convertView.findViewById(R.id.notification_img);
	        
	        read = (TextView) convertView.findViewById(R.id.notification_read);
	        icon_type = (ImageView) convertView.findViewById(R.id.notification_icon_type);
	        
	        layout_row = (LinearLayout) convertView.findViewById(R.id.notification_row_content);

	         
	        ViewHolder holder = new ViewHolder(user, text, date, link, img, read, icon_type, layout_row);
	        convertView.setTag(holder);
	        
	    }else{
	    	
	        ViewHolder holder = (ViewHolder) convertView.getTag();

	        user = holder.user;
	        text = holder.text;
	        date = holder.date;
	        link = holder.link;
	        img = holder.img;
	        
	        read = holder.read;
	        icon_type = holder.icon_type;
	        
	        layout_row = holder.layout_row;
	    }
		
		
		// Every field, including both read branches and every icon branch, is set on each call. A
		// recycled row still shows the previous item until overwritten.
		text.setText(noti.getText());
		
		TimeAgo timeago = new TimeAgo(this.c);
		
		date.setText(timeago.timeAgo( DateUtils.parseDate(noti.getDate()) ));
		user.setText(noti.getUserName());
		link.setText(noti.getUrl());
		
		// The avatar loads asynchronously with memory and file caching on. The callback rounds it
		// before display.
		AQuery aq = new AQuery(convertView);
		aq
		.id(img)
		.progress(this)		
		.image(noti.getUserImage(),true,true,0,0, new BitmapAjaxCallback() {
			
	        @Override
	        public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
	        	
	        		Bitmap circularBitmap = AlphaHelper.getRoundedCornerBitmap(bm);  	        		
	        		iv.setImageBitmap(circularBitmap);
	        		
	        }
		});
				
		img.setOnClickListener(new UserViewOnClickListener( noti.getUserId() ));
		
		// Only the string "1" counts as read. Any other value, including "0" or empty, shows
		// unread.
		if(noti.getViewed().equals("1")){
			read.setText( this.c.getString(R.string.read) );
		}else{
			read.setText( this.c.getString(R.string.unread) );
		}
			
		
		// Type ids are compared as strings and branches are tried in order, so an id listed in two
		// groups takes the first match. Unmatched ids get the hand icon.
		if( noti.getTypeId().equals("10") || noti.getTypeId().equals("11") || noti.getTypeId().equals("12")){
			
			// 	icon: alsarel
			icon_type.setImageResource(R.drawable.ic_alsarel_logo);
			
		}else if( noti.getTypeId().equals("2") || noti.getTypeId().equals("14")){
			
			// 	icon: journal
			icon_type.setImageResource(R.drawable.ic_journal_logo);
			
		}else if( noti.getTypeId().equals("3") || noti.getTypeId().equals("5") || noti.getTypeId().equals("11") || noti.getTypeId().equals("16") ){
			
			// 	icon: comment
			icon_type.setImageResource(R.drawable.ic_comment_gray);
			
		}else if( noti.getTypeId().equals("4") || noti.getTypeId().equals("6") || noti.getTypeId().equals("7") ){
			
			// 	icon: person
			icon_type.setImageResource(R.drawable.ic_social_person);
			
		}else if( noti.getTypeId().equals("13") ){

			// 	icon: message
			icon_type.setImageResource(R.drawable.ic_email_blue);
			
		}else if( noti.getTypeId().equals("17") ){

			// 	icon: birthday
			icon_type.setImageResource(R.drawable.ic_happy_birthday);
			
		}else{
			
			// 	icon: hand
			icon_type.setImageResource(R.drawable.ic_hand_blue);
			
		}
				
		
		return convertView;
	}

	/**
	 * Empties the shared list in place, so the caller's list is emptied too.
	 */
	public void clearData() {
		// clear the data
		this.ns.clear();
	}
	
	/**
	 * Caches a row's child views so getView does not look them up again.
	 */
	private static class ViewHolder {
		public final TextView user, text, date, link, read;
		public final ImageView img, icon_type;
		public final LinearLayout layout_row;

		public ViewHolder(TextView user, TextView text, TextView date, TextView link, ImageView img, TextView read, ImageView icon_type, LinearLayout layout_row) {
			this.user = user;
			this.text = text;
			this.date = date;
			this.link = link;
			this.img = img;
			this.read = read;
			this.icon_type = icon_type;
			this.layout_row = layout_row;
		}
	}
	
}
