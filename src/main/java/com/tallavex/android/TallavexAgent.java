package com.tallavex.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.util.Hashtable;

public class TallavexAgent
{
	/**
	 * This is eagerly created the first time the class is touched, so any static call also starts
	 * the background HandlerThread.
	 */
	private static final TallavexAgent _tallavexAgent = new TallavexAgent();

	public TallavexLogger tallavexLogger;
	
	private static String _userAgent = null;


	/**
	 * This flag and the next have no initialiser on purpose. Static initialisers run in textual
	 * order after the constructor above has set them to true, so an initialiser here would
	 * overwrite that default.
	 */
	private static boolean _postOnEndSession;
	private static boolean _postOnEndSessionAsync;

	/**
	 * All TallavexPoster jobs run one at a time on this single background thread, in the order they
	 * were posted.
	 */
	private final Handler _handlerLooper;

	private TallavexAgent()
	{
		tallavexLogger = new TallavexLogger();

		_postOnEndSession = true;
		_postOnEndSessionAsync = true;

		HandlerThread thread = new HandlerThread("TallavexAgent");
		thread.start();

		_handlerLooper = new Handler(thread.getLooper());
	}

	/**
	 * Allow Tallavex Analytics to log events to Console
	 * @param logEvents
	 */
	public static void setLogEnabled(final boolean logEvents)
	{
		// All settings are held by the single shared logger, so they apply to every session in the
		// process.
		_tallavexAgent.tallavexLogger.LogEvents(logEvents);
	}

	/**
	 * Are events being logged to console
	 * @return logging
	 */
	public static boolean getLogEnabled()
	{
		return _tallavexAgent.tallavexLogger.LogEvents();
	}

	/**
	 * Allow database connection to persist
	 * @param persistDatabaseConnection
	 */
	public static void setPersistDatabaseConnection(final boolean persistDatabaseConnection)
	{
		_tallavexAgent.tallavexLogger.PersistDatabaseConnection(persistDatabaseConnection);
	}

	/**
	 * Is database connection held open
	 * @return is connected a persistent database connection
	 */
	public static boolean getPersistDatabaseConnection()
	{
		return _tallavexAgent.tallavexLogger.PersistDatabaseConnection();
	}

	/**
	 * Session continuation period
	 * @param continueSessionSeconds
	 */
	public static void setContinueSessionSeconds( final int continueSessionSeconds )
	{
		// The value is in seconds. It also sets the delay of the asynchronous post in endSession.
		_tallavexAgent.tallavexLogger.SessionResumePeriod(continueSessionSeconds);
	}

	/**
	 * Session continuation period
	 * @return period in seconds
	 */
	public static int getContinueSessionSeconds( )
	{
		return _tallavexAgent.tallavexLogger.SessionResumePeriod();
	}

	/**
	 * Whether tracking data is stored offline
	 * @param useOfflineStorage
	 */
	public static void setUseOfflineStorage( final boolean useOfflineStorage )
	{
		_tallavexAgent.tallavexLogger.UseOfflineStorage( useOfflineStorage );
	}

	/**
	 * Whether tracking data is stored offline
	 * @return is offline storage enabled
	 */
	public static boolean getUseOfflineStorage(  )
	{
		return _tallavexAgent.tallavexLogger.UseOfflineStorage(  );
	}

	/**
	 * Provided version string of application
	 * @param applicationVersion
	 */
	public static void setApplicationVersion( final String applicationVersion )
	{
		_tallavexAgent.tallavexLogger.ApplicationVersion( applicationVersion );
	}

	/**
	 * Provided version string of application
	 * @return version string
	 */
	public static String getApplicationVersion(  )
	{
		return _tallavexAgent.tallavexLogger.ApplicationVersion(  );
	}

	/**
	 * Provided user Id
	 * @param userId
	 */
	public static void setUserId( final String userId )
	{
		_tallavexAgent.tallavexLogger.UserId( userId );
	}

	/**
	 * Provided user Id
	 * @return user Id
	 */
	public static String getUserId(  )
	{
		return _tallavexAgent.tallavexLogger.UserId(  );
	}

	/**
	 * Post URL
	 * @param postURL
	 */
	public static void setPostURL( final String postURL )
	{
		_tallavexAgent.tallavexLogger.PostURL( postURL );
	}

	/**
	 * Post URL
	 * @return post URL
	 */
	public static String getPostURL(  )
	{
		return _tallavexAgent.tallavexLogger.PostURL(  );
	}

	/**
	 * Tallavex Application Type
	 * @param applicationType
	 */
	public static void setApplicationType( final String applicationType )
	{
		_tallavexAgent.tallavexLogger.ApplicationType( applicationType );
	}

	/**
	 * Tallavex Application Type
	 * @return Tallavex Application Type 
	 */
	public static String getApplicationType(  )
	{
		return _tallavexAgent.tallavexLogger.ApplicationType(  );
	}

	/**
	 * Tallavex Application Channel
	 * @param applicationChannel
	 */
	public static void setApplicationChannel( final String applicationChannel )
	{
		_tallavexAgent.tallavexLogger.ApplicationChannel( applicationChannel );
	}

	/**
	 * Tallavex Application Channel
	 * @return Tallavex Application Channel 
	 */
	public static String getApplicationChannel(  )
	{
		return _tallavexAgent.tallavexLogger.ApplicationChannel(  );
	}

	/**
	 * Whether to send location information
	 * @param findLocation
	 */
	public static void setFindLocation( final boolean findLocation )
	{
		_tallavexAgent.tallavexLogger.FindLocation(findLocation);
	}

	/**
	 * Whether to send location information
	 * @return whether to send location information or not
	 */
	public static boolean getFindLocation(  )
	{
		return _tallavexAgent.tallavexLogger.FindLocation(  );
	}

	/**
	 * Whether events are posted on onEndSession, default is true
	 * @return post on end session
	 */
	public static boolean getPostOnEndSession( )
	{
		return _postOnEndSession;
	}

	/**
	 * This is read when onEndSession runs, so a change affects the next session end only.
	 */
	public static void setPostOnEndSession( final boolean postOnEndSession )
	{
		_postOnEndSession = postOnEndSession;
	}

	/**
	 * Whether events posted on onEndSession are sent asynchronously, default is true
	 * @return post on end session asynchronously
	 */
	public static boolean getPostOnEndSessionAsync( )
	{
		return _postOnEndSessionAsync;
	}

	/**
	 * This only matters while post on end session is true.
	 */
	public static void setPostOnEndSessionAsync( final boolean postOnEndSessionAsync )
	{
		_postOnEndSessionAsync = postOnEndSessionAsync;
	}

	/**
	 * Force sending of batch of events
	 */
	public static void postEvents( )
	{
		// Returns immediately. The batch is sent on the background thread.
		_tallavexAgent.postEventNow();
	}

	private void postEventNow( )
	{
		// Queued on the background thread and returns at once. It runs after any jobs already
		// queued there.
		_handlerLooper.post( new TallavexPoster(this, false, false) );
	}

	/**
	 * Start Tallavex Client Side Logging Session
	 * @param applicationContext
	 * @param apiKey
	 */
	public static void onStartSession( final Context applicationContext, final String apiKey )
	{
		TallavexAgent.onStartSession(applicationContext, apiKey, null);
	}

	/**
	 * Start Tallavex Client Side Logging Session
	 * @param applicationContext
	 * @param apiKey
	 * @param eventParameters
	 */
	public static void onStartSession( final Context applicationContext, final String apiKey, Hashtable< String, String > eventParameters )
	{
		// Start events default value and detail to empty strings, while the onEvent overloads
		// default them to null.
		onStartSession(applicationContext, apiKey, "", "", eventParameters);
	}

	/**
	 * Start Tallavex Client Side Logging Session
	 * @param applicationContext
	 * @param apiKey
	 * @param eventValue
	 * @param eventDetail
	 * @param eventParameters
	 */
	public static void onStartSession( final Context applicationContext, final String apiKey, final String eventValue, final String eventDetail, final Hashtable< String, String > eventParameters )
	{
		// check parameters
		if ( applicationContext == null )
		{
			throw new NullPointerException("Null context");
		}

		// A null or empty key is thrown to the caller because these checks sit outside the try.
		// Any later failure is only logged.
		if ( ( apiKey == null ) || ( apiKey.length() == 0 ) )
		{
			throw new IllegalArgumentException("Api key not specified");
		}

		try
		{
			// The user agent is read once and cached for the life of the process. Later sessions
			// reuse it without creating another WebView.
			if ( _userAgent == null )
			{
				// This is inside the try, so a failure creating the WebView is logged and the
				// session is not started. It is not thrown to the caller.
				WebView webView = new WebView(applicationContext);
				_userAgent = webView.getSettings().getUserAgentString();
				// The WebView is only needed for its settings and is released as soon as the
				// string has been read.
				webView.destroy();
			}

			_tallavexAgent.startSession( applicationContext, apiKey, eventValue, eventDetail, eventParameters );
		}
		catch ( Exception ex )
		{
			_tallavexAgent.tallavexLogger.LogInternalErrorCritical(ex);
		}
	}

	private void startSession( final Context applicationContext, final String apiKey, final String eventValue, final String eventDetail, final Hashtable< String, String > eventParameters )
	{
		// The logger is initialised before the start event is logged. getActiveNetworkInfo may
		// return null when there is no active network, and that null is passed on as is.
		tallavexLogger.InitLogger(
				applicationContext,
				_userAgent,
				apiKey,
				(TelephonyManager)applicationContext.getSystemService( Context.TELEPHONY_SERVICE ),
				((ConnectivityManager)applicationContext.getSystemService( Context.CONNECTIVITY_SERVICE ) ).getActiveNetworkInfo()
				);

		// log start event
		tallavexLogger.LogEventStart( eventValue, eventDetail, eventParameters );

		// With offline storage off, nothing is posted when the session starts.
		if ( tallavexLogger.UseOfflineStorage() )
		{
			// Posted to the background thread, so onStartSession returns without waiting for it.
			_handlerLooper.post( new TallavexPoster(this, true, false) );
		}
	}
	/**
	 * End Tallavex Client Side Logging Session
	 * @param applicationContext
	 */
	public static void onEndSession( final Context applicationContext )
	{
		onEndSession( applicationContext, null );
	}

	/**
	 * End Tallavex Client Side Logging Session
	 * @param applicationContext
	 * @param eventParameters
	 */
	public static void onEndSession( final Context applicationContext, final Hashtable< String, String > eventParameters )
	{
		// Same empty string defaults as onStartSession.
		onEndSession( applicationContext, "", "", eventParameters );
	}

	/**
	 * End Tallavex Client Side Logging Session
	 * @param applicationContext
	 * @param eventValue
	 * @param eventDetail
	 * @param eventParameters
	 */
	public static void onEndSession( final Context applicationContext, final String eventValue, final String eventDetail, final Hashtable< String, String > eventParameters )
	{
		try
		{
			// Every exception from ending the session is discarded, so the caller gets no signal
			// of failure.
			_tallavexAgent.endSession( applicationContext, eventValue, eventDetail, eventParameters );
		}
		catch ( Exception ex )
		{
			// do nothing
		}
	}

	/**
	 * Logs the end event and stops location updates before deciding whether and how to post.
	 */
	private void endSession( final Context applicationContext, final String eventValue, final String eventDetail, final Hashtable< String, String > eventParameters )
	{
		// log end event
		tallavexLogger.LogEventEnd( eventValue, eventDetail, eventParameters );
		// end location updates
		tallavexLogger.EndLocationUpdates();

		// When false, nothing is posted here, but postEvents can still send the batch later.
		if ( _postOnEndSession )
		{
			// The delay is the session resume period in milliseconds plus 10 seconds, e.g. a 30
			// second period gives 30000 + 10000 = 40000 ms.
			if ( _postOnEndSessionAsync )
			{
				// post after the session resume period has passed
				_handlerLooper.postDelayed( new TallavexPoster(this), (tallavexLogger.SessionResumePeriod() * 1000 + TallavexConstants.POSTDELAY_SESSIONEND) );
			} 
			else
			{
				// This posts synchronously on the caller's thread, so onEndSession blocks until
				// PostEvents returns.
				tallavexLogger.PostEvents(false, true);
			}
		}
	}

	/**
	 * 
	 * @param eventName
	 */
	public static void onEvent( final String eventName )
	{
		onEvent(eventName, null, null, null);
	}

	/**
	 * 
	 * @param eventName
	 * @param eventValue
	 */
	public static void onEvent( final String eventName, final String eventValue )
	{
		onEvent(eventName, eventValue, null, null);
	}

	/**
	 * 
	 * @param eventName
	 * @param eventValue
	 * @param eventDetail
	 */
	public static void onEvent( final String eventName, final String eventValue, final String eventDetail )
	{
		onEvent(eventName, eventValue, eventDetail, null);
	}

	/**
	 * 
	 * @param eventName
	 * @param eventValue
	 * @param eventParameters
	 */
	public static void onEvent( final String eventName, final String eventValue, final Hashtable< String, String > eventParameters )
	{
		onEvent(eventName, eventValue, null, eventParameters);
	}

	/**
	 * 
	 * @param eventName
	 * @param eventValue
	 * @param eventDetail
	 * @param eventParameters
	 */
	public static void onEvent( final String eventName, final String eventValue, final String eventDetail, final Hashtable< String, String > eventParameters )
	{
		// Logging failures are swallowed here and not reported through LogInternalErrorCritical.
		try
		{
			_tallavexAgent.tallavexLogger.LogEvent( eventName, eventValue, eventDetail, eventParameters );
		}
		catch ( Exception ex )
		{
			// do nothing here
		}
	}

	/**
	 * Start an on demand video
	 */
	public static void onDemandVideoStart()
	{
		onDemandVideoStart(null);
	}

	/**
	 * Start an on demand video
	 * @param eventValue
	 */
	public static void onDemandVideoStart( final String eventValue )
	{
		onDemandVideoStart( eventValue, null, null );
	}

	/**
	 * Start an on demand video
	 * @param eventValue
	 * @param eventDetail
	 */
	public static void onDemandVideoStart( final String eventValue, final String eventDetail )
	{
		onDemandVideoStart(eventValue, eventDetail, null);
	}

	/**
	 * Start an on demand video
	 * @param eventValue
	 * @param eventParameters
	 */
	public static void onDemandVideoStart( final String eventValue, final Hashtable< String, String > eventParameters )
	{
		onDemandVideoStart(eventValue, null, eventParameters);
	}

	/**
	 * Start an on demand video
	 * @param eventValue
	 * @param eventDetail
	 * @param eventParameters
	 */
	public static void onDemandVideoStart( final String eventValue, final String eventDetail, Hashtable< String, String > eventParameters )
	{
		try
		{
			// A null table is replaced with a fresh one. Otherwise the caller's own Hashtable is
			// modified in place.
			if ( eventParameters == null )
			{
				eventParameters = new Hashtable< String, String >();
			}

			// This overwrites any BGO_VIDEOTYPE value the caller supplied.
			eventParameters.put(TallavexConstants.VIDEO_PARAMETERNAME, TallavexConstants.VIDEO_ONDEMANDPARAMETER);

			_tallavexAgent.tallavexLogger.LogEvent( TallavexSessionEvents.EVENT_VIDEOSTART, eventValue, eventDetail, eventParameters );
		}
		catch ( Exception ex )
		{
			// do nothing
		}
	}

	/**
	 * Stop an on demand video
	 */
	public static void onDemandVideoStop()
	{
		onDemandVideoStop(null);
	}

	/**
	 * Stop an on demand video
	 * @param eventValue
	 */
	public static void onDemandVideoStop( final String eventValue )
	{
		onDemandVideoStop( eventValue, null, null );
	}

	/**
	 * Stop an on demand video
	 * @param eventValue
	 * @param eventDetail
	 */
	public static void onDemandVideoStop( final String eventValue, final String eventDetail )
	{
		onDemandVideoStop(eventValue, eventDetail, null);
	}

	/**
	 * Stop an on demand video
	 * @param eventValue
	 * @param eventParameters
	 */
	public static void onDemandVideoStop( final String eventValue, final Hashtable< String, String > eventParameters )
	{
		onDemandVideoStop(eventValue, null, eventParameters);
	}

	/**
	 * Stop an on demand video
	 * @param eventValue
	 * @param eventDetail
	 * @param eventParameters
	 */
	public static void onDemandVideoStop( final String eventValue, final String eventDetail, Hashtable< String, String > eventParameters )
	{
		try
		{
			// The caller's table is modified in place unless it is null.
			if ( eventParameters == null )
			{
				eventParameters = new Hashtable< String, String >();
			}

			// This overwrites any BGO_VIDEOTYPE value the caller supplied.
			eventParameters.put(TallavexConstants.VIDEO_PARAMETERNAME, TallavexConstants.VIDEO_ONDEMANDPARAMETER);

			_tallavexAgent.tallavexLogger.LogEvent( TallavexSessionEvents.EVENT_VIDEOSTOP, eventValue, eventDetail, eventParameters );
		}
		catch ( Exception ex )
		{
			// do nothing
		}
	}

	/**
	 * Start a live video
	 */
	public static void onLiveVideoStart()
	{
		onLiveVideoStart(null);
	}

	/**
	 * Start a live video
	 * @param eventValue
	 */
	public static void onLiveVideoStart( final String eventValue )
	{
		onLiveVideoStart( eventValue, null, null );
	}

	/**
	 * Start a live video
	 * @param eventValue
	 * @param eventDetail
	 */
	public static void onLiveVideoStart( final String eventValue, final String eventDetail )
	{
		onLiveVideoStart(eventValue, eventDetail, null);
	}

	/**
	 * Start a live video
	 * @param eventValue
	 * @param eventParameters
	 */
	public static void onLiveVideoStart( final String eventValue, final Hashtable< String, String > eventParameters )
	{
		onLiveVideoStart(eventValue, null, eventParameters);
	}

	/**
	 * Start a live video
	 * @param eventValue
	 * @param eventDetail
	 * @param eventParameters
	 */
	public static void onLiveVideoStart( final String eventValue, final String eventDetail, Hashtable< String, String > eventParameters )
	{
		try
		{
			// The caller's table is modified in place unless it is null.
			if ( eventParameters == null )
			{
				eventParameters = new Hashtable< String, String >();
			}

			// Live start uses the same event name as on demand start and differs only in
			// BGO_VIDEOTYPE.
			eventParameters.put(TallavexConstants.VIDEO_PARAMETERNAME, TallavexConstants.VIDEO_LIVEPARAMETER);

			_tallavexAgent.tallavexLogger.LogEvent( TallavexSessionEvents.EVENT_VIDEOSTART, eventValue, eventDetail, eventParameters );
		}
		catch ( Exception ex )
		{
			// do nothing
		}
	}

	/**
	 * Stop a live video
	 */
	public static void onLiveVideoStop()
	{
		onLiveVideoStop(null);
	}

	/**
	 * Stop a live video
	 * @param eventValue
	 */
	public static void onLiveVideoStop( final String eventValue )
	{
		onLiveVideoStop( eventValue, null, null );
	}

	/**
	 * Stop a live video
	 * @param eventValue
	 * @param eventDetail
	 */
	public static void onLiveVideoStop( final String eventValue, final String eventDetail )
	{
		onLiveVideoStop(eventValue, eventDetail, null);
	}

	/**
	 * Stop a live video
	 * @param eventValue
	 * @param eventParameters
	 */
	public static void onLiveVideoStop( final String eventValue, final Hashtable< String, String > eventParameters )
	{
		onLiveVideoStop(eventValue, null, eventParameters);
	}

	/**
	 * Stop a live video
	 * @param eventValue
	 * @param eventDetail
	 * @param eventParameters
	 */
	public static void onLiveVideoStop( final String eventValue, final String eventDetail, Hashtable< String, String > eventParameters )
	{
		try
		{
			// The caller's table is modified in place unless it is null.
			if ( eventParameters == null )
			{
				eventParameters = new Hashtable< String, String >();
			}

			// Live stop uses the same event name as on demand stop and differs only in
			// BGO_VIDEOTYPE.
			eventParameters.put(TallavexConstants.VIDEO_PARAMETERNAME, TallavexConstants.VIDEO_LIVEPARAMETER);

			_tallavexAgent.tallavexLogger.LogEvent( TallavexSessionEvents.EVENT_VIDEOSTOP, eventValue, eventDetail, eventParameters );
		}
		catch ( Exception ex )
		{
			// do nothing
		}
	}

	/**
	 * Application is idle
	 */
	public static void onIdle()
	{
		onIdle(null);
	}

	/**
	 * Application is idle
	 * @param eventValue
	 */
	public static void onIdle( final String eventValue )
	{
		onIdle( eventValue, null, null );
	}

	/**
	 * Application is idle
	 * @param eventValue
	 * @param eventDetail
	 */
	public static void onIdle( final String eventValue, final String eventDetail )
	{
		onIdle(eventValue, eventDetail, null);
	}

	/**
	 * Application is idle
	 * @param eventValue
	 * @param eventParameters
	 */
	public static void onIdle( final String eventValue, final Hashtable< String, String > eventParameters )
	{
		onIdle(eventValue, null, eventParameters);
	}

	/**
	 * Application is idle
	 * @param eventValue
	 * @param eventDetail
	 * @param eventParameters
	 */
	public static void onIdle( final String eventValue, final String eventDetail, Hashtable< String, String > eventParameters )
	{
		try
		{
			// Unlike the video events, idle events pass the parameters on unchanged, and null is
			// allowed.
			_tallavexAgent.tallavexLogger.LogEvent( TallavexSessionEvents.SESSION_IDLE_START, eventValue, eventDetail, eventParameters );
		}
		catch ( Exception ex )
		{
			// do nothing
		}
	}

	/**
	 * Application resumed from idle
	 */
	public static void onResume()
	{
		onResume(null);
	}

	/**
	 * Application resumed from idle
	 * @param eventValue
	 */
	public static void onResume( final String eventValue )
	{
		onResume(eventValue, null, null);
	}

	/**
	 * Application resumed from idle
	 * @param eventValue
	 * @param eventDetail
	 */
	public static void onResume( final String eventValue, final String eventDetail )
	{
		onResume(eventValue, eventDetail, null);
	}

	/**
	 * Application resumed from idle
	 * @param eventValue
	 * @param eventParameters
	 */
	public static void onResume( final String eventValue, final Hashtable< String, String > eventParameters )
	{
		onResume(eventValue, null, eventParameters);
	}

	/**
	 * Application resumed from idle
	 * @param eventValue
	 * @param eventDetail
	 * @param eventParameters
	 */
	public static void onResume( final String eventValue, final String eventDetail, Hashtable< String, String > eventParameters )
	{
		try
		{
			// Resume logs the end of the idle period started by onIdle.
			_tallavexAgent.tallavexLogger.LogEvent( TallavexSessionEvents.SESSION_IDLE_END, eventValue, eventDetail, eventParameters );
		}
		catch ( Exception ex )
		{
			// do nothing
		}
	}

	/**
	 * Search made
	 */
	public static void onSearch()
	{
		onSearch(null);
	}

	/**
	 * Search made
	 * @param eventValue
	 */
	public static void onSearch( final String eventValue )
	{
		onSearch(eventValue, null, null);
	}

	/**
	 * Search made
	 * @param eventValue
	 * @param eventDetail
	 */
	public static void onSearch( final String eventValue, final String eventDetail )
	{
		onSearch(eventValue, eventDetail, null);
	}

	/**
	 * Search made
	 * @param eventValue
	 * @param eventParameters
	 */
	public static void onSearch( final String eventValue, final Hashtable< String, String > eventParameters )
	{
		onSearch(eventValue, null, eventParameters);
	}

	/**
	 * Search made
	 * @param eventValue
	 * @param eventDetail
	 * @param eventParameters
	 */
	public static void onSearch( final String eventValue, final String eventDetail, Hashtable< String, String > eventParameters )
	{
		try
		{
			_tallavexAgent.tallavexLogger.LogEvent( TallavexSessionEvents.EVENT_SEARCH, eventValue, eventDetail, eventParameters );
		}
		catch ( Exception ex )
		{
			// do nothing 
		}
	}

	/**
	 * Page view
	 */
	public static void onPageView()
	{
		onPageView(null);
	}

	/**
	 * Page view
	 * @param eventValue
	 */
	public static void onPageView( final String eventValue )
	{
		onPageView(eventValue, null, null);
	}

	/**
	 * Page view
	 * @param eventValue
	 * @param eventDetail
	 */
	public static void onPageView( final String eventValue, final String eventDetail )
	{
		onPageView(eventValue, eventDetail, null);
	}

	/**
	 * Page view
	 * @param eventValue
	 * @param eventParameters
	 */
	public static void onPageView( final String eventValue, final Hashtable< String, String > eventParameters )
	{
		onPageView(eventValue, null, eventParameters);
	}

	/**
	 * Page view
	 * @param eventValue
	 * @param eventDetail
	 * @param eventParameters
	 */
	public static void onPageView( final String eventValue, final String eventDetail, Hashtable< String, String > eventParameters )
	{
		try
		{
			_tallavexAgent.tallavexLogger.LogEvent( TallavexSessionEvents.EVENT_PAGEVIEW, eventValue, eventDetail, eventParameters );
		}
		catch ( Exception ex )
		{
			// do nothing
		}
	}

	/**
	 * User error
	 * @param message
	 * @param errorId
	 * @param errorClass
	 */
	public static void onError( final String message, final String errorId, final String errorClass )
	{
		onError(message, errorId, errorClass, null);
	}

	/**
	 * User error
	 * @param message
	 * @param errorId
	 * @param errorClass
	 * @param eventParameters
	 */
	public static void onError( final String message, final String errorId, final String errorClass, final Hashtable< String, String > eventParameters )
	{
		try
		{
			// The argument order differs from this method's signature: errorId and errorClass come
			// first and message comes last.
			_tallavexAgent.tallavexLogger.LogEventError( errorId, errorClass, message, eventParameters );	
		}
		catch ( Exception ex )
		{
			// Unlike the other event methods, failures here are reported. This call sits outside
			// the try, so if it throws, the exception reaches the caller.
			_tallavexAgent.tallavexLogger.LogInternalErrorCritical( ex );
		}
	}

	/**
	 * 
	 * @return current batch of events
	 */
	public static String viewBatch()
	{
		// Delegates to the logger and returns whatever it holds for the current batch.
		return _tallavexAgent.tallavexLogger.viewBatch();
	}
}
