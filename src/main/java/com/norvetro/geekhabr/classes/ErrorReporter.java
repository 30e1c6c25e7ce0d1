package com.norvetro.geekhabr.classes;

import android.content.Context;
import android.util.Log;

public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    /*
        Keeps the last error and writes it to the log (no mail is sent)
     */

    private static ErrorReporter INSTANCE = null;
    private Context context;
    private String lastError;

    public static ErrorReporter getInstance() {
        if (INSTANCE == null)
            INSTANCE = new ErrorReporter();
        return INSTANCE;
    }

    // called from the Application constructor: the context is only stored here
    public void Init(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        lastError = Log.getStackTraceString(e);
        Log.e("tr", "error: " + lastError);
    }

    public void CheckErrorAndSendMail(Context context, String title, String url) {
        if (lastError != null) {
            Log.e("tr", "error report " + title + " " + url + ": " + lastError);
            lastError = null;
        }
    }
}
