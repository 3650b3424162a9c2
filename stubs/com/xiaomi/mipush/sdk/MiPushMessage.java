package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for the Xiaomi push SDK (not served by the registries): a pushed message, sent to a
 * topic or to an alias.
 */
public class MiPushMessage implements Serializable {
	private final String topic;
	private final String alias;
	/**
	 * There is no getContent here, unlike the SDK's MiPushMessage.
	 */
	private final String content;

	public MiPushMessage(String topic, String alias, String content) {
		this.topic = topic;
		this.alias = alias;
		this.content = content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}

	@Override
	public String toString() {
		return "topic={" + topic + "}, alias={" + alias + "}, content={" + content + "}";
	}
}
