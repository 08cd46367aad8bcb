/*
 * Edits the header fields of one item in ApplicationRepository.arr_doc_acc_cnt, with
 * ApplicationRepository.id_izd choosing that item or -1 for a new one. onCreate fills the editors
 * from that item or from the stored templates. The save handler writes the editors back, either
 * appending a new record or overwriting the selected one, and then finishes with RESULT_OK.
 */
package com.pridato.mobdes;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

public class NewConstructionActivity extends Activity {
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.w("MobDes", "Изделие");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new_construction_screen);
    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    
    // Editing fills the fields from the item, and id_izd must then be a valid index.
    if (ApplicationRepository.id_izd != -1) {
      // Six fields are copied from the record; its other fields, such as ordno and bm, are not
      // shown on this screen.
      Cdoc_acc_cnt xCnt = ApplicationRepository.arr_doc_acc_cnt.get(ApplicationRepository.id_izd);
      ((EditText) findViewById(R.id.editText_info_inner_escarpment)).setText(xCnt.in_otkos_name);
      ((EditText) findViewById(R.id.editText_info_outer_escarpment)).setText(xCnt.out_otkos_name);
      ((EditText) findViewById(R.id.editText_info_windowsill)).setText(xCnt.podok_name);
      ((EditText) findViewById(R.id.editText_info_annotation)).setText(xCnt.prim);
      ((EditText) findViewById(R.id.editText_info_bottom_plums)).setText(xCnt.sliv_name);
      ((EditText) findViewById(R.id.editText_info_profile)).setText(xCnt.profil_name);
    } else {
      // A new item starts from the templates that MainActivity.getPrefs read.
      ((EditText) findViewById(R.id.editText_info_profile)).setText(ApplicationRepository.shablons_profil);
      ((EditText) findViewById(R.id.editText_info_windowsill)).setText(ApplicationRepository.shablons_podokon);
      ((EditText) findViewById(R.id.editText_info_bottom_plums)).setText(ApplicationRepository.shablons_sliv);
      ((EditText) findViewById(R.id.editText_info_outer_escarpment)).setText(ApplicationRepository.shablons_out_otkos);
      ((EditText) findViewById(R.id.editText_info_inner_escarpment)).setText(ApplicationRepository.shablons_in_otkos);
    }
  }
  
  /**
   * Reads the same six editors in both branches; they differ only in where the record comes from
   * and in the bookkeeping done for a new one.
   */
  public void new_construction_but_save_Click(View v) {
    Log.w("MobDes", "Сохранить шапку изделия");
    if (ApplicationRepository.id_izd == -1) {
      Log.w("MobDes", "Сохранение нового изделия");
      Cdoc_acc_cnt xCnt = new Cdoc_acc_cnt();
      
      xCnt.image_name = "";
      xCnt.in_otkos_name = ((EditText) findViewById(R.id.editText_info_inner_escarpment)).getText().toString();
      xCnt.out_otkos_name = ((EditText) findViewById(R.id.editText_info_outer_escarpment)).getText().toString();
      xCnt.podok_name = ((EditText) findViewById(R.id.editText_info_windowsill)).getText().toString();
      xCnt.prim = ((EditText) findViewById(R.id.editText_info_annotation)).getText().toString();
      xCnt.sliv_name = ((EditText) findViewById(R.id.editText_info_bottom_plums)).getText().toString();
      xCnt.profil_name = ((EditText) findViewById(R.id.editText_info_profile)).getText().toString();
      
      // The new ordno is one above the largest in the list, not the list size, so gaps in the
      // numbering are not filled: ordnos 3, 7 and 5 give 8, and an empty list gives 1.
      int last_ordno = 0;
      for (int i=0;i<ApplicationRepository.arr_doc_acc_cnt.size();i++) {
        if (ApplicationRepository.arr_doc_acc_cnt.get(i).ordno > last_ordno) {
          last_ordno = ApplicationRepository.arr_doc_acc_cnt.get(i).ordno;
        }
      }
      last_ordno++;
      
      xCnt.ordno = last_ordno;
      xCnt.bm = null;
      ApplicationRepository.arr_doc_acc_cnt.add(xCnt);
      // vid_oper is set to 1 only for a new record; the edit branch leaves it unchanged.
      ApplicationRepository.vid_oper = 1;
      // Pointing id_izd at the appended record means a later save with this state updates that
      // record in the else branch instead of appending a duplicate.
      ApplicationRepository.id_izd = ApplicationRepository.arr_doc_acc_cnt.size()-1;
    } else {
      Log.w("MobDes", "Сохранение существующего изделия изделия");
      // The record is changed in place, so ordno, bm and vid_oper keep their previous values.
      Cdoc_acc_cnt xCnt = ApplicationRepository.arr_doc_acc_cnt.get(ApplicationRepository.id_izd);
      
      xCnt.image_name = "";
      xCnt.in_otkos_name = ((EditText) findViewById(R.id.editText_info_inner_escarpment)).getText().toString();
      xCnt.out_otkos_name = ((EditText) findViewById(R.id.editText_info_outer_escarpment)).getText().toString();
      xCnt.podok_name = ((EditText) findViewById(R.id.editText_info_windowsill)).getText().toString();
      xCnt.prim = ((EditText) findViewById(R.id.editText_info_annotation)).getText().toString();
      xCnt.sliv_name = ((EditText) findViewById(R.id.editText_info_bottom_plums)).getText().toString();
      xCnt.profil_name = ((EditText) findViewById(R.id.editText_info_profile)).getText().toString();
      
    }
    
    Log.w("MobDes", "Завершение активности");
    // Both branches close the screen and return to the caller, which may wait for the result.
    setResult(RESULT_OK);
    finish();
  }
}
