/*
 * Runnable that calls PostEvents on the agent's logger with its two flags. The one-argument
 * constructor uses notCurrentProfile false and closeDatabase true.
 */
package com.tallavex.android;

final class TallavexPoster implements Runnable {

	private TallavexAgent _tallavexAgent;
	private boolean _notCurrentProfile;
	private boolean _closeDatabase;
	
	TallavexPoster(TallavexAgent tallavexAgent) {
		this(tallavexAgent, false, true);
	}	
	
	TallavexPoster(TallavexAgent tallavexAgent, boolean notCurrentProfile, boolean closeDatabase) {
		_tallavexAgent = tallavexAgent;
		_notCurrentProfile = notCurrentProfile;
		_closeDatabase = closeDatabase;
	}
	
	public final void run() {
		_tallavexAgent.tallavexLogger.PostEvents(_notCurrentProfile, _closeDatabase);
	}
}
