package com.alsarel.storage;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alsarel.MainActivity;
import com.alsarel.R;
import com.alsarel.json.JsonNewNotifications;
import com.elvivik.helpers.InternetConectionAlsaRel;

/**
 * Fired by the repeating alarm. It polls for new notifications and posts a system notification
 * when the unread count rises.
 */
public class MBcastNew extends BroadcastReceiver
{

    /**
     * A fixed id makes each new alert replace the previous one instead of stacking.
     */
    private static final int NOTIF_ALERTA_ID = 1;

    private AppPreferences preferences;
    private Context context;

    private Thread th = null;
    private PowerManager.WakeLock wl;

    /**
     * Bound to the looper of the thread that creates the receiver. The worker thread's result is
     * handled there.
     */
    private Handler manager = new Handler()
    {

        public void handleMessage(Message msg)
        {
            // msg.obj must hold the count as a decimal string; otherwise parseInt throws.
            int r = Integer.parseInt(msg.obj.toString());

            // Acts only when a stored count exists and is non-negative. With an empty stored value
            // nothing is saved and no alert is shown.
            if(!preferences.getValue(context.getString(R.string.count_unread)).equals("") && Integer.valueOf(preferences.getValue(context.getString(R.string.count_unread))) >= 0){

                // Alerts only when the count grows. For example, stored 3 and received 5 gives an
                // alert and stores 5. Received 2 stores 2 silently, so a later 3 alerts again.
                // A failed poll (-1) stores nothing.
                if (r > Integer.valueOf(preferences.getValue(context.getString(R.string.count_unread)))) {

                    preferences.saveValue(context.getString(R.string.count_unread),String.valueOf(r));

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                    mBuilder.setSmallIcon(R.drawable.ic_launcher);
                    mBuilder.setContentTitle(context.getString(R.string.new_notification_title));
                    mBuilder.setContentText(context.getString(R.string.new_notification_content));
                    mBuilder.setAutoCancel(true);

                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(200);

                    Intent i = new Intent(context, MainActivity.class);
                    i.putExtra("show", "3");
                    // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking
                    // a new one. FLAG_UPDATE_CURRENT replaces the extras of an existing pending
                    // intent with request code 0.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent contIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);


                    mBuilder.setContentIntent(contIntent);
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.notify(NOTIF_ALERTA_ID, mBuilder.build());

                } else if (r >= 0) {
                    preferences.saveValue(context.getString(R.string.count_unread),String.valueOf(r));
                }
            }

            wl.release();
        }

    };

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The partial wake lock keeps the CPU on until the poll's result is handled.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "YOUR TAG");
        wl.acquire();

        Bundle extras = intent.getExtras();

        this.context = context;
        preferences  = new AppPreferences(context);

        // Only intents that carry extras start a poll.
        if (extras != null) {
            getNewNotificaions();
        }

        // Without a poll running there is no result to wait for.
        if (th == null) {
            wl.release();
        }

    }

    /**
     * The first delivery is now. RTC_WAKEUP wakes the device for each one.
     */
    public void SetAlarm(Context context) {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, MBcastNew.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // repeat every 2 minutes
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 120000, pi);

    }

    /**
     * Cancelling matches an equal PendingIntent, so component and request code 0 must stay the
     * same as in SetAlarm.
     */
    public void CancelAlarm(Context context)
    {

        Intent intent = new Intent(context, MBcastNew.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

    }

    /**
     * When offline no request is made. Otherwise the fetch runs off the calling thread and the
     * result goes to manager.
     */
    private void getNewNotificaions()
    {

        InternetConectionAlsaRel obj_internet = new InternetConectionAlsaRel(context);

        if (!obj_internet.checkInternetState()) {
            Log.d("AlphaConnect", "No internet");
        }else{

                th = new Thread(new Runnable() {

                public void run() {

                    Message msg = new Message();

                    JsonNewNotifications jnew = new JsonNewNotifications(context);
                    msg.obj = jnew.getData();

                    manager.sendMessage(msg);

                }
            });

            th.start();
        }

    }

}
