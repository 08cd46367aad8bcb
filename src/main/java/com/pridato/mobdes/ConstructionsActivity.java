/*
 * Shows an order's constructions as a list of tiles with a running count. The add button sets
 * ApplicationRepository.id_izd to -1, creates the shared item list if needed, and opens
 * NewConstructionActivity. When that activity returns RESULT_OK, the item at id_izd is copied into
 * a DataModul and shown as a ModulTemplate tile. The delete button removes every selected tile and
 * lowers the count.
 */
package com.pridato.mobdes;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ConstructionsActivity extends Activity {
	public LinearLayout lConstructionsList;
	public TextView tvCounterModules;
	public int counterModules = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.w("MobDes", "Конструкции заказа");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.constructions_screen);
		// Список конструкций
		lConstructionsList = (LinearLayout) findViewById(R.id.linearLayout_constructions_list);
		// Счетчик изделий
		tvCounterModules = (TextView) findViewById(R.id.textView_constructions_counter_value);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Фиксируем
																			// портретную
																			// ориентацию
																			// экрана
	}

	// Нажатие на кнопку "Добавить изделие"
	public void constructions_but_add_Click(View v) {
		Log.w("MobDes", "Добавить изделие");
		Intent intent_izds = new Intent(this, NewConstructionActivity.class);
		// A new item of the shared list, which is made here when no sheet has made it.
		ApplicationRepository.id_izd = -1;
		if (ApplicationRepository.arr_doc_acc_cnt == null)
			ApplicationRepository.arr_doc_acc_cnt = new ArrayList<Cdoc_acc_cnt>();
		// Request code 0 is never checked in onActivityResult, so any RESULT_OK result is treated
		// as a new item.
		startActivityForResult(intent_izds, 0);
	}

	// The saved item comes back as a tile of the list.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// id_izd is -1 when the sheet opens, so the called activity must set it to a valid
			// index before returning RESULT_OK; otherwise get throws IndexOutOfBoundsException.
			Cdoc_acc_cnt xCnt = ApplicationRepository.arr_doc_acc_cnt.get(ApplicationRepository.id_izd);
			// Only the five part file names and the bitmap are copied; the other DataModul fields
			// stay null.
			DataModul dm = new DataModul();
			dm.profile = xCnt.profil_name;
			dm.windowssill = xCnt.podok_name;
			dm.bottom_plums = xCnt.sliv_name;
			dm.outer_escarpment = xCnt.out_otkos_name;
			dm.inner_escarpment = xCnt.in_otkos_name;
			dm.bmp = xCnt.bm;
			ModulTemplate modulTemplate = new ModulTemplate(this);
			modulTemplate.setDataModul(dm);
			lConstructionsList.addView(modulTemplate);
			counterModules++;
			tvCounterModules.setText(Integer.toString(counterModules));
		}
	}
	
	// Нажатие на кнопку "Удалить изделие"
	public void constructions_but_del_Click(View v) {
		Log.w("MobDes", "Удалить изделие");
		if (counterModules > 0) {
			// Selected tiles are gathered first and removed afterwards, because removing a child
			// inside the index loop would shift the later children and skip the next one.
			ArrayList<View> tmpArr = new ArrayList<View>();
			for (int i = 0; i < lConstructionsList.getChildCount(); i++) {
				if (((ModulTemplate)lConstructionsList.getChildAt(i)).selected) {
					tmpArr.add(lConstructionsList.getChildAt(i));
				}
			}
			for (View item : tmpArr)
			{
				lConstructionsList.removeView(item);
			}
			// For example, with 3 tiles of which 2 are selected, the count drops from 3 to 1.
			counterModules -= tmpArr.size();
			tvCounterModules.setText(Integer.toString(counterModules));
		}
	}
}
