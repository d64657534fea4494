/*
 * Holds one calendar event's name, times, timestamps, location, calendar id, event id and
 * description as strings. It also carries a marker id and a Google Maps MarkerOptions for showing
 * the event on a map. containsId checks which calendar the event belongs to by exact string match.
 */
package com.evnezo.textyourmissedcalls;

import com.google.android.gms.maps.model.MarkerOptions;

public class Type_Appointment {
	String name = "";
	String date = "";
	String starttime = "";
	String endtime = "";
	String start_timestamp = "";
	String end_timestamp = "";
	String location = "";
	/**
	 * Unlike the other fields it has no default, so it stays null until the constructor sets it.
	 */
	String calendar_id;
	String eventID = "";
	String description = "";
	public String markerID = "";
	public MarkerOptions markerOptions = null;
	
	public Type_Appointment (
			String name_value,
			String starttime_value,
			String endtime_value,
			String location_value,
			String calendar_id_value,
			String date_value,
			String start_timestamp_value,
			String end_timestamp_value,
			String eventID_value,
			String description_value
			)
	{
		name = name_value;
		starttime = starttime_value;
		endtime = endtime_value;
		location = location_value;
		calendar_id = calendar_id_value;
		date = date_value;
		start_timestamp = start_timestamp_value;
		end_timestamp= end_timestamp_value;
		eventID = eventID_value;
		description = description_value;
	}
	
	/**
	 * Calls equals on calendar_id, so a null calendar_id throws NullPointerException, while a null
	 * argument simply returns false.
	 */
	public boolean containsId(String cd){
		if (calendar_id.equals(cd)){
			return true;
		}
		else
			return false;
	}

}
