/*
 * Lists the user's notifications page by page, or a no-internet layout when offline. onCreateView
 * wipes stored notifications and extras through AccessModel and requests page 1 with a full-screen
 * progress view. EndlessScrollListener requests later pages with only a footer row. Each page is
 * fetched on a worker with limit 8 and appended on the UI thread to noti, the one list the adapter
 * also holds. Tapping an unread item marks it viewed locally and through JsonViewed, then opens
 * BitViewActivity with stored extras or the item's URL.
 */
package com.alsarel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsarel.json.JsonNotification;
import com.alsarel.json.JsonViewed;
import com.alsarel.library.EndlessScrollListener;
import com.alsarel.object.Notification;
import com.alsarel.storage.AccessModel;
import com.alsarel.storage.AdapterNotification;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class NotificationsFragment extends Fragment {
	private ListView listnotifications;
	private AdapterNotification adaptern;
	private AccessModel am;
	private String TAG="NotificationsFragment";
	private Activity activity;
	private Context context;
	/**
	 * Latest page worker; onDestroy interrupts it.
	 */
	private Thread tr=null;
	private ArrayList<Notification> noti;
	/**
	 * Page size sent with every request.
	 */
	private final String limit="8";
	/**
	 * True while a page is in flight, so the footer row is added only once; cleared when the page
	 * lands.
	 */
	private boolean mIsLoading =false;
	 private View loadingFooter;
	 private View mLoginStatusView;
	 private InternetConectionAlsaRel obj_internet;
	 
	public NotificationsFragment() {
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notifications, container,
				false);
		obj_internet = new InternetConectionAlsaRel(view.getContext(),getActivity());
		if (!obj_internet.internetState()) {
			view = inflater.inflate(R.layout.no_internet, container, false);
		} else {

			listnotifications = (ListView) view
					.findViewById(R.id.notifications);
			mLoginStatusView = view.findViewById(R.id.login_status);

			// Footer row shown at the list's end while a page loads.
			loadingFooter=inflater.inflate(R.layout.loading_item, null);
			listnotifications
					.setOnScrollListener(new EndlessScrollListener() {
						@Override
						public void onLoadMore(int page, int totalItemsCount) {
							// Later pages pass send 1, so only the footer shows, not the
							// full-screen progress view.
							notifications(String.valueOf(page), 1);
						}

					});
			listnotifications.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// The loading footer row is not a notification.
					if (position >= noti.size()) {
						return;
					}
					// Unread items have viewed "0": the row's label changes to read and the state
					// is updated before the item opens.
					if (noti.get(position).getViewed().equals("0")) {
						TextView notification_read = (TextView) v
								.findViewById(R.id.notification_read);
						notification_read.setText(getString(R.string.read));
						updateViewed(position);
						validateTypeNotification(position);
					} else {
						validateTypeNotification(position);
					}

				}

			});
			
			activity = getActivity();
			context = getActivity().getApplicationContext();
			am = new AccessModel(context);
			// Stored notifications and extras are wiped before the first page is requested.
			am.deleteNotificationAndExtra();
			if (obj_internet.internetState()) {
				notifications("1", 0);
			}
			// noti and the adapter are built right after the request starts; the page is appended
			// in a posted UI-thread task, which runs after onCreateView returns.
			noti = new ArrayList<Notification>();
			adaptern = new AdapterNotification(context, noti);
			listnotifications.setAdapter(adaptern);

		
			GAHelper ga = new GAHelper(getActivity());
			ga.triggerGA(TAG);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("notification","onActivityCreate");
	}
	@Override
	public void onStart() {
		super.onStart();
		Log.i("notification","onStar");

	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("notification","onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("notification","onDestroy");
		activity=null;
		context=null;
		am=null;
		// Offline, onCreateView made no list or adapter.
		if (adaptern != null) {
			adaptern.clearData();
			adaptern.notifyDataSetChanged();
			adaptern=null;
			noti.clear();
			noti=null;
		}
		if (tr!=null) {
			tr.interrupt();
			tr=null;
			}
	}

	

	/**
	 * page is the page number as text; send 0 marks the first load, which also drives the
	 * full-screen progress view.
	 */
	private void notifications(final String page,final int send) {
		if (!mIsLoading) {
			mIsLoading = true;
			listnotifications.addFooterView(loadingFooter);
		}
		if (send==0) {
			showProgress(true);
		}
		// The worker keeps its own activity and context: onDestroy nulls the fields while it runs.
		final Activity activity = this.activity;
		final Context context = this.context;
		tr = new Thread(new Runnable() {

			@Override
			public void run() {

				JsonNotification jn = new JsonNotification(context, page,
						limit);
				final ArrayList<Notification> pageItems = jn.getData();
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The fragment may have been destroyed while the page was fetched.
						if (noti == null) {
							return;
						}
						// Appends the page in the order returned to the end of noti, so earlier
						// pages stay above later ones.
						for (byte x = 0; x <= pageItems.size() - 1; x++) {
							noti.add(pageItems.get(x));
						}
						adaptern.notifyDataSetChanged();
						mIsLoading = false;
						listnotifications.removeFooterView(loadingFooter);
						if (send==0) {
							showProgress(false);
						}
					
					}
				});
			}
			
		});
		tr.setUncaughtExceptionHandler(h);
		tr.start();
	}
	 /**
	  * Catches throwables that escape a page worker, for example from JsonNotification, logs them
	  * and shows the message as a toast.
	  */
	 Thread.UncaughtExceptionHandler h = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread th, final Throwable ex) {
				final Activity activity = NotificationsFragment.this.activity;
				// After onDestroy there is no screen left to tell.
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Log.e("error run notification", String.valueOf(ex.getMessage()));
						// onDestroy may have run since the error was posted.
						if (context != null) {
							Toast.makeText(context,ex.getMessage()
									, Toast.LENGTH_LONG).show();
						}
					}
				});
				
			}
	 };

	/**
	 * Sets viewed to "1" in memory at once, so a later tap skips the unread branch. The id is then
	 * reported through JsonViewed on a thread of its own, not tr, so onDestroy does not interrupt
	 * it.
	 */
	private void updateViewed(final int position) {

		noti.get(position).setViewed("1");
		Thread trd = new Thread() {
			@Override
			public void run() {
				JsonViewed jw = new JsonViewed(context);
				jw.getData(noti.get(position).getId());

			}

		};

		trd.start();

	}



	

	@Override
	public void setHasOptionsMenu(boolean hasMenu) {
		super.setHasOptionsMenu(hasMenu);
	}

	// desglozamos los id si corresponden a un bit muestra el bit si corresponde
	// a otro tipo mostrara otra vista etc
	private void validateTypeNotification(int position) {
		// Type ids 10, 11 and 12 open BitViewActivity with the extras stored for this
		// notification's id; any other type opens its URL with ACTION_VIEW. NEW_TASK is needed
		// because the application context, not an activity, starts them.
		if (noti.get(position).getTypeId().equals("10")
				|| noti.get(position).getTypeId().equals("11")
				|| noti.get(position).getTypeId().equals("12")) {
			ArrayList<NameValuePair> values = am.getExtra(noti.get(position)
					.getId());
			Intent i = new Intent(context, BitViewActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			for (NameValuePair p : values) {
				i.putExtra(p.getName(), p.getValue());
			}
			context.startActivity(i);
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(noti.get(position).getUrl()));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// Works like the profile progress view, but also hides the list while shown and brings it
		// back when hidden.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);
			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView
					.animate()
					.setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							if (show) {
								mLoginStatusView.setVisibility(View.VISIBLE);
								listnotifications.setVisibility(View.GONE);
							} else {
								mLoginStatusView.setVisibility(View.GONE);
								listnotifications.setVisibility(View.VISIBLE);
							}
						}
					});
		} else {
			if (show) {
				mLoginStatusView.setVisibility(View.VISIBLE);
				listnotifications.setVisibility(View.GONE);
			} else {
				mLoginStatusView.setVisibility(View.GONE);
				listnotifications.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
}
