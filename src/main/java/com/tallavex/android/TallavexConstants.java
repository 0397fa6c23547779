/*
 * Holds the fixed values the analytics code shares: defaults, error levels, the timestamp pattern
 * used when posting, device fields read from android.os.Build, and the SQLite text for three
 * tables that hold profiles, events and event parameters. The SQL statements are built once here
 * by string concatenation and cannot run as they stand. Each carries placeholder tokens where a
 * table name or value belongs, several end with "= " and need an id appended, and others bind
 * values through ?. The DATABASE_COLUMN_ names match the column names and aliases those statements
 * read, so a cursor column can be looked up by them.
 */
package com.tallavex.android;

public class TallavexConstants {

	//Application constants
	public static final int SDK_TYPE = 1;
	public static final String SDK_VERSION = "1.2.1";
	public static final String POST_RESPONSE_SUCCESS = "OK";
	public static final String ERROR_TAG = "TALLAVEX_INAPP_ANALYTICS";
	public static final String VIDEO_PARAMETERNAME = "BGO_VIDEOTYPE";
	public static final String VIDEO_LIVEPARAMETER = "LIVE";
	public static final String VIDEO_ONDEMANDPARAMETER = "ONDEMAND";
	public static final long POSTDELAY_SESSIONEND = 10000;
	public static final String UNKNOWN_VERSION = "Unknown";
	/**
	 * These are the full Android permission strings, not short names, so they compare equal to
	 * permission names as the platform reports them.
	 */
	public static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
	public static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
	public static final String LOCATION_CELL = "NETWORK";
	public static final String LOCATION_ASSISTED = "ASSISTED";
	public static final String LOCATION_GPS = "GPS";
	
	//Location constants
	public static final long LOCATION_MANAGER_MIN_TIME = 0;
	/**
	 * The types match the long minTime and float minDistance arguments of
	 * LocationManager.requestLocationUpdates, and zero for both puts no time or distance limit on
	 * updates.
	 */
	public static final float LOCATION_MANAGER_MIN_DISTANCE = 0;
	
	//Error levels
	public static final int ERROR_NONE = 0;
	/**
	 * User errors take a positive level and internal problems a negative one, so the sign alone
	 * separates the two groups, and ERROR_NONE is zero.
	 */
	public static final int ERROR_USER = 1;
	public static final int ERROR_INTERNAL_CRITICAL = -1;
	public static final int ERROR_INTERNAL_WARNING = -2;
	
	//Defaults
	public static final String SETTING_POST_URL = "https://analytics.example/AppAnalytics/";
	public static final boolean SETTING_USEOFFLINESTORAGE = true;
	public static final boolean SETTING_LOGEVENTS = true;
	public static final int SETTING_SESSION_RESUME_PERIOD = 10;
	public static final boolean SETTING_LOCATION_FIND = true;
	public static final boolean SETTING_PERSIST_DATABASE_CONNECTION = true;
	
	//XML datetime format for post
	public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	
	//Automatically populated device values
	public static final String DEVICE_BUILD_BRAND = android.os.Build.BRAND;
	/**
	 * Like DEVICE_BUILD_BRAND above, these are not compile-time constants; they are read from
	 * android.os.Build once, when the class is first initialized.
	 */
	public static final String DEVICE_BUILD_DEVICE = android.os.Build.DEVICE;
	public static final String DEVICE_BUILD_MODEL = android.os.Build.MODEL;
	public static final String DEVICE_BUILD_PRODUCT = android.os.Build.PRODUCT;
	public static final String DEVICE_BUILD_VERSION = android.os.Build.VERSION.RELEASE;
	public static final String DEVICE_BUILD_ID = android.os.Build.ID;
	
	//Database constants
	public static final String DATABASE_NAME = "TallavexAnalytics.db";
	public static final int DATABASE_VERSION = 1;
	/**
	 * Tokens embedded in the SQL below; the text must have them replaced before it is executed,
	 * since [$TABLENAME] in brackets would otherwise name a table literally called that.
	 */
	public static final String DATABASE_TABLE_PLACEHOLDER = "$TABLENAME";
	/**
	 * Used only by DATABASE_DELETEEVENTPARAMETER, to name the events table inside its subquery.
	 */
	public static final String DATABASE_TABLE_JOINPLACEHOLDER = "$TABLEJOINNAME";
	/**
	 * PARAMETER1 appears in DATABASE_DELETEEVENTPARAMETER and DATABASE_UPDATEPROFILELOCATION;
	 * PARAMETER2 to PARAMETER5 appear only in the location update.
	 */
	public static final String DATABASE_PARAMETER1_PLACEHOLDER = "$PARAMETER1";
	public static final String DATABASE_PARAMETER2_PLACEHOLDER = "$PARAMETER2";
	public static final String DATABASE_PARAMETER3_PLACEHOLDER = "$PARAMETER3";
	public static final String DATABASE_PARAMETER4_PLACEHOLDER = "$PARAMETER4";
	public static final String DATABASE_PARAMETER5_PLACEHOLDER = "$PARAMETER5";
	/**
	 * All three table names start with this prefix, and DATABASE_SELECTTABLES depends on it: a
	 * table named without it would not be listed.
	 */
	public static final String DATABASE_TABLENAMEPREFIX = "InApp";
	/**
	 * Lists table names only, for example InAppProfiles, InAppEvents and InAppEventParameters once
	 * they have been created.
	 */
	public static final String DATABASE_SELECTTABLES = "SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'InApp%'";
	/**
	 * Returns every profile except the one whose id is bound to ?, posted or not, since
	 * profilePosted is neither filtered nor selected; _id comes back under the alias profileId.
	 */
	public static final String DATABASE_SELECTPOSTPROFILES = "SELECT _id as profileId, sdkType, sdkVersion, applicationId, applicationType, applicationChannel, applicationVersion, userId, sessionRestartTime, connectionType, isRoaming, locationSource, locationAltitude, locationLatitude, locationLongitude, locationAccuracy, operator, operatorName, operatorCountryIso, simOperator, brand, device, model, product, version, buildId, operatorConnectionType FROM [" + DATABASE_TABLE_PLACEHOLDER + "] WHERE _id != ?";
	/**
	 * Only events still flagged eventPosted = 0 for one bound profile id are returned; the table's
	 * location columns are not selected.
	 */
	public static final String DATABASE_SELECTPOSTEVENTS = "SELECT _id as eventId, profileId, eventName, eventDetail, eventValue, errorId, eventTime, eventLocalTime, connectionType, operatorConnectionType, errorLevel FROM [" + DATABASE_TABLE_PLACEHOLDER + "] WHERE eventPosted = 0 AND profileId = ?";
	/**
	 * Parameter rows have no posted flag, so they are fetched by event id alone and are removed
	 * only through DATABASE_DELETEEVENTPARAMETER.
	 */
	public static final String DATABASE_SELECTPOSTEVENTPARAMETERS = "SELECT _id as eventParameterId, eventId, eventName, eventValue FROM [" + DATABASE_TABLE_PLACEHOLDER + "] WHERE eventId = ?";
	/**
	 * PARAMETER1 to PARAMETER4 are pasted unquoted as numbers and PARAMETER5 inside quotes as
	 * text, and the profile id is appended after "= "; for example 1.5, 2.5, 0, 10, GPS and id 3
	 * give "... locationSource = 'GPS' WHERE _id = 3".
	 */
	public static final String DATABASE_UPDATEPROFILELOCATION = "UPDATE [" + DATABASE_TABLE_PLACEHOLDER + "] SET locationLatitude = "+ DATABASE_PARAMETER1_PLACEHOLDER + ", locationLongitude = " + DATABASE_PARAMETER2_PLACEHOLDER + ", locationAltitude = " + DATABASE_PARAMETER3_PLACEHOLDER + ", locationAccuracy = " + DATABASE_PARAMETER4_PLACEHOLDER + ", locationSource = '" + DATABASE_PARAMETER5_PLACEHOLDER + "' WHERE _id = ";
	/**
	 * The profile id is appended after "= ".
	 */
	public static final String DATABASE_UPDATEPROFILEPOSTED = "UPDATE [" + DATABASE_TABLE_PLACEHOLDER + "] SET profilePosted = 1 WHERE _id = ";
	/**
	 * Mixes a bound ? and an appended profile id: binding 42 and appending 5 marks every event of
	 * profile 5 with _id up to 42 as posted, so an event stored after the batch was read and given
	 * a larger id stays unposted.
	 */
	public static final String DATABASE_UPDATEEVENTPOSTED = "UPDATE [" + DATABASE_TABLE_PLACEHOLDER + "] SET eventPosted = 1 WHERE _id <= ? AND profileId = ";
	/**
	 * Removes the profile only if it was already flagged posted; the id is appended.
	 */
	public static final String DATABASE_DELETEPROFILE = "DELETE FROM [" + DATABASE_TABLE_PLACEHOLDER + "] WHERE profilePosted = 1 AND _id = ";
	/**
	 * Deletes every posted event of the appended profile id.
	 */
	public static final String DATABASE_DELETEEVENT = "DELETE FROM [" + DATABASE_TABLE_PLACEHOLDER + "] WHERE eventPosted = 1 AND profileId = ";
	/**
	 * Must run before DATABASE_DELETEEVENT for the same profile: the subquery finds event ids
	 * through rows with eventPosted = 1, and once those rows are deleted their parameters no
	 * longer match and stay in the table.
	 */
	public static final String DATABASE_DELETEEVENTPARAMETER = "DELETE FROM [" + DATABASE_TABLE_PLACEHOLDER + "] WHERE eventId IN (SELECT _id FROM [" + DATABASE_TABLE_JOINPLACEHOLDER + "] WHERE eventPosted = 1 AND profileId = " + DATABASE_PARAMETER1_PLACEHOLDER + ")";
	/**
	 * _id INTEGER PRIMARY KEY makes it the rowid, which SQLite assigns when an insert omits it, as
	 * DATABASE_CREATEPROFILE does; IF NOT EXISTS leaves an existing table unchanged when this runs
	 * again.
	 */
	public static final String DATABASE_TABLECREATEPROFILE =
		"CREATE TABLE IF NOT EXISTS [" + DATABASE_TABLE_PLACEHOLDER + "] ("+
		"_id INTEGER PRIMARY KEY, " +
		"sdkType INTEGER, " +
		"sdkVersion TEXT, " +
		"applicationId TEXT, " +
		"applicationType TEXT, " +
		"applicationChannel TEXT, " +
		"applicationVersion TEXT, " +
		"userId TEXT, " +
		"sessionRestartTime INTEGER, " +
		"connectionType INTEGER, " +
		"isRoaming BOOLEAN, " +
		"locationSource TEXT, " +
		"locationAltitude NUMERIC, " +
		"locationLatitude NUMERIC, " +
		"locationLongitude NUMERIC, " +
		"locationAccuracy NUMERIC, " +
		"operator TEXT, " +
		"operatorName TEXT, " +
		"operatorCountryIso TEXT, " +
		"simOperator TEXT, " +
		"brand TEXT, " +
		"device TEXT, " +
		"model TEXT, " +
		"product TEXT, " +
		"version TEXT, " +
		"buildId TEXT, " +
		"operatorConnectionType INTEGER, " +
		"profilePosted BOOLEAN)";
	/**
	 * DATABASE_CREATEEVENT does not list the location columns, so the rows it inserts leave them
	 * NULL.
	 */
	public static final String DATABASE_TABLECREATEEVENT =
		"CREATE TABLE IF NOT EXISTS [" + DATABASE_TABLE_PLACEHOLDER + "] ("+
		"_id INTEGER PRIMARY KEY, " +
		"profileId INTEGER, " +
		"eventName TEXT, " +
		"eventDetail TEXT, " +
		"eventValue TEXT, " +
		"errorId TEXT, " +
		"eventTime DATETIME, " +
		"eventLocalTime, DATETIME, " +
		"connectionType INTEGER, " +
		"operatorConnectionType INTEGER, " +
		"errorLevel INTEGER, " +
		"locationLatitude NUMERIC, " +
		"locationLongitude NUMERIC, " +
		"locationAccuracy NUMERIC, " +
		"eventPosted BOOLEAN)";
    /**
     * Linked to events only by the eventId value, with no foreign key, so SQLite does not remove
     * parameters when their event is deleted.
     */
    public static final String DATABASE_TABLECREATEEVENTPARAMETER =
    		"CREATE TABLE IF NOT EXISTS [" + DATABASE_TABLE_PLACEHOLDER + "] ("+
    		"_id INTEGER PRIMARY KEY, " +
    		"eventId INTEGER, " +
    		"eventName TEXT, " +
    		"eventValue TEXT)";
    /**
     * Bound arguments must follow this column order, from sdkType to profilePosted; _id is omitted
     * so SQLite assigns it.
     */
    public static final String DATABASE_CREATEPROFILE = 
    		"INSERT INTO [" + DATABASE_TABLE_PLACEHOLDER + "] " +
    		"('sdkType', " +
    		"'sdkVersion', " +
    		"'applicationId', " +
    		"'applicationType', " +
    		"'applicationChannel', " +
    		"'applicationVersion', " +
    		"'userId', " +
    		"'sessionRestartTime', " +
    		"'connectionType', " +
    		"'isRoaming', " +
    		"'locationSource', " +
    		"'locationAltitude', " +
    		"'locationLatitude', " +
    		"'locationLongitude', " +
    		"'locationAccuracy', " +
    		"'operator', " +
    		"'operatorName', " +
    		"'operatorCountryIso', " +
    		"'simOperator', " +
    		"'brand', " +
    		"'device', " +
    		"'model', " +
    		"'product', " +
    		"'version', " +
    		"'buildId', " +
    		"'operatorConnectionType', " +
    		"'profilePosted') " +
    		"VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * Takes eleven bound values in the listed order, from profileId to eventPosted.
     */
    public static final String DATABASE_CREATEEVENT = 
    		"INSERT INTO [" + DATABASE_TABLE_PLACEHOLDER + "] " +
    		"('profileId', "+
    		"'eventName', "+
    		"'eventDetail', "+
    		"'eventValue', "+
    		"'errorId', "+
    		"'eventTime', "+
    		"'eventLocalTime', "+
    		"'connectionType', "+
    		"'operatorConnectionType', "+
    		"'errorLevel', "+
    		"'eventPosted')"+
    		"VALUES(?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * eventId must be the _id of the row written by DATABASE_CREATEEVENT, because
     * DATABASE_SELECTPOSTEVENTPARAMETERS and DATABASE_DELETEEVENTPARAMETER match on it.
     */
    public static final String DATABASE_CREATEEVENTPARAMETER = 
    		"INSERT INTO [" + DATABASE_TABLE_PLACEHOLDER + "] " + 
    		"('eventId', "+
    		"'eventName', "+
    		"'eventValue') " +
    		"VALUES (?,?,?)";

	//Table names and column names
	public static final String DATABASE_TABLENAMEPROFILE = "InAppProfiles";
	/**
	 * All three names start with DATABASE_TABLENAMEPREFIX.
	 */
	public static final String DATABASE_TABLENAMEEVENT = "InAppEvents";
	public static final String DATABASE_TABLENAMEEVENTPARAMETER = "InAppEventParameters";
	/**
	 * Matches both the alias of _id in DATABASE_SELECTPOSTPROFILES and the profileId column of the
	 * events table.
	 */
	public static final String DATABASE_COLUMN_PROFILEID = "profileId";
	public static final String DATABASE_COLUMN_SDKTYPE = "sdkType";
	public static final String DATABASE_COLUMN_SDKVERSION = "sdkVersion";
	public static final String DATABASE_COLUMN_APPLICATIONID = "applicationId";
	public static final String DATABASE_COLUMN_APPLICATIONTYPE = "applicationType";
	public static final String DATABASE_COLUMN_APPLICATIONCHANNEL = "applicationChannel";
	public static final String DATABASE_COLUMN_APPLICATIONVERSION = "applicationVersion";
	public static final String DATABASE_COLUMN_USERID = "userId";
	public static final String DATABASE_COLUMN_SESSIONRESTARTTIME = "sessionRestartTime";
	public static final String DATABASE_COLUMN_CONNECTIONTYPE = "connectionType";
	public static final String DATABASE_COLUMN_ISROAMING = "isRoaming";
	public static final String DATABASE_COLUMN_LOCATIONSOURCE = "locationSource";
	public static final String DATABASE_COLUMN_LOCATIONALTITUDE = "locationAltitude";
	public static final String DATABASE_COLUMN_LOCATIONLATITUDE = "locationLatitude";
	public static final String DATABASE_COLUMN_LOCATIONLONGITUDE = "locationLongitude";
	public static final String DATABASE_COLUMN_LOCATIONACCURACY = "locationAccuracy";
	public static final String DATABASE_COLUMN_OPERATOR = "operator";
	public static final String DATABASE_COLUMN_OPERATORNAME = "operatorName";
	public static final String DATABASE_COLUMN_OPERATORCOUNTRYISO = "operatorCountryIso";
	public static final String DATABASE_COLUMN_SIMOPERATOR = "simOperator";
	public static final String DATABASE_COLUMN_BRAND = "brand";
	public static final String DATABASE_COLUMN_DEVICE = "device";
	public static final String DATABASE_COLUMN_MODEL = "model";
	public static final String DATABASE_COLUMN_PRODUCT = "product";
	public static final String DATABASE_COLUMN_VERSION = "version";
	public static final String DATABASE_COLUMN_BUILDID = "buildId";
	public static final String DATABASE_COLUMN_OPERATORCONNECTIONTYPE = "operatorConnectionType";
	/**
	 * Matches both the alias of _id in DATABASE_SELECTPOSTEVENTS and the eventId column of the
	 * parameter table.
	 */
	public static final String DATABASE_COLUMN_EVENTID = "eventId";
	/**
	 * eventName and eventValue exist in both the event and parameter tables, so these two names
	 * read whichever table the cursor came from.
	 */
	public static final String DATABASE_COLUMN_EVENTNAME = "eventName";
	public static final String DATABASE_COLUMN_EVENTDETAIL = "eventDetail";
	public static final String DATABASE_COLUMN_EVENTVALUE = "eventValue";
	public static final String DATABASE_COLUMN_ERRORID = "errorId";
	/**
	 * SQLite has no DATETIME type and gives such columns NUMERIC affinity, so the stored form
	 * follows whatever value is bound.
	 */
	public static final String DATABASE_COLUMN_EVENTTIME = "eventTime";
	public static final String DATABASE_COLUMN_EVENTLOCALTIME = "eventLocalTime";
	public static final String DATABASE_COLUMN_ERRORLEVEL = "errorLevel";
	
}
