/*
 * Binds one comment layout per list entry: subject, time since creation, author name and rounded
 * picture, plus an audio player frame when the comment has audio. Selection is tracked by position
 * in a SparseBooleanArray. toggleSelection, selectView and removeSelection change it and call
 * notifyDataSetChanged, and getView then tints each selected row's background.
 */
package com.alsarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsarel.library.TimeAgo;
import com.alsarel.listener.UserViewOnClickListener;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.helpers.MediaPlayerAudio;
import com.elvivik.models.BitComment;

import java.util.List;

public class BitCommentAdapter extends BaseAdapter {
	private Context mContext;
	private List<BitComment> mBitComments;
	/**
	 * Holds only true entries, because deselecting deletes the key, so size() equals the number of
	 * selected rows.
	 */
	private SparseBooleanArray mSelectedItemsIds;

	BitCommentAdapter(Context context, List<BitComment> bit_comments) {
	   super();
	   this.mContext=context;
	   this.mBitComments=bit_comments;
	   mSelectedItemsIds = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		return mBitComments.size();
	}

	 @Override
	   public Object getItem(int position) {
	      return mBitComments.get(position);
	   }

	   @Override
	   public long getItemId(int position) {
	      return position;
	   }

	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {

		// There is a single view type, so any recycled view can be refilled directly.
		View bit_comment_item = convertView;
	      // First let's verify the convertView is not null
	      if (convertView == null) {
	         // This a new view we inflate the new layout
	         LayoutInflater mInflater = (LayoutInflater)
	         mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	         bit_comment_item = mInflater.inflate(R.layout.bit_comment_item, null);
	      }

	      Log.i("BitCommentAdapter", "position = "+position);

	      TextView txtBitCommentSubject = (TextView) bit_comment_item.findViewById(R.id.bit_comment_subject);
	      TextView txtBitCommentDate = (TextView) bit_comment_item.findViewById(R.id.bit_comment_item_date);
	      TextView txtBitCommentUserName = (TextView) bit_comment_item.findViewById(R.id.bit_comment_user_name);
	      ImageView imgBitCommentUserPicture = (ImageView) bit_comment_item.findViewById(R.id.bit_comment_user_picture);

	      txtBitCommentSubject.setText(mBitComments.get(position).subject);

	         TimeAgo timeago = new TimeAgo(this.mContext);

	      txtBitCommentDate.setText(timeago.timeAgo(mBitComments.get(position).created));

	         txtBitCommentUserName.setText(mBitComments.get(position).user.getFullName());

			 String user_picture_url = mBitComments.get(position).user.picture;
			 AQuery aq = new AQuery(bit_comment_item);

			 // Same AQuery load as the bit headers, with memory and file caching and no target
			 // width or fallback, rounding the bitmap in the callback.
			 aq.id(imgBitCommentUserPicture).progress(this).image(user_picture_url, true, true, 0, 0, new BitmapAjaxCallback() {
			      @Override
			      public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					  iv.setImageBitmap(AlphaHelper.getRoundedCornerBitmap(bm));
				  }
			  });

			imgBitCommentUserPicture.setOnClickListener(new UserViewOnClickListener(mBitComments.get(position).user));

	      View frameMediaPlayerAudio = bit_comment_item.findViewById(R.id.frame_media_player_audio);

	      // When audio is present, MediaPlayerAudio is built on the row, whose layout includes the
	      // player frame. When audio is null the frame is GONE, so a recycled row hides any player
	      // left from an earlier comment.
	      if (mBitComments.get(position).audio != null) {
	    	  // bit_comment_item includes the media player layout.
	    	  new MediaPlayerAudio(bit_comment_item, mBitComments.get(position).audio);
	    	  frameMediaPlayerAudio.setVisibility(View.VISIBLE);
	      } else {
	    	  frameMediaPlayerAudio.setVisibility(View.GONE);
	      }

	      // Set on every bind, so a recycled view does not keep the tint of a different position.
	      bit_comment_item.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4
			      : Color.TRANSPARENT);

	      return bit_comment_item;
	   }


	   public void toggleSelection(int position) {
        // get returns false for an absent key, so an unselected position becomes selected and the
        // reverse.
        selectView(position, !mSelectedItemsIds.get(position));
    }
     
     public void removeSelection() {
        // Replacing the array clears every selection, but a reference taken earlier from
        // getSelectedIds keeps the old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }
     
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }
     
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }
     
    /**
     * Returns the live array, not a copy, so later selectView calls show up in it until
     * removeSelection swaps it out.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }
}
