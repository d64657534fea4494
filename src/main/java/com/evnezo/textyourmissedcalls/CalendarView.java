// SKELETON: to be replaced by the real implementation
package com.evnezo.textyourmissedcalls;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
public class CalendarView extends View {
	public CalendarView(Context context, AttributeSet attrs) { super(context, attrs); }
	public interface OnCellTouchListener { void onTouch(Cell cell); }
	public interface OnArrowTouchListener { void onTouch(Arrow arrow); }
	public void setOnCellTouchListener(OnCellTouchListener l) {}
	public void setOnArrowTouchListener(OnArrowTouchListener l) {}
	public void previousMonth() {}
	public void nextMonth() {}
	public int getYear() { return 0; }
	public int getMonth() { return 0; }
	public static class GrayCell extends Cell {}
}
