package com.elvivik.helpers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsarel.R;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elvivik.models.ExtractUrl;

/**
 * Fills the link preview block inside view from an ExtractUrl, or hides the block when there is
 * none.
 */
public class ExtractUrlHelper {

	private View view;
	private ExtractUrl obj_extract_url;
		
	public ExtractUrlHelper(View v, ExtractUrl obj){
		
		this.view = v;
		this.obj_extract_url = obj;
		
		initGetExtractUrl();		
	}
	
	public void initGetExtractUrl(){
		
		// A null object hides layout_extract_url with GONE, so it takes no space. Otherwise the
		// fields are filled and the block is made visible.
		if(this.obj_extract_url != null){

			final TextView mExtractUrlTitle = (TextView) view.findViewById(R.id.extract_url_title);
			final TextView mExtractUrlDescription = (TextView) view.findViewById(R.id.extract_url_description);
			final ImageView mExtractUrlThumbnail = (ImageView) view.findViewById(R.id.extract_url_thumbnail);
			final TextView mExtractUrlFullUrl = (TextView) view.findViewById(R.id.extract_url_full_url);

			// Title and description may contain HTML markup and are rendered as styled text.
			mExtractUrlTitle.setText( Html.fromHtml(this.obj_extract_url.title) );
			mExtractUrlDescription.setText( Html.fromHtml(this.obj_extract_url.description) );
			mExtractUrlFullUrl.setText( this.obj_extract_url.url );
			
			AQuery aq = new AQuery(view);
			aq
			.id(mExtractUrlThumbnail)
			.progress(this)
			.image(this.obj_extract_url.thumbnail, true, true, 0, 0, new BitmapAjaxCallback() {
					@Override
			        public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status){
					iv.setImageBitmap(bm);
			}
			});
			
			mExtractUrlFullUrl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens whatever text the URL field shows. NEW_TASK lets this start from a
						// context that is not an Activity.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(((TextView)v).getText().toString()));
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						view.getContext().startActivity(i);
					}
			});

			View layout_extract_url = this.view.findViewById(R.id.layout_extract_url);
						
			layout_extract_url.setVisibility(View.VISIBLE);
			
		}else{
			this.view.findViewById(R.id.layout_extract_url).setVisibility(View.GONE);			
		}
		
	}
	
}
