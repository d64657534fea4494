/*
 * Saved reply text with an id and an optional start and end time. The times stay null unless the
 * four-argument constructor is used, and the one-argument constructor leaves id at 0.
 */
package com.evnezo.textyourmissedcalls;

public class Type_SavedMessage {
	public String message = "";
	public int id = 0;
	public String startTime = null;
	public String endTime = null;
	
	public Type_SavedMessage (String message_value){
		message = message_value;
	}
	
	public Type_SavedMessage (int id_value, String message_value){
		message = message_value;
		id = id_value;
	}
	
	public Type_SavedMessage (int id_value, String message_value, String starttime_value, String endtime_value){
		message = message_value;
		id = id_value;
		startTime = starttime_value;
		endTime = endtime_value;
	}
}
