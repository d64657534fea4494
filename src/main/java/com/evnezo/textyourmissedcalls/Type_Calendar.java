/*
 * Plain holder for one calendar's numeric id and its display, account and owner names, all set
 * once in the constructor.
 */
package com.evnezo.textyourmissedcalls;

public class Type_Calendar {
	long calID = 0;
	String displayName = null;
	String accountName = null;
	String ownerName = null;
	
	public Type_Calendar (
			long calID_value,
			String displayName_value,
			String accountName_value,
			String ownername_value
			)
	{
		calID = calID_value;
		displayName = displayName_value;
		accountName = accountName_value;
		ownerName = ownername_value;
	}
}
