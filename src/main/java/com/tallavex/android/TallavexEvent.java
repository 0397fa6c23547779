/*
 * Holds one analytics event in memory and turns it into the JSON object sent to the server. Values
 * come from the full constructor or from paired methods named after each field, which set it when
 * given one argument and read it when given none. GetEventDetails reads them, formats both dates
 * with TallavexConstants.DATETIME_FORMAT, maps the two connection codes through TallavexStatic,
 * and adds the parameters as an array of Name/Value objects.
 */
package com.tallavex.android;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TallavexEvent {

	//In-memory structure representing event
	private int _profileId;
	private int _eventId;
	private String _eventName;
	private String _eventDetail;
	private String _eventValue;
	private String _errorId;
	private Date _eventTime;
	private Date _eventLocalTime;
	private int _connectionType;
	private int _operatorConnectionType;
	private int _errorLevel;
	/**
	 * The pairs posted under the EventParameters key, kept in list order; may be null.
	 */
	private List<BasicNameValuePair> _eventParameters;

	public void ProfileId(int profileId) {
		_profileId = profileId;
	}
	public int ProfileId() {
		return _profileId;
	}	
	public void EventId(int eventId) {
		_eventId = eventId;
	}
	public int EventId() {
		return _eventId;
	}
	public void EventName(String eventName) {
		_eventName = eventName;
	}
	public String EventName() {
		return _eventName;
	}
	public void EventDetail(String eventDetail) {
		_eventDetail = eventDetail;
	}
	public String EventDetail() {
		return _eventDetail;
	}
	public void EventValue(String eventValue) {
		_eventValue = eventValue;
	}
	public String EventValue() {
		return _eventValue;
	}
	public void ErrorId(String errorId) {
		_errorId = errorId;
	}
	public String ErrorId() {
		return _errorId;
	}	
	public void EventTime(Date eventTime) {
		_eventTime = eventTime;
	}
	public Date EventTime() {
		return _eventTime;
	}
	public void EventLocalTime(Date eventLocalTime) {
		_eventLocalTime = eventLocalTime;
	}
	public Date EventLocalTime() {
		return _eventLocalTime;
	}
	public void ConnectionType(int connectionType) {
		_connectionType = connectionType;
	}
	public int ConnectionType() {
		return _connectionType;
	}	
	public void OperatorConnectionType(int operatorConnectionType) {
		_operatorConnectionType = operatorConnectionType;
	}
	public int OperatorConnectionType() {
		return _operatorConnectionType;
	}	
	public void ErrorLevel(int errorLevel) {
		_errorLevel = errorLevel;
	}
	public int ErrorLevel() {
		return _errorLevel;
	}
	public void EventParameters(List<BasicNameValuePair> eventParameters) {
		_eventParameters = eventParameters;
	}
	public List<BasicNameValuePair> EventParameters() {
		return _eventParameters;
	}	
	public TallavexEvent() { }
	/**
	 * _profileId is not among the arguments and stays 0 until ProfileId(int) is called.
	 */
	public TallavexEvent(int eventId, int connectionType, int operatorConnectionType, int errorLevel, String eventName, String eventDetail, String eventValue, String errorId, Date eventTime, Date eventLocalTime, List<BasicNameValuePair> eventParameters) {
		_eventId = eventId;
		_connectionType = connectionType;
		_operatorConnectionType = operatorConnectionType;
		_eventName = eventName;
		_eventDetail = eventDetail;
		_eventValue = eventValue;
		_eventTime = eventTime;
		_eventLocalTime = eventLocalTime;
		_errorId = errorId;
		_errorLevel = errorLevel;
		_eventParameters = eventParameters;
	}
	public JSONObject GetEventDetails() {
		// A new formatter on each call. The pattern gives a four-digit year, 24-hour time and
		// milliseconds with no zone, written in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(TallavexConstants.DATETIME_FORMAT);
		JSONObject returnValue = new JSONObject();
		JSONArray eventParameters = new JSONArray();
		try {
			// The profile id is not written; only event-level values go into this object.
			returnValue.put(TallavexFieldNames.POST_EVENTID, _eventId);
			// format throws NullPointerException on a null date, and the catch below then returns
			// an object holding only EventId, or EventId and EventTime when only the local time is
			// null.
			returnValue.put(TallavexFieldNames.POST_EVENTTIME, formatter.format(this._eventTime));
			returnValue.put(TallavexFieldNames.POST_EVENTLOCALTIME, formatter.format(this._eventLocalTime));
			returnValue.put(TallavexFieldNames.POST_CONNECTIONTYPE, TallavexStatic.ConnectionType(_connectionType));
			returnValue.put(TallavexFieldNames.POST_OPERATORCONNECTIONTYPE, TallavexStatic.OperatorConnectionType(_operatorConnectionType));
			// JSONObject.put with a null value removes the key, so a null name, detail, value or
			// error id is left out instead of being sent as null.
			returnValue.put(TallavexFieldNames.POST_EVENTNAME, _eventName);
			returnValue.put(TallavexFieldNames.POST_EVENTDETAIL, _eventDetail);
			returnValue.put(TallavexFieldNames.POST_EVENTVALUE, _eventValue);
			returnValue.put(TallavexFieldNames.POST_ERRORID, _errorId);
			returnValue.put(TallavexFieldNames.POST_ERRORLEVEL, _errorLevel);
			if(_eventParameters != null){
				Iterator<BasicNameValuePair> eventParameterIterator = _eventParameters.iterator();
				while(eventParameterIterator.hasNext()) {
					BasicNameValuePair eventParameter = eventParameterIterator.next();
					JSONObject eventParameterObject = new JSONObject();
					eventParameterObject.put(TallavexFieldNames.POST_PARAMETERNAME, eventParameter.getName());
					eventParameterObject.put(TallavexFieldNames.POST_PARAMETERVALUE, eventParameter.getValue());
					eventParameters.put(eventParameterObject);
				}
			}
			// Always present as an array, empty when _eventParameters is null. This key is a
			// literal and not taken from TallavexFieldNames.
			returnValue.put("EventParameters", eventParameters);
		} catch (Exception ex) {
			//Return whatever has been built so far
		}
		return returnValue;
	}
}
