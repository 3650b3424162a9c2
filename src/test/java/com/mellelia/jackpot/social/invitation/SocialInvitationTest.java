/*
 * Exercises SocialInvitation's share list and share intents. showList builds the dialog on the
 * main looper and returns the latest AlertDialog. Picks and cancels become Unity messages, and
 * each share method is checked through the next activity the app started. Facebook and LINE are
 * checked twice: without their apps, where a store page opens, and after install() makes a
 * matching ACTION_SEND receiver resolvable.
 */
package com.mellelia.jackpot.social.invitation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.mellelia.jackpot.notification.FirebaseMessagingActivity;
import com.unity3d.player.UnityMessages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialInvitationTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(FirebaseMessagingActivity.class).setup();
	}

	private Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	private AlertDialog showList() {
		// The title is followed by the labels in the order Twitter, Facebook, LINE, Email, Other.
		SocialInvitation.showShareList("Share", "Twitter", "Facebook", "LINE", "Email", "Other");
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void shareListSendsPickedItemOrCancel() {
		// The dialog lists Facebook before Twitter, so the items are reordered, not shown in the
		// order passed.
		assertArrayEquals(new CharSequence[] { "Facebook", "Twitter", "LINE", "Email", "Other" }, shadowOf(showList()).getItems());

		// The message names use their own spelling, "Line" where the label is "LINE".
		String[] expected = { "Facebook", "Twitter", "Line", "Email", "Other" };
		for (int i = 0; i < expected.length; i++) {
			shadowOf(showList()).clickOnItem(i);
			// Each pick sends one message ending in a space, with an empty argument, and the i-th
			// item gives the i-th message.
			assertEquals("PlatformMessageReceiver SocialInvitationShareVia" + expected[i] + " ", UnityMessages.sent().get(i));
		}

		showList().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel gives the sixth message, at index 5, after the five picks.
		assertEquals("PlatformMessageReceiver SocialInvitationCancel ", UnityMessages.sent().get(5));
		assertEquals(6, UnityMessages.sent().size());
	}

	@Test
	public void twitterEmailAndOtherStartTheirIntents() {
		SocialInvitation.shareViaTwitter("play #penguin & win");
		Intent tweet = nextStarted();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		// The text goes into the text query parameter, and reading it back decodes the #, & and
		// spaces.
		assertEquals("play #penguin & win", tweet.getData().getQueryParameter("text"));
		assertEquals("twitter.com", tweet.getData().getHost());

		SocialInvitation.shareViaEmail("body", "subject", "/sdcard/shot.png");
		Intent mail = nextStarted();
		assertEquals("message/rfc822", mail.getType());
		assertEquals("subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("body", mail.getStringExtra(Intent.EXTRA_TEXT));
		// A non-empty path is attached as a file URI stream; an empty path attaches no stream.
		assertEquals(Uri.parse("file:///sdcard/shot.png"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		SocialInvitation.shareViaEmail("body", "subject", "");
		assertFalse(nextStarted().hasExtra(Intent.EXTRA_STREAM));

		SocialInvitation.shareViaOther("hello");
		Intent other = nextStarted();
		assertEquals(Intent.ACTION_SEND, other.getAction());
		assertEquals("text/plain", other.getType());
		assertEquals("hello", other.getStringExtra(Intent.EXTRA_TEXT));
	}

	private void install(String packageName, String activityName) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activityName;
		// Makes the package resolvable for a plain-text ACTION_SEND, the intent used to look for
		// the share app.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	@Test
	public void facebookAndLineUseTheirAppOrElseTheStorePage() {
		SocialInvitation.shareViaFacebook("hi");
		// Without the app, the share opens the app's market details page.
		assertEquals(Uri.parse("market://details?id=com.facebook.katana"), nextStarted().getData());
		SocialInvitation.shareViaLine("hi");
		assertEquals(Uri.parse("market://details?id=jp.naver.line.android"), nextStarted().getData());

		install("com.facebook.katana", "com.facebook.ShareActivity");
		install("jp.naver.line.android", "jp.naver.line.SendActivity");
		SocialInvitation.shareViaFacebook("hi fb");
		Intent facebook = nextStarted();
		assertEquals("com.facebook.ShareActivity", facebook.getComponent().getClassName());
		assertEquals("hi fb", facebook.getStringExtra(Intent.EXTRA_TEXT));
		SocialInvitation.shareViaLine("hi line");
		Intent line = nextStarted();
		assertEquals("jp.naver.line.SendActivity", line.getComponent().getClassName());
		assertEquals("hi line", line.getStringExtra(Intent.EXTRA_TEXT));
		// The LINE share is also checked to start in a new task.
		assertTrue((line.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
