/*
 * Configuration screen for a home-screen widget. onCreate reads the widget id from the launching
 * intent and finishes straight away if there are no extras. The button click writes the typed text
 * into the widget layout, wires the widget's open button to MyAppTabActivity and pushes the views
 * through AppWidgetManager. It then returns RESULT_OK with the same widget id.
 */
package com.evnezo.textyourmissedcalls;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;

public class WidgetSetUp extends Activity implements View.OnClickListener{

	Context context;
	EditText info;
	int awID;
	AppWidgetManager appWidgetManager;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widgetsetup);
		Button button = (Button)findViewById(R.id.bwidgetconfig);
		button.setOnClickListener(this);
		
		context = this;
		info = (EditText)findViewById(R.id.etwidgetconfig);
		
		Intent myIntent = getIntent();
		Bundle extras = myIntent.getExtras();
			
		if(extras != null){
			// A missing id falls back to INVALID_APPWIDGET_ID.
			awID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
		} else{
			// finish does not return from onCreate, so appWidgetManager is still fetched below.
			finish();
		}
		appWidgetManager = AppWidgetManager.getInstance(context);
	}
	
	public void onClick(View view){
		String input_string = info.getText().toString();
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
		views.setTextViewText(R.id.tvconfiginput, input_string);
		
		Intent widgetIntent = new Intent(context, MyAppTabActivity.class);
		PendingIntent intent = PendingIntent.getActivity(context, 0, widgetIntent, 0);
		views.setOnClickPendingIntent(R.id.bwidgetopen, intent);
		
		appWidgetManager.updateAppWidget(awID, views);
		
		// The result carries EXTRA_APPWIDGET_ID so the widget host can match the result to the
		// widget being configured.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, awID);
		setResult(RESULT_OK,resultValue);
		finish();
	}
}
