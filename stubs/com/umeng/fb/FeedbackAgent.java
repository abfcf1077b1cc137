package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the feedback service: it records how often its feedback screen was asked for.
 */
public class FeedbackAgent {
	private static int feedbackRequests;

	public FeedbackAgent(Context context) {
	}

	public static int getFeedbackRequests() {
		return feedbackRequests;
	}

	/**
	 * Counts; Umeng's opens the feedback screen.
	 */
	public void startFeedbackActivity() {
		feedbackRequests++;
	}
}
