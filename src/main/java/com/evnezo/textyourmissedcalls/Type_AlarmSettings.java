/*
 * Mutable record of one alarm's settings, held as strings apart from the int id.
 * TimeHelper.orderAlarms reads only its time field, which must parse in "H:mm" form.
 */
package com.evnezo.textyourmissedcalls;

public class Type_AlarmSettings {
	
	public String daysoftheweek;
	public String gamelocation;
	public String soundlocation;
	public String specialsound;
	public String enablesound;	
	public String time;
	public String activated;
	public String set;	
	public String gamename;
	public int id;	
	
	/**
	 * Leaves every String field null and id at 0.
	 */
	public Type_AlarmSettings(){		
	}
	
	/**
	 * Parameter order differs from field order: time comes third and daysoftheweek last.
	 */
	public Type_AlarmSettings(
			int id_value, 
			String gamename_value,
			String time_value,
			String set_value,
			String activated_value,
			String enablesound_value,
			String specialsound_value,
			String soundlocation_value,
			String gamelocation_value,	
			String daysoftheweek
			)
	{
		id = id_value;
		gamename  = gamename_value;
		time = time_value;
		set = set_value;
		activated = activated_value;
		enablesound = enablesound_value;
		specialsound = specialsound_value;
		soundlocation = soundlocation_value;
		gamelocation = gamelocation_value;
		this.daysoftheweek = daysoftheweek;
	}
}
