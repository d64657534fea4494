/*
 * Hosts the main screen: four tabs (Local, Facebook, Twitter, History), an enable checkbox and a
 * calls-or-texts spinner, with both controls saved to the shared preferences file the SMS listener
 * reads. Intent extras pick the starting tab. A later intent whose data URI begins with the OAuth
 * callback stores its verifier in "twitterPrefs" and switches to the Twitter tab. The menu button
 * and options menu open dialogs that edit "contactList", a string of contact IDs each followed by
 * "&:&". The two contact dialogs share the alert and alertType fields, which the list adapter
 * reads to decide whether a tap removes an ID or adds one, and then reopens the selected list.
 */
package com.evnezo.textyourmissedcalls;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class MyAppTabActivity extends TabActivity  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	private static final String TAG = "TextYourMissedCalls";

	private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	/**
	 * Separate "twitterPrefs" file, distinct from prefs. It is assigned in onNewIntent, so the
	 * token and verifier methods depend on that having run first.
	 */
	private SharedPreferences mPrefs;
	private Twitter mTwitter;
	private RequestToken mReqToken;
	private CheckBox enableCheckBox;
	SharedPreferences prefs;
	TabHost tabHost;
	

	/**
	 * Tab to open when neither the Twitter nor the History extra is set. It defaults to 0, the
	 * Local tab.
	 */
	int tabIndex = 0;
	private Spinner callsOrTextsSpinner;
    public static final String prefsName = "TextYourMissedCallsPrefs";
    private static final String PREF_ACCESS_TOKEN = "accessToken";
    private static final String PREF_ACCESS_TOKEN_SECRET = "accessTokenSecret";
    
    //Set the callback that will be received after good authentication.
    private static final String CALLBACK_URL = "textyourmissedcalls-android:///";
    private static final int NO_OF_EVENTS = 1;
    /**
     * Holds "selectedContacts" or "allContacts", set just before each contact dialog is shown. The
     * adapter's click handlers read it to choose between removing and adding.
     */
    String alertType = "";
    
    /**
     * The most recently built contact dialog. Row clicks cancel it before opening a fresh
     * selected-contacts dialog.
     */
    AlertDialog alert;
    
    /**
     * Counts spinner selection events, so the one fired by the initial setSelection is not saved
     * back.
     */
    private int m_intSpinnerInitiCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.tabhost);
	    
	    ImageView menuButton = (ImageView)findViewById(R.id.menu_button);
	    menuButton.setOnClickListener(this);
	    
	    enableCheckBox = (CheckBox)findViewById(R.id.cbEnable);
	    enableCheckBox.setOnCheckedChangeListener(this);
	    
	    this.prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
	    // Defaults to checked when the user has never toggled the box.
	    boolean enabled = prefs.getBoolean("replyEnabled", true);
	    enableCheckBox.setChecked(enabled);
	    
	    Resources res = getResources(); // Resource object to get Drawables
	    tabHost = getTabHost();  // The activity TabHost
	    TabHost.TabSpec spec;  // Reusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab

	    Bundle gotBasket;
    	gotBasket = getIntent().getExtras();
    	boolean isTwitter = false;
    	boolean isHistory = false;
    	// The extras are optional. Missing keys read as false and 0, so a plain launch opens tab
    	// 0.
    	if (gotBasket != null) 
		{
    		try
    		{
    			isTwitter = gotBasket.getBoolean("isTwitter");
	    		tabIndex = gotBasket.getInt("tabIndex");
	    		isHistory = gotBasket.getBoolean("isHistory");
    		}
			catch (NullPointerException e) {
			}
		}
    		
	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent().setClass(this, TextYourMissedCallsActivity.class);

	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("artists").setIndicator("Local", res.getDrawable(R.drawable.ic_tab_main)).setContent(intent);
	    tabHost.addTab(spec);

	    // Do the same for the other tabs
	    intent = new Intent().setClass(this, FacebookWindowActivity.class);
	    spec = tabHost.newTabSpec("albums").setIndicator("Facebook", res.getDrawable(R.drawable.ic_tab_facebook)).setContent(intent);
	    tabHost.addTab(spec);

	    intent = new Intent().setClass(this, TextTweet.class);
	    spec = tabHost.newTabSpec("songs").setIndicator("Twitter", res.getDrawable(R.drawable.ic_tab_twitter)).setContent(intent);
	    tabHost.addTab(spec);
	    
	    intent = new Intent().setClass(this, History.class);
	    spec = tabHost.newTabSpec("history").setIndicator("History", res.getDrawable(R.drawable.ic_tab_history)).setContent(intent);
	    tabHost.addTab(spec);
	    
		// The Twitter flag wins over the History flag. Indices follow the addTab order: 0 Local, 1
		// Facebook, 2 Twitter, 3 History.
		if(isTwitter)
		{
			tabHost.setCurrentTab(2);
			Log.i("LOG","Twitter");
		}
		else if(isHistory)
		{
			tabHost.setCurrentTab(3);
		}
		else
		{
			tabHost.setCurrentTab(tabIndex);
		}
		// Applies the same background and text color state list to every tab indicator.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_background);
            ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).setTextColor(getResources().getColorStateList(R.drawable.tab_text));
    		
        }

        ((TextView) tabHost.getCurrentTabView().findViewById(android.R.id.title)).setTextColor(getResources().getColorStateList(R.drawable.tab_text));
        
        //CallsOrTexts Spinner
        callsOrTextsSpinner = (Spinner) findViewById(R.id.sCallsOrTexts);
    	// Stored as the spinner position itself. Unset means 0, which the SMS listener treats as
    	// no text replies.
    	int callsOrTexts = prefs.getInt("callsOrTexts", 0);
    	Log.i("callsOrTexts", callsOrTexts+"");
    	
    	callsOrTextsSpinner.setSelection(callsOrTexts);
    	
    	callsOrTextsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// The first selection event comes from the initial setSelection call
				if(m_intSpinnerInitiCount < 1)
				{
					// Example: stored value 2 → setSelection(2) fires one event, which only bumps
					// the counter → the user then picks 1 → 1 is committed.
					m_intSpinnerInitiCount++;
				}
				else 
				{
					SharedPreferences.Editor editor = prefs.edit();
			    	editor.putInt("callsOrTexts", position);
			    	editor.commit();
			    	Log.i("callsOrTexts", position+"");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}

    	});
	}
	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		Log.i(TAG, "New Intent Arrived");
		// The preferences and client are recreated on every new intent, and the consumer key is
		// set before the callback is handled.
		mPrefs = getSharedPreferences("twitterPrefs", MODE_PRIVATE);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		dealWithTwitterResponse(intent);
	}
	private void dealWithTwitterResponse(Intent intent) 
	{
		Uri uri = intent.getData();
		// Only URIs starting with the callback prefix are handled. Any other new intent just logs
		// and returns.
		if (uri != null && uri.toString().startsWith(CALLBACK_URL)) 
		{
			// Stored as returned, which is null when the URI has no oauth_verifier parameter.
			String verifier = uri.getQueryParameter("oauth_verifier");
			SharedPreferences.Editor e = mPrefs.edit();
			e.putString("oauth_verifier", verifier);
			e.commit();
			tabHost.setCurrentTab(2);
		}
	}
	/**
	 * Exchanges the request token and verifier for an access token, keeps it on the client, saves
	 * it and shows the Twitter tab. A TwitterException only shows a toast and changes nothing.
	 */
	private void authoriseNewUser(String verifier)
	{
		try 
		{
			AccessToken at = mTwitter.getOAuthAccessToken(mReqToken, verifier);
			mTwitter.setOAuthAccessToken(at);
			saveAccessToken(at);
			tabHost.setCurrentTab(2);

		} 
		catch (TwitterException e) 
		{
			Toast.makeText(this, "Twitter auth error x01, try again later",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes the token and secret under fixed keys in "twitterPrefs".
	 */
	private void saveAccessToken(AccessToken at) 
	{
		String token = at.getToken();
		String secret = at.getTokenSecret();
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(PREF_ACCESS_TOKEN, token);
		editor.putString(PREF_ACCESS_TOKEN_SECRET, secret);
		editor.commit();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.mainmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent myIntent;
		switch (item.getItemId()) 
		{
			case R.id.options:
				myIntent = new Intent("com.evnezo.textyourmissedcalls.PREFS");
				startActivity(myIntent);
			break;
			case R.id.customlist:
				launchSelectedContactsDialog();
				break;
		}
		// Returns false even when an item was handled.
		return false;
	}
	
	/**
	 * Rebuilds the list from the stored ID string on every call. Each add or remove handler calls
	 * this again to show the current state.
	 */
	public void launchSelectedContactsDialog()
	{
		//Load contactsList in String from
		this.prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		String contactListString = prefs.getString("contactList", "");
		ArrayList<Type_Contact> allContacts = new ArrayList<Type_Contact>();
		allContacts = getContactsListFromString(contactListString);


		final View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_selected_contacts, null);
		ListView listv = (ListView) textEntryView.findViewById(R.id.contactsList);

		
		ContactListAdapter adapter = new ContactListAdapter(this, R.layout.messagerow, allContacts);
		listv.setAdapter(adapter);
		
		// "Add Contact" opens the full contact list, and "Back" only dismisses.
		alert = new AlertDialog.Builder(this).setTitle("Custom List").setView(
				textEntryView).setPositiveButton("Add Contact",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						launchContactsDialog();
					} // End of onClick(DialogInterface dialog, int whichButton)
				}).setNegativeButton("Back",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					} // End of onClick(DialogInterface dialog, int whichButton)
				}).create();
		// Set after the dialog is built but before it is shown, so row callbacks see the
		// selected-list mode.
		alertType = "selectedContacts";
		alert.show();
	}
	
    
    /**
     * Splits on the separator and resolves each ID. Example: "12&:&34&:&" splits to ["12","34"]
     * because trailing empty strings are dropped, and "" splits to [""], which the empty check
     * skips. IDs whose contact has no phone rows are left out because setUpContacts returns null
     * for them.
     */
    public  ArrayList<Type_Contact> getContactsListFromString(String stringList)
    {
    	ArrayList<Type_Contact> contacts = new ArrayList<Type_Contact>();
    	
    	String[] ids = stringList.split("&:&");
    	for(int i = 0;i<ids.length;i++)
    	{
    		if(ids[i].equals(""))
    			continue;
    		
    		Type_Contact tempContact = setUpContacts(ids[i]);
    		if(tempContact != null)
    			contacts.add(tempContact);
    	}
    	return contacts;
    }
	/**
	 * Queries the phone data rows for one contact ID and builds the entry from the first row only,
	 * taking its number, type and display name. Returns null when the contact has no phone rows.
	 */
	private Type_Contact setUpContacts(String contactID) 
	{
		
		Type_Contact contact;
		
		Cursor pCur = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { contactID }, null);
		boolean hasCellNumber = false;
		// The cursor is closed in both branches before the method returns.
		if (pCur.moveToNext()) {
			String phone = pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			String type = pCur
					.getString(pCur
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
			
			String name = pCur.getString(pCur
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			pCur.close();
			
			contact = new Type_Contact(name, hasCellNumber, phone, type,contactID);
		} 
		else
		{
			pCur.close();
			contact = null;
		}
		return contact;
	}

	/**
	 * Shows every contact that has a phone number. Tapping a row or its icon appends that
	 * contact's ID through the adapter handlers.
	 */
	public void launchContactsDialog()
	{
		
		this.prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
		String contactListString = prefs.getString("contactList", "");

		ArrayList<Type_Contact> allContacts = new ArrayList<Type_Contact>();
		
		allContacts = getContacts();
		
		final View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_selected_contacts, null);
		
		ListView listv = (ListView) textEntryView.findViewById(R.id.contactsList);
		
		ContactListAdapter adapter = new ContactListAdapter(this, R.layout.messagerow, allContacts);
		listv.setAdapter(adapter);
		
		alert = new AlertDialog.Builder(this).setTitle("Add Contact To List").setView(
				textEntryView).setNegativeButton("Back",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					} // End of onClick(DialogInterface dialog, int whichButton)
				}).create();
		alertType = "allContacts";
		alert.show();
		
	}
	
	/**
	 * Walks all contacts sorted by display name with localized collation. For each contact flagged
	 * with a phone number, it queries its phone rows and adds one entry per contact ID using the
	 * first phone row.
	 */
	private ArrayList<Type_Contact> getContacts() 
	{
		ArrayList<Type_Contact> tempList = new ArrayList<Type_Contact>();
		Cursor cursor = getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null,
				ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		int hasPhoneNumber = cursor
				.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		int count = 0;

		for (cursor.moveToFirst(); !cursor.isAfterLast(); count++, cursor
				.moveToNext()) 
		{
			// HAS_PHONE_NUMBER is read as a string and parsed, so a value of "0" skips the
			// per-contact phone query.
			String hasPhone = cursor.getString(hasPhoneNumber);
			String id = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			String name = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			// If the contact has a phone number, try to get its phone number.
			if (Integer.parseInt(hasPhone) > 0)
			{

				Cursor pCur = getContentResolver()
						.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
								new String[] { id }, null);
				while (pCur.moveToNext()) 
				{
					String phone = pCur
							.getString(pCur
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					// The whole list is scanned, asking each existing entry containsId(id). If the
					// entry added from a contact's first phone row answers true, every later phone
					// row of that contact is skipped.
					boolean duplicate = false;
					for(int j = 0;j<tempList.size();j++)
					{
						if(tempList.get(j).containsId(id))
							duplicate = true;
					}
					if(!duplicate)
						tempList.add(new Type_Contact(name, false, phone, "",id));
				}
				pCur.close();
			}
		}
		cursor.close();
		return tempList;
	}
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.menu_button:
			launchOptionsDialog();
			break;
		}
	}
    /**
     * Same targets as the options menu, reached from the on-screen menu button: "Preferences"
     * starts the PREFS action and "Contacts List" opens the selected-contacts dialog.
     */
    public void launchOptionsDialog()
    {
		AlertDialog alerts = new AlertDialog.Builder(this).setTitle("Options").setPositiveButton("Preferences",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent myIntent;
							myIntent = new Intent("com.evnezo.textyourmissedcalls.PREFS");
							startActivity(myIntent);
						} // End of onClick(DialogInterface dialog, int whichButton)
					}).setNeutralButton("Contacts List",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							launchSelectedContactsDialog();
						} // End of onClick(DialogInterface dialog, int whichButton)
					}).setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						} // End of onClick(DialogInterface dialog, int whichButton)
					}).create();
	alerts.show();
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		 // Only the enable checkbox is handled. Its state goes to "replyEnabled", which onCreate
		 // reads back with a default of true.
		 switch (buttonView.getId()) 
		 {
         case R.id.cbEnable:
        	 try
        	 {
		            SharedPreferences.Editor editor = prefs.edit();
		            editor.putBoolean("replyEnabled", isChecked);
		            editor.commit();
        	 }
        	 catch(Exception ex)
        	 {
        		 ex.printStackTrace();
        	 }
             break;
         default:
             break;
		 }
	}
	/**
	 * Keeps the row's text, icon and layout views. The contact is reached through the data field
	 * inherited from SavedFileAdapterView.ViewHolder.
	 */
	static class MyViewHolder extends SavedFileAdapterView.ViewHolder 
	{
		TextView text;
		LinearLayout layout;
		ImageView icon;

		public MyViewHolder(TextView t, ImageView imageView, LinearLayout l) {
			text = t;
			layout = l;
			icon = imageView;
		}
	}
	/**
	 * An inner class, so its callbacks read and write the activity's alertType, alert and prefs
	 * fields directly.
	 */
	private class ContactListAdapter extends SavedFileAdapterView 
	{
		public ContactListAdapter(Context context, int viewid,
				List<Type_Contact> objects) 
		{
			super(context, viewid, objects);
		}

		@Override
		protected void bindHolder(SavedFileAdapterView.ViewHolder holder) 
		{

			MyViewHolder mvh = (MyViewHolder) holder;

			Type_Contact mo = (Type_Contact) mvh.data;

			mvh.text.setText(mo.name);
			mvh.text.setTextSize(15);
			mvh.icon.setAdjustViewBounds(true);
			mvh.icon.setMaxHeight(80);
			mvh.icon.setMaxWidth(80);
			// The plus image is set only in the add dialog. Otherwise the icon keeps whatever the
			// messagerow layout gives it.
			if(alertType.equals("allContacts"))
				mvh.icon.setImageResource(R.drawable.plus);
			prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
			int mSelectedItem = prefs.getInt("selectedMessage", 1);
		}

		@Override
		protected SavedFileAdapterView.ViewHolder createHolder(View v) 
		{
			TextView text = (TextView) v.findViewById(R.id.listitem_message);
			ImageView icon = (ImageView) v.findViewById(R.id.listitem_delete);
			LinearLayout layout = (LinearLayout) v
					.findViewById(R.id.listitem_view);

			MyViewHolder mvh = new MyViewHolder(text, icon, layout);

			// Icon tap: in the selected dialog it removes the contact's ID, and in the add dialog
			// it appends it. Both paths cancel the current dialog and reopen the selected list.
			icon.setOnClickListener(new SavedFileAdapterView.OnClickListener(mvh) 
			{
				@Override
				public void onClick(View v, SavedFileAdapterView.ViewHolder holder)
				{
					MyViewHolder mvh = (MyViewHolder) holder;
					
					Type_Contact myObject = (Type_Contact) mvh.data;
					prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
					String contactListString = prefs.getString("contactList", "");

					if(alertType.equals("selectedContacts"))
					{
						SharedPreferences.Editor editor = prefs.edit();
						// Removes every occurrence of the whole ID followed by the separator.
						editor.putString("contactList", contactListString.replaceAll("(?<=^|&:&)"+myObject.id+"&:&", ""));
						Log.i("LOG",contactListString.replaceAll("(?<=^|&:&)"+myObject.id+"&:&", ""));
						editor.commit();
						alert.cancel();
						launchSelectedContactsDialog();
					}
					else if(alertType.equals("allContacts"))
					{
						SharedPreferences.Editor editor = prefs.edit();
						// Appended without checking for an existing entry. Example: adding 5 to
						// "5&:&" stores "5&:&5&:&", and a later removal clears both copies.
						editor.putString("contactList", contactListString+myObject.id+"&:&");
						Log.i("LOG",contactListString+myObject.id+"&:&");
						editor.commit();
						alert.cancel();
						launchSelectedContactsDialog();
					}
				}
			});
			// Tapping the whole row acts only in the add dialog. In the selected-contacts dialog,
			// only the icon removes an entry.
			v.setOnClickListener(new SavedFileAdapterView.OnClickListener(mvh) 
			{
				@Override
				public void onClick(View v, SavedFileAdapterView.ViewHolder holder) 
				{
					
					MyViewHolder mvh = (MyViewHolder) holder;
					Type_Contact myObject = (Type_Contact) mvh.data;
					prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
					String contactListString = prefs.getString("contactList", "");
					if(alertType.equals("allContacts"))
					{
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("contactList", contactListString+myObject.id+"&:&");
						Log.i("LOG",contactListString+myObject.id+"&:&");
						editor.commit();
						alert.cancel();
						launchSelectedContactsDialog();
					}
				}
			});
			return mvh;
		}
	}
}
