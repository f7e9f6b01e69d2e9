// Stand-in for the Baidu speech SDK's SpeechError (the SDK is not served): an engine error, only a
// type here.
package com.baidu.tts.client;

public class SpeechError {
}
