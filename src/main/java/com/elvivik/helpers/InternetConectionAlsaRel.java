package com.elvivik.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.alsarel.R;

public class InternetConectionAlsaRel {
	
	AlertDialog.Builder alert;
	
	private Context context;
	private Activity activity;
	
	/**
	 * With this constructor activity stays null, so only checkInternetState may be used.
	 */
	public InternetConectionAlsaRel(Context c){
		this.context = c;
	}
	
	public InternetConectionAlsaRel(Context c, Activity a){
		this.context = c;
		this.activity = a;
	}
		

	/** 
	 * Verifica si hay conexion a internet
	 */
	public boolean checkInternetState() {
		
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = con.getActiveNetworkInfo();
		// No active network, or one that is not connected yet, counts as offline.
		if (net != null && net.isConnected()) {
			return true;
		} else {
			return false;
		}
		
	}

	
	/** 
	 * Verifica si hay conexion a internet
	 * Si no existe internet 
	 * Mostrará un cuadro de alert
	 * con un mensaje y con un boton OK el cual
	 * abrirá la pantalla de settings de Wifi.
	 */
	public boolean internetState() {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = con.getActiveNetworkInfo();
		if (net != null && net.isConnected()) {
			return true;
		} else {
			alert = new AlertDialog.Builder(activity);
			alert.setTitle(activity.getApplication().getString(R.string.app_name));
			alert = new AlertDialog.Builder(activity);
			alert.setTitle(activity.getApplication().getString(R.string.app_name));
			alert.setMessage(context.getResources().getString(
					R.string.internet_connection));
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
							context.startActivity(i);

						}
					});
			alert.show();
			
			return false;
		}
	}
}
