/*
 * Shows a form for adding a contact when a connection is available, and a no-internet layout
 * otherwise. Tapping create checks the fields, shows a progress dialog and passes the values to
 * UserContact.addUserContact on a background thread. When the JSON response reports success, the
 * new contact's fields go back to the calling activity in a RESULT_OK intent and the screen
 * closes. On any other outcome the dialog is closed and the form stays open.
 */
package com.alsarel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alsarel.storage.AppPreferences;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.models.UserContact;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that adds a new user contact.
 */
public class AddContactActivity extends Activity {
	private AppPreferences preferencias;
	/**
	 * Also passed to GAHelper.triggerGA as the name of this screen.
	 */
	private String TAG = "AddContactActivity";
	private String USER_ID_ENCODE = null;
	// UI references.
	private EditText mFirstName = null;
	private EditText mLastName = null;
	private EditText mEmail = null;
	private EditText mPhoneCode = null;
	private EditText mPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);

		InternetConectionAlsaRel obj_internet = new InternetConectionAlsaRel(this,this);

		// The connection is checked only once, at creation. When offline, the no-internet layout
		// replaces the form and none of the fields or buttons are looked up, so the edit-text
		// fields stay null.
		if (!obj_internet.internetState()){
			this.setContentView(R.layout.no_internet);
		}else {
			// Set up the contact form.
			mFirstName = (EditText) findViewById(R.id.txt_firstname);
			mLastName = (EditText) findViewById(R.id.txt_lastname);
			mEmail = (EditText) findViewById(R.id.txt_email);
			mPhoneCode = (EditText) findViewById(R.id.txt_mobile_number_code);
			mPhone = (EditText) findViewById(R.id.txt_mobile_number);

			Button mBtnCancel = (Button) findViewById(R.id.btn_cancel_add_contact);
			Button mBtnCreate = (Button) findViewById(R.id.btn_create_add_contact);

			mBtnCancel
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
			
			mBtnCreate
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					sendAddContact();
				}
			});

			GAHelper ga=new GAHelper(this);
			ga.triggerGA(TAG);
		}

	}

	/**
	 * Reads all five fields, which only the connected branch of onCreate assigns. Validation stops
	 * at the first error, so only one field shows an error at a time.
	 */
	private void sendAddContact() {
		final String txtFirstName = mFirstName.getText().toString();
		final String txtLastName = mLastName.getText().toString();
		final String txtEmail = mEmail.getText().toString();
		final String txtPhoneCode = mPhoneCode.getText().toString();
		final String txtPhone = mPhone.getText().toString();

		// Check for a valid first name.
		if (TextUtils.isEmpty(txtFirstName)) {
			mFirstName.setError(getString(R.string.error_field_required));
			mFirstName.requestFocus();
		} else if (TextUtils.isEmpty(txtEmail) && TextUtils.isEmpty(txtPhone)) {
			mEmail.setError(getString(R.string.error_field_required));
			mEmail.requestFocus();
		} else {
			AlphaHelper.hideKeyboard(mPhone);

			// The indeterminate dialog stays up until one of the thread's three exit paths
			// dismisses it.
			final ProgressDialog dialog = ProgressDialog.show(this, getResources().getString(R.string.elvivik), getResources().getString(R.string.bit_loading_dialog_message),true);

			final UserContact Contact = new UserContact(this);

			// Kept so the thread can reach the activity, because inside the anonymous Thread
			// `this` refers to the thread itself.
			final Activity activity = this;
			
			// addUserContact runs on its own thread so the screen stays responsive while it
			// completes.
			Thread send_data_thread=new Thread(){
				public void run(){
					try{
						JSONObject data_publish_json = Contact.addUserContact(txtFirstName, txtLastName, txtEmail, txtPhoneCode, txtPhone);

						try{
							JSONObject RESPONSE_JSON_OBJECT = data_publish_json;

							// getString throws JSONException when "success" is missing, which
							// sends control to the inner catch.
							Log.d("RESPONSE_JSON", "SUCCESS= " + RESPONSE_JSON_OBJECT.getString("success"));

							if (RESPONSE_JSON_OBJECT.getBoolean("success")){
								Log.i("status ", "valid");
								dialog.dismiss();

								AlphaHelper.showToast(activity, RESPONSE_JSON_OBJECT.getString("message"));

								// The caller receives id, firstname, lastname, email and phone
								// from "data", plus flag_id and flag_code from data.flag. Any
								// missing key throws before setResult, so no partial result is
								// returned.
								Intent passIntent = new Intent();
								passIntent.putExtra("id",RESPONSE_JSON_OBJECT.getJSONObject("data").getString("id"));
								passIntent.putExtra("firstname",RESPONSE_JSON_OBJECT.getJSONObject("data").getString("firstname"));
								passIntent.putExtra("lastname",RESPONSE_JSON_OBJECT.getJSONObject("data").getString("lastname"));
								passIntent.putExtra("email",RESPONSE_JSON_OBJECT.getJSONObject("data").getString("email"));
								passIntent.putExtra("phone",RESPONSE_JSON_OBJECT.getJSONObject("data").getString("phone"));


								passIntent.putExtra("flag_id",RESPONSE_JSON_OBJECT.getJSONObject("data").getJSONObject("flag").getString("id"));
								passIntent.putExtra("flag_code",RESPONSE_JSON_OBJECT.getJSONObject("data").getJSONObject("flag").getString("code"));

								// The result must be set before finish() for the caller to receive
								// it.
								setResult(RESULT_OK, passIntent);

								finish();
							} else {
								Log.i("status ", "invalid");

								dialog.dismiss();
								AlphaHelper.showToast(activity, RESPONSE_JSON_OBJECT.getString("message"));
							}
						} catch (JSONException e) {
							// A malformed response only closes the dialog; no toast is shown and
							// the form stays open.
							Log.e("log_tag", "Error parsing data "+e.toString());
							dialog.dismiss();
			            }
					} catch (Exception e) {
			            // This also catches a null response, which throws NullPointerException on
			            // the first getString. getMessage() can be null, so a fixed text is logged
			            // in that case.
			            Log.e("AddContactThread", e.getMessage()== null ? "publish failed!" : e.getMessage() );
			            dialog.dismiss();
		            }
				}
			};
			send_data_thread.start();
		}
	}


}
