/*
 * Lists the comments of one bit, loaded from the server when the screen opens, and lets the user
 * post new ones as text or as a voice recording. Each server call runs on its own thread and reads
 * a JSON reply with a success flag. List changes and send-button state are handed back to the UI
 * thread with runOnUiThread. The send button doubles as a microphone: with an empty field it opens
 * RecordAudioActivity, whose recording is uploaded and then attached to the bit as an audio
 * comment. When the signed-in user owns the bit, rows can be selected, which opens an action mode
 * whose confirm item deletes the chosen comments.
 */
package com.alsarel;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alsarel.storage.AppPreferences;
import com.elvivik.helpers.AlphaHelper;
import com.elvivik.helpers.GAHelper;
import com.elvivik.helpers.InternetConectionAlsaRel;
import com.elvivik.models.Audio;
import com.elvivik.models.BitComment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own item click listener, but that listener is registered only on the owner's list,
 * and a single tap changes nothing until an action mode is open.
 */
public class BitCommentsActivity extends Activity implements AdapterView.OnItemClickListener  {

    /**
     * Backing list shared with the adapter. It is changed only on the UI thread, from
     * runOnUiThread blocks and the action mode, and each change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<BitComment> mBitComments;
    private BitCommentAdapter mBitCommentAdapter;

    private InternetConectionAlsaRel obj_internet;

    private String TAG = "BitCommentsActivity";
    private AppPreferences preferencias;
    /**
     * Signed-in user's id read from preferences; compared with the bit's owner id to decide
     * whether the delete features are offered.
     */
    private String USER_ID_ENCODE = null;
    /**
     * Kept as a field so onActivityResult can upload a recording for the same bit after
     * RecordAudioActivity returns.
     */
    private String bit_id = null;

    private EditText txtBitCommentSubject = null;
    private ImageButton btnBitCommentSend = null;
    /**
     * Either "AUDIO" or "TEXT". The text watcher sets it and the send click reads it to choose
     * between recording and sending text. It starts as AUDIO to match the empty field and the
     * microphone icon.
     */
    private String btnBitCommentSendStatus = "AUDIO";

    /**
     * Set to "private" only when the current user owns the bit. Otherwise it stays null, which
     * leaves out the delete menu and both list click listeners.
     */
    private String mSharingLevel = null;

    /**
     * Non-null while the selection action mode is shown; onDestroyActionMode sets it back to null.
     */
    private ActionMode mActionMode;

    /**
     * Thread started by loadBitComments, kept so onDestroy can interrupt it. The send, upload and
     * delete threads are not stored anywhere.
     */
    private Thread tr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bit_comments);
        // Enable the up navigation in the action bar.
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        obj_internet = new InternetConectionAlsaRel(this, this);

        // With no connection the no_internet layout replaces the screen. None of the code below
        // runs, so the views, list, adapter and ids stay null.
        if(!obj_internet.internetState()) {
            setContentView(R.layout.no_internet);
        }
        else {

            preferencias = new AppPreferences(this);
            USER_ID_ENCODE = preferencias.getValue(getString(R.string.user_id));

            // The launching intent is expected to carry the bit_id and user_id extras; both are
            // read by key from this bundle.
            Bundle bundle = getIntent().getExtras();
            bit_id = bundle.getString("bit_id");
            String user_id = bundle.getString("user_id");
            Log.d(TAG, "bit_id " + bundle.getString("bit_id"));

            // Ownership test: a stored user id equal to the bit's user_id extra marks the bit as
            // private to this user.
            if(USER_ID_ENCODE.equals(user_id))
                mSharingLevel = "private";

            ListView list_bit_comments = (ListView) findViewById(R.id.list_view_bit_comments);
            txtBitCommentSubject = (EditText) findViewById(R.id.txt_bit_comment_subject);
            btnBitCommentSend = (ImageButton) findViewById(R.id.btn_bit_comment_send);

            // Initialize array
            mBitComments = new ArrayList<BitComment>();

            // Initialize adapter
            mBitCommentAdapter = new BitCommentAdapter(this, mBitComments);
            // The adapter is attached before loading starts, so rows appended later by the loading
            // thread show up once notifyDataSetChanged runs.
            list_bit_comments.setAdapter(mBitCommentAdapter);

            // Get the bit's comments from the server
            loadBitComments(bit_id);


            // Runs after every edit. Any non-empty text, even only spaces, switches the button to
            // TEXT with the send icon, and clearing the field switches it back to AUDIO. Spaces
            // alone then reach addBitComment, which trims them and shows the required-field error.
            txtBitCommentSubject.addTextChangedListener (new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void afterTextChanged(Editable s) {

                    if (s.length() > 0){

                        btnBitCommentSendStatus = "TEXT";
                        btnBitCommentSend.setImageResource(R.drawable.ic_social_send_now_blue);
                    } else {
                        btnBitCommentSendStatus = "AUDIO";
                        btnBitCommentSend.setImageResource(R.drawable.ic_bit_microphone);
                    }
                }
            });

            btnBitCommentSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Disabled at once so a second tap cannot start a second send. The empty-text
                    // check, each server reply path, sendFailed and onActivityResult enable it
                    // again.
                    btnBitCommentSend.setEnabled(false);

                    if(btnBitCommentSendStatus.equals("AUDIO"))
                        recordAudio();
                    else
                        addBitComment(bit_id);
                }
            });

            // Only the owner gets selection. Without these listeners, taps and long presses on
            // rows do nothing.
            if(mSharingLevel != null && mSharingLevel.equals("private")) {

                // Add a single item click listener
                list_bit_comments.setOnItemClickListener(this);

                // Add a long item click listener
                list_bit_comments.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Returning true consumes the long press, so the same touch is not also
                        // delivered to onItemClick.
                        onListItemSelect(position);
                        return true;
                    }
                });
            }

            // Send Google Analytics
            GAHelper ga = new GAHelper(this);
            // The activity's TAG is the screen name passed to the analytics helper.
            ga.triggerGA(TAG);
        }
    }

    /**
     * Interrupting only signals the loading thread. Its run body has no interrupt check of its
     * own, so any effect depends on the call it is blocked in.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i("BitsCommentsActivity", "onDestroy");
        if(tr != null){
            tr.interrupt();
            tr = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Before any action mode exists a tap is ignored; once the mode is open, each tap toggles
        // that row like a long press.
        if(mActionMode != null) {
            onListItemSelect(position);
        }
    }

    /**
     * Toggles one row and keeps the action mode in step with the selection count. The first
     * selected row opens the mode, and unselecting the last one finishes it. For example, toggling
     * rows 0 and 3 gives the title "2 selected"; toggling both off again brings the count to 0 and
     * finishes the mode.
     */
    private void onListItemSelect(int position) {
        mBitCommentAdapter.toggleSelection(position);
        boolean hasCheckedItems = mBitCommentAdapter.getSelectedCount() > 0;

        if (hasCheckedItems && mActionMode == null)
            // there are some selected items, start the actionMode
            mActionMode = startActionMode(new ActionModeCallback());
        else if (!hasCheckedItems && mActionMode != null)
            // there no selected items, finish the actionMode
            mActionMode.finish();

        if(mActionMode != null)
            mActionMode.setTitle(String.valueOf(mBitCommentAdapter
                    .getSelectedCount()) + " selected");
    }


    /**
     * The delete menu is inflated only for the owner. Returning true still shows the menu, which
     * is empty for everyone else.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        if(mSharingLevel != null && mSharingLevel.equals("private"))
            getMenuInflater().inflate(R.menu.bit_comments, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The delete item opens the action mode directly, titled with the current selection count,
        // so rows are then picked by tapping. Any other item, including the up button enabled in
        // onCreate, acts as back.
        switch (item.getItemId()) {
            case R.id.bit_comment_delete:
                mActionMode = startActionMode(new ActionModeCallback());
                mActionMode.setTitle(String.valueOf(mBitCommentAdapter.getSelectedCount()) + " selected");
                break;
            default:
                onBackPressed();
                break;
        }

        return true;
    }

    /**
     * Get the BitComments of the given bit on a background thread
     */
    public void loadBitComments(final String bit_id) {

        // Created with the activity as context and used only as the client for the fetch call.
        final BitComment bit_comment = new BitComment(this);

        final Activity activity = this;

        tr = new Thread(new Runnable() {
            public void run() {

                try {

                    JSONObject data_bit_comment_json = bit_comment.getBitComments(bit_id);

                    // Parse data
                    try {

                        // Expected reply shape: a boolean success, an integer count, and
                        // data.comments holding the comment objects.
                        if(data_bit_comment_json.getBoolean("success")){

                            // With a count of 0 the data object is never read, so a reply without
                            // data.comments is accepted in that case.
                            if(data_bit_comment_json.getInt("count")>0){

                                JSONArray arr_obj_bit_comments = data_bit_comment_json.getJSONObject("data")
                                        .getJSONArray("comments");
                                final ArrayList<BitComment> rows = new ArrayList<BitComment>();

                                // If any element fails to parse, the JSONException skips the UI
                                // update, so none of the batch is added, not even rows parsed
                                // earlier.
                                for(int i = 0; i < arr_obj_bit_comments.length(); i++){

                                    Log.i("BitCommentActivity", "Object BitComment = " + arr_obj_bit_comments.getJSONObject(i).toString());
                                    // Create Object Bit Comment
                                    BitComment obj_bit_comment = new BitComment(getApplicationContext());
                                    obj_bit_comment.parseBitCommentFromJSON(arr_obj_bit_comments.getJSONObject(i));

                                    // Add Object Comment to the rows for the list
                                    rows.add(obj_bit_comment);

                                    Log.i("BitCommentActivity", "Comments = " + rows.size());

                                }

                                // The rows are appended and the adapter told about them on the UI
                                // thread, after all rows have been parsed.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {

                                        try {
                                            // Appends to whatever the list already holds rather
                                            // than replacing it.
                                            mBitComments.addAll(rows);
                                            mBitCommentAdapter.notifyDataSetChanged();
                                        }
                                        catch(Exception e) {
                                            Log.e("loadBitComments", "runOnUiThread " + e.toString());
                                        }
                                    }
                                });

                            }

                        } else {
                            AlphaHelper.showToast(activity, data_bit_comment_json.getString("message"));
                        }

                    } catch (JSONException e) {
                        Log.e("data_bit_view_json", "Error parsing data " + e.toString());
                    }

                } catch (Exception e) {
                    Log.e("getBitViewThread", e.toString());
                }

            }
        });

        tr.start();

    }

    public void addBitComment(final String bit_id) {

        // The text is read on the UI thread before the worker starts and captured as final for the
        // thread to send.
        final String mSubject = this.txtBitCommentSubject.getText().toString().trim();

        // TextUtils.isEmpty on the trimmed text rejects both an empty field and one holding only
        // whitespace.
        if(TextUtils.isEmpty(mSubject)) {

            txtBitCommentSubject.setError(getString(R.string.error_field_required));
            btnBitCommentSend.setEnabled(true);
            txtBitCommentSubject.requestFocus();

        } else {

            final Activity activity = this;

            // Send the comment on a background thread
            new Thread() {

                public void run() {

                    try {

                        BitComment bitCommentApi = new BitComment(activity.getApplicationContext());

                        JSONObject data_add_comment_json = bitCommentApi.addComment(bit_id, mSubject);


                        // Parse response
                        try {

                            Log.d("RESPONSE_JSON", "SUCCESS= " + data_add_comment_json.getString("success"));

                            if(data_add_comment_json.getBoolean("success")) {

                                Log.i("addBitComment ", "valid");

                                // Built with the no-argument constructor because it only holds the
                                // parsed comment returned in data.comment.
                                final BitComment obj_bit_comment = new BitComment();
                                obj_bit_comment.parseBitCommentFromJSON(data_add_comment_json
                                            .getJSONObject("data")
                                                .getJSONObject("comment"));

                                activity.runOnUiThread(new Runnable() {
                                    public void run() {

                                        mBitComments.add(obj_bit_comment);
                                        mBitCommentAdapter.notifyDataSetChanged();
                                        // Clearing the field fires the text watcher, which turns
                                        // the button back into the microphone.
                                        txtBitCommentSubject.setText("");
                                        btnBitCommentSend.setEnabled(true);
                                        txtBitCommentSubject.requestFocus();
                                    }
                                });

                            } else {

                                Log.i("addBitComment ", "invalid");
                                // The server's message is shown and the typed text is kept, so the
                                // user can retry.
                                AlphaHelper.showToast(activity, data_add_comment_json.getString("message"));

                                activity.runOnUiThread(new Runnable() {
                                    public void run() {

                                        btnBitCommentSend.setEnabled(true);
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            Log.e("addBitComment","Error parsing data "+e.toString());
                            // A reply missing a field, such as data.comment after success, lands
                            // here; sendFailed then shows the generic error and re-enables the
                            // button.
                            sendFailed(activity);
                        }

                    } catch (Exception e) {
                        Log.e("AddBitCommentThread", e.toString());
                        sendFailed(activity);
                    }
                }

            }.start();
        }
    }

    /**
     * Sends a delete request for one comment id. The caller has already removed the row locally,
     * so a rejected or failed delete only shows a message or a log line, and the row is not put
     * back.
     */
    public void deleteBitComment(final String bit_comment_id) {

        final Activity activity = this;

        // Delete the comment on a background thread
        new Thread() {

            public void run() {

                try {

                    BitComment bitCommentApi = new BitComment(activity.getApplicationContext());

                    JSONObject data_delete_comment_json = bitCommentApi.deleteComment(bit_comment_id);


                    // Parse response
                    try {

                        Log.d("RESPONSE_JSON", "SUCCESS= " + data_delete_comment_json.getString("success"));

                        if(data_delete_comment_json.getBoolean("success")) {

                            Log.i("deleteBitComment ", "valid");

                        } else {

                            Log.i("deleteBitComment ", "invalid");
                            AlphaHelper.showToast(activity, data_delete_comment_json.getString("message"));
                        }

                    } catch (JSONException e) {
                        Log.e("deleteBitComment","Error parsing data "+e.toString());
                    }

                } catch (Exception e) {
                    Log.e("DeleteBitCommentThread", e.toString());
                }
            }

        }.start();

    }

    /**
     * A send, upload or audio comment that got no usable reply: shows the generic error and gives
     * the send button back, keeping the typed text.
     */
    private void sendFailed(final Activity activity) {
        AlphaHelper.showToast(activity, getString(R.string.jfb_error));
        activity.runOnUiThread(new Runnable() {
            public void run() {
                btnBitCommentSend.setEnabled(true);
            }
        });
    }

    private void recordAudio() {
        Intent intent = new Intent(BitCommentsActivity.this, RecordAudioActivity.class);
        // Request code 1 is the one onActivityResult checks to recognise a returned recording.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 1 is uploaded. A cancelled recording skips the
        // upload but still reaches the lines below that give the button back.
        if (resultCode == RESULT_OK && requestCode == 1) {

            Uri savedUri = data.getData();

            // The returned Uri's path is used as the local file path of the recording.
            uploadAudio(bit_id, savedUri.getPath());
        }

        btnBitCommentSend.setEnabled(true);
        txtBitCommentSubject.requestFocus();
    }

    /**
     * First of two chained calls: uploads the recording file, then passes the server's audio id to
     * addBitCommentAudio. The send button stays disabled until that second call finishes.
     */
    public void uploadAudio(final String bit_id,final String file_path) {

        final Activity activity = this;

        // Upload the recording on a background thread
        new Thread() {

            public void run() {

                try {

                    Audio audio = new Audio(activity.getApplicationContext());

                    JSONObject data_json = audio.uploadAudio(file_path);


                    // Parse response
                    try {

                        Log.d("RESPONSE_JSON", "SUCCESS= " + data_json.getString("success"));

                        if(data_json.getBoolean("success")) {

                            Log.i("uploadAudio ", "valid");

                            // Called from this worker thread, so it starts a second thread. The
                            // upload's id is only valid if the reply has data.id.
                            addBitCommentAudio(bit_id, data_json.getJSONObject("data").getString("id"));

                        } else {

                            Log.i("addBitComment ", "invalid");
                            AlphaHelper.showToast(activity, data_json.getString("message"));

                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    btnBitCommentSend.setEnabled(true);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        Log.e("addBitComment","Error parsing data "+e.toString());
                        sendFailed(activity);
                    }

                } catch (Exception e) {
                    Log.e("AddBitCommentThread", e.toString());
                    sendFailed(activity);
                }
            }

        }.start();
    }

    /**
     * Same flow as addBitComment but posts an audio id instead of text. On success the returned
     * comment is appended, the field is cleared and the button is re-enabled.
     */
    public void addBitCommentAudio(final String bit_id,final String audio_id) {

        final Activity activity = this;

        // Send the audio comment on a background thread
        new Thread() {

            public void run() {

                try {

                    BitComment bitCommentApi = new BitComment(activity.getApplicationContext());

                    JSONObject data_add_comment_json = bitCommentApi.addCommentAudio(bit_id, audio_id);


                    // Parse response
                    try {

                        Log.d("RESPONSE_JSON", "SUCCESS= " + data_add_comment_json.getString("success"));

                        if(data_add_comment_json.getBoolean("success")) {

                            Log.i("addBitComment ", "valid");

                            final BitComment obj_bit_comment = new BitComment();
                            obj_bit_comment.parseBitCommentFromJSON(data_add_comment_json
                                    .getJSONObject("data")
                                    .getJSONObject("comment"));

                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    mBitComments.add(obj_bit_comment);
                                    mBitCommentAdapter.notifyDataSetChanged();
                                    txtBitCommentSubject.setText("");
                                    btnBitCommentSend.setEnabled(true);
                                    txtBitCommentSubject.requestFocus();
                                }
                            });

                        } else {

                            Log.i("addBitComment ", "invalid");
                            AlphaHelper.showToast(activity, data_add_comment_json.getString("message"));

                            activity.runOnUiThread(new Runnable() {
                                public void run() {

                                    btnBitCommentSend.setEnabled(true);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        Log.e("addBitComment","Error parsing data "+e.toString());
                        sendFailed(activity);
                    }

                } catch (Exception e) {
                    Log.e("AddBitCommentThread", e.toString());
                    sendFailed(activity);
                }
            }

        }.start();

    }


    /**
     * Contextual menu for the owner's selection mode; its confirm item deletes every selected
     * comment.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.bit_comments_context, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled = false;
            switch (item.getItemId()) {
                case R.id.bit_comment_delete_confirm:

                    // Keys are list positions; get returns false for any position never toggled.
                    SparseBooleanArray selected = mBitCommentAdapter
                            .getSelectedIds();

                    ArrayList<BitComment> al = new ArrayList<BitComment>();

                    // Rows are collected first and removed after the loop, so the indices stay in
                    // line with the adapter positions while the selection is read.
                    for (int i = 0; i < mBitComments.size(); i++) {
                        if (selected.get(i)) {
                            al.add(mBitComments.get(i));
                            String bit_comment_id = mBitComments.get(i).id;
                            // Each selected comment starts its own delete thread; no request waits
                            // for another.
                            deleteBitComment(bit_comment_id);
                        }
                    }

                    // Remove the selected items
                    mBitComments.removeAll(al);

                    // notify listview, that dataset has changed
                    mBitCommentAdapter.notifyDataSetChanged();

                    // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                    // selection.
                    mode.finish();
                    handled = true;
                default:
                    break;
            }
            return handled;
        }

        /**
         * Clears the selection and the field on every exit, whether by confirm or back, so the
         * next long press starts a new mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // remove selection
            mBitCommentAdapter.removeSelection();
            mActionMode = null;
        }

    }
}
