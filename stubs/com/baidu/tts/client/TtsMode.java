// Stand-in for the Baidu speech SDK's TtsMode (the SDK is not served).
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, MIX
}
