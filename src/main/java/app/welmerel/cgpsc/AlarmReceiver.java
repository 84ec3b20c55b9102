/*
 * Turns a scheduled broadcast into one motivational or promotional notification for a CGPSC
 * exam-preparation app. onReceive reads an integer "NotificationSeq" from the broadcast extras,
 * draws a random index into a quote pool and reads two purchase flags from the "myuid" preferences
 * file. A switch on the sequence number then picks the title, the body text and the screen to open
 * on tap. Each branch calls showNotification, which builds the tap Intent and its PendingIntent,
 * picks one of four builder variants by bitmap presence and API level, and posts the result under
 * one fixed ID. The sequence number and extras are kept in fields of the receiver instance between
 * these steps.
 */
package app.welmerel.cgpsc;

import static android.content.ContentValues.TAG;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Random;

import app.welmerel.webtabs.ImageIds;

/**
 * Each broadcast leads to exactly one showNotification call, because the switch in onReceive has a
 * default and every case calls it once before breaking.
 */
public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Slot number that selects a case in onReceive; values outside 1 to 11, including the initial
     * 0, fall through to the default generic message.
     */
    public int notificationSeq = 0;
    /**
     * Extras of the latest broadcast; when they are null, notificationSeq keeps whatever value the
     * instance already holds.
     */
    public Bundle extras ;
    /**
     * Bitmap decoded at the end of onReceive and held on this instance; showNotification takes its
     * large icon from its parameter, not from this field.
     */
    Bitmap largeIcon;

    // IntentId selects the screen opened on tap: 1 = main screen, 2 = payment, 3 = online quiz article
    private void showNotification(String title, String desc, Bitmap largeIconl, int Seq, int IntentId, Context context) {


        // Works in three stages: build the tap target, build one of four NotificationCompat
        // variants, then post it. The body text may contain newlines because the expanded styles
        // below display it in full.
        Intent intent;

        // Default target, so an IntentId other than 1, 2 or 3 still opens the main screen instead
        // of leaving intent unassigned.
        intent = new Intent(context, MainActivity.class);

        // Each test replaces the default; the ids are distinct, so at most one matches, e.g.
        // IntentId 2 leaves a Payment intent and IntentId 7 keeps MainActivity.
        if(IntentId ==1){intent = new Intent(context, MainActivity.class);}
        if(IntentId ==2){intent = new Intent(context, Payment.class);}
        // These two extras travel inside the PendingIntent and reach ArticleActivity on tap,
        // giving it the quiz page address and its heading.
        if(IntentId ==3){intent = new Intent(context, ArticleActivity.class);
            intent.putExtra("mUrl", "https://gkquiz.quizmaker.example/p/score-more.html?m=1");
            intent.putExtra("mTitle", "SCORE UP ONLINE GK QUIZ");
        }

        // If an instance of the target activity is already in the task, every activity above it is
        // finished first, so a tap does not pile screens on top of an existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 is shared by every call, so the system treats PendingIntents for the same
        // activity class as one entry; FLAG_UPDATE_CURRENT then overwrites that entry's extras
        // with the newest ones instead of keeping stale ones.
        PendingIntent
                pendingIntent;
        // Check For FLAG_IMMUTABLE Update
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, hence the version check; it stops the
            // receiving side from altering the wrapped intent, and from API 31 every PendingIntent
            // must state its mutability.
            pendingIntent
                = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        }
        else{ pendingIntent
                = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSound
                = RingtoneManager
                .getDefaultUri(
                        RingtoneManager.TYPE_NOTIFICATION);

        // Assigned in exactly one of the four branches below, chosen by whether a bitmap was given
        // and by the API level, so it is always set before build is called.
        NotificationCompat.Builder notificationBuilder;

        // Warning-level log entry tagged with the ContentValues TAG constant, marking that builder
        // construction is about to begin.
        Log.w(TAG, "Notofication Builder Should Called Now!");

        // Without a bitmap, BigTextStyle lets the multi-line body expand fully; with one,
        // BigPictureStyle shows the image when expanded. Every call in onReceive passes null, so
        // the text branch is the one taken there.
        if (largeIconl == null) {
            // Android O and above needs the notification channel

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // On API 26 and later the channel ID, not the builder, decides importance and
                // sound, and a notification whose channel ID does not match a registered channel
                // is not shown. setAutoCancel removes the notification when it is tapped.
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(ImageIds.smallIcon)
                        .setContentTitle(title)
                        .setContentText(desc)

                        .setStyle(new NotificationCompat.BigTextStyle()
                               .bigText(desc))
                        .setAutoCancel(true)
                        .setSound(null)
                        .setContentIntent(pendingIntent)
                        .setChannelId("MyNotifications")
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);



            } else {
                // Below API 26 there are no channels, so the same chain is used without
                // setChannelId; here setSound(null) sets no custom sound and the DEFAULT_SOUND and
                // DEFAULT_LIGHTS flags make the system use the user's default sound and lights.
                notificationBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(ImageIds.smallIcon)
                        .setContentTitle(title)
                        .setContentText(desc)

                        .setStyle(new NotificationCompat.BigTextStyle()
                               .bigText(desc))
                        .setAutoCancel(true)
                        .setSound(null)
                        .setContentIntent(pendingIntent)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);



            }

        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Same as the API 26+ text variant, except that the supplied bitmap serves both as
                // the collapsed large icon and as the expanded picture.
                notificationBuilder
                    = new NotificationCompat.Builder(context)
                    .setLargeIcon(largeIconl)
                    .setSmallIcon(ImageIds.smallIcon)
                    .setContentTitle(title)
                    .setContentText(desc)

                    .setStyle(new NotificationCompat.BigPictureStyle()
                           .bigPicture(largeIconl))
                    .setAutoCancel(true)
                    .setSound(null)
                    .setContentIntent(pendingIntent)
                    .setChannelId("MyNotifications")
                     .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)

            ;
            }else {
                // Picture variant for API levels below 26: the same chain with no channel ID,
                // relying on setDefaults for sound and lights.
                notificationBuilder
                    = new NotificationCompat.Builder(context)
                    .setLargeIcon(largeIconl)
                    .setSmallIcon(ImageIds.smallIcon)
                    .setContentTitle(title)
                    .setContentText(desc)

                    .setStyle(new NotificationCompat.BigPictureStyle()
                           .bigPicture(largeIconl))
                    .setAutoCancel(true)
                    .setSound(null)
                    .setContentIntent(pendingIntent)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)

            ;
            }
        }

        // getSystemService returns Object, so the cast is needed; NOTIFICATION_SERVICE maps to a
        // NotificationManager.
        NotificationManager notificationManager
            = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed ID: each notify call replaces whatever this app last posted under 100, so only the
        // newest alarm's message is visible at a time.
        int notificationId = 100;



        // build freezes the builder's settings into a Notification, and notify posts it or updates
        // the existing one with the same ID in place.
        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Broadcast receivers run on the main thread, so all the work below, including the bitmap
     * decode at the end, happens before this method returns.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // getInt returns 0 when the key is absent, which lands in the default case; e.g. extras
        // holding NotificationSeq=3 select case 3, the quiz notification.
        extras = intent.getExtras();
        if(extras != null) {notificationSeq = extras.getInt("NotificationSeq"); }

        // Quote pool: one entry is picked per broadcast and placed between a leading newline and a
        // case-specific closing line in the body. The trailing comma inside the literal is legal
        // Java and adds no element.
        String [] quotes = { "“If you want to achieve greatness stop asking for permission.”",
                "“If you are not willing to risk the usual you will have to settle for the ordinary.” --Jim Rohn",
                "“Take up one idea. Make that one idea your life--think of it, dream of it, live on that idea. Let the brain, muscles, nerves, every part of your body, be full of that idea, and just leave every other idea alone. This is the way to success.” --Swami Vivekananda",
                "“All our dreams can come true if we have the courage to pursue them.” --Walt Disney",
                "“Good things come to people who wait, but better things come to those who go out and get them.”",
                "“If you do what you always did, you will get what you always got.”",
                "“Success is walking from failure to failure with no loss of enthusiasm.”",
                "“Just when the caterpillar thought the world was ending, he turned into a butterfly.”",
                "“Opportunities don't happen, you create them.”",
                "“I have not failed. I've just found 10,000 ways that won't work.”",
                "“A successful man is one who can lay a firm foundation with the bricks others have thrown at him.”",
                "“No one can make you feel inferior without your consent.”",
                "“If you're going through hell keep going.”",
                "“The ones who are crazy enough to think they can change the world, are the ones who do.”",
                "“Don't raise your voice, improve your argument.”",
                "“When you stop chasing the wrong things, you give the right things a chance to catch you.”",
                "“If you can't explain it simply, you don't understand it well enough.” --Albert Einstein",
                "“Do one thing every day that scares you.”",
                "“Life is not about finding yourself. Life is about creating yourself.”",
                "“Nothing in the world is more common than unsuccessful people with talent.”",
                "“Knowledge is being aware of what you can do. Wisdom is knowing when not to do it.”",
                "“You can do anything, but not everything. Focus on priority.”",
                "“I find that the harder I work, the more luck I seem to have.” --Thomas Jefferson",
                "“Success is the sum of small efforts, repeated day-in and day-out.”",
                "“All progress takes place outside the comfort zone.”",
                "“Never do tomorrow what you can do today. Procrastination is a thief of time.”",
                "“Push yourself because no one else is going to do it for you.”",
                "“Where there is a will, there is a way”",
                "“The secret of getting ahead is getting started.”",
                "“Just believe in yourself. Even if you don't pretend that you do and at some point, you will.”",
                "“The expert in anything was once a Beginner.”",
                "“It always seems impossible until it is done.”",
                "“I'm not telling you it's going to be easy. I'm telling you it's going to be worth it.”",
                "“A year from now you'll wish you had started today.”",
                "“The best way to get started is to quit talking and begin doing.”",
                "“Don’t let yesterday take up too much of today.”",
                "“You learn more from failure than from success. Don’t let it stop you. Failure builds character.”",
                "“Failure will never overtake me if my determination to succeed is strong enough.”",
                "“We may encounter many defeats but we must not be defeated.”",
                "“Knowing is not enough; we must apply. Wishing is not enough; we must do.”",
                "“Imagine your life is perfect in every respect; what would it look like?”",
                "“We generate fears while we sit. We overcome them by action.”",
                "“Whether you think you can or think you can’t, you’re right.”",
                "“To see what is right and not do it is a lack of courage.” – Confucius”",
                "“If you run you stand a chance of losing, but if you don’t run you’ve already lost.” – Barack Obama",
                "“You don't have to see the whole staircase, just take the first step.”",
                "“By changing nothing, nothing changes.” – Tony Robbins",
                "“The greatest mistake you can make in life is to be continually fearing you will make one.”",
                "“As soon as anyone starts telling you to be “realistic,” cross that person off your invitation list.”",
                "“Courage doesn’t always roar. Sometimes courage is the little voice at the end of the day that says I’ll try again tomorrow.”",
                "“I'm going to succeed because I'm crazy enough to think I can.”",
                "“When in doubt, choose change.”",
                "“I'm gonna make the rest of my life the best of my life.”",
                "“I don't like to gamble, but if there's one thing I'm willing to bet on, it's myself.”",
                "“It doesn't matter who you are, where you come from.The ability to triumph begins with you. Always.”",
                "“Failure is not the opposite of success, it’s part of success”",
                "“Life is what happens when you’re busy making other plans.” — John Lennon",
                "“You only live once, but if you do it right, once is enough.”",
                "“Life is like riding a bicycle. To keep your balance, you must keep moving.” — Albert Einstein",
                "“Be the change that you wish to see in the world.” ― Mahatma Gandhi",
                "“Live as if you were to die tomorrow. Learn as if you were to live forever.” ― Mahatma Gandhi",
                "“Intelligence is the ability to adapt to change.” --Stephen Hawking",
                "“One day or day one. You decide.”",
                "“Life will only change when you become more committed to your dreams than you are to your comfort zone.”",
                "“When the winds of change blow, some people build walls and others build windmills.”",
                "“Lack of emotion causes lack of progress and lack of motivation.”",
                "“When one door of happiness closes, another opens; but often we look so long at the closed door that we do not see the one which has been opened for us.”",
                "“Do what you feel in your heart to be right – for you’ll be criticized anyway.”",
                "“Happiness is not something ready made. It comes from your own actions.”",
                "“Whatever you are, be a good one.” ― Abraham Lincoln”",
                "“The same boiling water that softens the potato hardens the egg. It’s what you’re made of. Not the circumstances.”",
                "“If we have the attitude that it’s going to be a great day it usually is.”",
                "“You can either experience the pain of discipline or the pain of regret. The choice is yours.”",
                "“Impossible is just an opinion.” – Paulo Coelho”",
                "“Your passion is waiting for your courage to catch up.” – Isabelle Lafleche”",
                "“Magic is believing in yourself. If you can make that happen, you can make anything happen.”",
                "“If something is important enough, even if the odds are stacked against you, you should still do it.” – Elon Musk",
                "“Hold the vision, trust the process.”",
                "“Don’t be afraid to give up the good to go for the great.”",
                "“People who wonder if the glass is half empty or full miss the point. The glass is refillable.”",
                "“No one is to blame for your future situation but yourself. If you want to be successful, then become “Successful.”",
                "“Invest in your dreams. Grind now. Shine later.”",
                "“We are what we repeatedly do. Excellence, then, is not an act, but a habit.” – Aristotle",
                "“How wonderful it is that nobody need wait a single moment before starting to improve the world.” – Anne Frank",
                "“Some people want it to happen, some wish it would happen, others make it happen.” – Michael Jordan",
                "“Great things are done by a series of small things brought together”",
                "“It’s not the load that breaks you down, it’s the way you carry it.”",
                "“The hard days are what make you stronger.”",
                "“If you believe it’ll work out, you’ll see opportunities. If you don’t believe it’ll work out, you’ll see obstacles.”",
                "“You can waste your lives drawing lines. Or you can live your life crossing them.”",
                "“You’ve got to get up every morning with determination if you’re going to go to bed with satisfaction.”",
                "“If opportunity doesn’t knock, build a door.” – Kurt Cobain",
                "“Work hard in silence, let your success be the noise.”",
                "“Hard work beats talent when talent doesn’t work hard.”",
                "“Opportunity is missed by most people because it is dressed in overalls and looks like work.”",
                "“The only difference between ordinary and extraordinary is that little extra.”",
                "“Unsuccessful people make their decisions based on their current situations. Successful people make their decisions based on where they want to be.”",
                "“Never stop doing your best just because someone doesn’t give you credit.”",
                "“Work hard, be kind, and amazing things will happen.”",
                "“Never give up on a dream just because of the time it will take to accomplish it. The time will pass anyway.”",
                "“If you work on something a little bit every day, you end up with something that is massive.”",
                "“The big secret in life is that there is no secret. Whatever your goal, you can get there if you’re willing to work.”",
                "“If you cannot do great things, do small things in a great way.” – Napoleon Hill",
                "“At any given moment you have the power to say: this is not how the story is going to end.”",
                "“Nothing will work unless you do.” – Maya Angelou",
                "“Whenever you find yourself doubting how far you can go, just remember how far you have come.”",
                "“Good. Better. Best. Never let it rest. ‘Til your good is better and your better is best.”",
                "“In the middle of every difficulty lies opportunity.”",
                "“Start where you are. Use what you have. Do what you can.”",
                "“Dreams don’t work unless you do.”",
                "“Go the extra mile. It’s never crowded there.”",
                "“What defines us is how well we rise after falling.”",
                "“H.O.P.E. = Hold On. Pain Ends.”",
                "“Success is no accident. It is hard work, perseverance, learning, studying, sacrifice and most of all, love of what you are doing or learning to do.” – Pele",
                "“Every champion was once a contender that didn’t give up.”",
                "“Don’t dream about success. Get out there and work for it.”",
                "“You can cry, scream, and bang your head in frustration but keep pushing forward. It’s worth it.”",
                "“I hated every minute of training, but I said, ‘Don’t quit. Suffer now and live the rest of your life as a champion.” – Muhammad Ali",
                "“Opportunities don’t happen. You create them.” – Chris Grosser",
                "“When you reach the end of your rope, tie a knot and hang out.” – Abraham Lincoln",
                "“Never regret anything that made you smile.” – Mark Twain",
                "“If you want to fly give up everything that weighs you down.” – Buddha",
                "“Doubt kills more dreams than failure ever will.” – Suzy Kassem",
                "“I never lose. Either I win or learn.” – Nelson Mandela",
                "“Today is your opportunity to build the tomorrow you want.”",
                "“When someone says you can’t do it, do it twice and take pictures.”",
                "“I didn’t get there by wishing for it, but by working for it.”",
                "“Sunshine all the time makes a desert.”",
                "“The big lesson in life is never be scared of anyone or anything.”",
                "“You’re so much stronger than your excuses”",
                "“Don’t compare yourself to others. Be like the sun and the moon and shine when it’s your time.”",
                "“Don’t tell everyone your plans, instead show them your results.”",
                "“I choose to make the rest of my life, the best of my life.” – Louise Hay",
                "“Be so good they can’t ignore you.” – Steve Martin",
                "“If you don’t get out of the box you’ve been raised in, you won’t understand how much bigger the world is.” – Angelina Jolie",
                "“Do the best you can. No one can do more than that.” – John Wooden",
                "“If you can dream it, you can do it.” – Walt Disney",
                "“Trust yourself that you can do it and get it.”",
                "“You can do anything you set your mind to.” – Benjamin Franklin",
                "“You never know what you can do until you try.”",
                "“If your dreams don’t scare you, they are too small.”",
                "“Nothing is stronger than a broken man rebuilding himself.”",
                "“I always thought it was me against the world and then one day I realized it’s just me against me.”",
                "“The world is changed by your example, not by your opinion.”",
                "“If you don’t build your dream, someone else will hire you to help them build theirs.” – Dhirubhai Ambani",
                "“What’s right is what’s left if you do everything else wrong.” – Robin Williams",
                "“Dream beautiful dreams, and then work to make those dreams come true.”",
                "“Believe you can and you will.”",
                "“Do the right thing even when no one is looking.”",
                "“Make today the day you learn something new.”",
                "“It’s not what happens to you but how you react to it that matters.”",
                "“You don’t have to be perfect to be amazing.”",
                "“The best way to predict your future is to create it.” – Abraham Lincoln",
                "“Successful people are not gifted; they just work hard, then succeed on purpose.” – G.K. Nielson",
                "“Don’t watch the clock; do what it does. Keep going.” – Sam Levenson",
                "“It’s not what you do once in a while it’s what you do day in and day out that makes the difference.”",
                "“There may be people that have more talent than you, but there’s no excuse for anyone to work harder than you.”",
                "“Always be careful when you follow the masses. Sometimes the m is silent.”",
                "“Never let anyone treat you like you’re regular glue. You’re glitter glue.”",
                "“When Plan “A” doesn’t work, don’t worry, you still have 25 more letters to go through.”",
                "“If you think you’re too small to make a difference, try sleeping with a mosquito.” – Dalai Lama",
                "“A diamond is merely a lump of coal that did well under pressure.”",
                "“Opportunity does not knock, it presents itself when you beat down the door.” – Kyle Chandler",
                "“The best revenge is massive success.” – Frank Sinatra",
                "“What’s on the other side of fear? Nothing.”",
                "“Quitters never win. Winners never quit!”",
                "“Action is the foundational key to all success.”",
                "“I never dreamt of success. I worked for it.” – Estee Lauder",
                "“A goal is a dream with a deadline.” – Napoleon Hill",
                "“Money can’t buy happiness, but it can make you awfully comfortable while you’re being miserable.”",
                "“Forget your excuses. You either want it bad or don’t want it at all.”",
                "“The key to success is to start before you are ready.”",
                "“I want to be remembered as the one who tried.”",
                "“A negative mind will never give you a positive life.”",
                "“Take the risk or lose the chance.”",
                "“Never regret a day in your life. Good days bring you happiness and bad days give you experience.”",
                "“When the pain of an obstacle is too great, challenge yourself to be stronger.”",
                "“If you’re the smartest person in the room, you’re in the wrong room.”",
                "“The capacity to learn is a gift; the ability to learn is a skill; the willingness to learn is a choice.”",
                "“The man who does not read has no advantage over the man who cannot read.”― Mark Twain",
                "“If it doesn’t challenge you, it doesn’t change you.”",
                "“A dream doesn’t become reality through magic; it takes sweat, determination and hard work.”",
                "“Be strong enough to let go and wise enough to wait for what you deserve.”",
                "“Do something today that your future self will thank you for.”",
                "“The greatest weapon against stress is the ability to choose one thought over another.” – William James",
                "“Your only limit is your mind.”",
                "“One thing’s for sure, if you don’t play, you don’t win.”",
                "“Winning means you’re willing to go longer, work harder, and give more than anyone else.”",
                "“Words can inspire, thoughts can provoke, but only action truly brings you closer to your dreams.”",
                "“Don’t stop when you are tired. Stop when you are done.”",
                "“Motivation may be what starts you off, but it’s habit that keeps you going back for more.” ",
                "“It might not be easy but it’ll be worth it.”",
                "“You will never always be motivated, so you must learn to be disciplined.”",
                "“I’m not a product of my circumstances. I am a product of my decisions.”",
                "“Main udna chahta hoon, saudna chahta hoon, girna bhi chahta hoon, bas rukna nahi chahta.”",
                "“Success ke piche mat bhago. Kabil bano kabil. Kamyabi toh jhak maar ke peeche ayegi.”",
                "“Raaste ki parwah karoonga to manzil bura maan jayegi.”",
                "“I don't believe in destiny. I believe in me.”",
                "“Life me jitna bhi try karo, kuch na kuch toh chhootega hi. Toh jaha hai wahi ka maza lete hai na.”",
                "“Roti ke bina insaan chaar hafte jee sakta hai, pani ke bina chaar din aur hawa ke bina shayad chaar minute ... lekin umeed ke bina insaan chaar second bhi nahi jee sakta hai”",
                "“Vishwas Aur Ghamand Mein Bahut Kam Fark Hai. Mein Kar Sakta Hu, Ye Mera Vishwas Hain. Sirf Main Hii Kar Sakta Hu, Ye Mera Ghamand Hai. Vishwas Ki Hame Jarurat Hain, Issse ApNe Pass Rakhiye.”"
                ,};

        // Index of the last quote
        int maxQuotes = 200;
        int minQuotes = 0;
        // A fresh Random on every broadcast, so successive alarms draw their quotes independently.
        Random random = new Random();
        // nextInt(n) returns 0 to n-1, so nextInt(200 - 0 + 1) yields 0 to 200, and adding
        // minQuotes 0 leaves that range unchanged; e.g. a draw of 57 selects quotes[57]. The index
        // is computed even for cases that show no quote.
        int quote_seq = random.nextInt(maxQuotes - minQuotes +1) + minQuotes;

        // Private preferences file "myuid"; every value read here falls back to its default when
        // its key is missing, so a device that never stored the purchase flags is treated as
        // non-premium.
        SharedPreferences sharedPref = context.getSharedPreferences("myuid", Context.MODE_PRIVATE);
        String uid = sharedPref.getString("uid", "");
        int AppVersionCodei = sharedPref.getInt("AppVersionCode", 0);
        Boolean Subscriber = sharedPref.getBoolean("Subscriber", false);

        // Subscriber and PurchasedUser are separate keys, and either one alone is enough for
        // premium status.
        Boolean PurchasedUser = sharedPref.getBoolean("PurchasedUser", false);
        // Premium if either flag is true; e.g. Subscriber false and PurchasedUser true gives
        // premiumUser true, so cases 2 and 8 thank the user instead of showing the offer.
        Boolean premiumUser; premiumUser = false; if (Subscriber || PurchasedUser) premiumUser = true;

        // Twelve outcomes: cases 1 to 11 plus default. Each passes null as the bitmap,
        // notificationSeq as Seq (0 in the default branch), and an IntentId that chooses the
        // screen opened on tap.
        switch (notificationSeq) {

        // Although written first, default runs only when no case label matches, e.g. sequence 0 or
        // 12, and its break keeps the cases below from running.
        default: showNotification("CGPSC - Make it happen.", "Learn through MCQ. \n#History-Gepgraphy\n#Polity-Economy\n#General Science\nExam Ace Hub", null, 0, 1, context);
        break;

        // Morning greeting with a fixed quote instead of the random one; a tap opens the main
        // screen.
        case 1: showNotification("Good Morning!..☕\uD83C\uDF04", "\n“Every day may not be good, but there is something good in every day”.\n\nLearn through MCQ - Exam Ace Hub", null, notificationSeq, 1, context);
        break;
        // Offer slot: non-premium users get the offer text with IntentId 2, which opens Payment;
        // premium users get the random quote and IntentId 1, which opens the main screen.
        case 2:
            if (!premiumUser){ showNotification("CGPSC - Make it happen.", "Please check out the latest offers and try our premium service at an affordable price.\n Thank you! :) ", null, notificationSeq, 2, context);
        }else { showNotification("Thank you for being a Premium user.", "\n"+ quotes[quote_seq] + "\n\nBoost your general knowledge through MCQ.", null, notificationSeq, 1, context);
            }
        break;
        // Quiz slot: IntentId 3 makes showNotification target ArticleActivity with the quiz page
        // extras.
        case 3: showNotification("SCORE UP: ONLINE GK QUIZ", "\n" + quotes[quote_seq] + "\n\nOnline GK Quiz: Test your performance.", null, notificationSeq, 3, context);
        break;
        // Cases 4 to 7 differ only in title and closing line; each shows the random quote and
        // opens the main screen.
        case 4: showNotification("BOOST YOUR GENERAL KNOWLEDGE", "\n"+ quotes[quote_seq] + "\n\nCGPSC: Start now!", null, notificationSeq, 1, context);
        break;
        case 5: showNotification("CGPSC: You can achieve it.", "\n" + quotes[quote_seq] + "\n\nGeneral Knowledge booster for CGPSC.", null, notificationSeq, 1, context);
        break;
        case 6: showNotification("PREPARATION STATUS: IN PROGRESS", "\n" + quotes[quote_seq] + "\n\nCGPSC: Expand your knowledge", null, notificationSeq, 1, context);
        break;
        case 7: showNotification("CGPSC: You Can Do It", "\n"+ quotes[quote_seq] + "\n\nCGPSC: Dream it. Wish it. Do it.", null, notificationSeq, 1, context);
        break;

        // Second offer slot in the sequence, with the same premium test and the same two outcomes
        // as case 2.
        case 8:
            if (!premiumUser){ showNotification("CGPSC - Make it happen.", "Please check out the latest offers and try our premium service at an affordable price.\n Thank you! :) ", null, notificationSeq, 2, context);
            }else { showNotification("Thank you for being a Premium user.", "\n"+ quotes[quote_seq] + "\n\nBoost your general knowledge through MCQ.", null, notificationSeq, 1, context);
            }
            break;

        // Motivation slot, built like cases 4 to 7 with its own title and closing line.
        case 9: showNotification("CGPSC - Prefer discipline over mood or pleasure.", "\n" + quotes[quote_seq] + "\n\nCGPSC: It's a dream. Your dream and you have to fulfill it.", null, notificationSeq, 1, context);
            break;
        // Second quiz slot, with the same title, text and article target as case 3.
        case 10: showNotification("SCORE UP: ONLINE GK QUIZ", "\n" + quotes[quote_seq] + "\n\nOnline GK Quiz: Test your performance.", null, notificationSeq, 3, context);
            break;
        // Night greeting with fixed text and no quote; a tap opens the main screen.
        case 11: showNotification("Good Night!\uD83D\uDE34", "May you have sound sleep and wake up tomorrow with new hopes and a lot of positive energy. Good night to you!", null, notificationSeq, 1, context);
            break;


        }

        // Runs after the notification has been posted, on every broadcast whichever case was
        // taken, and the result is kept only in the largeIcon field of this instance.
        largeIcon = BitmapFactory.decodeResource(context.getResources(), ImageIds.largeIcon);
    }
}
