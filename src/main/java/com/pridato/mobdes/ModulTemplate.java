/*
 * Inflates modul_template into itself, caches its child views in a Layout_Components holder and
 * fills them from a DataModul. A click on the inner layer toggles this view's background between
 * two drawables and flips the selected flag. getDataModul returns null until setDataModul runs.
 */
package com.pridato.mobdes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ModulTemplate extends RelativeLayout {
  public Layout_Components lComponents;
  public DataModul dm;
  public ModulTemplate(Context context) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.modul_template, this);
    
    // Views are looked up once here; setDataModul and the getters reuse these references.
    lComponents = new Layout_Components();
    lComponents.layout = (RelativeLayout) findViewById(R.id.layer_modul);
    lComponents.img = (ImageView) findViewById(R.id.imageView_modul);
    lComponents.profile = (TextView) findViewById(R.id.textView_profile);
    lComponents.windowsill = (TextView) findViewById(R.id.textView_windowsill);
    lComponents.top_plums = (TextView) findViewById(R.id.textView_top_plums);
    lComponents.bottom_plums = (TextView) findViewById(R.id.textView_bottom_plums);
    lComponents.outer_escarpment = (TextView) findViewById(R.id.textView_outer_escarpment);
    lComponents.inner_escarpment = (TextView) findViewById(R.id.textView_inner_escarpment);
    lComponents.decorating_balcony = (TextView) findViewById(R.id.textView_decorating_balcony);
    lComponents.handle = (TextView) findViewById(R.id.textView_handle);
    lComponents.lock = (TextView) findViewById(R.id.textView_lock);
    // The listener sits on the inner layer, while the background it changes belongs to this outer
    // view.
    lComponents.layout.setOnClickListener(layoutClickListener);
    selected = false;
  }
  
  /**
   * Keeps the reference for getDataModul and copies the bitmap and nine strings into the cached
   * views; a null argument throws NullPointerException.
   */
  public void setDataModul(DataModul mDataModul) {
    dm = mDataModul;
    lComponents.img.setImageBitmap(mDataModul.bmp);
    lComponents.profile.setText(mDataModul.profile);
    lComponents.windowsill.setText(mDataModul.windowssill);
    lComponents.top_plums.setText(mDataModul.top_plums);
    lComponents.bottom_plums.setText(mDataModul.bottom_plums);
    lComponents.outer_escarpment.setText(mDataModul.outer_escarpment);
    lComponents.inner_escarpment.setText(mDataModul.inner_escarpment);
    lComponents.decorating_balcony.setText(mDataModul.decorating_balcony);
    lComponents.handle.setText(mDataModul.handle);
    lComponents.lock.setText(mDataModul.lock);
  }
  
  boolean selected;
  private final View.OnClickListener layoutClickListener = new View.OnClickListener() {
    
    @Override
    public void onClick(View v) {
      updateFields();
      // The flag is read before it flips: from unselected, a click applies icon_shadow and sets
      // selected; the next click applies button_background and clears it.
      if (selected) {
        setBackgroundDrawable(ModulTemplate.this.getResources().getDrawable(R.drawable.button_background));
      } else {
        setBackgroundDrawable(ModulTemplate.this.getResources().getDrawable(R.drawable.icon_shadow));
      }
      selected = !selected;
    }
  };
  
  private void updateFields() { }

  public ImageView getImg() {
    return lComponents.img;
  }
  
  public Bitmap getImgBitmap() {
    // Building the cache first lets getDrawingCache return a bitmap of what the image view draws,
    // not the DataModul bitmap itself.
    lComponents.img.buildDrawingCache();
    return lComponents.img.getDrawingCache();
  }
  
  public DataModul getDataModul() {
    return dm;
  }
  
}
