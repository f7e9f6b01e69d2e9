/*
 * Drives the TTS plugin from the Dart side of a Robolectric-hosted MainActivity. Calls go out over
 * "BaiduTtsMethod", and events come back on the "BaiduTtsEvent" stream, which setUp opens before
 * any call. Time is simulated: speakFor advances the main looper by whole SpeechSynthesizer steps,
 * so the order of speech events is deterministic. Phone calls are simulated by setting the shadow
 * call state and broadcasting the matching action. Each test calls init first, because the other
 * methods act on the engine init creates.
 */
package com.fenbemex.flutter.baidutts.flutterbaiduttsplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.baidu.tts.client.SpeechSynthesizer;
import com.fenbemex.inovel.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class FlutterBaiduTtsPluginTest {

    /**
     * Shared init arguments; initReportsItsOutcomeAndAsksForMissingPermissions shows that leaving
     * out appid and secretkey makes init report false.
     */
    private static final Map<String, Object> CREDENTIALS = Map.of("appid", "11005757", "appkey", "key", "secretkey", "secret", "speaker", 0);

    private ActivityController<MainActivity> controller;
    private DartExecutor dart;

    @Before
    public void setUp() {
        // READ_PHONE_STATE is granted here so the phone tests can read call state; the first test
        // denies it again to provoke a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS);
        // setup runs the activity through create, start and resume, which builds the Flutter
        // engine and registers the plugins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        dart = controller.get().getFlutterEngine().getDartExecutor();
        // The stream is opened before any call so the plugin has a listener for its events, which
        // the tests read back with dart.sent.
        dart.listen("BaiduTtsEvent", null);
    }

    @After
    public void releaseEngine() {
        // Cancelling the stream releases the engine, as cancellingTheStreamReleasesTheEngine
        // shows, so no test leaves one behind for the next.
        dart.cancel("BaiduTtsEvent", null);
    }

    private DartExecutor.Reply call(String method, Object arguments) {
        return dart.invokeMethod("BaiduTtsMethod", method, arguments);
    }

    /** The events sent to Dart so far, each "action:data". */
    private List<String> events() throws Exception {
        List<String> events = new ArrayList<>();
        for (Object event : dart.sent("BaiduTtsEvent")) {
            JSONObject json = new JSONObject((String) event);
            JSONObject data = json.optJSONObject("data");
            // Speech events carry an object with a paragraph id and an index, giving for example
            // "progress:0@3". Other events carry a plain value, giving "init:true" or
            // "cancel:null".
            events.add(json.getString("action") + ":" + (data != null
                    ? data.getString("paragraph") + "@" + data.getInt("index") : json.get("data")));
        }
        return events;
    }

    /**
     * Wraps the paragraphs in a mutable list under "text", the argument shape read_text takes.
     */
    private static Map<String, Object> text(String... paragraphs) {
        return Map.of("text", new ArrayList<>(List.of(paragraphs)));
    }

    /**
     * Advances the main looper's clock by the given number of SpeechSynthesizer steps, running
     * every task that falls due.
     */
    private static void speakFor(long steps) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(steps * SpeechSynthesizer.STEP_MILLIS));
    }

    /**
     * The call state travels through the shadow TelephonyManager, and the broadcast only announces
     * the change. Idling afterwards lets the plugin's receiver run before the next assertion.
     */
    private void phone(String action, int callState) {
        shadowOf(controller.get().getSystemService(TelephonyManager.class)).setCallState(callState);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(TelephonyManager.EXTRA_STATE, ""));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initReportsItsOutcomeAndAsksForMissingPermissions() throws Exception {
        // Denying READ_PHONE_STATE makes init ask for it, but init still reports true.
        shadowOf(controller.get().getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("tts.init call", call("init", CREDENTIALS).value);
        assertEquals(List.of("init:true"), events());
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        shadowOf(controller.get().getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant is delivered to the activity by hand with the plugin's request code; the
        // plugin answers with "checkpermissions:true" as event 1.
        controller.get().onRequestPermissionsResult(100001,
                new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("checkpermissions:true", events().get(1));

        // Cancelling releases the engine and adds "cancel:null" as event 2, which is why the next
        // init's event is read at index 3. Without the cancel, a second init would answer with the
        // "error" code.
        dart.cancel("BaiduTtsEvent", null);
        // With appid and secretkey missing, init reports false.
        call("init", Map.of("appkey", "key", "speaker", 0));
        assertEquals("init:false", events().get(3));
        // A full init afterwards still succeeds, so the failed init left no engine in the way.
        assertEquals("tts.init call", call("init", CREDENTIALS).value);
        assertEquals("init:true", events().get(4));
    }

    @Test
    public void readTextSpeaksEachParagraphWithItsId() throws Exception {
        call("init", CREDENTIALS);
        // read_text without a "text" entry answers with the error code "Argument required".
        assertEquals("Argument required", call("read_text", Map.of()).errorCode);
        assertEquals("tts.read_paragraph called", call("read_text", text("abcdef", "g@h")).value);
        speakFor(20);
        // Each paragraph runs its whole sequence, from synthesizeStart to speedFinish, before the
        // next begins. Paragraph ids are list indexes: "abcdef" is 0 with six progress events, and
        // "g@h" is 1 with two.
        assertEquals(List.of("init:true",
                "synthesizeStart:0", "synthesizeDataArrived:0", "synthesizeFinish:0", "speedStart:0",
                "progress:0@0", "progress:0@1", "progress:0@2", "progress:0@3", "progress:0@4", "progress:0@5",
                "speedFinish:0",
                "synthesizeStart:1", "synthesizeDataArrived:1", "synthesizeFinish:1", "speedStart:1",
                "progress:1@0", "progress:1@1", "speedFinish:1"), events());
    }

    @Test
    public void pauseHaltsResumeGoesOnStopEnds() throws Exception {
        call("init", CREDENTIALS);
        call("read_text", text("abcdef", "gh"));
        speakFor(3);
        assertEquals("tss.pause call", call("pause", null).value);
        // The count is taken after pausing; twenty more steps must add nothing to it.
        int spoken = events().size();
        speakFor(20);
        assertEquals(spoken, events().size());
        assertEquals("tss.resume call", call("resume", null).value);
        // Five steps after resume finish paragraph 0 but do not yet start paragraph 1.
        speakFor(5);
        assertEquals("speedFinish:0", events().get(events().size() - 1));
        // After stop, paragraph 1 never starts, so speedFinish:0 stays the last event.
        assertEquals("tts.stop call", call("stop", null).value);
        speakFor(20);
        assertEquals("speedFinish:0", events().get(events().size() - 1));
    }

    @Test
    public void restartSpeaksOnFromTheLastProgress() throws Exception {
        call("init", CREDENTIALS);
        call("read_text", text("abcdef", "g@h"));
        // Four steps stop speech partway through "abcdef", at progress index 2.
        speakFor(4);
        assertEquals("progress:0@2", events().get(events().size() - 1));
        int before = events().size();
        // restart speaks on from the last progress. Index 2 of "abcdef" leaves "cdef", so
        // paragraph 0 is spoken again with four progress events numbered from 0. Paragraph 1 then
        // follows in full.
        assertEquals("tts.continue call", call("restart", null).value);
        speakFor(20);
        List<String> after = events().subList(before, events().size());
        assertEquals(List.of("synthesizeStart:0", "synthesizeDataArrived:0", "synthesizeFinish:0", "speedStart:0",
                "progress:0@0", "progress:0@1", "progress:0@2", "progress:0@3", "speedFinish:0",
                "synthesizeStart:1", "synthesizeDataArrived:1", "synthesizeFinish:1", "speedStart:1",
                "progress:1@0", "progress:1@1", "speedFinish:1"), after);
    }

    @Test
    public void volumeSpeakerAndSpeedReachTheEngine() {
        call("init", CREDENTIALS);
        SpeechSynthesizer engine = SpeechSynthesizer.getInstance();
        // Volume is sent as a string and is applied to both stereo channels.
        assertEquals("tts.volume call", call("volume", Map.of("volume", "0.5")).value);
        assertArrayEquals(new float[] {0.5f, 0.5f}, engine.getStereoVolume(), 0f);
        // speaker takes the speaker id together with text and model file paths; the id and the
        // speech-model path must reach the engine's params as strings.
        call("speaker", Map.of("speaker", 4, "textFilename", "/sdcard/text.dat", "modelFilename", "/sdcard/speech.dat"));
        assertEquals("4", engine.getParam(SpeechSynthesizer.PARAM_SPEAKER));
        assertEquals("/sdcard/speech.dat", engine.getParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE));
        // Speed is also sent as a string and stored as one.
        assertEquals("tts.setspeed call", call("speed", Map.of("speed", "7")).value);
        assertEquals("7", engine.getParam(SpeechSynthesizer.PARAM_SPEED));
    }

    @Test
    public void cancellingTheStreamReleasesTheEngine() throws Exception {
        call("init", CREDENTIALS);
        call("read_text", text("abc"));
        SpeechSynthesizer engine = SpeechSynthesizer.getInstance();
        // A second init while an engine is live answers with the "error" code.
        assertEquals("error", call("init", CREDENTIALS).errorCode);
        dart.cancel("BaiduTtsEvent", null);
        // Cancelling emits "cancel:null" as event 1, right after init:true.
        assertEquals("cancel:null", events().get(1));
        // restart still answers after the cancel, and getInstance then yields a different engine,
        // so the old one was released.
        assertEquals("tts.continue call", call("restart", null).value);
        assertNotSame(engine, SpeechSynthesizer.getInstance());
        call("init", CREDENTIALS);
        // init now succeeds again, and its event follows the cancel.
        assertEquals("init:true", events().get(2));
    }

    @Test
    public void phoneCallsPauseAndResumeSpeechUntilTheViewIsDestroyed() throws Exception {
        call("init", CREDENTIALS);
        call("read_text", text("abcdefghij"));
        speakFor(3);
        // A ringing call pauses speech, so twenty steps add no events.
        phone(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.CALL_STATE_RINGING);
        int spoken = events().size();
        speakFor(20);
        assertEquals(spoken, events().size());
        // Going back to idle resumes speech, and two steps are enough to add events.
        phone(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.CALL_STATE_IDLE);
        speakFor(2);
        assertTrue(events().size() > spoken);
        // An outgoing-call broadcast pauses speech even though the call state is idle.
        phone(Intent.ACTION_NEW_OUTGOING_CALL, TelephonyManager.CALL_STATE_IDLE);
        spoken = events().size();
        speakFor(20);
        assertEquals(spoken, events().size());

        // The plugin relays phone state under its own action. One receiver is registered for it
        // while the activity lives, and none after destroy.
        IntentFilter relayed = new IntentFilter("com.fenbemex.inovel.intent.action.PHONE_STATE");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(relayed.getAction(0))).size());
        controller.destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(relayed.getAction(0))).size());
    }
}
