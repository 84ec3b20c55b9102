/*
 * Robolectric tests of the reminder notifications. fire starts the app the way the launcher would,
 * which schedules the alarms. It then sends the scheduled PendingIntent whose "NotificationSeq"
 * matches, and posted reads the notification with id 100 once the main looper is idle. The tests
 * check each notification's title, text and the activity its tap opens. Seq 2 depends on the saved
 * "PurchasedUser" flag, seq 3 opens the quiz article, and a broadcast with no extras gets the
 * default message.
 */
package app.welmerel.cgpsc;

import static app.welmerel.cgpsc.MainActivityTest.startLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    final Context context = RuntimeEnvironment.getApplication();

    /** Starts the app, then lets Android fire the alarm it set for this NotificationSeq. */
    Notification fire(int seq) throws Exception {
        // Starting the launcher runs MainActivity.onCreate, which is what puts the alarms in the
        // AlarmManager.
        startLauncher();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // A missing extra reads as 0, so no alarm matches unless seq is at least 1. send()
            // delivers the broadcast just as the firing alarm would.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("NotificationSeq", 0) == seq) alarm.operation.send();
        }
        return posted();
    }

    Notification posted() {
        // Idling first runs the receiver's queued work before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each post replaces the previous notification under the same id, so this returns the
        // latest one.
        Notification notification = shadowOf(notificationManager).getNotification(100);
        assertEquals("MyNotifications", notification.getChannelId());
        return notification;
    }

    static Intent tapOf(Notification notification) {
        // The saved intent of the content PendingIntent is what tapping the notification would
        // start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void offerOpensThePurchaseScreenUnlessThePurchaseIsSaved() throws Exception {
        Notification offer = fire(2);
        assertEquals("CGPSC - Make it happen.", offer.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(offer.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("latest offers"));
        assertEquals(Payment.class.getName(), tapOf(offer).getComponent().getClassName());

        // commit writes synchronously, so the second fire already sees the saved purchase.
        context.getSharedPreferences("myuid", Context.MODE_PRIVATE).edit().putBoolean("PurchasedUser", true).commit();
        Notification thanks = fire(2);
        assertEquals("Thank you for being a Premium user.", thanks.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), tapOf(thanks).getComponent().getClassName());
    }

    @Test
    public void quizNotificationOpensTheQuizArticle() throws Exception {
        Intent tap = tapOf(fire(3));
        assertEquals(ArticleActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://gkquiz.quizmaker.example/p/score-more.html?m=1", tap.getStringExtra("mUrl"));
        assertEquals("SCORE UP ONLINE GK QUIZ", tap.getStringExtra("mTitle"));

        // The article screen is built from the tap intent itself, which checks that its extras
        // drive the loaded URL and the title.
        ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, tap).setup().get();
        assertEquals("https://gkquiz.quizmaker.example/p/score-more.html?m=1", shadowOf(article.webView).getLastLoadedUrl());
        assertEquals("SCORE UP ONLINE GK QUIZ", article.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void broadcastWithoutExtrasPostsTheDefaultMessage() {
        // The intent carries no "NotificationSeq", so the receiver takes its default branch.
        context.sendBroadcast(new Intent(context, AlarmReceiver.class));
        Notification notification = posted();
        assertEquals("CGPSC - Make it happen.", notification.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Learn through MCQ."));
        assertEquals(MainActivity.class.getName(), tapOf(notification).getComponent().getClassName());
    }
}
