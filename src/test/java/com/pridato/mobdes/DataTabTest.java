package com.pridato.mobdes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.LocationTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The data tab host, DataList's steps as tab 0, and ConstructionsActivity. */
@RunWith(RobolectricTestRunner.class)
public class DataTabTest {
	private TabsActivity tabs;
	private DataList data;

	@Before
	public void openTabs() {
		new File("/mnt/sdcard").mkdirs();
		new File(DataList.pathTmp + "tmp_send.png").delete();
		tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
		ActivityController<DataList> controller = Robolectric.buildActivity(DataList.class);
		data = controller.get();
		shadowOf(data).setParent(tabs);
		controller.setup();
	}

	private View view(int id) {
		return data.findViewById(id);
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	/** The drawing screen's send-to-data file, as the canvas tab leaves it. */
	private void sendPicture(int color) throws Exception {
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(DataList.pathTmp + "tmp_send.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private void addTile(String profile) {
		view(R.id.imageButton_modul_add).performClick();
		type(R.id.editText_info_profile, profile);
		view(R.id.button_data_add).performClick();
	}

	@Test
	public void tabHostHoldsDataListAndTheDrawing() {
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		assertEquals(DataList.class.getName(), shadowOf(host.getSpecByTag("data")).getContentAsIntent().getComponent().getClassName());
		assertEquals(paint.class.getName(), shadowOf(host.getSpecByTag("workflow")).getContentAsIntent().getComponent().getClassName());
		assertEquals(tabs.getString(R.string.tab_workflow), shadowOf(host.getSpecByTag("workflow")).getIndicatorLabel());
	}

	@Test
	public void stepOneShowsTheMasterAndNextAndBackSwitchSteps() {
		assertEquals(data.getString(R.string.data_undefined), ((TextView) view(R.id.textView_data_master_name_value)).getText().toString());
		view(R.id.button_data_next).performClick();
		assertEquals(View.GONE, view(R.id.layout_data_section_one).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.layout_data_section_two).getVisibility());
		view(R.id.button_data_back).performClick();
		assertEquals(View.VISIBLE, view(R.id.layout_data_section_one).getVisibility());
		assertEquals(View.GONE, view(R.id.layout_data_section_two).getVisibility());
	}

	@Test
	public void galleryWithoutAPictureAndWorkflowGoToTheCanvasTab() throws Exception {
		view(R.id.imageButton_modul_add).performClick();
		assertEquals(View.VISIBLE, view(R.id.layout_data_section_detail_info).getVisibility());
		assertEquals(View.GONE, view(R.id.layout_data_section_one).getVisibility());
		view(R.id.imageButton_modul_gallery).performClick();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertEquals(data.getString(R.string.send_file_not_found), ShadowToast.getTextOfLatestToast());

		// Add without a picture goes the same way, and the details stay open.
		tabs.getTabHost().setCurrentTab(0);
		ShadowToast.reset();
		view(R.id.button_data_add).performClick();
		assertEquals(1, tabs.getTabHost().getCurrentTab());
		assertEquals(data.getString(R.string.send_file_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) view(R.id.linearLayout_constructions_list)).getChildCount());
		assertEquals(View.VISIBLE, view(R.id.layout_data_section_detail_info).getVisibility());

		tabs.getTabHost().setCurrentTab(0);
		view(R.id.imageButton_modul_workflow).performClick();
		assertEquals(1, tabs.getTabHost().getCurrentTab());

		sendPicture(Color.BLUE);
		tabs.getTabHost().setCurrentTab(0);
		view(R.id.imageButton_modul_gallery).performClick();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals(View.VISIBLE, view(R.id.imageview_modul).getVisibility());
		assertTrue(((ImageView) view(R.id.imageview_modul)).getDrawable() != null);
	}

	@Test
	public void addedTilesCountAndDeleteRemovesTheSelectedOne() throws Exception {
		sendPicture(Color.BLUE);
		addTile("KBE");
		sendPicture(Color.GREEN);
		addTile("Rehau");
		LinearLayout list = (LinearLayout) view(R.id.linearLayout_constructions_list);
		assertEquals("2", ((TextView) view(R.id.textView_constructions_counter_value)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.layout_data_section_two).getVisibility());
		ModulTemplate first = (ModulTemplate) list.getChildAt(0);
		assertEquals(150, first.getDataModul().bmp.getWidth());
		assertEquals(150, first.getDataModul().bmp.getHeight());
		assertEquals(Color.BLUE, first.getDataModul().bmp.getPixel(75, 75));
		assertEquals("KBE", ((TextView) first.findViewById(R.id.textView_profile)).getText().toString());

		first.findViewById(R.id.layer_modul).performClick();
		view(R.id.imageButton_modul_del).performClick();
		assertEquals(1, list.getChildCount());
		assertEquals("Rehau", ((ModulTemplate) list.getChildAt(0)).getDataModul().profile);
		assertEquals("1", ((TextView) view(R.id.textView_constructions_counter_value)).getText().toString());
	}

	@Test
	public void nextOnStepTwoWritesThePdfAndPicturesAndStartsTheMail() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PrefMasterName", "Иванов").putString("PrefToEmail", "office@example.org").commit();
		data = Robolectric.buildActivity(DataList.class).setup().get();
		type(R.id.editText_client_name, "Петров");
		type(R.id.editText_address, "ул. Ленина 1");
		((CheckBox) view(R.id.checkBox_data_delivery)).setChecked(true);
		view(R.id.button_data_next).performClick();
		sendPicture(Color.BLUE);
		type(R.id.editText_info_lock, "Mottura");
		addTile("KBE");
		sendPicture(Color.GREEN);
		addTile("Rehau");
		sendPicture(Color.RED);
		type(R.id.editText_info_lock, "");
		addTile("VEKA");
		LinearLayout list = (LinearLayout) view(R.id.linearLayout_constructions_list);
		list.getChildAt(1).findViewById(R.id.layer_modul).performClick();
		view(R.id.imageButton_modul_del).performClick();
		view(R.id.button_data_next).performClick();

		File pdf = new File(DataList.pathBackup + data.lastPDF);
		assertTrue(pdf.getName(), pdf.getName().startsWith("Иванов_Петров_"));
		PdfReader reader = new PdfReader(pdf.getPath());
		String all = "";
		final int[] images = {0};
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			all += new PdfReaderContentParser(reader).processContent(page, new LocationTextExtractionStrategy() {
				@Override
				public void renderImage(ImageRenderInfo image) {
					images[0]++;
				}
			}).getResultantText();
		DatePicker date = (DatePicker) view(R.id.datePicker_date_of_metering);
		for (String expected : new String[] {"Мастер: Иванов", "Заказчик Петров", "Адрес ул. Ленина 1", "Окно",
				date.getDayOfMonth() + "." + (date.getMonth() + 1) + "." + date.getYear(), "№1", "№2"})
			assertTrue(expected + " in " + all, all.contains(expected));
		assertEquals(all, 1, all.split("(?<![А-Яа-я])Да(?![А-Яа-я])", -1).length - 1);
		assertEquals(2, images[0]);
		String first = all.substring(all.indexOf("№1"), all.indexOf("№2")), second = all.substring(all.indexOf("№2"));
		assertTrue(first, first.contains("Профиль: KBE") && first.contains("Замок: Mottura"));
		assertTrue(second, second.contains("Профиль: VEKA") && !second.contains("Mottura") && !all.contains("Rehau"));
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(DataList.pathTmp + "save0.png").getPixel(75, 75));
		assertEquals(Color.RED, BitmapFactory.decodeFile(DataList.pathTmp + "save1.png").getPixel(75, 75));

		Intent mail = shadowOf(data).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("office@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(View.VISIBLE, view(R.id.layout_data_section_one).getVisibility());
		assertEquals(View.GONE, view(R.id.layout_data_section_two).getVisibility());
	}

	@Test
	public void constructionsScreenAddsAndDeletesSelectedTiles() {
		// On its own: no sheet has made the item list.
		ApplicationRepository.arr_doc_acc_cnt = null;
		ConstructionsActivity screen = Robolectric.buildActivity(ConstructionsActivity.class).setup().get();
		assertEquals("0", screen.tvCounterModules.getText().toString());
		for (String profile : new String[] {"KBE", "Rehau", "VEKA"}) {
			screen.findViewById(R.id.imageButton_modul_add).performClick();
			Intent started = shadowOf(screen).getNextStartedActivity();
			assertEquals(NewConstructionActivity.class.getName(), started.getComponent().getClassName());
			NewConstructionActivity item = Robolectric.buildActivity(NewConstructionActivity.class, started).setup().get();
			((EditText) item.findViewById(R.id.editText_info_profile)).setText(profile);
			item.new_construction_but_save_Click(null);
			shadowOf(screen).receiveResult(started, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		}
		assertEquals(3, screen.lConstructionsList.getChildCount());
		assertEquals("3", screen.tvCounterModules.getText().toString());

		screen.lConstructionsList.getChildAt(0).findViewById(R.id.layer_modul).performClick();
		screen.lConstructionsList.getChildAt(2).findViewById(R.id.layer_modul).performClick();
		View kept = screen.lConstructionsList.getChildAt(1);
		screen.findViewById(R.id.imageButton_modul_del).performClick();
		assertEquals(1, screen.lConstructionsList.getChildCount());
		assertEquals(kept, screen.lConstructionsList.getChildAt(0));
		assertEquals("Rehau", ((TextView) kept.findViewById(R.id.textView_profile)).getText().toString());
		assertEquals("1", screen.tvCounterModules.getText().toString());
		assertFalse(((ModulTemplate) kept).selected);
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
