/*
 * Tests the "zzy/utility" channel of MainActivity one method at a time, playing Dart through the
 * engine's DartExecutor. Most methods answer during the call itself. getAAID and
 * getAdvertisingInfo answer later, after a lookup thread posts back to the main looper, so their
 * tests wait with await. Device values such as the device id, Wi-Fi info, notification state and
 * resolvable settings activities are set on Robolectric shadows first.
 */
package com.fenbemex.inovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class UtilityChannelTest {

    private MainActivity activity;
    private DartExecutor dart;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dart = activity.getFlutterEngine().getDartExecutor();
    }

    private DartExecutor.Reply call(String method, Object arguments) {
        return dart.invokeMethod("zzy/utility", method, arguments);
    }

    /** Lets the lookup thread finish and the main looper deliver its answer. */
    private Object await(DartExecutor.Reply reply) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, and idles the main looper after each
        // sleep so a posted reply gets delivered. If no reply arrives, the assertion fails.
        for (int i = 0; i < 500 && !reply.answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(reply.answered);
        return reply.value;
    }

    /**
     * Colour components are ints from 0 to 255 and alpha is a double from 0 to 1, the form
     * setMaskColor and setWindowBackgroundColor take.
     */
    private static Map<String, Object> color(int red, int green, int blue, double alpha) {
        return Map.of("red", red, "green", green, "blue", blue, "alpha", alpha);
    }

    @Test
    public void getChannelIdAnswersTheManifestChannel() {
        assertEquals("google_play", call("getChannelId", null).value);
    }

    @Test
    public void getImeiAnswersTheDeviceIdOrEmptyWhenNotAllowed() {
        ShadowTelephonyManager telephony = shadowOf(activity.getSystemService(TelephonyManager.class));
        // With the device id set on the shadow, getIMEI passes it through unchanged.
        telephony.setDeviceId("356938035643809");
        assertEquals("356938035643809", call("getIMEI", null).value);
        // Withdrawing READ_PHONE_STATE makes getDeviceId throw SecurityException, which DeviceIds
        // turns into "".
        telephony.setReadPhoneStatePermission(false);
        assertEquals("", call("getIMEI", null).value);
    }

    @Test
    public void getMacAnswersTheWifiMacAndEmptyForThePlaceholder() {
        assertEquals("", call("getMac", null).value);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("3c:5a:b4:01:02:03");
        // Installing the info on the shadow WifiManager makes getConnectionInfo return it.
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("3c:5a:b4:01:02:03", call("getMac", null).value);
    }

    @Test
    public void getAaidAnswersOnTheUiThreadWithTheSameIdEachTime() throws Exception {
        DartExecutor.Reply first = call("getAAID", null);
        // The reply is not ready when the call returns, because the lookup runs on another thread.
        assertFalse(first.answered);
        String id = (String) await(first);
        // Round-tripping through UUID shows the id is a canonical lowercase UUID string.
        assertEquals(id, UUID.fromString(id).toString());
        // A second lookup must give the same id.
        assertEquals(id, await(call("getAAID", null)));
    }

    @Test
    public void getAdvertisingInfoAnswersIdAndTrackingLimit() throws Exception {
        // The id is fetched first so the info map can be compared against it.
        String id = (String) await(call("getAAID", null));
        DartExecutor.Reply reply = call("getAdvertisingInfo", null);
        assertFalse(reply.answered);
        // The map holds the same id, and limitAdTrackingEnabled is false here.
        assertEquals(Map.of("id", id, "limitAdTrackingEnabled", false), await(reply));
    }

    @Test
    public void volumeKeysReachDartOnlyWhileIntercepted() {
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        call("startInterceptVolumeKey", null);
        // While interception is on, the activity consumes the key, returning true, and forwards
        // its key code to Dart as onKeyDown or onKeyUp.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        List<Object> sent = dart.sent("zzy/utility");
        assertEquals(2, sent.size());
        assertEquals("onKeyDown", ((MethodCall) sent.get(0)).method);
        assertEquals(KeyEvent.KEYCODE_VOLUME_UP, ((MethodCall) sent.get(0)).arguments);
        assertEquals("onKeyUp", ((MethodCall) sent.get(1)).method);
        assertEquals(KeyEvent.KEYCODE_VOLUME_DOWN, ((MethodCall) sent.get(1)).arguments);

        call("finishInterceptVolumeKey", null);
        // After finishInterceptVolumeKey the keys are not consumed, and nothing more is sent to
        // Dart.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up));
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, down));
        assertEquals(2, dart.sent("zzy/utility").size());
    }

    @Test
    public void setMaskColorKeepsOneMaskInFront() {
        // An alpha of 0.5 is expected as 128 on the 0 to 255 scale, giving argb(128, 10, 20, 30).
        assertTrue(call("setMaskColor", color(10, 20, 30, 0.5)).answered);
        View mask = activity.maskView;
        ViewGroup parent = (ViewGroup) mask.getParent();
        assertEquals(Color.argb(128, 10, 20, 30), ((ColorDrawable) mask.getBackground()).getColor());

        // A second call recolours the same mask view rather than adding another; alpha 1.0 with
        // zero components gives opaque black.
        call("setMaskColor", color(0, 0, 0, 1.0));
        assertEquals(mask, activity.maskView);
        assertEquals(Color.BLACK, ((ColorDrawable) mask.getBackground()).getColor());
        View page = new View(activity);
        // A view added to the content later still leaves the mask as the last, topmost child of
        // its parent.
        activity.addContentView(page, new ViewGroup.LayoutParams(10, 10));
        assertEquals(mask, parent.getChildAt(parent.getChildCount() - 1));

        // Leaving out alpha makes setMaskColor answer with the "error" code.
        assertEquals("error", call("setMaskColor", Map.of("red", 1, "green", 2, "blue", 3)).errorCode);
    }

    @Test
    public void setWindowBackgroundColorPaintsTheWindow() {
        // Alpha 1.0 yields an opaque colour, so it equals Color.rgb of the same components.
        assertTrue(call("setWindowBackgroundColor", color(200, 100, 50, 1.0)).answered);
        ColorDrawable background = (ColorDrawable) shadowOf(activity.getWindow()).getBackgroundDrawable();
        assertEquals(Color.rgb(200, 100, 50), background.getColor());
    }

    @Test
    public void setSecureScreenSetsAndClearsFlagSecure() {
        // The argument is a bare boolean, not a map.
        assertTrue(call("setSecureScreen", true).answered);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(call("setSecureScreen", false).answered);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void areNotificationsEnabledAnswersTheSystemSetting() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The answer follows the notifications-enabled state set on the NotificationManager
        // shadow.
        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals(false, call("areNotificationsEnabled", null).value);
        shadowOf(manager).setNotificationsEnabled(true);
        assertEquals(true, call("areNotificationsEnabled", null).value);
    }

    @Test
    public void requestNotificationsPermissionOpensNotificationOrAppSettings() {
        // With no activity resolving ACTION_APP_NOTIFICATION_SETTINGS, the call opens the app
        // details page for this package instead.
        assertTrue(call("requestNotificationsPermission", null).answered);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.fenbemex.inovel"), details.getData());

        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "NotificationSettings";
        // Once a settings activity resolves the notification-settings intent, that intent is
        // started instead, and it names this package in EXTRA_APP_PACKAGE.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS), settings);
        call("requestNotificationsPermission", null);
        Intent notifications = shadowOf(activity).getNextStartedActivity();
        assertNotNull(notifications);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals("com.fenbemex.inovel", notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
