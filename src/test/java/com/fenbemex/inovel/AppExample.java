/*
 * Starts the app and prints what each of its three channels answers, without asserting anything.
 * It asks for the channel id and calls startWork. It then opens the TTS event stream, inits the
 * engine and reads one paragraph. After one simulated second it prints every event sent.
 */
package com.fenbemex.inovel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * Starts the app from its manifest and, playing Dart, calls one method on each channel and prints
 * what comes back. Run only when named: mvn -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DartExecutor dart = activity.getFlutterEngine().getDartExecutor();
        System.out.println("zzy/utility getChannelId -> " + dart.invokeMethod("zzy/utility", "getChannelId", null).value);
        System.out.println("zzy/flutter_deeplink startWork -> answered " + dart.invokeMethod("zzy/flutter_deeplink", "startWork", null).answered);
        // The stream is opened before init, as in FlutterBaiduTtsPluginTest, so the init and
        // speech events get sent.
        dart.listen("BaiduTtsEvent", null);
        System.out.println("BaiduTtsMethod init -> " + dart.invokeMethod("BaiduTtsMethod", "init",
                Map.of("appid", "demo-app", "appkey", "demo-key", "secretkey", "demo-secret", "speaker", 0)).value);
        System.out.println("BaiduTtsMethod read_text -> " + dart.invokeMethod("BaiduTtsMethod", "read_text",
                Map.of("text", new ArrayList<>(List.of("Hi")))).value);
        // One second of looper time lets the queued speech tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Object event : dart.sent("BaiduTtsEvent")) {
            System.out.println("BaiduTtsEvent <- " + event);
        }
        // Cancelling the stream releases the engine before the test ends.
        dart.cancel("BaiduTtsEvent", null);
    }
}
