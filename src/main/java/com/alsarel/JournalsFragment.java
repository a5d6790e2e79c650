/*
 * When the device is online, this tries to open an installed app by its package name. If that app
 * has no launch intent, a dialog appears: Accept opens the app's store listing, and Cancel loads a
 * web page in the fragment's WebView instead. When the device is offline, the no-internet layout
 * is returned and no fields are set. onCreateView must fill mContext, layoutAppJournalsView and
 * webView before openAppMyAlphaJournals runs, because the dialog and openWebView both read them.
 */
package com.alsarel;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;

public class JournalsFragment extends Fragment {

	private String TAG = "JournalsFragment";
	public Context mContext;
	public WebView webView;
	public LinearLayout layoutAppJournalsView;
	/**
	 * Used both for the launch-intent lookup and for the store link built in the Accept handler.
	 */
	public String package_name = "com.alpha.myalphajournals";
	
	private InternetConectionAlsaRel obj_internet;
	
	public JournalsFragment()
	{
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		View rootView = inflater.inflate(R.layout.fragment_journals, container, false);
		
		obj_internet = new InternetConectionAlsaRel(rootView.getContext(), getActivity());
		
		if (!obj_internet.internetState()) {
			
			// Replaces the inflated layout, so mContext, layoutAppJournalsView and webView stay
			// null on this path and nothing else here runs.
			rootView = inflater.inflate(R.layout.no_internet, container, false);
			
		} else {
			
			mContext = rootView.getContext();
			layoutAppJournalsView = (LinearLayout) rootView.findViewById(R.id.layout_app_journals);
			webView = (WebView) rootView.findViewById(R.id.webViewJournals);
			
			openAppMyAlphaJournals();
			
			/** GA */
			GAHelper ga = new GAHelper(getActivity());
			ga.triggerGA(TAG);
			
		}
		
		return rootView;
	}
	
	public void openAppMyAlphaJournals() {
		
		PackageManager pm = getActivity().getPackageManager();
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, and that null selects the dialog branch below.
		Intent appinfo = pm.getLaunchIntentForPackage(package_name);
		
		if (appinfo != null) { // The package has a launch intent
			
			layoutAppJournalsView.setVisibility(View.VISIBLE);			
			/* My Alpha Journals app on device */
			appinfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(appinfo);
							
		} else {
		
			layoutAppJournalsView.setVisibility(View.VISIBLE);
			
			// The dialog is built on the fragment's view context and made non-cancellable, so it
			// closes only through Accept or Cancel.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
			
			// set title
			alertDialogBuilder.setTitle(getResources().getString(R.string.label_information));
 
			// set dialog message
			alertDialogBuilder
					.setMessage(getResources().getString(R.string.my_alpha_journals_info_description))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.label_accept),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								
								layoutAppJournalsView.setVisibility(View.VISIBLE);
								
								PackageManager pm = getActivity().getPackageManager();
								Intent appinfo = pm.getLaunchIntentForPackage(package_name);
								
								/* Link to Google Play Store */
								Intent store_app = new Intent(Intent.ACTION_VIEW);
								store_app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								store_app.setData(Uri.parse("market://details?id="+package_name));
								try {
									startActivity(store_app);
								} catch (ActivityNotFoundException e) {
									// No store app: the web page is shown, as on Cancel.
									layoutAppJournalsView.setVisibility(View.GONE);
									openWebView();
								}
								
							}
						  })
					.setNegativeButton(getResources().getString(R.string.label_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									
									layoutAppJournalsView.setVisibility(View.GONE);
									openWebView();									
									
								}
							});
 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
	 
				// show it
				alertDialog.show();
			
		}
			
	}
	
	public void openWebView() {
		
		/* Progress Bar */
		final ProgressDialog progDailog = ProgressDialog.show(
				mContext,
				getResources().getString(R.string.loading),
				getResources().getString(R.string.loading_dialog_message),
				true
		);
		// The dialog cannot be cancelled, so the spinner stays until onPageFinished dismisses it.
		progDailog.setCancelable(false);
		
		/* JavaScript */
		webView.getSettings().setJavaScriptEnabled(true);
		
		/* Fit the page to the view width */
		webView.getSettings().setLoadWithOverviewMode(true);  
		// Overview mode with a wide viewport lays the page out at its own width and zooms out to
		// fit the view.
		webView.getSettings().setUseWideViewPort(true); 
		
		/* Override url */
		webView.setWebViewClient(new WebViewClient() {
			@Override  
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from handling the link itself; loading it here
				// keeps navigation inside this view and shows the spinner again until the next
				// onPageFinished.
				progDailog.show();
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progDailog.dismiss(); 
			}
		});
		
		/* Load URL */
		webView.loadUrl("https://journals-site.example/shares/discoverfb");
		
	}
		
}
