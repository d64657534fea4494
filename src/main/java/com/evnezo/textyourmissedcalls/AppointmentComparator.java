/*
 * Orders Type_Appointment objects by the compareTo order of their start_timestamp fields;
 * AppointmentFunctions sorts appointment lists with it.
 */
package com.evnezo.textyourmissedcalls;

import java.util.Comparator;

public class AppointmentComparator implements Comparator<Type_Appointment>
{
    //sort based on start_timestamp
    @Override
    public int compare(Type_Appointment o1, Type_Appointment o2) {

		return o1.start_timestamp.compareTo(o2.start_timestamp);

    }
}
