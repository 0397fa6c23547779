/*
 * Records analytics events against a device profile and sends them over HTTP to a configurable
 * URL. InitLogger must run first: it stores the context, telephony manager and network info, fills
 * in a default version and user id, takes a location, and then builds either the database store or
 * the in-memory profile and event list. LogEvent and its public wrappers append to that store. The
 * public PostEvents reads events back per profile and hands each batch to the private PostEvents,
 * which builds the JSON and posts it. A later location fix arriving through onLocationChanged is
 * written into the same store.
 */
package com.tallavex.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects analytics events for one device profile and posts the profile as a single JSON object,
 * with the events under "Events". With offline storage, profiles and events live in
 * TallavexDatabaseStorage; otherwise they are held in memory. Location is listened for only until the
 * first fix arrives.
 */
public class TallavexLogger implements LocationListener {

	// -------------------------------------------------------------------------------
	// Logger Settings
	// -------------------------------------------------------------------------------

	private boolean _logEvents = TallavexConstants.SETTING_LOGEVENTS;
	/**
	 * Copied into the profile as its session restart time when InitLogger runs, so later changes
	 * reach only profiles built afterwards.
	 */
	private int _sessionResumePeriod = TallavexConstants.SETTING_SESSION_RESUME_PERIOD;
	/**
	 * Left null until InitLogger, which then fills it from the package info unless a caller set it
	 * first.
	 */
	private String _applicationVersion;
	private String _applicationType = "";
	private String _applicationChannel = "";
	/**
	 * When still null at InitLogger, this becomes the Android ID and the SIM operator joined by "
	 * - ".
	 */
	private String _userId;

	/**
	 * Read by InitLogger to pick which store to build, and by LogEvent, PostEvents and
	 * UpdateLocation to pick which store to use. It should therefore be set before InitLogger and
	 * then left alone.
	 */
	private boolean _useOfflineStorage = TallavexConstants.SETTING_USEOFFLINESTORAGE;
	/**
	 * Handed to the database store once, inside InitLogger.
	 */
	private boolean _persistDatabaseConnection = TallavexConstants.SETTING_PERSIST_DATABASE_CONNECTION;

	/**
	 * Read on every post, so a change takes effect on the next post.
	 */
	private String _postURL = TallavexConstants.SETTING_POST_URL;

	/**
	 * Gates both GetLocation and EndLocationUpdates.
	 */
	private boolean _findLocation = TallavexConstants.SETTING_LOCATION_FIND;

	/**
	 * When false, LogEvent stores nothing and returns -1, and the private PostEvents sends nothing
	 * and returns false.
	 */
	public void LogEvents(boolean logEvents) {
		_logEvents = logEvents;
	}

	public boolean LogEvents() {
		return _logEvents;
	}

	public void UseOfflineStorage(boolean useOfflineStorage) {
		_useOfflineStorage = useOfflineStorage;
	}

	public boolean UseOfflineStorage() {
		return _useOfflineStorage;
	}

	public void SessionResumePeriod(int sessionResumePeriod) {
		_sessionResumePeriod = sessionResumePeriod;
	}

	public int SessionResumePeriod() {
		return _sessionResumePeriod;
	}

	public void ApplicationVersion(String applicationVersion) {
		_applicationVersion = applicationVersion;
	}

	public String ApplicationVersion() {
		return _applicationVersion;
	}

	public void ApplicationType(String applicationType) {
		_applicationType = applicationType;
	}

	public String ApplicationType() {
		return _applicationType;
	}

	public void ApplicationChannel(String applicationChannel) {
		_applicationChannel = applicationChannel;
	}

	public String ApplicationChannel() {
		return _applicationChannel;
	}

	public void UserId(String userId) {
		_userId = userId;
	}

	public String UserId() {
		return _userId;
	}

	public boolean PersistDatabaseConnection() {
		return _persistDatabaseConnection;
	}

	public void PersistDatabaseConnection(boolean persistDatabaseConnection) {
		_persistDatabaseConnection = persistDatabaseConnection;
	}

	public void PostURL(String postURL) {
		_postURL = postURL;
	}

	public String PostURL() {
		return _postURL;
	}

	public void FindLocation(boolean findLocation) {
		_findLocation = findLocation;
	}

	public boolean FindLocation() {
		return _findLocation;
	}

	// -------------------------------------------------------------------------------
	// Profile
	// -------------------------------------------------------------------------------

	private TallavexProfile _tallavexProfile;
	/**
	 * Created only on the offline-storage path of InitLogger. _tallavexProfile and _appEvents are
	 * created only on the other path.
	 */
	private TallavexDatabaseStorage _tallavexDatabaseStorage;

	/**
	 * Sets up the single profile for this run. It must be called before any LogEvent or
	 * PostEvents, since those read the store and telephony fields set here.
	 */
	public void InitLogger(Context applicationContext, String userAgent, String applicationId,
			TelephonyManager telephonyManager, NetworkInfo networkInfo) {
		double locationLatitude;
		double locationLongitude;
		double locationAltitude;
		float locationAccuracy;

		// These zeros are what the profile records when no last known location is available.
		locationLatitude = 0;
		locationLongitude = 0;
		locationAltitude = 0;
		locationAccuracy = 0;

		_applicationContext = applicationContext;
		_applicationId = applicationId;
		_userAgent = userAgent;

		_telephonyManager = telephonyManager;
		_networkInfo = networkInfo;

		// GetApplicationVersion reads _applicationContext, so it must run after the context is
		// stored above.
		if (_applicationVersion == null) {
			_applicationVersion = GetApplicationVersion();
		}

		// For example, an Android ID "abc" and a SIM operator "12345" give the user id "abc -
		// 12345".
		if (_userId == null) {
			_userId = Settings.Secure.getString(applicationContext.getContentResolver(),
					Settings.Secure.ANDROID_ID)
					+ " - " + _telephonyManager.getSimOperator();
		}

		// GetLocation also sets _locationSource and registers this object for updates. It has to
		// run before the profile is built, because the profile takes _locationSource as an
		// argument.
		Location location = GetLocation();
		if (location != null) {
			locationAccuracy = location.getAccuracy();
			locationLatitude = location.getLatitude();
			locationLongitude = location.getLongitude();
			locationAltitude = location.getAltitude();
		}

		if (_useOfflineStorage) {
			_tallavexDatabaseStorage = new TallavexDatabaseStorage(_applicationContext);
			_tallavexDatabaseStorage.PersistDatabaseConnection(_persistDatabaseConnection);
			_tallavexDatabaseStorage.LogProfile(TallavexConstants.SDK_TYPE,
					TallavexConstants.SDK_VERSION, _applicationId,
					_applicationType, _applicationChannel, _applicationVersion, _userId,
					_sessionResumePeriod, ConnectionType(), IsRoaming(), _locationSource,
					locationAltitude, locationLatitude, locationLongitude, locationAccuracy,
					_telephonyManager.getNetworkOperator(), _telephonyManager.getNetworkOperatorName(),
					_telephonyManager.getSimCountryIso(), _telephonyManager.getSimOperator(),
					TallavexConstants.DEVICE_BUILD_BRAND, TallavexConstants.DEVICE_BUILD_DEVICE,
					TallavexConstants.DEVICE_BUILD_MODEL, TallavexConstants.DEVICE_BUILD_PRODUCT,
					TallavexConstants.DEVICE_BUILD_VERSION, TallavexConstants.DEVICE_BUILD_ID,
					_telephonyManager.getNetworkType());
		} else {
			// The in-memory profile keeps its id at the default 0, because this constructor does
			// not set one.
			_tallavexProfile = new TallavexProfile(TallavexConstants.SDK_TYPE,
					TallavexConstants.SDK_VERSION, _applicationId,
					_applicationType, _applicationChannel, _applicationVersion, _userId,
					_sessionResumePeriod, ConnectionType(), IsRoaming(), _locationSource,
					locationAltitude, locationLatitude, locationLongitude, locationAccuracy,
					_telephonyManager.getNetworkOperator(), _telephonyManager.getNetworkOperatorName(),
					_telephonyManager.getSimCountryIso(), _telephonyManager.getSimOperator(),
					TallavexConstants.DEVICE_BUILD_BRAND, TallavexConstants.DEVICE_BUILD_DEVICE,
					TallavexConstants.DEVICE_BUILD_MODEL, TallavexConstants.DEVICE_BUILD_PRODUCT,
					TallavexConstants.DEVICE_BUILD_VERSION, TallavexConstants.DEVICE_BUILD_ID,
					_telephonyManager.getNetworkType());
			_appEvents = new ArrayList<TallavexEvent>();
		}
	}

	// -------------------------------------------------------------------------------
	// Events
	// -------------------------------------------------------------------------------

	private ArrayList<TallavexEvent> _appEvents;
	/**
	 * All set by InitLogger and read by the logging, posting and connection methods below.
	 */
	private Context _applicationContext;
	private String _applicationId;
	private String _userAgent;
	private TelephonyManager _telephonyManager;
	private NetworkInfo _networkInfo;

	/**
	 * Returns true if any batch was posted. On the database path that means at least one profile's
	 * events; on the in-memory path it means the single batch. notCurrentProfile is passed
	 * straight to GetProfilesForPost. closeDatabase closes the database after the loop, whatever
	 * the result of the posts.
	 */
	public boolean PostEvents(boolean notCurrentProfile, boolean closeDatabase) {

		boolean returnValue;
		List<TallavexProfile> postProfiles;

		returnValue = false;
		if (_useOfflineStorage) {
			postProfiles = _tallavexDatabaseStorage.GetProfilesForPost(notCurrentProfile);

			for (TallavexProfile tallavexProfile : postProfiles) {
				ArrayList<TallavexEvent> postEvents;

				// Each profile is posted separately, with its own device JSON and only its own
				// events.
				postEvents = _tallavexDatabaseStorage.GetEventsForPost(tallavexProfile.ProfileId());
				if (postEvents.size() > 0) {
					if (PostEvents(tallavexProfile, postEvents)) {
						// The id passed is the EventId of the last event in the batch. On a failed
						// post nothing is marked, so the same events are read again next time.
						_tallavexDatabaseStorage.UpdateEventsPosted(tallavexProfile.ProfileId(), postEvents.get(postEvents.size() - 1).EventId());
						returnValue = true;
					}
				} else {
					// A profile with no pending events has its posted events deleted, unless it is
					// the profile still in use.
					if (tallavexProfile.ProfileId() != _tallavexDatabaseStorage.ProfileId()) {
						_tallavexDatabaseStorage.DeleteEventsPosted(tallavexProfile.ProfileId());
					}
				}
			}

			if (closeDatabase) {
				_tallavexDatabaseStorage.CloseDatabase();
			}
		} else {
			ArrayList<TallavexEvent> postEvents;

			// The post sends a copy, so events logged meanwhile don't change the list it reads,
			// and only the events it sent leave the list.
			synchronized (_appEvents) {
				postEvents = new ArrayList<TallavexEvent>(_appEvents);
			}
			// The network call runs outside the lock, so LogEvent can keep adding events while a
			// post is in flight.
			returnValue = PostEvents(_tallavexProfile, postEvents);
			if (returnValue) {
				synchronized (_appEvents) {
					_appEvents.removeAll(postEvents);
				}
			}
		}

		return returnValue;
	}

	/**
	 * Synchronized on the logger, the same monitor as onLocationChanged, so overlapping posts run
	 * one after another and a location update waits for a post to finish.
	 */
	private synchronized boolean PostEvents(TallavexProfile tallavexProfile,
			ArrayList<TallavexEvent> appEvents) {
		boolean returnValue;
		HttpPost httpPost;
		DefaultHttpClient httpClient;

		returnValue = false;
		// Any exception, whether from the network, JSON or the response body, yields false, and
		// the caller then keeps the events.
		try {
			// Only post when not roaming, unless connected over wifi
			if (_logEvents
					&& (_telephonyManager.isNetworkRoaming() == false || IsWifiConnection())) {
				// A new client is created for every post.
				httpClient = new DefaultHttpClient();

				httpPost = new HttpPost(_postURL);
				httpPost.setHeader("Content-Type", "application/json");
				// The header is added only for a non-empty agent string.
				if (_userAgent != null && !_userAgent.equals("")) {
					httpPost.addHeader("User-Agent", _userAgent);
				}

				// GetDeviceProfile returns a fresh object, so adding "Events" here leaves the
				// profile unchanged. An empty batch posts "Events": [].
				JSONObject postJSONObject = tallavexProfile.GetDeviceProfile();
				JSONArray postEvents = new JSONArray();
				for (TallavexEvent tallavexEvent : appEvents) {
					postEvents.put(tallavexEvent.GetEventDetails());
				}
				postJSONObject.put("Events", postEvents);

				httpPost.setEntity(new StringEntity(postJSONObject.toString(), "UTF-8"));

				HttpResponse response = httpClient.execute(httpPost);
				String responseMessage = EntityUtils.toString(response.getEntity());
				// Success is decided by the start of the response body alone; the HTTP status code
				// is not read.
				returnValue = responseMessage.startsWith(TallavexConstants.POST_RESPONSE_SUCCESS);
			}
		} catch (Exception e) {
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Builds, without sending, the same JSON a post would send for the database profile currently
	 * in use. It relies on the database store, so it applies only when offline storage was enabled
	 * at InitLogger.
	 */
	public String viewBatch() {
		TallavexProfile tallavexProfile = null;
		ArrayList<TallavexEvent> appEvents = null;

		List<TallavexProfile> postProfiles = _tallavexDatabaseStorage.GetProfilesForPost(false);

		// The loop stops at the profile whose id matches the store's current profile id.
		for (TallavexProfile profile : postProfiles) {
			tallavexProfile = profile;
			if (tallavexProfile.ProfileId() == _tallavexDatabaseStorage.ProfileId()) {
				appEvents = _tallavexDatabaseStorage.GetEventsForPost(tallavexProfile.ProfileId());
				break;
			}
		}

		JSONObject postJSONObject = tallavexProfile.GetDeviceProfile();
		JSONArray postEvents = new JSONArray();
		for (TallavexEvent tallavexEvent : appEvents) {
			postEvents.put(tallavexEvent.GetEventDetails());
		}

		try {
			postJSONObject.put("Events", postEvents);
		} catch (Exception e) {
		}

		return postJSONObject.toString();
	}

	/**
	 * Prefers versionName and falls back to versionCode; for example, a null versionName with
	 * versionCode 7 gives "7". If versionName is empty and versionCode is 0, that empty or null
	 * versionName is returned as it is.
	 */
	private String GetApplicationVersion() {
		String returnValue;

		returnValue = TallavexConstants.UNKNOWN_VERSION;
		try {
			PackageInfo packageInfo = _applicationContext.getPackageManager().getPackageInfo(
					_applicationContext.getPackageName(), 0);
			returnValue = packageInfo.versionName;
			if ((returnValue == null || returnValue.equals("")) && packageInfo.versionCode != 0) {
				returnValue = Integer.toString(packageInfo.versionCode);
			}
		} catch (Exception e) {
			// A lookup failure gives UNKNOWN_VERSION and records an internal warning event.
			returnValue = TallavexConstants.UNKNOWN_VERSION;
			LogInternalErrorWarning(e);
		}

		return returnValue;
	}

	// -------------------------------------------------------------------------------
	// Connection
	// -------------------------------------------------------------------------------

	private int ConnectionType() {
		// The NetworkInfo is captured at InitLogger, so this is the connection type at that
		// moment, or -1 when none was given.
		if (_networkInfo == null) {
			return -1;
		} else {
			return _networkInfo.getType();
		}
	}

	private boolean IsRoaming() {
		// Unlike ConnectionType, this asks the telephony manager on every call.
		return _telephonyManager.isNetworkRoaming();
	}

	private boolean IsWifiConnection() {
		// A value of -1 never counts as wifi, so a roaming device with no NetworkInfo does not
		// post.
		if (ConnectionType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}

	// -------------------------------------------------------------------------------
	// LogEvent
	// -------------------------------------------------------------------------------

	private int LogEvent(String eventName, int errorLevel, String eventValue, String eventDetail,
			String errorId, Hashtable<String, String> eventParameters) {

		int returnValue;
		Date eventTime;
		Date eventLocalTime;        

		// Stays -1 when logging is off. Otherwise it is whatever the database store returns, or
		// the in-memory list size after the add; a list holding 3 events returns 4.
		returnValue = -1;

		// Each event carries two timestamps: a UTC one and one from the device clock.
		eventTime = TallavexStatic.GetUTCDate();
		eventLocalTime = new Date(System.currentTimeMillis());

		List<BasicNameValuePair> eventParametersPairs = null;

		if (_logEvents) {			                
			// A null or empty table gives a null pair list. Pairs follow the Hashtable key
			// enumeration, which has no set order.
			if (eventParameters != null && eventParameters.isEmpty() == false) {
				String eventParameterName;
				Enumeration<String> eventParameterEnumerator;

				eventParametersPairs = new ArrayList<BasicNameValuePair>();
				eventParameterEnumerator = eventParameters.keys();
				while (eventParameterEnumerator.hasMoreElements()){
					eventParameterName = eventParameterEnumerator.nextElement();
					eventParametersPairs.add(new BasicNameValuePair(eventParameterName, eventParameters.get(eventParameterName).toString()));
				}
	        }                            

			if (_useOfflineStorage) {
				returnValue = _tallavexDatabaseStorage.LogEvent(ConnectionType(),
						_telephonyManager.getNetworkType(), errorLevel, eventName, eventDetail,
						eventValue, errorId, eventTime, eventLocalTime, eventParametersPairs);
			} else {
				// Locks the same list PostEvents copies from, so an add never interleaves with the
				// copy or with removeAll.
				synchronized (_appEvents) {
					// The event id is the list size before the add, so ids count up from 0. After
					// a successful post empties the list, the next event gets 0 again.
					_appEvents.add(new TallavexEvent(_appEvents.size(), ConnectionType(),
							_telephonyManager.getNetworkType(), errorLevel, eventName, eventDetail,
							eventValue, errorId, eventTime, eventLocalTime, eventParametersPairs));
					returnValue = _appEvents.size();
				}
			}
		}

		return returnValue;
	}

	public int LogEvent(String eventName, String eventValue, String eventDetail,
			Hashtable<String, String> eventParameters) {
		// Plain events carry ERROR_NONE and an empty error id.
		return LogEvent(eventName, TallavexConstants.ERROR_NONE, eventValue, eventDetail, "", eventParameters);
	}

	public int LogEventStart(String eventValue, String eventDetail,
			Hashtable<String, String> eventParameters) {
		return LogEvent(TallavexSessionEvents.SESSION_START, eventValue, eventDetail, eventParameters);
	}

	public int LogEventEnd(String eventValue, String eventDetail,
			Hashtable<String, String> eventParameters) {
		return LogEvent(TallavexSessionEvents.SESSION_END, eventValue, eventDetail, eventParameters);
	}

	public int LogEventError(String errorId, String errorClass, String message,
			Hashtable<String, String> eventParameters) {
		// The error class is stored as the event value and the message as the event detail.
		return LogEvent(TallavexSessionEvents.EVENT_ERROR, TallavexConstants.ERROR_USER, errorClass, message, errorId, eventParameters);
	}

	public int LogInternalErrorCritical(Exception ex) {
		return LogInternalError(ex, TallavexConstants.ERROR_INTERNAL_CRITICAL);
	}

	public int LogInternalErrorWarning(Exception ex) {
		return LogInternalError(ex, TallavexConstants.ERROR_INTERNAL_WARNING);
	}

	private int LogInternalError(Exception ex, int errorLevel) {
		// Internal errors have an empty event name, with the exception message as the value and
		// the full stack trace as the detail.
		return LogEvent("", errorLevel, ex.getMessage(), Arrays.toString(ex.getStackTrace()), "", null);
	}

	// -------------------------------------------------------------------------------
	// Location
	// -------------------------------------------------------------------------------
	private String _locationSource = "";
	/**
	 * Non-null only while this object is registered for location updates.
	 */
	private LocationManager _locationManager;

	/**
	 * Runs only when location finding is on and either location permission is granted. Fine
	 * permission selects fine accuracy and the GPS source; coarse alone selects coarse accuracy
	 * and the cell source. It returns the provider's last known location, which may be null, and
	 * registers for updates.
	 */
	private Location GetLocation() {
		Location returnValue = null;

		if (_findLocation
				&& (_applicationContext
						.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || _applicationContext
						.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			_locationManager = (LocationManager) _applicationContext
					.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			if (_applicationContext
					.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				_locationSource = TallavexConstants.LOCATION_GPS;
			} else {
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
				_locationSource = TallavexConstants.LOCATION_CELL;
			}
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(false);

			// With true, only enabled providers are considered. A null result means no location
			// and no listener.
			String provider = _locationManager.getBestProvider(criteria, true);

			if (provider != null) {
				returnValue = _locationManager.getLastKnownLocation(provider);
				_locationManager.requestLocationUpdates(provider, TallavexConstants.LOCATION_MANAGER_MIN_TIME,
						TallavexConstants.LOCATION_MANAGER_MIN_DISTANCE, this);
			}
		}

		return returnValue;
	}

	public void EndLocationUpdates() {
		if (_findLocation && _locationManager != null) {
			_locationManager.removeUpdates(this);
			// Setting the manager to null makes repeat calls do nothing.
			_locationManager = null;
		}
	}

	private void UpdateLocation(Location location) {

		// Updates are removed before the fix is stored, so later callbacks do not overwrite this
		// first fix.
		EndLocationUpdates();
		if (_useOfflineStorage) {
			_tallavexDatabaseStorage.UpdateProfileLocation(_locationSource,
					location.getLatitude(), location.getLongitude(), location.getAltitude(),
					location.getAccuracy());
		} else {
			// The source recorded is the one GetLocation chose from the granted permission.
			_tallavexProfile.LocationSource(_locationSource);
			_tallavexProfile.LocationLatitude(location.getLatitude());
			_tallavexProfile.LocationLongitude(location.getLongitude());
			_tallavexProfile.LocationAccuracy(location.getAccuracy());
			_tallavexProfile.LocationAltitude(location.getAltitude());
		}
	}

	public synchronized void onLocationChanged(Location location) {
		UpdateLocation(location);
	}

	/**
	 * These three callbacks do nothing but are required by LocationListener.
	 */
	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
