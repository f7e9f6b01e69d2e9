// Stand-in for the Baidu speech SDK's SpeechError (the SDK is not served): an engine error, its
// code and description.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
