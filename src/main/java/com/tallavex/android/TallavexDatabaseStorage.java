/*
 * Keeps an analytics queue in SQLite: LogProfile inserts a device and app profile row and
 * remembers its row id in _profileId, which LogEvent stamps on each event row it inserts together
 * with that event's name and value parameters. UpdateProfileLocation rewrites the location columns
 * of that same remembered profile, so LogProfile has to run first; until it does, events and
 * updates use profile id 0. For sending, GetProfilesForPost and GetEventsForPost read rows back
 * into TallavexProfile and TallavexEvent objects, UpdateEventsPosted marks what was sent, and
 * DeleteEventsPosted removes a profile with its events and parameters. Each public call opens a
 * connection through OpenDatabase, sets its own busy flag, works, clears the flag and hands the
 * connection to CloseDatabase unless persistence is on.
 */
package com.tallavex.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Stores analytics profiles, events and event parameters in the SQLite file "TallavexAnalytics.db".
 * Each public operation opens the connection, does its work and closes it again unless
 * PersistDatabaseConnection is true. The public operations run one at a time, so the agent's
 * background posts and the app's own calls never share a connection that the other closes.
 */
public class TallavexDatabaseStorage extends SQLiteOpenHelper {
    // Attributes
    private SQLiteDatabase _database;
    /**
     * Compiled insert statements for the three tables; OpenDatabase compiles them again for each
     * new connection, because a compiled statement is bound to the connection that compiled it.
     */
    private SQLiteStatement _insertProfileStatement;
    private SQLiteStatement _insertEventStatement;
    private SQLiteStatement _insertEventParameterStatement;

    // Helpers
    private int _profileId;
    /**
     * When true, public operations leave the connection open after finishing; it starts false, so
     * each call opens and closes by default.
     */
    private boolean _persistDatabaseConnection;
    /**
     * Each of these flags is true only while one public operation is using the connection, and
     * CloseDatabase will not close the connection while any of them is set.
     */
    private boolean _openLogProfile = false;
    private boolean _openUpdateProfileLocation = false;
    private boolean _openLogEvent = false;
    private boolean _openProfilesForPost = false;
    private boolean _openEventsForPost = false;
    private boolean _openEventsPosted = false;
    private boolean _openDeleteEventsPosted = false;

    // Properties
    public int ProfileId() {
        // Row id of the last profile inserted by LogProfile on this instance, narrowed from long
        // to int; 0 before any insert.
        return _profileId;
    }

    public boolean PersistDatabaseConnection() {
        return _persistDatabaseConnection;
    }

    public void PersistDatabaseConnection(boolean persistDatabaseConnection) {
        this._persistDatabaseConnection = persistDatabaseConnection;
    }

    /**
     * Table names carry the schema version as a suffix, so with DATABASE_VERSION 3 the profile
     * table is the profile base name followed by "_3"; a version bump therefore creates fresh
     * tables while onUpgrade drops the old ones.
     */
    private String ProfileTableName() {
        return TallavexConstants.DATABASE_TABLENAMEPROFILE + "_" + Integer.toString(TallavexConstants.DATABASE_VERSION);
    }

    private String EventTableName() {
        return TallavexConstants.DATABASE_TABLENAMEEVENT + "_" + Integer.toString(TallavexConstants.DATABASE_VERSION);
    }

    private String EventParameterTableName() {
        return TallavexConstants.DATABASE_TABLENAMEEVENTPARAMETER + "_" + Integer.toString(TallavexConstants.DATABASE_VERSION);
    }

    // Database methods
    private void CreateTables() {
        // Runs on every open through onOpen, so each create statement has to succeed when its
        // table already exists, or the open fails.
        _database.execSQL(TallavexConstants.DATABASE_TABLECREATEPROFILE.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, ProfileTableName()));
        _database.execSQL(TallavexConstants.DATABASE_TABLECREATEEVENT.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, EventTableName()));
        _database.execSQL(TallavexConstants.DATABASE_TABLECREATEEVENTPARAMETER.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, EventParameterTableName()));
        // VACUUM rebuilds the whole file, and because CreateTables runs on every open, this cost
        // is paid each time a connection is opened.
        CompactDatabase();
    }

    private void DropTables() {
        // Lists every table name in the file; each one is dropped by name, wrapped in square
        // brackets so names with unusual characters still parse as identifiers.
        Cursor tableNames = _database.rawQuery(TallavexConstants.DATABASE_SELECTTABLES, null);
        try {
            if (tableNames != null) {
                if (tableNames.moveToFirst()) {
                    do {
                        String tableName = tableNames.getString(0);
                        _database.execSQL("DROP TABLE IF EXISTS [" + tableName + "]");
                    } while (tableNames.moveToNext());
                }
                tableNames.close();
            }
            // Recreates the tables for the current version right after the drops, so the insert
            // statements compiled later find their tables.
            CreateTables();
        } catch (Exception ex) {
            // On failure the cursor is closed and the tables are not recreated here; onOpen, which
            // the framework calls after onUpgrade, runs CreateTables again.
            if (tableNames != null && !tableNames.isClosed()) {
                tableNames.close();
            }
        }
    }

    private void CompactDatabase() {
        _database.execSQL("VACUUM;");
    }

    // Constructors
    TallavexDatabaseStorage(Context context) {
        // Registers the file name and schema version, which the framework compares on open to
        // decide whether onUpgrade runs.
        super(context, TallavexConstants.DATABASE_NAME, null, TallavexConstants.DATABASE_VERSION);
        // Forces a connection at construction so creation, upgrade and table setup happen before
        // the first public call; the connection stays held until an operation's CloseDatabase
        // releases it.
        OpenDatabase(true);
    }

    // Events
    @Override
    public void onOpen(SQLiteDatabase db)
    {
        // getWritableDatabase calls this before it returns, so the field must be set here because
        // CreateTables works through _database, not the parameter.
        _database = db;
        CreateTables();
    }

    /**
     * Left empty because onOpen creates the tables on every open, including the first one.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Wraps the table drop and recreation in an open and close when persistence is off,
        // matching the pattern of the public operations.
        if (!_persistDatabaseConnection) {
            OpenDatabase();
        }
        DropTables();
        if (!_persistDatabaseConnection) {
            CloseDatabase();
        }
    }

    // Methods
    private void OpenDatabase() {
        // Opens only when needed: with a held, open connection and no force, the existing
        // connection and compiled statements are reused.
        OpenDatabase(false);
    }

    /**
     * A new connection is opened when forceOpen is set, when the held connection has been closed,
     * or when none is held, as after CloseDatabase, whether persistence is on or off.
     */
    private void OpenDatabase(boolean forceOpen) {
        boolean openDb = false;
        if (_database != null) {
            if (forceOpen || !_database.isOpen()) {
                openDb = true;
            }
        } else {
            openDb = true;
        }
        if (openDb) {
            // getWritableDatabase also triggers onOpen, which sets _database and runs CreateTables
            // before the statements below are compiled.
            _database = this.getWritableDatabase();
            // The placeholder in each insert template is replaced with the versioned table name,
            // so the statements target the tables CreateTables just ensured.
            _insertProfileStatement = _database.compileStatement(TallavexConstants.DATABASE_CREATEPROFILE.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, ProfileTableName()));
            _insertEventStatement = _database.compileStatement(TallavexConstants.DATABASE_CREATEEVENT.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, EventTableName()));
            _insertEventParameterStatement = _database.compileStatement(TallavexConstants.DATABASE_CREATEEVENTPARAMETER.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, EventParameterTableName()));
        }
    }

    public synchronized void CloseDatabase() {
        if (_database != null) {
            // The connection is closed only when no operation flag is set; the reference is
            // cleared either way, so the next OpenDatabase fetches a connection through
            // getWritableDatabase.
            if (_database.isOpen() && !_openLogProfile && !_openUpdateProfileLocation && !_openLogEvent && !_openProfilesForPost && !_openEventsForPost && !_openEventsPosted && !_openDeleteEventsPosted) {
                _database.close();
            }
            _database = null;
        }
    }

    /**
     * Inserts one profile row from 26 values and makes its row id the current profile for later
     * LogEvent and UpdateProfileLocation calls.
     */
    public synchronized void LogProfile(int sdkType, String sdkVersion, String applicationId, String applicationType, String applicationChannel, String applicationVersion, String userId, int sessionRestartTime, int connectionType, boolean isRoaming, String locationSource, double locationAltitude, double locationLatitude, double locationLongitude, float locationAccuracy, String operator, String operatorName, String operatorCountryIso, String simOperator, String brand, String device, String model, String product, String version, String buildId, int operatorConnectionType) {
        // Bindings
        int isRoamingInt = isRoaming ? 1 : 0;

        // Parameters
        sdkVersion = sdkVersion == null ? "" : sdkVersion;
        // Each null string becomes "" because SQLiteStatement.bindString rejects null; the row
        // therefore stores empty strings rather than NULL.
        applicationId = applicationId == null ? "" : applicationId;
        applicationType = applicationType == null ? "" : applicationType;
        applicationChannel = applicationChannel == null ? "" : applicationChannel;
        applicationVersion = applicationVersion == null ? "" : applicationVersion;
        userId = userId == null ? "" : userId;
        locationSource = locationSource == null ? "" : locationSource;
        operator = operator == null ? "" : operator;
        operatorName = operatorName == null ? "" : operatorName;
        operatorCountryIso = operatorCountryIso == null ? "" : operatorCountryIso;
        simOperator = simOperator == null ? "" : simOperator;
        brand = brand == null ? "" : brand;
        device = device == null ? "" : device;
        model = model == null ? "" : model;
        product = product == null ? "" : product;
        version = version == null ? "" : version;
        buildId = buildId == null ? "" : buildId;

        // Statement
        OpenDatabase();
        // Set after OpenDatabase so CloseDatabase would keep the connection open while the insert
        // is in progress.
        _openLogProfile = true;
        // Clears values from the previous insert; all 27 indexes are then rebound, in the column
        // order of the profile insert template.
        _insertProfileStatement.clearBindings();
        _insertProfileStatement.bindLong(1, sdkType);
        _insertProfileStatement.bindString(2, sdkVersion);
        _insertProfileStatement.bindString(3, applicationId);
        _insertProfileStatement.bindString(4, applicationType);
        _insertProfileStatement.bindString(5, applicationChannel);
        _insertProfileStatement.bindString(6, applicationVersion);
        _insertProfileStatement.bindString(7, userId);
        _insertProfileStatement.bindLong(8, sessionRestartTime);
        _insertProfileStatement.bindLong(9, connectionType);
        // The boolean is stored as 0 or 1, and GetProfilesForPost reads it back as true for any
        // non-zero value.
        _insertProfileStatement.bindLong(10, isRoamingInt);
        _insertProfileStatement.bindString(11, locationSource);
        _insertProfileStatement.bindDouble(12, locationAltitude);
        _insertProfileStatement.bindDouble(13, locationLatitude);
        _insertProfileStatement.bindDouble(14, locationLongitude);
        // The float accuracy widens to double for binding, and GetProfilesForPost reads it back
        // with getFloat.
        _insertProfileStatement.bindDouble(15, locationAccuracy);
        _insertProfileStatement.bindString(16, operator);
        _insertProfileStatement.bindString(17, operatorName);
        _insertProfileStatement.bindString(18, operatorCountryIso);
        _insertProfileStatement.bindString(19, simOperator);
        _insertProfileStatement.bindString(20, brand);
        _insertProfileStatement.bindString(21, device);
        _insertProfileStatement.bindString(22, model);
        _insertProfileStatement.bindString(23, product);
        _insertProfileStatement.bindString(24, version);
        _insertProfileStatement.bindString(25, buildId);
        _insertProfileStatement.bindLong(26, operatorConnectionType);
        // Index 27 is always bound to 0 for a new profile row.
        _insertProfileStatement.bindLong(27, 0);
        // executeInsert returns the new row id, for example 12, which then becomes the profile id
        // bound into every following event.
        _profileId = (int) _insertProfileStatement.executeInsert();
        _openLogProfile = false;
        if (!_persistDatabaseConnection) {
            CloseDatabase();
        }
    }

    /**
     * Rewrites the location columns of the current profile by substituting values into the SQL
     * text rather than binding them.
     */
    public synchronized void UpdateProfileLocation(String locationSource, double locationLatitude, double locationLongitude, double locationAltitude, float locationAccuracy) {
        // Statement
        OpenDatabase();
        // Marks the connection busy for the duration of the update, as the other operations do.
        _openUpdateProfileLocation = true;
        // Numbers are inserted with Double.toString, and single quotes in the source are doubled
        // so a source of gps'x becomes gps''x inside an SQL string literal; the profile id is
        // appended last, so the template has to end just before the id it compares.
        _database.execSQL(TallavexConstants.DATABASE_UPDATEPROFILELOCATION.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, ProfileTableName()).replace(TallavexConstants.DATABASE_PARAMETER1_PLACEHOLDER, Double.toString(locationLatitude)).replace(TallavexConstants.DATABASE_PARAMETER2_PLACEHOLDER, Double.toString(locationLongitude)).replace(TallavexConstants.DATABASE_PARAMETER3_PLACEHOLDER, Double.toString(locationAltitude)).replace(TallavexConstants.DATABASE_PARAMETER4_PLACEHOLDER, Double.toString(locationAccuracy)).replace(TallavexConstants.DATABASE_PARAMETER5_PLACEHOLDER, locationSource.replace("'", "''")) + Integer.toString(_profileId));
        _openUpdateProfileLocation = false;
        if (!_persistDatabaseConnection) {
            CloseDatabase();
        }
    }

    /**
     * Inserts one event for the current profile, then its parameters, and returns the new event
     * row id.
     */
    public synchronized int LogEvent(int connectionType, int operatorConnectionType, int errorLevel, String eventName, String eventDetail, String eventValue, String errorId, Date eventTime, Date eventLocalTime, List<BasicNameValuePair> eventParameters) {
        int eventId = -1;

        // Parameters
        eventName = eventName == null ? "" : eventName;
        // Nulls become "" for the same bindString reason as in LogProfile.
        eventDetail = eventDetail == null ? "" : eventDetail;
        eventValue = eventValue == null ? "" : eventValue;
        errorId = errorId == null ? "" : errorId;

        // Statement
        OpenDatabase();
        // Covers both the event insert and the parameter inserts that follow on the same
        // connection.
        _openLogEvent = true;
        _insertEventStatement.clearBindings();
        // Links the event to the profile most recently logged on this instance.
        _insertEventStatement.bindLong(1, _profileId);
        _insertEventStatement.bindString(2, eventName);
        _insertEventStatement.bindString(3, eventDetail);
        _insertEventStatement.bindString(4, eventValue);
        _insertEventStatement.bindString(5, errorId);
        // Dates are stored as milliseconds since the epoch and turned back into Date objects by
        // GetEventsForPost.
        _insertEventStatement.bindLong(6, eventTime.getTime());
        _insertEventStatement.bindLong(7, eventLocalTime.getTime());
        _insertEventStatement.bindLong(8, connectionType);
        _insertEventStatement.bindLong(9, operatorConnectionType);
        _insertEventStatement.bindLong(10, errorLevel);
        // Index 11 is always bound to 0 for a new event row.
        _insertEventStatement.bindLong(11, 0);
        // The row id is needed before the parameters are written, since each parameter row stores
        // it.
        eventId = (int) _insertEventStatement.executeInsert();
        // Parameters are written after the event row exists so they carry its id; a null list
        // writes nothing.
        LogEventParameter(eventId, eventParameters);
        _openLogEvent = false;
        if (!_persistDatabaseConnection) {
            CloseDatabase();
        }
        return eventId;
    }

    /**
     * Writes one parameter row per pair; a repeated name simply produces another row, and null
     * names or values are stored as "".
     */
    private void LogEventParameter(int eventId, List<BasicNameValuePair> eventParameters) {
        if (eventParameters != null) {
            Iterator<BasicNameValuePair> eventParameterIterator = eventParameters.iterator();
            while (eventParameterIterator.hasNext()) {
                // Statement
                _insertEventParameterStatement.clearBindings();
                BasicNameValuePair eventParameter = eventParameterIterator.next();

                // Parameters
                String eventParameterName = eventParameter.getName();
                String eventParameterValue = eventParameter.getValue();
                eventParameterName = eventParameterName == null ? "" : eventParameterName;
                eventParameterValue = eventParameterValue == null ? "" : eventParameterValue;

                // Statement
                _insertEventParameterStatement.bindLong(1, eventId);
                _insertEventParameterStatement.bindString(2, eventParameterName);
                _insertEventParameterStatement.bindString(3, eventParameterValue);
                // The returned row id is not used; parameters are found later only through their
                // event id.
                _insertEventParameterStatement.executeInsert();
            }
        }
    }

    // Post
    public synchronized List<TallavexProfile> GetProfilesForPost(boolean notCurrentProfile) {
        // With notCurrentProfile true, the current profile id is passed as the query argument, for
        // example "7" when _profileId is 7; otherwise "0" is passed.
        int profileId = 0;
        List<TallavexProfile> returnValue = new ArrayList<TallavexProfile>();

        Cursor profiles = null;
        try {
            profileId = notCurrentProfile ? _profileId : 0;
            OpenDatabase();
            // Set only after OpenDatabase succeeds, so a failure to open leaves the flag
            // untouched.
            _openProfilesForPost = true;
            // The versioned table name is substituted into the text, while the profile id is bound
            // as the query's only argument.
            profiles = _database.rawQuery(TallavexConstants.DATABASE_SELECTPOSTPROFILES.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, ProfileTableName()), new String[]{Integer.toString(profileId)});
            if (profiles != null) {
                if (profiles.moveToFirst()) {
                    // Column positions are looked up once, before the loop, and reused for every
                    // row.
                    int profileIdIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_PROFILEID);
                    int sdkTypeIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_SDKTYPE);
                    int sdkVersionIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_SDKVERSION);
                    int applicationIdIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_APPLICATIONID);
                    int applicationTypeIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_APPLICATIONTYPE);
                    int applicationChannelIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_APPLICATIONCHANNEL);
                    int applicationVersionIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_APPLICATIONVERSION);
                    int userIdIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_USERID);
                    int sessionRestartTimeIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_SESSIONRESTARTTIME);
                    int connectionTypeIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_CONNECTIONTYPE);
                    int isRoamingIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_ISROAMING);
                    int locationSourceIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_LOCATIONSOURCE);
                    int locationAltitudeIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_LOCATIONALTITUDE);
                    int locationLatitudeIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_LOCATIONLATITUDE);
                    int locationLongitudeIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_LOCATIONLONGITUDE);
                    int locationAccuracyIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_LOCATIONACCURACY);
                    int operatorIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_OPERATOR);
                    int operatorNameIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_OPERATORNAME);
                    int operatorCountryIsoIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_OPERATORCOUNTRYISO);
                    int simOperatorIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_SIMOPERATOR);
                    int brandIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_BRAND);
                    int deviceIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_DEVICE);
                    int modelIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_MODEL);
                    int productIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_PRODUCT);
                    int versionIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_VERSION);
                    int buildIdIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_BUILDID);
                    int operatorConnectionTypeIndex = profiles.getColumnIndex(TallavexConstants.DATABASE_COLUMN_OPERATORCONNECTIONTYPE);

                    do {
                        TallavexProfile tallavexProfile = new TallavexProfile();
                        tallavexProfile.ProfileId(profiles.getInt(profileIdIndex));
                        tallavexProfile.SdkType(profiles.getInt(sdkTypeIndex));
                        tallavexProfile.SdkVersion(profiles.getString(sdkVersionIndex));
                        tallavexProfile.ApplicationId(profiles.getString(applicationIdIndex));
                        tallavexProfile.ApplicationType(profiles.getString(applicationTypeIndex));
                        tallavexProfile.ApplicationChannel(profiles.getString(applicationChannelIndex));
                        tallavexProfile.ApplicationVersion(profiles.getString(applicationVersionIndex));
                        tallavexProfile.UserId(profiles.getString(userIdIndex));
                        tallavexProfile.SessionRestartTime(profiles.getInt(sessionRestartTimeIndex));
                        tallavexProfile.ConnectionType(profiles.getInt(connectionTypeIndex));
                        // Any non-zero stored value counts as roaming, matching the 0 or 1 written
                        // by LogProfile.
                        tallavexProfile.IsRoaming(profiles.getInt(isRoamingIndex) != 0);
                        tallavexProfile.LocationSource(profiles.getString(locationSourceIndex));
                        tallavexProfile.LocationAltitude(profiles.getDouble(locationAltitudeIndex));
                        tallavexProfile.LocationLatitude(profiles.getDouble(locationLatitudeIndex));
                        tallavexProfile.LocationLongitude(profiles.getDouble(locationLongitudeIndex));
                        tallavexProfile.LocationAccuracy(profiles.getFloat(locationAccuracyIndex));
                        tallavexProfile.Operator(profiles.getString(operatorIndex));
                        tallavexProfile.OperatorName(profiles.getString(operatorNameIndex));
                        tallavexProfile.OperatorCountryIso(profiles.getString(operatorCountryIsoIndex));
                        tallavexProfile.SimOperator(profiles.getString(simOperatorIndex));
                        tallavexProfile.Brand(profiles.getString(brandIndex));
                        tallavexProfile.Device(profiles.getString(deviceIndex));
                        tallavexProfile.Model(profiles.getString(modelIndex));
                        tallavexProfile.Product(profiles.getString(productIndex));
                        tallavexProfile.Version(profiles.getString(versionIndex));
                        tallavexProfile.BuildId(profiles.getString(buildIdIndex));
                        tallavexProfile.OperatorConnectionType(profiles.getInt(operatorConnectionTypeIndex));
                        returnValue.add(tallavexProfile);
                    } while (profiles.moveToNext());
                }
                // Closed on the normal path; the catch below closes it when reading fails part
                // way.
                profiles.close();
            }
            _openProfilesForPost = false;
            if (!_persistDatabaseConnection) {
                CloseDatabase();
            }
        } catch (Exception ex) {
            // Exceptions are not rethrown: the caller receives the profiles read before the
            // failure, which may be an empty list.
            if (profiles != null && !profiles.isClosed()) {
                profiles.close();
            }
        }
        return returnValue;
    }

    /**
     * Reads every event row the post query returns for the given profile, each with its parameters
     * attached, and always resets its flag and closes the connection in finally.
     */
    public synchronized ArrayList<TallavexEvent> GetEventsForPost(int profileId) {
        ArrayList<TallavexEvent> returnValue = new ArrayList<TallavexEvent>();

        Cursor events = null;
        Cursor eventParameters = null;
        try {
            OpenDatabase();
            _openEventsForPost = true;
            // The profile id is bound as the query's only argument; the versioned event table name
            // is substituted into the text.
            events = _database.rawQuery(TallavexConstants.DATABASE_SELECTPOSTEVENTS.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, EventTableName()), new String[]{Integer.toString(profileId)});
            if (events != null) {
                if (events.moveToFirst()) {
                    int profileIdIndex = events.getColumnIndex(TallavexConstants.DATABASE_COLUMN_PROFILEID);
                    int eventIdIndex = events.getColumnIndex(TallavexConstants.DATABASE_COLUMN_EVENTID);
                    int eventNameIndex = events.getColumnIndex(TallavexConstants.DATABASE_COLUMN_EVENTNAME);
                    int eventDetailIndex = events.getColumnIndex(TallavexConstants.DATABASE_COLUMN_EVENTDETAIL);
                    int eventValueIndex = events.getColumnIndex(TallavexConstants.DATABASE_COLUMN_EVENTVALUE);
                    int errorIdIndex = events.getColumnIndex(TallavexConstants.DATABASE_COLUMN_ERRORID);
                    int eventTimeIndex = events.getColumnIndex(TallavexConstants.DATABASE_COLUMN_EVENTTIME);
                    int eventLocalTimeIndex = events.getColumnIndex(TallavexConstants.DATABASE_COLUMN_EVENTLOCALTIME);
                    int connectionTypeIndex = events.getColumnIndex(TallavexConstants.DATABASE_COLUMN_CONNECTIONTYPE);
                    int operatorConnectionTypeIndex = events.getColumnIndex(TallavexConstants.DATABASE_COLUMN_OPERATORCONNECTIONTYPE);
                    int errorLevelIndex = events.getColumnIndex(TallavexConstants.DATABASE_COLUMN_ERRORLEVEL);
                    do {
                        TallavexEvent tallavexEvent = new TallavexEvent();
                        tallavexEvent.ProfileId(events.getInt(profileIdIndex));
                        tallavexEvent.EventId(events.getInt(eventIdIndex));
                        tallavexEvent.EventName(events.getString(eventNameIndex));
                        tallavexEvent.EventDetail(events.getString(eventDetailIndex));
                        tallavexEvent.EventValue(events.getString(eventValueIndex));
                        tallavexEvent.ErrorId(events.getString(errorIdIndex));
                        // Turns the stored milliseconds back into Date objects, reversing the
                        // getTime calls in LogEvent.
                        tallavexEvent.EventTime(new Date(events.getLong(eventTimeIndex)));
                        tallavexEvent.EventLocalTime(new Date(events.getLong(eventLocalTimeIndex)));
                        tallavexEvent.ConnectionType(events.getInt(connectionTypeIndex));
                        tallavexEvent.OperatorConnectionType(events.getInt(operatorConnectionTypeIndex));
                        tallavexEvent.ErrorLevel(events.getInt(errorLevelIndex));

                        // One query runs per event. An event without parameter rows keeps a null
                        // parameter list.
                        eventParameters = _database.rawQuery(TallavexConstants.DATABASE_SELECTPOSTEVENTPARAMETERS.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, EventParameterTableName()), new String[]{Integer.toString(tallavexEvent.EventId())});
                        if (eventParameters != null) {
                            if (eventParameters.moveToFirst()) {
                                // Parameter rows are read through the event name and event value
                                // column names, so the parameter query has to return its columns
                                // under those names or getColumnIndex yields -1.
                                int eventParameterNameIndex = eventParameters.getColumnIndex(TallavexConstants.DATABASE_COLUMN_EVENTNAME);
                                int eventParameterValueIndex = eventParameters.getColumnIndex(TallavexConstants.DATABASE_COLUMN_EVENTVALUE);
                                ArrayList<BasicNameValuePair> tallavexEventParameters = new ArrayList<BasicNameValuePair>();
                                do {
                                    tallavexEventParameters.add(new BasicNameValuePair(eventParameters.getString(eventParameterNameIndex), eventParameters.getString(eventParameterValueIndex)));
                                } while (eventParameters.moveToNext());
                                tallavexEvent.EventParameters(tallavexEventParameters);
                            }
                            // Each per-event cursor is closed before the next event is read, so
                            // only one parameter cursor is open at a time.
                            eventParameters.close();
                        }
                        returnValue.add(tallavexEvent);
                    } while (events.moveToNext());
                }
                events.close();
            }
        } catch (Exception ex) {
            // On failure both cursors are closed and the events read so far are returned; the
            // exception is not rethrown.
            if (events != null && !events.isClosed()) {
                events.close();
            }
            if (eventParameters != null && !eventParameters.isClosed()) {
                eventParameters.close();
            }
        } finally {
            // Runs on success and failure alike, so the flag never stays set and the connection is
            // always handed to CloseDatabase.
            _openEventsForPost = false;
            if (!_persistDatabaseConnection) {
                CloseDatabase();
            }
        }
        return returnValue;
    }

    /**
     * Marks the profile's events up to lastEventId and the profile itself in one transaction;
     * returns true only when both statements succeed.
     */
    public synchronized boolean UpdateEventsPosted(int profileId, int lastEventId) {
        boolean returnValue = false;
        try {
            OpenDatabase();
            _openEventsPosted = true;
            // Both updates commit together or not at all, so events are never marked without their
            // profile, or the reverse.
            _database.beginTransaction();
            // Only the profile's events up to lastEventId, the last one that was posted, are marked,
            // so an event logged after GetEventsForPost read them waits for the next post.
            _database.execSQL(TallavexConstants.DATABASE_UPDATEEVENTPOSTED.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, EventTableName()) + Integer.toString(profileId), new Object[]{lastEventId});
            // The profile id is appended to the update text and the posted mark is applied in the
            // same transaction as the event update.
            _database.execSQL(TallavexConstants.DATABASE_UPDATEPROFILEPOSTED.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, ProfileTableName()) + Integer.toString(profileId));
            _database.setTransactionSuccessful();
            // Set only after setTransactionSuccessful, so any exception above leaves the result
            // false.
            returnValue = true;
        } catch (Exception ex) {
        } finally {
            // Commits when the transaction was marked successful and rolls back otherwise.
            _database.endTransaction();
            _openEventsPosted = false;
            if (!_persistDatabaseConnection) {
                CloseDatabase();
            }
        }
        return returnValue;
    }

    /**
     * Removes a profile with all its events and their parameters in one transaction; returns true
     * only when all three deletes succeed.
     */
    public synchronized boolean DeleteEventsPosted(int profileId) {
        boolean returnValue = false;
        try {
            OpenDatabase();
            _openDeleteEventsPosted = true;
            // The three deletes commit together, so a failure part way leaves the rows as they
            // were.
            _database.beginTransaction();
            // Parameters go first because they are matched to the profile through a join on the
            // event table, which only works while those event rows still exist.
            _database.execSQL(TallavexConstants.DATABASE_DELETEEVENTPARAMETER.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, EventParameterTableName()).replace(TallavexConstants.DATABASE_TABLE_JOINPLACEHOLDER, EventTableName()).replace(TallavexConstants.DATABASE_PARAMETER1_PLACEHOLDER, Integer.toString(profileId)));
            // Events are deleted after their parameters and before the profile, with the profile
            // id appended to the delete text.
            _database.execSQL(TallavexConstants.DATABASE_DELETEEVENT.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, EventTableName()) + Integer.toString(profileId));
            _database.execSQL(TallavexConstants.DATABASE_DELETEPROFILE.replace(TallavexConstants.DATABASE_TABLE_PLACEHOLDER, ProfileTableName()) + Integer.toString(profileId));
            _database.setTransactionSuccessful();
            // Set only after all three deletes and the success mark, so any exception leaves
            // false.
            returnValue = true;
        } catch (Exception ex) {
        } finally {
            // Ends the transaction, committing when it was marked successful and rolling back
            // otherwise, before the flag is cleared.
            _database.endTransaction();
            _openDeleteEventsPosted = false;
            if (!_persistDatabaseConnection) {
                CloseDatabase();
            }
        }
        return returnValue;
    }
}
