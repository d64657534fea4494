// SKELETON: to be replaced by the real implementation
package com.evnezo.textyourmissedcalls;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import java.util.List;
public class MultiSpinner extends Spinner {
	public MultiSpinner(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setItems(List<Type_Calendar> items, String allText, MultiSpinnerListener listener, Context context) {}
	public interface MultiSpinnerListener { void onItemschecked(boolean[] selected); }
}
