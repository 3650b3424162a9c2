/*
 * Shares text or an email from Unity through other apps and shows a picker of share targets. Each
 * public shareVia method takes UnityPlayer.currentActivity and hands it to a private overload that
 * builds and starts an intent. The Facebook and LINE paths use generateSendIntent to aim at that
 * app's own send activity, and open its Play Store page when none is found. Twitter goes through a
 * web tweet URL, while email and the remaining path use an implicit ACTION_SEND. showShareList
 * does not share anything itself: it reports the chosen item to Unity by name.
 */
package com.mellelia.jackpot.social.invitation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.mellelia.jackpot.notification.Log;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class SocialInvitation {
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    private static final String PLAY_STORE_DETAILS_URI = "market://details?id=";
    private static final String TWITTER_TWEET_URI = "https://twitter.com/intent/tweet?text=";

    /**
     * Indices into the items array built in showShareList, whose order is Facebook, Twitter, LINE,
     * email, other; these values must match that order.
     */
    private static final int LIST_ITEM_FACEBOOK = 0;
    private static final int LIST_ITEM_TWITTER = 1;
    private static final int LIST_ITEM_LINE = 2;
    private static final int LIST_ITEM_EMAIL = 3;
    private static final int LIST_ITEM_OTHER = 4;

    /**
     * Finds the first default-category activity in targetPackageName that accepts ACTION_SEND for
     * mimeType and returns a send intent addressed to it. Throws NotFoundException when the
     * package is absent or has no such activity.
     */
    @NonNull
    private static Intent generateSendIntent(
            @NonNull String targetPackageName,
            @NonNull String mimeType,
            @NonNull Activity activity
    ) throws NotFoundException {
        final PackageManager packageManager = activity.getPackageManager();
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(mimeType);

        // MATCH_DEFAULT_ONLY keeps only activities that an implicit startActivity could launch.
        final List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String targetClassName = null;

        for (ResolveInfo resolveInfo : resolveInfoList) {
            final ActivityInfo activityInfo = resolveInfo.activityInfo;

            // When a package declares more than one send activity, the first in the query result
            // is used.
            if (activityInfo.packageName.equals(targetPackageName)) {
                targetClassName = activityInfo.name;
                break;
            }
        }

        if (targetClassName == null) {
            throw new NotFoundException("package name: " + targetPackageName + ", type: " + mimeType);
        }

        // An explicit component makes startActivity skip the app picker and open the target
        // directly.
        final ComponentName componentName = new ComponentName(targetPackageName, targetClassName);

        return sendIntent.setComponent(componentName);
    }

    /**
     * Unity's receiving method gets an empty string when there is nothing to pass.
     */
    private static void sendPlatformMessage(final String name) {
        sendPlatformMessage(name, "");
    }

    private static void sendPlatformMessage(final String name, final String message) {
        // The first argument names the GameObject; name is the method invoked on it.
        UnityPlayer.UnitySendMessage("PlatformMessageReceiver", name, message);
    }

    public static void shareViaEmail(
            @NonNull String body,
            @NonNull String subject,
            @NonNull String filePath
    ) {
        final Activity currentActivity = UnityPlayer.currentActivity;
        shareViaEmail(body, subject, filePath, currentActivity);
    }

    private static void shareViaEmail(
            @NonNull String body,
            @NonNull String subject,
            @Nullable String filePath,
            @NonNull Activity activity
    ) {
        // This Log is the plug-in's own notification.Log, which takes a single argument.
        Log.d("SocialInvitation.shareViaEmail(" + body + ", " + subject + ", " + filePath + ", activity)");

        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // message/rfc822 steers the candidate apps toward email clients.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        // isEmpty covers both null and "", so callers can omit the attachment. Otherwise the path
        // becomes a file-scheme URI.
        if (!TextUtils.isEmpty(filePath)) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        }

        activity.startActivity(intent);
    }

    public static void shareViaFacebook(@NonNull String text) {
        final Activity currentActivity = UnityPlayer.currentActivity;
        shareViaFacebook(text, currentActivity);
    }

    private static void shareViaFacebook(@NonNull String text, @NonNull Activity activity) {
        try {
            final Intent intent = generateSendIntent(FACEBOOK_PACKAGE_NAME, "text/plain", activity);
            intent.putExtra(Intent.EXTRA_TEXT, text);

            activity.startActivity(intent);
        } catch (NotFoundException e) {
            // Reached when Facebook has no text/plain send activity; the market URI opens the
            // store listing for its package.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_DETAILS_URI + FACEBOOK_PACKAGE_NAME)));
        }
    }

    public static void shareViaLine(@NonNull String text) {
        final Activity currentActivity = UnityPlayer.currentActivity;
        shareViaLine(text, currentActivity);
    }

    private static void shareViaLine(@NonNull String text, @NonNull Activity activity) {
        try {
            final Intent intent = generateSendIntent(LINE_PACKAGE_NAME, "text/plain", activity);
            // NEW_TASK starts LINE in its own task, and CLEAR_TOP removes activities above an
            // existing instance of it in that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Intent.EXTRA_TEXT, text);

            activity.startActivity(intent);
        }
        catch (NotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_DETAILS_URI + LINE_PACKAGE_NAME)));
        }
    }

    public static void shareViaOther(@NonNull String text) {
        final Activity currentActivity = UnityPlayer.currentActivity;
        shareViaOther(text, currentActivity);
    }

    /**
     * No target is set, so the system chooses a handler or asks the user.
     */
    private static void shareViaOther(@NonNull String text, @NonNull Activity activity) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        activity.startActivity(intent);
    }

    public static void shareViaTwitter(@NonNull String text) {
        final Activity currentActivity = UnityPlayer.currentActivity;
        shareViaTwitter(text, currentActivity);
    }

    private static void shareViaTwitter(@NonNull String text, @NonNull Activity activity) {
        // Uri.encode percent-escapes the text so spaces, & and # stay inside the text parameter:
        // "hi & bye" becomes "hi%20%26%20bye".
        final String twitterTweetUrlText = TWITTER_TWEET_URI + Uri.encode(text);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(twitterTweetUrlText)));
    }

    /**
     * Dialog creation is posted with runOnUiThread because Android views must be built on the main
     * thread. The method itself returns at once.
     */
    public static void showShareList(
            @NonNull final String title,
            @NonNull final String twitterButtonText,
            @NonNull final String facebookButtonText,
            @NonNull final String lineButtonText,
            @NonNull final String emailButtonText,
            @NonNull final String otherButtonText
    ) {
        Log.d("Invitation.showShareList(" + title + ", " + twitterButtonText + ", " + facebookButtonText + ", " + lineButtonText + ", " + emailButtonText + ", " + otherButtonText + ")");

        final Activity currentActivity = UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Holo light dialog theme wrapper fixes the dialog's look regardless of the
                // activity's theme.
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(currentActivity, android.R.style.Theme_Holo_Light_Dialog));

                dialogBuilder
                        .setTitle(title)
                        .setItems(new String[]{ facebookButtonText, twitterButtonText, lineButtonText, emailButtonText, otherButtonText}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Each choice only tells Unity which route was picked; an index
                                // outside 0 to 4 sends nothing.
                                switch (i) {
                                    case LIST_ITEM_FACEBOOK:
                                        sendPlatformMessage("SocialInvitationShareViaFacebook");
                                        break;
                                    case LIST_ITEM_TWITTER:
                                        sendPlatformMessage("SocialInvitationShareViaTwitter");
                                        break;
                                    case LIST_ITEM_LINE:
                                        sendPlatformMessage("SocialInvitationShareViaLine");
                                        break;
                                    case LIST_ITEM_EMAIL:
                                        sendPlatformMessage("SocialInvitationShareViaEmail");
                                        break;
                                    case LIST_ITEM_OTHER:
                                        sendPlatformMessage("SocialInvitationShareViaOther");
                                        break;
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                sendPlatformMessage("SocialInvitationCancel");
                            }
                        })
                        .create()
                        .show();
            }
        });
    }
}
