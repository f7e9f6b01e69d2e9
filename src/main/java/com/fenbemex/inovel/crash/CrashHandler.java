/*
 * Records an uncaught exception, then passes it on. The thread name and full stack trace are built
 * into one text for LogWriter.append. That write happens before the previous handler runs, so the
 * log entry exists even if that handler ends the process.
 */
package com.fenbemex.inovel.crash;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.fenbemex.inovel.logging.LogWriter;

/**
 * Writes an uncaught exception, with its thread's name and stack trace, to the crash log, then
 * hands it to the handler that was installed before, when there is one.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;
    private final LogWriter writer;

    public CrashHandler(Thread.UncaughtExceptionHandler previous, LogWriter writer) {
        this.previous = previous;
        this.writer = writer;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        writer.append("Uncaught exception in thread \"" + thread.getName() + "\"\n" + trace);
        // previous is null when no default handler was installed before this one was built.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
