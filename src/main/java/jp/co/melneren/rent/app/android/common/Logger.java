/*
 * Forwards log calls to android.util.Log only while AppConfig.debugEnabled is set. Each call is
 * tagged with the caller's class name without its package, and the text starts with the caller's
 * method and line. The caller lookups read stack frame 2, which is the code that called the public
 * Logger method, so they give correct results only when called directly from those methods.
 */
package jp.co.melneren.rent.app.android.common;

import android.util.Log;

import flags.AppConfig;

/**
 * デバッグログの出力を行うロガーユーティリティクラスです。
 * Log.*の呼び出しを代替して使用します。
 * 呼び出し元のクラス名、メソッド名、行番号などの補助情報をログメッセージに追加します。
 */
public abstract class Logger {
    /**
     * A null message is logged as the text "(null)" instead of "null".
     */
    private static String orNullText(String message) {
        String text;
        if (message == null) {
            text = "(null)";
        } else {
            text = message;
        }
        return text;
    }

    /**
     * 呼び出し元のクラス名（パッケージを除いた名前）を返します。
     */
    private static String callerClassName() {

        String result = "";

        try {
            // Frame 0 is this method and frame 1 the public Logger method, so frame 2 is the code
            // that called Logger.
            result = new Throwable().getStackTrace()[2].getClassName();

            String[] sections = new Throwable().getStackTrace()[2].getClassName().split("\\.");

            // For example "a.b.MainActivity" gives "MainActivity". A nested class keeps its "$"
            // part because only dots are split; on failure the tag stays empty and a warning is
            // logged.
            result = sections[sections.length - 1];
        } catch (Exception ex) {
            warnWithThrowable("", ex);
        }

        return result;
    }

    private static String emptySuffix() {
        return "";
    }

    private static String callerMethodLocation() {

        String result = "";

        try {
            StackTraceElement element = new Throwable().getStackTrace()[2];

            // Produces text such as "onCreate(42)", which info, debug, error and warn put before
            // the message.
            result = element.getMethodName() + "(" + element.getLineNumber() + ")";
        } catch (Exception ex) {
            warnWithThrowable("", ex);
        }

        return result;
    }

    /** INFOログ */
    public static void info(String message) {
        if (AppConfig.debugEnabled) {
            String tag = callerClassName();
            String wrapped = callerMethodLocation() + ", " + orNullText(message);
            Log.i(tag, wrapped);
        }
    }

    /**
     * The frames seen from here differ from the other helpers: frame 1 is whoever calls
     * callerTrace, so frame 2 is that caller's caller. The result reads like
     * "pkg.Cls.method(File.java:42)", and is empty when the stack is too shallow.
     */
    public static String callerTrace() {
        Throwable th = new Throwable();
        StringBuffer sb = new StringBuffer();
        int fPos = 2;
        StackTraceElement[] ts = th.getStackTrace();
        if (ts.length > fPos) {
            sb.append(ts[fPos].getClassName() + ".");
            sb.append(ts[fPos].getMethodName() + "(");
            sb.append(ts[fPos].getFileName() + ":");
            sb.append(ts[fPos].getLineNumber() + ")");
        }
        return sb.toString();
    }

    /** デバッグログ */
    public static void debug(String message) {
        if (AppConfig.debugEnabled) {
            // 呼び出し元のメソッド名、行番号とメッセージを出力
            Log.d(callerClassName(), callerMethodLocation() + ", " + orNullText(message) + " ### " + emptySuffix());
        }
    }

    public static void error(String message) {
        if (AppConfig.debugEnabled) {
            String tag = callerClassName();
            String wrapped = callerMethodLocation() + ", " + orNullText(message);
            Log.e(tag, wrapped);
        }
    }

    public static void errorWithThrowable(String message, Throwable tr) {
        if (AppConfig.debugEnabled) {
            String tag = callerClassName();
            String wrapped = callerMethodLocation() + ", " + orNullText(message);
            Log.e(tag, wrapped, tr) ;
        }
    }

    /**
     * Logs only the tag with an empty message, with no method or line text.
     */
    public static void verbose() {
        if (AppConfig.debugEnabled) {
            String tag = callerClassName();
            String wrapped = emptySuffix();
            Log.v(tag, wrapped);
        }
    }

    public static void warn(String message) {
        if (AppConfig.debugEnabled) {
            String tag = callerClassName();
            String wrapped = callerMethodLocation() + ", " + orNullText(message);
            Log.w(tag, wrapped);
        }
    }

    public static void warnWithThrowable(String message, Throwable tr) {
        if (AppConfig.debugEnabled) {
            String tag = callerClassName();
            String wrapped = callerMethodLocation() + ", " + orNullText(message);
            Log.w(tag, wrapped, tr) ;
        }
    }
}
