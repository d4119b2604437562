/*
 * Checks what the More tab's buttons hand to the system: a share chooser, a support mail with
 * device details, and social links that prefer an installed app. Each test opens home offline on
 * the More tab, clicks by id and reads the next started intent.
 */
package com.belsario.scanbaby;

import static com.belsario.scanbaby.Home.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.belsario.scanbaby.activities.MainActivity;
import com.revenuecat.purchases.Purchases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    MainActivity home;

    @Before
    public void setUp() {
        reset(true);
        home = open(null, false);
        clickText(home.bottomNav, "More");
    }

    Intent click(int id) {
        home.findViewById(id).performClick();
        // Returns null when the click started no activity.
        return next(home);
    }

    @Test
    public void shareOffersTheShareText() {
        Intent chooser = click(R.id.share);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(text(R.string.shareString), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void supportWritesAMailWithTheDevice() {
        Intent mail = click(R.id.support);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        String uri = mail.getDataString();
        // The subject is URL-encoded and the cc field is empty; only the body is decoded and
        // compared in full.
        assertTrue(uri.startsWith("mailto:support@company.example?cc=&subject=" + Uri.encode(text(R.string.help_mail)) + "&body="));
        String body = Uri.decode(uri.substring(uri.indexOf("&body=") + 6));
        // The body joins the help text with manufacturer, model, Android release, the app version
        // and build, and the purchases user id.
        assertEquals(text(R.string.help_body) + " " + Build.MANUFACTURER + " " + Build.MODEL + " " + text(R.string.with) + " Android "
                + Build.VERSION.RELEASE + ", v.1.0 b.8 CATUZR: " + Purchases.getSharedInstance().getAppUserID() + ", " + text(R.string.help_body1), body);
    }

    @Test
    public void socialLinksPreferTheirApps() {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        instagram.applicationInfo = new ApplicationInfo();
        instagram.applicationInfo.packageName = instagram.packageName;
        // Installing the Instagram package makes its link open as an app deep link, while the
        // YouTube and Facebook links stay on the web because those apps are absent.
        shadowOf(home.getPackageManager()).installPackage(instagram);
        assertEquals("instagram://user?username=exampleuser", click(R.id.insta).getDataString());
        assertEquals("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID", click(R.id.yt).getDataString());
        assertEquals("https://www.facebook.com/0000000000000000", click(R.id.fb).getDataString());
    }

    @Test
    public void clicksWithNothingToOpenThemAreIgnored() {
        // With activity checks on, intents that nothing can handle are not started, and these
        // clicks must not throw.
        shadowOf(home.getApplication()).checkActivities(true);
        assertNull(click(R.id.support));
        assertNull(click(R.id.fb));
    }
}
