/*
 * Connects a Flutter app to the Baidu speech synthesizer. onMethodCall turns calls on the
 * "BaiduTtsMethod" channel into engine setup, speaking, pause, resume, stop and setting changes.
 * Engine callbacks become JSON strings with "action" and "data" keys, sent over the
 * "BaiduTtsEvent" stream. init must come first: every other operation returns early while
 * mSpeechSynthesizer is null, and a second init before release throws. Progress callbacks record
 * the current paragraph and character offset, and reStartSpeak uses them to queue the rest of the
 * text again. A phone-state receiver registered in the constructor pauses speech for ringing or
 * outgoing calls and resumes it when the line is idle.
 */
package com.fenbemex.flutter.baidutts.flutterbaiduttsplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class FlutterBaiduTtsPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler, SpeechSynthesizerListener, PluginRegistry.RequestPermissionsResultListener, PluginRegistry.ViewDestroyListener {

    private static final String METHOD_CHANNEL_NAME = "BaiduTtsMethod";//方法通道
    private static final String CALLBACK_CHANNEL_NAME = "BaiduTtsEvent";//回调通道

    /**
     * Paragraphs last queued by the one-argument speakTextValues or rebuilt by reStartSpeak; a
     * paragraph's index here equals its utterance id, which is what lets reStartSpeak map progress
     * back to text.
     */
    private Vector<String> mValues;

    /**
     * 初始化TTS
     */
    public static final String TTS_STATUS_INIT = "init";
    /**
     * 暂停朗读
     */
    public static final String TTS_STATUS_PAUSE = "pause";
    /**
     * 停止朗读
     */
    public static final String TTS_STATUS_STOP = "stop";
    /**
     * 继续朗读
     */

    public static final String TTS_STATUS_RESUME = "resume";
    /**
     * 从当前位置重新朗读
     */
    public static final String TTS_STATUS_RESTART = "restart";
    /**
     * 朗读一段文字
     */
    public static final String TTS_STATUS_READTEXT = "read_text";

    /**
     * Method names for changing settings after init, alongside the TTS_STATUS_* names.
     */
    public static final String TTS_VOLUME = "volume";
    public static final String TTS_SPEAKER = "speaker";
    public static final String TTS_SPEED = "speed";

    /**
     * Lets onRequestPermissionsResult recognise the result of this plugin's own request.
     */
    private static final int TTS_PERMISSION_REQUEST_CODE = 100001;
    /**
     * Becomes true only when checkPermissions finds nothing missing, the API level is below M, or
     * a later permission result reports all granted.
     */
    private boolean permissionChecked = false;

    private Activity mActivity;
    private final Context mContext;
    private EventChannel.EventSink eventSink;

    /**
     * Instance field initializers run before this body, so registerPhoneState and stubReceiver,
     * declared near the end of the class, are already set here.
     */
    private FlutterBaiduTtsPlugin(Context context, Activity mActivity) {
        this.mContext = context;
        this.mActivity = mActivity;
        //注册广播接收者
        if (registerPhoneState.compareAndSet(false, true)) {
            PhoneStateReceiver.registerReceiver(mContext, stubReceiver);
        }
    }

    /**
     * Plugin registration.
     */
    @SuppressWarnings("deprecation")
    public static void registerWith(PluginRegistry.Registrar registrar) {

        LoggerProxy.printable(true);

        // 注册方法通道
        FlutterBaiduTtsPlugin instance = new FlutterBaiduTtsPlugin(registrar.context(), registrar.activity());

        // A single instance handles method calls, the event stream, permission results and view
        // destruction, so all of them share the engine and progress state.
        final MethodChannel callChannel = new MethodChannel(registrar.messenger(), METHOD_CHANNEL_NAME);
        callChannel.setMethodCallHandler(instance);//设置方法回调实例

        //注册回调通道
        final EventChannel callbackChannel = new EventChannel(registrar.messenger(), CALLBACK_CHANNEL_NAME);
        callbackChannel.setStreamHandler(instance);

        // 添加受权监听器
        registrar.addRequestPermissionsResultListener(instance);
        // The phone-state receiver is unregistered when the view is destroyed.
        registrar.addViewDestroyListener(instance);

    }

    /**
     * An absent key gives ""; a present value is turned into text with toString, so a Dart 5.0
     * arrives as "5.0".
     */
    private String get_default_param(MethodCall call, @NonNull String key) {
        return call.hasArgument(key) ? call.argument(key).toString() : "";
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case TTS_STATUS_INIT:
                String appId = get_default_param(call, "appid");
                String appKey = get_default_param(call, "appkey");
                String secretKey = get_default_param(call, "secretkey");
                // Unlike the other arguments, "speaker" gets no default: it is unboxed straight to
                // int, so it must be present as an integer.
                int speaker = call.argument("speaker");
                String textFilename = get_default_param(call, "textFilename");
                String modelFilename = get_default_param(call, "modelFilename");
                String ttsMode = get_default_param(call, "ttsMode");

                // Picks the mode: an empty ttsMode or "MIX" selects MIX, and any other non-empty
                // value, such as "ONLINE", selects ONLINE.
                TtsMode value = TtsMode.ONLINE;
                if (!TextUtils.isEmpty(ttsMode) && (!TextUtils.equals(ttsMode, "MIX"))) {
                    value = TtsMode.ONLINE;
                } else {
                    value = TtsMode.MIX;
                }

                String speed = get_default_param(call, "speed");
                String volume = get_default_param(call, "volume");
                // Volume defaults to "9", while speed is passed on unchanged and may be "".
                if (TextUtils.isEmpty(volume)) {
                    volume = "9";
                }
                Map<String, String> params = new HashMap<>();
                params.put(SpeechSynthesizer.PARAM_SPEAKER, String.valueOf(speaker));
                params.put(SpeechSynthesizer.PARAM_VOLUME, volume);
                params.put(SpeechSynthesizer.PARAM_SPEED, speed);
                // Pitch is always "5"; no call argument changes it.
                params.put(SpeechSynthesizer.PARAM_PITCH, "5");
                if (!TextUtils.isEmpty(textFilename) && !TextUtils.isEmpty(modelFilename)) {
                    // 两个离线资源文件都提供时才设置
                    params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, textFilename);
                    params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, modelFilename);
                }
                init(appId, appKey, secretKey, value, params);
                // This reply only confirms the call; whether the engine started is reported
                // through the "init" event.
                result.success("tts.init call");
                break;
            case TTS_STATUS_READTEXT:
                if (call.hasArgument("text")) {
                    try {
                        // A non-list argument fails this cast, and the ClassCastException is
                        // returned below as "Argument Type Error".
                        ArrayList<String> lists = call.argument("text");
                        // If the engine is not initialised or the list is empty, nothing is
                        // queued, but success is still returned.
                        speakTextValues(new Vector<String>(lists));
                        result.success("tts.read_paragraph called");
                    } catch (Exception e) {
                        result.error("Argument Type Error", e.toString(), 1);
                    }
                } else {
                    result.error("Argument required", "Argument text is required.", 1);
                }
                break;
            case TTS_STATUS_PAUSE:
                pause();
                result.success("tss.pause call");
                break;
            case TTS_STATUS_RESUME:
                resume();
                result.success("tss.resume call");
                break;
            case TTS_STATUS_STOP:
                stop();
                result.success("tts.stop call");
                break;
            case TTS_STATUS_RESTART:
                reStartSpeak();
                result.success("tts.continue call");
                break;
            case TTS_VOLUME:
                String volumeText = get_default_param(call, "volume");
                // The text must parse as a float, and that one level is used for both the left and
                // right channels.
                float volumeLevel = Float.parseFloat(volumeText);
                setStereoVolume(volumeLevel,volumeLevel);
                result.success("tts.volume call");
                break;
            case TTS_SPEAKER:
                int speaker_id = call.argument("speaker");
                String _textFilename = get_default_param(call, "textFilename");
                String _modelFilename = get_default_param(call, "modelFilename");
                setStereoSpeaker(speaker_id, _textFilename, _modelFilename);
                result.success("tts.setspeaker call");
                break;
            case TTS_SPEED:
                String _speed = get_default_param(call, "speed");
                setStereoSpeed(_speed);
                result.success("tts.setspeed call");
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Finds the listed permissions not yet granted and asks for them; the request finishes later,
     * so the returned flag stays false until onRequestPermissionsResult sets it.
     */
    private boolean checkPermissions() {
        // Without an activity nothing can be checked or asked for.
        if (mActivity == null) {
            // Returns whatever the last check or permission result left.
            return permissionChecked;
        }
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            //动态加载权限
            final String[] permissions = {
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.PROCESS_OUTGOING_CALLS,
            };

            List<String> permissionList = new ArrayList<>();

            for (String permission : permissions) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            if (!permissionList.isEmpty()) {
                String[] permissionStrings = permissionList.toArray(new String[permissionList.size()]);
                mActivity.requestPermissions(permissionStrings, TTS_PERMISSION_REQUEST_CODE);
            } else {
                //表示权限都允许了
                permissionChecked = true;
            }
        } else {
            //表示权限都允许了
            permissionChecked = true;
        }
        return permissionChecked;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes return false, so other listeners can handle them.
        if (requestCode == TTS_PERMISSION_REQUEST_CODE) {
            // A denied permission clears allgranted only when shouldShowRequestPermissionRationale
            // is true for it; a denial where that call returns false leaves the event saying true.
            boolean allgranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity,
                            permissions[i])) {
                        allgranted = false;
                    }
                }
            }
            // The data here is a boolean, whereas the "init" event sends the string "true" or
            // "false".
            sendEvent("checkpermissions", allgranted);
            permissionChecked = allgranted;
            return true;
        }
        return false;
    }

    private SpeechSynthesizer mSpeechSynthesizer = null;
    /**
     * Needs mSpeechSynthesizer to be set already; init calls it straight after creating the
     * engine.
     */
    public void setParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                mSpeechSynthesizer.setParam(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Character offset and paragraph index of the latest onSpeechProgressChanged; the paragraph
     * comes from parsing the utterance id.
     */
    private int mCurrentIndex = 0;
    private int mCurrentParagraphs = 0;

    private boolean is_init() {
        return mSpeechSynthesizer != null;
    }

    /**
     * 初始化引擎
     *
     * @param appId:百度 appId
     * @param key:百度 appKey
     * @param secretKey:百度 secretKey
     * @param ttsMode:在线|混合
     * @param params:发音人 语速 音调 音量 离线模型文件
     */
    private void init(String appId, String key, String secretKey, TtsMode ttsMode, Map<String, String> params) {
        // May start a permission request that finishes later; init goes on without waiting for it.
        checkPermissions();
        final boolean permission = permissionChecked;
        if (is_init()) {
            throw new RuntimeException("SpeechListener 类里面 SpeechSynthesizer还未释放，请勿新建一个新类");
        }
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(mContext);
        mSpeechSynthesizer.setSpeechSynthesizerListener(this);
        mSpeechSynthesizer.setAppId(appId);
        mSpeechSynthesizer.setApiKey(key, secretKey);
        setParams(params);
        // Set after the caller's params, so it replaces any PARAM_MIX_MODE they contain.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

        // 设置语音合成音频输出类型
        mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            // A result of 0 counts as success; any other value sends "false".
            int result = mSpeechSynthesizer.initTts(ttsMode);
            // On a nonzero result the engine is released so init can be tried again, and the
            // "init" event reports false.
            if (result != 0) {
                try {
                    release();
                } catch (Exception ex) {

                }
            }
            //回调结果到flutter
            sendEvent("init", String.valueOf(result == 0));
        } catch (Exception e) {
            //回调结果到flutter
            sendEvent("init", String.valueOf(false));
            // Unlike the nonzero-result path, this path leaves mSpeechSynthesizer set, so another
            // init throws until release runs.
            return;
        }
    }

    /**
     * 从指定位置继续朗读
     */
    public void reStartSpeak() {

        // The fields are copied into locals before stop() runs, and the checks and rebuild below
        // use those copies.
        Vector<String> values = mValues;
        int currentParagraphs = mCurrentParagraphs;
        int currentIndex = mCurrentIndex;

        if (values == null) {
            return;
        }
        int size = values.size();
        if (currentParagraphs >= size) {
            return;
        }
        // An offset equal to the paragraph length is allowed and gives an empty first paragraph.
        if (currentIndex > values.get(currentParagraphs).length()) {
            return;
        }

        // Stops current playback so the requeued text does not overlap what was playing.
        stop();
        final Vector<String> nextValues = new Vector<>();
        // Example: values ["abc","def"], paragraph 0, offset 2 gives ["c","def"], queued with ids
        // "0" and "1".
        for (int i = currentParagraphs; i < size; i++) {
            if (i >= values.size()) {
                continue;
            }
            String value = values.get(i);
            if (i == currentParagraphs) {
                nextValues.add(value.substring(currentIndex));
            } else {
                nextValues.add(value);
            }
        }
        // Ids restart at 0 for the rebuilt list, so later progress callbacks index the new mValues
        // directly.
        mValues = nextValues;
        mCurrentIndex = 0;
        mCurrentParagraphs = 0;
        speakTextValues(mValues, mCurrentParagraphs);
    }

    /**
     * 朗读一段文字
     *
     * @param values 文字
     */
    public void speakTextValues(Vector<String> values) {
        if (!is_init()) {
            return;
        }
        if (values == null || values.size() == 0) {
            return;
        }
        // Resets progress so that a progress callback from the previous text cannot point into
        // this list.
        mValues = values;
        mCurrentIndex = 0;
        mCurrentParagraphs = 0;
        List<SpeechSynthesizeBag> speechSynthesizeBags = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // The utterance id is the paragraph index in decimal, which onSpeechProgressChanged
            // parses back to an int.
            speechSynthesizeBags.add(getSpeechSynthesizeBag(values.get(i), String.valueOf(i)));
        }
        //批量将文字加入朗读队列
        mSpeechSynthesizer.batchSpeak(speechSynthesizeBags);
    }

    /**
     * 朗读一段文字
     *
     * @param values 文字
     * @param start  第一段的编号
     */
    public void speakTextValues(Vector<String> values, int start) {
        // Unlike the one-argument version, this does not touch mValues or the progress counters.
        if (!is_init()) {
            return;
        }
        if (values == null || values.size() == 0) {
            return;
        }
        List<SpeechSynthesizeBag> speechSynthesizeBags = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // Ids are offset by start: with start 3, paragraphs get ids "3", "4", and so on.
            speechSynthesizeBags.add(getSpeechSynthesizeBag(values.get(i), "" + (i + start)));
        }
        //批量将文字加入朗读队列
        mSpeechSynthesizer.batchSpeak(speechSynthesizeBags);
    }

    private SpeechSynthesizeBag getSpeechSynthesizeBag(String text, String utteranceId) {
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        // Every "@" is removed from the text before synthesis.
        text = text.replace("@", "");
        speechSynthesizeBag.setText(text);
        speechSynthesizeBag.setUtteranceId(utteranceId);
        return speechSynthesizeBag;
    }

    /**
     * 设置音量
     *
     * @param left  左音量
     * @param right 右音量
     */
    public void setStereoVolume(float left, float right) {
        if (!is_init()) {
            return;
        }
        mSpeechSynthesizer.setStereoVolume(left, right);
    }

    /**
     * 设置发音人
     *
     * @param speaker       发音人
     * @param textFilename  离线合成文本文件全路径
     * @param speechFilename 离线合成声学模型文件全路径
     */
    public void setStereoSpeaker(int speaker, String textFilename, String speechFilename) {
        if (!is_init()) {
            return;
        }
        // The speaker always changes; new offline model files are loaded only when both paths are
        // non-empty.
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, String.valueOf(speaker));
        if (!TextUtils.isEmpty(textFilename) && !TextUtils.isEmpty(speechFilename)) {
            mSpeechSynthesizer.loadModel(textFilename, speechFilename);
        }
    }

    /**
     * 设置语速
     *
     * @param speed 语速
     */
    public void setStereoSpeed(String speed) {
        if (!is_init()) {
            return;
        }
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, speed);
    }

    /**
     * 暂停播放
     *
     * @return 返回其合成情况
     */
    public int pause() {
        // Returns 0 when not initialised, otherwise the engine's own result code.
        if (!is_init()) {
            return 0;
        }
        return mSpeechSynthesizer.pause();
    }


    /**
     * 继续播放
     *
     * @return 返回其合成情况
     */
    public int resume() {

        if (!is_init()) {
            return 0;
        }
        return mSpeechSynthesizer.resume();
    }

    /**
     * 停止播放
     *
     * @return 返回其合成情况
     */
    public int stop() {
        if (!is_init()) {
            return 0;
        }
        return mSpeechSynthesizer.stop();
    }

    /**
     * 释放类
     */
    public void release() {
        // Stops playback, frees custom resources and releases the engine, then clears the field so
        // is_init is false and init can run again.
        if (!is_init()) {
            return;
        }
        mSpeechSynthesizer.stop();
        mSpeechSynthesizer.freeCustomResource();
        mSpeechSynthesizer.release();
        mSpeechSynthesizer = null;
    }

    /**
     * A LinkedHashMap keeps the JSON keys in the order "action", "data", and nested maps become
     * nested JSON objects. Any exception is swallowed, including the NullPointerException thrown
     * before onListen has supplied a sink, so such events are dropped.
     */
    private void sendEvent(String action, Object value) {

        Map donemap = new LinkedHashMap();
        donemap.put("action", action);
        donemap.put("data", value);
        try {
            //执行回调
            this.eventSink.success(new JSONObject(donemap).toString());
        } catch (Exception e) {
        }
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        sendEvent("synthesizeStart", utteranceId);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audio, int progress) {
        sendEvent("synthesizeDataArrived", utteranceId);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        sendEvent("synthesizeFinish", utteranceId);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        // The Dart side must match these action strings exactly as written, "speedStart" and
        // "speedFinish".
        sendEvent("speedStart", utteranceId);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        // Parsing succeeds because every utterance id is produced as a decimal string by
        // getSpeechSynthesizeBag.
        mCurrentParagraphs = Integer.parseInt(utteranceId);
        mCurrentIndex = progress;

        LinkedHashMap donemap = new LinkedHashMap();
        // The paragraph is sent as the string id, and the index as an int.
        donemap.put("paragraph", utteranceId);
        donemap.put("index", progress);
        sendEvent("progress", donemap);
    }


    @Override
    public void onSpeechFinish(String utteranceId) {
        sendEvent("speedFinish", utteranceId);
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        LinkedHashMap donemap = new LinkedHashMap();
        // The key "string" carries the utterance id of the failed paragraph.
        donemap.put("string", utteranceId);
        // JSONObject cannot wrap a SpeechError, so its code and description go as a map.
        LinkedHashMap error = new LinkedHashMap();
        error.put("code", speechError.code);
        error.put("description", speechError.description);
        donemap.put("error", error);
        sendEvent("error", donemap);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Each new listener replaces the sink, and later events go only to it.
        this.eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        // Sends the cancel event first and then releases the engine, so later calls do nothing
        // until init runs again.
        sendEvent("cancel", arguments);
        release();
    }

    /**
     * Set by the constructor and cleared by onViewDestroy, so the receiver is unregistered at most
     * once for each registration.
     */
    private final AtomicBoolean registerPhoneState = new AtomicBoolean(false);

    private PhoneStateReceiver.PhoneStateStubReceiver stubReceiver = new PhoneStateReceiver.PhoneStateStubReceiver() {
        @Override
        public void onRinging() {
            pause();
        }

        // Answering a call changes nothing, so playback stays paused until the line goes idle.
        @Override
        public void onOffHook() {

        }

        @Override
        public void onIdle() {
            resume();
        }

        @Override
        public void onOutGoing() {
            pause();
        }
    };

    @Override
    public boolean onViewDestroy(FlutterNativeView flutterNativeView) {
        if (registerPhoneState.compareAndSet(true, false)) {
            PhoneStateReceiver.unregisterReceiver(mContext, stubReceiver);
        }
        // Returning false means the plugin does not keep the native view.
        return false;
    }
}
