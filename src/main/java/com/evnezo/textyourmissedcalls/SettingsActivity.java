/*
 * Backs the settings screen: it reads and writes the "TextYourMissedCallsPrefs" shared preferences
 * through checkboxes, spinners and dialogs, and shows a preview of the reply text. onCreate binds
 * the views to saved values and starts GetAllContactsTask, which builds the "which callers"
 * spinner from the contacts provider off the UI thread. onResume reloads the checkbox flags and
 * calls UpdateMessage. UpdateMessage picks a single source in a fixed order (Facebook, Twitter,
 * map location, calendar, local messages). On the Facebook and Twitter paths the preview text can
 * arrive later, from a callback. The custom caller list is a string of contact ids, each followed
 * by "&:&", and it is edited through two dialogs that share the alert and alertType fields.
 */
package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * The activity is the listener for its own image buttons and checkboxes. onClick and
 * onCheckedChanged tell the sources apart by view id, so any new view wired to this must get its
 * own case.
 */
public class SettingsActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{	
	Spinner callsOrTextsSpinner;
	CheckBox signatureCheckBox, sendToAnsweredCheckBox, enableCheckBox;
	ImageView sendAnswerMessageButton, signatureButton;
	/**
	 * getTwitterMostRecent sets this up and GetFirstTweetTask reads it on a background thread, so
	 * the task is started only after the token has been applied.
	 */
	Twitter mTwitter;
	/**
	 * Assigned in onCreate before GetAllContactsTask starts, because the task's doInBackground and
	 * getContacts both query through it.
	 */
	ContentResolver cr;
	
	private ImageView mBackButton;
	private TextView currentMessage;
	private TextView whichSource;
	/**
	 * The calls-or-texts spinner and the delay spinner share this counter. While it is below 1, a
	 * selection event only increments it and saves nothing, so a single event across both spinners
	 * is swallowed and every later one writes its position.
	 */
	private int m_intSpinnerInitiCount=0;
    
    /**
     * The saved "whichContacts" id, default -2, which is the id given to the "All Callers" row.
     * onPostExecute compares it with each row's label to restore the selection.
     */
    private int whichContactPrefs;
    private Spinner whichPeopleSpinner;
    private static final int NO_OF_EVENTS=1;
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Name of the preference file used by every read and write here, except the Twitter tokens,
	 * which come from "twitterPrefs".
	 */
	public static final String prefsName = "TextYourMissedCallsPrefs";
	SharedPreferences prefs;
	/**
	 * Records which contacts dialog was opened last, "selectedContacts" or "allContacts".
	 * ContactListAdapter reads it at bind and click time to choose the row icon and what a tap
	 * does.
	 */
	String alertType="";
	/**
	 * Holds the open contacts dialog so a row click can cancel it before a fresh dialog is built
	 * with the updated list.
	 */
	AlertDialog alert;
	/**
	 * Lets MyOnItemSelectedListener ignore its first event. Restoring a saved "Only Selected
	 * Callers" choice then does not open the custom list dialog on its own.
	 */
	private boolean initialLoad=true;
	/**
	 * Kept parallel to the spinner's row list: position i in the spinner maps to entry i here. Its
	 * textLabel holds the contact id, or -2/-1/-3 for the fixed choices, and its textContent holds
	 * the name shown.
	 */
	ArrayList<TextImageLabels> contactsInfo =  new ArrayList<TextImageLabels>();
	Spinner delaySpinner;
	/**
	 * Created on the main thread by getFacebookMostRecent. UserRequestListener posts the preview
	 * update through it from its callback thread.
	 */
	private Handler mHandler;
	
	// The application permissions for authentication on Facebook.
    String[] permissions = { "offline_access", "email", "read_stream", "publish_stream"};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.settings);
	    
	    //Load the preferences object with the saved data
	    prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
	    
	    //Find out whether the app is enabled or not
	    boolean enabled = prefs.getBoolean("replyEnabled", true);
        
	    //Instantiate the checkbox for telling the app whether or not to reply to calls
	    enableCheckBox = (CheckBox)findViewById(R.id.cbEnable);
	    // The listener is attached before setChecked. When the saved value is true, the state
	    // change fires onCheckedChanged, which writes the same value back to "replyEnabled".
	    enableCheckBox.setOnCheckedChangeListener(this);
        enableCheckBox.setChecked(enabled);
        
        //Instantiate the checkbox for telling the app whether or not to include a signature
        signatureCheckBox = (CheckBox) findViewById(R.id.cbShowSignature);
        // The checked state is only applied in onResume, where setChecked can fire
        // onCheckedChanged, which saves the flag and refreshes the preview.
        signatureCheckBox.setOnCheckedChangeListener(this);
        
        //Instantiate the button that will allow the user to edit the signature
        signatureButton = (ImageView) findViewById(R.id.ivEditSignature);
        signatureButton.setOnClickListener(this);
        
        //Instantiate the button that will allow the user to edit the message for the answered calls feature
	    sendAnswerMessageButton = (ImageView) findViewById(R.id.ivEditAnsweredCallMessage);
	    sendAnswerMessageButton.setOnClickListener(this);
        
	    //Instantiate a text view for telling the user where the application will get message data from
        whichSource = (TextView) findViewById(R.id.tvWhichNetwork);
	    
        //Instantiate a checkbox for telling the application whether to send a message to answered calls
        sendToAnsweredCheckBox = (CheckBox) findViewById(R.id.cbSendToAnsweredCalls);
        sendToAnsweredCheckBox.setOnCheckedChangeListener(this);
        
		//Get the call log setting for texts or calls
	    int callsOrTexts = prefs.getInt("callsOrTexts", 0);
	    
	    //Instantiate the spinner for calls or texts
	    callsOrTextsSpinner = (Spinner) findViewById(R.id.sCallsOrTexts);
	    callsOrTextsSpinner.setSelection(callsOrTexts);
	    callsOrTextsSpinner.setOnItemSelectedListener(
		    new OnItemSelectedListener() 
	    	{
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
						long id) 
				{
					// Example: if both spinners report their initial selection after setup, the
					// first report only bumps the counter and the second writes its current
					// position back unchanged.
					if (m_intSpinnerInitiCount<1)
						m_intSpinnerInitiCount++;
					else
					{
						//Set the shared preference value > the position selected
						SharedPreferences.Editor editor = prefs.edit();
				        editor.putInt("callsOrTexts", position);
				        editor.commit(); 
				        Log.i("callsOrTexts",""+position);
					}
				}
		
				public void onNothingSelected(AdapterView<?> parentView) { }
	    	});
	    
	    //Get the last picked period value
	    int currentDelay = prefs.getInt("lpDelay", 0);
	    
	    //Instantiate the response delay spinner
	    delaySpinner = (Spinner) findViewById(R.id.sDelay);
	    delaySpinner.setSelection(currentDelay);
	    delaySpinner.setOnItemSelectedListener(
	    		new OnItemSelectedListener() 
	    	{
	    		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
	    			long id) 
	    		{
	    			if (m_intSpinnerInitiCount<1)
					{
	    				m_intSpinnerInitiCount++;
					}
					else
					{
						//Set the shared preference value > the position selected
						SharedPreferences.Editor editor = prefs.edit();
				        editor.putInt("lpDelay", position);
				        editor.commit(); 
				        Log.i("lpDelay",""+position);
					}
				}
		
	    		public void onNothingSelected(AdapterView<?> parentView) { }
	    	});
	    
	    // These flags are checked in the same order UpdateMessage uses, so the label names the
	    // source whose text the preview will show; with none set, local messages are used.
	    boolean facebookEnabled = prefs.getBoolean("facebookEnabled", false);
	    boolean twitterEnabled = prefs.getBoolean("twitterEnabled", false);
	    boolean googlemapsEnabled = prefs.getBoolean("googlemapsEnabled", false);
	    boolean calendarEnabled = prefs.getBoolean("calendarEnabled", false);
	    
	    if (facebookEnabled)
	    {
	    	whichSource.setText("Sending Facebook Post");
	    }
	    else if (twitterEnabled)
	    {
	    	whichSource.setText("Sending Tweet");
	    }
	    else if (googlemapsEnabled)
	    {
	    	whichSource.setText("Sending Google Maps Location");
	    }
	    else if (calendarEnabled)
	    {
	    	whichSource.setText("Sending Calendar Event");
	    }
	    else
	    {
	    	whichSource.setText("Sending Local Messages");
	    }
	    
	    // Read before the task starts so onPostExecute can preselect the matching row.
	    whichContactPrefs = prefs.getInt("whichContacts", -2);
	    
	    whichPeopleSpinner = (Spinner) findViewById(R.id.sWhichPeople);
	    // A plain adapter from the resource array fills the spinner until GetAllContactsTask
	    // replaces it with the contact rows in onPostExecute.
	    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
	            this, R.array.contacts_array, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    whichPeopleSpinner.setAdapter(adapter);
	    
	    //Set the clickable back button
	  	mBackButton = (ImageView) this.findViewById(R.id.ivBack);
	  	mBackButton.setOnClickListener(this);
	  	
	    //Instantiate the text view for the current message
	    currentMessage = (TextView) findViewById(R.id.tvCurrentMessage);
	    cr = this.getContentResolver();
	    
	    //Launch the async task of populating the spinner with the contacts
	    new GetAllContactsTask().execute(null, null, null);
		initialLoad = true;
	}
	
	/**
	 * Runs each time the screen comes back, for example after the preferences activity, so the
	 * checkboxes and preview reflect values changed elsewhere.
	 */
	protected void onResume()
	{
		super.onResume();
	    prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
	    boolean sigBool = prefs.getBoolean("cbSignature", true);
	    boolean sendAnswered = prefs.getBoolean("sendToAnswered", false);
	    signatureCheckBox.setChecked(sigBool);
	    sendToAnsweredCheckBox.setChecked(sendAnswered);
	    UpdateMessage();
	}
	
	/**Menu**/
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
		  // Both menu entries lead to the same places as the options dialog. The method returns
		  // false in every case.
		  switch(item.getItemId())
		  {
		  	case R.id.options:
		  		// Opens the preferences screen by action string, so whatever activity declares
		  		// that action handles it.
		  		Intent p = new Intent("com.evnezo.textyourmissedcalls.PREFS");
		  		startActivity(p);
		  		break;
		  	case R.id.customlist:
		  		launchSelectedContactsDialog();
		  		break;
		  }
		  return false;
	}
	 
	//Launches the dialog to edit the selected contacts
	 public void launchSelectedContactsDialog() 
	 {
		  // Resolves each stored id through the contacts provider and lists the results. In this
		  // mode, tapping a row's icon removes that id, and "Add Contact" switches to the full
		  // contacts dialog.
		  prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		  String contactListString = prefs.getString("contactList", "");
		  ArrayList<Type_Contact> contactsList = new ArrayList<Type_Contact>();
		  contactsList = getContactsListFromString(contactListString);
		  final View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_selected_contacts, null);
		  final ListView listv = (ListView)textEntryView.findViewById(R.id.contactsList);
		  ContactListAdapter adapter=new ContactListAdapter(this, R.layout.messagerow, contactsList);
		  listv.setAdapter(adapter);
		  
		  alert = new AlertDialog.Builder(this)
		  	.setTitle("Custom List")
		  	.setView(textEntryView)
		  	.setPositiveButton("Add Contact", new DialogInterface.OnClickListener()
		  	{ 
		  		public void onClick(DialogInterface dialog, int whichButton) 
		  		{
		  			launchContactsDialog();
		  		}
			}).setNegativeButton("Back", new DialogInterface.OnClickListener()
			{ 
				public void onClick(DialogInterface dialog, int whichButton) 
				{
		    	}
		}).create();
		 // Set before show so the rows, which bind after the dialog appears, pick the remove
		 // behaviour.
		 alertType="selectedContacts";
		 alert.show();
	}
	 
	//The string is read in and converted into an arraylist
	 public ArrayList<Type_Contact> getContactsListFromString(String stringList)
	 {
		  // Empty pieces are skipped and ids with no phone row are dropped. For example,
		  // "12&:&40&:&" splits into "12" and "40", while "" gives one empty piece and an empty
		  // list. A repeated id yields repeated entries.
		  ArrayList<Type_Contact> contacts = new ArrayList<Type_Contact>();
		  String[] ids = stringList.split("&:&");
		  for (int i=0; i<ids.length; ++i)
		  {
			  if (!ids[i].equals(""))
			  {
				  Type_Contact tempContact = setUpContacts(ids[i]);
				  if (tempContact!=null)
					  contacts.add(tempContact);
			  }
		  }
		  return contacts;
	}
	 
	//Looks up a contact's phone data by its contact ID
	private Type_Contact setUpContacts(String contactID) 
	{
		   // Only the first phone row of the contact is used. Its type column is read as a string.
		   // The cursor is closed on both branches before returning.
		   Cursor pCur = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{ contactID }, null);
		   Type_Contact contact;

		   if (pCur.moveToNext()) 
		   {
			    String phone = pCur.getString( pCur.getColumnIndex(Phone.NUMBER) );
			    String type = pCur.getString( pCur.getColumnIndex(Phone.TYPE) );
			    String name = pCur.getString( pCur.getColumnIndex(Phone.DISPLAY_NAME) );
			    pCur.close();
			    contact = new Type_Contact(name, false, phone, type, contactID);
			    return contact;
		   }
		   else
		   {
			      pCur.close();
			      return null;
		   }
	}
	
	//Loads the dialog with all the contacts
	public void launchContactsDialog() 
	{
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		prefs.getString("contactList", "");
	
	  	ArrayList<Type_Contact> contactsList = new ArrayList<Type_Contact>();
	  	// Lists every contact that has a phone number, sorted by name, as the source for adding to
	  	// the custom list.
	  	contactsList = getContacts();
	  	final View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_selected_contacts, null);
	  	final ListView listv = (ListView)textEntryView.findViewById(R.id.contactsList);
	  	ContactListAdapter adapter=new ContactListAdapter(this, R.layout.messagerow, contactsList);
	  	listv.setAdapter(adapter);
	
	  	alert = new AlertDialog.Builder(this)
		.setTitle("Add Contact To List")
		.setView(textEntryView)
		.setNegativeButton("Back", new DialogInterface.OnClickListener()
		{ 
			public void onClick(DialogInterface dialog, int whichButton) 
			{
	  			//Cancel
			}
		}).create();
		// In this mode rows show a plus icon, and tapping a row or its icon appends that contact's
		// id.
		alertType="allContacts";
		alert.show();
	}
	
	//Listens for click events
	public void onClick(View v) 
	{
	   // The back button finishes the screen. The two edit buttons open text dialogs, and the menu
	   // button opens the options dialog.
	   switch (v.getId()) 
	   {
	   case R.id.ivBack:
	    	try
			{
	    		finish();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}   
	    	break;
	   case R.id.ivEditSignature:
		   launchEditSignatureDialog();
		   break;
	   case R.id.ivEditAnsweredCallMessage:
		   launchEditAnsweredCaDialog();
		   break;
	   case R.id.menu_button:
		   launchOptionsDialog();
		   break;
	   }     
	}
	
	/**The following dialogs rely on nested classes**/
	//Launches the dialog for editing the answered call message
	 public void launchEditAnsweredCaDialog() 
	 {
	   	// Uses the string resource as the default text. The text is saved under
	   	// "sendToAnsweredMessage" only when Save is pressed, and the preview is not refreshed
	   	// because it does not include this message.
	   	String signature = prefs.getString("sendToAnsweredMessage", getResources().getString(R.string.sendtoansweredcallsmessage));
	   	int signLength = signature.length();
	   	final View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
	   	final EditText et1 = (EditText) textEntryView.findViewById(R.id.etMessage);
	   	final TextView et2 = (TextView) textEntryView.findViewById(R.id.tvCharactersRemaining);
	   	
	   	if (signature == null)
	   		et2.setText("Length: 0 characters. " + String.valueOf(signLength) + " with signature.");
	   	else 
	   	{
	   		et1.setText(signature);
	   		et2.setText(String.valueOf("Length: " + signature.length() + " characters. "));
	   	}
	   	
	   	//Add a watcher for the text field to change the content as it is being modified
	   	et1.addTextChangedListener(new TextWatcher() 
	   	{			
	   		public void afterTextChanged(Editable s) 
	   		{
	   			// The singular "character" is used only at exactly one character, so 0 and 2 both
	   			// read "characters".
	   			if (s.length() != 1) 
	   				et2.setText(String.valueOf("Length: " + s.length() + " characters. "));
	   			else
	   				et2.setText(String.valueOf("Length: " + s.length() + " character. "));
	   			//Remove new line characters and replace with an empty string
	   			for (int i=s.length(); i>0; i--)
	   			{
	   				// Scanning from the end keeps the lower indices valid after a deletion. The
	   				// guard skips positions the shortened text no longer has. Pasting "a\nb"
	   				// leaves "ab" and a label length of 2.
	   				if (i <= s.length() && s.subSequence(i-1, i).toString().equals("\n"))
	   				{	   					
	   					// Each replace changes the Editable and re-enters afterTextChanged. The
	   					// nested call therefore leaves the label showing the length after
	   					// stripping, and the text may then end before i.
	   					s.replace(i-1, i, "");
	   				}
	   			}	   			
	   		}	   			
	   		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}	   			
	   		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	   	});

	   	et1.setOnEditorActionListener(new OnEditorActionListener()
	   	{
	   		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	   		{   
	   			// A soft keyboard action usually arrives with a null event, so only a hardware
	   			// Enter key hides the keyboard. Returning false lets the default editor action
	   			// still run.
	   			if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
	   			{
	   				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	   				in.hideSoftInputFromWindow(et1.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	   			}
	   			return false;
	   		}
	   	});

	   	// This is a local dialog, so the alert field used by the contacts dialogs stays pointing
	   	// at its own dialog.
	   	AlertDialog alert = new AlertDialog.Builder(this)
	   		.setTitle("Edit Answered Call Message")
	   		.setView(textEntryView)
	   		.setPositiveButton("Save", new DialogInterface.OnClickListener()
	   		{ 
	   			public void onClick(DialogInterface dialog, int whichButton) 
	   			{
	   				SharedPreferences.Editor editor = prefs.edit();
	   				editor.putString("sendToAnsweredMessage", et1.getText().toString());
	   				editor.commit();	            
	   			}
	   	}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
	   	{ 
	   		public void onClick(DialogInterface dialog, int whichButton) 
	   		{
	   		}
	   	}).create();
	 alert.show();
	}
	 
	 //The dialog for editing the message signature
	 public void launchEditSignatureDialog() 
	 {
		  // "-Via TextYourMissedCalls" is the signature shown and appended when none has been
		  // saved.
		  String signature = prefs.getString("etSignature", "-Via TextYourMissedCalls");
		  int signLength = signature.length();
		  final View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_text_entry, null);
		  final EditText et1 = (EditText) textEntryView.findViewById(R.id.etMessage);
		  final TextView et2 = (TextView) textEntryView.findViewById(R.id.tvCharactersRemaining);
		  
		  if (signature == null)
		   	et2.setText("Length: 0 characters. " + String.valueOf(signLength) + " with signature.");
		  else 
		  {
		   	et1.setText(signature);
		   	et2.setText(String.valueOf("Length: " + signature.length() + " characters. "));
		  }
		   
		  et1.addTextChangedListener(new TextWatcher() 
		  {  			
			  public void afterTextChanged(Editable s) 
			  {
			   	if (s.length() != 1) 
			   		et2.setText(String.valueOf("Length: " + s.length() + " characters. "));
				else
				   	et2.setText(String.valueOf("Length: " + s.length() + " character. "));
				//Remove new line characters and replace with an empty string
				for (int i=s.length(); i>0; i--)
				{
					if (i <= s.length() && s.subSequence(i-1, i).toString().equals("\n"))
					{
						// Same newline stripping as the answered-call dialog, so a saved signature
						// is always one line.
						s.replace(i-1, i, "");
					}
				}   	
			   }	   			
			   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}	   			
			   public void onTextChanged(CharSequence s, int start, int before, int count) {}
		  });

		  et1.setOnEditorActionListener(new OnEditorActionListener()
		  {
		   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
		   {   
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
				{
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(et1.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
		   }
		  });
		  AlertDialog alert = new AlertDialog.Builder(this)
		  	.setTitle("Edit Signature")
		   	.setView(textEntryView)
		   	.setPositiveButton("Save", new DialogInterface.OnClickListener()
		   	{ 
		   		public void onClick(DialogInterface dialog, int whichButton) 
		   		{
		   			SharedPreferences.Editor editor = prefs.edit();
		   			editor.putString("etSignature", et1.getText().toString());
		   			editor.commit();
		   			// The preview ends with the signature, so it is rebuilt right after the new
		   			// text is committed.
		   			UpdateMessage();
		   		}
		  	}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		  	{ 
		  		public void onClick(DialogInterface dialog, int whichButton) 
		  		{
		  		}
		  	}).create();
		  alert.show();
	}
	 
	//Launches the Text Options Dialog
	 public void launchOptionsDialog() 
	 {
	  	// Offers the preferences screen and the custom contacts list, the same targets as the
	  	// menu.
	  	AlertDialog alerts = new AlertDialog.Builder(this)
		.setTitle("Options")
		.setPositiveButton("Preferences", new DialogInterface.OnClickListener()
		{ 
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				Intent p = new Intent("com.evnezo.textyourmissedcalls.PREFS");
		  		startActivity(p);
			}
		}).setNeutralButton("Contacts List", new DialogInterface.OnClickListener()
		{ 
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				launchSelectedContactsDialog();
		  	}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{ 
			public void onClick(DialogInterface dialog, int whichButton) 
			{
			}
		}).create();
		alerts.show();
	}
	 
	  /**
	   * Each checkbox writes its own boolean key at once. Only the signature flag refreshes the
	   * preview, because it is the only one of the three that changes the shown text.
	   */
	  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	  {
		  switch (buttonView.getId())
		  {
		  case R.id.cbEnable:
			  try
			  {
				  SharedPreferences.Editor editor = prefs.edit();
				  editor.putBoolean("replyEnabled", isChecked);  	
				  editor.commit();
			  }
			  catch (Exception e)
			  {
				  e.printStackTrace();
			  }
			  break;
		  case R.id.cbShowSignature:
			  try
			  {
				  SharedPreferences.Editor editor = prefs.edit();
				  editor.putBoolean("cbSignature", isChecked);  	
				  editor.commit();
				  UpdateMessage();
			  }
			  catch (Exception e)
			  {
				  e.printStackTrace();
			  }
			  break;		  
		  case R.id.cbSendToAnsweredCalls:
			  try
			  {
				  SharedPreferences.Editor editor = prefs.edit();
				  editor.putBoolean("sendToAnswered", isChecked);  	
				  editor.commit();				 
			  }
			  catch (Exception e)
			  {
				  e.printStackTrace();
			  }
			  break;
		  }
	  }

	    /**
	     * Returns null when the contact has no photo stream, and rows then fall back to the
	     * default icon. A failure to close the stream is ignored because the decoded bitmap is
	     * already in hand.
	     */
	    public static Bitmap loadContactPhoto(ContentResolver cr, long id) 
	    {
		    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
		    InputStream input = Contacts.openContactPhotoInputStream(cr, uri);
		    if (input == null) 
		    {
		        return null;
		    }
		    Bitmap photo = BitmapFactory.decodeStream(input);
		    try
		    {
		        input.close();
		    }
		    catch (IOException e)
		    {
		    }
		    return photo;
	    }
	    
	    //Retrieves all of the contacts
	    private ArrayList<Type_Contact> getContacts()
	  	{
	    	// Builds one entry per contact id. For a contact with two numbers, the first phone row
	    	// adds it, and for the second containsId finds that id present, so it is skipped.
	    	ArrayList<Type_Contact> tempList = new ArrayList<Type_Contact>();
		  	Cursor c = cr.query(Contacts.CONTENT_URI, null, null, 
				null, PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		  	c.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
		  	int counter=0;
		  	c.moveToFirst();
		  	while (!c.isAfterLast()) 
		  	{
				String hasPhone = c.getString(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
				String id = c.getString(c.getColumnIndex(Contacts._ID));
				String name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
				// HAS_PHONE_NUMBER comes back as a string such as "0" or "1". Only contacts above
				// 0 trigger the query on the phone table.
				if (Integer.parseInt(hasPhone) > 0) 
				{
					Cursor pCur = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{ id }, null);
					while (pCur.moveToNext()) 
					{
						String phone = pCur.getString( pCur.getColumnIndex(Phone.NUMBER) );
						boolean matchFound=false;
						for (int i=0; i<tempList.size(); ++i)
						{
							if (tempList.get(i).containsId(id))
							{
								matchFound=true;
							}
						}
						if (!matchFound)
							tempList.add(new Type_Contact(name, false, phone, "",id));				
					}
					pCur.close();
				}
				counter++;
				c.moveToNext();
			}
			c.close();
			return tempList;
		}
	    
	    //On load, this method is run to determine which message to display
		void UpdateMessage()
		{
			// Rebuilds the preview from the current preferences. It opens the message database for
			// the calendar and local paths and closes it before adding the signature.
			String message="";
			String messageFromCalendar = "";
			prefs = getSharedPreferences(prefsName, MODE_PRIVATE); 
			String signature = prefs.getString("etSignature", "-Via TextYourMissedCalls");
			boolean signatureEnabled = prefs.getBoolean("cbSignature", true);
			boolean facebookEnabled = prefs.getBoolean("facebookEnabled", false);
		    boolean twitterEnabled = prefs.getBoolean("twitterEnabled", false);
		    boolean facebookMostRecent = prefs.getBoolean("facebookMostRecent", false);
			boolean twitterMostRecent = prefs.getBoolean("twitterMostRecent", false);
		    boolean googlemapsEnabled = prefs.getBoolean("googlemapsEnabled", false);
		    boolean calendarEnabled = prefs.getBoolean("calendarEnabled", false);
			String facebookMessage = prefs.getString("facebookMessage","");
			String twitterMessage = prefs.getString("twitterMessage","");
			DBClass info = new DBClass(SettingsActivity.this);
	        info.openDatabase();
			
			// With a valid session, getFacebookMostRecent returns "" at once. The preview first
			// shows only the signature, and UserRequestListener replaces it when the feed arrives.
			if (facebookEnabled)
			{			   
			   if (facebookMostRecent)
			   {
				   Log.i("MOST RECENT", "FACEBOOK");
				   message += getFacebookMostRecent();			   
			   }
			   else
			   {
				   message = facebookMessage;
			   }
			}
			else if (twitterEnabled)
			{
			   if (twitterMostRecent)
			   {
				   // The tweet is shown once the async task finishes
				   getTwitterMostRecent();
				   return;
			   }
			   else
			   {
				   message = twitterMessage;
			   }
			}
			else if (googlemapsEnabled)
			{
				// The floats are turned into text by concatenation, so 51.5f becomes "51.5" and
				// the default 0 becomes "0.0". The trailing space separates the link from the
				// signature.
				float savedLat = prefs.getFloat("savedLat", 0);
				float savedLong = prefs.getFloat("savedLong", 0);
				String latString = savedLat +""; 
				String longString = savedLong + "";
				message += "I'm near http://maps.google.com/?q=" + latString + "," + longString + " ";
			}
			else if (calendarEnabled)
			{
				// An empty event string means no current event, and the saved message is used
				// instead.
				messageFromCalendar = CalendarActivity.getCurrentEvent(this);
				
				if (messageFromCalendar.equals(""))
				{
					// "selectedMessage" defaults to index 1. If getMessage throws, the
					// automatedreply string resource is used.
					int selectedIndex = prefs.getInt("selectedMessage", 1);
			        try
			        {
			        	message += info.getMessage(selectedIndex);
			        }
			        catch (Exception e)
			        {
			        	message += getResources().getString(R.string.automatedreply);
			        }
				}
				else if (!messageFromCalendar.equals(""))
				{
					message = messageFromCalendar;
				}
			}
			else
			{
				// Defaults to true, which shows the chosen saved message. False switches to
				// matching the messages by time window.
				boolean localSelectedNotTime = prefs.getBoolean("localSelectedNotTime", true);

				if (!localSelectedNotTime)
				{
					Calendar cal = Calendar.getInstance();
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					int min = cal.get(Calendar.MINUTE);
					int startHour, startMinute, endHour, endMinute;
					int matchingIndex=-1;
					ArrayList<Type_SavedMessage> messageData = info.getDataFromMessages();
					for (int c=0; c<messageData.size();++c)
					{
						if (messageData.get(c).startTime == null || messageData.get(c).endTime == null)
							continue;
						// Each stored time is split by TimeHelper and parsed to ints. A
						// non-numeric part makes parseInt throw, and nothing in this method
						// catches it.
						startHour = Integer.parseInt(TimeHelper.getHour(messageData.get(c).startTime));
						startMinute =  Integer.parseInt(TimeHelper.getMinute(messageData.get(c).startTime));
						endHour = Integer.parseInt(TimeHelper.getHour(messageData.get(c).endTime));
						endMinute =  Integer.parseInt(TimeHelper.getMinute(messageData.get(c).endTime));
						// A message matches when start <= now <= end, compared in hours and
						// minutes, with both ends inclusive. The first match in list order wins. A
						// window that wraps past midnight, for example 22:00 to 02:00, matches from
						// its start until midnight and from midnight until its end.
						if (startHour<hour || (startHour==hour && startMinute<=min))
						{
							// Trace for 12:30: window 08:00 to 17:00 passes both tests. Window
							// 12:45 to 17:00 fails the start test because 45 > 30, and then falls
							// to the past-midnight check.
							if (endHour>hour || (endHour==hour && endMinute>=min))
							{
								matchingIndex=c;
								break;
							}
						}
						if (PhoneHelper.inWindowPastMidnight(startHour*60+startMinute, endHour*60+endMinute, hour*60+min))
						{
							matchingIndex=c;
							break;
						}
					}			
					// -1 means no window contained the current time. A notice replaces the
					// message, and the signature is still appended below.
					if (matchingIndex==-1)
					{
						message = "No message within time period, so no message should send.";
					}
					else
					{
						message = messageData.get(matchingIndex).message;
					}
				}
				else
				{				
					// The literal text stays if getMessage throws, so the preview never ends up
					// empty on this path.
					int selectedIndex = prefs.getInt("selectedMessage", 1);
				    message = "Automated reply. Call you back soon.";
					try
			        {
			        	message = info.getMessage(selectedIndex);
			        }
			        catch (Exception e)
			        {
			        	
			        }
				}
			}    
		    info.closeDatabase();
			// The signature is joined with no separator, giving for example "Call you back
			// soon.-Via TextYourMissedCalls".
			if (signatureEnabled)
			{
				message+=signature;
			}
			currentMessage.setText(message);
		}
		
		@Override
		protected void onDestroy()
		{
			super.onDestroy();
			// The listeners hold this screen, so they go with it.
			SessionEvents.removeAuthListener(authListener);
			SessionEvents.removeLogoutListener(logoutListener);
		}

		/**Facebook**/
		private SessionEvents.AuthListener authListener;
		private SessionEvents.LogoutListener logoutListener;

		String getFacebookMostRecent() 
		{
			// Each call replaces the shared Utility.mFacebook and mAsyncRunner and restores the
			// saved session into them. A valid session starts the asynchronous user request and
			// returns "" now. Otherwise getNewsFeed runs here and its text is returned.
			String message="";
			// Create the Handler.
			mHandler = new Handler();

			// Create the Facebook Object using the app id.
			Utility.mFacebook = new Facebook(APP_ID);
			// Instantiate the asynrunner object for asynchronous api calls.
			Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
			// restore the session.
			SessionStore.restore(Utility.mFacebook, this);
			// Adding the listeners, in place of the ones an earlier call added.
			SessionEvents.removeAuthListener(authListener);
			SessionEvents.removeLogoutListener(logoutListener);
			// When authorization succeeds later, the listener starts the same user data request as
			// the valid-session path.
			SessionEvents.addAuthListener(authListener = new FbAPIsAuthListener());
			SessionEvents.addLogoutListener(logoutListener = new FbAPIsLogoutListener());
			// If session is valid trigger the Get user Data process, otherwise read the news feed directly.
			if (Utility.mFacebook.isSessionValid()) 
			{
				requestUserData();
			} 
			else 
			{
				message=getNewsFeed();				
			}
			return message;
		}

		/**
		 * Request User Data
		 */
		public void requestUserData() 
		{
			// Asks for the "me" object. UserRequestListener receives the answer, which needs
			// mHandler to exist already.
			Bundle params = new Bundle();
			params.putString("fields", "name, picture");
			Utility.mAsyncRunner.request("me", params, new UserRequestListener());
		}

		/**
		 * Request News Feed
		 */
		public String getNewsFeed()
		{
			Bundle params = new Bundle();
			params.putString("fields", "id");

			// Utility.userUID is set by UserRequestListener. On the path without a valid session
			// it holds whatever an earlier request stored there.
			String userId = Utility.userUID;
			String userMessage;
			try
			{
				Bundle params2 = new Bundle();
				params2.putString("fields", "message");
				// The response body is parsed as JSON with a "data" array of feed entries, each
				// asked to carry only its message.
				String newsfeed = Utility.mFacebook.request("me/feed", params2, "GET");

				try
				{
					JSONObject jsonFeed = new JSONObject(newsfeed);
					JSONArray data = jsonFeed.getJSONArray("data");

					Log.i("LOG", data.length()+"");

					for(int i = 0; i < data.length(); i++) 
					{
						try 
						{
							String id, message;
							JSONObject messages = data.getJSONObject(i);
							id = messages.getString("id");

							// The first entry whose id contains the user's id wins. For userId
							// "123", the id "123_456" matches. An entry with no "message" throws
							// JSONException and is skipped.
							if (id.contains(userId))
							{
								message = messages.getString("message");
								userMessage = message;
								return userMessage;
							}
						} 
						catch (JSONException je) 
						{
						}  		     		
					}
				} 
				catch (JSONException je) 
				{
					je.printStackTrace();
				} 
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Returned when nothing matches or any step fails. That includes a null userId, where
			// contains throws and the outer catch takes over.
			return "I will call you back when I get the message";
		}
		
		/**Twitter**/
		String getTwitterMostRecent()
		{
			final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
			final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
			final String PREF_ACCESS_TOKEN = "accessToken";
			final String PREF_ACCESS_TOKEN_SECRET = "accessTokenSecret";
			String message="";
			SharedPreferences mPrefs = getSharedPreferences("twitterPrefs", MODE_PRIVATE);
			mTwitter = new TwitterFactory().getInstance();
			mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
			// Only the token key is checked, so the secret may be null. Without a stored token no
			// task starts and the preview is left as it was.
			if (mPrefs.contains(PREF_ACCESS_TOKEN)) 
			{
				String token = mPrefs.getString(PREF_ACCESS_TOKEN, null);
				String secret = mPrefs.getString(PREF_ACCESS_TOKEN_SECRET, null);
				// Create the twitter access token from the credentials we got previously
				AccessToken at = new AccessToken(token, secret);

				mTwitter.setOAuthAccessToken(at);	
				new GetFirstTweetTask().execute(null,null,null);
			}
			// Always returns "", because the tweet is delivered by GetFirstTweetTask's
			// onPostExecute.
			return message;
		}	
		
		/**
		 * Asynchronously retrieves the most recent tweet
		 */
		private class GetFirstTweetTask extends AsyncTask<String, Integer, Long> 
		{
			/**
			 * Written in doInBackground and read in onPostExecute. AsyncTask runs the latter on
			 * the main thread after the former completes.
			 */
			String mostRecent="";
			
			@Override
			protected void onPreExecute()
			{	
				super.onPreExecute();
			}
			
			protected Long doInBackground(String... params) 
			{
				try
				{
					ResponseList<twitter4j.Status> statuses = mTwitter.getUserTimeline();
					for (twitter4j.Status status : statuses)
					{
						// Only the first status is taken. An empty timeline leaves "", which then
						// clears the preview.
						mostRecent=status.getText();
						break;
					}
				} 
				catch (TwitterException e) 
				{
					// Twitter failures show this notice. Other exceptions leave the text empty.
					mostRecent = "Could not connect to Twitter.";
				}   
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
				return 0L;
			}
			protected void onProgressUpdate(Integer... progress) 
			{		
			}
			
			protected void onPostExecute(Long result) 
			{	
				// Sets the preview to the tweet alone, without the signature that UpdateMessage
				// would add.
				currentMessage.setText(mostRecent);
			}
		}
		
		
		/**Async Task for loading all contacts**/
		//Populates the spinner to allow the user to choose which callers get messages
		private class GetAllContactsTask extends AsyncTask<String, Integer, Long> 
		{
				String result="";
				/**
				 * Spinner rows built in the background, each a map holding one TextImageLabels
				 * under "Label", in the same order as contactsInfo.
				 */
				ArrayList<HashMap<String, TextImageLabels>>list;
			    @Override
			    protected void onPreExecute()
				{
					super.onPreExecute();
				}

			    protected Long doInBackground(String... params) 
			    {
			    	ArrayList<Type_Contact> tempList = new ArrayList<Type_Contact>();
				  	Cursor c = cr.query(Contacts.CONTENT_URI, null, null, 
					null, PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
				  	// The three fixed choices come first with negative ids, so spinner positions 0
				  	// to 2 are these. Their ids are saved in "whichContacts" the same way contact
				  	// ids are.
				  	tempList.add(new Type_Contact("All Callers",false, "", "", "-2"));
				  	tempList.add(new Type_Contact("Only my Contacts",false, "", "", "-1"));
				  	tempList.add(new Type_Contact("Only Selected Callers",false, "", "", "-3"));
				  	c.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
				  	int counter=0;
				  	c.moveToFirst();
				  	HashMap<String, TextImageLabels> map;
				  	
				  	while (!c.isAfterLast()) 
				  	{					  		
						String hasPhone = c.getString(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
						String id = c.getString(c.getColumnIndex(Contacts._ID));
						String name = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
						if (Integer.parseInt(hasPhone) > 0) 
						{
							Cursor pCur = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[]{ id }, null);
							while (pCur.moveToNext()) 
							{
								String phone = pCur.getString( pCur.getColumnIndex(Phone.NUMBER) );
								boolean matchFound=false;
								for (int i=0; i<tempList.size(); ++i)
								{
									if (tempList.get(i).containsId(id))
									{
										matchFound=true;
									}
								}
								if (!matchFound)
									tempList.add(new Type_Contact(name, false, phone, "",id));				
							}
							pCur.close();
						}
						counter++;
						c.moveToNext();
					}
					Log.i("LOG",Integer.toString(counter));
					c.close();
					
					map = new HashMap<String, TextImageLabels>();
					list = new ArrayList<HashMap<String, TextImageLabels>>();
					for (int i=0; i<tempList.size(); ++i)
					{
						// Positive ids are real contacts and get their photo loaded. The fixed
						// choices, with negative ids, get a null image and show the default icon.
						if (Long.parseLong(tempList.get(i).id)>0)
						{
							contactsInfo.add(new TextImageLabels(tempList.get(i).id, tempList.get(i).name, "Icon", loadContactPhoto(cr, Long.parseLong(tempList.get(i).id))));
							map = new HashMap<String, TextImageLabels>();
							map.put("Label", new TextImageLabels("Name", tempList.get(i).name, "Icon", loadContactPhoto(cr, Long.parseLong(tempList.get(i).id))));
						}
						else
						{
							contactsInfo.add(new TextImageLabels(tempList.get(i).id, tempList.get(i).name, "Icon",(Bitmap) null));
							map = new HashMap<String, TextImageLabels>();
							map.put("Label", new TextImageLabels("Name", tempList.get(i).name, "Icon",(Bitmap) null));
						}
						// contactsInfo and list are appended in step, which keeps a spinner
						// position valid as an index into both.
						list.add(map);
					}
					return 0L;
			    }
			        
			    protected void onPostExecute(Long result) 
			    {
			    	// The adapter swap happens on the main thread. The loop selects the last row
			    	// whose id equals the saved value, so a saved -3 selects position 2.
			    	whichPeopleSpinner = (Spinner) findViewById(R.id.sWhichPeople);	    	    
			    	myAdapter adapter = new myAdapter(getApplicationContext(), list, R.layout.customspinnerrow, new String[] {"Name", "Icon" },  
			    			  new int[] { R.id.tvCustomSpinnerLabel, R.id.iCustomerSpinnerImage });
			    	whichPeopleSpinner.setAdapter(adapter);
			    	for (int i=0; i<contactsInfo.size(); ++i)
			    	{
			    		if (contactsInfo.get(i).textLabel.equals(Integer.toString(whichContactPrefs)))
			    		{
			    			whichPeopleSpinner.setSelection(i);
			    		}
			    	}
			    	// Attached after the selection is restored. The first event it receives is
			    	// absorbed by initialLoad.
			    	whichPeopleSpinner.setOnItemSelectedListener(new MyOnItemSelectedListener());

			    }
		}
		
	    /**
	     * In contactsInfo, textLabel holds the id. In the row maps it holds "Name". textContent is
	     * the shown name, and imageContent is the photo or null.
	     */
	    private class TextImageLabels 
	    {
	        public String textLabel;
	        public String textContent;
	        public String imageLabel;   
	        public Bitmap imageContent;
	        
	        public TextImageLabels(String tLabel, String tContent, String iLabel, Bitmap iContent) 
	        {
	            this.textLabel = tLabel;
	            this.textContent = tContent;
	            this.imageLabel = iLabel;
	            this.imageContent = iContent;
	        }
	    }
		
	    /**
	     * Shows a toast with the chosen name and saves the row's id, so picking contact 57 stores
	     * 57. Picking "Only Selected Callers" after the first event opens the custom list dialog.
	     */
	    public class MyOnItemSelectedListener implements OnItemSelectedListener 
	    {
	        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) 
	        {
	        	Toast.makeText(parent.getContext(), "Texts will be sent to " + contactsInfo.get(pos).textContent, Toast.LENGTH_SHORT).show();
	        	SharedPreferences.Editor editor = prefs.edit();
	        	editor.putInt("whichContacts", Integer.parseInt(contactsInfo.get(pos).textLabel));
	        	editor.commit();
	        	if (!contactsInfo.get(pos).textLabel.equals("-3") || initialLoad)
	        	{
	        		initialLoad=false;
	        	}
	        	else
	        	{
	        		launchSelectedContactsDialog();
	        	}
	        }

	        public void onNothingSelected(AdapterView<?> parent) 
	        {
	            // Do nothing.
	        }
	    }
	    
	    /**
	     * Both views read the single "Label" entry of each row map directly, so the from/to arrays
	     * given to the superclass do not drive the binding.
	     */
	    private class myAdapter extends SimpleAdapter 
	    {
	          
	    	ArrayList<HashMap<String, TextImageLabels>>localList;
	        public myAdapter(Context context, List<? extends Map<String, ?>> data,  int resource, String[] from, int[] to) 
	        {
	            super(context, data, resource, from, to);
	            // The cast requires the list to be an ArrayList of these maps, which is what
	            // onPostExecute passes.
	            localList =(ArrayList<HashMap<String, TextImageLabels>>) data;
	        }
	          
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	            if (convertView == null) 
	            {
	                  convertView = getLayoutInflater().inflate(R.layout.customspinnerrow, null);
	            }
	            // getItem returns the row map from the list given to the constructor.
	            HashMap<String, TextImageLabels> data = (HashMap<String, TextImageLabels>) getItem(position);
	            
	            // The image on a recycled row is only let go: the photo or shared icon it shows is
	            // still used by other rows.
	            ((ImageView) convertView.findViewById(R.id.iCustomerSpinnerImage)).setImageDrawable(null);
	            ((TextView) convertView.findViewById(R.id.tvCustomSpinnerLabel)).setText(data.get("Label").textContent);
	            // A missing photo falls back to the default icon. The image is capped at 64 pixels
	            // each way with its aspect ratio kept.
	            if (data.get("Label").imageContent != null)
	            {
	            	((ImageView) convertView.findViewById(R.id.iCustomerSpinnerImage)).setImageBitmap(data.get("Label").imageContent);
	            }
	            else
	            {
	            	((ImageView) convertView.findViewById(R.id.iCustomerSpinnerImage)).setImageResource(R.drawable.icon_default);
	            }
	            ((ImageView) convertView.findViewById(R.id.iCustomerSpinnerImage)).setAdjustViewBounds(true);
	            ((ImageView) convertView.findViewById(R.id.iCustomerSpinnerImage)).setMaxHeight(64);
	            ((ImageView) convertView.findViewById(R.id.iCustomerSpinnerImage)).setMaxWidth(64);
	            
	            return convertView;
	        }
	          
	        @Override
	        public View getDropDownView(int position, View convertView, ViewGroup parent) 
	        {
	            // Binds the same way as getView, but reads localList directly and adds a Cornsilk
	            // background to the drop-down rows.
	            if (convertView == null) 
	            {
	                  LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                  convertView = inflater.inflate(R.layout.customspinnerrow, null);
	            } 
	            
	            TextView  name = (TextView)convertView.findViewById(R.id.tvCustomSpinnerLabel);
	            name.setText(localList.get(position).get("Label").textContent);
	            
	            ImageView icon = (ImageView) convertView.findViewById(R.id.iCustomerSpinnerImage);
	            convertView.setBackgroundResource(R.color.Cornsilk);	            
	            
	            if (localList.get(position).get("Label").imageContent == null)
	            {
	            	icon.setImageResource(R.drawable.icon_default);
	            }
	            else
	            {
	            	icon.setImageBitmap(localList.get(position).get("Label").imageContent);
	            }
	            
	            icon.setAdjustViewBounds(true);
	            icon.setMaxHeight(64);
	            icon.setMaxWidth(64);	      
	            return convertView;
	        }
	    }    	    
	    
	 	/* Facebook Nested Classes */
	    /**
	     * This is callback handler of the request for user data.
	     *
	     */
	    public class UserRequestListener extends BaseRequestListener 
	    {
			/**
			 * Runs on the request runner's thread with the "me" response.
			 */
			public void onComplete(final String response, final Object state) 
			{
				try 
				{
					JSONObject jsonResponse = new JSONObject(response);
					// The id is stored before getNewsFeed runs, because the feed is filtered by
					// it. A response without "id" throws here and the preview is not updated.
					Utility.userUID = jsonResponse.getString("id");
					
					// The feed is read here, off the UI thread. The handler was created on the main
					// thread in getFacebookMostRecent, so this posts the text update there.
					// requestUserData must not run before that handler exists.
					final String newestFeed = getNewsFeed();
					mHandler.post(new Runnable()
					{
						public void run() 
						{							
							// Adds the signature the same way UpdateMessage does, so the delayed
							// preview ends like the others.
							String message = newestFeed;
							SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
							String signature = prefs.getString("etSignature", "-Via TextYourMissedCalls");
							boolean signatureEnabled = prefs.getBoolean("cbSignature", true);
							if (signatureEnabled)
								message += signature;
							currentMessage.setText(message);
						}
					});
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
			}
		}

			  
	    /**
	     * The Callback for notifying the application when authorization 
	     * succeeds or fails.
	     */
	    public  class FbAPIsAuthListener implements SessionEvents.AuthListener 
	    {
			/**
			 * A successful login starts the same user data request that a valid restored session
			 * does.
			 */
			public void onAuthSucceed() 
			{
				requestUserData();
			}

			public void onAuthFail(String error) 
			{
			}
		}

	    /**
		 * The Callback for notifying the application when log out
		 * starts and finishes.
		 */
	    public  class FbAPIsLogoutListener implements SessionEvents.LogoutListener 
	    {
			public void onLogoutBegin() 
			{	
			}

			public void onLogoutFinish() 
			{
			}

		}
	    
	    /**Custom contact list view adapter**/
		private class ContactListAdapter extends SavedFileAdapterView
		{
			/**
			 * Serves both contacts dialogs. Its icon and click behaviour depend on alertType when
			 * a row is bound or tapped.
			 */
			public ContactListAdapter(Context context, int viewid, List<Type_Contact> objects)
			{
				super(context, viewid, objects);
			}			
			
			/**
			 * Sets the name and sizes the icon to at most 80 pixels. Only the add mode swaps in
			 * the plus image, and the other mode keeps the icon from the row layout.
			 */
			@Override
			protected void bindHolder(SavedFileAdapterView.ViewHolder h)
			{
				MyViewHolder mvh = (MyViewHolder) h;
				Type_Contact mo = (Type_Contact) mvh.data;
				mvh.text.setText(mo.name);
				mvh.text.setTextSize(15);
				mvh.icon.setAdjustViewBounds(true);
				mvh.icon.setMaxHeight(80);
				mvh.icon.setMaxWidth(80);	
		      
				if (alertType.equals("allContacts"))
				{
					mvh.icon.setImageResource(R.drawable.plus);
				}
				prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
				prefs.getInt("selectedMessage", 1);
			}

			@Override
			protected SavedFileAdapterView.ViewHolder createHolder(View v)
			{
				// The row's icon view acts as the action button. Both click handlers receive the
				// holder and read the contact from its data field.
				TextView text = (TextView)v.findViewById(R.id.listitem_message);
				ImageView icon = (ImageView)v.findViewById(R.id.listitem_delete);
				LinearLayout layout = (LinearLayout)v.findViewById(R.id.listitem_view);
			
				MyViewHolder mvh = new MyViewHolder(text, icon, layout);
	
				icon.setOnClickListener(new SavedFileAdapterView.OnClickListener(mvh){
					@Override
					public void onClick(View v, SavedFileAdapterView.ViewHolder viewHolder)
					{
						MyViewHolder mvh = (MyViewHolder) viewHolder;
						Type_Contact mo = (Type_Contact) mvh.data;

						prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
						String contactListString = prefs.getString("contactList", "");
						if (alertType.equals("selectedContacts"))
						{
							SharedPreferences.Editor editor = prefs.edit();
							// Removal deletes every occurrence of the whole id together with its
							// trailing separator. With "12&:&40&:&" and id 40, the result is
							// "12&:&"; with id 2 nothing changes.
							editor.putString("contactList", contactListString.replaceAll("(?<=^|&:&)" + mo.id + "&:&", ""));
							Log.i("LOG", contactListString.replaceAll("(?<=^|&:&)" + mo.id + "&:&", ""));
							editor.commit();	
							// The dialog is cancelled and rebuilt so the list is read again from
							// the string just committed.
							alert.cancel();
							launchSelectedContactsDialog();
						}
						else if (alertType.equals("allContacts"))
						{
							SharedPreferences.Editor editor = prefs.edit();
							// The id is appended with no check for duplicates. Adding a listed
							// contact again stores it twice, and it then shows twice in the list.
							editor.putString("contactList", contactListString+ mo.id + "&:&");
							Log.i("LOG", contactListString +mo.id + "&:&");
							editor.commit();	
							alert.cancel();
							launchSelectedContactsDialog();
						}			
					}
				});

				// A tap on the whole row only acts in add mode. In the selected-contacts mode,
				// only the icon removes a contact.
				v.setOnClickListener(new SavedFileAdapterView.OnClickListener(mvh){
					@Override
					public void onClick(View v, SavedFileAdapterView.ViewHolder viewHolder)
					{						
						MyViewHolder mvh = (MyViewHolder) viewHolder;
						Type_Contact mo = (Type_Contact) mvh.data;

						prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
						String contactListString = prefs.getString("contactList", "");
						if (alertType.equals("allContacts"))
						{
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("contactList", contactListString+ mo.id + "&:&");
							Log.i("LOG", contactListString +mo.id + "&:&");
							editor.commit();	
							alert.cancel();
							launchSelectedContactsDialog();
						}
					}
				});
		
				return mvh;
		
			}
		}
		
		//Used for each iteration of the contact list
		static class MyViewHolder extends SavedFileAdapterView.ViewHolder
		{
		  TextView text;
		  LinearLayout layout;
		  ImageView icon;
	
		  public MyViewHolder(TextView t, ImageView i, LinearLayout l)
		  {
		    text = t;
		    layout = l;
		    icon = i;
		  }
		}
}
