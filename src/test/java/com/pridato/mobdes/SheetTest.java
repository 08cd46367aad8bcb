package com.pridato.mobdes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The measurement sheet's jobs, run from MainActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class SheetTest {
	private ActivityController<MainActivity> controller;
	private MainActivity sheet;

	@Before
	public void openSheet() {
		new File("/mnt/sdcard").mkdirs();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PrefMasterName", "Иванов").putString("shablons_profil", "KBE 58")
				.putString("shablons_podokon", "Данке").putString("shablons_sliv", "150")
				.putString("shablons_out_otkos", "сэндвич").putString("shablons_in_otkos", "ПВХ").commit();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		sheet = controller.get();
	}

	/** Add on the sheet, type the annotation, Save; back on the sheet the drawing screen opens once. */
	private Intent addItem(String annotation) {
		sheet.findViewById(R.id.main_btn_add_izd).performClick();
		Intent started = shadowOf(sheet).getNextStartedActivity();
		NewConstructionActivity item = Robolectric.buildActivity(NewConstructionActivity.class, started).setup().get();
		((EditText) item.findViewById(R.id.editText_info_annotation)).setText(annotation);
		item.new_construction_but_save_Click(null);
		assertTrue(item.isFinishing());
		controller.pause().resume();
		Intent drawing = shadowOf(sheet).getNextStartedActivity();
		assertEquals(paint.class.getName(), drawing.getComponent().getClassName());
		return drawing;
	}

	/** Adds an item and gives it a picture through the drawing screen's Save module. */
	private void addItemWithPicture(String annotation) throws InterruptedException {
		Intent drawing = addItem(annotation);
		paint screen = Robolectric.buildActivity(paint.class, drawing).setup().get();
		// Module files are named to the second.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		screen.findViewById(R.id.imageButtonToolsSaveModul).performClick();
		assertTrue(screen.isFinishing());
		controller.pause().resume();
	}

	private View row(int position) {
		ListView list = (ListView) sheet.findViewById(R.id.stuff_list);
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void addStartsFromTemplatesAndOpensTheDrawingOnce() {
		sheet.findViewById(R.id.main_btn_add_izd).performClick();
		NewConstructionActivity item = Robolectric.buildActivity(NewConstructionActivity.class,
				shadowOf(sheet).getNextStartedActivity()).setup().get();
		assertEquals("KBE 58", text(item, R.id.editText_info_profile));
		assertEquals("Данке", text(item, R.id.editText_info_windowsill));
		assertEquals("150", text(item, R.id.editText_info_bottom_plums));
		assertEquals("сэндвич", text(item, R.id.editText_info_outer_escarpment));
		assertEquals("ПВХ", text(item, R.id.editText_info_inner_escarpment));
		item.new_construction_but_save_Click(null);
		controller.pause().resume();
		assertEquals(paint.class.getName(), shadowOf(sheet).getNextStartedActivity().getComponent().getClassName());
		controller.pause().resume();
		assertNull(shadowOf(sheet).getNextStartedActivity());

		addItem("угловое");
		assertEquals(2, ApplicationRepository.arr_doc_acc_cnt.size());
		assertEquals("2", text(row(1), R.id.item_doc_acc_cnt_ordno));
		assertTrue(text(row(1), R.id.item_doc_acc_cnt_details).contains("Профиль: KBE 58"));
		assertTrue(text(row(1), R.id.item_doc_acc_cnt_details).endsWith("Примечание: угловое"));
		assertEquals(View.GONE, sheet.findViewById(R.id.label_empty).getVisibility());

		// Recreated by the system, the sheet keeps its items.
		controller.recreate();
		sheet = controller.get();
		assertEquals(2, ((ListView) sheet.findViewById(R.id.stuff_list)).getAdapter().getCount());
		assertEquals("2", text(row(1), R.id.item_doc_acc_cnt_ordno));
	}

	@Test
	public void newOrdnoIsOneAboveTheHighest() {
		for (int ordno : new int[] {3, 7, 5}) {
			Cdoc_acc_cnt old = new Cdoc_acc_cnt();
			old.ordno = ordno;
			ApplicationRepository.arr_doc_acc_cnt.add(old);
		}
		addItem("");
		assertEquals(8, ApplicationRepository.arr_doc_acc_cnt.get(3).ordno);
		assertEquals(3, ApplicationRepository.id_izd);
	}

	@Test
	public void modifyChangesThatItemOnlyAndKeepsItsOrdno() {
		addItem("первое");
		addItem("второе");
		View second = row(1);
		((ViewGroup) second).getChildAt(3).performClick();
		NewConstructionActivity item = Robolectric.buildActivity(NewConstructionActivity.class,
				shadowOf(sheet).getNextStartedActivity()).setup().get();
		assertEquals("второе", text(item, R.id.editText_info_annotation));
		((EditText) item.findViewById(R.id.editText_info_profile)).setText("Rehau");
		item.new_construction_but_save_Click(null);
		controller.pause().resume();
		assertNull(shadowOf(sheet).getNextStartedActivity());
		assertEquals(2, ApplicationRepository.arr_doc_acc_cnt.size());
		assertEquals("Rehau", ApplicationRepository.arr_doc_acc_cnt.get(1).profil_name);
		assertEquals(2, ApplicationRepository.arr_doc_acc_cnt.get(1).ordno);
		assertEquals("KBE 58", ApplicationRepository.arr_doc_acc_cnt.get(0).profil_name);
	}

	@Test
	public void deleteRemovesTheRowAndTheLastShowsTheEmptyLabel() throws Exception {
		addItemWithPicture("первое");
		// The drawing screen left with Back: this item has no picture.
		addItem("второе");
		((ViewGroup) row(0)).getChildAt(4).performClick();
		assertEquals(1, ApplicationRepository.arr_doc_acc_cnt.size());
		assertEquals("второе", ApplicationRepository.arr_doc_acc_cnt.get(0).prim);
		assertEquals(View.GONE, sheet.findViewById(R.id.label_empty).getVisibility());
		((ViewGroup) row(0)).getChildAt(4).performClick();
		assertEquals(0, ApplicationRepository.arr_doc_acc_cnt.size());
		assertEquals(View.VISIBLE, sheet.findViewById(R.id.label_empty).getVisibility());
	}

	@Test
	public void clearEmptiesTheSheet() {
		addItem("");
		((EditText) sheet.findViewById(R.id.editText_client_name)).setText("Петров");
		((EditText) sheet.findViewById(R.id.editText_address)).setText("ул. Ленина 1");
		((EditText) sheet.findViewById(R.id.editText_info_client)).setText("у парка");
		int[] boxes = {R.id.checkBox_data_delivery, R.id.checkBox_data_uploading, R.id.checkBox_data_rise_apartment,
				R.id.checkBox_data_dismantling, R.id.checkBox_data_installation};
		for (int box : boxes)
			((CheckBox) sheet.findViewById(box)).setChecked(true);
		sheet.findViewById(R.id.main_btn_clear).performClick();
		assertEquals(0, ((ListView) sheet.findViewById(R.id.stuff_list)).getAdapter().getCount());
		assertEquals("", text(sheet, R.id.editText_client_name));
		assertEquals("", text(sheet, R.id.editText_address));
		assertEquals("", text(sheet, R.id.editText_info_client));
		for (int box : boxes)
			assertFalse(((CheckBox) sheet.findViewById(box)).isChecked());
	}

	@Test
	public void sendWritesThePdfAndStartsTheMailChooser() throws Exception {
		addItemWithPicture("эркер");
		addItemWithPicture("");
		((EditText) sheet.findViewById(R.id.editText_client_name)).setText("Петров");
		((EditText) sheet.findViewById(R.id.editText_address)).setText("ул. Ленина 1");
		((CheckBox) sheet.findViewById(R.id.checkBox_data_dismantling)).setChecked(true);
		sheet.findViewById(R.id.main_btn_send).performClick();

		File pdf = new File(MainActivity.pathBackup + sheet.lastPDF);
		assertTrue(pdf.isFile());
		assertTrue(pdf.getName(), pdf.getName().matches("Иванов_Петров_\\d\\d(_\\d\\d){5}\\.pdf"));
		PdfReader reader = new PdfReader(pdf.getPath());
		StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			text.append(PdfTextExtractor.getTextFromPage(reader, page));
		String all = text.toString();
		assertTrue(all, all.contains("Мастер: Иванов"));
		assertTrue(all, all.contains("Заказчик Петров"));
		assertTrue(all, all.contains("Адрес ул. Ленина 1"));
		// Dismantling alone is checked: one yes, four no.
		assertEquals(all, 1, all.split("(?<![А-Яа-я])Да(?![А-Яа-я])", -1).length - 1);
		assertEquals(all, 4, all.split("(?<![А-Яа-я])Нет(?![А-Яа-я])", -1).length - 1);
		assertTrue(all, all.contains("№2"));
		assertTrue(all, all.contains("Примечание: эркер"));
		assertTrue(all, all.contains("Профиль: KBE 58"));
		assertEquals(2, countImages(reader));

		Intent chooser = shadowOf(sheet).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		// Storage that can't be written: no PDF, so no mail.
		File backup = new File(MainActivity.pathBackup), kept = new File(MainActivity.pathAppData + "backup_kept");
		backup.renameTo(kept);
		backup.createNewFile();
		try {
			sheet.findViewById(R.id.main_btn_send).performClick();
			assertNull(shadowOf(sheet).getNextStartedActivity());
		} finally {
			backup.delete();
			kept.renameTo(backup);
		}
	}

	/** The pictures in the PDF: image objects that carry an alpha mask, as the items' bitmaps do. */
	private static int countImages(PdfReader reader) {
		int images = 0;
		for (int i = 1; i < reader.getXrefSize(); i++) {
			PdfObject object = reader.getPdfObject(i);
			if (object instanceof PRStream && PdfName.IMAGE.equals(((PRStream) object).get(PdfName.SUBTYPE))
					&& ((PRStream) object).get(PdfName.SMASK) != null)
				images++;
		}
		return images;
	}

	@Test
	public void backAsksBeforeLeaving() {
		sheet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(sheet.isFinishing());
		sheet.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void menuOpensSettingsTemplatesAndAbout() {
		assertEquals("Иванов", text(sheet, R.id.textView_data_master_name_value));
		shadowOf(sheet).clickMenuItem(R.id.main_menu_setup);
		Intent settings = shadowOf(sheet).getNextStartedActivity();
		PreferenceActivity screen = Robolectric.buildActivity(Preferences.class, settings).setup().get();
		assertNotNull(screen.findPreference("PrefMasterName"));
		assertNotNull(screen.findPreference("PrefToEmail"));
		PreferenceManager.getDefaultSharedPreferences(sheet).edit().putString("PrefMasterName", "Сидоров").commit();
		controller.pause().resume();
		assertEquals("Сидоров", text(sheet, R.id.textView_data_master_name_value));

		shadowOf(sheet).clickMenuItem(R.id.main_menu_shablons);
		PreferenceActivity templates = Robolectric.buildActivity(Shablons_Activity.class,
				shadowOf(sheet).getNextStartedActivity()).setup().get();
		for (String key : new String[] {"shablons_profil", "shablons_podokon", "shablons_sliv", "shablons_out_otkos", "shablons_in_otkos"})
			assertNotNull(key, templates.findPreference(key));

		shadowOf(sheet).clickMenuItem(R.id.main_menu_about);
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertTrue(shadowOf(about).getMessage().toString().startsWith("Программа для замерщиков окон"));
	}
}
