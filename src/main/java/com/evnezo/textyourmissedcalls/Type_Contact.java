/*
 * Holds one contact's name, cell number, type and id, plus a flag for whether the contact has a
 * cell number.
 */
package com.evnezo.textyourmissedcalls;

public class Type_Contact {
	String name = "";
	boolean hasCellPhoneNumber = false;
	String cellPhoneNumber = "";
	String type;
	String id;

	public Type_Contact (
			String name_value,
			boolean hasPhoneNumber_value,
			String cellPhoneNumber_value,
			String type,
			String id
			)
	{
		name = name_value;
		hasCellPhoneNumber = hasPhoneNumber_value;
		cellPhoneNumber = cellPhoneNumber_value;
		this.type = type;
		this.id = id;
	}
	
	/**
	 * Returns true only when the argument equals id exactly; a null id throws
	 * NullPointerException.
	 */
	public boolean containsId(String cid){
		if (id.equals(cid)){
			return true;
		}
		else
			return false;
	}
}
