package com.unity3d.player;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Reads back what the UnityPlayer stand-in logged for UnitySendMessage: "object method message". */
public final class UnityMessages {
	private static final String PREFIX = "UnitySendMessage ";

	public static List<String> sent() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// Lines under the tag without the prefix are skipped. The list is rebuilt from the log
			// on every call, so it grows during a test.
			if (item.msg.startsWith(PREFIX)) {
				messages.add(item.msg.substring(PREFIX.length()));
			}
		}
		return messages;
	}
}
