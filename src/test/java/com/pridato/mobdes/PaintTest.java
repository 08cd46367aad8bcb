package com.pridato.mobdes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawing screen's tools, used with touches on the canvas. */
@RunWith(RobolectricTestRunner.class)
public class PaintTest {
	private paint screen;
	private DnD_Test canvas;

	@Before
	public void openDrawing() {
		File modules = new File(paint.pathModuls);
		new File("/mnt/sdcard").mkdirs();
		if (modules.isFile())
			modules.delete();
		File[] old = modules.listFiles();
		for (int i = 0; old != null && i < old.length; i++)
			old[i].delete();
		screen = Robolectric.buildActivity(paint.class).setup().get();
		canvas = (DnD_Test) screen.findViewById(R.id.paint_canvas);
	}

	private void touch(int action, float x, float y) {
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	private void tool(int id) {
		screen.findViewById(id).performClick();
	}

	private int pixel(int x, int y) {
		return canvas.tmpBitmap.getPixel(x, y);
	}

	/** Dark pixels of the picture inside a rectangle. */
	private int dark(int left, int top, int right, int bottom) {
		int count = 0;
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				if (Color.red(pixel(x, y)) < 128)
					count++;
		return count;
	}

	@Test
	public void penDrawsAndEraserWipes() {
		drag(100, 100, 300, 100);
		assertEquals(Color.BLACK, pixel(200, 100));
		assertEquals(Color.WHITE, pixel(200, 120));
		tool(R.id.imageButtonToolsErase);
		drag(100, 100, 300, 100);
		assertEquals(Color.WHITE, pixel(200, 100));
	}

	@Test
	public void undoAndRedoStepThroughTheLastStrokesWithinTheirLimits() {
		drag(100, 100, 300, 100);
		drag(100, 200, 300, 200);
		tool(R.id.imageButtonToolsUndo);
		assertEquals(Color.BLACK, pixel(200, 100));
		assertEquals(Color.WHITE, pixel(200, 200));
		tool(R.id.imageButtonToolsUndo);
		tool(R.id.imageButtonToolsUndo);
		assertEquals(Color.WHITE, pixel(200, 100));
		tool(R.id.imageButtonToolsRedo);
		assertEquals(Color.BLACK, pixel(200, 100));
		assertEquals(Color.WHITE, pixel(200, 200));
		tool(R.id.imageButtonToolsRedo);
		tool(R.id.imageButtonToolsRedo);
		assertEquals(Color.BLACK, pixel(200, 100));
		assertEquals(Color.BLACK, pixel(200, 200));

		// A stroke after two undos: Undo goes back to the state undone to, not to a dropped one.
		drag(100, 300, 300, 300);
		tool(R.id.imageButtonToolsUndo);
		tool(R.id.imageButtonToolsUndo);
		drag(100, 400, 300, 400);
		tool(R.id.imageButtonToolsUndo);
		assertEquals(Color.BLACK, pixel(200, 100));
		assertEquals(Color.WHITE, pixel(200, 200));
		assertEquals(Color.WHITE, pixel(200, 400));
	}

	/** Two extension lines, then a tap on the arrow opens the size dialog. */
	private AlertDialog dimension(float x1, float y1, float x2, float y2, float x3, float y3, float ax, float ay) {
		drag(x1, y1, x2, y2);
		drag(x3, y3, x3 + 10, y3 + 10);
		touch(MotionEvent.ACTION_DOWN, ax, ay);
		touch(MotionEvent.ACTION_UP, ax, ay);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sizeSnapsItsLinesAndDrawsTheTypedNumber() {
		tool(R.id.imageButtonToolsSize);
		// Within 20 px of the start column: a vertical line at x 100, the second at x 310.
		AlertDialog dialog = dimension(100, 100, 105, 300, 300, 200, 200, 150);
		assertEquals(0, dark(0, 0, 1000, 1000));
		((EditText) shadowOf(dialog).getView()).setText("1250");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.BLACK, pixel(100, 200));
		assertEquals(Color.BLACK, pixel(310, 250));
		assertEquals(Color.BLACK, pixel(200, 150));
		assertTrue(dark(110, 120, 300, 148) > 20);

		// Farther from it: a horizontal line at y 500, the second at y 710.
		dialog = dimension(100, 500, 300, 530, 200, 700, 150, 600);
		int before = dark(0, 0, 1000, 1000);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(before, dark(0, 0, 1000, 1000));
		tool(R.id.imageButtonToolsSize);
		dialog = dimension(100, 500, 300, 530, 200, 700, 150, 600);
		((EditText) shadowOf(dialog).getView()).setText("800");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Color.BLACK, pixel(200, 500));
		assertEquals(Color.BLACK, pixel(250, 710));
		assertEquals(Color.WHITE, pixel(300, 530));
	}

	private void writeModule(String name, int color) throws Exception {
		Bitmap module = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		module.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(paint.pathModuls + name)) {
			module.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void modulesArePlacedMovedAndDeletedAboveTheCanvas() throws Exception {
		writeModule("01.png", Color.RED);
		new File(paint.pathModuls + "notes.txt").createNewFile();
		tool(R.id.imageButtonToolsModules);
		View gallery = screen.findViewById(R.id.relativeLayoutGallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		GridView grid = (GridView) screen.findViewById(R.id.gridviewModules);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(0, canvas.getModulesCount());
		grid.performItemClick(null, 0, 0);
		assertEquals(1, canvas.getModulesCount());
		assertEquals(paint.ModeTools.MoveM, screen.modeTools);
		assertEquals(View.GONE, gallery.getVisibility());

		// Sending a framed region leaves the module movable, with no copy left in the drawing.
		tool(R.id.imageButtonToolsSendToData);
		drag(0, 0, 100, 100);
		tool(R.id.imageButtonToolsMoveM);
		drag(25, 25, 300, 300);
		Bitmap shown = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(shown));
		assertEquals(Color.RED, shown.getPixel(300, 300));
		assertEquals(Color.WHITE, shown.getPixel(25, 25));

		touch(MotionEvent.ACTION_DOWN, 300, 300);
		touch(MotionEvent.ACTION_MOVE, 300, -10);
		assertNotNull(screen.layerRelativeTools.getBackground());
		touch(MotionEvent.ACTION_UP, 300, -10);
		assertEquals(0, canvas.getModulesCount());

		drag(500, 500, 450, 450);
		assertEquals(50, canvas.getScrollX());
	}

	@Test
	public void noModulesShowsAToastAndAnUnreadableFolderAnErrorThatCloses() throws Exception {
		tool(R.id.imageButtonToolsModules);
		assertEquals(screen.getString(R.string.explorer_Toast_fileListNone), ShadowToast.getTextOfLatestToast());

		File modules = new File(paint.pathModuls);
		modules.delete();
		modules.createNewFile();
		try {
			tool(R.id.imageButtonToolsModules);
			AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(screen.getString(R.string.explorer_ErrorDialog_title), shadowOf(error).getTitle().toString());
			assertFalse(screen.isFinishing());
			press(error, DialogInterface.BUTTON_POSITIVE);
			assertTrue(screen.isFinishing());
		} finally {
			modules.delete();
			modules.mkdir();
		}
	}

	@Test
	public void saveModuleFromTheSheetsNewItemGivesItItsPicture() {
		ActivityController<MainActivity> sheet = Robolectric.buildActivity(MainActivity.class).setup();
		sheet.get().findViewById(R.id.main_btn_add_izd).performClick();
		NewConstructionActivity item = Robolectric.buildActivity(NewConstructionActivity.class,
				shadowOf(sheet.get()).getNextStartedActivity()).setup().get();
		item.new_construction_but_save_Click(null);
		sheet.pause().resume();
		screen = Robolectric.buildActivity(paint.class, shadowOf(sheet.get()).getNextStartedActivity()).setup().get();
		canvas = (DnD_Test) screen.findViewById(R.id.paint_canvas);
		drag(0, 5, 300, 5);

		tool(R.id.imageButtonToolsSaveModul);
		assertTrue(screen.isFinishing());
		File[] saved = new File(paint.pathModuls).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{14}\\.png"));
		Cdoc_acc_cnt saveTo = ApplicationRepository.arr_doc_acc_cnt.get(0);
		assertEquals(saved[0].getPath(), saveTo.image_name);
		assertEquals(Color.BLACK, saveTo.bm.getPixel(100, 5));
		assertEquals(Color.BLACK, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(5, 5));
	}

	@Test
	public void saveModuleThatIsNotWrittenKeepsTheDrawingOpen() throws Exception {
		Cdoc_acc_cnt item = new Cdoc_acc_cnt();
		ApplicationRepository.arr_doc_acc_cnt = new ArrayList<Cdoc_acc_cnt>(Arrays.asList(item));
		ApplicationRepository.id_izd = 0;
		// A module of the same second already exists.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		writeModule(new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date()) + ".png", Color.RED);
		tool(R.id.imageButtonToolsSaveModul);
		assertFalse(screen.isFinishing());
		assertEquals(screen.getString(R.string.dialog_file_already_exists), ShadowToast.getTextOfLatestToast());
		assertNull(item.image_name);

		// The modules folder can't be written.
		File modules = new File(paint.pathModuls);
		modules.listFiles()[0].delete();
		modules.delete();
		modules.createNewFile();
		try {
			tool(R.id.imageButtonToolsSaveModul);
			assertFalse(screen.isFinishing());
			assertNull(item.image_name);
		} finally {
			modules.delete();
			modules.mkdir();
		}

		// In the data tab host there is no sheet item: the module is saved and the tabs stay.
		TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
		ActivityController<paint> tab = Robolectric.buildActivity(paint.class);
		shadowOf(tab.get()).setParent(tabs);
		screen = tab.setup().get();
		tool(R.id.imageButtonToolsSaveModul);
		assertEquals(1, modules.listFiles().length);
		assertFalse(screen.isFinishing());
		assertFalse(tabs.isFinishing());
		assertNull(item.image_name);
	}

	@Test
	public void sendToDataWritesTheFramedRegionAndReplacesIt() {
		drag(0, 120, 500, 120);
		tool(R.id.imageButtonToolsSendToData);
		drag(150, 100, 50, 150);
		File sent = new File(paint.pathTmp + "tmp_send.png");
		Bitmap region = BitmapFactory.decodeFile(sent.getPath());
		assertEquals(100, region.getWidth());
		assertEquals(50, region.getHeight());
		assertEquals(Color.BLACK, region.getPixel(50, 20));
		assertNotEquals(Color.BLACK, region.getPixel(50, 40));

		drag(50, 100, 250, 130);
		assertEquals(200, BitmapFactory.decodeFile(sent.getPath()).getWidth());
	}
}
