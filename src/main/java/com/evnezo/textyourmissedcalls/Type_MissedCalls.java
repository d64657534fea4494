/*
 * One missed-call record with its reply message and send status. TimeHelper reads time and status:
 * getNextActiveAlarm keeps records whose status is "Pending", and orderTimes needs time in
 * "H:mm:ss" form.
 */
package com.evnezo.textyourmissedcalls;

public class Type_MissedCalls {
	public String date = "";
	public String time = "";
	public String phone = "";
	public String name = "";
	public String status = "";
	public String type = "";
	public String timeSent = "";
	public String dateSent = "";
	public int id = 0;
	public String message = "";

	/**
	 * The constructor takes time before date and dateSent before timeSent, the reverse of the
	 * field declarations.
	 */
	public Type_MissedCalls (
			String time_value,
			String date_value,
			String phone_value,
			String name_value,
			int id_value,
			String message_value,
			String status_value,
			String type_value,
			String dateSent_value,
			String timeSent_value
			)
	{
		date = date_value;
		time = time_value;
		phone = phone_value;
		id = id_value;
		message = message_value;
		name = name_value;
		status = status_value;
		type = type_value;
		timeSent = timeSent_value;
		dateSent = dateSent_value;
	}
}
