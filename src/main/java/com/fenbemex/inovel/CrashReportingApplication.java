/*
 * Installs a CrashHandler as the process-wide default uncaught exception handler when the
 * application starts, passing it the previously installed handler and the LogWriter.
 */
package com.fenbemex.inovel;

import com.fenbemex.inovel.crash.CrashHandler;
import com.fenbemex.inovel.logging.LogWriter;

public abstract class CrashReportingApplication extends n.b.c.a{

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(
                new CrashHandler(Thread.getDefaultUncaughtExceptionHandler(), LogWriter.getInstance(this)));
    }
}
