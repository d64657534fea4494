/*
 * Message text with an optional id; the one-argument constructor leaves id as "".
 */
package com.evnezo.textyourmissedcalls;

public class Type_FacebookMessage {
	public String message = "";
	public String id = "";
	
	public Type_FacebookMessage (String message_value){
		message = message_value;
	}
	
	public Type_FacebookMessage (String id_value, String message_value){
		message = message_value;
		id = id_value;
	}
}
