package com.evnezo.textyourmissedcalls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * The calendar chooser of CalendarActivity. A tap lists the calendars' display names with check
 * boxes. When the list closes, each unchecked calendar's position i is stored as "i_calendar" = i
 * and each checked one's key is removed; those keys are how CalendarActivity and
 * AppointmentFunctions know which calendars to skip.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

	public interface MultiSpinnerListener {
		public void onItemschecked(boolean[] selected);
	}

	private List<Type_Calendar> mItems;
	private boolean[] mSelected;
	private String mAllText;
	private MultiSpinnerListener mListener;
	private Context mContext;

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A calendar starts checked unless its position is stored as unchecked.
	 */
	public void setItems(List<Type_Calendar> items, String allText, MultiSpinnerListener listener, Context context) {
		mItems = items;
		mAllText = allText;
		mListener = listener;
		mContext = context;
		SharedPreferences prefs = context.getSharedPreferences(CalendarActivity.prefsName, Context.MODE_PRIVATE);
		mSelected = new boolean[items.size()];
		for (int i = 0; i < mSelected.length; i++) {
			mSelected[i] = prefs.getInt(i + "_calendar", -1) == -1;
		}
		showSelection();
	}

	@Override
	public boolean performClick() {
		String[] names = new String[mItems.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = mItems.get(i).displayName;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMultiChoiceItems(names, mSelected, this);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(this);
		builder.show();
		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		mSelected[which] = isChecked;
	}

	/**
	 * OK, back and a touch outside all close the list through here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(CalendarActivity.prefsName, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < mSelected.length; i++) {
			if (mSelected[i]) {
				editor.remove(i + "_calendar");
			}
			else {
				editor.putInt(i + "_calendar", i);
			}
		}
		editor.commit();
		showSelection();
		mListener.onItemschecked(mSelected);
	}

	/** Shows allText when every calendar is checked, otherwise the checked names. */
	private void showSelection() {
		String text = "";
		boolean all = true;
		for (int i = 0; i < mSelected.length; i++) {
			if (mSelected[i]) {
				text += (text.length() > 0 ? ", " : "") + mItems.get(i).displayName;
			}
			else {
				all = false;
			}
		}
		if (all) {
			text = mAllText;
		}
		setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, new String[] { text }));
	}
}
