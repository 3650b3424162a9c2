/*
 * Holds one stored notification's schedule and content: day of week, hour, minutes, second, title,
 * message, sound name, user info and a repeat flag. Instances come back from
 * NotificationUtil.getNotificationData. LocalNotification checks isRepeat to pick the pending
 * intent to cancel, and the receiver checks it to decide whether to remove the entry after firing.
 */
package com.mellelia.jackpot.notification;

/**
 * プッシュ通知情報
 */
public class NotificationData
{
	public int getDayOfWeek() {
		return mDayOfWeek;
	}
	public int getHour() {
		return mHour;
	}
	public String getMessage() {
		return mMessage;
	}
	public int getMinutes() {
		return mMinutes;
	}
	/**
	 * One-shot schedules store the Calendar second of the target time, while repeating schedules
	 * always store 0.
	 */
	public int getSecond() {
		return mSecond;
	}
	public String getSoundName() {
		return mSoundName;
	}
	public String getTitle() {
		return mTitle;
	}
	public String getUserInfo() {
		return mUserInfo;
	}
	public boolean isRepeat() {
		return mIsRepeat;
	}
	public void setDayOfWeek(int dayOfWeek) {
		this.mDayOfWeek = dayOfWeek;
	}
	public void setHour(int hour) {
		this.mHour = hour;
	}
	public void setIsRepeat(boolean isRepeat) {
		this.mIsRepeat = isRepeat;
	}
	public void setMessage(String message) {
		this.mMessage = message;
	}
	public void setMinutes(int minutes) {
		this.mMinutes = minutes;
	}
	public void setSecond(int second) {
		this.mSecond = second;
	}
	public void setSoundName(String soundName) {
		this.mSoundName = soundName;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public void setUserInfo(String userInfo) {
		this.mUserInfo = userInfo;
	}


	private int    mDayOfWeek;
	private int    mHour;
	private boolean mIsRepeat;
	private String mMessage;
	private int    mMinutes;
	private int    mSecond;
	private String mSoundName;
	private String mTitle;
	private String mUserInfo;
}
