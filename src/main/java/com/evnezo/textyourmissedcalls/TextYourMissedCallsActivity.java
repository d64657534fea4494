/*
 * Lists the reply messages stored through DBClass and lets the user add, edit, delete and select
 * them, and switch between using the selected message and using messages by time window. onResume
 * loads the messages into mObjectList and installs a MyClickableListAdapter. After each change,
 * the handlers write to the database or to SharedPreferences, reload or reuse mObjectList, and
 * install a fresh adapter. The adapter's bindHolder reads the "selectedMessage" and
 * "localSelectedNotTime" preferences for every row, so those values must be committed before the
 * adapter is replaced. Tapping an unselected row or clock selects it; tapping the already selected
 * one opens the message or time editor.
 */
package com.evnezo.textyourmissedcalls;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class TextYourMissedCallsActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Name of the private SharedPreferences file; this class reads the keys whichContacts,
	 * localSelectedNotTime, selectedMessage and etSignature from it.
	 */
	public static final String prefsName = "TextYourMissedCallsPrefs";	
	private ImageView mBackButton, ivUseSelected, ivUseByTime;
	private TextView addMessageText;
	private ImageView addMessage;
	/**
	 * Messages as last read from the database; it is replaced with a fresh query result after each
	 * write rather than edited in place, and each new adapter is built over it.
	 */
	private ArrayList<Type_SavedMessage> mObjectList = new ArrayList<Type_SavedMessage>();
	private ArrayList<Type_Contact> mContactsList = new ArrayList<Type_Contact>();
	
	private Button history;
	private Button twitter;
	private CheckBox signatureCheckBox;

	AlertDialog alert;
	ContentResolver cr;
	/**
	 * Read from the "whichContacts" key, with -2 when the key has never been written.
	 */
	private int whichContactPrefs;
	SharedPreferences prefs;
	private boolean initialLoad = true;
	AdView playAdView;
	String alertType = "";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
				
		addMessageText=(TextView)findViewById(R.id.tvAddMessage);
		addMessageText.setOnClickListener(this);
		
		addMessage = (ImageView)findViewById(R.id.bAddMessage); 
		addMessage.setOnClickListener(this);
		
		// Preferences are opened here and again in onResume and in the adapter callbacks, so each
		// read sees the latest committed values.
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);  
		whichContactPrefs = prefs.getInt("whichContacts", -2);
		cr = getContentResolver();
				
		initialLoad = true;
		
		mBackButton = (ImageView)findViewById(R.id.ivBack);
		mBackButton.setOnClickListener(this);	
		
		ivUseSelected = (ImageView)findViewById(R.id.ivUseSelectedLocal);
		ivUseSelected.setOnClickListener(this);

		ivUseByTime = (ImageView)findViewById(R.id.ivSelectByTime); 
		ivUseByTime.setOnClickListener(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
				
		// Database use follows one pattern throughout: a new DBClass, open, one or more calls,
		// close.
		DBClass info = new DBClass(this); 
		info.openDatabase();
		mObjectList = info.getDataFromMessages();
		info.closeDatabase();

		//determine if green
		boolean localSelectedNotTime = prefs.getBoolean("localSelectedNotTime", true);
		// The key defaults to true, so before any toggle the screen starts in selected-message
		// mode with the left light green.
		if(localSelectedNotTime)
		{

			ivUseSelected.setImageResource(R.drawable.greenlight);
			ivUseByTime.setImageResource(R.drawable.redlight);
			
		}else{
			ivUseSelected.setImageResource(R.drawable.redlight);
			ivUseByTime.setImageResource(R.drawable.greenlight);			
		}
		
		// Rebuilding the adapter here makes the list match the database each time the activity
		// returns to the foreground.
		setListAdapter(new MyClickableListAdapter(TextYourMissedCallsActivity.this,R.layout.messagerow, mObjectList));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check lets the activity be destroyed even if no ad view was ever assigned.
		if (playAdView != null) {
			playAdView.destroy();
			Log.i("LOG", "Ad Destroyed");
		}
	}

	public void onClick(View v) {
		switch (v.getId()){
		case R.id.ivBack:
			try{  
			finish();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.tvAddMessage:
			// Both the label and the icon open an empty dialog; index -1 tells showAddMessageAlert
			// to insert rather than update.
			showAddMessageAlert(null, -1);
			break;		
		case R.id.bAddMessage:
			showAddMessageAlert(null, -1);
			break;		
		case R.id.ivUseSelectedLocal:
			// commit() writes synchronously, so the flag is stored before the new adapter's
			// bindHolder reads it to hide the clock and time range on each row.
			SharedPreferences.Editor editor = prefs.edit(); 
	        editor.putBoolean("localSelectedNotTime", true);
	        editor.commit();
	        
			ivUseSelected.setImageResource(R.drawable.greenlight);
			ivUseByTime.setImageResource(R.drawable.redlight);
			
			//update the adapter
			setListAdapter(new MyClickableListAdapter(TextYourMissedCallsActivity.this,R.layout.messagerow, mObjectList));

			break;
		// Time mode: after the commit, rebuilt rows show the clock icon and each message's time
		// range.
		case R.id.ivSelectByTime:	
			SharedPreferences.Editor editor2 = prefs.edit(); 
	        editor2.putBoolean("localSelectedNotTime", false);
	        editor2.commit();
	        
	        ivUseSelected.setImageResource(R.drawable.redlight);
			ivUseByTime.setImageResource(R.drawable.greenlight);			
			
			//update the adapter
			setListAdapter(new MyClickableListAdapter(TextYourMissedCallsActivity.this,R.layout.messagerow, mObjectList));
			break;
		}
	}




	/**
	 * textOfDialog prefills the editor (null for a new message); index is -1 for a new entry or
	 * the database id passed to updateMessage.
	 */
	private void showAddMessageAlert(String textOfDialog, final int index)
	{
		//check signature length
		String signature = prefs.getString("etSignature", "-Via TextYourMissedCalls");
		final int signLength = signature.length();
		
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
		final EditText et1 = (EditText)textEntryView.findViewById(R.id.etMessage);
		final TextView et2=(TextView)textEntryView.findViewById(R.id.tvCharactersRemaining);
		
		//when creating this view, if no initial text entry, make the counter say zero
		if (textOfDialog==null){
			// With no text, the counter shows a length of 0 and a total equal to the signature
			// length alone.
			et2.setText(getResources().getString(R.string.length)+" 0 "+getResources().getString(R.string.characters)+signLength+" "+getResources().getString(R.string.withsignature));
		}else{
			//we already have text in the message, so adjust counter to account for that
			et1.setText(textOfDialog);
			// The singular word is used only when the length is exactly 1.
			et2.setText(getResources().getString(R.string.length)+" "+textOfDialog.length()+" "+getResources().getString(textOfDialog.length()!=1 ? R.string.characters : R.string.character) + (textOfDialog.length()+signLength) + " " + getResources().getString(R.string.withsignature));
		}
		
		et1.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				// The counter is recomputed after every edit, including the newline removals made
				// below.
				if (s.length()!=1) {	//plural unless exactly one character
					et2.setText(getResources().getString(R.string.length)+" "+s.length()+" "+getResources().getString(R.string.characters)+(signLength+s.length())+" "+getResources().getString(R.string.withsignature));
				} else {
					et2.setText(getResources().getString(R.string.length)+" "+s.length()+" "+getResources().getString(R.string.character)+(signLength+s.length())+" "+getResources().getString(R.string.withsignature));
				}
				
				//strip line breaks from the message
				for(int i = s.length(); i > 0; i--){
					if(i <= s.length() && s.subSequence(i-1, i).toString().equals("\n"))
						s.replace(i-1, i, "");
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
		});  
		
		//hide the soft keyboard when enter is pressed
		et1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // event is null for IME action buttons; the keyboard is hidden only for an Enter
		        // key event, and returning false leaves default handling in place.
		        if (event != null)
		            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
		                InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		                in.hideSoftInputFromWindow(et1.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            }

		        return false;
		    }
		});		
		
		String title;
		// -1 gives the "add" title; any other index means an existing row is being edited.
		if (index==-1){
			title = getResources().getString(R.string.addamessage);
		}else{
			title = getResources().getString(R.string.editmessage);
		}
		
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setView(textEntryView)
		.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				EditText et1 = (EditText)textEntryView.findViewById(R.id.etMessage);
				TextView view= (TextView)textEntryView.findViewById(R.id.tvCharactersRemaining);
				// Only an exactly empty message is rejected with a toast; whitespace-only text is
				// still saved.
				if(!et1.getText().toString().equals("")){
					//need to update the db
					if (index==-1){
						DBClass info = new DBClass(TextYourMissedCallsActivity.this); 
						info.openDatabase();
						info.createMessageEntry(new Type_SavedMessage(et1.getText().toString()));
						mObjectList = info.getDataFromMessages();
						info.closeDatabase();

						setListAdapter(new MyClickableListAdapter(TextYourMissedCallsActivity.this,R.layout.messagerow, mObjectList));
					}else{
						DBClass info = new DBClass(TextYourMissedCallsActivity.this); 
						info.openDatabase();
						info.updateMessage(index,et1.getText().toString());
						mObjectList = info.getDataFromMessages();
						info.closeDatabase(); 

						setListAdapter(new MyClickableListAdapter(TextYourMissedCallsActivity.this,R.layout.messagerow, mObjectList));
					}
				}else{
					Toast.makeText(TextYourMissedCallsActivity.this, getResources().getString(R.string.blankentry),
							Toast.LENGTH_SHORT).show(); 
					
				}
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();
		
		alertDialog.show();
	}	
	/**
	 * Opens two time pickers for the start and end of a message's time window and saves both to
	 * the row whose database id is index; its callers pass the selected message's id.
	 */
	private void showEditTimesAlert(String startTime, String endTime, final int index) {
		
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_dialog_times, null);
		final TimePicker tp1 = (TimePicker)textEntryView.findViewById(R.id.timePicker1);
		final TimePicker tp2 = (TimePicker)textEntryView.findViewById(R.id.timePicker2);
		
		// A missing start time shows 0:00.
		if (startTime==null){
			tp1.setCurrentHour(0);
			tp1.setCurrentMinute(0);
		}else{
			// The stored form is hour, colon, minute; both parts are parsed as integers, so
			// unpadded values such as "9:5" load as 9:05.
			String[] times = startTime.split(":");
			tp1.setCurrentHour(Integer.parseInt(times[0]));
			tp1.setCurrentMinute(Integer.parseInt(times[1]));
		}
		
		if (endTime==null){
			tp2.setCurrentHour(0);
			tp2.setCurrentMinute(0);
		}else{
			String[] times = endTime.split(":");
			tp2.setCurrentHour(Integer.parseInt(times[0]));
			tp2.setCurrentMinute(Integer.parseInt(times[1]));
		}
		
		String title;
		if (index==-1){
			title = getResources().getString(R.string.addamessage);
		}else{
			title = getResources().getString(R.string.editmessage);
		}
		
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setView(textEntryView)
		.setPositiveButton(getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//need to update the db
				DBClass info = new DBClass(TextYourMissedCallsActivity.this); 
				info.openDatabase();
				
				// The hour (0 to 23) and the minute are concatenated without padding, so 7:05 pm
				// is stored as "19:5".
				info.updateMessageStartTime(index, tp1.getCurrentHour()+":"+tp1.getCurrentMinute());
				info.updateMessageEndTime(index, tp2.getCurrentHour()+":"+tp2.getCurrentMinute());
				
				// The list is reloaded before the adapter is rebuilt, so the rows show the new
				// range.
				mObjectList = info.getDataFromMessages();
				info.closeDatabase();

				setListAdapter(new MyClickableListAdapter(TextYourMissedCallsActivity.this,R.layout.messagerow, mObjectList));
			}
		})
		.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//do nothing
			}
		})
		.create();
		
		alertDialog.show();
	}

	/**
	 * Row adapter over Type_SavedMessage items; createHolder wires the click handlers and
	 * bindHolder fills a row from its message and the current preferences.
	 */
	private class MyClickableListAdapter extends SavedFileAdapterView {
		public MyClickableListAdapter(Context context, int viewid, List<Type_SavedMessage> objects) {
			super(context, viewid, objects);
		}

		@Override
		protected void bindHolder(SavedFileAdapterView.ViewHolder h) {
			MyViewHolder mvh = (MyViewHolder) h;
			Type_SavedMessage mo = (Type_SavedMessage) mvh.data;
			
			mvh.text.setText(mo.message);
			mvh.text.setTextSize(15);
			
			mvh.icon.setAdjustViewBounds(true);
			mvh.icon.setMaxHeight(80);
			mvh.icon.setMaxWidth(80);
			
			prefs = getSharedPreferences(prefsName, MODE_PRIVATE);			
			// With nothing chosen yet, the default of 1 highlights the message whose id is 1.
			int selectedIndex = prefs.getInt("selectedMessage", 1);
						
			if(mo.id == selectedIndex)
				mvh.layout.setBackgroundResource(R.color.LightBlue);
			else
				mvh.layout.setBackgroundResource(R.color.LightYellow);			
			
			boolean localSelectedNotTime = prefs.getBoolean("localSelectedNotTime", true);
			// Selected-message mode hides the clock and the time range.
			if(localSelectedNotTime)
			{				
				mvh.clock.setVisibility(View.GONE);
				mvh.times.setVisibility(View.GONE);
				
			}
			else{
			mvh.clock.setAdjustViewBounds(true);
			mvh.clock.setMaxHeight(80);
			mvh.clock.setMaxWidth(80);
			
			// In time mode, each row bind opens the database to fetch that message's start and end
			// times.
			DBClass info = new DBClass(TextYourMissedCallsActivity.this); 
			info.openDatabase();
			String startTime = info.getStartTime(mo.id);
			String endTime = info.getEndTime(mo.id);
			info.closeDatabase();
			
			// A message without both times shows an empty range.
			if (startTime==null || endTime==null)
				mvh.times.setText("");
			else{
				// Both stored times go through TimeHelper.timeInAMPM and are joined as "start to
				// end".
				mvh.times.setText(TimeHelper.timeInAMPM(startTime)+" to "+TimeHelper.timeInAMPM(endTime));
				mvh.times.setTypeface(null, Typeface.BOLD);
			}
			
			
			}
		}

		@Override
		protected SavedFileAdapterView.ViewHolder createHolder(View v) {
			TextView text = (TextView) v.findViewById(R.id.listitem_message);
			TextView times = (TextView) v.findViewById(R.id.listitem_times);
			
			ImageView icon = (ImageView) v.findViewById(R.id.listitem_delete);
			ImageView clock = (ImageView) v.findViewById(R.id.listitem_clock);
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.listitem_view);
			
			MyViewHolder mvh = new MyViewHolder(text,times,icon,clock,layout);
			// Deleting goes by the message's database id; the list is then re-queried and the
			// adapter rebuilt.
			icon.setOnClickListener(new SavedFileAdapterView.OnClickListener(mvh) {
				@Override
				public void onClick(View v, SavedFileAdapterView.ViewHolder viewHolder) {
					MyViewHolder mvh = (MyViewHolder) viewHolder;
					Type_SavedMessage mo = (Type_SavedMessage) mvh.data;
					
					DBClass info = new DBClass(TextYourMissedCallsActivity.this); 
					info.openDatabase();
					Log.i("LOG",Long.toString(mo.id));
					info.deleteMessage(mo.id);
					mObjectList = info.getDataFromMessages();
					info.closeDatabase();

					setListAdapter(new MyClickableListAdapter(TextYourMissedCallsActivity.this,R.layout.messagerow, mObjectList));
				}
			});
			
			// Clock tap: the first tap on a row selects it, and a tap on the already selected row
			// opens the time editor.
			clock.setOnClickListener(new SavedFileAdapterView.OnClickListener(mvh) {
				@Override
				public void onClick(View v, SavedFileAdapterView.ViewHolder viewHolder) {
					MyViewHolder mvh = (MyViewHolder) viewHolder;
					Type_SavedMessage mo = (Type_SavedMessage) mvh.data;
					
					prefs = getSharedPreferences(prefsName, MODE_PRIVATE);			
					// Same default of 1 as in bindHolder, so a row highlighted by default counts
					// as selected here too.
					int selectedIndex = prefs.getInt("selectedMessage", 1);
					
					//first check if this is to be edited.
					if (selectedIndex==mo.id){
						//edit the times
						DBClass info = new DBClass(TextYourMissedCallsActivity.this); 
						info.openDatabase();
						String startTime = info.getStartTime(selectedIndex);
						String endTime = info.getEndTime(selectedIndex);						
						info.closeDatabase();
						
						// selectedIndex equals mo.id here, so the time dialog edits this row.
						showEditTimesAlert(startTime, endTime, selectedIndex);
					}else{
						//set its index. row color will be auto changed 
						try{
							// The id is committed before the adapter is rebuilt because bindHolder
							// reads "selectedMessage" to colour each row.
							SharedPreferences.Editor editor = prefs.edit(); 
					        editor.putInt("selectedMessage", mo.id);
					        editor.commit();
					        
					          setListAdapter(new MyClickableListAdapter(TextYourMissedCallsActivity.this,R.layout.messagerow, mObjectList));
					        }catch(Exception e){
					        	e.printStackTrace();
					        }
					}
				}
			});	
			
			// Row tap: selects an unselected message, or opens the text editor for the already
			// selected one.
			v.setOnClickListener(new SavedFileAdapterView.OnClickListener(mvh) {
				/**{@inheritDoc} */
				public void onClick(View v, SavedFileAdapterView.ViewHolder viewHolder) {
					MyViewHolder mvh = (MyViewHolder) viewHolder;
					Type_SavedMessage mo = (Type_SavedMessage) mvh.data;
					
					prefs = getSharedPreferences(prefsName, MODE_PRIVATE);			
					int selectedIndex = prefs.getInt("selectedMessage", 1);
					
					//first check if this is to be edited.
					if (selectedIndex==mo.id){
						//edit the msg
						DBClass info = new DBClass(TextYourMissedCallsActivity.this); 
						info.openDatabase();
						String message;
						try{
							// If reading the message throws, the editor opens prefilled with the
							// default automated reply, and saving writes that text to the same id.
							message = info.getMessage(selectedIndex);	
						}catch (Exception e){
							message = getResources().getString(R.string.automatedreply);
						}
						info.closeDatabase();						
						
						showAddMessageAlert(message, selectedIndex);
					}else{
						//set its index. row color will be auto changed 
						try{
							SharedPreferences.Editor editor = prefs.edit(); 
					        editor.putInt("selectedMessage", mo.id);
					        editor.commit();
					        
					          setListAdapter(new MyClickableListAdapter(TextYourMissedCallsActivity.this,R.layout.messagerow, mObjectList));
					        }catch(Exception e){
					        	e.printStackTrace();
					        }
					}
				}
			});
			
			return mvh;
		}
	}
	/**
	 * Holds the row's message text, time range, delete icon, clock icon and container layout, so
	 * binding and click handlers don't look the views up again.
	 */
	static class MyViewHolder extends SavedFileAdapterView.ViewHolder {
		TextView text;
		TextView times;

		LinearLayout layout;
		ImageView icon;
		ImageView clock;
		public MyViewHolder(TextView t,TextView tm, ImageView i,ImageView c, LinearLayout l) {
			text = t;
			times=tm;
			layout = l;
			icon = i;
			clock=c;
		}
	}	
	
	
}
