/*
 * Plain record of one event's month (1-12), day of month and year, built per month query.
 */
package com.evnezo.textyourmissedcalls;

public class AppointmentHolder{
	
	public int month =1;
	public int dayOfMonth=1;
	public int year=2000;
		
	public AppointmentHolder(int month2, int dayOfMonth2, int year2){
		month=month2;
		dayOfMonth=dayOfMonth2;
		year=year2;
	}

}
