/*
 * Gives the message of the newest log entry Robolectric captured under a tag, or null when none
 * was logged.
 */
package com.jalnonor.asuraonline;

import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** The last line logged under a tag, as the engine would receive it from a callback. */
public class Logs {
    public static String last(String tag) {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(tag);
        return items.isEmpty() ? null : items.get(items.size() - 1).msg;
    }
}
