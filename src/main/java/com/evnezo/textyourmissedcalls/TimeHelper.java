/*
 * Converts "H:mm[:ss]" time strings into display parts and sorts alarm and missed-call records by
 * time of day. The step helpers wrap hours around a 1..12 clock and minutes around 0..59, and
 * return minutes padded to two digits. getHour, getMinute and getSecond split on ":" and clamp
 * each field. getAMPMHour and getAMPM together turn a 24-hour hour into 12-hour form, which
 * timeInAMPM joins. The ordering methods build today's calendars from those fields and insert each
 * record before the first placed record that is strictly later, so equal times keep their input
 * order.
 */
package com.evnezo.textyourmissedcalls;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeHelper {
		
	/**
	 * Parses the text, adds one and wraps 60 back to 0, then pads: "09" gives "10" and "59" gives
	 * "00". Non-numeric input throws NumberFormatException.
	 */
	public static String increaseMinuteByOne(String minuteText){
		int intminute = Integer.parseInt(minuteText);
		intminute++;
		if (intminute >= 60){
			intminute = 0;
		}
		String minute = Integer.toString(intminute);
		if (intminute < 10){
			minute = "0" + minute;
		}
		return minute;
	}
	
	/**
	 * Hours run 1..12, so "12" becomes "1". Unlike minutes, the result is not padded.
	 */
	public static String increaseHourByOne(String hourText){
		int inthour = Integer.parseInt(hourText);
		inthour++;
		if (inthour >= 13){
			inthour = 1;
		}
		return Integer.toString(inthour);   		
	}

	/**
	 * Mirrors increaseMinuteByOne: "00" becomes "59" and "05" becomes "04".
	 */
	public static String decreaseMinuteByOne(String minuteText){
		int intminute = Integer.parseInt(minuteText);
		intminute--;
		if (intminute < 0){
			intminute = 59;
		}
		String minute = Integer.toString(intminute);
		if (intminute < 10){
			minute = "0" + minute;
		}
		return minute;
	}

	/**
	 * "1" wraps to "12". A value already outside 1..12 simply drops by one.
	 */
	public static String decreaseHourByOne(String hourText){
		int inthour = Integer.parseInt(hourText);
		inthour--;
		if (inthour < 1){
			inthour = 12;
		}
		return Integer.toString(inthour);   		
	}

	/**
	 * Takes the text before the first ":" and clamps it into 0..23, so "25:10" gives "23". The
	 * result is unpadded, e.g. "7".
	 */
	public static String getHour(String time){
		String[] temp = time.split("\\:");
		int inthour = Integer.parseInt(temp[0]);
		if (inthour < 0)
			inthour = 0;
		if (inthour > 23)
			inthour = 23;
		return Integer.toString(inthour);
	}
	
	/**
	 * Maps 0 to 12 and 13..23 to 1..11, while 12 stays 12: "00:30" gives "12" and "15:30" gives
	 * "3".
	 */
	public static String getAMPMHour(String time){
		String[] temp = time.split("\\:");
		int inthour = Integer.parseInt(temp[0]);
		if (inthour == 0)
			inthour = 12;
		else if (inthour > 12)
			inthour = inthour - 12;
		return Integer.toString(inthour);
	}
	
	/**
	 * Clamps the second field to 0..59 and pads it. A string with no ":" makes temp[1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getMinute(String time){
		String[] temp = time.split("\\:");
		int intminute = Integer.parseInt(temp[1]);
		if (intminute < 0)
			intminute = 0;
		if (intminute > 59)
			intminute = 59;
		String minute = Integer.toString(intminute);
		if (intminute < 10){
			minute = "0" + minute;
		}
		return minute;
	}

	/**
	 * Needs a third ":"-separated field, so "14:05" throws. The locals are named minute but hold
	 * the seconds value.
	 */
	public static String getSecond(String time){
		String[] temp = time.split("\\:");
		int intminute = Integer.parseInt(temp[2]);
		if (intminute < 0)
			intminute = 0;
		if (intminute > 59)
			intminute = 59;
		String minute = Integer.toString(intminute);
		if (intminute < 10){
			minute = "0" + minute;
		}
		return minute;
	}
	
	/**
	 * Hours 12 and above give "PM", so noon reads "12 PM" and midnight reads "12 AM" through
	 * timeInAMPM.
	 */
	public static String getAMPM(String time){
		String[] temp = time.split("\\:");
		int inthour = Integer.parseInt(temp[0]);
		if (inthour >= 12)
			return "PM";
		else 
			return "AM";
	}
	
	/**
	 * "15:07" gives "3:07 PM" and "0:00" gives "12:00 AM".
	 */
	public static String timeInAMPM(String time){
		return getAMPMHour(time) + ":" + getMinute(time) + " " + getAMPM(time);	
	}
	
	/**
	 * Both calendars start from the current instant and only their hour, minute, second and
	 * millisecond are overwritten. They therefore share today's date and compare purely as times
	 * of day. Seconds in the strings are ignored.
	 */
	private static boolean isBefore(Type_AlarmSettings alarm1, Type_AlarmSettings alarm2){
		int hour = Integer.parseInt(getHour(alarm1.time));
		int minute = Integer.parseInt(getMinute(alarm1.time));
		Calendar cal1 = new GregorianCalendar();
		cal1.set(Calendar.HOUR_OF_DAY, hour);
		cal1.set(Calendar.MINUTE, minute);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);  
        
        hour = Integer.parseInt(getHour(alarm2.time));
		minute = Integer.parseInt(getMinute(alarm2.time));
		Calendar cal2 = new GregorianCalendar();
		cal2.set(Calendar.HOUR_OF_DAY, hour);
		cal2.set(Calendar.MINUTE, minute);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);  
		
        return cal1.before(cal2);        
	}
	
	/**
	 * Same comparison as the alarm overload, applied to raw time strings.
	 */
	private static boolean isBefore(String alarm1, String alarm2){
		int hour = Integer.parseInt(getHour(alarm1));
		int minute = Integer.parseInt(getMinute(alarm1));
		Calendar cal1 = new GregorianCalendar();
		cal1.set(Calendar.HOUR_OF_DAY, hour);
		cal1.set(Calendar.MINUTE, minute);
        cal1.set(Calendar.SECOND, 0);
        cal1.set(Calendar.MILLISECOND, 0);  
        
        hour = Integer.parseInt(getHour(alarm2));
		minute = Integer.parseInt(getMinute(alarm2));
		Calendar cal2 = new GregorianCalendar();
		cal2.set(Calendar.HOUR_OF_DAY, hour);
		cal2.set(Calendar.MINUTE, minute);
        cal2.set(Calendar.SECOND, 0);
        cal2.set(Calendar.MILLISECOND, 0);
		
        return cal1.before(cal2);        
	}
	
	/**
	 * Insertion sort into a new list, leaving the input list as it was. Example: 9:00, 7:30, 9:00
	 * - 7:30 goes in at index 0, and the second 9:00 is not before either entry, so it is appended
	 * after the first. Cost grows quadratically with the number of alarms.
	 */
	public static ArrayList<Type_AlarmSettings> orderAlarms(ArrayList<Type_AlarmSettings>alarm_data){
		ArrayList<Type_AlarmSettings> orderedData = new ArrayList<Type_AlarmSettings>();
		boolean added;
        
		for (int i = 0; i < alarm_data.size(); i++){
            // The first record has nothing to compare against and is appended directly.
            if (i != 0){
            	added = false;
            	for (int j = 0; j < orderedData.size(); j++){
            		if (isBefore(alarm_data.get(i), orderedData.get(j))){
            			orderedData.add(j, alarm_data.get(i));
            			added = true;
            			break;
            		}
            	}
            	if (!added)
            		orderedData.add(alarm_data.get(i));
            }
            else
            	orderedData.add(alarm_data.get(i));
		}
		// Logs each ordered time under the tag "ALARM".
		for (int i = 0; i < orderedData.size(); i++){
        	Log.i("ALARM", orderedData.get(i).time);
        }
		return orderedData;
	}
	
	/*
	 * Autoreply Methods
	 */
	
	public static Type_MissedCalls getNextActiveAlarm(ArrayList<Type_MissedCalls> alarm_data){
		
		// Keeps only records whose status equals "Pending" and returns the earliest by time of day
		// via orderTimes, or null if none are pending. Every record's time is parsed before the
		// status check, so a malformed time in any record throws, even in one that is not pending.
		ArrayList<Type_MissedCalls> alarm_calendar = new ArrayList<Type_MissedCalls>();
        
        int hour, minute;
        Calendar cal;
        
		for (int i = 0; i < alarm_data.size(); i++){
			
			hour = Integer.parseInt(getHour(alarm_data.get(i).time));
			minute = Integer.parseInt(getMinute(alarm_data.get(i).time));
			cal = new GregorianCalendar();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
	        cal.set(Calendar.SECOND, 0);
	        cal.set(Calendar.MILLISECOND, 0);  
            
			if (alarm_data.get(i).status.equals("Pending"))
				alarm_calendar.add(alarm_data.get(i));
		}
		
		ArrayList<Type_MissedCalls> ordered_alarm_strings;
		ordered_alarm_strings = orderTimes(alarm_calendar);
		
		if (ordered_alarm_strings.size() > 0)
			return ordered_alarm_strings.get(0);
		else
			return null;
	}
	
	/**
	 * Uses the same insertion ordering as orderAlarms but includes seconds, so every time must
	 * have three fields ("H:mm:ss"). Each placed record's calendar is rebuilt for every
	 * comparison. Empty input returns an empty list.
	 */
	public static ArrayList<Type_MissedCalls> orderTimes(ArrayList<Type_MissedCalls> alarm_strings){
		ArrayList<Type_MissedCalls> ordered_alarm_strings = new ArrayList<Type_MissedCalls>();
		boolean added;
		int i, j, hour, minute, second;
		Calendar cal1;
		
        
        for (i = 0; i < alarm_strings.size(); i++){
        	
        	hour = Integer.parseInt(getHour(alarm_strings.get(i).time));
    		minute = Integer.parseInt(getMinute(alarm_strings.get(i).time));
    		second = Integer.parseInt(getSecond(alarm_strings.get(i).time));
    		cal1 = new GregorianCalendar();
    		cal1.set(Calendar.HOUR_OF_DAY, hour);
    		cal1.set(Calendar.MINUTE, minute);
            cal1.set(Calendar.SECOND, second);
            cal1.set(Calendar.MILLISECOND, 0);
        	
            if (i != 0){
            	added = false;
            	for (j = 0; j < ordered_alarm_strings.size(); j++){
              		
            		hour = Integer.parseInt(getHour(ordered_alarm_strings.get(j).time));
            		minute = Integer.parseInt(getMinute(ordered_alarm_strings.get(j).time));
            		second = Integer.parseInt(getSecond(ordered_alarm_strings.get(j).time));
            		Calendar cal2 = new GregorianCalendar();
            		cal2.set(Calendar.HOUR_OF_DAY, hour);
            		cal2.set(Calendar.MINUTE, minute);
                    cal2.set(Calendar.SECOND, second);
                    cal2.set(Calendar.MILLISECOND, 0);
                    
            		// The comparison is strict, so a record with an equal time moves past it and
            		// ties keep their input order.
            		if (cal1.before(cal2)){
            			ordered_alarm_strings.add(j, alarm_strings.get(i));
            			added = true;
            			break;
            		}
            	}
            	if (!added)
            		ordered_alarm_strings.add(alarm_strings.get(i));
            }
            else
            	ordered_alarm_strings.add(alarm_strings.get(i));
        }
		return ordered_alarm_strings;
	}	
}
