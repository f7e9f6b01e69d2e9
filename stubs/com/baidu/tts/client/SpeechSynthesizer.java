// Stand-in for the Baidu speech SDK's SpeechSynthesizer (a cloud speech service and an audio
// renderer, not served). initTts succeeds once an app id and an api key are set. batchSpeak queues
// the texts and speaks them on the main looper without audio: per text the synthesize callbacks and
// onSpeechStart, then the offset of each character as it is spoken, one every STEP_MILLIS,
// then onSpeechFinish. pause halts, resume goes on, stop clears the queue.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final long STEP_MILLIS = 50;

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final ArrayDeque<SpeechSynthesizeBag> queue = new ArrayDeque<>();
    private final Runnable step = this::step;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private float[] stereoVolume = {1f, 1f};
    /** Characters of the head of the queue spoken so far; -1 before it starts. */
    private int offset = -1;
    private boolean paused;

    /** One engine until it is released. */
    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The secret key is dropped here; the real SDK uses it with the api key for online
     * authorization.
     */
    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    /**
     * Ignored here; the real engine plays its audio on the given Android stream type.
     */
    public void setAudioStreamType(int streamType) {
    }

    public int initTts(TtsMode mode) {
        return TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey) ? -1 : 0;
    }

    public int loadModel(String textModelFile, String speechModelFile) {
        params.put(PARAM_TTS_TEXT_MODEL_FILE, textModelFile);
        params.put(PARAM_TTS_SPEECH_MODEL_FILE, speechModelFile);
        return 0;
    }

    public int setStereoVolume(float left, float right) {
        stereoVolume = new float[] {left, right};
        return 0;
    }

    public float[] getStereoVolume() {
        return stereoVolume;
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        queue.addAll(bags);
        schedule();
        return 0;
    }

    public int pause() {
        paused = true;
        handler.removeCallbacks(step);
        return 0;
    }

    public int resume() {
        paused = false;
        schedule();
        return 0;
    }

    public int stop() {
        handler.removeCallbacks(step);
        queue.clear();
        offset = -1;
        paused = false;
        return 0;
    }

    public int freeCustomResource() {
        return 0;
    }

    public void release() {
        stop();
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            instance = null;
        }
    }

    private void schedule() {
        handler.removeCallbacks(step);
        if (!paused && !queue.isEmpty()) {
            handler.postDelayed(step, STEP_MILLIS);
        }
    }

    private void step() {
        SpeechSynthesizeBag bag = queue.peek();
        String id = bag.getUtteranceId();
        if (offset < 0) {
            listener.onSynthesizeStart(id);
            listener.onSynthesizeDataArrived(id, new byte[0], bag.getText().length());
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
            offset = 0;
        } else if (offset < bag.getText().length()) {
            listener.onSpeechProgressChanged(id, offset++);
        } else {
            queue.poll();
            offset = -1;
            listener.onSpeechFinish(id);
        }
        schedule();
    }
}
