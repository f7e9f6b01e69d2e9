/*
 * Follows a link end to end under Robolectric. The link opens LinkClickActivity, which starts
 * MainActivity with it, and the link then reaches Dart over "zzy/flutter_deeplink". A link in the
 * launch intent is held until Dart calls startWork, then sent as "particularLink". A link in a
 * later intent is sent at once as "universalLink".
 */
package com.fenbemex.flutter_deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.fenbemex.inovel.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkTest {

    /** Clicks the link: LinkClickActivity finishes and gives the intent that it starts. */
    private static Intent click(String link) {
        // The link arrives as the data of an ACTION_VIEW intent, the way another app would open
        // it.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        LinkClickActivity activity = Robolectric.buildActivity(LinkClickActivity.class, view).setup().get();
        assertTrue(activity.isFinishing());
        // Returns the launch intent that LinkClickActivity started, with the link extra in it.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static MethodCall lastSent(DartExecutor dart) {
        // sent lists every call the plugin made toward Dart on this channel, in order, so the last
        // one is the newest.
        List<Object> sent = dart.sent("zzy/flutter_deeplink");
        return (MethodCall) sent.get(sent.size() - 1);
    }

    @Test
    public void launchLinkReachesDartOnStartWork() {
        Intent launch = click("inovel://book/42");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        // The launch link is held back until Dart asks for it with startWork.
        assertTrue(dart.sent("zzy/flutter_deeplink").isEmpty());
        assertTrue(dart.invokeMethod("zzy/flutter_deeplink", "startWork", null).answered);
        assertEquals("particularLink", lastSent(dart).method);
        assertEquals("inovel://book/42", lastSent(dart).arguments);
    }

    @Test
    public void newIntentSendsItsLinkAtOnceAndOnlyALink() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        DartExecutor dart = controller.get().getFlutterEngine().getDartExecutor();
        Intent next = click("https://books.example/read/7");
        controller.newIntent(next);
        assertEquals(1, dart.sent("zzy/flutter_deeplink").size());
        assertEquals("universalLink", lastSent(dart).method);
        assertEquals("https://books.example/read/7", lastSent(dart).arguments);
        // The activity adopts the link intent, so getIntent returns it afterwards.
        assertSame(next, controller.get().getIntent());

        // An intent without the link extra sends nothing and does not replace the current intent.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(1, dart.sent("zzy/flutter_deeplink").size());
        assertSame(next, controller.get().getIntent());
    }
}
