package com.evnezo.textyourmissedcalls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The month grid of CalendarActivity: the month's name between the two arrows, the week day names
 * and six rows of seven day cells, starting on Sunday. Days of the neighbouring months are
 * GrayCells, days with an event of an active calendar get a bar along their bottom, and today
 * sits on the today image.
 */
public class CalendarView extends View {

	public interface OnCellTouchListener {
		public void onTouch(Cell cell);
	}

	public interface OnArrowTouchListener {
		public void onTouch(Arrow arrow);
	}

	/** A day of the previous or the next month, shown to fill the first and last rows. */
	public static class GrayCell extends Cell {
		public GrayCell(int dayOfMonth, Rect bound) {
			super(dayOfMonth, bound);
		}
	}

	private MonthDisplayHelper mHelper;
	Cell[][] mCells = new Cell[6][7];
	Arrow mLeftArrow;
	Arrow mRightArrow;
	// Indexed by day of month; true where the shown month has an event that day.
	private boolean[] mEventDays = new boolean[32];
	private Drawable mTodayImage;
	private OnCellTouchListener mOnCellTouchListener = null;
	private OnArrowTouchListener mOnArrowTouchListener = null;

	private int mCellWidth;
	private int mCellHeight;
	private int mCellMarginTop;
	private int mCellMarginLeft;
	private int mWeekTopMargin;
	private int mWeekLeftMargin;
	private Paint mDayPaint;
	private Paint mGrayPaint;
	private Paint mMonthPaint;
	private Paint mEventPaint;
	private final SimpleDateFormat mTitleFormat = new SimpleDateFormat("MMMM yyyy");
	private final String[] mWeekdays = new DateFormatSymbols().getShortWeekdays();

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = getResources();
		mCellWidth = res.getDimensionPixelSize(R.dimen.cell_width);
		mCellHeight = res.getDimensionPixelSize(R.dimen.cell_heigh);
		mCellMarginTop = res.getDimensionPixelSize(R.dimen.cell_margin_top);
		mCellMarginLeft = res.getDimensionPixelSize(R.dimen.cell_margin_left);
		mWeekTopMargin = res.getDimensionPixelSize(R.dimen.week_top_margin);
		mWeekLeftMargin = res.getDimensionPixelSize(R.dimen.week_left_margin);

		mDayPaint = textPaint(res.getColor(R.color.Black), res.getDimension(R.dimen.cell_text_size));
		mGrayPaint = textPaint(res.getColor(R.color.LightGrey), res.getDimension(R.dimen.cell_text_size));
		mMonthPaint = textPaint(res.getColor(R.color.Black), res.getDimension(R.dimen.month_text_size));
		mMonthPaint.setFakeBoldText(true);
		mEventPaint = new Paint();
		mEventPaint.setColor(res.getColor(R.color.LightBlue));
		mTodayImage = res.getDrawable(R.drawable.typeb_calendar_today);

		// The right arrow keeps its margin from the right edge of the grid, not of the screen.
		int arrowSize = res.getDimensionPixelSize(R.dimen.arrow_size);
		int arrowTop = res.getDimensionPixelSize(R.dimen.arrow_top);
		int left = res.getDimensionPixelSize(R.dimen.arrow_left);
		int right = gridWidth() - res.getDimensionPixelSize(R.dimen.arrow_right) - arrowSize;
		mLeftArrow = new Arrow(res.getDrawable(R.drawable.arrow_left), true);
		mLeftArrow.mBound = new Rect(left, arrowTop, left + arrowSize, arrowTop + arrowSize);
		mLeftArrow.setBounds();
		mRightArrow = new Arrow(res.getDrawable(R.drawable.arrow_right), false);
		mRightArrow.mBound = new Rect(right, arrowTop, right + arrowSize, arrowTop + arrowSize);
		mRightArrow.setBounds();

		Calendar rightNow = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH));
		initCells();
	}

	private static Paint textPaint(int color, float size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.CENTER);
		return paint;
	}

	private int gridWidth() {
		return 2 * mCellMarginLeft + 7 * mCellWidth;
	}

	/**
	 * Lays out the shown month's cells and reads which of its days have events.
	 */
	private void initCells() {
		for (int row = 0; row < 6; row++) {
			int[] digits = mHelper.getDigitsForRow(row);
			for (int col = 0; col < 7; col++) {
				int left = mCellMarginLeft + col * mCellWidth;
				int top = mCellMarginTop + row * mCellHeight;
				Rect bound = new Rect(left, top, left + mCellWidth, top + mCellHeight);
				if (mHelper.isWithinCurrentMonth(row, col)) {
					mCells[row][col] = new Cell(digits[col], bound);
				}
				else {
					mCells[row][col] = new GrayCell(digits[col], bound);
				}
			}
		}

		mEventDays = new boolean[32];
		ArrayList<AppointmentHolder> appointments = AppointmentFunctions.getAllAppointmentsForMonth(getContext(),
				mHelper.getMonth(), mHelper.getYear());
		for (AppointmentHolder appointment : appointments) {
			mEventDays[appointment.dayOfMonth] = true;
		}
		invalidate();
	}

	public void setOnCellTouchListener(OnCellTouchListener l) {
		mOnCellTouchListener = l;
	}

	public void setOnArrowTouchListener(OnArrowTouchListener l) {
		mOnArrowTouchListener = l;
	}

	public void previousMonth() {
		mHelper.previousMonth();
		initCells();
	}

	public void nextMonth() {
		mHelper.nextMonth();
		initCells();
	}

	public int getYear() {
		return mHelper.getYear();
	}

	/** 0 for January. */
	public int getMonth() {
		return mHelper.getMonth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(gridWidth(), widthMeasureSpec),
				resolveSize(mCellMarginTop + 6 * mCellHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Calendar shown = Calendar.getInstance();
		shown.set(mHelper.getYear(), mHelper.getMonth(), 1);
		String title = mTitleFormat.format(shown.getTime());
		Rect arrow = mLeftArrow.getBound();
		float titleY = arrow.centerY() - (mMonthPaint.ascent() + mMonthPaint.descent()) / 2;
		canvas.drawText(title, gridWidth() / 2, titleY, mMonthPaint);
		mLeftArrow.draw(canvas);
		mRightArrow.draw(canvas);

		for (int col = 0; col < 7; col++) {
			canvas.drawText(mWeekdays[Calendar.SUNDAY + col], mWeekLeftMargin + col * mCellWidth + mCellWidth / 2,
					mWeekTopMargin - mDayPaint.ascent(), mDayPaint);
		}

		Calendar today = Calendar.getInstance();
		boolean todayShown = today.get(Calendar.YEAR) == mHelper.getYear() && today.get(Calendar.MONTH) == mHelper.getMonth();
		for (Cell[] row : mCells) {
			for (Cell cell : row) {
				if (cell instanceof GrayCell) {
					cell.draw(canvas, mGrayPaint);
					continue;
				}
				if (todayShown && cell.getDayOfMonth() == today.get(Calendar.DAY_OF_MONTH)) {
					mTodayImage.setBounds(cell.mBound);
					mTodayImage.draw(canvas);
				}
				if (mEventDays[cell.getDayOfMonth()]) {
					Rect b = cell.mBound;
					canvas.drawRect(b.left, b.bottom - mCellHeight / 6, b.right, b.bottom, mEventPaint);
				}
				cell.draw(canvas, mDayPaint);
			}
		}
	}

	/**
	 * Acts on the down event, the one CalendarActivity forwards for a confirmed single tap: an
	 * arrow goes to its listener, otherwise the cell under it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (mOnArrowTouchListener != null) {
			if (mLeftArrow.hitTest(x, y)) {
				mOnArrowTouchListener.onTouch(mLeftArrow);
				return true;
			}
			if (mRightArrow.hitTest(x, y)) {
				mOnArrowTouchListener.onTouch(mRightArrow);
				return true;
			}
		}
		if (mOnCellTouchListener != null) {
			for (Cell[] row : mCells) {
				for (Cell cell : row) {
					if (cell.hitTest(x, y)) {
						mOnCellTouchListener.onTouch(cell);
						return true;
					}
				}
			}
		}
		return true;
	}
}
