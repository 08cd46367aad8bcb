/*
 * Turns touches into drawing on a scrollable canvas. What a touch does depends on the host
 * activity's modeTools: it may draw pen or eraser strokes, build a three-step dimension mark,
 * frame a selection rectangle, or drag and delete placed bitmap modules. touch_start, touch_move
 * and touch_up split each gesture by mode. Finished strokes and dimensions go into tmpBitmap, then
 * UpdateHistory copies it into a five-slot snapshot history that Undo and Redo replay through
 * ApplyHistory. onDraw paints the committed bitmap, then the current mode's preview, then every
 * module, and getCanvasBitmap renders the same layers into a copy that it can crop to the
 * selection.
 */
package com.pridato.mobdes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;

public class DnD_Test extends View{
	
	/*Общие переменные*/
	Bitmap tmpBitmap = null;
	/**
	 * The host activity, taken by casting the context in the constructor; its modeTools field
	 * decides how every touch and redraw behaves, and any other context type makes that cast throw
	 * ClassCastException.
	 */
	private paint cActivity = null;
	private Context cContext;
	
	/*Интерфейс*/
	private int canvasWidth = 1000;
	/**
	 * Together with canvasWidth, sets the size of the drawing bitmap and of every history
	 * snapshot; getCanvasBitmap treats pixels outside this area as transparent.
	 */
	private int canvasHeight = 1000;
	
	/*Инструмент*/
	private float mX = 0;
	/**
	 * Last touch position in raw view coordinates, without scroll: touch_move takes scroll deltas
	 * and curve control points from it, touch_up the final stroke point and the delete test.
	 */
	private float mY = 0;
	private Paint bPaint;
	/**
	 * Stroke in progress, in canvas coordinates; it is reset at every touch down and after every
	 * touch up.
	 */
	private Path bPath;
	private Paint ePaint;
	private Paint mPaint;
	private Paint fPaint;//fillPaint
	private PathEffect cornerEffect = null;
	
	/*История*/
	private Bitmap History[];
	private static final int historyCount = 5;
	/**
	 * Slot of History the canvas last showed; historyMin is the lowest slot Undo may reach. Both
	 * start at 0.
	 */
	private int historyCurrent;
	private int historyMin;
	
	/*Модули*/
	private ArrayList<Modul> modules;
	/**
	 * Index in modules of the module being dragged, or -1 when a MoveM touch began outside every
	 * module, in which case the gesture scrolls the view.
	 */
	private int SelectedModul = -1;
	
	/*Выделение облати*/
	private Rect selectRect = null;
	/**
	 * Dashed outlines: rPaint for the SaveModul selection, rsPaint for the Send selection, so the
	 * two modes look different.
	 */
	private Paint rPaint;
	private Paint rsPaint;

	/*Размеры*/
	private Paint sPaint;
	private Path sPath;
	/**
	 * Dimension tool state; its step moves through sLine, eLine, Arrow and Print across separate
	 * touches, and None stops it.
	 */
	private Size size;
	
	/*Общие переменные*/
	int PointerCount;
	static final int Radius = 10;
	
	private static final float ModulScale = 1;

	/*...........................Движок........................*/
	public DnD_Test(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		cContext = context;
		// Every later access to modeTools and layerRelativeTools goes through this cast reference.
		cActivity = (paint) cContext;
		
		WindowManager w = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
		w.getDefaultDisplay();

		// Rounds the stroke's corners with radius 10; the discrete effect has zero deviation, so
		// it adds no jitter.
		cornerEffect = new ComposePathEffect(new CornerPathEffect(10), new DiscretePathEffect(10, 0));

		/*Кисть*/
		bPaint = new Paint();
		bPaint.setAntiAlias(true);
		bPaint.setDither(true);
		bPaint.setColor(Color.BLACK);
		bPaint.setStyle(Paint.Style.STROKE);
		bPaint.setStrokeWidth(4);
		bPaint.setPathEffect(cornerEffect);
		
		/*Резинка*/
		ePaint = new Paint();
		ePaint.setAntiAlias(true);
		ePaint.setDither(true);
		ePaint.setColor(Color.WHITE);
		ePaint.setStyle(Paint.Style.STROKE);
		ePaint.setStrokeJoin(Paint.Join.ROUND);
		ePaint.setStrokeCap(Paint.Cap.ROUND);
		// The eraser paints opaque white, the canvas background colour, with a wide round stroke,
		// so erasing restores the background rather than making pixels transparent.
		ePaint.setStrokeWidth(24);
		
		/*Для рисования*/
		mPaint = new Paint();
		// Plain paint for every bitmap copy between the canvas, the history and the screen.
		mPaint.setStyle(Paint.Style.FILL);
		fPaint = new Paint();
		fPaint.setColor(Color.WHITE);
		fPaint.setStyle(Paint.Style.FILL);
		
		rPaint = new Paint();
		rPaint.setColor(Color.rgb(122, 160, 175));
		rPaint.setStyle(Paint.Style.STROKE);
		rPaint.setStrokeWidth(4);
		rPaint.setPathEffect(new DashPathEffect(new float[] {10,10}, 1));
		
		rsPaint = new Paint();
		rsPaint.setColor(Color.rgb(175, 122, 122));
		rsPaint.setStyle(Paint.Style.STROKE);
		rsPaint.setStrokeWidth(4);
		rsPaint.setPathEffect(new DashPathEffect(new float[] {10,10}, 1));
		
		/*Инструмент "Размер"*/
		sPaint = new Paint();
		sPaint.setAntiAlias(true);
		sPaint.setColor(Color.BLACK);
		sPaint.setStyle(Paint.Style.STROKE);
		sPaint.setStrokeWidth(2);
		// The text size also sets how far draw_arrow lifts the dimension label off the arrow.
		sPaint.setTextSize(24);
		sPaint.setTextAlign(Paint.Align.CENTER);

		sPath = new Path();
		size = new Size();

		selectRect = new Rect(0,0,10,10);
		
		/*Работа путей (линий)*/
		bPath = new Path();

		System.gc();
		
		if(tmpBitmap!=null)
			tmpBitmap.recycle();
		// The committed drawing, filled white; everything finished is painted here and snapshotted
		// from here.
		tmpBitmap = Bitmap.createBitmap(canvasWidth,canvasHeight,Bitmap.Config.ARGB_8888);
		Canvas tmpCanvas = new Canvas(tmpBitmap);
		tmpCanvas.drawRect(0, 0, canvasWidth, canvasHeight, fPaint);
		
		// Undo and Redo step through these white, canvas-sized snapshots.
		History = new Bitmap[historyCount];
		for(int i = 0; i < historyCount; i++){
			History[i] = Bitmap.createBitmap(canvasWidth,canvasHeight,Bitmap.Config.ARGB_8888);
			new Canvas(History[i]).drawRect(0, 0, canvasWidth, canvasHeight, fPaint);
		}
		
		modules = new ArrayList<Modul>();
	}
	
	
	/*Функции*/			
	void select_modul(String mModul){
		
	}
	
	private void touch_start(float x, float y) {
		// Adding the scroll offset gives canvas coordinates for paths, modules and the selection,
		// while mX and mY keep the raw view coordinates.
		float tmpX = x+getScrollX();
		float tmpY = y+getScrollY();
		
		bPath.reset();
		bPath.moveTo(tmpX, tmpY);
		mX = x;
		mY = y;
		// Cleared on every touch down, so a MoveM drag moves only a module hit by this touch.
		SelectedModul = -1;
		switch(cActivity.modeTools){
			case MoveM:	
				// Picks the first module in list order whose frame contains the point, so when
				// frames overlap the earlier module wins.
				for(Modul modul:modules)
					if(checkContain(modul.rect, tmpX, tmpY)){
						SelectedModul = modules.indexOf(modul);	
						break;
					}
				break;
			case Size:
                switch(size.step){
                    case sLine:
                        size.sLine.sX = tmpX;
                        size.sLine.sY = tmpY;
                        size.sLine.eX = tmpX;
                        size.sLine.eY = tmpY;
                        break;
                    case eLine:
                        // A vertical first line (equal x at both ends) lets the second line move
                        // only in x, keeping it parallel; otherwise it moves only in y.
                        if(size.sLine.sX==size.sLine.eX){
                            size.eLine.sX = tmpX;
                            size.eLine.eX = tmpX;
                        } else {
                            size.eLine.sY = tmpY;
                            size.eLine.eY = tmpY;
                        }
                        break;
                    case Arrow:
                        move_arrow(tmpX, tmpY);
                        break;
                }
				break;
			case SaveModul:
				// Starts a 10x10 selection at the touch; touch_move then drags its bottom-right
				// corner.
				selectRect.left = (int) tmpX;
				selectRect.top = (int) tmpY;
				selectRect.right = selectRect.left+10;
				selectRect.bottom = selectRect.top+10;
				break;
			case Send:	
				selectRect.left = (int)tmpX;
				selectRect.top = (int)tmpY;	
				selectRect.right = selectRect.left+10;
				selectRect.bottom = selectRect.top+10;	
				break;
		}
	}
	
	private void touch_move(float x, float y) {
		float tmpX = x+getScrollX();
		float tmpY = y+getScrollY();
		
		switch(cActivity.modeTools){
			case MoveM:	
				if(SelectedModul!=-1){
					// Dragging a module above the view's top edge (raw y at or below 0) shows the
					// delete background on the tools layer, and touch_up then removes the module.
					if(y<=0)
						cActivity.layerRelativeTools.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_delete));
					else {
						cActivity.layerRelativeTools.setBackgroundColor(Color.BLACK);
						cActivity.layerRelativeTools.setBackgroundDrawable(null);
					}					
					Modul tmp = modules.get(SelectedModul);
					// A module's rect keeps width and height in right and bottom, so this centres
					// the module on the finger; e.g. a 200x100 module dragged to (500,300) gets
					// left 400 and top 250.
					tmp.rect.left = (int)((tmpX)-tmp.rect.right*0.5);
					tmp.rect.top = (int)((tmpY)-tmp.rect.bottom*0.5);
				} else
					scrollBy((int) (mX-x),(int) (mY-y));
			break;
		case Size:
            switch(size.step){
                case sLine:
                    // The first dimension line snaps to vertical while the finger stays within 20
                    // px in x of its start, else to horizontal; e.g. start (100,100) and finger
                    // (115,300) give a line to (100,300), finger (130,120) a line to (130,100).
                    if(Math.abs(size.sLine.sX-tmpX)<=20){
                        size.sLine.eX = size.sLine.sX;
                        size.sLine.eY = tmpY;
                    } else {
                        size.sLine.eY = size.sLine.sY;
                        size.sLine.eX = tmpX;
                    }
                    break;
                case eLine:
                    if(size.sLine.sX==size.sLine.eX){
                        size.eLine.sX = tmpX;
                        size.eLine.eX = tmpX;
                    } else {
                        size.eLine.sY = tmpY;
                        size.eLine.eY = tmpY;
                    }
                    break;
                case Arrow:
                    move_arrow(tmpX, tmpY);
                    break;
            }
			break;
			
		case SaveModul:				
			selectRect.right = (int) tmpX;
			selectRect.bottom = (int) tmpY;
			break;
		case Send:
			selectRect.right = (int)tmpX;
			selectRect.bottom = (int)tmpY;
			break;
		case Pen:
		case Erase:
			// The previous point is the control point and the current point the end, which smooths
			// the stroke between touch samples.
			bPath.quadTo(mX+getScrollX(), mY+getScrollY(), tmpX, tmpY);
		break;
		}
		// Saved after the mode switch so this event's deltas were taken from the previous
		// position.
		mX = x;
		mY = y;
	}
		
	private void touch_up() {
		cActivity.layerRelativeTools.setBackgroundDrawable(null);
		
		// mY still holds the last move position, so a module let go with the finger at or above
		// the top edge is deleted.
		if (mY <= 0 && cActivity.modeTools == paint.ModeTools.MoveM && SelectedModul > -1) {					
			cActivity.layerRelativeTools.setBackgroundDrawable(null);
			modules.remove(SelectedModul);
		}
		
		bPath.lineTo((mX+getScrollX()), (mY+getScrollY()));
		Canvas tmpCanvas = new Canvas(tmpBitmap);	
		
		switch(cActivity.modeTools){
			case Size:
                float tmpF;
                switch(size.step){
                    case sLine:
                        size.step = Size.Step.eLine;
                        // Orders the first line so that sX<=eX or sY<=eY, then starts the second
                        // line as an exact copy for the next drag to offset.
                        if(size.sLine.sX>size.sLine.eX){
                            tmpF = size.sLine.sX;
                            size.sLine.sX = size.sLine.eX;
                            size.sLine.eX = tmpF;
                        } else if(size.sLine.sY>size.sLine.eY){
                            tmpF = size.sLine.sY;
                            size.sLine.sY = size.sLine.eY;
                            size.sLine.eY = tmpF;
                        }	
                        size.eLine.sX = size.sLine.sX;
                        size.eLine.sY = size.sLine.sY;

                        size.eLine.eX = size.sLine.eX;
                        size.eLine.eY = size.sLine.eY;
                        break;
                    case eLine:
                        size.step = Size.Step.None;
                        // Swaps the lines so that sLine is the left or upper one and the arrow
                        // runs from sLine toward eLine.
                        if(size.sLine.sX>size.eLine.sX||size.sLine.sY>size.eLine.sY){
                            Line tmpLine = size.sLine;
                            size.sLine = size.eLine;
                            size.eLine = tmpLine;
                        }
                        PointF p = new PointF(size.sLine.sX, size.sLine.sY);
                        PointF p2 = new PointF(size.eLine.sX, size.eLine.sY);

                        // Parallel lines have equal ends on this axis, so each added term is zero:
                        // the arrow starts at sLine's start and ends on eLine at the same height
                        // or x; e.g. vertical lines at x=100 and x=300 starting at y=50 give an
                        // arrow from (100,50) to (300,50).
                        if(size.sLine.sX==size.sLine.eX){
                            p.y+=(size.sLine.sX-size.sLine.eX)*2;
                            p2.y=p.y+(size.eLine.sX-size.eLine.eX)*2;

                        } else {
                            p.x+=(size.sLine.sY-size.sLine.eY)*2;
                            p2.x=p.x+(size.eLine.sY-size.eLine.eY)*2;
                        }
                        size.Arrow.sX = p.x;
                        size.Arrow.sY = p.y;
                        size.Arrow.eX = p2.x;
                        size.Arrow.eY = p2.y;
                        size.step = Size.Step.Arrow;
                        break;
                    case Arrow:
                        // On the third release the user types the dimension's number. Ok stores
                        // it, moves to Print and runs touch_up again to commit it, and Cancel
                        // drops the tool to None.
                        final EditText input = new EditText(cContext);
                        final AlertDialog inputDialog = Dialogs.alertDialog(cContext, cContext.getString(R.string.dialog_title_input_size));
                        inputDialog.setCancelable(true);
                        inputDialog.setCanceledOnTouchOutside(true);
                        input.setInputType(InputType.TYPE_CLASS_NUMBER);
                        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        inputDialog.setView(input);
                        inputDialog.setButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                size.numbers = input.getText().toString();
                                size.step = Size.Step.Print;
                                touch_up();
                            }
                        });
                        inputDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                size.numbers = "";
                                ResetSetSize();
                            }
                        });
                        inputDialog.show();
                        break;
                    case Print:
                        // Draws the dimension into the committed bitmap, snapshots it and returns
                        // to sLine so another dimension can start at once.
                        draw_arrow(tmpCanvas);
                        UpdateHistory();
                        size.step = Size.Step.sLine;
                        break;
                }
				break;
			case SaveModul:							
				// Makes the selection satisfy left<=right and top<=bottom whichever way it was
				// dragged; the copy keeps the original corners while they are swapped.
				Rect tmpRect = new Rect(selectRect);
				if(selectRect.left>selectRect.right){
						selectRect.left = tmpRect.right;
						selectRect.right = tmpRect.left;
					}			
				if(selectRect.top>selectRect.bottom){
						selectRect.top = tmpRect.bottom;
						selectRect.bottom = tmpRect.top;
					}	
				break;
			case Send:
				// Same normalisation as SaveModul, which getCanvasBitmap needs for a positive crop
				// size.
				tmpRect = new Rect(selectRect);
				if(selectRect.left>selectRect.right){
					selectRect.left = tmpRect.right;
					selectRect.right = tmpRect.left;
				}	
				if(selectRect.top>selectRect.bottom){
					selectRect.top = tmpRect.bottom;
					selectRect.bottom = tmpRect.top;
				}
		    	break;
			case Pen:
				// Commits the finished stroke to the drawing bitmap, then records the result in
				// history.
				tmpCanvas.drawPath(bPath,bPaint);
				UpdateHistory();
				break;
			case Erase:
				tmpCanvas.drawPath(bPath, ePaint);
				UpdateHistory();
				break;
		}
		bPath.reset();
		// The framed region goes to the data tab, replacing an older file.
		if(cActivity.modeTools == paint.ModeTools.Send)
			paint.saveModul(cContext, getCanvasBitmap(true), paint.pathTmp + "tmp_send.png", true, true);
	}
	
	public void UpdateHistory(){
		int i;
		// The newest snapshot always goes into slot 4. After an undo, slot 3 takes the state undone
		// to, slots from historyMin up to 2 are wiped white and only slot 3 stays reachable by
		// Undo. Otherwise every slot shifts down one and slot 0 is lost once history is full.
		if(historyCurrent<(historyCount-1)){
			if(historyCurrent<3)
				new Canvas(History[3]).drawBitmap(History[historyCurrent], 0, 0, mPaint);
			for(i=historyMin; i<3;i++){
				Canvas tmpCanvas = new Canvas(History[i]);
				tmpCanvas.drawRect(0, 0, tmpCanvas.getWidth(), tmpCanvas.getHeight(), fPaint);
			}
			historyMin = 3;
			historyCurrent = historyMin+1;
		}
		else {
			// E.g. the first commit sets historyMin to 3 and historyCurrent to 4; each later
			// commit lowers historyMin by one until it stays at 0, at which point all five slots
			// hold the latest states.
			for(i=historyMin; i<historyCount-1;i++){
				Canvas tmpCanvas = new Canvas(History[i]);
				tmpCanvas.drawBitmap(History[i+1], 0,0,mPaint);
			}	
			historyMin--;
			if(historyMin<0)
				historyMin = 0;
		}
		Canvas tmpCanvas = new Canvas(History[4]);
		tmpCanvas.drawBitmap(tmpBitmap,0,0,mPaint);
	}
	
	public void ApplyHistory(int id){
		// Overwrites the committed drawing with snapshot id, which must be 0 to 4; snapshots are
		// opaque white-backed, so every pixel is replaced.
		Canvas tmpCanvas =  new Canvas(tmpBitmap);
		tmpCanvas.drawBitmap(History[id], 0,0,mPaint);
	}
	
	public void ResetSetSize(){
		size.step = Size.Step.None;
	}
	
	public void StartSize(){
		// Arms the dimension tool so the next touch down starts the first line.
		size.step = Size.Step.sLine;
	}
	
	private void move_arrow(float x, float y){
		// Slides the arrow along the lines' direction with the finger, clamped to the first line's
		// span; e.g. for a vertical line from y=50 to y=250, a finger at y=300 puts the arrow at
		// y=250.
		if(size.sLine.sX==size.sLine.eX){
			size.Arrow.sY = y;
			size.Arrow.eY = y;
			if(size.sLine.sY>size.Arrow.sY){
				size.Arrow.sY = size.sLine.sY;
				size.Arrow.eY = size.sLine.sY;
			}
			if(size.sLine.eY<size.Arrow.sY){
				size.Arrow.sY = size.sLine.eY;
				size.Arrow.eY = size.sLine.eY;
			}
		} else{
			size.Arrow.sX = x;
			size.Arrow.eX = x;
			if(size.sLine.sX>size.Arrow.sX){
				size.Arrow.sX = size.sLine.sX;
				size.Arrow.eX = size.sLine.sX;
			}
			if(size.sLine.eX<size.Arrow.sX){
				size.Arrow.sX = size.sLine.eX;
				size.Arrow.eX = size.sLine.eX;
			}		
		}
	}
	
	private void draw_arrow(Canvas canvas){
		canvas.drawLine(size.sLine.sX, size.sLine.sY, size.sLine.eX, size.sLine.eY, sPaint);
		canvas.drawLine(size.eLine.sX, size.eLine.sY, size.eLine.eX, size.eLine.eY, sPaint);
		canvas.drawLine(size.Arrow.sX, size.Arrow.sY, size.Arrow.eX, size.Arrow.eY, sPaint);
        // FILL makes the label and arrowheads solid; STROKE is restored at the end because onDraw
        // and the guide lines reuse sPaint.
        sPaint.setStyle(Paint.Style.FILL);
        float offset;
        if(size.sLine.sX==size.sLine.eX) {
            offset = -0.2f;
            // The label runs along the arrow, raised or shifted left by 0.2 of the text size
            // (about 5 px at size 24) so it clears the line.
            sPath.moveTo(size.Arrow.sX, size.Arrow.sY+sPaint.getTextSize()*offset);
            sPath.lineTo(size.Arrow.eX, size.Arrow.eY+sPaint.getTextSize()*offset);
        } else {
            offset = -0.2f;
            sPath.moveTo(size.Arrow.eX+sPaint.getTextSize()*offset, size.Arrow.eY);
            sPath.lineTo(size.Arrow.sX+sPaint.getTextSize()*offset, size.Arrow.sY);
        }
		canvas.drawTextOnPath(size.numbers, sPath, 0, 0, sPaint);
        // Emptied once drawn, so later previews show no label.
        size.numbers = "";
        sPath.reset();

		// Each end gets a filled triangle 10 px long and 12 px wide, with its tip on the arrow's
		// endpoint.
		sPath.moveTo(size.Arrow.sX, size.Arrow.sY);
		if(size.sLine.sX==size.sLine.eX) {
            sPath.lineTo(size.Arrow.sX+10, size.Arrow.sY-6);
            sPath.lineTo(size.Arrow.sX+10, size.Arrow.sY+6);
            sPath.lineTo(size.Arrow.sX, size.Arrow.sY);
        } else {
            sPath.lineTo(size.Arrow.sX-6, size.Arrow.sY+10);
            sPath.lineTo(size.Arrow.sX+6, size.Arrow.sY+10);
            sPath.lineTo(size.Arrow.sX, size.Arrow.sY);
        }
        sPath.moveTo(size.Arrow.eX, size.Arrow.eY);
	  	if(size.sLine.sX==size.sLine.eX) {
            sPath.lineTo(size.Arrow.eX - 10,size.Arrow.eY - 6);
            sPath.lineTo(size.Arrow.eX - 10, size.Arrow.eY + 6);
            sPath.lineTo(size.Arrow.eX, size.Arrow.eY);
        } else {
            sPath.lineTo(size.Arrow.eX-6, size.Arrow.eY-10);
            sPath.lineTo(size.Arrow.eX+6, size.Arrow.eY-10);
            sPath.lineTo(size.Arrow.eX, size.Arrow.eY);
        }
		
        canvas.drawPath(sPath, sPaint);
		sPath.reset();
        sPaint.setStyle(Paint.Style.STROKE);
	}
	
	public void Redo(){
		// Steps forward one snapshot, stopping at slot 4, the newest.
		historyCurrent++;
		if(historyCurrent>=historyCount)
			historyCurrent = historyCount-1;
		ApplyHistory(historyCurrent);
	}
	
	public void Undo(){
		// Steps back one snapshot but never below historyMin, so slots wiped white by
		// UpdateHistory are never shown.
		historyCurrent--;
		if(historyCurrent<0)
			historyCurrent = 0;
		if(historyCurrent<historyMin)
			historyCurrent = historyMin;
		ApplyHistory(historyCurrent);
	}
	
	public void addModul(Rect nRect, Bitmap nImg){
		// The rect must hold width and height in right and bottom; the given rect and bitmap are
		// stored, not copied.
		Modul tmpModul = new Modul();
		tmpModul.rect = nRect;
		tmpModul.bitmap = nImg;
		modules.add(tmpModul);
	}
	
	public void delModul(int index){
		modules.remove(index);
	}
	
	public int getModulesCount(){
		return (modules.size());
	}
	
	/*right и bottom модуля хранят ширину и высоту*/
	public boolean checkContain(Rect tmpRect, float X, float Y){
		// Strict comparisons leave the frame's edges outside; e.g. left 100 and width 50 contain x
		// 120 but not 100 or 150.
		return 	(tmpRect.left<X&&tmpRect.top<Y&&
				tmpRect.left+tmpRect.right>X&&
				tmpRect.top+tmpRect.bottom>Y);
	}
	
	public Bitmap getCanvasBitmap(boolean clearbackground) {
		// A copy of the drawing, so the modules drawn into it stay movable on the canvas.
		Bitmap drawn = tmpBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas tmpCanvas = new Canvas(drawn);			
		paint.ModeTools tmpMT = cActivity.modeTools;
		// Pen mode stops onDraw from drawing the selection rectangle or size guides into the copy.
		// An unfinished pen path and every module are drawn into it.
		cActivity.modeTools = paint.ModeTools.Pen;
		onDraw(tmpCanvas);
		cActivity.modeTools = tmpMT;
		Bitmap tmpB;
        if(clearbackground){
            // Keeps only pixels that are exactly opaque black and makes all others transparent,
            // as is the part of the selection outside the drawing. Anti-aliased grey stroke edges
            // are dropped. A zero-width or zero-height selection makes createBitmap throw.
            tmpB = Bitmap.createBitmap(selectRect.right-selectRect.left, selectRect.bottom-selectRect.top, Bitmap.Config.ARGB_8888);
            // Canvas pixel (i,j) maps to (i-left, j-top) in the crop; an exception only ends the
            // rest of the current column.
            for(int i = selectRect.left; i<selectRect.right; i++)
                for(int j = selectRect.top; j<selectRect.bottom; j++){
                    try {
                        if(i>=0&&j>=0&&i<canvasWidth&&j<canvasHeight&&drawn.getPixel(i, j)==Color.BLACK)
                            tmpB.setPixel(i-selectRect.left, j-selectRect.top, Color.BLACK);
                        else tmpB.setPixel(i-selectRect.left, j-selectRect.top, Color.TRANSPARENT);
                    } catch(Exception e){
                        e.printStackTrace();
                        break;
                    }
                }
        } else
            tmpB = drawn;
		return tmpB;
	}

    public Bitmap getCanvasBitmap(){
        // Always crops to the selection with transparency.
        return getCanvasBitmap(true);
    }

	/*Слушатель событий пальцев*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the gesture's later move and up events coming to this view; actions
		// other than down, move and up are consumed and ignored.
		int Action = event.getAction();
		
		switch (Action) {
		case MotionEvent.ACTION_DOWN:
			touch_start(event.getX(), event.getY());
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_up();
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(event.getX(), event.getY());
			invalidate();
			break;
		}
		return true;
	}
	
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		// Layer order: committed drawing, then the current mode's preview, then modules on top at
		// their left and top.
		canvas.drawBitmap(tmpBitmap, 0,0,mPaint);
		
		switch(cActivity.modeTools){
			case Size:		
				 switch(size.step) {
                     case sLine:
                         canvas.drawLine(size.sLine.sX, size.sLine.sY, size.sLine.eX, size.sLine.eY, sPaint);
                         break;
                     case eLine:
                         canvas.drawLine(size.sLine.sX, size.sLine.sY, size.sLine.eX, size.sLine.eY, sPaint);
                         canvas.drawLine(size.eLine.sX, size.eLine.sY, size.eLine.eX, size.eLine.eY, sPaint);
                         break;
                     case Arrow:
                         draw_arrow(canvas);
                         break;
                 }
				break;
				
			case SaveModul:				
				canvas.drawRect(selectRect, rPaint);
				break;
				
			case Send:
				canvas.drawRect(selectRect, rsPaint);
				break;			
			case Pen:
				canvas.drawPath(bPath, bPaint);	
				break;
			case Erase:
				canvas.drawPath(bPath,ePaint);
				break;
		}
		
		for(Modul item:modules){
			canvas.drawBitmap(item.bitmap, item.rect.left, item.rect.top, mPaint);
		}
		
		// Asks for another frame at once, so the view keeps redrawing without waiting for input.
		invalidate();
	}
	
}
