/*
 * Shows the stored missed calls, answered calls and texts as a list. onResume reloads the rows
 * from DBClass, builds a fresh adapter and cancels the notification with unique_id. createHolder
 * wires three click handlers to each row view: the call icon dials the row's number, the delete
 * icon removes the row from the database and reloads the list, and the row itself does nothing.
 * bindHolder fills the row with the name, a label built from the type, status, time and date, and
 * the message. The back arrow opens HomeActivity and closes this screen.
 */
package com.evnezo.textyourmissedcalls;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class History extends ListActivity implements View.OnClickListener
{
	 private ImageView mBackButton;
	 private Button mainMenu;
	 
	 
	    AdView playAdView;
	    
	    private ArrayList<Type_MissedCalls> mObjectList = new ArrayList<Type_MissedCalls>();
	    
	    /**
	     * The notification id cancelled in onResume; only a notification posted with this same id
	     * is removed.
	     */
	    int unique_id = 234126728;
	 
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.history);
	        
	        mBackButton = (ImageView) findViewById(R.id.ivBack);
            // Only the back arrow is routed to this activity's onClick.
            mBackButton.setOnClickListener(this);
	    }
	    
	    @Override
	    protected void onResume() 
	    {
	    	super.onResume();
	    	
	    	// The database is opened, read and closed on every resume, so changes made while this
	    	// screen was away show up.
	    	DBClass info = new DBClass(History.this);
	    	info.openDatabase();
	    	mObjectList = info.getDataFromCalls();
	    	info.closeDatabase();
	    	
        	// A new adapter is built each time; no adapter is kept between resumes.
        	setListAdapter(new MyClickableListAdapter(this, R.layout.callrow, mObjectList));          
	    	
	    	
	    	//CANCEL ANY NOTIFICATIONS IN HISTORY ACTIVITY OR ONRESUME
	        NotificationManager notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        notificationManager.cancel(unique_id);
	    }
	    
	    
	    
	 
	    /**
	     * createHolder runs once per row view and binds its listeners to the holder; the listeners
	     * read mvh.data when clicked, so they act on whichever row the holder is bound to at that
	     * moment.
	     */
	    private class MyClickableListAdapter extends SavedFileAdapterView 
	    {
	 
	        public MyClickableListAdapter(Context context, int viewid, List<Type_MissedCalls> objects) 
	        {
	           super(context, viewid, objects);
	        }
	 
	        @Override
	        protected void bindHolder(ViewHolder h) 
	        {
	            MyViewHolder mvh = (MyViewHolder) h;
	            Type_MissedCalls obj = (Type_MissedCalls) mvh.data;
	            
	            mvh.name.setText(obj.name);
	            
	            //SET CALL TYPE LABEL HERE
	            String thisDate = "";
	            // "call" gives "Missed Call -", "answered" gives "Answered Call -", and any other
	            // type gives "Missed Text -".
	            if(obj.type.equals("call"))
	            	thisDate = "Missed Call -";
	            else if(obj.type.equals("answered"))
	            	thisDate = "Answered Call -";
	            else
	            	thisDate = "Missed Text -";
	            
	            
	            
	            // With type "call", status s, time t and date d, the line reads "Missed Call - s
	            // t on d", with two spaces before the time.
	            mvh.time.setText(thisDate+" "+obj.status+"  "+obj.time+" on "+obj.date);
	            
	            mvh.message.setText(obj.message);
	            // Every row gets the same background, whatever its type.
	            mvh.layout.setBackgroundResource(R.color.LightYellow);
	        } 
	 
	        @Override
	        protected ViewHolder createHolder(View v) 
	        {
	        	
	        	
	            TextView name  = (TextView) v.findViewById(R.id.listitem_name);
	            TextView message  = (TextView) v.findViewById(R.id.listitem_message);
	            TextView time  = (TextView) v.findViewById(R.id.listitem_time);
	            ImageView icon = (ImageView) v.findViewById(R.id.listitem_call);
	            ImageView delete = (ImageView) v.findViewById(R.id.listitem_delete);
	            LinearLayout layout = (LinearLayout) v.findViewById(R.id.listitem_view);
	           	           
	            // The holder is built before the listeners so each of them can be given it.
	            ViewHolder mvh = new MyViewHolder(name, message, time, icon, delete,layout);
	            
	 
	            // set listeners for the call icon, the delete icon and the main view
	 
	            icon.setOnClickListener(new OnClickListener(mvh) 
	            {
	                @Override
	                public void onClick(View v, ViewHolder h) 
	                {
	                	//GET THE NUMBER AND CALL IT
	                	
	                	 MyViewHolder mvh = (MyViewHolder) h;
			             Type_MissedCalls obj = (Type_MissedCalls) mvh.data;
			             
			             // ACTION_CALL places the call directly rather than opening the dialer.
			             call(obj.phone);
	                }
	            });
	            
	            delete.setOnClickListener(new OnClickListener(mvh) 
	            {
	                @Override
	                public void onClick(View v, ViewHolder h) 
	                {
	                	//DELETE THE ROW - NEED TO UPDATE THE LIST TO SHOW CHANGES
	                	 MyViewHolder mvh = (MyViewHolder) h;
			             Type_MissedCalls obj = (Type_MissedCalls) mvh.data;
			             
			             //DELETE CALL
			             DBClass info = new DBClass(History.this);
			             info.openDatabase();
			             // The row is deleted by its id, and the list is re-read before the
			             // database is closed.
			             info.deleteCall(obj.id);
			             
			             
			             mObjectList = info.getDataFromCalls();
				    	 info.closeDatabase();
				    	
			        	 // The whole adapter is replaced so the deleted row disappears at once.
			        	 setListAdapter(new MyClickableListAdapter(History.this, R.layout.callrow, mObjectList));
	                }
	            });
	 
	            // The row view's own click is handled but does nothing.
	            v.setOnClickListener(new OnClickListener(mvh) 
	            {
	                @Override
	                public void onClick(View v, ViewHolder h) 
	                {
	                }
	            });
	             
	             
	            return mvh;
	        }
	    }
	    
	    
	    
	    /**
	     * The fields are set once in the constructor and reused each time bindHolder fills the
	     * row.
	     */
	    static class MyViewHolder extends SavedFileAdapterView.ViewHolder 
	    {
	    	 TextView name;
	         TextView message;
	    	 ImageView icon;
	         ImageView delete;
	         TextView time;
	         LinearLayout layout;
	 
	         public MyViewHolder(TextView n, TextView m, TextView t, ImageView i, ImageView d, LinearLayout l) 
	         {
	             name = n;
	             message = m;
	             time = t;
	             icon = i;
	             delete = d;
	             layout = l;
	         }
	    }
	    
	    
	    /**
	     * Builds a "tel:" URI from the stored number; if no activity can handle it, the failure is
	     * only logged.
	     */
	    private void call(String number)
	    {
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + number));
				startActivity(callIntent);
			}
			catch (ActivityNotFoundException activityException) {
				Log.e("LOG", "Call failed", activityException);
			}
		}


		@Override
		public void onClick(View v) 
		{
			 // Only ivBack is handled; any other view id falls through and does nothing.
			 switch(v.getId())
		     {
		     
		     	  case R.id.ivBack:
		     		//TAKE TO PREVIOUS PAGE HOME ACTIVITY
		     		try 
			     	{	
			     		// HomeActivity is looked up by name, and finish keeps History off the back
			     		// stack.
			     		Class transClass = Class.forName("com.evnezo.textyourmissedcalls.HomeActivity");
					    Intent ourIntent = new Intent(History.this, transClass);
					    startActivity(ourIntent);
					    finish();
			     	} 
			     	catch (ClassNotFoundException e) {e.printStackTrace();}
		     	  	break;
		        
	         }
			
		}
}
