/*
 * Defines the fixed string names for session boundaries, idle periods and app events, so that
 * every caller tags an event with the same spelling.
 */
package com.tallavex.android;

public class TallavexSessionEvents 
{
	/**
	 * Start and end come in pairs, for both whole sessions and idle spans.
	 */
	public static final String SESSION_START = "BGO_APP_SESSION_START";
	public static final String SESSION_END = "BGO_APP_SESSION_END";
	public static final String SESSION_IDLE_START = "BGO_APP_IDLE_START";
	public static final String SESSION_IDLE_END = "BGO_APP_IDLE_END";
	
	/**
	 * These event kinds cover errors, page views, searches and the start and stop of video
	 * playback.
	 */
	public static final String EVENT_ERROR = "BGO_APP_ERROR";
	public static final String EVENT_PAGEVIEW = "BGO_APP_PAGEVIEW";
	public static final String EVENT_SEARCH = "BGO_APP_SEARCH";
	public static final String EVENT_VIDEOSTART = "BGO_APP_VIDEO_START";
	public static final String EVENT_VIDEOSTOP = "BGO_APP_VIDEO_STOP";
	
}
