/*
 * Fills placeholders in a reply template: [TIME], [CALLER] and [DATE], in all caps or all
 * lowercase, become the current time, the caller name and the date. Any other spelling stays as
 * typed.
 */
package com.evnezo.textyourmissedcalls;

import android.content.Context;

import java.util.Calendar;

public class MessageHandler {

		public static String modifyMessage(Context context, String message, String callerName){
			
			//TIME
			if(message.contains("[TIME]") || message.contains("[time]")){
				
				// For example, 14:05 gives HOUR 2 and PM, so [TIME] becomes 2:05PM. Minutes below
				// 10 get a leading zero, while hours are never padded.
				final Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR);
				// Calendar.HOUR reports 12 o'clock as 0
				if(hour == 0){
					hour = 12;
				}
				int ampm = c.get(Calendar.AM_PM);
				String str_ampm = "AM";
				if(ampm == Calendar.PM ){
					str_ampm = "PM";
				}
				int minute = c.get(Calendar.MINUTE);
				String str_minute = Integer.toString(minute);
				if(minute < 10){
					str_minute = "0" + str_minute;
				}
				
				message = message.replace("[TIME]", hour+":"+str_minute+str_ampm);
				message = message.replace("[time]", hour+":"+str_minute+str_ampm);
			}
			
			//CALLER
			if(message.contains("[CALLER]") || message.contains("[caller]")){
				// callerName must not be null here, because String.replace throws
				// NullPointerException on a null replacement.
				message = message.replace("[CALLER]", callerName);
				message = message.replace("[caller]", callerName);
			}
			
			//DATE
			if(message.contains("[DATE]") || message.contains("[date]")){
				final Calendar c = Calendar.getInstance();
				// Calendar.MONTH is zero-based
				int month = c.get(Calendar.MONTH) + 1;
				int date = c.get(Calendar.DATE);
				// Month and day are not zero-padded and no year is added, so March 7 becomes 3/7.
				message = message.replace("[DATE]", month+"/"+date);
				message = message.replace("[date]", month+"/"+date);
			}
			
			return message;
		}

	
}
