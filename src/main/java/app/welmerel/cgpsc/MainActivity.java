/*
 * Sets up the main screen as a three-tab pager of web tabs, creates the notification channel, asks
 * for permission to notify, and schedules the daily reminder alarms that AlarmReceiver handles.
 * onCreate also saves the ConnectivityManager in a static field. isNetworkAvailable reads that
 * field, so it answers only after some MainActivity has been created.
 */
package app.welmerel.cgpsc;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

import app.welmerel.webtabs.HomeTabFragment;
import app.welmerel.webtabs.LayoutIds;
import app.welmerel.webtabs.McqTabFragment;
import app.welmerel.webtabs.ViewIds;
import app.welmerel.webtabs.WebTabFragment;

public class MainActivity extends AppCompatActivity {

    // kept from onCreate, so that an instance made with new (no context) can still answer
    static ConnectivityManager connectivityManager;
    /**
     * Order matters: position 0 is HOME, 1 MCQ and 2 LATEST, matching getItem. The pager's page
     * count comes from this array's length.
     */
    final String[] tabTitles = {"HOME", "MCQ", "LATEST"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mainLayout);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        ViewPager viewPager = findViewById(ViewIds.viewPager);
        // With this behaviour only the visible tab is resumed; its neighbours are created and held
        // but stay started, not resumed.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Positions 1 and 2 get their own tabs; position 0, and any other value, falls
                // through to the home tab.
                if (position == 1) return new McqTabFragment();
                if (position == 2) return new WebTabFragment();
                return new HomeTabFragment();
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26, hence the check. Creating a channel again with an
            // existing id on each start does not add a second channel. Notifications must post to
            // this same id, which AlarmReceiverTest asserts.
            NotificationChannel channel = new NotificationChannel("MyNotifications", "MyNotifications", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. It is asked on every
            // start while not granted, and 1 is the request code handed back to the result
            // callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }

        // NotificationSeq 1 to 11: daily from 07:00, every 90 minutes (the 11th at 22:00)
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        for (int seq = 1; seq <= 11; seq++) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 7);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // The offset is 90 minutes per step after the first. For example, seq 4 gives 07:00 +
            // 270 minutes = 11:30.
            calendar.add(Calendar.MINUTE, (seq - 1) * 90);
            // a time already gone today starts tomorrow, so a start does not fire it at once
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) calendar.add(Calendar.DATE, 1);
            Intent alarmIntent = new Intent(this, AlarmReceiver.class);
            alarmIntent.putExtra("NotificationSeq", seq);
            // Using seq as the request code keeps the eleven PendingIntents apart. Intents that
            // differ only in extras count as equal, so a shared request code would make each alarm
            // replace the one before. On a later start, the same code replaces that seq's alarm
            // instead of adding one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, seq, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
            // RTC_WAKEUP counts wall-clock time and wakes the device. Being inexact, the system
            // may move each firing to batch it with other alarms.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    public boolean isNetworkAvailable() {
        // This is null until onCreate has run in some instance, and it then answers false.
        if (connectivityManager == null) return false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo returns null, which gives false, as does a
        // network that is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
