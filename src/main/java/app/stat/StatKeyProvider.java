/*
 * Events are added through info, debug, warn, error or errorWithCode as strings of the form
 * level,tag,event,message. Each event is also logged through StatLog.debug. buildKey joins all
 * events collected so far with semicolons, in brackets after the tag and the session id. addEvent
 * and buildKey lock on the instance.
 */
package app.stat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import common.StatLog;

/**
 * Collects the events of one stat session. buildKey turns the tag and the events collected so far
 * into the record text that is stored and sent.
 */
public class StatKeyProvider {

    public static final String TAG = "StatKeyProvider";

    public final String sessionId;
    public final List<String> events = new ArrayList<String>();

    public StatKeyProvider(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized String buildKey(String tag) {
        // For tag pay, session s1 and the events "info,a,b,c" and "debug,a,d," the key is
        // [pay][s1][info,a,b,c;debug,a,d,]. With no events the key ends in [].
        return "[" + tag + "][" + sessionId + "][" + TextUtils.join(";", events) + "]";
    }

    public void info(String tag, String event, String message) {
        addEvent("info", tag, event, message);
    }

    public void debug(String tag, String event) {
        addEvent("debug", tag, event, "");
    }

    public void warn(String tag, String event, String message) {
        addEvent("warn", tag, event, message);
    }

    public void error(String tag, String event, Throwable t) {
        addEvent("error", tag, event, describe(t));
    }

    public void errorWithCode(String tag, String event, Throwable t, String errorCode) {
        // The code goes first: code E1 with an IOException whose message is x gives
        // E1|java.io.IOException:x.
        addEvent("error", tag, event, errorCode + "|" + describe(t));
    }

    public synchronized void addEvent(String level, String tag, String event, String message) {
        // A null message becomes an empty last field.
        String item = level + "," + tag + "," + event + "," + (message == null ? "" : message);
        events.add(item);
        StatLog.debug(TAG, item);
    }

    public static String describe(Throwable t) {
        if (t == null) {
            return "";
        }
        // A null message is written as the text null, as in java.lang.IllegalStateException:null.
        return t.getClass().getName() + ":" + t.getMessage();
    }
}
