/*
 * Shows a month calendar and lists the appointments of the chosen day, with a toggle that stores a
 * "sendLocalBackup" preference and a button that opens HomeActivity. Cell taps, arrow taps and
 * horizontal flings come in through CalendarView listeners and a GestureDetector; a tapped cell
 * sets dateChosen, and both onTouch(Cell) and onResume load that date's appointments into the
 * list. Static helpers query the Android calendar provider: getCurrentEvent finds the title of the
 * event in progress now, skipping calendars whose indexes are stored in preferences, and
 * getAllCalendars lists calendars through CalendarContract on API 14 and up or through the older
 * content URIs below that.
 */
package com.evnezo.textyourmissedcalls;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The NewApi lint check is silenced for the whole class; CalendarContract is only reached behind
 * the SDK_INT check in getAllCalendars.
 */
@SuppressLint("NewApi")
public class CalendarActivity extends ListActivity implements CalendarView.OnCellTouchListener, CalendarView.OnArrowTouchListener, MultiSpinner.MultiSpinnerListener{

	ImageView ivSendLocalBackup;
	public static final String prefsName = "TextYourMissedCallsPrefs";
	
	private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
	
	CalendarView mView = null;
    Handler mHandler = new Handler();
    SharedPreferences prefs;
  
    /**
     * Replaced wholesale on every load rather than updated in place, so each load builds a new
     * adapter around the new list.
     */
    private ArrayList<Type_Appointment> mObjectList = new ArrayList<Type_Appointment>();
    
    /**
     * Starts empty, so the first onResume passes an empty date to getAppointments until a cell is
     * tapped.
     */
    String dateChosen = "";
    TextView calendarMessage;
    ImageView ivBack;
    MultiSpinner calendarSpinner;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendarlayout);
      
        prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        
        mView = (CalendarView) findViewById(R.id.calendar);
        
        ivSendLocalBackup = (ImageView) findViewById(R.id.ivSendLocalBackup);
        ivSendLocalBackup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the stored flag and swaps the red/green image to match; the image and the
				// preference are kept in step here and re-synced in onResume.
				boolean sendLocalBackup = prefs.getBoolean("sendLocalBackup", false);
				if (!sendLocalBackup) {
					SharedPreferences.Editor editor = prefs.edit();
					boolean isChecked=true;
					editor.putBoolean("sendLocalBackup", isChecked);
					editor.commit();
					ivSendLocalBackup.setImageResource(R.drawable.greenlight);
				}
				else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("sendLocalBackup", false);
					ivSendLocalBackup.setImageResource(R.drawable.redlight);
					editor.commit();
				}
			}
		});
        
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Resolves the target by its fully qualified name at run time; if the class
					// can't be found, only a stack trace is printed and the screen stays.
					Class ourClass = Class.forName("com.evnezo.textyourmissedcalls.HomeActivity");
					
				
					Intent ourIntent = new Intent(CalendarActivity.this, ourClass);
					startActivity(ourIntent);
				
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				
			}
		});
        
        
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        // Returning true consumes every touch on the calendar, so CalendarView's own onTouchEvent
        // no longer runs directly; single taps reach it again only through
        // MyGestureDetector.onSingleTapConfirmed.
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        };
        
        
        mView.setOnTouchListener(gestureListener);
        mView.setOnCellTouchListener(this);
        mView.setOnArrowTouchListener(this);
        
        calendarMessage = (TextView) findViewById(R.id.tv_calendarMessage);
        calendarSpinner = (MultiSpinner) findViewById(R.id.sp_calendars);
        
        ArrayList<Type_Calendar> calendars = new ArrayList<Type_Calendar>();
        calendars = AppointmentFunctions.getAllCalendars(CalendarActivity.this);
        calendarSpinner.setItems(calendars, getResources().getString(R.string.calendars), CalendarActivity.this, CalendarActivity.this);
        
    }

    @Override
    protected void onResume() {
    		
    	super.onResume();
    	// Re-read on each resume so the light image reflects a value changed while this screen was
    	// away.
    	prefs = this.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    	
    	boolean sendLocalBackup = prefs.getBoolean("sendLocalBackup", false);
    	if (sendLocalBackup) {
    		ivSendLocalBackup.setImageResource(R.drawable.greenlight);
    	}
    	else {
    		ivSendLocalBackup.setImageResource(R.drawable.redlight);
    	}
    	
    	mObjectList = AppointmentFunctions.getAppointments(CalendarActivity.this, dateChosen,false, "", "");
    	 // With no appointments the adapter is cleared and the empty-state message shown;
    	 // otherwise the message is hidden behind the list.
    	 if(mObjectList.size() > 0)
    	 {
          	MyClickableListAdapter  myAdapter = new MyClickableListAdapter(
                     this, R.layout.appointmentrow, mObjectList);

            setListAdapter(myAdapter);   
            calendarMessage.setVisibility(View.GONE);
      	 }
      	 else
      	 {
              setListAdapter(null);
              calendarMessage.setVisibility(View.VISIBLE);
      	 }
      	 
    }

	@Override
	public void onTouch(Arrow arrow) {
        if (arrow.isLeft) {
            mView.previousMonth();
        } else {
            mView.nextMonth();
        }
        
	}

	@Override
	public void onTouch(Cell cell) {
		// The intent and its action are read but play no part in how the date is built below.
		Intent intent = getIntent();
		
		String action = intent.getAction();
		
		int year = mView.getYear();
		int month = mView.getMonth();
		int day = cell.getDayOfMonth();
		
		// Gray cells show days of the neighbouring months, so month and year are shifted before
		// the date is built. Tapping gray day 3 while December (month 11) is shown gives month 0
		// and year plus one; tapping gray day 28 while January (month 0) is shown gives month 11
		// and year minus one.
		if (cell instanceof CalendarView.GrayCell) {
            // A gray cell with a day below 15 belongs to the next month, otherwise to the previous month
            if (day < 15) {
                // If max month, cycle to 0 and increase year, else, increase month
                month = (month == 11) ? 0 : month + 1;
                year = (month == 0) ? year + 1 : year;
            } else {
                // If min month, cycle to max and decrease year, else, decrease month
                month = (month == 0) ? 11 : month - 1;
                year = (month == 11) ? year - 1 : year;
            }
        }
		// Starts from the current moment, so only the date fields change and the time of day
		// stays; the formatter below drops the time anyway.
		Calendar dat = Calendar.getInstance();
		dat.set(Calendar.YEAR, year);
		dat.set(Calendar.MONTH, month);
		dat.set(Calendar.DAY_OF_MONTH, day);

		// Calendar months are zero-based but the pattern prints them one-based: month index 2, day
		// 5 formats as "03-05-" followed by the four-digit year.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
        String formattedDate = dateFormat.format(dat.getTime());
		
        dateChosen = formattedDate;
		mObjectList = AppointmentFunctions.getAppointments(CalendarActivity.this, dateChosen, false, "", "");
       	 if(mObjectList.size() > 0)
       	 {
           	MyClickableListAdapter  myAdapter = new MyClickableListAdapter(
                      this, R.layout.appointmentrow, mObjectList);

             setListAdapter(myAdapter);
             calendarMessage.setVisibility(View.GONE);
       	 }
       	 else
       	 {
               setListAdapter(null);
               calendarMessage.setVisibility(View.VISIBLE);
       	 }
       	 
       	 int numberClicked = cell.getDayOfMonth();
		
	}

	
	
	
	
	/**
	 * Turns horizontal flings on the calendar into month changes and hands confirmed single taps
	 * back to the calendar view.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		
		final ViewConfiguration vc = ViewConfiguration.get(getBaseContext());
	    /**
	     * Thresholds come from the device's scaled ViewConfiguration values, so they follow screen
	     * density: half the paging slop for distance, half the minimum fling velocity for speed,
	     * and twice the touch slop as the allowed vertical drift.
	     */
	    final int SWIPE_MIN_DISTANCE = vc.getScaledPagingTouchSlop()/2;
	    final int SWIPE_THRESHOLD_VELOCITY = vc.getScaledMinimumFlingVelocity()/2;
	    final int SWIPE_MAX_OFF_PATH = vc.getScaledTouchSlop() * 2;
		@Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        try {
	            // A fling drifting vertically more than SWIPE_MAX_OFF_PATH is ignored. A finger
	            // moving right to left far and fast enough shows the next month, left to right the
	            // previous one. Any exception is swallowed, and the method always returns false.
	            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;
	            // right to left swipe
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	mView.nextMonth();
	            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            	mView.previousMonth();
	            }
	        } catch (Exception e) {
	        }
	        return false;
	    }
	    
		 @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	// Re-forwards only taps the detector has confirmed as single, so a double tap does not
	    	// select a cell.
	    	mView.onTouchEvent(e);
	        return super.onSingleTapConfirmed(e);
	    }
	 
		}

	/**
	 * Returns the title of the first event row whose start is strictly before now and whose end is
	 * strictly after it, or "" if none matches. Rows are walked by count with an explicit
	 * moveToNext, so each skip path must advance the cursor itself. Both return paths close the
	 * cursor.
	 */
	public static String getCurrentEvent(Context context) {
	
		Cursor cur = null;
		String[] projection = new String[] {
			        "calendar_id", "title", "description",

			        "dtstart", "dtend", "eventLocation", "duration", "_id" };
		Uri eventsUri = Uri.parse("content://com.android.calendar/events");

	    cur = context.getContentResolver().query(
	        		eventsUri,
	            projection,
	            null,//selection,
	            null,//selectionArgs,
	            null);//sortOrder
	    cur.moveToFirst();

	    String[] CNames = new String[cur.getCount()];

	    ArrayList<Integer> inactiveCalendars = getInactiveCalendars(context);
	    for (int i = 0; i < CNames.length; i++) {
			
	    	int cal_id = Integer.parseInt(cur.getString(0));
	    	// Rows are skipped when their calendar id minus one is in the inactive list; the
	    	// cursor is advanced before continue or the same row would be read again.
	    	if (inactiveCalendars.contains(cal_id - 1)) {
	    		cur.moveToNext();
	    		continue;
	    	}
	    	Long unixTime = System.currentTimeMillis();

	    	Long startTimeStamp = Long.parseLong(cur.getString(3));
	    	Long endTimeStamp;
	    	// Events stored with a duration instead of an end time have a null dtend, so the end
	    	// is start plus the parsed duration.
	    	if (cur.getString(4) != null) {
	    		endTimeStamp = Long.parseLong(cur.getString(4));

	    	}
	    	else {
	    		endTimeStamp = Long.parseLong(cur.getString(3)) + durationMillis(cur.getString(6));
	    	}
	    	Log.i("CalendarActivity", "" + cur.getString(1) + " start " + startTimeStamp + " end " + endTimeStamp + " unixTime " + unixTime);
	    	
	    	if((unixTime.compareTo(startTimeStamp)) > 0 && (unixTime.compareTo(endTimeStamp) < 0)) {
	    		String title = cur.getString(1);
	    		cur.close();
	    		return title;
	    	}
	    	

	    	
		   cur.moveToNext();
		}
		cur.close();
		return "";
	}

	/** The length of an RFC 2445 duration such as "P3600S", "PT1H30M" or "P1D", in milliseconds. */
	static long durationMillis(String duration) {
		long millis = 0, value = 0;
		for (char c : duration.toCharArray()) {
			int unit = "WDHMS".indexOf(c);
			if (Character.isDigit(c)) {
				value = value * 10 + (c - '0');
			} else if (unit >= 0) {
				millis += value * new long[] { 604800000L, 86400000L, 3600000L, 60000L, 1000L }[unit];
				value = 0;
			}
		}
		return millis;
	}

	/**
	 * Reads keys "0_calendar", "1_calendar" and so on, one per calendar found, and keeps each
	 * stored int; -1 marks a missing key. With three calendars and only "1_calendar" = 2 stored,
	 * the result is [2].
	 */
	private static ArrayList<Integer> getInactiveCalendars(Context context) {
		ArrayList<Integer> listofints = new ArrayList<Integer>();
		
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		ArrayList<Type_Calendar> calendars = getAllCalendars(context);
		for (int i = 0; i < calendars.size(); i++) {
			int index = prefs.getInt(i + "_calendar", -1);
			if (index != -1) {
				listofints.add(index);
			}
			
		}
		return listofints;
	}

	@Override
	public void onItemschecked(boolean[] mselectedChecked) {
		
		
	}
	
	/**
	 * Both branches build one Type_Calendar per calendar row, given as id, display name, account
	 * name and owner. The older branch has only a name column, so it passes that name for all
	 * three text fields.
	 */
	public static ArrayList<Type_Calendar> getAllCalendars(Context context) {

	    ArrayList<Type_Calendar> calendars = new ArrayList<Type_Calendar>();


	    String[] projection = new String[]{
	            "_id", 
	            "name"};
	    String selection = "selected=1";
	    String path = "calendars";

	    
		int currentapiVersion = Build.VERSION.SDK_INT;
	    // API 14 and later use CalendarContract with no selection, so every calendar is returned.
	    // Older versions query the raw "calendars" path filtered by selected=1.
	    if (currentapiVersion > 13) {
	    	 // Define a projection that specifies which columns from the database
            // you will actually use after this query.
            String[] EVENT_PROJECTION = new String[] {
                CalendarContract.Calendars._ID,                           // 0
                CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 2
                CalendarContract.Calendars.OWNER_ACCOUNT                  // 3
            };

            // The indices for the projection array above.
            final int PROJECTION_ID_INDEX = 0;
            final int PROJECTION_DISPLAY_NAME_INDEX= 2;
			final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
            final int PROJECTION_OWNER_ACCOUNT_INDEX = 3;
            ContentResolver cr = context.getContentResolver();
            Uri uri = CalendarContract.Calendars.CONTENT_URI;   
            String[] ss = new String[]{"user@mail.example", "com.google", "user@mail.example"};              
            Cursor cur = cr.query(uri, EVENT_PROJECTION, null, null, null);
           
            while (cur.moveToNext()) {
                
                long calID = 0;
                String displayName = null;
                String accountName = null;
                String ownerName = null;

                // Get the field values
                calID = cur.getLong(PROJECTION_ID_INDEX);
                displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
                accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
                ownerName = cur.getString(PROJECTION_OWNER_ACCOUNT_INDEX);

                calendars.add(new Type_Calendar(calID, displayName, accountName, ownerName));
            }        
            
            cur.close();
            return calendars;
	    }
	    else {
	    	   Cursor managedCursor = getCalendarManagedCursor(context, projection, selection, path);


	   	    // The older-API cursor may be null when neither provider authority answers, so it is
	   	    // checked before moving and before closing, and the list comes back empty.
	   	    if ((managedCursor != null) && managedCursor.moveToFirst()) {
	   	        String calName = "";
	   	        String calId = "";
	   	        int nameColumn = managedCursor.getColumnIndex("name");
	   	        int idColumn = managedCursor.getColumnIndex("_id");
	   	    
	   	        do {
	   	            calName = managedCursor.getString(nameColumn);
	   	            calId = managedCursor.getString(idColumn);
	   	            calendars.add(new Type_Calendar(Long.parseLong(calId), calName, calName, calName));
	   	            
	   	            if (calName != null && calName.contains("Test")) {
	   	            	int calendarID = Integer.parseInt(calId);
	   	            }
	   	            
	   	          } while (managedCursor.moveToNext());
	   	    }
	   	    
	   	    if (managedCursor != null) {
	   	        managedCursor.close();
	   	    }
	   	    return calendars;
	    }
	  
	}
	
	private static Cursor getCalendarManagedCursor(Context con, String[] projection, String select, String path) {
	    Uri calendars = Uri.parse("content://calendar/" + path);
	    Cursor managedCursor = null;
	    try {
	        managedCursor = con.getContentResolver().query(calendars,
	                projection, select, null, null);
	    } catch (IllegalArgumentException e) {
	    	 e.printStackTrace();
	    }

	    // Fall back to the newer calendar provider authority
	    if(managedCursor == null) {
	        calendars = Uri.parse("content://com.android.calendar/" + path);
	        try {
	            managedCursor = con.getContentResolver().query(calendars,
	                    projection, select, null, null);
	        } catch (IllegalArgumentException e) {
	        	 e.printStackTrace();
	        }
	    }
	    return managedCursor;
	}
	
	/**
	 * Holds the row views found once in createHolder so binding does not look them up again. The
	 * constructor takes location before layout and end time last, so callers must pass them in
	 * that order.
	 */
	static class MyViewHolder extends SavedFileAdapterView.ViewHolder {
        TextView name;
          TextView time;
          TextView endTime;
          TextView location;
        RelativeLayout layout;

      public MyViewHolder(TextView n, TextView t, TextView endT, TextView l, RelativeLayout lay){
           this.name = n;
           this.time = t;
           this.location = l;
           this.layout = lay;
           this.endTime = endT;
      }
 }
	
	 private class MyClickableListAdapter extends SavedFileAdapterView {

        public MyClickableListAdapter(Context context, int viewid, List<Type_Appointment> objects) {
                  super(context, viewid, objects);

      }

      /**
       * Reads the holder's data as a Type_Appointment and copies its name, start time, end time
       * and location into the row; the layout field is not touched here.
       */
      @Override
         protected void bindHolder(ViewHolder h) {

                  MyViewHolder mvh = (MyViewHolder)h;
                  Type_Appointment mo = (Type_Appointment) mvh.data;
                  mvh.name.setText(mo.name);
                  mvh.time.setText(mo.starttime);
                  mvh.endTime.setText(mo.endtime);
                  mvh.location.setText(mo.location);

      }

        @Override
        protected ViewHolder createHolder(View v) {

                  TextView name = (TextView) v.findViewById(R.id.listitem_name);
                  TextView location = (TextView) v.findViewById(R.id.listitem_location);
                  TextView time = (TextView) v.findViewById(R.id.listitem_time);
                  TextView endtime = (TextView) v.findViewById(R.id.listitem_endtime);
                  RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.listitem_view);

                  // Arguments follow the constructor's order (name, start, end, location, layout),
                  // not the order the views were found in above.
                  ViewHolder mvh = new MyViewHolder(name, time, endtime, location, layout);

                  /** You can add Listener so even the list item to respond accordingly */
                  v.setOnClickListener(new OnClickListener(mvh){

                    @Override
                    public void onClick(View v, ViewHolder h) {
                          MyViewHolder mvh = (MyViewHolder) h;
                          Type_Appointment data = (Type_Appointment)mvh.data;

                    }

                  });

                  return mvh;
      }

}

	 
}
