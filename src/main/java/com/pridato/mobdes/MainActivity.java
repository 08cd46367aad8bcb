/*
 * Runs the main screen of a measuring app. The user enters client details and checkboxes, and
 * manages a list of items kept in the shared ApplicationRepository.arr_doc_acc_cnt, which is
 * created in onCreate and read by the inner adapter on every call. The add and modify buttons open
 * NewConstructionActivity, with ApplicationRepository.id_izd telling it which index was chosen.
 * onResume refreshes settings and the list each time the screen returns. The send button first
 * calls makeDocument, which writes a PDF of the form and all items under pathBackup and records
 * its name in lastPDF. It then hands that file to a mail chooser.
 */
package com.pridato.mobdes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends Activity  {
	public static final String pathAppData = "/mnt/sdcard/mobile_designer/";
	public static final String pathTmp = "/mnt/sdcard/mobile_designer/tmp/";
	/**
	 * Folder that makeDocument writes each PDF into; getPdfPath creates it on demand, and the send
	 * and cleanup code rebuild the same path as pathBackup + lastPDF.
	 */
	public static final String pathBackup = "/mnt/sdcard/mobile_designer/backup/";
	/**
	 * Adapter over the shared item list; created in onCreate, so handlers that run before then see
	 * null.
	 */
	myAdapterPred mAdapter;
	private ListView mListView;
	/**
	 * After onCreate this is the same ListView as mListView; it is the view passed to
	 * Utility.setListViewHeightBasedOnChildren after each change in the number of items.
	 */
	ListView xLst;
	/**
	 * Name, not full path, of the last PDF that makeDocument started; the send handler and the
	 * error cleanup both join it to pathBackup.
	 */
	public String lastPDF = "";
	public String currentDate = "";
	
	// called when user presses hardware keys
	@Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back (repeat count 0) is handled here; it opens the exit dialog
		// and returns true so the system does not also close the activity. Auto-repeats from a
		// held key and every other key go to the default handling.
		boolean bReturn = false;
		switch(keyCode) {

		// Back key
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {

				showDialog(IDD_THREE_BUTTONS);
			
				bReturn = true;
			}
			else
				bReturn = super.onKeyDown(keyCode, event);
			break;
		// Default handler
		default:
			bReturn = super.onKeyDown(keyCode, event);
			break;
		}
		return bReturn;
	}
        
        /**
         * Id passed to showDialog; Activity calls onCreateDialog for it on first use and reuses
         * the same dialog afterwards, so the builder below runs only once per activity instance.
         */
        private final int IDD_THREE_BUTTONS = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
			// An id other than IDD_THREE_BUTTONS falls through to default and returns null.
			Dialog dialog = null;
			AlertDialog.Builder builder;
			switch(id) {
			case IDD_THREE_BUTTONS:
				builder = new AlertDialog.Builder(MainActivity.this);
	                	// The dialog is not cancelable, so Back or a touch outside does not
	                	// dismiss it. Only "Yes" ends the activity; "No" has an empty listener,
	                	// and the button click alone closes the dialog.
	                	builder.setMessage("Выйти из программы?")
	                       .setCancelable(false)
	                       .setPositiveButton("Да", new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int id) {
	                              MainActivity.this.finish();
	                           }
	                       })
	                       .setNeutralButton("Нет", new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface dialog, int id) {
	                        	   
	                           }
	                       });
	                	
		                dialog = builder.create();
		                break;
		                
	
			default:
			}
			return dialog;
		}
	
	/**
	 * Resets the sheet to empty: removes every item from the shared list, blanks the three text
	 * fields and unchecks all five option boxes, then redraws the list.
	 */
	public void constructions_but_clear_Click(View v) {
		Log.w("MobDes", "Очистка листа замера");
		// The list is cleared before notifyDataSetChanged below, so the adapter then reports zero
		// rows.
		ApplicationRepository.arr_doc_acc_cnt.clear();
		final EditText editText_client_name = (EditText) findViewById(R.id.editText_client_name);
		editText_client_name.setText("");
		final EditText editText_address = (EditText) findViewById(R.id.editText_address);
		editText_address.setText("");
		final EditText editText_info_client = (EditText) findViewById(R.id.editText_info_client);
		editText_info_client.setText("");
		
		final CheckBox checkBox_data_delivery = (CheckBox) findViewById(R.id.checkBox_data_delivery);
        	checkBox_data_delivery.setChecked(false);
        	
        	final CheckBox checkBox_data_uploading = (CheckBox) findViewById(R.id.checkBox_data_uploading);
        	checkBox_data_uploading.setChecked(false);
		
    		final CheckBox checkBox_data_rise_apartment = (CheckBox) findViewById(R.id.checkBox_data_rise_apartment);
        	checkBox_data_rise_apartment.setChecked(false);
    
    		final CheckBox checkBox_data_dismantling = (CheckBox) findViewById(R.id.checkBox_data_dismantling);
        	checkBox_data_dismantling.setChecked(false);
        	
        	final CheckBox checkBox_data_installation = (CheckBox) findViewById(R.id.checkBox_data_installation);
        	checkBox_data_installation.setChecked(false);
		
		// Null before onCreate has built the adapter; the list and its height are refreshed only
		// once it exists.
		if (mAdapter != null){
			mAdapter.notifyDataSetChanged();
			if (xLst != null)
				Utility.setListViewHeightBasedOnChildren(xLst);
		}
	}
	/**
	 * Opens the item editor for a new item. id_izd is set to -1 here, while myClickHandlerModify
	 * sets it to the index of an existing item before starting the same activity.
	 */
	public void constructions_but_add_Click(View v) {
		Log.w("MobDes", "Добавить изделие");
		Intent intent_izds = new Intent(MainActivity.this, NewConstructionActivity.class);
		ApplicationRepository.id_izd = -1;
		startActivity(intent_izds);
	}
	
	/**
	 * Builds the PDF, then offers it to any app that handles ACTION_SEND with a PDF type.
	 */
	public void constructions_but_send_Click(View v) { 
			Log.w("MobDes", "Отправить замер");
			// makeDocument() handles its own exceptions; a document that could not be written is
			// not offered by mail.
			if (!makeDocument())
				return;
			Log.i("MobDes", "Начало отправки");
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	                emailIntent.setType("application/pdf");
			// An empty recipient array, so the address is typed in the mail app.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "List");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "see attach");
			Log.i("MobDes", "Файл " + MainActivity.pathBackup + lastPDF);
	                // pathBackup ends with a separator, and getPdfPath joins its absolute path,
	                // which has no trailing slash, with a separator and lastPDF. Both therefore
	                // name the same file, "/mnt/sdcard/mobile_designer/backup/" + lastPDF.
	                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(MainActivity.pathBackup + lastPDF)));
			
			// The chooser lets the user pick the mail app; startActivity returns at once, so the
			// log below means only that the chooser was launched.
			startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			Log.i("MobDes", "Процесс запущен");
		
	}
	/**
	 * Delete button of a list row. The button's parent row is taken, and the text of its first
	 * child is compared with each item's ordno written as a string. Only the first match is
	 * removed. If no item matches, nothing is removed, but the empty check below still runs.
	 */
	public void myClickHandlerDelete(View v) { 
    		LinearLayout    vwParentRow = (LinearLayout)v.getParent();
	       	TextView child = (TextView)vwParentRow.getChildAt(0);
	       	for (int i=0;i < ApplicationRepository.arr_doc_acc_cnt.size();i++)
	       	{
	    		String str1 = String.valueOf(ApplicationRepository.arr_doc_acc_cnt.get(i).ordno);
	    		String str2 = child.getText().toString();
	    		if (str1.equals(str2) == true)
	    		{
	    			// The bitmap, if the item has one, is recycled before the entry leaves the list,
	    			// and the list is refreshed right after, so no row is drawn again with a recycled
	    			// bitmap.
	    			if (ApplicationRepository.arr_doc_acc_cnt.get(i).bm != null)
	    				ApplicationRepository.arr_doc_acc_cnt.get(i).bm.recycle();
	    			// Removing by index shifts later items down; the loop stops right after with
	    			// break, so the shift never skips an entry.
	    			ApplicationRepository.arr_doc_acc_cnt.remove(i);
	    			mAdapter.notifyDataSetChanged();
	    			if (xLst != null)
	    				Utility.setListViewHeightBasedOnChildren(xLst);
	    			// Asks the VM to collect, after the bitmap above has been recycled and the
	    			// entry dropped.
	    			System.gc();
	    			break;
	    		}
	    	}
	       	// The empty label is shown here when the last item goes; hiding it again is left to
	       	// onResume.
	       	if (mAdapter.getCount() == 0)
	       	{
	       		TextView label = (TextView)findViewById(R.id.label_empty);
	       	    label.setVisibility(View.VISIBLE);
	       	}
    }
	/**
	 * Edit button of a list row. The item is found the same way as in delete, by ordno text, and
	 * its list index goes into id_izd for NewConstructionActivity. With no match, id_izd keeps its
	 * old value and no activity starts.
	 */
	public void myClickHandlerModify(View v) { 
	   	Cdoc_acc_cnt xCnt = null;
    	LinearLayout    vwParentRow = (LinearLayout)v.getParent();
       	TextView child = (TextView)vwParentRow.getChildAt(0);
       	for (int i=0;i < ApplicationRepository.arr_doc_acc_cnt.size();i++)
       	{
    		String str1 = String.valueOf(ApplicationRepository.arr_doc_acc_cnt.get(i).ordno);
    		String str2 = child.getText().toString();
    		if (str1.equals(str2) == true)
    		{
    			// The first item whose ordno matches wins, so with duplicate ordno values the
    			// earliest one is edited.
    			ApplicationRepository.id_izd = i;
    			xCnt = ApplicationRepository.arr_doc_acc_cnt.get(i);
    			break;
    		}
    	}
       	
       	if (xCnt != null)
       	{
       		Log.w("MobDes", "Изменить изделие");
    		Intent intent_izds = new Intent(MainActivity.this, NewConstructionActivity.class);
    		startActivity(intent_izds);
       	}
    }
	
	 // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
	Log.i("MobDes", "Запуск программы");
        super.onCreate(savedInstanceState);
        
        Log.i("MobDes", "Подключение экрана");
        // The layout must be set before getPrefs, because getPrefs writes the master name into a
        // TextView of this layout.
        setContentView(R.layout.main_screen);
        // Locks the screen to portrait, so rotation does not recreate the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        Log.i("MobDes", "Чтение настроек");
        getPrefs();
        
        Log.i("MobDes", "Инициализация переменных");
        
        // A new sheet starts with a new empty item list; a recreation by the system keeps the items
        // of the earlier instance. It must run before the adapter is built, because the adapter
        // reads this list on every call.
        if (savedInstanceState == null || ApplicationRepository.arr_doc_acc_cnt == null)
        	ApplicationRepository.arr_doc_acc_cnt = new ArrayList<Cdoc_acc_cnt>();
        
                
        Log.i("MobDes", "Создание адаптера");
        // The adapter holds no copy of the items; getCount and getView read the shared list
        // directly.
        mAdapter = new myAdapterPred(this);
        
        mListView = (ListView) findViewById(R.id.stuff_list);
	mListView.setAdapter(mAdapter);
        // xLst is only an alias of mListView; both refer to the same view.
        xLst = mListView;
        registerForContextMenu(xLst);
        
        Log.i("MobDes", "Программа успешно запущена");
     
    }
    
    
    	
	 // Initialize the contents of the Activity's standard options menu.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }
	    
    // This method is called once the menu is selected 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Stays true for the three handled items; the default branch replaces it with the
    	// framework's answer.
    	boolean result = true;
    	Intent intent;
    	switch (item.getItemId()) {
    		case R.id.main_menu_setup:
    			Log.i("MobDes", "Меню. Настройка");
    			intent = new Intent(MainActivity.this, Preferences.class);
    			startActivity(intent);
    			break;
    		case R.id.main_menu_shablons:
    			Log.i("MobDes", "Меню. Настройка шаблонов");
    			intent = new Intent(MainActivity.this, Shablons_Activity.class);
    			startActivity(intent);
    			break;
    		case R.id.main_menu_about:
    			Log.i("MobDes", "Меню. О программе");
    			// The about dialog is built and shown each time this item is chosen, rather than
    			// through showDialog; its single button only closes it.
    			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("О программе")
                .setMessage("Программа для замерщиков окон\n" +
                		"Версия 1.2\n" +
                		"(с) Acme (2011-2012)\n" +
                		"Email: inbox@acme.example\n" +
                		"Skype: acme.example\n" +
                		"Phone: +7 0000 000 000\n" +
                		"Site: www.acme.example")    
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
    			
    			break;
    		
    		default:
    			Log.i("MobDes", "Меню. Не обработано");
    			// Unknown item ids are passed to the base class, which decides whether they count
    			// as handled.
    			result = super.onOptionsItemSelected(item);
    	}
    	return result;
    }
    @Override 
    public void onOptionsMenuClosed(Menu menu) { 
    	    	
    	Log.i("MobDes", "Меню. Закрыто");
    } 
  
    // Restore preferences 
    private void getPrefs() { 
    	    	
    	Log.i("MobDes", "Чтение настроек");
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	ApplicationRepository.shablons_profil = prefs.getString("shablons_profil", "");
    	ApplicationRepository.shablons_podokon = prefs.getString("shablons_podokon", "");
    	ApplicationRepository.shablons_sliv = prefs.getString("shablons_sliv", "");
    	ApplicationRepository.shablons_out_otkos = prefs.getString("shablons_out_otkos", "");
    	ApplicationRepository.shablons_in_otkos = prefs.getString("shablons_in_otkos", "");
    	((TextView) findViewById(R.id.textView_data_master_name_value)).setText(
    			prefs.getString("PrefMasterName", getString(R.string.data_undefined)));
    }
	@Override
	protected void onResume() {
		super.onResume();
		getPrefs();

		Log.e("MobDes", " < onResume > ");
		Log.e("MobDes", " < Adapter: " + mAdapter + " > ");
		if (mAdapter != null) {
			TextView label = (TextView)findViewById(R.id.label_empty);
			// The label is set in both directions here, so it is correct on return even after a
			// delete left it visible.
			if (mAdapter.getCount() > 0){
				label.setVisibility(View.GONE);
			}
			else
			{
				label.setVisibility(View.VISIBLE);
			}

			mAdapter.notifyDataSetChanged();
			// Setting the adapter again, on top of notifyDataSetChanged, rebuilds the list's rows
			// from scratch.
			mListView.setAdapter(mAdapter);
			Log.e("MobDes", " < xLst: " + xLst + " > ");
			if (xLst != null)
				Utility.setListViewHeightBasedOnChildren(xLst);
		}
		
		// vid_oper == 1 asks for the drawing screen to open on return. It is reset to 0 right
		// after startActivity, which returns at once, so the next onResume does not open the
		// drawing screen again.
		if (ApplicationRepository.vid_oper == 1) {		
			Log.w("MobDes", "Чертеж");
			Intent intent_izds = new Intent(MainActivity.this, paint.class);
			startActivity(intent_izds);
			ApplicationRepository.vid_oper = 0;
		}
	}
	
	/**
	 * Returns the full path for lastPDF under pathBackup. mkdirs creates any missing folders
	 * first, and its result is ignored, so a failure to create them surfaces later when the file
	 * is opened.
	 */
	private String getPdfPath() {
	    	File myFile = new File(pathBackup);
	    	myFile.mkdirs();
	    	return myFile.getAbsolutePath() + java.io.File.separator + lastPDF;
	}
        
        // Creates the document; false when it could not be written
	public boolean makeDocument(){
	
	
		Log.i("MobDes", "Начало отправки");
		Document doc = new Document();

		final TextView textView_data_master_name_value = (TextView) findViewById(R.id.textView_data_master_name_value);
		// The master name and the client name are used as typed, with no filtering, so whatever
		// characters they contain go into the file name. An empty client name gives two
		// underscores in a row.
		lastPDF = textView_data_master_name_value.getText().toString();
		final EditText editText_client_name = (EditText) findViewById(R.id.editText_client_name);
	    	lastPDF = lastPDF + "_" + editText_client_name.getText().toString();
	    	// The pattern gives two digits per field joined by underscores, for 17 characters in
	    	// all (12 digits and 5 underscores).
	    	SimpleDateFormat sdf = new SimpleDateFormat("yy_MM_dd_HH_mm_ss");
		currentDate = sdf.format(new Date());
		// The file name is master_client_timestamp, to the second. Two documents for the same
		// master and client made within the same second share a name, and the second overwrites
		// the first.
		lastPDF = lastPDF + "_" + currentDate + ".pdf";
		Log.i("MobDes", "Файл " + lastPDF);
		
	    	
	    	
		
		// Declared outside the try so the catch block can close the stream when a later step
		// fails.
		FileOutputStream pdfOut = null;
		try {
			
	            String path = getPdfPath();
	            Log.i("MobDes", "My PDF Path : " + path);
	            pdfOut = new FileOutputStream(path);
	            // The writer must be attached before doc.open; content added to doc is then
	            // written to pdfOut.
	            PdfWriter.getInstance(doc, pdfOut);
			Log.i("MobDes", "Файл открыт для записи" );
			doc.open();
			doc.addTitle("list");
			doc.addCreationDate();
			doc.addCreator("MobileDesigner");
			Log.i("MobDes", "Метаданные записаны" );
		
			
			
	    		// The font is loaded from the app's assets with the Unicode IDENTITY_H encoding,
	    		// so the non-Latin labels can be drawn. Failing to load it throws into the outer
	    		// catch, which deletes the file.
	    		BaseFont bFontHeader = BaseFont.createFont("assets/LiberationSans-Regular.ttf", BaseFont.IDENTITY_H, false);
			
			Font fontHeader = new Font(bFontHeader, 16, Font.BOLD | Font.UNDERLINE);
			Font fontHeader2 = new Font(bFontHeader, 12, Font.BOLD);
			Font fontTextBold = new Font(bFontHeader, 11, Font.BOLD);
			Font fontTextItalic = new Font(bFontHeader, 11, Font.ITALIC);
			Font fontTextBI = new Font(bFontHeader, 11, Font.BOLDITALIC);
			Font fontTextLittle = new Font(bFontHeader, 8, Font.NORMAL);
			Font fontText = new Font(bFontHeader, 11, Font.NORMAL);

			Log.i("MobDes", "Шрифты настроены" );

			Paragraph annotation = new Paragraph();
			Log.i("MobDes", "Шапка" );
			annotation.setAlignment(Paragraph.ALIGN_RIGHT);
			// Leading is a fixed 2 points plus 0.5 times the font size, so for the 8-point lines
			// here 2 + 0.5 × 8 = 6 points.
			annotation.setLeading(2, 0.5f);
			annotation.add(new Paragraph("Компания Acme", fontTextLittle));
			annotation.add(new Paragraph("+7 0000 000 000", fontTextLittle));
			annotation.add(new Paragraph("ул. Примерная 1 - 1", fontTextLittle));
			annotation.add(new Paragraph("www.windows-shop.example", fontTextLittle));
			doc.add(annotation);
			Log.i("MobDes", "Шапка создана" );
			
			Paragraph header = new Paragraph();
			header.setAlignment(Paragraph.ALIGN_CENTER);
			header.add(new Paragraph("Замерный лист", fontHeader));
			doc.add(header);
			Log.i("MobDes", "Заголовок создан" );
			
			Paragraph text = new Paragraph();
			text.setAlignment(Paragraph.ALIGN_RIGHT);
			text.add(new Phrase("Мастер: ", fontText));
			text.add(new Phrase(textView_data_master_name_value.getText().toString(), fontTextBI));
			
			doc.add(text);
			// One Paragraph object is reused. After each doc.add its phrases are cleared and the
			// alignment is set again before the next line is built.
			text.clear();
			text.setAlignment(Paragraph.ALIGN_LEFT);
			text.add(new Phrase("Заказчик ", fontText));
			text.add(new Phrase(editText_client_name.getText().toString(), fontTextBI));
			doc.add(text);
			text.clear();
			
			text.setAlignment(Paragraph.ALIGN_LEFT);
			final EditText editText_address = (EditText) findViewById(R.id.editText_address);
			text.add(new Phrase("Адрес ", fontText));
			text.add(new Phrase(editText_address.getText().toString(), fontTextBI));
			doc.add(text);
			text.clear();
			
			text.setAlignment(Paragraph.ALIGN_LEFT);
			final EditText editText_info_client = (EditText) findViewById(R.id.editText_info_client);
			text.add(new Phrase("Ориентиры ", fontText));
			text.add(new Phrase(editText_info_client.getText().toString(), fontTextBI));
			doc.add(text);
			Log.i("MobDes", "Общая информация добавлена" );
			
			text.clear();
			
			// Adds a paragraph holding a single space, which becomes a blank spacer line once
			// added to the document.
			addEmptyLine(text, 1);
			doc.add(text);

			
			
			// A three-column row. Each cell holds a nested two-column table: dates and times, then
			// the five yes/no options, then the numbered glazing rows.
			PdfPTable mainTable = new PdfPTable(3);
			mainTable.setWidthPercentage(100);	
			
			Log.i("MobDes", "Главная таблица создана" );
			

			
			
			// Label cells have NO_BORDER and value cells keep the default border, so each value
			// prints as a framed box. The structure type and the installation date and time boxes
			// are left empty.
			PdfPTable table1 = new PdfPTable(2);
			
			Log.i("MobDes", "Первая таблица 1" );
			PdfPCell cell_type_struct = new PdfPCell(new Phrase(getString(R.string.data_type_structure_title), fontText));
			
			cell_type_struct.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_type_struct.setUseBorderPadding(true);
			cell_type_struct.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell_type_struct);	
	
			Log.i("MobDes", "Первая таблица 2" );
			PdfPCell cell_type_struct_v = new PdfPCell(new Phrase("", fontText));
			cell_type_struct_v.setUseBorderPadding(true);
			table1.addCell(cell_type_struct_v);
			
			Log.i("MobDes", "Первая таблица 3" );
			PdfPCell cell_date_met = new PdfPCell(new Phrase(getString(R.string.data_date_of_metering), fontText));
			cell_date_met.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_date_met.setUseBorderPadding(true);
			cell_date_met.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell_date_met);
			
			Log.i("MobDes", "Первая таблица 4" );
			DatePicker dp = (DatePicker)findViewById(R.id.datePicker_date_of_metering);	
			// DatePicker months are zero-based
			PdfPCell cell_date_met_v = new PdfPCell(new Phrase(Integer.toString(dp.getDayOfMonth()) + "." + Integer.toString(dp.getMonth() + 1) + "." +  Integer.toString(dp.getYear()), fontText));
			cell_date_met_v.setUseBorderPadding(true);
			table1.addCell(cell_date_met_v);
			
			
			Log.i("MobDes", "Первая таблица 5" );
			PdfPCell cell_time_met = new PdfPCell(new Phrase(getString(R.string.data_time_of_metering), fontText));
			cell_time_met.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_time_met.setUseBorderPadding(true);
			cell_time_met.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell_time_met);
			
			Log.i("MobDes", "Первая таблица 6" );
			TimePicker tp = (TimePicker)findViewById(R.id.timePicker_time_of_metering);	
			// getCurrentHour is 0–23 and both numbers are printed as plain integers, so 9 hours 5
			// minutes prints as "9:5".
			PdfPCell cell_time_met_v = new PdfPCell(new Phrase(Integer.toString(tp.getCurrentHour()) + ":" + Integer.toString(tp.getCurrentMinute()), fontText));
			cell_time_met_v.setUseBorderPadding(true);
			table1.addCell(cell_time_met_v);
			
			Log.i("MobDes", "Первая таблица 7" );
			PdfPCell cell_date_inst = new PdfPCell(new Phrase(getString(R.string.data_date_installed), fontText));
			cell_date_inst.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_date_inst.setUseBorderPadding(true);
			cell_date_inst.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell_date_inst);
			
			Log.i("MobDes", "Первая таблица 8" );
			PdfPCell cell_date_inst_v = new PdfPCell(new Phrase("", fontText));
			cell_date_inst_v.setUseBorderPadding(true);
			table1.addCell(cell_date_inst_v);
			
			
			Log.i("MobDes", "Первая таблица 9" );
			PdfPCell cell_time_inst = new PdfPCell(new Phrase(getString(R.string.data_time_installed), fontText));
			cell_time_inst.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_time_inst.setUseBorderPadding(true);
			cell_time_inst.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell_time_inst);
			
			Log.i("MobDes", "Первая таблица 10" );
			PdfPCell cell_time_inst_v = new PdfPCell(new Phrase("", fontText));
			cell_time_inst_v.setUseBorderPadding(true);
			table1.addCell(cell_time_inst_v);
			
			Log.i("MobDes", "Первая таблица 11" );
			PdfPCell cell_t1 = new PdfPCell(new Paragraph());
			
			table1.setWidthPercentage(100);	
			
			// The inner table goes into a borderless cell of mainTable. With width 100 percent it
			// fills that third of the page.
			cell_t1.addElement(table1);
		        cell_t1.setBorder(Rectangle.NO_BORDER);
			cell_t1.setHorizontalAlignment(Element.ALIGN_CENTER);
	
			mainTable.addCell(cell_t1);
			Log.i("MobDes", "Первая таблица создана" );
			

			
			
			PdfPTable table2 = new PdfPTable(2);
			
			PdfPCell cell_delivery = new PdfPCell(new Phrase(getString(R.string.data_delivery), fontText));
			cell_delivery.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_delivery.setUseBorderPadding(true);
			cell_delivery.setBorder(Rectangle.NO_BORDER);
			table2.addCell(cell_delivery);
			Log.i("MobDes", "Вторая таблица создана" );
			
			PdfPCell cell_delivery_v;
			// The yes and no texts are read once and shared by the five checkbox cells below.
			final String sdata_check_yes = getString(R.string.data_check_yes);
			final String sdata_check_no = getString(R.string.data_check_no);
			
			final CheckBox checkBox_data_delivery = (CheckBox) findViewById(R.id.checkBox_data_delivery);
        		
        		// Each checkbox becomes the yes or no text as it is at the moment of export.
        		if (checkBox_data_delivery.isChecked()) {
            			cell_delivery_v = new PdfPCell(new Phrase(sdata_check_yes, fontText));
	        	}
			else
	        		cell_delivery_v = new PdfPCell(new Phrase(sdata_check_no, fontText));
			cell_delivery_v.setUseBorderPadding(true);
			table2.addCell(cell_delivery_v);
			
			PdfPCell cell_upld = new PdfPCell(new Phrase(getString(R.string.data_uploading), fontText));
			cell_upld.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_upld.setUseBorderPadding(true);
			cell_upld.setBorder(Rectangle.NO_BORDER);
			table2.addCell(cell_upld);
					
			PdfPCell cell_upld_v;
			final CheckBox checkBox_data_uploading = (CheckBox) findViewById(R.id.checkBox_data_uploading);
		
	        	if (checkBox_data_uploading.isChecked()) {
	        		cell_upld_v = new PdfPCell(new Phrase(sdata_check_yes, fontText));
	        	}
			else
	        		cell_upld_v = new PdfPCell(new Phrase(sdata_check_no, fontText));
			cell_upld_v.setUseBorderPadding(true);
			table2.addCell(cell_upld_v);
			
			
			PdfPCell cell_dism = new PdfPCell(new Phrase(getString(R.string.data_dismantling), fontText));
			cell_dism.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_dism.setUseBorderPadding(true);
			cell_dism.setBorder(Rectangle.NO_BORDER);
			table2.addCell(cell_dism);
			
			PdfPCell cell_dism_v;			
        		final CheckBox checkBox_data_dismantling = (CheckBox) findViewById(R.id.checkBox_data_dismantling);
		
        		if (checkBox_data_dismantling.isChecked()) {
        			cell_dism_v = new PdfPCell(new Phrase(sdata_check_yes, fontText));
        		}
	        	else
        			cell_dism_v = new PdfPCell(new Phrase(sdata_check_no, fontText));
			cell_dism_v.setUseBorderPadding(true);
			table2.addCell(cell_dism_v);
			
			
			PdfPCell cell_apartment = new PdfPCell(new Phrase(getString(R.string.data_rise_apartment), fontText));
			cell_apartment.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_apartment.setUseBorderPadding(true);
			cell_apartment.setBorder(Rectangle.NO_BORDER);
			table2.addCell(cell_apartment);
			
			PdfPCell cell_apartment_v;			
			final CheckBox checkBox_data_rise_apartment = (CheckBox) findViewById(R.id.checkBox_data_rise_apartment);
		
			if (checkBox_data_rise_apartment.isChecked()) {
				cell_apartment_v = new PdfPCell(new Phrase(sdata_check_yes, fontText));
			}
		        else
				cell_apartment_v = new PdfPCell(new Phrase(sdata_check_no, fontText));
			cell_apartment_v.setUseBorderPadding(true);
			table2.addCell(cell_apartment_v);
			
			PdfPCell cell_inst = new PdfPCell(new Phrase(getString(R.string.data_installation), fontText));
			cell_inst.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_inst.setUseBorderPadding(true);
			cell_inst.setBorder(Rectangle.NO_BORDER);
			table2.addCell(cell_inst);
			
			PdfPCell cell_inst_v;			
			final CheckBox checkBox_data_installation = (CheckBox) findViewById(R.id.checkBox_data_installation);
		
			if (checkBox_data_installation.isChecked()) {
				cell_inst_v = new PdfPCell(new Phrase(sdata_check_yes, fontText));
			}
		        	else
				cell_inst_v = new PdfPCell(new Phrase(sdata_check_no, fontText));
			cell_inst_v.setUseBorderPadding(true);
			table2.addCell(cell_inst_v);
			
			table2.setWidthPercentage(100);	
			
			PdfPCell cell_t2 = new PdfPCell(new Paragraph());
			
			cell_t2.addElement(table2);
	        	

			cell_t2.setBorder(Rectangle.NO_BORDER);
			cell_t2.setHorizontalAlignment(Element.ALIGN_CENTER);
			
			
			mainTable.addCell(cell_t2);
			
			
			

			// A header row with a blank label and the glazing type title, then rows numbered 1 to
			// 4 whose value cells are empty boxes.
			PdfPTable table3 = new PdfPTable(2);
			
			PdfPCell cell1 = new PdfPCell(new Phrase(""));
			cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell1.setUseBorderPadding(true);
			cell1.setBorder(Rectangle.NO_BORDER);
			table3.addCell(cell1);
			
			PdfPCell cell_type_of_glazing1 = new PdfPCell(new Phrase(getString(R.string.data_type_of_glazing), fontText));
			cell_type_of_glazing1.setUseBorderPadding(true);
			table3.addCell(cell_type_of_glazing1);
			
			PdfPCell cell2 = new PdfPCell(new Phrase("1", fontText));
			cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell2.setUseBorderPadding(true);
			cell2.setBorder(Rectangle.NO_BORDER);
			table3.addCell(cell2);
			
			PdfPCell cell_type_of_glazing2 = new PdfPCell(new Phrase("", fontText));
			cell_type_of_glazing2.setUseBorderPadding(true);
			table3.addCell(cell_type_of_glazing2);
			
			PdfPCell cell3 = new PdfPCell(new Phrase("2", fontText));
			cell3.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell3.setUseBorderPadding(true);
			cell3.setBorder(Rectangle.NO_BORDER);
			table3.addCell(cell3);
			
			PdfPCell cell_type_of_glazing3 = new PdfPCell(new Phrase("", fontText));
			cell_type_of_glazing3.setUseBorderPadding(true);
			table3.addCell(cell_type_of_glazing3);
			
			PdfPCell cell4 = new PdfPCell(new Phrase("3", fontText));
			cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell4.setUseBorderPadding(true);
			cell4.setBorder(Rectangle.NO_BORDER);
			table3.addCell(cell4);
			
			PdfPCell cell_type_of_glazing4 = new PdfPCell(new Phrase("", fontText));
			cell_type_of_glazing4.setUseBorderPadding(true);
			table3.addCell(cell_type_of_glazing4);
			
			PdfPCell cell5 = new PdfPCell(new Phrase("4", fontText));
			cell5.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell5.setUseBorderPadding(true);
			cell5.setBorder(Rectangle.NO_BORDER);
			table3.addCell(cell5);
			
			PdfPCell cell_type_of_glazing5 = new PdfPCell(new Phrase("", fontText));
			cell_type_of_glazing5.setUseBorderPadding(true);
			table3.addCell(cell_type_of_glazing5);
			
			table3.setWidthPercentage(100);	
			
			PdfPCell cell_t3 = new PdfPCell(new Paragraph());
			
			cell_t3.addElement(table3);
	        	cell_t3.setBorder(Rectangle.NO_BORDER);
			cell_t3.setHorizontalAlignment(Element.ALIGN_CENTER);
			mainTable.addCell(cell_t3);
			
			
			Log.i("MobDes", "Готовность к добавлению документа" );
			doc.add(mainTable);
			Log.i("MobDes", "Документ добавлен" );
			text.clear();
			
			addEmptyLine(text, 1);
			doc.add(text);
			

			// Two columns per item: an image table on the left and a text table on the right,
			// followed by a row of two empty cells as a gap. Each item therefore adds two rows.
			// With no items, the table is added with no rows.
			PdfPTable constructTable = new PdfPTable(2);
			constructTable.setWidthPercentage(100);
			Log.i("MobDes", "Изделия" );
			for (int i = 0; i < ApplicationRepository.arr_doc_acc_cnt.size(); i++)
			{
				Log.i("MobDes", "Изделие " + String.valueOf(i + 1) );
				PdfPTable tableImg = new PdfPTable(1);
				// Items are numbered by their position in the list, from 1, not by their ordno.
				PdfPCell cellForIText = new PdfPCell(new Phrase("№" + Integer.toString(i + 1), fontText));
				cellForIText.setBorder(Rectangle.NO_BORDER);
				cellForIText.setHorizontalAlignment(Element.ALIGN_RIGHT);
				tableImg.addCell(cellForIText);					
	        
				Log.i("MobDes", "Ячейка добавлена" );
				// A failure with one item's picture, such as a null bitmap, is only logged. The
				// item is still written, with its number but without an image.
				try {
					Log.e("MobDes", "IMAGE NAME : " + ApplicationRepository.arr_doc_acc_cnt.get(i).image_name);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The PNG format is lossless, so Android ignores the quality value of 100.
					ApplicationRepository.arr_doc_acc_cnt.get(i).bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
										
					Image img = Image.getInstance(stream.toByteArray());
					// The true flag scales the image to fit the cell width.
					PdfPCell cellForImg = new PdfPCell(img, true);
	        
					cellForImg.setHorizontalAlignment(Element.ALIGN_RIGHT);
					cellForImg.setUseBorderPadding(true);
					cellForImg.setBorder(Rectangle.NO_BORDER);
					tableImg.addCell(cellForImg);					
				}
				catch(Exception e){	
					Log.e("MobDes", e.toString());
				}

				
				Log.i("MobDes", "Картинка загружена" );
				Log.i("MobDes", "Ячейка 2" );
				tableImg.setWidthPercentage(100);
                PdfPCell cell_tImg = new PdfPCell(new Paragraph());				
				cell_tImg.addElement(tableImg);
				constructTable.addCell(cell_tImg);
				
				
				Log.i("MobDes", "Ячейка 3" );
				PdfPTable tableText = new PdfPTable(1);
				// Each item gets a section title and a blank cell, then one line for each of the
				// six text fields. A null field is printed as "null" through string concatenation.
				PdfPCell cellHeader = new PdfPCell(new Phrase(getString(R.string.data_section_title_three), fontHeader2));
				cellHeader.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellHeader);
				
				PdfPCell cellEmpty = new PdfPCell(new Phrase("", fontHeader2));
				cellEmpty.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellEmpty);
				
				
				Log.i("MobDes", "1" );
				PdfPCell cellI1 = new PdfPCell(new Phrase(getString(R.string.data_info_profile) + " " + ApplicationRepository.arr_doc_acc_cnt.get(i).profil_name, fontText));
				cellI1.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI1);
				
				Log.i("MobDes", "2" );
				PdfPCell cellI2 = new PdfPCell(new Phrase(getString(R.string.data_info_windowsill) + " " + ApplicationRepository.arr_doc_acc_cnt.get(i).podok_name, fontText));
				cellI2.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI2);
				
				Log.i("MobDes", "4" );
				PdfPCell cellI4 = new PdfPCell(new Phrase(getString(R.string.data_info_bottom_plums) + " " + ApplicationRepository.arr_doc_acc_cnt.get(i).sliv_name, fontText));
				cellI4.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI4);
				
				Log.i("MobDes", "5" );
				PdfPCell cellI5 = new PdfPCell(new Phrase(getString(R.string.data_info_outer_escarpment) + " " + ApplicationRepository.arr_doc_acc_cnt.get(i).out_otkos_name, fontText));
				cellI5.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI5);
				
				Log.i("MobDes", "6" );
				PdfPCell cellI6 = new PdfPCell(new Phrase(getString(R.string.data_info_inner_escarpment) + " " + ApplicationRepository.arr_doc_acc_cnt.get(i).in_otkos_name, fontText));
				cellI6.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI6);
				
				Log.i("MobDes", "12" );
				PdfPCell cellI12 = new PdfPCell(new Phrase(getString(R.string.data_info_annotation) + " " + ApplicationRepository.arr_doc_acc_cnt.get(i).prim, fontText));
				cellI12.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI12);
				
				Log.i("MobDes", "13" );
				tableImg.setWidthPercentage(100);
                		tableText.setWidthPercentage(100);
                
                		
				PdfPCell cell_tText = new PdfPCell(new Paragraph());
				cell_tText.addElement(tableText);
				cell_tText.setBorder(Rectangle.NO_BORDER);
			
				constructTable.addCell(cell_tText);	
				// cellEmpty, built above for tableText, is added twice more to fill the gap row
				// under the item.
				constructTable.addCell(cellEmpty);
				constructTable.addCell(cellEmpty);

				Log.i("MobDes", "Изделие сохранено в документ" );
				
			
			}

			// doc.close finishes the PDF and, with the writer's default settings, also closes
			// pdfOut.
			doc.add(constructTable);

			doc.close();
					 	
			// The toast is shown and true returned only when every step above has succeeded.
			Toast.makeText(this, getString(R.string.toast_save_done), Toast.LENGTH_SHORT).show();
			Log.i("MobDes", "Документ сформирован" );
			return true;
		} 
		catch (Exception e) {
		
			// Any failure from opening the file through closing the document ends here. lastPDF
			// was set before the try, so the file deleted below is the one this call created, when
			// it got that far.
			Log.e("MobDes", "Ошибка формирования документа");
		    	e.printStackTrace();
			// The unfinished file is closed and removed.
			try {
				// pdfOut is null when the stream itself could not be opened, so there is nothing
				// to close.
				if (pdfOut != null)
					pdfOut.close();
			} catch (Exception closeError) {
				closeError.printStackTrace();
			}
			new File(pathBackup + lastPDF).delete();
			// Returning false stops the send handler before it builds the mail intent.
			return false;
		}
	}   
	/**
	 * Appends number single-space paragraphs as blank lines; zero or a negative number adds
	 * nothing.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
		for (int i = 0; i < number; i++) {
			paragraph.add(new Paragraph(" "));
		}
	}
    /**
     * List adapter over the shared item list. The inner class uses no data of its own besides the
     * inflater, so the row count and content always match arr_doc_acc_cnt at the time of the call.
     */
    public class myAdapterPred extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		public myAdapterPred(Context ctx) {
			mLayoutInflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return ApplicationRepository.arr_doc_acc_cnt.size();
		}
	    /**
	     * Returns the position itself rather than the item.
	     */
	    public Object getItem(int position) {
	        return position;
	    }
	    public long getItemId(int position) {
	        return position;
	    }
	    /**
	     * Gives the image_name of the item at that position; it is a separate method, not an
	     * override of Context.getString.
	     */
	    public String getString(int position) {
		return ApplicationRepository.arr_doc_acc_cnt.get(position).image_name;
	    }
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("MobDes", "Получение информации об изделии. Начало " + String.valueOf(position) );
			// A recycled row is reused, and a new one is inflated only when none is given. For
			// that reason every field of the row is set on each call, the image included.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_doc_acc_cnt,	null);				
	        }
			
			// Each non-empty field adds a labelled line, and every field after the profile starts
			// with a newline. If only the windowsill name is set, the text begins with a line
			// break.
			String str_details = "";
			if (ApplicationRepository.arr_doc_acc_cnt.get(position).profil_name != null && ApplicationRepository.arr_doc_acc_cnt.get(position).profil_name.equals("") == false) {
				str_details = "Профиль: " + ApplicationRepository.arr_doc_acc_cnt.get(position).profil_name; 				
			}
			if (ApplicationRepository.arr_doc_acc_cnt.get(position).podok_name != null && ApplicationRepository.arr_doc_acc_cnt.get(position).podok_name.equals("") == false) {
				str_details = str_details +  "\nПодоконник: " + ApplicationRepository.arr_doc_acc_cnt.get(position).podok_name; 				
			}
			if (ApplicationRepository.arr_doc_acc_cnt.get(position).sliv_name != null && ApplicationRepository.arr_doc_acc_cnt.get(position).sliv_name.equals("") == false) {
				str_details = str_details +  "\nСлив: " + ApplicationRepository.arr_doc_acc_cnt.get(position).sliv_name; 				
			}
			if (ApplicationRepository.arr_doc_acc_cnt.get(position).out_otkos_name != null && ApplicationRepository.arr_doc_acc_cnt.get(position).out_otkos_name.equals("") == false) {
				str_details = str_details +  "\nНаружный откос: " + ApplicationRepository.arr_doc_acc_cnt.get(position).out_otkos_name; 				
			}
			if (ApplicationRepository.arr_doc_acc_cnt.get(position).in_otkos_name != null && ApplicationRepository.arr_doc_acc_cnt.get(position).in_otkos_name.equals("") == false) {
				str_details = str_details +  "\nВнутренний откос: " + ApplicationRepository.arr_doc_acc_cnt.get(position).in_otkos_name; 				
			}
			if (ApplicationRepository.arr_doc_acc_cnt.get(position).prim != null && ApplicationRepository.arr_doc_acc_cnt.get(position).prim.equals("") == false) {
				str_details = str_details +  "\nПримечание: " + ApplicationRepository.arr_doc_acc_cnt.get(position).prim; 				
			}
			
			TextView Details_name = (TextView)convertView.findViewById(R.id.item_doc_acc_cnt_details);
			Details_name.setText(str_details);
			
			TextView Ordno_name = (TextView)convertView.findViewById(R.id.item_doc_acc_cnt_ordno);
			// The delete and modify handlers find the item again by comparing this ordno text with
			// String.valueOf(ordno).
			Ordno_name.setText(String.valueOf(ApplicationRepository.arr_doc_acc_cnt.get(position).ordno));	

			// Items without a bitmap clear the image view, so a recycled row does not show another
			// item's picture.
			if (ApplicationRepository.arr_doc_acc_cnt.get(position).bm != null) {
				ImageView mImageW = (ImageView) convertView.findViewById(R.id.widget44);
				mImageW.setImageBitmap(ApplicationRepository.arr_doc_acc_cnt.get(position).bm);    		
			} else {
				// A reused row keeps no picture of another item.
				((ImageView) convertView.findViewById(R.id.widget44)).setImageBitmap(null);
			}
			
			Log.i("MobDes", "Получение информации об изделии. Конец " + String.valueOf(position) );
			return convertView;	

		}        	          
		
    }
    
}
