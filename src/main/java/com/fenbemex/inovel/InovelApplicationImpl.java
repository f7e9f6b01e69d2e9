/*
 * Concrete application class that only runs the inherited crash handler setup.
 */
package com.fenbemex.inovel;

public class InovelApplicationImpl extends CrashReportingApplication{

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
