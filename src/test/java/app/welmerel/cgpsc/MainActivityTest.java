/*
 * Starts the app through the manifest's launcher entry and checks the main screen. It also holds
 * startLauncher and tab, which the other tests reuse. One test reads the pager's tab titles and
 * checks that the Home tab loaded its page with the expected user-agent suffix and bridge. The
 * other checks that starting the app created the notification channel, asked for
 * POST_NOTIFICATIONS and scheduled eleven daily alarms.
 */
package app.welmerel.cgpsc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import app.welmerel.webtabs.HomeTabFragment;
import app.welmerel.webtabs.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the launcher activity that the manifest names, as the device's launcher would. */
    static Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to this app's own launcher activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // The lookup goes through the manifest, so the test follows whichever activity the
        // manifest declares as launcher.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible, as a real launch
        // would.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        // Idling lets posted work finish before the caller inspects the screen, such as the
        // pager's fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The tab fragment of that class that the main screen's pager shows. */
    static <T extends Fragment> T tab(Activity activity, Class<T> tabClass) {
        // Only fragments the FragmentManager holds are searched. The pager attaches the current
        // tab and its neighbours, so the Home tab at position 0 is found right after start.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (tabClass.isInstance(fragment)) return tabClass.cast(fragment);
        }
        // A tab the pager has not attached fails the test instead of returning null.
        throw new AssertionError(tabClass.getSimpleName() + " is not shown");
    }

    @Test
    public void startShowsTheThreeTabsAndLoadsHome() throws Exception {
        Activity activity = startLauncher();
        ViewPager viewPager = activity.findViewById(ViewIds.viewPager);
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            tabs.append(i == 0 ? "" : " | ").append(viewPager.getAdapter().getPageTitle(i));
        }
        WebView home = tab(activity, HomeTabFragment.class).getView().findViewById(ViewIds.webViewId);
        // This prints a short summary of the screen to the test output for reading; the assertions
        // follow.
        System.out.println("Screen: " + activity.getClass().getSimpleName() + "\nTabs: " + tabs + "\nHome URL: " + shadowOf(home).getLastLoadedUrl());

        assertEquals("HOME | MCQ | LATEST", tabs.toString());
        assertEquals("https://chattisgarh.examprephub.example/p/tab-one-home-webview.html?m=1", shadowOf(home).getLastLoadedUrl());
        // The test expects the Home tab's WebView user agent to end with this suffix.
        assertTrue(home.getSettings().getUserAgentString().endsWith("; wbcsmcqappslidemain1.0"));
        assertNotNull(shadowOf(home).getJavascriptInterface("AndroidRequestHandler"));
    }

    @Test
    public void startCreatesTheChannelAsksToNotifyAndSetsElevenDailyAlarms() throws Exception {
        Activity activity = startLauncher();
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notificationManager.getNotificationChannel("MyNotifications"));
        // This holds only where SDK_INT is at least TIRAMISU, since MainActivity asks for the
        // permission only there.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // One alarm for each seq from 1 to 11.
        assertEquals(11, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            int seq = intent.getIntExtra("NotificationSeq", 0);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // The check compares minutes after midnight. For seq 5 that is 420 + 4 × 90 = 780,
            // which is 13:00.
            assertEquals(7 * 60 + (seq - 1) * 90, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
            // A time already past today is moved to tomorrow, so every first trigger lies ahead.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        }
    }
}
