/*
 * Holds one device profile: SDK, application, user, network, location and build details. The
 * logger fills it either through the long constructor or, for location, through setters after a
 * fix. GetDeviceProfile turns it into a JSON object keyed by TallavexFieldNames, and the logger
 * adds the events array to that object. The profile id is set only through its setter and is not
 * part of the JSON.
 */
package com.tallavex.android;

import org.json.JSONObject;

public class TallavexProfile {

	// Device profile details
	private int _profileId;
	private int _sdkType;
	private String _sdkVersion;

	private String _applicationId;
	private String _applicationType;
	private String _applicationChannel;
	private String _applicationVersion;
	private String _userId;
	/**
	 * Holds a ConnectivityManager type, or -1 from the logger when no NetworkInfo was given. It is
	 * converted through TallavexStatic when written to JSON.
	 */
	private int _connectionType;
	private boolean _isRoaming;

	/**
	 * The logger passes zeros and its current source when no fix exists, then overwrites these
	 * fields through the setters on the first fix.
	 */
	private String _locationSource;
	private double _locationAltitude;
	private double _locationLatitude;
	private double _locationLongitude;
	private float _locationAccuracy;
	/**
	 * Set from the logger's session resume period.
	 */
	private int _sessionRestartTime;

	/**
	 * The logger fills these from the network operator code, the network operator name and the SIM
	 * country ISO.
	 */
	private String _operator;
	private String _operatorName;
	private String _operatorCountryIso;

	/**
	 * The logger fills these from TallavexConstants device build values.
	 */
	private String _brand;
	private String _device;
	private String _model;
	private String _product;
	private String _version;
	private String _buildId;

	/**
	 * Set from the telephony network type, and converted through TallavexStatic for JSON.
	 */
	private int _operatorConnectionType;
	private String _simOperator;

	// Generate properties for each profile detail

	public void ProfileId(int profileId) {
		_profileId = profileId;
	}

	public void SdkType(int sdkType) {
		_sdkType = sdkType;
	}

	public void SdkVersion(String sdkVersion) {
		_sdkVersion = sdkVersion;
	}

	public void ApplicationId(String applicationId) {
		_applicationId = applicationId;
	}

	public void ApplicationType(String applicationType) {
		_applicationType = applicationType;
	}

	public void ApplicationChannel(String applicationChannel) {
		_applicationChannel = applicationChannel;
	}

	public void ApplicationVersion(String applicationVersion) {
		_applicationVersion = applicationVersion;
	}

	public void UserId(String userId) {
		_userId = userId;
	}

	public void SessionRestartTime(int sessionRestartTime) {
		_sessionRestartTime = sessionRestartTime;
	}

	public void ConnectionType(int connectionType) {
		_connectionType = connectionType;
	}

	public void IsRoaming(boolean isRoaming) {
		_isRoaming = isRoaming;
	}

	/**
	 * Used by the logger's UpdateLocation when the first fix arrives in in-memory mode.
	 */
	public void LocationSource(String locationSource) {
		_locationSource = locationSource;
	}

	public void LocationAltitude(double locationAltitude) {
		_locationAltitude = locationAltitude;
	}

	public void LocationLatitude(double locationLatitude) {
		_locationLatitude = locationLatitude;
	}

	public void LocationLongitude(double locationLongitude) {
		_locationLongitude = locationLongitude;
	}

	public void LocationAccuracy(float locationAccuracy) {
		_locationAccuracy = locationAccuracy;
	}

	public void Operator(String operator) {
		_operator = operator;
	}

	public void OperatorName(String operatorName) {
		_operatorName = operatorName;
	}

	public void OperatorCountryIso(String operatorCountryIso) {
		_operatorCountryIso = operatorCountryIso;
	}

	public void SimOperator(String simOperator) {
		_simOperator = simOperator;
	}

	public void Brand(String brand) {
		_brand = brand;
	}

	public void Device(String device) {
		_device = device;
	}

	public void Model(String model) {
		_model = model;
	}

	public void Product(String product) {
		_product = product;
	}

	public void Version(String version) {
		_version = version;
	}

	public void BuildId(String buildId) {
		_buildId = buildId;
	}

	public void OperatorConnectionType(int operatorConnectionType) {
		_operatorConnectionType = operatorConnectionType;
	}

	public int ProfileId() {
		return _profileId;
	}

	public int SdkType() {
		return _sdkType;
	}

	public String SdkVersion() {
		return _sdkVersion;
	}

	public String ApplicationId() {
		return _applicationId;
	}

	public String ApplicationType() {
		return _applicationType;
	}

	public String ApplicationChannel() {
		return _applicationChannel;
	}

	public String ApplicationVersion() {
		return _applicationVersion;
	}

	public String UserId() {
		return _userId;
	}

	public int SessionRestartTime() {
		return _sessionRestartTime;
	}

	public int ConnectionType() {
		return _connectionType;
	}

	public boolean IsRoaming() {
		return _isRoaming;
	}

	public String LocationSource() {
		return _locationSource;
	}

	public double LocationAltitude() {
		return _locationAltitude;
	}

	public double LocationLatitude() {
		return _locationLatitude;
	}

	public double LocationLongitude() {
		return _locationLongitude;
	}

	public float LocationAccuracy() {
		return _locationAccuracy;
	}

	public String Operator() {
		return _operator;
	}

	public String OperatorName() {
		return _operatorName;
	}

	public String OperatorCountryIso() {
		return _operatorCountryIso;
	}

	public String SimOperator() {
		return _simOperator;
	}

	public String Brand() {
		return _brand;
	}

	public String Device() {
		return _device;
	}

	public String Model() {
		return _model;
	}

	public String Product() {
		return _product;
	}

	public String Version() {
		return _version;
	}

	public String BuildId() {
		return _buildId;
	}

	public int OperatorConnectionType() {
		return _operatorConnectionType;
	}

	// Constructors
	public TallavexProfile() {

	}

	/**
	 * Parameters map one-to-one to fields of the same name, except sessionRestartTime, which the
	 * logger feeds from its session resume period. The profile id stays 0.
	 */
	public TallavexProfile(int sdkType, String sdkVersion, String applicationId,
			String applicationType, String applicationChannel, String applicationVersion,
			String userId, int sessionRestartTime, int connectionType, boolean isRoaming,
			String locationSource, double locationAltitude, double locationLatitude,
			double locationLongitude, float locationAccuracy, String operator, String operatorName,
			String operatorCountryIso, String simOperator, String brand, String device,
			String model, String product, String version, String buildId, int operatorConnectionType) {
		_sdkType = sdkType;
		_sdkVersion = sdkVersion;
		_applicationId = applicationId;
		_applicationType = applicationType;
		_applicationChannel = applicationChannel;
		_applicationVersion = applicationVersion;
		_userId = userId;
		_sessionRestartTime = sessionRestartTime;
		_connectionType = connectionType;
		_isRoaming = isRoaming;

		_operator = operator;
		_operatorName = operatorName;
		_operatorCountryIso = operatorCountryIso;

		_brand = brand;
		_device = device;
		_model = model;
		_product = product;
		_version = version;
		_buildId = buildId;

		_operatorConnectionType = operatorConnectionType;
		_simOperator = simOperator;

		_locationSource = locationSource;
		_locationAltitude = locationAltitude;
		_locationLatitude = locationLatitude;
		_locationLongitude = locationLongitude;
		_locationAccuracy = locationAccuracy;
	}

	/**
	 * Builds a new JSONObject on every call, so callers may add keys without touching the profile.
	 * An exception stops filling at the key that threw and returns the fields put so far. org.json
	 * raises such an exception for NaN or infinite numbers, such as a NaN altitude.
	 */
	public JSONObject GetDeviceProfile() {
		JSONObject returnValue = new JSONObject();

		try {
			// Under the org.json put rules, a null String field, such as a null user id, leaves
			// its key out instead of writing null.
			returnValue.put(TallavexFieldNames.POST_SDKTYPE, _sdkType);
			returnValue.put(TallavexFieldNames.POST_SDKVERSION, _sdkVersion);

			// Both connection types are passed through TallavexStatic rather than sent as raw
			// integers.
			returnValue.put(TallavexFieldNames.POST_CONNECTIONTYPE,
					TallavexStatic.ConnectionType(_connectionType));
			returnValue.put(TallavexFieldNames.POST_OPERATORCONNECTIONTYPE,
					TallavexStatic.OperatorConnectionType(_operatorConnectionType));
			// The location fields are zeros when no fix was ever obtained.
			returnValue.put(TallavexFieldNames.POST_ISROAMING, _isRoaming);
			returnValue.put(TallavexFieldNames.POST_LOCATIONACCURACY, _locationAccuracy);
			returnValue.put(TallavexFieldNames.POST_LOCATIONSOURCE, _locationSource);
			returnValue.put(TallavexFieldNames.POST_LOCATIONALTITUDE, _locationAltitude);
			returnValue.put(TallavexFieldNames.POST_LOCATIONLATITUDE, _locationLatitude);
			returnValue.put(TallavexFieldNames.POST_LOCATIONLONGITUDE, _locationLongitude);

			// Application fields come from the logger settings as they stood at InitLogger.
			returnValue.put(TallavexFieldNames.POST_APPLICATIONID, _applicationId);
			returnValue.put(TallavexFieldNames.POST_APPLICATIONCHANNEL, _applicationChannel);
			returnValue.put(TallavexFieldNames.POST_APPLICATIONTYPE, _applicationType);
			returnValue.put(TallavexFieldNames.POST_APPLICATIONVERSION, _applicationVersion);
			returnValue.put(TallavexFieldNames.POST_USERID, _userId);
			returnValue.put(TallavexFieldNames.POST_SESSIONRESTARTTIME, _sessionRestartTime);

			returnValue.put(TallavexFieldNames.POST_OPERATOR, _operator);
			returnValue.put(TallavexFieldNames.POST_OPERATORNAME, _operatorName);
			returnValue.put(TallavexFieldNames.POST_COUNTRYISO, _operatorCountryIso);
			returnValue.put(TallavexFieldNames.POST_DEVICEBRAND, _brand);
			// The keys do not follow the field names here: _device goes under POST_DEVICEMAKE,
			// _version under POST_OPERATINGSYSTEMVERSION, and _buildId under POST_DEVICEVERSION.
			returnValue.put(TallavexFieldNames.POST_DEVICEMAKE, _device);
			returnValue.put(TallavexFieldNames.POST_DEVICEMODEL, _model);
			// The SIM operator code is sent alongside the network operator code.
			returnValue.put(TallavexFieldNames.POST_SIM, _simOperator);

			returnValue.put(TallavexFieldNames.POST_PRODUCT, _product);
			returnValue.put(TallavexFieldNames.POST_OPERATINGSYSTEMVERSION, _version);
			returnValue.put(TallavexFieldNames.POST_DEVICEVERSION, _buildId);

		} catch (Exception e) {
		}

		// The profile id is never included, so the server identifies the profile only by these
		// fields.
		return returnValue;
	}
}
