/*
 * Lets the user repost an existing bit under a title they can edit. onCreate checks connectivity
 * first; without it only the no-internet layout is shown and no buttons are wired. Otherwise it
 * reads the bit id and title from the launching intent's extras and prefills the title field. It
 * also wires cancel to close the screen and create to publishReBit. publishReBit checks the title,
 * shows a progress dialog and sends the request on a new thread. On success it opens
 * BitViewActivity for the id the server returns, passing the stored user id.
 */
package com.alsarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alsarel.storage.AppPreferences;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.models.Bit;

import org.json.JSONException;
import org.json.JSONObject;

public class RebitActivity extends Activity {

	private String TAG = "RebitActivity";
	private String USER_ID_ENCODE = null;
	private String bit_id;
	private EditText mTitle;

	private AppPreferences preferencias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebit);

		InternetConectionAlsaRel obj_internet = new InternetConectionAlsaRel(
				this, this);
		if (!obj_internet.internetState()) {
			setContentView(R.layout.no_internet);
		} else {

			preferencias = new AppPreferences(this);

			// Read from preferences under a key taken from a string resource, and passed unchanged
			// to BitViewActivity after a successful publish.
			USER_ID_ENCODE = preferencias.getValue(getString(R.string.user_id));

			Bundle bundle = this.getIntent().getExtras();

			// Requires the launching intent to carry extras with "bit_id" and "bit_title"; the id
			// is kept in a field because the worker thread in publishReBit reads it later.
			bit_id = bundle.getString("bit_id");
			String bit_title = bundle.getString("bit_title");

			mTitle = (EditText) findViewById(R.id.txt_title_rebit);
			// Prefills the field with the original bit's title, which the user may change before
			// publishing.
			mTitle.setText(bit_title);

			Button mBtnCancel = (Button) findViewById(R.id.btn_cancel_rebit);
			Button mBtnCreate = (Button) findViewById(R.id.btn_create_rebit);

			mBtnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			mBtnCreate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					publishReBit();
				}
			});

			// start Google Analytics report
			GAHelper ga = new GAHelper(this);
			ga.triggerGA(TAG);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rebit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here with no action taken.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Publishes a rebit of the current bit with the entered title.
	 */
	private void publishReBit() {

		// Title
		String title = mTitle.getText().toString();

		// TextUtils.isEmpty is true only for null or a zero-length string, so a title of only
		// spaces passes and is sent.
		if (TextUtils.isEmpty(title)) {
			mTitle.setError(getString(R.string.error_field_required));
			mTitle.requestFocus();
		} else {

			AlphaHelper.hideKeyboard(mTitle);

			final ProgressDialog dialog = ProgressDialog.show(this,
					getResources().getString(R.string.elvivik),
					getResources().getString(R.string.bit_loading_dialog_message), true);

			final RebitActivity activity = this;
			final Bit bit = new Bit(this);

			new Thread() {
				public void run() {
					try {

						// The response is read for "success" and "message", and on success also
						// for "bit_id".
						JSONObject data_publish_bit_json = bit.publishReBit(
								bit_id, title);

						try {

							Log.d("RESPONSE_JSON", "SUCCESS= "
									+ data_publish_bit_json
											.getString("success"));

							// A missing "success" or "message" key raises JSONException, which the
							// inner catch handles by only dismissing the dialog, without a toast.
							if (data_publish_bit_json.getBoolean("success")) {
								Log.i("status ", "valid");
								dialog.dismiss();
								AlphaHelper.showToast(activity,
										data_publish_bit_json
												.getString("message"));

								// close view
								finish();

								// Opens the newly created bit using the id from the response, not
								// the bit_id this screen was started with.
								Intent intent = new Intent(RebitActivity.this,
										BitViewActivity.class);
								intent.putExtra("bit_id",
										data_publish_bit_json
												.getString("bit_id"));
								intent.putExtra("user_id", USER_ID_ENCODE);
								startActivity(intent);

							} else {
								Log.i("status ", "invalid");
								dialog.dismiss();
								AlphaHelper.showToast(activity,
										data_publish_bit_json
												.getString("message"));
							}

						} catch (JSONException e) {
							Log.e("log_tag",
									"Error parsing data " + e.toString());
							dialog.dismiss();
						}

					} catch (Exception e) {
						// Catches anything else thrown by the publish call; together with the
						// branches above, each exit from run() dismisses the dialog.
						Log.e("JoinUsThread",
								e.getMessage() == null ? "publish failed!" : e
										.getMessage());
						dialog.dismiss();
					}
				}
			}.start();

		}
	}

}
