/*
 * Shows a user profile screen, either the signed-in user's own or another user's, and lets the
 * viewer act on it. onCreate compares the intent's user id extra with the stored one to pick a
 * mode, then getProfileInvited fetches a MyProfile on a worker thread and hands it to loadProfile
 * on the UI thread to fill labels, the share intent, the image and the buttons. The image upload,
 * add friend, follow and unfollow actions each show a progress dialog, run a worker thread and
 * post an Integer 1 (success) or -1 (failure) to their own Handler, which updates the UI and
 * dismisses that dialog. The single thread field always points at the most recently started
 * worker.
 */
package com.alsarel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.Toast;

import com.alsarel.json.JsonProfileUsers;
import com.alsarel.object.ImageAlpha;
import com.alsarel.object.MyProfile;
import com.alsarel.storage.AccessModel;
import com.alsarel.storage.AppPreferences;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.models.User;

import org.json.JSONObject;

public class UserViewActivity extends Activity implements View.OnClickListener {
	private TextView name, email, birth, about_me, statistics_journals_all, statistics_bits_all, statistics_dreams_all,
			statistics_followers_all, statistics_followings_all, statistics_friends_all,
			statistics_followers_last_month, statistics_followings_last_month, statistics_friends_last_month,
			statistics_dreams_last_month, statistics_bits_last_month, statistics_journals_last_month;
	private Button btnedit, btnAddFriend, btnFriendshipStatus, btnFollow, btnUnFollow;
	private ImageView imgp;
	private View mLoginStatusView,layout_statistics_bits;
	/**
	 * imgpath is the file path picked from the gallery; user_id is the id of the profile on
	 * screen, which in own-profile mode is the stored id.
	 */
	private String imgpath, user_id;
	private TextView btneditimg;
	private MyProfile profile;
	private ImageAlpha imageAlpha;
	private AccessModel accessModel;
	/**
	 * activity and context both alias this; they are only assigned in the online branch of
	 * onCreate and are cleared in onDestroy.
	 */
	Activity activity;
	Context context;
	/**
	 * Base of the local profile image path sdCard/<alpha>/<profile_image>, which both manager and
	 * loadProfile decode.
	 */
	String sdCard = Environment.getExternalStorageDirectory().toString();
	private AppPreferences preferences;
	private ProgressDialog progressDialog;
	private InternetConectionAlsaRel obj_internet;
	private String TAG = "UserViewActivity";

	private ShareActionProvider mShareActionProvider;
	/**
	 * Each new worker overwrites this reference, so onStop can interrupt only the latest one; the
	 * runnables never check the interrupt flag themselves.
	 */
	private Thread thread = null;

	/**
	 * Handles upload results: msg.obj is an Integer that is parsed back from its string form. 1
	 * reloads the image from the local file, -1 shows an error, and any other value only dismisses
	 * the dialog.
	 */
	private Handler manager = new Handler() {
		public void handleMessage(Message msg) {
			switch (Integer.parseInt(msg.obj.toString())) {
			case 1:
				Bitmap bmp = BitmapFactory.decodeFile(sdCard + "/" + getString(R.string.alpha) + "/" + getString(R.string.profile_image));
				imgp.setImageBitmap(bmp);
				break;
			case -1:
				Toast.makeText(context, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
				break;
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * Attached to the upload and friendship workers but not to the profile loader, so an exception
	 * thrown outside their try blocks still dismisses the dialog and shows an error.
	 */
	Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		public void uncaughtException(Thread th, Throwable ex) {
			// It runs on the worker thread, so the toast and the dialog are handled on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});
		}
	};

	private Handler managerInvited = new Handler() {
		public void handleMessage(Message msg) {
			MyProfile obj = (MyProfile) msg.obj;
		}
	};

	/**
	 * On success it passes invitation_friend = true, which makes refreshStatusButtonsFriendship
	 * disable the add-friend button and restyle it with the light border.
	 */
	private Handler addFriendResponseStatus = new Handler() {
		public void handleMessage(Message msg) {
			switch (Integer.parseInt(msg.obj.toString())) {
			case 1:
				refreshStatusButtonsFriendship(true, false);
				Toast.makeText(UserViewActivity.this, getString(R.string.lbl_add_friend_success), Toast.LENGTH_LONG)
						.show();
				break;
			case -1:
				Toast.makeText(UserViewActivity.this, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
				break;
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * On success it passes i_am_following = true, so the follow button is hidden and unfollow is
	 * shown. Existing friendship or follower state still takes precedence.
	 */
	private Handler followResponseStatus = new Handler() {
		public void handleMessage(Message msg) {
			switch (Integer.parseInt(msg.obj.toString())) {
			case 1:
				refreshStatusButtonsFriendship(false, true);
				Toast.makeText(UserViewActivity.this, getString(R.string.lbl_follow_success), Toast.LENGTH_LONG)
						.show();
				break;
			case -1:
				Toast.makeText(UserViewActivity.this, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
				break;
			}
			progressDialog.dismiss();
		}
	};

	/**
	 * On success it passes i_am_following = false, which brings the follow button back and hides
	 * unfollow.
	 */
	private Handler unFollowResponseStatus = new Handler() {
		public void handleMessage(Message msg) {
			switch (Integer.parseInt(msg.obj.toString())) {
			case 1:
				refreshStatusButtonsFriendship(false, false);
				Toast.makeText(UserViewActivity.this, getString(R.string.lbl_unfollow_success), Toast.LENGTH_LONG)
						.show();
				break;
			case -1:
				Toast.makeText(UserViewActivity.this, getString(R.string.jfb_error), Toast.LENGTH_LONG).show();
				break;
			}
			progressDialog.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_view);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		ActionBar ab = getActionBar();
		ab.setSubtitle(getString(R.string.alpha));

		obj_internet = new InternetConectionAlsaRel(this, this);
		// When offline, the screen switches to the no-internet layout and no views, listeners,
		// preferences or models are set up, so every other field stays null.
		if (!obj_internet.internetState()) {
			setContentView(R.layout.no_internet);
		} else {
			name = ((TextView) findViewById(R.id.lbl_username));
			about_me = ((TextView) findViewById(R.id.lbl_about_me));

			imgp = ((ImageView) findViewById(R.id.profileimg));
			btnedit = (Button) findViewById(R.id.btn_edit_profile);

			btnFriendshipStatus = (Button) findViewById(R.id.btn_friendship_status);
			btnAddFriend = (Button) findViewById(R.id.btn_add_friend);
			btnFollow = (Button) findViewById(R.id.btn_follow);
			btnUnFollow = (Button) findViewById(R.id.btn_unfollow);

			mLoginStatusView = findViewById(R.id.login_status);

			statistics_journals_all = (TextView) findViewById(R.id.lbl_statistics_journals_all);
			layout_statistics_bits=findViewById(R.id.layout_statistics_bits);
			statistics_bits_all = (TextView) findViewById(R.id.lbl_statistics_bits_all);
			statistics_dreams_all = (TextView) findViewById(R.id.lbl_statistics_dreams_all);
			statistics_friends_all = (TextView) findViewById(R.id.lbl_statistics_friends_all);
			statistics_followers_all = (TextView) findViewById(R.id.lbl_statistics_followers_all);
			statistics_followings_all = (TextView) findViewById(R.id.lbl_statistics_followings_all);

			activity = this;
			context = this;

			preferences = new AppPreferences(context);
			String USER_ID_ENCODE = preferences.getValue(getString(R.string.user_id));

			accessModel = new AccessModel(context);
			imageAlpha = new ImageAlpha(context);

			Bundle args = getIntent().getExtras();
			// Own-profile mode applies when there are no extras, when the user id key is missing,
			// or when it equals the stored id. For example, an extra equal to the stored id loads
			// with flag 0 and enables edit and image picking. Any other id loads with flag 1 and
			// enables the friendship buttons instead.
			if (args == null || !(args.containsKey(getString(R.string.user_id))) || args.getString(getString(R.string.user_id)).equals(USER_ID_ENCODE)) {
				// viewing your own profile
				Log.i("UserView", "My Profile");
				user_id = preferences.getValue(getString(R.string.user_id));
				getProfileInvited(user_id, 0);
				btnedit.setOnClickListener(this);
				imgp.setOnClickListener(this);
			} else {
				// viewing another user's profile
				Log.i("UserView", "User View");
				user_id = args.getString(getString(R.string.user_id));
				getProfileInvited(user_id, 1);
				btnAddFriend.setOnClickListener(this);
				btnFollow.setOnClickListener(this);
				btnUnFollow.setOnClickListener(this);
			}
			// The bits statistics block is clickable in both modes and opens the bits list for
			// user_id.
			layout_statistics_bits.setOnClickListener(this);
			GAHelper ga = new GAHelper(this);
			ga.triggerGA(TAG);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.user_view, menu);
		MenuItem item = menu.findItem(R.id.menu_item_share);
		// The provider is kept so setShareIntent can update it later. If loadProfile runs before
		// the menu exists, the provider is still null and that share intent is dropped.
		mShareActionProvider = (ShareActionProvider) item.getActionProvider();

		return true;
	}

	// Call to update the share intent
	private void setShareIntent(String subject, String text) {
		Intent mShareIntent = new Intent();
		mShareIntent.setAction(Intent.ACTION_SEND);
		mShareIntent.setType("text/plain");
		mShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		mShareIntent.putExtra(Intent.EXTRA_TEXT, text);
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(mShareIntent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The share item is left to its action provider; every other item, including the home/up
		// button, acts like Back.
		switch (menuItem.getItemId()) {
		case R.id.menu_item_share:
			break;

		default:
			onBackPressed();
			break;
		}

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Interrupting only sets the thread's flag; results that are already in flight can still
		// reach the handlers afterwards.
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity = null;
		context = null;
		imageAlpha = null;
		accessModel = null;
		preferences = null;
	}

	/**
	 * Returns false only when the visibility value is exactly "private"; any other string, such as
	 * "public", allows the field to be shown.
	 */
	private boolean canViewField(String viewer_id) {
		 return ((!viewer_id.equals("private")));
	}

	/**
	 * A null profile leaves the screen unchanged. loadpage matches the flag used in onCreate: 0
	 * for your own profile, anything else for another user.
	 */
	private void loadProfile(MyProfile myprofile, int loadpage) {
		this.profile = myprofile;
		if (this.profile != null) {
			// Friends see the full first and last name as label and title; everyone else sees only
			// the username.
			if(profile.getFriendship_is_my_friend()){
				name.setText(profile.getFirstName() + " " + profile.getLastName());
				setTitle(profile.getFirstName() + " " + profile.getLastName());
			}else{
				name.setText(profile.getUserName());
				setTitle(profile.getUserName());
			}
			if (canViewField(this.profile.getAboutViewerId()))
				this.about_me.setText(this.profile.getAbout());


			statistics_journals_all.setText(profile.getStatistics_journals_all());
			statistics_bits_all.setText(profile.getStatistics_bits_all());
			statistics_dreams_all.setText(profile.getStatistics_dreams_all());
			statistics_friends_all.setText(profile.getStatistics_friends_all());
			statistics_followers_all.setText(profile.getStatistics_followers_all());
			statistics_followings_all.setText(profile.getStatistics_followings_all());

			// The share subject and text are built from the name currently shown, the profile's
			// username and localized invitation strings.
			setShareIntent(name.getText() + " (Demo Brand)", name.getText()
					+ " https://demobrand.example/user/" + profile.getUserName() + " " + getResources().getString(R.string.lbl_at) + " @DemoBrand\n\n" + getResources().getString(R.string.invite_app_short)
					+ " " + getResources().getString(R.string.invite_app_url));

			// In own mode every friendship button is hidden and the image comes from the locally
			// stored file rather than the network.
			if (loadpage == 0) {
				btnedit.setVisibility(View.VISIBLE);
				btnAddFriend.setVisibility(View.GONE);
				btnFollow.setVisibility(View.GONE);
				btnUnFollow.setVisibility(View.GONE);
				btnFriendshipStatus.setVisibility(View.GONE);

				Bitmap bmp = BitmapFactory.decodeFile(sdCard + "/" + getString(R.string.alpha) + "/" + getString(R.string.profile_image));
				imgp.setImageBitmap(bmp);
			} else {
				btnedit.setVisibility(View.GONE);
				refreshStatusButtonsFriendship(profile.getFriendship_is_my_friend(), profile.getFriendship_i_am_following());

				AQuery aq = new AQuery(this);
				// AQuery loads the remote image with memory and file caching enabled, no target
				// width (0) and no fallback resource (0), and the callback sets the bitmap
				// directly.
				aq.id(imgp).progress(this).image(profile.getProfileImg(), true, true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						iv.setImageBitmap(bm);
					}
				});

			}
		}
	}

	/**
	 * Precedence runs from an existing friendship, to a pending invitation, to whether they follow
	 * me, and finally to neither. The friendship and follower flags always come from the loaded
	 * profile, while the two arguments come from the caller. For example, with no friendship, no
	 * invitation, the profile following me and i_am_following true, the status reads following-us
	 * and only add-friend and unfollow are visible. The invitation branch changes only the
	 * add-friend button and leaves the others as they were.
	 */
	private void refreshStatusButtonsFriendship(Boolean invitation_friend, Boolean i_am_following) {
		if (profile.getFriendship_is_my_friend()) {
			btnFriendshipStatus.setText(getString(R.string.lbl_is_my_friend));
			btnAddFriend.setVisibility(View.GONE);
			btnFollow.setVisibility(View.GONE);
			btnUnFollow.setVisibility(View.GONE);
		} else if (invitation_friend) {
			btnAddFriend.setBackgroundResource(R.drawable.alsarel_btn_white_border_blue_light);
			btnAddFriend.setClickable(false);
		} else if (profile.getFriendship_is_my_follower()) {
			if (i_am_following) {
				btnFriendshipStatus.setText(getString(R.string.lbl_following_us));
				btnAddFriend.setVisibility(View.VISIBLE);
				btnFollow.setVisibility(View.GONE);
				btnUnFollow.setText(getString(R.string.lbl_unfollow));
				btnUnFollow.setVisibility(View.VISIBLE);
			} else {
				btnFriendshipStatus.setText(getString(R.string.lbl_is_my_follower));
				btnAddFriend.setVisibility(View.VISIBLE);
				btnFollow.setVisibility(View.VISIBLE);
				btnUnFollow.setVisibility(View.GONE);
			}
		} else {
			if (i_am_following) {
				btnFriendshipStatus.setText(getString(R.string.lbl_i_am_following));
				btnFriendshipStatus.setVisibility(View.GONE);
				btnAddFriend.setVisibility(View.VISIBLE);
				btnFollow.setVisibility(View.GONE);
				btnUnFollow.setText(getString(R.string.lbl_unfollow));
				btnUnFollow.setVisibility(View.VISIBLE);
			} else {
				btnFriendshipStatus.setVisibility(View.GONE);
				btnAddFriend.setVisibility(View.VISIBLE);
				btnFollow.setVisibility(View.VISIBLE);
				btnUnFollow.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Request code 1 for the gallery pick is the same code onActivityResult checks before
		// reading the chosen image.
		switch (v.getId()) {
		case R.id.profileimg:
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 1);
			break;
		case R.id.btn_edit_profile:
			edit();
			break;
		case R.id.layout_statistics_bits:
			myBits();
			break;
		case R.id.btn_add_friend:
			addFriend();
			break;
		case R.id.btn_follow:
			follow();
			break;
		case R.id.btn_unfollow:
			unFollow();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 with a non-null result is handled. The picked URI is resolved to a file
		// path through the MediaStore DATA column of the first row.
		if (requestCode == 1 && data != null) {
			Uri selectimg = data.getData();
			String[] pathimgs = { MediaStore.Images.Media.DATA };

			Cursor cursor = context.getContentResolver().query(selectimg, pathimgs, null, null, null);
			cursor.moveToFirst();
			int indexcursor = cursor.getColumnIndex(pathimgs[0]);
			imgpath = cursor.getString(indexcursor);
			// The upload always uses the stored signed-in user id, not user_id.
			loadImage(imgpath, preferences.getValue(getString(R.string.user_id)));
		}
	}

	private void edit() {
		Intent i = new Intent(activity, MyProfileEditListActivity.class);

		activity.startActivity(i);

	}

	/**
	 * Uploads the picked file, then downloads the returned profile_image URL into the local file
	 * named by the profile_image string. A null response, a false success flag, a failed download
	 * or a JSON error each produce -1, and only a full success produces 1.
	 */
	private void loadImage(final String path, final String user) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));

		// The dialog cannot be cancelled, so it stays up until manager or the uncaught-exception
		// handler dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				JSONObject response = imageAlpha.uploadImageToProfile(path, user);
				try {
					if (response.getBoolean("success")) {
						if (imageAlpha.download(response.getString("profile_image"), context.getString(R.string.profile_image))) {
							msg.obj = 1;
						} else {
							msg.obj = -1;
						}
					} else {
						msg.obj = -1;
					}
				} catch (Exception e) {
					e.getStackTrace();
					msg.obj = -1;
				}
				manager.sendMessage(msg);
			}
		});
		thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
		thread.start();
	}

	/**
	 * flag is passed both to JsonProfileUsers.getData and to loadProfile, so the fetched data and
	 * the button layout follow the same mode.
	 */
	private void getProfileInvited(final String user_id, final int flag) {
		// set spinner load
		showProgress(true);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JsonProfileUsers jn = new JsonProfileUsers(context, user_id);
					final MyProfile invited = jn.getData(flag);

					// loadProfile touches views, so it is posted to the UI thread. If the fetch
					// itself throws, the error is only printed and the loading overlay stays
					// visible.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {

								loadProfile(invited, flag);
								showProgress(false);
							} catch (Exception e) {
								Log.e("getProfileInvited", "runOnUiThread " + e.toString());
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();

	}

	/**
	 * On API 13 and above the overlay fades in or out over the platform's short animation time;
	 * older versions just toggle its visibility.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			// The view is made visible before the fade so that fading in can be seen; when hiding,
			// it is set to GONE only after the animation ends.
			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							if (show) {
								mLoginStatusView.setVisibility(View.VISIBLE);
							} else {
								mLoginStatusView.setVisibility(View.GONE);
							}
						}
					});
		} else {
			if (show) {
				mLoginStatusView.setVisibility(View.VISIBLE);
			} else {
				mLoginStatusView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("showPage", 0);
	}

	/**
	 * Sends a friend request for the viewed user_id. A null or failed response, or a missing
	 * success key, posts -1 to addFriendResponseStatus, and only success true posts 1.
	 */
	private void addFriend() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				User userprofile = new User(UserViewActivity.this);
				JSONObject object = userprofile.addFriend(user_id);
				try {
					if (object.getBoolean("success")) {
						msg.obj = 1;
					} else {
						msg.obj = -1;
					}

				} catch (Exception e) {
					e.getStackTrace();
					msg.obj = -1;
				}
				addFriendResponseStatus.sendMessage(msg);
			}
		});
		thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
		thread.start();
	}

	/**
	 * Same pattern as addFriend, calling User.follow for user_id and reporting to
	 * followResponseStatus.
	 */
	private void follow() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				User userprofile = new User(UserViewActivity.this);
				JSONObject object = userprofile.follow(user_id);
				try {
					if (object.getBoolean("success")) {
						msg.obj = 1;
					} else {
						msg.obj = -1;
					}

				} catch (Exception e) {
					e.getStackTrace();
					msg.obj = -1;
				}
				followResponseStatus.sendMessage(msg);
			}
		});
		thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
		thread.start();
	}

	/**
	 * Same pattern as addFriend, calling User.unfollow for user_id and reporting to
	 * unFollowResponseStatus.
	 */
	private void unFollow() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(false);
		progressDialog.show();

		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				User userprofile = new User(UserViewActivity.this);
				JSONObject object = userprofile.unfollow(user_id);
				try {
					if (object.getBoolean("success")) {
						msg.obj = 1;
					} else {
						msg.obj = -1;
					}

				} catch (Exception e) {
					e.getStackTrace();
					msg.obj = -1;
				}
				unFollowResponseStatus.sendMessage(msg);
			}
		});
		thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
		thread.start();
	}

	/**
	 * Passes the viewed user's id and the name currently shown on screen, so the bits list works
	 * for your own profile and for others.
	 */
	private void myBits() {
		Intent i = new Intent(activity, MyBitsActivity.class);
		i.putExtra("user_id", user_id);
		i.putExtra("username", name.getText());
		activity.startActivity(i);

	}
}
