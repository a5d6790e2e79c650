/*
 * Feeds a PinnedSectionListView whose rows alternate: even positions are headers and odd positions
 * are content rows. getView inflates the matching layout and fills it from the Bit at that same
 * position. Headers show the author, the age of the bit and a sharing-level icon. Content rows
 * show the title, file info, cover image and counters. Header and content rows therefore read
 * different entries of mBits. View type 0, the even headers, is the pinned one. The inner
 * listeners remember a position and open BitViewActivity or BitCommentsActivity for the Bit stored
 * there.
 */
package com.alsarel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsarel.library.PinnedSectionListView;
import com.alsarel.library.TimeAgo;
import com.alsarel.listener.UserViewOnClickListener;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.helpers.ExtractUrlHelper;
import com.elvivik.models.Bit;

import java.util.List;

public class BitAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private Context mContext;
	/**
	 * Only the list reference is stored, so changes to the caller's list show up here after the
	 * list is redrawn.
	 */
	private List<Bit> mBits;

	BitAdapter(Context context, List<Bit> bits) {
	   super();
	   this.mContext=context ;
	   this.mBits=bits;
	}


	public int getCount() {
		// Each list entry is one row, header or content alike.
		return mBits.size();
	}

	 @Override
	   public Object getItem(int position) {
	      return mBits.get(position);
	   }

	   @Override
	   public long getItemId(int position) {
	      // The position doubles as the id, so ids are stable only while the list order stays the
	      // same.
	      return position;
	   }


	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {

		// ListView recycles views per view type. Because getItemViewType also splits on even and
		// odd, a recycled view already has the right layout, and only a null convertView needs
		// inflating.
		View bit_item = convertView;

	      // First let's verify the convertView is not null
	      if (convertView == null) {
	         // This a new view we inflate the new layout
	         LayoutInflater mInflater = (LayoutInflater)
	         mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         // Even positions are headers, odd positions are contents

	         if (position % 2 == 0) {
	        	bit_item = mInflater.inflate(R.layout.bit_item_header, null);
	         } else {
	        	bit_item = mInflater.inflate(R.layout.bit_item_content, null);
	         }
	      }

	      // Bound to the row so the image loads below can target its child views.
	      AQuery aq = new AQuery(bit_item);

	      if (position % 2 == 0) {//Header
	    	  TextView txtBitUserName = (TextView) bit_item.findViewById(R.id.bit_user_name);
		      ImageView imgBitUserPicture = (ImageView) bit_item.findViewById(R.id.bit_user_picture);
		      TextView txtBitDate = (TextView) bit_item.findViewById(R.id.bit_item_date);
		      ImageView imgBitSharingLevelIcon = (ImageView) bit_item.findViewById(R.id.bit_item_sharing_level_icon);

		      LinearLayout layoutBitItemHead = (LinearLayout) bit_item.findViewById(R.id.layout_bit_item_head);

		      // The listener stores the position now and looks the Bit up only when clicked.
		      layoutBitItemHead.setOnClickListener(new openBitViewOnClickListener(position));

		      String user_picture_url = mBits.get(position).user.picture;

			  // AQuery image arguments are the URL, memory cache, file cache, target width 0 and
			  // fallback 0. The callback rounds the corners of the bitmap before setting it.
			  aq.id(imgBitUserPicture).progress(this).image(user_picture_url, true, true, 0, 0, new BitmapAjaxCallback() {
			      @Override
			      public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
			          iv.setImageBitmap(AlphaHelper.getRoundedCornerBitmap(bm));
			      }
			  });

		      txtBitUserName.setText(mBits.get(position).user.getFullName(18));

		      imgBitUserPicture.setOnClickListener(new UserViewOnClickListener(mBits.get(position).user));
		      txtBitUserName.setOnClickListener(new UserViewOnClickListener(mBits.get(position).user));

		         TimeAgo timeago = new TimeAgo(this.mContext);

	          txtBitDate.setText(timeago.timeAgo(mBits.get(position).modified));

	          // Level 1 shows the global icon and 2 the friends icon. Any other value, for example
	          // 0 or 3, falls through to the private icon.
	          if (mBits.get(position).sharing_level == 1) {
		         imgBitSharingLevelIcon.setImageResource(R.drawable.global_icon);
			  } else if (mBits.get(position).sharing_level == 2) {
		         imgBitSharingLevelIcon.setImageResource(R.drawable.friends_icon);
			  } else {
		         imgBitSharingLevelIcon.setImageResource(R.drawable.private_icon);
			  }

	      } else {
	         TextView txtBitTitle = (TextView) bit_item.findViewById(R.id.bit_title);

	         ImageView imgBitCover = (ImageView) bit_item.findViewById(R.id.bit_cover);
	         ImageView imgBitCoverIcon = (ImageView) bit_item.findViewById(R.id.bit_cover_icon);

	         TextView txtBitItemFile = (TextView) bit_item.findViewById(R.id.bit_item_file_info);

	         TextView txtBitItemCountComments = (TextView) bit_item.findViewById(R.id.bit_item_count_comments);
	         TextView txtBitItemCountVisits = (TextView) bit_item.findViewById(R.id.bit_item_count_visits);

	         txtBitTitle.setText(mBits.get(position).title);

	         // File info appears only when a readable size exists, for example "2 MB" with
	         // extension "pdf" gives "2 MB | pdf". INVISIBLE keeps the row's spacing.
	         if (!mBits.get(position).bit_content_file_size_readable.equals("")) {
		         txtBitItemFile.setText(mBits.get(position).bit_content_file_size_readable + " | " + mBits.get(position).bit_content_file_extension);
		         txtBitItemFile.setVisibility(View.VISIBLE);
	         } else {
	             txtBitItemFile.setVisibility(View.INVISIBLE);
	         }

			 String cover_url = mBits.get(position).cover;

			 aq.id(imgBitCover).progress(this).image(cover_url, true, true, 0, 0, new BitmapAjaxCallback() {
			      @Override
			      public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
			          iv.setImageBitmap(bm);
			      }
			  });

			 // The counts are concatenated into strings, because setText(int) would treat a number
			 // as a string resource id.
			 txtBitItemCountVisits.setText(""+mBits.get(position).count_visits);
	         txtBitItemCountComments.setText(""+mBits.get(position).count_comments);
	         txtBitItemCountComments.setOnClickListener(new CountCommentsOnClickListener(position));

	         if (mBits.get(position).bit_content_type == null) {
		         imgBitCover.setVisibility(View.GONE);
		         imgBitCoverIcon.setVisibility(View.GONE);
	         } else {
		         // Both images are hidden first so that a recycled row does not keep the
		         // visibility left by the previous Bit. Video then shows the cover and its overlay
		         // icon. Document and Audio show neither image, only a file icon. Any other type
		         // shows the cover without an overlay and gets the camera icon.
		         imgBitCover.setVisibility(View.GONE);
		         imgBitCoverIcon.setVisibility(View.GONE);

		         if (mBits.get(position).bit_content_type.equals("Video")) {
			         imgBitCover.setVisibility(View.VISIBLE);
			         imgBitCoverIcon.setVisibility(View.VISIBLE);
			         Drawable imgBitFileIcon = mContext.getResources().getDrawable(R.drawable.ic_bit_video);
			         txtBitItemFile.setCompoundDrawablesWithIntrinsicBounds(imgBitFileIcon, null, null, null);
		         } else if (mBits.get(position).bit_content_type.equals("Document")) {
			         Drawable imgBitFileIcon = mContext.getResources().getDrawable(R.drawable.ic_bit_document);
			         txtBitItemFile.setCompoundDrawablesWithIntrinsicBounds(imgBitFileIcon, null, null, null);
		         } else if (mBits.get(position).bit_content_type.equals("Audio")) {
			         Drawable imgBitFileIcon = mContext.getResources().getDrawable(R.drawable.ic_bit_headphones);
			         txtBitItemFile.setCompoundDrawablesWithIntrinsicBounds(imgBitFileIcon, null, null, null);
		         } else {
			         imgBitCover.setVisibility(View.VISIBLE);
			         Drawable imgBitFileIcon = mContext.getResources().getDrawable(R.drawable.ic_bit_camera);
			         txtBitItemFile.setCompoundDrawablesWithIntrinsicBounds(imgBitFileIcon, null, null, null);
		         }
	         }

	         new ExtractUrlHelper(bit_item, mBits.get(position).extract_url);
	      }


	      return bit_item;
	   }


	/**
	 * Created in getView with the header's position.
	 */
	public class openBitViewOnClickListener implements View.OnClickListener {
		private int position;

		// Constructor
		public openBitViewOnClickListener(int pos) {
			this.position = pos;
		};

		@Override
		public void onClick(View view) {
			Log.e("Bit View","click item "+this.position);
	    	Intent next= new Intent(view.getContext(), BitViewActivity.class);

	    	// The Bit id and its author's id are read from mBits when the click happens.
	    	next.putExtra("bit_id",mBits.get(this.position).id);
			next.putExtra("user_id",mBits.get(this.position).user.id);
	    	view.getContext().startActivity(next);
		}
	}

	public class CountCommentsOnClickListener implements View.OnClickListener {
		private int position;

		// Constructor
		public CountCommentsOnClickListener(int pos) {
			this.position = pos;
		};

		@Override
		public void onClick(View view) {
			Log.e("CountCommnets","click "+this.position);
	    	// Started from the adapter's context rather than the clicked view's context.
	    	Intent next= new Intent(mContext, BitCommentsActivity.class);
	    	next.putExtra("bit_id",mBits.get(this.position).id);
			next.putExtra("user_id",mBits.get(this.position).user.id);
			mContext.startActivity(next);
		}
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts, header and content, so ListView keeps two separate recycle pools.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must match the even/odd split in getView, or recycled views would carry the wrong
		// layout.
		return position % 2 == 0 ? 0 : 1;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only headers (type 0) stick to the top while scrolling.
		return viewType == 0;
	}
}
