// Stand-in for the Baidu speech SDK's LoggerProxy (the SDK is not served): whether the SDK logs.
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {

    private static boolean printable;

    public static void printable(boolean value) {
        printable = value;
    }
}
