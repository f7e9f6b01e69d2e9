/*
 * Appends text to crash.log in the files dir. getInstance keeps one writer per application context
 * and replaces the cached writer when given a different context. append is synchronized, so texts
 * written from several threads do not interleave.
 */
package com.fenbemex.inovel.logging;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends texts to crash.log in the app's files dir. There is one per application, and so one per
 * process.
 */
public class LogWriter {

    private static LogWriter instance;

    private final Context context;

    private LogWriter(Context context) {
        this.context = context;
    }

    public static synchronized LogWriter getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new LogWriter(appContext);
        }
        return instance;
    }

    /** A failed write is dropped: the log must not raise a second error while reporting one. */
    public synchronized void append(String text) {
        // Append mode keeps earlier entries, and the file is opened and closed on every call.
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "crash.log"), true)) {
            out.write(text);
        } catch (IOException ignored) {
        }
    }
}
