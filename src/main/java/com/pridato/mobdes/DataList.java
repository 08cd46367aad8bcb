/*
 * Runs a three-step order form for measuring window constructions and turns it into a PDF
 * measurement sheet. onCreate wires the buttons. Next and Back move dataListState between the
 * general-info section and the constructions list. The add buttons show a detail form, pair it
 * with the bitmap in pathTmp/tmp_send.png, and append a ModulTemplate row to lConstructionsList.
 * On the constructions step, Next calls makeDocument, which rebuilds the sheet from the current
 * widgets and those rows and writes it to pathBackup. If the file was written, the activity offers
 * it by mail. The activity must be hosted in a TabActivity, because several handlers switch to its
 * tab 1.
 */
package com.pridato.mobdes;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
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

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DataList extends Activity{

	// константы
	public static final String pathAppData = "/mnt/sdcard/mobile_designer/";
	/**
	 * Scratch folder; tmp_send.png here is the image the add and gallery buttons read, and
	 * makeDocument writes numbered save<i>.png files here.
	 */
	public static final String pathTmp = pathAppData + "tmp/";
	/**
	 * Finished PDFs are written here, and the mail intent attaches them from here.
	 */
	public static final String pathBackup = pathAppData + "backup/";
	
	// значения для шага оформления заказа (какие слои отображать)
	public enum DataListState {generalInfo, constructions, send}
	
	// внутренние переменные
	public DataListState dataListState = DataListState.generalInfo;
	
	// общая информация по изделиям
	public LinearLayout lmodulInfo;
	
	// хранилище модулей
	public LinearLayout lConstructionsList;
	/**
	 * Row of control buttons shown with the detail form by bAdd and hidden again after a module is
	 * added.
	 */
	public TableLayout lmodulInfoDetail;
	/**
	 * Kept equal to the number of ModulTemplate children in lConstructionsList: incremented per
	 * added row and reduced by the number removed. makeDocument indexes children
	 * 0..counterModules-1 with it, so the two must not drift apart.
	 */
	public int counterModules = 0;
	/**
	 * Shows counterModules as text; every change to the counter is written back here.
	 */
	public TextView tvCounterModules;
	
	// кнопки добавления информации об изделиях
	public ImageButton bAdd;
	public ImageButton bDel;
	public ImageButton bWorkflow;
	public ImageButton bGallery;
	
	// массив указателей на модули
	public ArrayList<DataModul> arrayDataModul;
	
	/**
	 * Declared but not assigned anywhere in this class.
	 */
	public String sNameModul;
	

	/**
	 * Builds the UI state, attaches every click handler, then creates the folders. arrayDataModul
	 * is created last, which works because the handlers that use it can only run after onCreate
	 * returns.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView and every findViewById, which all depend on the inflated
        // R.layout.data.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data);
        
        // получение значений по умолчанию
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        
        ((TextView)findViewById(R.id.textView_data_master_name_value)).setText(
        		prefs.getString("PrefMasterName", getString(R.string.data_undefined)));
        
        // инициализация спинера со значениями типа конструкции
        Spinner s = (Spinner) findViewById(R.id.spinner_type_structure);
        // Spinner choices come from the string-array resource, so the type-of-structure text in
        // the PDF is whatever item of that array is selected.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.data_type_structure_spinner, android.R.layout.simple_spinner_item);

        // The dropdown uses the platform dropdown row layout; the closed spinner uses
        // simple_spinner_item.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
        
        // инициализация часов
        ((TimePicker)findViewById(R.id.timePicker_time_of_metering)).setIs24HourView(true);

        ((LinearLayout)findViewById(R.id.layout_data_section_one)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.layout_data_section_two)).setVisibility(View.GONE);
        
        
        // добавление/управление изделиями
        lmodulInfo = (LinearLayout) findViewById(R.id.layout_data_section_detail_info);
        // The detail form starts hidden; only bAdd reveals it, and each step change hides it
        // again.
        lmodulInfo.setVisibility(View.GONE);
        
        // Cached because the delete and add handlers rewrite it after every change to
        // counterModules.
        tvCounterModules = (TextView)findViewById(R.id.textView_constructions_counter_value);
        
        lConstructionsList = (LinearLayout)findViewById(R.id.linearLayout_constructions_list);        
        // Grabbed once here so bAdd and the Add button can toggle it together with lmodulInfo.
        lmodulInfoDetail = (TableLayout)findViewById(R.id.tableLayout_control_buttons);
        
        // Opens the module detail form by hiding both step sections, so only the form and its
        // buttons remain on screen.
        bAdd = (ImageButton)findViewById(R.id.imageButton_modul_add);
        bAdd.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// отобразить интерфейс с добавлением деталей к изделию
        		((LinearLayout)findViewById(R.id.layout_data_section_one)).setVisibility(View.GONE);
        		((LinearLayout)findViewById(R.id.layout_data_section_two)).setVisibility(View.GONE);
        		// Both the form and its button row must be made visible; the Add handler hides
        		// both again.
        		lmodulInfo.setVisibility(View.VISIBLE);
        		lmodulInfoDetail.setVisibility(View.VISIBLE);
        	}
        });
        
        // Deletes the rows whose ModulTemplate.selected flag is set and lowers the counter by the
        // number removed. For example, with 3 rows of which 2 are selected, the counter ends at 1.
        bDel = (ImageButton)findViewById(R.id.imageButton_modul_del);
        bDel.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		
        		// With no modules there is nothing to scan, so the handler does nothing.
        		if(counterModules > 0){
        			// удаление выбранных изделий
        			ArrayList<View> tmpArr = new ArrayList<View>();
        			// Selected rows are collected first and removed afterwards. Removing inside
        			// this index loop would shift later children down and skip the one after each
        			// removed row.
        			for (int i = 0; i < lConstructionsList.getChildCount(); ++i){
        				// Every child of lConstructionsList is assumed to be a ModulTemplate; any
        				// other view type added to this layout would make the cast throw.
        				if(((ModulTemplate)lConstructionsList.getChildAt(i)).selected){
        					tmpArr.add(lConstructionsList.getChildAt(i));
        				}
        			}
        			
        			// удаление из списка изделий на экране
        			for (View item : tmpArr){
        				// Only the on-screen row is removed; the DataModul objects already
        				// appended to arrayDataModul stay in that list.
        				lConstructionsList.removeView(item);
        			}
        			
        			// Subtracting the removed count keeps counterModules equal to the child count
        			// that makeDocument relies on.
        			counterModules -= tmpArr.size();
        			tvCounterModules.setText(Integer.toString(counterModules));
        		}
        	}
        });        

        
        // Switches the hosting TabActivity to its tab 1; getParent must be that TabActivity or the
        // cast throws.
        bWorkflow = (ImageButton)findViewById(R.id.imageButton_modul_workflow);
        bWorkflow.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// переход на вкладку с холстом для изображения конструкции.
        		Log.w("MobDes", "Запуск холста");
        		((TabActivity)getParent()).getTabHost().setCurrentTab(1);
        	}
        });
        
        // Previews tmp_send.png in imageview_modul, or jumps to tab 1 with a toast when the file
        // is absent.
        bGallery = (ImageButton)findViewById(R.id.imageButton_modul_gallery);
        bGallery.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v){
        		// загружает временный файл в окно построения.
        		File tmp_bitmap = new File(pathTmp + "tmp_send.png");
        		// Only existence is checked here; the Add button additionally treats an
        		// undecodable file as missing.
        		if(!tmp_bitmap.exists()){
        			((TabActivity)getParent()).getTabHost().setCurrentTab(1);
        			Toast.makeText(DataList.this, getString(R.string.send_file_not_found), Toast.LENGTH_SHORT).show();
        		}else{
	        		// The file is decoded at full size for the preview; only the Add button scales
	        		// it.
	        		Bitmap tmpBitmap = BitmapFactory.decodeFile(pathTmp + "tmp_send.png");
	        		ImageView tmpIView = (ImageView)findViewById(R.id.imageview_modul);
	        		tmpIView.setImageBitmap(tmpBitmap);
	        		tmpIView.setVisibility(View.VISIBLE);
	        		// CENTER_CROP fills the view and crops whichever side overflows, keeping the
	        		// aspect ratio.
	        		tmpIView.setScaleType(ScaleType.CENTER_CROP);
        		}
        	}
        });
        
        
    	// !!! работа с кнопками режима
        // обработчики нажатий на кнопки
		Button bDataNext = (Button) findViewById(R.id.button_data_next);
		// Advances the step machine. From generalInfo it shows section two and moves to
		// constructions. From constructions it builds the PDF, returns to generalInfo and, if the
		// file was saved, opens a mail chooser with it attached.
		bDataNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Read on each click, so a changed PrefToEmail preference applies to the next send
				// without restarting the activity.
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				
				
				// The send case only reassigns the same value; no handler in this class sets
				// dataListState to send.
				switch (dataListState) {
				// Moving to the constructions list hides the detail form as well, in case bAdd
				// left it open.
				case generalInfo:

			        ((LinearLayout)findViewById(R.id.layout_data_section_one)).setVisibility(View.GONE);
			        ((LinearLayout)findViewById(R.id.layout_data_section_two)).setVisibility(View.VISIBLE);
			        lmodulInfo.setVisibility(View.GONE);

					// The next Next click will take the constructions branch and build the
					// document.
					dataListState = DataListState.constructions;
					break;

				// All sections are hidden while makeDocument runs; it reads the widgets directly,
				// so hidden views still supply their values.
				case constructions:
					((LinearLayout)findViewById(R.id.layout_data_section_one)).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.layout_data_section_two)).setVisibility(View.GONE);
					lmodulInfo.setVisibility(View.GONE);
					
					// формирование pdf, затем возврат к первому шагу
					boolean documentSaved = makeDocument();
					
					// The form is reset to the first step whatever the outcome, so a failed save
					// also lands back on general info.
					dataListState = DataListState.generalInfo;
					((LinearLayout)findViewById(R.id.layout_data_section_one)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.layout_data_section_two)).setVisibility(View.GONE);
					lmodulInfo.setVisibility(View.GONE);
					// A document that could not be written is not offered by mail.
					if(!documentSaved)
						break;
					
					// ACTION_SEND with an application/pdf type lets the chooser list apps that
					// accept a PDF attachment.
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("application/pdf");
					
					// The recipient comes from the PrefToEmail preference, with a fixed default
					// address when it is unset.
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { prefs.getString("PrefToEmail", "support@vendor.example") });
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "List");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							"see attach");	
					// lastPDF was set by the makeDocument call above, so this points at the file
					// just written in pathBackup.
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri
							.fromFile(new File(pathBackup + lastPDF)));
					
					// createChooser makes the system show an app picker instead of sending
					// straight to a default handler.
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
					
					break;

				case send:
					dataListState = DataListState.send;
					break;
				default:
					break;
				}
			}
		});

		// Steps backwards: constructions returns to section one, send returns to section two, and
		// generalInfo stays put.
		Button bDataBack = (Button) findViewById(R.id.button_data_back);
		bDataBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (dataListState) {
				// Already at the first step, so the state is reassigned unchanged and the views
				// are left as they are.
				case generalInfo:
					dataListState = DataListState.generalInfo;
					break;

				// Going back from the list also hides the detail form, matching what Next does
				// when it enters this step.
				case constructions:
					((LinearLayout)findViewById(R.id.layout_data_section_one)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.layout_data_section_two)).setVisibility(View.GONE);
					lmodulInfo.setVisibility(View.GONE);
					dataListState = DataListState.generalInfo;
					break;

				// Going back from send reopens the constructions list.
				case send:
					((LinearLayout)findViewById(R.id.layout_data_section_one)).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.layout_data_section_two)).setVisibility(View.VISIBLE);
					dataListState = DataListState.constructions;
					break;
				default:
					break;
				}
			}
		});
		
		//кнопка ДОБАВИТЬ на панели доб. модулей
		Button buttonAdd = (Button)findViewById(R.id.button_data_add);
		// Saves the detail form as a new module. It reads tmp_send.png into a DataModul, copies
		// the nine text fields, adds a ModulTemplate row, raises the counter and returns to the
		// constructions list.
		buttonAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// добавление информации по модулю.
				DataModul tmpDM = new DataModul();
				
				// изображение берется из временного файла
				tmpDM.urlBmp = pathTmp + "tmp_send.png";
				// With no picture sent from the canvas yet (decodeFile returns null), the user is sent
				// there first, as by the gallery button. The result is always 150 by 150, whatever the
				// source aspect ratio.
				Bitmap tmpBitmap = BitmapFactory.decodeFile(pathTmp + "tmp_send.png");
				// On null the handler returns early, so no DataModul is added and the counter
				// stays unchanged.
				if(tmpBitmap == null){
					((TabActivity)getParent()).getTabHost().setCurrentTab(1);
					Toast.makeText(DataList.this, getString(R.string.send_file_not_found), Toast.LENGTH_SHORT).show();
					return;
				}
				// The filter flag true makes the scaling smooth the pixels instead of sampling the
				// nearest ones.
				tmpDM.bmp = Bitmap.createScaledBitmap(tmpBitmap, 
						150, 150, true);
				
				// прочитать текст из полей ввода
				tmpDM.profile = ((EditText)findViewById(R.id.editText_info_profile)).getText().toString();
				tmpDM.windowssill = ((EditText)findViewById(R.id.editText_info_windowsill)).getText().toString();
				tmpDM.top_plums = ((EditText)findViewById(R.id.editText_info_top_plums)).getText().toString();
				tmpDM.bottom_plums = ((EditText)findViewById(R.id.editText_info_bottom_plums)).getText().toString();
				tmpDM.outer_escarpment = ((EditText)findViewById(R.id.editText_info_outer_escarpment)).getText().toString();
				tmpDM.inner_escarpment = ((EditText)findViewById(R.id.editText_info_inner_escarpment)).getText().toString();
				tmpDM.decorating_balcony = ((EditText)findViewById(R.id.editText_info_decorating_balcony)).getText().toString();
				tmpDM.handle = ((EditText)findViewById(R.id.editText_info_handle)).getText().toString();
				tmpDM.lock = ((EditText)findViewById(R.id.editText_info_lock)).getText().toString();
				
				// добавление в массив
				arrayDataModul.add(tmpDM);
				
				// графическое представление - добавляем виджет с информацией по модулю
				ModulTemplate modulTemplate = new ModulTemplate(getApplicationContext());
				// The row keeps this DataModul; makeDocument later reads it back through the row's
				// dm field.
				modulTemplate.setDataModul(tmpDM);
				lConstructionsList.addView(modulTemplate);
				
				// Incremented right after addView so that the counter matches the child count.
				counterModules++;
				tvCounterModules.setText(Integer.toString(counterModules));
				
				((LinearLayout)findViewById(R.id.layout_data_section_one)).setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.layout_data_section_two)).setVisibility(View.VISIBLE);
				lmodulInfo.setVisibility(View.GONE);
				// The detail form is hidden, but its fields keep their text, so the next module
				// starts prefilled with these values.
				lmodulInfoDetail.setVisibility(View.GONE);
			}
		});
		
		
		// Проверка и создание папок 
		File tmp;

		// File.mkdir creates only the last path element. The parent pathAppData is therefore made
		// first, and the tmp and backup subfolders after it.
		tmp = new File(pathAppData);
		if(!tmp.exists())
			tmp.mkdir();
		tmp = new File(pathTmp);
		if(!tmp.exists())
			tmp.mkdir();
		tmp = new File(pathBackup);
		if(!tmp.exists())
			tmp.mkdir();
		
		// инициализация массива
		arrayDataModul = new ArrayList<DataModul>();
		
		// Both start empty until makeDocument sets them.
		currentDate = "";
		lastPDF = "";
    }
	
	
	/**
	 * Timestamp part of the last PDF name, in yy_MM_dd_HH_mm_ss form.
	 */
	public String currentDate;
	public String lastPDF; // имя файла последнего pdf документа, для удобства отсылки
	
	/**
	 * Builds the measurement sheet from the current widgets and module rows, and returns whether
	 * the file was written. The sheet has a right-aligned contact block, a title, the master,
	 * client, address and landmark lines, a three-column summary table, and one image-plus-details
	 * block per module. lastPDF holds the file name for the mail step.
	 */
	public boolean makeDocument(){
		Document doc = new Document();
		
		// The name is master_client_timestamp.pdf. With second resolution, two saves for the same
		// master and client within one second get the same name, and FileOutputStream truncates
		// the existing file.
		lastPDF = ((TextView)findViewById(R.id.textView_data_master_name_value)).getText().toString();
		lastPDF += "_" + ((TextView)findViewById(R.id.editText_client_name)).getText().toString();
		currentDate = new SimpleDateFormat("yy_MM_dd_HH_mm_ss").format(new Date());
		lastPDF += "_" + currentDate + ".pdf";

		FileOutputStream pdfOut = null;
		try {
			// The stream is kept in a local outside the try body so the catch block can close it
			// before deleting the partial file.
			pdfOut = new FileOutputStream(pathBackup + lastPDF);
			// The writer must be attached before doc.open; content added before open would not be
			// written.
			PdfWriter.getInstance(doc, pdfOut);
			
			doc.open();
			
			doc.addTitle("list");
			doc.addCreationDate();
			doc.addCreator("MobileDesigner");
			
			// IDENTITY_H is the Unicode horizontal encoding, needed here for the Cyrillic text;
			// the font is not embedded (last argument false).
			BaseFont bFontHeader = BaseFont.createFont("assets/LiberationSans-Regular.ttf", BaseFont.IDENTITY_H, false);
			// All five fonts share one base font and differ only in size and style: 16 bold
			// underlined for the title, 12 bold for module headings, 11 bold italic for entered
			// values, 11 plain for labels, and 8 for the contact block.
			Font fontHeader = new Font(bFontHeader, 16, Font.BOLD | Font.UNDERLINE);
			Font fontHeader2 = new Font(bFontHeader, 12, Font.BOLD);
			Font fontTextBI = new Font(bFontHeader, 11, Font.ITALIC | Font.BOLD);
			Font fontTextLittle = new Font(bFontHeader, 8, Font.NORMAL);
			Font fontText = new Font(bFontHeader, 11, Font.NORMAL);					
			
			Paragraph annotation= new Paragraph();
			annotation.setAlignment(Element.ALIGN_RIGHT);
			// setLeading(fixed, multiplied) gives a line height of 2 plus 0.5 times the font size;
			// for the 8-point contact lines that is 2 + 4 = 6 points, which stacks them tightly.
			annotation.setLeading(2, 0.5f);
			annotation.add(new Paragraph("Компания Example", fontTextLittle));
			annotation.add(new Paragraph("+7 0000 000 000", fontTextLittle));
			annotation.add(new Paragraph("ул. Примерная 1 - 1", fontTextLittle));
			annotation.add(new Paragraph("www.vendor.example", fontTextLittle));
			doc.add(annotation);
			
			Paragraph header = new Paragraph();
			header.setAlignment(Element.ALIGN_CENTER);
			header.add(new Paragraph("Замерный лист", fontHeader));
			doc.add(header);
			
			// Общая информация (мастер, адрес, заказчик)
			Paragraph text = new Paragraph();
			text.setAlignment(Element.ALIGN_RIGHT);
			text.add(new Phrase("Мастер: ", fontText));
			text.add(new Phrase(((TextView)findViewById(R.id.textView_data_master_name_value)).getText().toString(), fontTextBI));
			doc.add(text);
			// One Paragraph object is reused for each line. clear after doc.add empties it so the
			// next label and value do not repeat the previous one.
			text.clear();
			
			text.setAlignment(Element.ALIGN_LEFT);
			text.add(new Phrase("Заказчик ", fontText));
			text.add(new Phrase(((EditText)findViewById(R.id.editText_client_name)).getText().toString(), fontTextBI));
			doc.add(text);
			text.clear();
			
			text.setAlignment(Element.ALIGN_LEFT);
			text.add(new Phrase("Адрес ", fontText));
			text.add(new Phrase(((EditText)findViewById(R.id.editText_address)).getText().toString(), fontTextBI));
			doc.add(text);
			text.clear();
			
			text.setAlignment(Element.ALIGN_LEFT);
			text.add(new Phrase("Ориентиры ", fontText));
			text.add(new Phrase(((EditText)findViewById(R.id.editText_info_client)).getText().toString(), fontTextBI));
			doc.add(text);
			text.clear();
			
			//empty strings
			addEmptyLine(text, 1);
			doc.add(text);
	
			
	        // вывод дополнительной информации по списку (общая)
	        PdfPTable mainTable = new PdfPTable(3);
	        // Three side-by-side cells at full page width. The first holds a nested table of type,
	        // dates and times, the second a table of yes/no service options, and the third a
	        // numbered glazing list.
	        mainTable.setWidthPercentage(100);
	        
			PdfPTable table1 = new PdfPTable(2);
			
			PdfPCell cell_type_struct = new PdfPCell(new Phrase(getString(R.string.data_type_structure_title), fontText));
			cell_type_struct.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_type_struct.setUseBorderPadding(true);        
			cell_type_struct.setBorder(Rectangle.NO_BORDER);
			// In each label/value pair the label cell is right-aligned and borderless, and the
			// value cell keeps its border, so each value shows as a framed box.
			table1.addCell(cell_type_struct);
			
			PdfPCell cell_type_struct_v = new PdfPCell(new Phrase(((Spinner)findViewById(R.id.spinner_type_structure)).getSelectedItem().toString(), fontText));
			cell_type_struct_v.setUseBorderPadding(true);        
			table1.addCell(cell_type_struct_v);
			
			
			PdfPCell cell_date_met = new PdfPCell(new Phrase(getString(R.string.data_date_of_metering), fontText));
			cell_date_met.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_date_met.setUseBorderPadding(true);        
			cell_date_met.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell_date_met);
						
			// месяц в DatePicker считается с нуля
			DatePicker dp = (DatePicker)findViewById(R.id.datePicker_date_of_metering);			
			// DatePicker months are zero-based, so the month index gets +1. Day 5 with month index
			// 2 prints as 5.3 followed by the year; no zero padding is added.
			PdfPCell cell_date_met_v = new PdfPCell(new Phrase(Integer.toString(dp.getDayOfMonth()) + "." 
					+ Integer.toString(dp.getMonth() + 1) + "."
					+ Integer.toString(dp.getYear()), fontText));
			cell_date_met_v.setUseBorderPadding(true);        
			table1.addCell(cell_date_met_v);
			
			PdfPCell cell_time_met = new PdfPCell(new Phrase(getString(R.string.data_time_of_metering), fontText));
			cell_time_met.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_time_met.setUseBorderPadding(true);        
			cell_time_met.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell_time_met);
			
			TimePicker tp = (TimePicker)findViewById(R.id.timePicker_time_of_metering);
			// Hour and minute are printed without padding, so 9 hours and 5 minutes shows as 9:5.
			PdfPCell cell_time_met_v = new PdfPCell(new Phrase(Integer.toString(tp.getCurrentHour()) + ":"
					+ Integer.toString(tp.getCurrentMinute()), fontText));
			cell_time_met_v.setUseBorderPadding(true);        
			table1.addCell(cell_time_met_v);
						
			PdfPCell cell_date_inst = new PdfPCell(new Phrase(getString(R.string.data_date_installed), fontText));
			cell_date_inst.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_date_inst.setUseBorderPadding(true);        
			cell_date_inst.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell_date_inst);
			
			// The installation date and time value cells are created empty, so they appear as
			// blank framed boxes in the document.
			PdfPCell cell_date_inst_v = new PdfPCell(new Phrase("", fontText));
			cell_date_inst_v.setUseBorderPadding(true);        
			table1.addCell(cell_date_inst_v);
			
			PdfPCell cell_time_inst = new PdfPCell(new Phrase(getString(R.string.data_time_installed), fontText));
			cell_time_inst.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_time_inst.setUseBorderPadding(true);        
			cell_time_inst.setBorder(Rectangle.NO_BORDER);
			table1.addCell(cell_time_inst);
			
			PdfPCell cell_time_inst_v = new PdfPCell(new Phrase("", fontText));
			cell_time_inst_v.setUseBorderPadding(true);        
			table1.addCell(cell_time_inst_v);
			
	        PdfPCell cell_t1 = new PdfPCell(new Paragraph());
	        table1.setWidthPercentage(100);
	        cell_t1.addElement(table1);
	        cell_t1.setBorder(Rectangle.NO_BORDER);
	        cell_t1.setHorizontalAlignment(Element.ALIGN_CENTER);
	        mainTable.addCell(cell_t1);			

	        
	        PdfPTable table2 = new PdfPTable(2);
	        PdfPCell cell_delivery = new PdfPCell(new Phrase(getString(R.string.data_delivery), fontText));
	        cell_delivery.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell_delivery.setUseBorderPadding(true);        
	        cell_delivery.setBorder(Rectangle.NO_BORDER);
	        table2.addCell(cell_delivery);
	        
	        // The yes and no strings are fetched once and reused for all five checkbox rows of
	        // table2.
	        final String sdata_check_yes = getString(R.string.data_check_yes);
	        final String sdata_check_no = getString(R.string.data_check_no);
	        
	        PdfPCell cell_delivery_v;
	        // Each service row prints the yes or no string according to its checkbox at the moment
	        // the document is built.
	        if(((CheckBox)findViewById(R.id.checkBox_data_delivery)).isChecked())
				cell_delivery_v = new PdfPCell(new Phrase(sdata_check_yes, fontText));
	        else cell_delivery_v = new PdfPCell(new Phrase(sdata_check_no, fontText));
	        cell_delivery_v.setUseBorderPadding(true);
			table2.addCell(cell_delivery_v);
			
			PdfPCell cell_upld = new PdfPCell(new Phrase(getString(R.string.data_uploading), fontText));
			cell_upld.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_upld.setUseBorderPadding(true);        
			cell_upld.setBorder(Rectangle.NO_BORDER);

			table2.addCell(cell_upld);
			PdfPCell cell_upld_v;
			if(((CheckBox)findViewById(R.id.checkBox_data_uploading)).isChecked())
				cell_upld_v = new PdfPCell(new Phrase(sdata_check_yes, fontText));
		        else cell_upld_v = new PdfPCell(new Phrase(sdata_check_no, fontText));
			cell_upld_v.setUseBorderPadding(true);
			table2.addCell(cell_upld_v);
			
			PdfPCell cell_dism = new PdfPCell(new Phrase(getString(R.string.data_dismantling), fontText));
			cell_dism.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_dism.setUseBorderPadding(true);        
			cell_dism.setBorder(Rectangle.NO_BORDER);
			table2.addCell(cell_dism);
			PdfPCell cell_dism_v;
			if(((CheckBox)findViewById(R.id.checkBox_data_dismantling)).isChecked())
				cell_dism_v = new PdfPCell(new Phrase(sdata_check_yes, fontText));
		        else cell_dism_v = new PdfPCell(new Phrase(sdata_check_no, fontText));
			cell_dism_v.setUseBorderPadding(true);
			table2.addCell(cell_dism_v);
			
			PdfPCell cell_apartment = new PdfPCell(new Phrase(getString(R.string.data_rise_apartment), fontText));
			cell_apartment.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_apartment.setUseBorderPadding(true);        
			cell_apartment.setBorder(Rectangle.NO_BORDER);
			table2.addCell(cell_apartment);
			PdfPCell cell_apartment_v;
			if(((CheckBox)findViewById(R.id.checkBox_data_rise_apartment)).isChecked())
				cell_apartment_v = new PdfPCell(new Phrase(sdata_check_yes, fontText));
		        else cell_apartment_v = new PdfPCell(new Phrase(sdata_check_no, fontText));
			cell_apartment_v.setUseBorderPadding(true);
			table2.addCell(cell_apartment_v);
			
			PdfPCell cell_inst = new PdfPCell(new Phrase(getString(R.string.data_installation), fontText));
			cell_inst.setHorizontalAlignment(Element.ALIGN_RIGHT);
			cell_inst.setUseBorderPadding(true);        
			cell_inst.setBorder(Rectangle.NO_BORDER);
			table2.addCell(cell_inst);
			PdfPCell cell_inst_v;
			if(((CheckBox)findViewById(R.id.checkBox_data_installation)).isChecked())
				cell_inst_v = new PdfPCell(new Phrase(sdata_check_yes, fontText));
		        else cell_inst_v = new PdfPCell(new Phrase(sdata_check_no, fontText));
			cell_inst_v.setUseBorderPadding(true);
			table2.addCell(cell_inst_v);
			
			table2.setWidthPercentage(100);
	        PdfPCell cell_t2 = new PdfPCell(new Paragraph());
	        cell_t2.addElement(table2);
	        cell_t2.setBorder(Rectangle.NO_BORDER);
	        cell_t2.setHorizontalAlignment(Element.ALIGN_CENTER);
	        mainTable.addCell(cell_t2);
	        
	        
	        // третья ячейка - типы остекления
	        PdfPTable table3 = new PdfPTable(2);
	        
	        // Heading row: an empty label cell, then the glazing-type title as a framed cell.
	        PdfPCell cell1 = new PdfPCell(new Phrase(""));
	        cell1.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        cell1.setUseBorderPadding(true);        
	        cell1.setBorder(Rectangle.NO_BORDER);
			table3.addCell(cell1);
	        
			PdfPCell cell_type_of_glazing1 = new PdfPCell(new Phrase(getString(R.string.data_type_of_glazing), fontText));
			cell_type_of_glazing1.setUseBorderPadding(true);
			table3.addCell(cell_type_of_glazing1);
			
			// Rows numbered 1 to 4 each pair a borderless number with an empty framed cell, so the
			// glazing types appear as blank boxes in the document.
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
	        
	        
	        // mainTable gets one cell per column, three in all, so the single row is complete when
	        // added.
	        doc.add(mainTable);
	        
	        // text still holds the earlier spacer line; clearing it first keeps exactly one blank
	        // line here.
	        text.clear();
			addEmptyLine(text, 1);
			doc.add(text);
			
			PdfPTable constructTable = new PdfPTable(2);
			constructTable.setWidthPercentage(100);
			
			// Loops over counterModules and reads each row by index, so the counter must equal the
			// number of ModulTemplate children or getChildAt returns null or misses rows.
			for(int i = 0; i < counterModules; ++i){
				// левая часть - под картинку
				PdfPTable tableImg = new PdfPTable(1);
				
				// The number shown is one-based, so the first module is labelled №1.
				PdfPCell cellForIText = new PdfPCell(new Phrase("№" + Integer.toString(i+1), fontText));
				cellForIText.setBorder(Rectangle.NO_BORDER);
				cellForIText.setHorizontalAlignment(Element.ALIGN_RIGHT);
				tableImg.addCell(cellForIText);

				DataModul dm = ((ModulTemplate)lConstructionsList.getChildAt(i)).dm;
				// paint.saveModul is given the module bitmap and the numbered path save<i>.png,
				// and Image.getInstance reads that same path on the next line; the file must exist
				// there by then.
				paint.saveModul(this, dm.bmp,
						pathTmp+"save"+Integer.toString(i)+".png", false, true);
				// The true flag makes the image scale to fit the cell width instead of keeping its
				// original size.
				PdfPCell cellForImg = new PdfPCell(Image.getInstance(pathTmp+"save"+Integer.toString(i)+".png"), true);
				cellForImg.setBorder(Rectangle.NO_BORDER);
				tableImg.addCell(cellForImg);
				
				tableImg.setWidthPercentage(100);
				PdfPCell cell_tImg = new PdfPCell(new Paragraph());
				cell_tImg.addElement(tableImg);
				constructTable.addCell(cell_tImg);
				
				// правая чась - информация по модулю
				PdfPTable tableText = new PdfPTable(1);
				
				// заголовок блока модуля
				PdfPCell cellHeader = new PdfPCell(new Phrase(getString(R.string.data_section_title_three), fontHeader2));
				cellHeader.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellHeader);
								
				// "пустая ячейка"
				PdfPCell cellEmpty = new PdfPCell(new Phrase("", fontHeader2));
				cellEmpty.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellEmpty);

				// заполняем
				PdfPCell cellI1 = new PdfPCell(new Phrase(getString(R.string.data_info_profile) + " " + dm.profile, fontText));
				cellI1.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI1);
				
				PdfPCell cellI2 = new PdfPCell(new Phrase(getString(R.string.data_info_windowsill) + " " + dm.windowssill, fontText));
				cellI2.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI2);
				
				PdfPCell cellI3 = new PdfPCell(new Phrase(getString(R.string.data_info_top_plums) + " " + dm.top_plums, fontText));
				cellI3.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI3);
								
				PdfPCell cellI4 = new PdfPCell(new Phrase(getString(R.string.data_info_bottom_plums) + " " + dm.bottom_plums, fontText));
				cellI4.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI4);
								
				PdfPCell cellI5 = new PdfPCell(new Phrase(getString(R.string.data_info_outer_escarpment) + " " + dm.outer_escarpment, fontText));
				cellI5.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI5);
								
				PdfPCell cellI6 = new PdfPCell(new Phrase(getString(R.string.data_info_inner_escarpment) + " " + dm.inner_escarpment, fontText));
				cellI6.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI6);
								
				PdfPCell cellI7 = new PdfPCell(new Phrase(getString(R.string.data_info_decorating_balcony) + " " + dm.decorating_balcony, fontText));
				cellI7.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI7);
								
				PdfPCell cellI8 = new PdfPCell(new Phrase(getString(R.string.data_info_handle) + " " + dm.handle, fontText));
				cellI8.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI8);
								
				PdfPCell cellI9 = new PdfPCell(new Phrase(getString(R.string.data_info_lock) + " " + dm.lock, fontText));
				cellI9.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI9);
				
								
				// Closer, advanced and annotation come from the form at build time, so every
				// module in the document shows the same current values for these three lines.
				PdfPCell cellI10 = new PdfPCell(new Phrase(getString(R.string.data_info_closer) + " " + ((EditText)findViewById(R.id.editText_info_closer)).getText().toString(), fontText));
				cellI10.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI10);
								
				PdfPCell cellI11 = new PdfPCell(new Phrase(getString(R.string.data_info_advanced) + " " + ((EditText)findViewById(R.id.editText_info_advanced)).getText().toString(), fontText));
				cellI11.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI11);
				
				PdfPCell cellI12 = new PdfPCell(new Phrase(getString(R.string.data_info_annotation) + " " + ((EditText)findViewById(R.id.editText_info_annotation)).getText().toString(), fontText));
				cellI12.setBorder(Rectangle.NO_BORDER);
				tableText.addCell(cellI12);
				

				
				tableImg.setWidthPercentage(100);
				tableText.setWidthPercentage(100);
				PdfPCell cell_tText = new PdfPCell(new Paragraph());
				cell_tText.addElement(tableText);
				cell_tText.setBorder(Rectangle.NO_BORDER);
				constructTable.addCell(cell_tText);
				
				// Two cells complete an extra row of the two-column table, leaving a blank band
				// between module blocks.
				constructTable.addCell(cellEmpty);
				constructTable.addCell(cellEmpty);
			
			}
			
			// заносим разметку на страницу
			doc.add(constructTable);
			
			// Closing finishes writing the file; the toast appears only when every step succeeded.
			// Any exception is printed, the unfinished file closed and removed, and false returned.
			doc.close();
			// The toast is made with this activity as context, so it shows only when the call
			// comes from the UI thread, as the Next handler does.
			Toast.makeText(this, getString(R.string.toast_save_done), Toast.LENGTH_SHORT).show();
			return true;
		} catch (Exception e) {
			// Any failure from the stream, font loading, image reading or table building ends up
			// here.
			e.printStackTrace();
			try {
				// pdfOut is null when the FileOutputStream constructor itself failed, and then
				// there is nothing to close.
				if(pdfOut != null)
					pdfOut.close();
			} catch (Exception closeError) {
				closeError.printStackTrace();
			}
			// The partial file is removed so pathBackup keeps only finished documents; the Next
			// handler skips the mail step on this false result.
			new File(pathBackup + lastPDF).delete();
			return false;
		}
	}
	
	
	/**
	 * Appends number paragraphs, each holding a single space, to paragraph; each one renders as
	 * one empty line, and zero or a negative number adds nothing.
	 */
	private static void addEmptyLine(Paragraph paragraph, int number) {
	    for (int i = 0; i < number; i++) {
	        paragraph.add(new Paragraph(" "));
	    }
	}
}
