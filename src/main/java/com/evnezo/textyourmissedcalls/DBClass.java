/*
 * Stores saved reply messages and logged call records in a two-table SQLite database and maps rows
 * to Type_SavedMessage and Type_MissedCalls objects. openDatabase must run before any query,
 * insert, update or delete method, because ourDatabase stays null until then. DbHelperTable builds
 * the version-3 schema with three seeded messages, or migrates older databases with ALTER TABLE.
 * The two "FromNumber" checks scan every call row to decide, by phone number, whether a text is
 * pending or was sent recently. They compare sent dates stored as month/day strings and sent times
 * stored as three ':'-separated parts.
 */
package com.evnezo.textyourmissedcalls;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DBClass 
{
	//KEYS
	public static final String KEY_ROWID = "_id";

	/**
	 * Column names for callTable; every read looks columns up by these names, so column order in
	 * the table never matters.
	 */
	public static final String KEY_TIME = "call_time";
	public static final String KEY_DATE = "call_date";
	public static final String KEY_PHONE = "call_phonenumber";
	public static final String KEY_NAME = "call_name";
	public static final String KEY_STATUS = "call_status";
	public static final String KEY_TYPE = "call_type";
	public static final String KEY_DATESENT = "call_datesent";
	public static final String KEY_TIMESENT = "call_timesent";
	
	/**
	 * Shared by both tables: the reply text in messageTable and the text attached to a call in
	 * callTable.
	 */
	public static final String KEY_MESSAGE = "message_text";	
	public static final String KEY_MESSAGE_START = "message_start";		
	public static final String KEY_MESSAGE_END = "message_end";		

	
	private static final String DEFAULT_DATE = "'0000-00-00'";
	private static final String DEFAULT_TIME = "'00:00:00'";

	
	//TABLES
	private static final String DATABASE_CALLTABLE = "callTable";
	private static final String DATABASE_MESSAGETABLE = "messageTable";
	private static final String DATABASE_NAME = "TextYourMissedCallsDB";
	/**
	 * Raising this makes existing installs run onUpgrade, so the schema onCreate builds and the
	 * schema the upgrade steps reach must stay the same.
	 */
	private static final int DATABASE_VERSION = 3;

	//CONTEXT
	private final Context ourContext;

	//SQL DATABASE
	private SQLiteDatabase ourDatabase;
	private DbHelperTable ourHelper;

	/**
	 * Opens or creates the database file and applies schema creation or migration the first time a
	 * writable handle is requested.
	 */
	private static class DbHelperTable extends SQLiteOpenHelper
	{
		public DbHelperTable(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{	
			// The seeding below receives db explicitly because onCreate runs inside
			// getWritableDatabase, before the outer class has assigned ourDatabase.
			db.execSQL("CREATE TABLE " + DATABASE_MESSAGETABLE + " ("	
					+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "				
				    + KEY_MESSAGE_START + " VARCHAR(20), "
				    + KEY_MESSAGE_END + " VARCHAR(20), "
					+ KEY_MESSAGE + " TEXT"
					+ ");");	
			
			db.execSQL("CREATE TABLE " + DATABASE_CALLTABLE + " ("	
					+ KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				    + KEY_TIME + " VARCHAR(20), "
				    + KEY_DATE + " VARCHAR(20), "
				    + KEY_PHONE + " VARCHAR(30), "		
				    + KEY_NAME + " VARCHAR(40), "
				    + KEY_STATUS + " VARCHAR(40), "
				    + KEY_DATESENT + " VARCHAR(20), "
				    + KEY_TIMESENT + " VARCHAR(20), "
				    + KEY_TYPE + " VARCHAR(15), "
					+ KEY_MESSAGE + " TEXT"
					+ ");");	
			
			
			// On a fresh database these seed rows get ids 1, 2 and 3, and their start and end
			// columns stay NULL.
			createMessageEntry(db,new Type_SavedMessage("I am currently away from my phone. I will call you back when I see your missed call."));
			createMessageEntry(db, new Type_SavedMessage("I am out exercising. I will call you back when I finish."));
			createMessageEntry(db, new Type_SavedMessage("I am on vacation and I will return your calls when I return."));

		}

		/**
		 * Same insert as the outer createMessageEntry, but it writes through the handle it is
		 * given so that onCreate can use it.
		 */
		public long createMessageEntry(SQLiteDatabase db, Type_SavedMessage savedMessage) 
		{
			ContentValues cv = new ContentValues();
			cv.put(KEY_MESSAGE, savedMessage.message);
			return db.insert(DATABASE_MESSAGETABLE, null, cv);
		} 
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// The version-1 block has no else, so a version-1 database falls through into the
			// second block as well. From 1 it gains five columns; from 2 it gains two.
			if (newVersion > oldVersion)
			{
				String selectQuery;
				if(oldVersion == 1)
				{
					// Existing rows take these defaults. The '0/0' sent date is the value
					// textSentWithinLastMinutesFromNumber treats as never sent.
					selectQuery = "ALTER TABLE " + DATABASE_CALLTABLE + " ADD COLUMN " + KEY_TYPE + " VARCHAR(15) default 'call';";
					db.execSQL(selectQuery);	
					selectQuery = "ALTER TABLE " + DATABASE_CALLTABLE + " ADD COLUMN " + KEY_DATESENT + " VARCHAR(20) default '0/0';";
					db.execSQL(selectQuery);	
					selectQuery = "ALTER TABLE " + DATABASE_CALLTABLE + " ADD COLUMN " + KEY_TIMESENT + " VARCHAR(20) default '0:0:0';";
					db.execSQL(selectQuery);	
				}
				
				if(oldVersion == 2 || oldVersion == 1)
				{
					selectQuery = "ALTER TABLE " + DATABASE_MESSAGETABLE + " ADD COLUMN " + KEY_MESSAGE_START + " VARCHAR(20) default '0:0:0';";
					db.execSQL(selectQuery);	
					selectQuery = "ALTER TABLE " + DATABASE_MESSAGETABLE + " ADD COLUMN " + KEY_MESSAGE_END + " VARCHAR(20) default '0:0:0';";
					db.execSQL(selectQuery);	
				}
			}
		}
			
		
		public void updateIsSet(SQLiteDatabase db)
		{	
		}
		
	}

	//CONSTRUCTOR
	public DBClass(Context c)
	{
		// Only keeps the context; no database is opened until openDatabase.
		ourContext = c;

	}
	
	/**
	 * Drops both tables without recreating them, and needs an open database.
	 */
	public void dropTables()
	{

		ourDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_MESSAGETABLE);
		ourDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_CALLTABLE);
	}

	//OPEN DATABASE
	public DBClass openDatabase() throws SQLException
	{		
		// Builds a fresh helper on every call; getWritableDatabase triggers onCreate or onUpgrade
		// when the file is new or older.
		ourHelper = new DbHelperTable(ourContext);
		ourDatabase = ourHelper.getWritableDatabase();
		return this;		

	}

	//CLOSE DATABASE
	public void closeDatabase()
	{
		// Closing the helper also closes the database handle it returned.
		ourHelper.close();
	}
	
	/**
	 * Does the same as closeDatabase.
	 */
	public void closeFilings()
	{
		ourHelper.close();
	}

	//CREATE MESSAGE ENTRY
	public long createMessageEntry(Type_SavedMessage savedMessage) 
	{
		// Only the text is written, so the start and end columns of a new message are NULL. insert
		// returns the new row id, or -1 on failure.
		ContentValues cv = new ContentValues();
		cv.put(KEY_MESSAGE, savedMessage.message);
		return ourDatabase.insert(DATABASE_MESSAGETABLE, null, cv);
	} 
	
	//CREATE CALL ENTRY
	public long createCallEntry(Type_MissedCalls missedCall) 
	{
		// Writes all nine non-id call columns from the object and returns the new row id, or -1 if
		// the insert fails.
		ContentValues cv = new ContentValues();					
		cv.put(KEY_MESSAGE, missedCall.message);
		cv.put(KEY_TIME, missedCall.time);
		cv.put(KEY_DATE, missedCall.date);
		cv.put(KEY_PHONE, missedCall.phone);		
		cv.put(KEY_NAME, missedCall.name);
		cv.put(KEY_STATUS, missedCall.status);
		cv.put(KEY_TYPE, missedCall.type);
		cv.put(KEY_DATESENT, missedCall.dateSent);
		cv.put(KEY_TIMESENT, missedCall.timeSent);

		return ourDatabase.insert(DATABASE_CALLTABLE, null, cv);
	} 
	
	public ArrayList<Type_SavedMessage> getDataFromMessages() 
	{
		String[] columns = new String[]{KEY_ROWID, KEY_MESSAGE, KEY_MESSAGE_START, KEY_MESSAGE_END};
		// Ascending id order returns messages oldest first.
		Cursor rs = ourDatabase.query(DATABASE_MESSAGETABLE, columns, null, null, null, null, KEY_ROWID + " ASC");

		ArrayList<Type_SavedMessage> result = new ArrayList<Type_SavedMessage>();

		int iRow = rs.getColumnIndex(KEY_ROWID);
		int iMessage = rs.getColumnIndex(KEY_MESSAGE);		
		int iMessStart = rs.getColumnIndex(KEY_MESSAGE_START);
		int iMessEnd = rs.getColumnIndex(KEY_MESSAGE_END);

		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body never runs and
		// an empty list is returned.
		for(rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) 
		{	
			result.add(new Type_SavedMessage(rs.getInt(iRow), rs.getString(iMessage), rs.getString(iMessStart), rs.getString(iMessEnd)));
		}

		rs.close();
		return result;
	}	

	public ArrayList<Type_MissedCalls> getDataFromCalls() 
	{
		String[] columns = new String[]{KEY_ROWID, KEY_MESSAGE, KEY_TIME, KEY_DATE, KEY_PHONE, KEY_NAME, KEY_STATUS, KEY_TYPE, KEY_DATESENT, KEY_TIMESENT};
		// Descending id order returns calls newest first, so the scans below meet the latest rows
		// first.
		Cursor rs = ourDatabase.query(DATABASE_CALLTABLE, columns, null, null, null, null, KEY_ROWID + " DESC");

		ArrayList<Type_MissedCalls> result = new ArrayList<Type_MissedCalls>();

		int iRow = rs.getColumnIndex(KEY_ROWID);
		int iTime = rs.getColumnIndex(KEY_TIME);
		int iDate = rs.getColumnIndex(KEY_DATE);
		int iMessage = rs.getColumnIndex(KEY_MESSAGE);
		int iPhone = rs.getColumnIndex(KEY_PHONE);
		int iName = rs.getColumnIndex(KEY_NAME);
		int iStatus = rs.getColumnIndex(KEY_STATUS);
		int iType = rs.getColumnIndex(KEY_TYPE);
		int iDateSent = rs.getColumnIndex(KEY_DATESENT);
		int iTimeSent = rs.getColumnIndex(KEY_TIMESENT);

		for(rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) 
		{	
			result.add(new Type_MissedCalls(rs.getString(iTime),rs.getString(iDate), rs.getString(iPhone), rs.getString(iName), rs.getInt(iRow), rs.getString(iMessage), rs.getString(iStatus), rs.getString(iType), rs.getString(iDateSent), rs.getString(iTimeSent)));
		}

		rs.close();
		return result;
	}	
	
	public Type_SavedMessage getDataFromMessage(int rowID) 
	{
		String[] columns = new String[]{KEY_ROWID, KEY_MESSAGE};
		// The id is concatenated into the WHERE clause. As the primary key it matches at most one
		// row, so result stays null when the id does not exist.
		Cursor rs = ourDatabase.query(DATABASE_MESSAGETABLE, columns, KEY_ROWID + "=" + rowID, null, null, null, null);

		Type_SavedMessage result = null;

		int iRow = rs.getColumnIndex(KEY_ROWID);
		int iMessage = rs.getColumnIndex(KEY_MESSAGE);		
		

		for(rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) 
		{	
			// Only the id and text are read, so this uses the two-argument constructor, unlike
			// getDataFromMessages.
			result = new Type_SavedMessage(rs.getInt(iRow), rs.getString(iMessage));
		}

		rs.close();
		return result;
	}	
	
	public Type_MissedCalls getDataFromCall(int rowID) 
	{
		String[] columns = new String[]{KEY_ROWID, KEY_TIME, KEY_DATE, KEY_MESSAGE, KEY_PHONE, KEY_NAME, KEY_STATUS, KEY_TYPE, KEY_DATESENT, KEY_TIMESENT};
		// Returns null when no row has this id.
		Cursor rs = ourDatabase.query(DATABASE_CALLTABLE, columns, KEY_ROWID + "=" + rowID, null, null, null, null);

		int iRow = rs.getColumnIndex(KEY_ROWID);
		int iTime = rs.getColumnIndex(KEY_TIME);
		int iDate = rs.getColumnIndex(KEY_DATE);
		int iMessage = rs.getColumnIndex(KEY_MESSAGE);
		int iPhone = rs.getColumnIndex(KEY_PHONE);
		int iName = rs.getColumnIndex(KEY_NAME);
		int iStatus = rs.getColumnIndex(KEY_STATUS);
		int iType = rs.getColumnIndex(KEY_TYPE);
		int iDateSent = rs.getColumnIndex(KEY_DATESENT);
		int iTimeSent = rs.getColumnIndex(KEY_TIMESENT);

		Type_MissedCalls result = null;
		for(rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) 
		{	
			result = new Type_MissedCalls(rs.getString(iTime),rs.getString(iDate), rs.getString(iPhone), rs.getString(iName), rs.getInt(iRow), rs.getString(iMessage), rs.getString(iStatus), rs.getString(iType), rs.getString(iDateSent), rs.getString(iTimeSent));			
		}

		rs.close();
		return result;
	}	
	
	public void updateMessage(int lRow, Type_SavedMessage savedMessage)
	{
		ContentValues cvUpdates = new ContentValues();
		cvUpdates.put(KEY_MESSAGE, savedMessage.message);
		// Changes only the text; the start and end times of the row are left as they were.
		ourDatabase.update(DATABASE_MESSAGETABLE, cvUpdates, KEY_ROWID + "=" + lRow, null);
	}

	
	//DELETE MESSAGE RECORD WITH SPECIFIC ROWID
	public void deleteMessage(long lRow)throws SQLException 
	{
		// Deleting an id that does not exist removes nothing and raises no error.
		ourDatabase.delete(DATABASE_MESSAGETABLE, KEY_ROWID + "=" + lRow, null);
	}
	
	public void deleteCall(long lRow)throws SQLException 
	{
		ourDatabase.delete(DATABASE_CALLTABLE, KEY_ROWID + "=" + lRow, null);
	}
	
	public void deleteAllCalls()throws SQLException 
	{
		// A null WHERE clause removes every call row. With AUTOINCREMENT, new rows still continue
		// from the highest id used before.
		ourDatabase.delete(DATABASE_CALLTABLE, null, null);
	}

	public String getMessage(int rowID) 
	{
		String[] columns = new String[]{KEY_ROWID, KEY_MESSAGE};
		Cursor rs = ourDatabase.query(DATABASE_MESSAGETABLE, columns, KEY_ROWID + "=" + rowID, null, null, null, null);
		// Stays "" when no row matches. When the row exists but the column is NULL, getString
		// returns null instead.
		String result = "";

		int iMessage = rs.getColumnIndex(KEY_MESSAGE);

		for(rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) 
		{	
			result = rs.getString(iMessage);
		}

		rs.close();
		return result;
	}
	
	public String getStartTime(int rowID) 
	{
		String[] columns = new String[]{KEY_ROWID, KEY_MESSAGE_START};
		Cursor rs = ourDatabase.query(DATABASE_MESSAGETABLE, columns, KEY_ROWID + "=" + rowID, null, null, null, null);
		// Seeded messages on a fresh database return null here. Rows migrated from an older
		// version return the '0:0:0' default.
		String result = "";

		int iMessage = rs.getColumnIndex(KEY_MESSAGE_START);

		for(rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) 
		{	
			result = rs.getString(iMessage);
		}

		rs.close();
		return result;
	}
	
	public String getEndTime(int rowID) 
	{
		String[] columns = new String[]{KEY_ROWID, KEY_MESSAGE_END};
		Cursor rs = ourDatabase.query(DATABASE_MESSAGETABLE, columns, KEY_ROWID + "=" + rowID, null, null, null, null);
		String result = "";

		int iMessage = rs.getColumnIndex(KEY_MESSAGE_END);

		for(rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) 
		{	
			result = rs.getString(iMessage);
		}

		rs.close();
		return result;
	}
	
	public String getPhoneNumber(int rowID) 
	{
		String[] columns = new String[]{KEY_ROWID, KEY_PHONE};
		Cursor rs = ourDatabase.query(DATABASE_CALLTABLE, columns, KEY_ROWID + "=" + rowID, null, null, null, null);
		// Same single-column lookup pattern, against callTable.
		String result = "";

		int iMessage = rs.getColumnIndex(KEY_PHONE);

		for(rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) 
		{	
			result = rs.getString(iMessage);
		}

		rs.close();
		return result;
	}
	
	public String getName(int rowID) 
	{
		String[] columns = new String[]{KEY_ROWID, KEY_NAME};
		Cursor rs = ourDatabase.query(DATABASE_CALLTABLE, columns, KEY_ROWID + "=" + rowID, null, null, null, null);
		String result = "";

		int iMessage = rs.getColumnIndex(KEY_NAME);

		for(rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) 
		{	
			result = rs.getString(iMessage);
		}

		rs.close();
		return result;
	}
	
	/**
	 * Returns true at the first call row for this number that is not Pending, has a real sent
	 * date, was sent today, and whose sent time is less than the given minutes before now. For
	 * example, sent "9:5:3" pads to "09:05:03"; if now is 09:12:00 the difference is 417000 ms,
	 * which is under 600000 when minutes is 10.
	 */
	public boolean textSentWithinLastMinutesFromNumber(int minutes, String phonestring)
	{
		boolean result;
		ArrayList<Type_MissedCalls> calls;
		calls = getDataFromCalls();
		String phone;
		String dateSent;
		String timeSent;
		
		for(Type_MissedCalls call : calls)
		{
			Log.i("DBCLASS", "Time");
			phone = call.phone;
			dateSent = call.dateSent;
			timeSent = call.timeSent;
			
			// Pending rows are excluded here because textPendingFromNumber reports them
			// separately.
			if(phone.equals(phonestring) && !call.status.equals("Pending") && !dateSent.equals("0/0"))
			{
				Calendar c = Calendar.getInstance();
				int seconds = c.get(Calendar.SECOND);
				int minutes2 = c.get(Calendar.MINUTE);
				int hours = c.get(Calendar.HOUR_OF_DAY);
				
				String seconds2 = Integer.toString(seconds);
				String minutes3 = Integer.toString(minutes2);
				String hours2 = Integer.toString(hours);
				
				seconds2 = addLeadingZero(seconds2);
				minutes3 = addLeadingZero(minutes3);
				hours2 = addLeadingZero(hours2);

				
				int day = c.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH is zero-based, so March gives 2+1=3 and the 14th yields "3/14".
				int month = c.get(Calendar.MONTH) + 1;
								
				Log.i("DBCLASS", "Time2 " + getStringDate(day, month) + " " + dateSent);
				if(getStringDate(day, month).equals(dateSent))
				{
					Log.i("DBCLASS", "Time4 "+ timeSent);
					
					// The stored time must split into at least three parts; each part is padded so
					// "9:5:3" and "09:05:03" compare the same way.
					String[] timeArray = timeSent.split(":");
					timeArray[2] = addLeadingZero(timeArray[2]);
					timeArray[1] = addLeadingZero(timeArray[1]);
					timeArray[0] = addLeadingZero(timeArray[0]);


					Log.i("DBCLASS", "Time5 "+ timeSent);
					String time1 = timeArray[0] + ":" + timeArray[1] + ":" + timeArray[2];
					String time2 = hours2 + ":" + minutes3 + ":" + seconds2;
					
					Log.i("DBCLASS", "Time7 " + time2 + " " + time1);
					
					try
					{
						// Parsing time-only strings places both values on the same base day, so
						// the difference covers only time of day within today.
						SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
						
						Log.i("CHECKING", "Time1 " + time1);
						Log.i("CHECKING", "Time2 " + time2);
						Date previousTime = formatter.parse(time1);
						Date currentTime = formatter.parse(time2);
						
						long diff = currentTime.getTime() - previousTime.getTime();
						if (diff < (60000 * minutes)) 
						{
							Log.i("CHECKING", "LAST MINUTES" + diff);
							result = true;
							return result;
						}    
						
				        }
				        catch (ParseException e)
				        {
				         e.printStackTrace();
				        }
				}
				
			}
		}
		result = false;
		Log.i("DBCLASS", "returning false");
		return result;
	}
	
	/**
	 * No zero padding: month 3, day 7 gives "3/7". Sent dates only match when they were stored in
	 * exactly this form.
	 */
	public String getStringDate(int d, int m)
	{
		String day = Integer.toString(d);
		String month = Integer.toString(m);
		return month + "/" + day;
	}
	
	public String addLeadingZero(String s)
	{
		// Pads only one-character strings: "7" becomes "07", while "12" and "" are returned
		// unchanged.
		if(s.length() == 1)
		{
			s = "0" + s;
		}
		return s;
	}
	
	public boolean textPendingFromNumber(int minutes, String phonestring)
	{
		boolean result;
		ArrayList<Type_MissedCalls> calls;
		calls = getDataFromCalls();
		String phone;
		String status;
		
		for(Type_MissedCalls call : calls)
		{
			phone = call.phone;
			status = call.status;
			// Matching is exact and case-sensitive on both the number and the literal "Pending".
			if(phone.equals(phonestring) && status.equals("Pending"))	
			{
				result = true;
				return result;
			}
		}
		result = false;
		return result;
	}
	
	
	public String getStatus(long rowID) 
	{
		String[] columns = new String[]{KEY_ROWID, KEY_STATUS};
		// Takes a long id, unlike the int-based getters above; it returns "" when the row does not
		// exist.
		Cursor rs = ourDatabase.query(DATABASE_CALLTABLE, columns, KEY_ROWID + "=" + rowID, null, null, null, null);
		String result = "";

		int iStatus = rs.getColumnIndex(KEY_STATUS);

		for(rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) 
		{
			result = rs.getString(iStatus);
		}

		rs.close();
		return result;
	}

	
	public void updateStatus(long lRow, String stat)
	{
		ContentValues cvUpdates = new ContentValues();
		cvUpdates.put(KEY_STATUS, stat);
		// The status strings written here are what both FromNumber scans compare against, notably
		// "Pending".
		ourDatabase.update(DATABASE_CALLTABLE, cvUpdates, KEY_ROWID + "=" + lRow, null);
	}
	
	public void updateSendDate(long lRow, String date)
	{
		ContentValues cvUpdates = new ContentValues();
		cvUpdates.put(KEY_DATESENT, date);
		// textSentWithinLastMinutesFromNumber compares this value with getStringDate output, so
		// only an unpadded month/day string is seen as today.
		ourDatabase.update(DATABASE_CALLTABLE, cvUpdates, KEY_ROWID + "=" + lRow, null);
	}
	
	public void updateSendTime(long lRow, String time)
	{
		// The value is later split on ':' and its first three parts are read, so it needs hours,
		// minutes and seconds.
		Log.i("UPDATETIME", time);
		ContentValues cvUpdates = new ContentValues();
		cvUpdates.put(KEY_TIMESENT, time);
		ourDatabase.update(DATABASE_CALLTABLE, cvUpdates, KEY_ROWID + "=" + lRow, null);
	}
	
	public void updateMessage(long lRow, String message)
	{
		ContentValues cvUpdates = new ContentValues();
		cvUpdates.put(KEY_MESSAGE, message);
		// Overload taking a long id and a raw string; it writes the same column as the
		// Type_SavedMessage version.
		ourDatabase.update(DATABASE_MESSAGETABLE, cvUpdates, KEY_ROWID + "=" + lRow, null);
	}
	
	public void updateMessageStartTime(long lRow, String message)
	{
		ContentValues cvUpdates = new ContentValues();
		cvUpdates.put(KEY_MESSAGE_START, message);
		// Stored exactly as given; the value is read back by getStartTime and getDataFromMessages.
		ourDatabase.update(DATABASE_MESSAGETABLE, cvUpdates, KEY_ROWID + "=" + lRow, null);
	}
	
	public void updateMessageEndTime(long lRow, String message)
	{
		ContentValues cvUpdates = new ContentValues();
		// Stored exactly as given; the value is read back by getEndTime and getDataFromMessages.
		cvUpdates.put(KEY_MESSAGE_END, message);
		ourDatabase.update(DATABASE_MESSAGETABLE, cvUpdates, KEY_ROWID + "=" + lRow, null);
	}

}
