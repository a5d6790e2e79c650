/*
 * Fetches the regions of one country through User.requiredRegion and returns them as name/id
 * pairs, the name taken from the "region" key. getData logs an info line that tells which path it
 * left by.
 */
package com.alsarel.json;

import android.content.Context;
import android.util.Log;

import com.elvivik.models.User;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRegion {

  private static final String TAG_MAIN = "data";

  private JSONObject jObj = null;
  private JSONArray node = null;
  private User userprofile = null;

  private Context context;

  public JsonRegion(Context context) {
    this.context = context;
    this.userprofile = new User(this.context);
  }

  private JSONObject queryRegion(String idcountry) {
    return this.userprofile.requiredRegion(idcountry);
  }

  public ArrayList<NameValuePair> getData(String idcountry) {
    ArrayList<NameValuePair> values = new ArrayList<NameValuePair>();
    this.jObj = this.queryRegion(idcountry);
    if (this.jObj != null) {
      try {
        // The ("None","0") entry is added as soon as a reply exists, so success false gives a
        // one-entry list.
        values.add(new BasicNameValuePair("None", "0"));
        if (this.jObj.getBoolean("success")) {
          node = this.jObj.getJSONArray(TAG_MAIN);
          for (int x = 0; x < node.length(); x++) {
            JSONObject item_node = node.getJSONObject(x);

            values.add(new BasicNameValuePair(item_node
                .getString("region"), item_node.getString("id")));
          }
          Log.i("return", "values true");
        } else Log.i("return", "values false");
      } catch (JSONException ex) {
        Log.e("AlsarelJsonCountry", ex.getMessage());
        Log.i("return", "values error");
        // A null reply returns an empty list but a malformed reply returns null, so callers must
        // handle both.
        values = null;
      }
    } else Log.i("return", "values final");
    return values;
  }
}
