/*
 * Downloads an image over HTTP GET into a folder on external storage named by R.string.alpha, and
 * decodes a saved file from that folder back into a Bitmap. It also uploads a local file as a
 * user's profile image through AlphaConnect. download and getImagenAlpha build the same path, so a
 * file saved by download under a name is the one getImagenAlpha reads by that name.
 */
package com.alsarel.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.alsarel.R;
import com.elvivik.models.AlphaConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class ImageAlpha {
	/**
	 * Read once when the object is built; getImagenAlpha uses this value, while download looks the
	 * directory up again on every call.
	 */
	String sdCard = Environment.getExternalStorageDirectory().toString();
	Context context;
	
	public ImageAlpha(Context c){
		this.context = c;
	}
	
	public boolean download(String url_image, String name){
		try {
		URL url = new URL(url_image);
		File file;
		String sdCard = Environment.getExternalStorageDirectory().toString();
        File alphaDir = new File(sdCard, context.getString(R.string.alpha));
        if (!alphaDir.exists()) {
        	alphaDir.mkdir();
          }
		file = new File(alphaDir, name);
        // The old copy is removed before connecting, so any failure after this point leaves no
        // file under this name.
        if(file.exists())
        	file.delete();

        URLConnection ucon = url.openConnection();

        InputStream inputStream = null;
        HttpURLConnection httpConn = (HttpURLConnection)ucon;
        httpConn.setRequestMethod("GET");
        httpConn.connect();

        if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) 
        	inputStream = httpConn.getInputStream();

        FileOutputStream fos = new FileOutputStream(file);
        int downloadedSize = 0;   
        byte[] buffer = new byte[1024];
        int bufferLength = 0;

        try {
            while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                fos.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
            }
        } catch (Exception e) {
            // A failed download (no stream on a non-OK status, or a read error) keeps no file.
            file.delete();
            // Rethrown so the outer catches log it and the method returns false instead of true.
            throw e;
        } finally {
            fos.close();
            if (inputStream != null)
                inputStream.close();
            httpConn.disconnect();
        }
        return true;

        } catch (IOException io) {
               io.printStackTrace();
        } catch (Exception e) {
               e.printStackTrace();
        }
        return false;
	}
	
	public Bitmap getImagenAlpha(String name){
		String path = sdCard + "/" + context.getString(R.string.alpha) + "/"+ name;
		// decodeFile returns null when the file is missing or cannot be decoded, so callers get
		// null rather than an exception.
		return BitmapFactory.decodeFile(path);
	}
	
	/**
	 * Returns the JSON reply from connect, or null when an UnsupportedEncodingException is caught
	 * while the user id or file is added.
	 */
	public JSONObject uploadImageToProfile(String path, String id_user){
		AlphaConnect alphaConnect = new AlphaConnect(this.context);
		JSONObject json = null;
		try {
			alphaConnect.AddParam("user_id", id_user);
			alphaConnect.AddFile("file", path);
			json = alphaConnect.connect("users/upload_profile_image");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
		return json;
	}
}
