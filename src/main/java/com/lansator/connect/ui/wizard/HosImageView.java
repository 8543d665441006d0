/*
 * Draws an hours-of-service style chart over the ImageView's content: a green stroked path on a
 * four-row grid, a row label at the left and a total at the right of each row, and a large
 * "Loading" caption while loading is set. Callers build the path with resetPath, moveTo and lineTo
 * in grid units (x in clicks, y in rows). Those units are scaled to pixels by density-dependent
 * static metrics chosen in initPaint. Callers set the row totals through the four setters. None of
 * these methods invalidates the view, so a redraw must be requested for onDraw to show the
 * changes.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

public class HosImageView extends ImageView {

 	private final Context mContext;
 	private Paint	mPaintPath = null;
 	private Paint	mPaintText = null;
 	private Paint	mPaintBig = null;
 	private Path 	mPath = null;
 	/**
 	 * Starts true and is set true again in initPaint, so the caption shows until a caller passes
 	 * false to setLoading.
 	 */
 	private boolean isLoading = true;

 	private String mLoading = null;
	/**
	 * Row labels by index: 0 Off Duty, 1 Sleeper, 2 Driving, 3 On Duty; filled in initPaint and
	 * drawn top to bottom in this order.
	 */
	private String[] mRowNames = new String[4];
	/**
	 * Row totals in the same index order as mRowNames, written by the setTotal methods; each shows
	 * "0" until it is set.
	 */
	private String[] mRowTimes = {"0", "0", "0", "0"};

	//
	// there are four (4) rows representing each HosState
	//
	private final static float MED_UNITS_TO_CLICK = 75.0f;	// 75 units to the left of the first "click"
	private final static float MED_UNITS_PER_CLICK = 5.0f;  	// 5 units between each "click" on the x-axis
	private final static float MED_UNITS_PER_ROW = 32.25f;	// 32.25 units between each state on the y-axis
	private final static int MED_STROKE_WIDTH = 6;
	private final static int MED_BIG_SIZE = 96;		// "Loading" text
	private final static int MED_NORMAL_SIZE = 14;	// row names and totals
	private final static float MED_X_NAMES = 7.0f;
	private final static float MED_X_TOTALS = 560.0f;
	
	private final static float HIGH_UNITS_TO_CLICK = 100.0f;	// 100 units to the left of the first "click"
	private final static float HIGH_UNITS_PER_CLICK = 6.6666665f;  	// units between each "click" on the x-axis
	private final static float HIGH_UNITS_PER_ROW = 43.0f;	// 43 units between each state on the y-axis
	private final static int HIGH_STROKE_WIDTH = 12;
	private final static int HIGH_BIG_SIZE = 128;		// "Loading" text
	private final static int HIGH_NORMAL_SIZE = 20;	// row names and totals
	private final static float HIGH_X_NAMES = 10.0f;
	private final static float HIGH_X_TOTALS = 745.0f;
	
	/**
	 * The metrics in use are static, so every instance shares them; each constructor overwrites
	 * them in initPaint, so the most recently constructed view sets the scale that all instances
	 * draw with.
	 */
	private static float UNITS_TO_CLICK = HIGH_UNITS_TO_CLICK;
	private static float UNITS_PER_CLICK = HIGH_UNITS_PER_CLICK;
	private static float UNITS_PER_ROW = HIGH_UNITS_PER_ROW;
	private static int STROKE_WIDTH = HIGH_STROKE_WIDTH;
	private static int BIG_SIZE = HIGH_BIG_SIZE;
	private static int NORMAL_SIZE = HIGH_NORMAL_SIZE;
	private static float X_NAMES = HIGH_X_NAMES;
	private static float X_TOTALS = HIGH_X_TOTALS;
	
	public HosImageView(Context context) {
		super(context);
		mContext = context;
		
		initPaint();
	}

	public HosImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		initPaint();
	}

	public HosImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
	    initPaint();
	}

	
	/**
	 * Chooses the metric set from screen density, then builds the path and the three paints from
	 * it; it must run before any path or draw call, because those calls use the objects created
	 * here.
	 */
	private void initPaint()
	{		 
		Resources res =  getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		Log.d("lansatorConnect", String.format("HosImageView: ****** dip=%d width=%d, height=%d******", metrics.densityDpi, metrics.widthPixels, metrics.heightPixels));
		
		// Above 160 dpi the high set is used, and 160 or less takes the medium set; for example
		// 240 dpi gives about 6.67 units per click and 160 dpi gives 5.
		if (metrics.densityDpi > 160 ) {
			UNITS_TO_CLICK = HIGH_UNITS_TO_CLICK;
			UNITS_PER_CLICK = HIGH_UNITS_PER_CLICK;
			UNITS_PER_ROW = HIGH_UNITS_PER_ROW;
			STROKE_WIDTH = HIGH_STROKE_WIDTH;
			BIG_SIZE = HIGH_BIG_SIZE;
			NORMAL_SIZE = HIGH_NORMAL_SIZE;
			X_NAMES = HIGH_X_NAMES;
			X_TOTALS = HIGH_X_TOTALS;
		}
		else {
			UNITS_TO_CLICK = MED_UNITS_TO_CLICK;
			UNITS_PER_CLICK = MED_UNITS_PER_CLICK;
			UNITS_PER_ROW = MED_UNITS_PER_ROW;
			STROKE_WIDTH = MED_STROKE_WIDTH;
			BIG_SIZE = MED_BIG_SIZE;
			NORMAL_SIZE = MED_NORMAL_SIZE;
			X_NAMES = MED_X_NAMES;
			X_TOTALS = MED_X_TOTALS;
		}
		
 		mPath = new Path();
 		
 		mPaintPath = new Paint();
        mPaintPath.setColor(Color.GREEN);
        mPaintPath.setStyle(Paint.Style.STROKE);
        mPaintPath.setStrokeJoin(Paint.Join.ROUND);
        mPaintPath.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is copied into the paint now, so a later change to STROKE_WIDTH by
        // another instance does not alter this paint.
        mPaintPath.setStrokeWidth(STROKE_WIDTH);   
        
        mPaintText = new Paint();
        mPaintText.setColor(Color.BLACK);
        mPaintText.setStyle(Paint.Style.FILL); 
        mPaintText.setAntiAlias(true);
        mPaintText.setTextSize(NORMAL_SIZE);
        
        mPaintBig = new Paint();
        mPaintBig.setColor(Color.BLACK);
        mPaintBig.setStyle(Paint.Style.FILL); 
        mPaintBig.setAntiAlias(true);
        mPaintBig.setTextSize(BIG_SIZE);
        
        mRowNames[0] = "Off Duty";
        mRowNames[1] = "Sleeper";
        mRowNames[2] = "Driving";
        mRowNames[3] = "On Duty";

        mLoading = "Loading";
        isLoading = true;
	}
	
	public void setLoading(boolean bLoading) {
		isLoading = bLoading;
	}
	
	public void resetPath() {
		mPath.reset();
	}
	
	/**
	 * Converts grid units to pixels as x = xUnits * UNITS_PER_CLICK + UNITS_TO_CLICK and y =
	 * yUnits * UNITS_PER_ROW; at high density xUnits 12 and yUnits 2 give x ≈ 180 and y = 86, and
	 * at medium density 135 and 64.5. Starts a new contour without drawing.
	 */
	public void moveTo(int xUnits, int yUnits)
	{
		float x = (float)xUnits * UNITS_PER_CLICK + UNITS_TO_CLICK;
		float y = (float)yUnits * UNITS_PER_ROW;
 		mPath.moveTo(x, y);
 	}
 	
 	/**
 	 * Uses the same scaling as moveTo and adds a straight segment from the path's current point;
 	 * with no earlier moveTo the contour starts at (0,0).
 	 */
 	public void lineTo(int xUnits, int yUnits)
 	{

		float x = (float)xUnits * UNITS_PER_CLICK + UNITS_TO_CLICK;
		float y = (float)yUnits * UNITS_PER_ROW;
 		mPath.lineTo(x, y);
  	}

	public void setTotalOffDuty(String totalOffDuty) {
		mRowTimes[0] = totalOffDuty;
	}

	public void setTotalSleeper(String totalSleeper) {
		mRowTimes[1] = totalSleeper;
	}

	public void setTotalDriving(String totalDriving) {
		mRowTimes[2] = totalDriving;
	}

	public void setTotalOnDuty(String totalOnDuty) {
		mRowTimes[3] = totalOnDuty;
	}

	@Override
	protected void onDraw(android.graphics.Canvas canvas)
	{
		super.onDraw(canvas);
				
		// The path is drawn first so the caption and row text paint over it.
		canvas.drawPath(mPath, mPaintPath);
		
		float x, y;
		if (isLoading) {
			//
			// for loading, set the x to the "click"
			//  set the y to the third row
			x = UNITS_TO_CLICK;
			// The caption baseline sits three row heights down (129 px at high density) and starts
			// at the first click.
			y = UNITS_PER_ROW * 3;
			canvas.drawText(mLoading, x, y, mPaintBig);
		}
		
		// Row baselines start one row height plus 5 down and step one row each time, giving 48,
		// 91, 134 and 177 at high density, so each total lines up with its label.
		y = UNITS_PER_ROW + 5.0f;
		x = X_TOTALS;
		for (String time: mRowTimes ) {
			canvas.drawText(time, x, y, mPaintText);
			y += UNITS_PER_ROW;
		}

		y = UNITS_PER_ROW + 5.0f;
		x = X_NAMES;
		for (String name: mRowNames ) {			
			canvas.drawText(name, x, y, mPaintText);
			y += UNITS_PER_ROW;
		}
		
    }
	
}
