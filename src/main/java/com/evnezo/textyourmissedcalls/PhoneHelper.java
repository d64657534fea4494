package com.evnezo.textyourmissedcalls;

import java.util.Calendar;

/**
 * Static helpers for phone type labels and for comparing "h:mm am/pm" strings against the device
 * clock.
 */
public class PhoneHelper  {
	/**
	 * Function which takes a phone type code and returns a human readable phone type
	 * 
	 * @param phoneTypeCode
	 * 			the phone type code (home = 1, mobile = 2, work = 3 etc)
	 * @return
	 * 		returns a human readable phone type
	 */
	public static String getPhoneTypeByCodeNumber(final String phoneTypeCode){
		// use String comparison as want to do switch statement
		return(phoneTypeCode.equals("1")) ? "Home" : 
			(phoneTypeCode.equals("2")) ? "Mobile" :
			(phoneTypeCode.equals("3")) ? "Work" : 
			(phoneTypeCode.equals("4")) ? "Fax Work" :
			(phoneTypeCode.equals("5")) ? "Fax Home" :
			(phoneTypeCode.equals("6")) ? "Pager" :
			(phoneTypeCode.equals("7")) ? "Other" :
			(phoneTypeCode.equals("8")) ? "Callback" :
			(phoneTypeCode.equals("9")) ? "Car" :
			(phoneTypeCode.equals("10")) ? "Company Main" :
			(phoneTypeCode.equals("11")) ? "ISDN" :
			(phoneTypeCode.equals("12")) ? "Main" :
			(phoneTypeCode.equals("13")) ? "Other Fax" :
			(phoneTypeCode.equals("14")) ? "Radio" :
			(phoneTypeCode.equals("15")) ? "Telex" :
			(phoneTypeCode.equals("16")) ? "TTY TDD" :
			(phoneTypeCode.equals("17")) ? "Work Mobile" :
			(phoneTypeCode.equals("18")) ? "Work Pager" :
			(phoneTypeCode.equals("19")) ? "Assistant" :
			(phoneTypeCode.equals("20")) ? "MMS" : "Other" ;
	}
	
	// Times are given as "h:mm am" or "h:mm pm"
	public static boolean currentTimeIsBetween(String time1, String time2)
	{
		// Converts to 24-hour hours: "12:30 am" gives 0:30, "1:05 pm" gives 13:05, and "12:15 pm"
		// stays 12:15. The suffix must be lowercase "am" or "pm"; any other suffix leaves the hour
		// as written.
		String am_pm1 = "";
		String am_pm2 = "";
		String amPm[] = time1.split(" ");
		String amPm2[] = time2.split(" ");
		if(amPm[1] != null) am_pm1 = amPm[1];
		if(amPm2[1] != null) am_pm2 = amPm2[1];
		String time1parts[] = amPm[0].split(":");
		String time2parts[] = amPm2[0].split(":");
		
		//Time 1
		int time1hours = Integer.parseInt(time1parts[0]);
		if(am_pm1.equals("pm") && time1hours != 12)
		{
			time1hours = time1hours + 12;
		}
		else if(am_pm1.equals("am") && time1hours == 12)
		{
			time1hours = time1hours - 12;
		}
		
		int time1minutes = Integer.parseInt(time1parts[1]);
		
		
		//Time 2
		int time2hours = Integer.parseInt(time2parts[0]);
		if(am_pm2.equals("pm") && time2hours != 12)
		{
			time2hours = time2hours + 12;
		}
		else if(am_pm2.equals("am") && time2hours == 12)
		{
			time2hours = time2hours - 12;
		}
		int time2minutes = Integer.parseInt(time2parts[1]);
		
		//Current Time
		final Calendar c = Calendar.getInstance();
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMinute =  c.get(Calendar.MINUTE);
		
		//Compare
		if ((currentHour > time1hours) && (currentHour < time2hours))
		{
			return true;
		}
		else if ((currentHour > time1hours) && (currentHour == time2hours))
		{
			if(currentMinute <= time2minutes)
				return true;
		}
		else if((currentHour == time1hours) && (currentMinute >= time1minutes) && (currentHour < time2hours))
		{
			return true;
		}
		else if((currentHour == time1hours) && (currentHour == time2hours))
		{
			if((currentMinute >= time1minutes) && (currentMinute <= time2minutes))
				return true;
		}
		// A window such as "10:00 pm" to "6:00 am" runs past midnight.
		if (inWindowPastMidnight(time1hours * 60 + time1minutes, time2hours * 60 + time2minutes, currentHour * 60 + currentMinute))
			return true;
		return false;
	}

	/**
	 * Whether now lies in a window that ends before it starts and so runs past midnight. All three
	 * are minutes of the day; both ends count.
	 */
	public static boolean inWindowPastMidnight(int start, int end, int now)
	{
		return end < start && (now >= start || now <= end);
	}
	
	/**
	 * Strict comparison: at exactly the given minute this returns false.
	 */
	public static boolean currentTimeIsBefore(String time1)
	{
		String am_pm1 = "";
		String amPm[] = time1.split(" ");
		if(amPm[1] != null) am_pm1 = amPm[1];
		String time1parts[] = amPm[0].split(":");
		
		//Time 1
		int time1hours = Integer.parseInt(time1parts[0]);
		if(am_pm1.equals("pm") && time1hours != 12)
		{
			time1hours = time1hours + 12;
		}
		else if(am_pm1.equals("am") && time1hours == 12)
		{
			time1hours = time1hours - 12;
		}
		
		int time1minutes = Integer.parseInt(time1parts[1]);
		
		//Current Time
		final Calendar c = Calendar.getInstance();
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMinute =  c.get(Calendar.MINUTE);
		
		//Compare
		if(currentHour< time1hours)
		{
			return true;
		}
		else if(currentHour == time1hours)
		{
			if(currentMinute < time1minutes)
			{
				return true;
			}
		}
		
		return false;
	}
	/**
	 * Strict comparison: during the given minute itself this returns false.
	 */
	public static boolean currentTimeIsAfter(String time1)
	{
		String am_pm1 = "";
		String amPm[] = time1.split(" ");
		if(amPm[1] != null) am_pm1 = amPm[1];
		String time1parts[] = amPm[0].split(":");
		
		//Time 1
		int time1hours = Integer.parseInt(time1parts[0]);
		if(am_pm1.equals("pm") && time1hours != 12)
		{
			time1hours = time1hours + 12;
		}
		else if(am_pm1.equals("am") && time1hours == 12)
		{
			time1hours = time1hours - 12;
		}
		
		int time1minutes = Integer.parseInt(time1parts[1]);
		
		//Current Time
		final Calendar c = Calendar.getInstance();
		int currentHour = c.get(Calendar.HOUR_OF_DAY);
		int currentMinute =  c.get(Calendar.MINUTE);
		
		//Compare
		if(currentHour> time1hours)
		{
			return true;
		}
		else if(currentHour == time1hours)
		{
			if(currentMinute > time1minutes)
			{
				return true;
			}
		}
		
		return false;
	}
}
