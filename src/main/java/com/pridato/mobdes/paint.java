/*
 * An Android activity that hosts a drawing canvas (DnD_Test) with a toolbar, a gallery of saved
 * module images and saving of the drawing as a PNG module. Most toolbar buttons go through
 * SetButtonSelected, which clears all highlights and the canvas size state, then runs the chosen
 * mode's action and records the mode last. Undo and Redo act on the canvas directly and switch to
 * Pen only while the gallery is open. Gallery mode fills a grid from the PNG files in pathModuls;
 * two taps on the same cell add that image to the canvas and switch to MoveM. SaveModul writes a
 * timestamped PNG and, outside a parent activity, stores it on the current ApplicationRepository
 * entry and finishes.
 */
package com.pridato.mobdes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class paint extends Activity {

    static public final String pathBackup = "/mnt/sdcard/mobile_designer/backup/";
    static public final String pathAppData = "/mnt/sdcard/mobile_designer/";
    /**
     * Both derived paths hang off pathAppData, so they resolve to subfolders of the same app
     * directory.
     */
    static public final String pathTmp = pathAppData + "tmp/";
    static public final String pathModuls = pathAppData + "modules/";
    static public final String nameModuls = "st_des_";
    
    /**
     * Send has no case in SetButtonSelected, so choosing it only clears the highlights and records
     * the mode.
     */
    public static enum ModeTools {Pen, Erase, MoveM, Size, Gallery, SaveModul, Send};
    
    public Context fContext = null;
    /**
     * Assigned at the very end of SetButtonSelected, so during the switch it still holds the
     * previous mode; the Undo and Redo listeners read it.
     */
    public ModeTools modeTools;

    private DnD_Test paintCanvas;

    private ImageButton ButtonToolsPen = null;
    private ImageButton ButtonToolsErase = null;
    private ImageButton ButtonToolsMoveM = null;
    private ImageButton ButtonToolsSize = null;
    private ImageButton ButtonToolsModules = null;
	private ImageButton ButtonToolsUndo = null;
	private ImageButton ButtonToolsRedo = null;
	private ImageButton ButtonToolsSaveM = null;
	private ImageButton ButtonToolsSend = null;
	public RelativeLayout layerRelativeTools = null;

	private RelativeLayout layerRelativeGallery = null;

	private GridView gridModuls = null;
	private AddImgAdpGrid gridAdapter = null;

	/**
	 * Two-tap selection state for the gallery grid, reset each time the gallery opens. Example:
	 * tap cell 3 sets idModul=3 and selectModul=true; a second tap on 3 inserts it, while a tap on
	 * 5 instead moves the pending choice to 5.
	 */
	private boolean selectModul = false;
	private int idModul = -1;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	Log.i("MobDes", "Загрузка CAD  ...");
		
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.paint);
        
        Log.i("MobDes", "Layot подключен");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		fContext = getApplicationContext();
		
		Log.i("MobDes", "Контекст получен");

		//Создание каталогов

		File directoryApp = new File("/mnt/sdcard/mobile_designer/");
		 // mkdir creates only the last path level, so the app folder has to exist before the
		 // modules folder is created below.
		 if(!directoryApp.exists()){
		    	directoryApp.mkdir();
		    	Log.i("MobDes", "directory '/mnt/sdcard/mobile_designer/' is not found, directory is created.");
		}
		 

		Log.i("MobDes", "Каталог существует");

	
		File directoryImgs = new File(pathModuls);
		if(!directoryImgs.exists()) {
			directoryImgs.mkdir();
		}

		//Удаление временного файла для отправки в дата
		{
			// The send-to-data tool writes tmp_send.png (DnD_Test.touch_up), so a copy left from
			// an earlier drawing is not sent again.
			new File(pathTmp).mkdir();
			// saveModul with an empty name writes here with rewrite false, so a leftover file
			// would make that save fail.
			File tmpSend = new File(pathTmp+"tmp_send.png");
			if(tmpSend.exists()){
				tmpSend.delete();
			}
		}

		Log.i("MobDes", "Временный файл удален");


		// Must be found before SetButtonSelected runs at the end of onCreate, because that method
		// calls ResetSetSize on it.
		paintCanvas = (DnD_Test)this.findViewById(R.id.paint_canvas);
		
		Log.i("MobDes", "Подключение кнопок");

		ButtonToolsPen = (ImageButton)this.findViewById(R.id.imageButtonToolsPen);
		ButtonToolsPen.setOnClickListener(new Button.OnClickListener(){@Override public void onClick(View v) {paint.this.SetButtonSelected(ModeTools.Pen);}});
		ButtonToolsErase = (ImageButton)this.findViewById(R.id.imageButtonToolsErase);
		ButtonToolsErase.setOnClickListener(new Button.OnClickListener(){@Override public void onClick(View v) {paint.this.SetButtonSelected(ModeTools.Erase);}});
		ButtonToolsMoveM = (ImageButton)this.findViewById(R.id.imageButtonToolsMoveM);
		ButtonToolsMoveM.setOnClickListener(new Button.OnClickListener(){@Override public void onClick(View v) {paint.this.SetButtonSelected(ModeTools.MoveM);}});
	    ButtonToolsSize = (ImageButton)this.findViewById(R.id.imageButtonToolsSize);
	    ButtonToolsSize.setOnClickListener(new Button.OnClickListener(){@Override public void onClick(View v) {paint.this.SetButtonSelected(ModeTools.Size);}});
	    ButtonToolsModules = (ImageButton)this.findViewById(R.id.imageButtonToolsModules);
	    // Besides selecting the mode, the gallery layer is enabled; SetButtonSelected makes it
	    // visible.
	    ButtonToolsModules.setOnClickListener(new Button.OnClickListener(){@Override public void onClick(View v) {paint.this.SetButtonSelected(ModeTools.Gallery); paint.this.layerRelativeGallery.setEnabled(true);}});
		ButtonToolsUndo = (ImageButton)this.findViewById(R.id.imageButtonToolsUndo);
		// Switching to Pen here also hides the gallery layer, since SetButtonSelected always sets
		// it to GONE first.
		ButtonToolsUndo.setOnClickListener(new Button.OnClickListener(){@Override public void onClick(View v) {paint.this.paintCanvas.Undo(); if(paint.this.modeTools == ModeTools.Gallery){paint.this.SetButtonSelected(ModeTools.Pen);}}});
		ButtonToolsRedo = (ImageButton)this.findViewById(R.id.imageButtonToolsRedo);
		ButtonToolsRedo.setOnClickListener(new Button.OnClickListener(){@Override public void onClick(View v) {paint.this.paintCanvas.Redo(); if(paint.this.modeTools == ModeTools.Gallery){paint.this.SetButtonSelected(ModeTools.Pen);}}});
		ButtonToolsSaveM = (ImageButton)this.findViewById(R.id.imageButtonToolsSaveModul);
		ButtonToolsSaveM.setOnClickListener(new Button.OnClickListener(){@Override public void onClick(View v) {paint.this.SetButtonSelected(ModeTools.SaveModul);}});
		ButtonToolsSend = (ImageButton)this.findViewById(R.id.imageButtonToolsSendToData);
		ButtonToolsSend.setOnClickListener(new Button.OnClickListener(){@Override public void onClick(View v) {paint.this.SetButtonSelected(ModeTools.Send);}});
	
		Log.i("MobDes", "Подключение грида");

		gridModuls = (GridView)this.findViewById(R.id.gridviewModules);
		gridAdapter = new AddImgAdpGrid(this);
		gridModuls.setAdapter(gridAdapter);
		gridModuls.setOnItemClickListener(
			new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					paint.this.select_modul(position);
				}
			});
		
		Log.i("MobDes", "Подключение слоев");

	    // Both layers have to be looked up before the first SetButtonSelected call, which hides
	    // layerRelativeGallery as its first step.
	    layerRelativeTools = (RelativeLayout)this.findViewById(R.id.relativeLayout1);
		layerRelativeGallery = (RelativeLayout)this.findViewById(R.id.relativeLayoutGallery);

		// The activity opens in Pen mode with the gallery hidden.
		SetButtonSelected(ModeTools.Pen);
		Log.i("MobDes", "CAD  загружен");
	}
    
   @Override
    protected void onDestroy()
    {
 	   super.onDestroy();
 	   System.gc();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	System.gc();
    }

    /**
     * Clears the adapter, then decodes every file in the modules folder and adds it with its path.
     * An empty folder leaves the grid empty and shows a toast; an IOException shows a dialog whose
     * close button finishes the activity.
     */
    private void loadBitmapsToAdapter(AddImgAdpGrid pGridAdapter){
    	try
    	{
    		List<File> imgList = Utils.getBitmapFileList(this, pathModuls);

    		pGridAdapter.clear();
    		if(imgList.size() > 0){
        		for(File item : imgList){
        			// loadBitmapFromFile returns null for a file that cannot be decoded, and that
        			// null is passed to the adapter as is.
        			pGridAdapter.addBitmap(loadBitmapFromFile(item.toString()), item.toString());
        		}
    		}
    		else
    			Toast.makeText(this, R.string.explorer_Toast_fileListNone, Toast.LENGTH_SHORT).show();
    	}
    	catch (IOException ex)
    	{
    		Log.e("error", ex.getMessage());
    		AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
    		errorDialog.setTitle(R.string.explorer_ErrorDialog_title);
    		errorDialog.setMessage(ex.getMessage());
    		errorDialog.setPositiveButton(R.string.button_close, new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {paint.this.finish();}});
    		errorDialog.show();
    	}
    }
    
    /**
     * Undo and Redo are never highlighted, so only the seven mode buttons are reset to the plain
     * background.
     */
    private void SetButtonSelected(ModeTools pModeTools) {
    	paint.this.layerRelativeGallery.setVisibility(View.GONE);
        ButtonToolsPen.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        ButtonToolsErase.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        ButtonToolsMoveM.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        ButtonToolsSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        ButtonToolsModules.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_background));
        ButtonToolsSaveM.setBackgroundDrawable( getResources().getDrawable(R.drawable.button_background) );
        ButtonToolsSend.setBackgroundDrawable( getResources().getDrawable(R.drawable.button_background) );
        
    	// Runs for every mode, so leaving Size mode always ends any size operation before the new
    	// mode starts.
    	paintCanvas.ResetSetSize();
    	
    	switch (pModeTools)
        {
        case Pen:
        	ButtonToolsPen.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_shadow));
        	break;
        case Erase:
        	ButtonToolsErase.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_shadow));
        	break;
        case MoveM:
        	ButtonToolsMoveM.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_shadow));
        	break;
        case Size:
        	ButtonToolsSize.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_shadow));
        	// StartSize follows the ResetSetSize above, so each Size selection begins from a reset
        	// state.
        	paintCanvas.StartSize();
        	break;
        case Gallery:
        	ButtonToolsModules.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_shadow));
        	// The grid is refilled before the layer is shown, and the tap state is cleared so an
        	// old pending tap cannot insert a module.
        	loadBitmapsToAdapter(gridAdapter);
        	selectModul = false;
        	idModul = -1;
        	paint.this.layerRelativeGallery.setVisibility(View.VISIBLE);
        	break;
       case SaveModul:
        	// The name has one-second resolution; two saves within the same second produce the
        	// same file, and since rewrite is false the second one fails.
        	String fileName = new SimpleDateFormat("ddMMyyyyHHmmss").format(Calendar.getInstance().getTime());
        	// On a name clash, or a file that can't be written, the user is told and the drawing
        	// stays open for another try; finish is reached only by a successful save.
        	if(!saveModul(fileName))
        	{
        		Log.e("MobDes", getString(R.string.dialog_file_already_exists));
        		Toast.makeText(this, R.string.dialog_file_already_exists, Toast.LENGTH_SHORT).show();
        		break;
        	}
        	// In the data tab host there is no sheet item: the module is kept in pathModuls only.
        	if(getParent() != null)
        		break;
        	// The entry for the current id_izd receives the saved file path and the canvas bitmap
        	// before the activity closes.
        	Cdoc_acc_cnt xCnt = ApplicationRepository.arr_doc_acc_cnt.get(ApplicationRepository.id_izd);
        	xCnt.image_name = pathModuls + fileName + ".png";
        	Log.i("MobDes", String.valueOf(ApplicationRepository.id_izd) + " Сохранено в файл " + fileName);
        	// The file above was written from getCanvasBitmap(true), while the entry gets the
        	// bitmap for the argument false.
        	xCnt.bm = paintCanvas.getCanvasBitmap(false); 
        	finish();
        	break;
        default:
        	break;
        }
        modeTools = pModeTools;
    }
    
    /**
     * Returns null when BitmapFactory cannot decode the file; any exception is caught and logged,
     * so the declared IOException is not thrown from here.
     */
    private Bitmap loadBitmapFromFile (String filename) throws IOException 
    {    	
    	Bitmap result = null;
    	try
    	{
    		result = BitmapFactory.decodeFile(filename);
    	}
    	catch (Exception ex)
    	{
    		Log.e("dev", ex.getMessage());
    		Log.e("test", ex.toString());
    		ex.printStackTrace();
    	}
    	Log.i("test",  filename);
    	return result;
    }
    
    /**
     * A tap on a new cell only marks it; a tap on the cell already marked inserts its image.
     */
    public void select_modul(int position){
    	if(idModul == position){
	    	if(selectModul){
	    		paintCanvas.select_modul(gridAdapter.getItemStr(position));
	    		Bitmap tmp = (Bitmap)gridAdapter.getItem(position);
	    		// The rectangle takes the bitmap's own size at the origin, e.g. a 120x80 image
	    		// gives Rect(0, 0, 120, 80).
	    		Rect tmpRect = new Rect(0, 0, tmp.getWidth(), tmp.getHeight());
	    		paintCanvas.addModul(tmpRect, tmp);
	    		// Switching to MoveM hides the gallery so the inserted module can be positioned.
	    		SetButtonSelected(ModeTools.MoveM);
	    	}else
	    		selectModul = true;
    	}else{
    		selectModul = true;
    		idModul = position;
    	}
    }
    
	/**
	 * Returns false for an empty name, for an existing file when rewrite is false, or when the file
	 * could not be written. An existing file is deleted first only when rewrite is true.
	 */
	public static boolean saveModul(Context context, Bitmap bmp,String fname, boolean alpha, boolean rewrite){
		boolean saved = false;
		
	    // bmp is dereferenced here, so a null bitmap throws before any file check.
	    Log.e("ModDes", "BITMAP SIZE: " + bmp.getHeight() + "  |  " + bmp.getWidth());

		File file = new File(fname);
		// An empty name skips all file work and returns false.
		if(fname.length() > 0){
			if(file.exists()){
				if(rewrite){
					file.delete();
					file = new File(fname);
				}else
					return saved;
			}
			OutputStream fOut = null;
			try {
				fOut = new FileOutputStream(file);
				
				Log.e("ModDes", "BITMAP SIZE: " + bmp.getHeight() + "  |  " + bmp.getWidth());
				
				saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut); // saving the Bitmap to a file as a PNG with quality 100; false when it could not be written
				// saved holds the compress result, so a PNG that could not be written returns
				// false even though no exception occurred.
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			} finally {
				try {
					if(fOut != null)
						fOut.close(); // do not forget to close the stream
				} catch (IOException e) {
					e.printStackTrace();
					// A failed close also turns the result to false, even when compress succeeded.
					saved = false;
				}
			}
		}
		return saved;
	}
	
	/**
	 * A non-empty name becomes a module file, e.g. "abc" gives pathModuls + "abc.png"; an empty
	 * name targets tmp_send.png. The bitmap is taken from the given canvas with the given alpha
	 * flag.
	 */
	public boolean saveModul(DnD_Test canvas, String fname, boolean alpha){
		String fileName;
		if(fname.length() > 0)
			fileName = pathModuls + fname + ".png";
		else
			fileName = pathTmp+"tmp_send.png";
		return saveModul(paint.this, canvas.getCanvasBitmap(alpha), fileName, alpha, false);
	}
	
	/**
	 * Same naming as the canvas overload, but uses this activity's canvas and always requests the
	 * bitmap with alpha true.
	 */
	public boolean saveModul(String fname){
		Log.e("ModDes", "SAVE MODULE: " + fname);

		String fileName;
		if(fname.length() > 0){
			fileName = pathModuls + fname + ".png";
		}
			else{
				fileName = pathTmp+"tmp_send.png";
		}
		
	    // The canvas bitmap is fetched twice here only for logging; the one saved is fetched again
	    // below.
	    Log.e("MyTag", "CANVAS SIZE: " + paintCanvas.getCanvasBitmap(true).getHeight() + "  |  " + paintCanvas.getCanvasBitmap(true).getWidth());
		
		// rewrite is false, so an existing file with the same name makes the save return false.
		return saveModul(paint.this, paintCanvas.getCanvasBitmap(true), fileName, true, false);
	}
}
