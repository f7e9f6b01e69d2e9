/*
 * Checks the app as a whole under Robolectric. Launching MainActivity must use
 * InovelApplicationImpl, make the status bar transparent and register all three method channels.
 * The native ad factory must work only while its engine lives. The application's onCreate must
 * install crash logging that still hands exceptions to the handler set before it.
 */
package com.fenbemex.inovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsWithTransparentStatusBarAndEveryChannel() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof InovelApplicationImpl);
        // A status bar colour of 0 is fully transparent.
        assertEquals(0, activity.getWindow().getStatusBarColor());
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        // One known method per channel shows that each channel has a handler; pause answers even
        // with no engine initialised.
        assertEquals("google_play", dart.invokeMethod("zzy/utility", "getChannelId", null).value);
        assertTrue(dart.invokeMethod("zzy/flutter_deeplink", "startWork", null).answered);
        assertEquals("tss.pause call", dart.invokeMethod("BaiduTtsMethod", "pause", null).value);
        for (String channel : new String[] {"zzy/utility", "zzy/flutter_deeplink", "BaiduTtsMethod"}) {
            // An unknown method must end in notImplemented on every channel, not in an error.
            assertTrue(dart.invokeMethod(channel, "noSuchMethod", null).notImplemented);
        }
    }

    @Test
    public void adFactoryRendersNativeAdUntilEngineIsCleanedUp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        FlutterEngine engine = controller.get().getFlutterEngine();
        NativeAd ad = new NativeAd("Chapter 12 is out", "Read it free today");
        // The factory is found by its id on this engine, so the id must match the one it was
        // registered under.
        NativeAdView view = GoogleMobileAdsPlugin.createNativeAdView(engine, "adFactoryExample", ad, null);
        assertEquals("Chapter 12 is out", ((TextView) view.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Read it free today", ((TextView) view.findViewById(R.id.ad_body)).getText().toString());
        assertSame(view.findViewById(R.id.ad_headline), view.getHeadlineView());
        assertSame(view.findViewById(R.id.ad_body), view.getBodyView());
        assertSame(ad, view.getNativeAd());
        // Destroying the activity cleans up the engine, after which the id no longer resolves and
        // null comes back.
        controller.destroy();
        assertNull(GoogleMobileAdsPlugin.createNativeAdView(engine, "adFactoryExample", ad, null));
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        // The process-wide default handler is saved here and restored in finally, so the other
        // tests are unaffected.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // The recording handler must be in place before onCreate, because CrashHandler captures
        // the previous handler when it is built.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Calling onCreate here installs CrashHandler on top of the recording handler.
            app.onCreate();
            RuntimeException crash = new IllegalStateException("chapter missing");
            Thread worker = new Thread(() -> {
                throw crash;
            }, "chapter-loader");
            worker.start();
            // join waits for the thread to die, so the handler has run and the log is written
            // before the checks.
            worker.join();
            assertEquals(List.of(crash), handedOn);
            String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()));
            // The log must hold the quoted thread name, the exception line and a stack frame from
            // this class, all as CrashHandler formats them.
            assertTrue(log, log.contains("\"chapter-loader\"")
                    && log.contains("java.lang.IllegalStateException: chapter missing")
                    && log.contains("at com.fenbemex.inovel.AppTest"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
