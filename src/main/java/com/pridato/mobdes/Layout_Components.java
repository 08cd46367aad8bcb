/*
 * Groups a RelativeLayout, an ImageView and a set of TextView references as public fields, with no
 * behaviour of its own.
 */
package com.pridato.mobdes;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class Layout_Components {
    public RelativeLayout layout;
    public TextView windowsill;
    public TextView top_plums;
    public TextView bottom_plums;
    public TextView inner_escarpment;
    public TextView outer_escarpment;
    public TextView profile;
    public TextView handle;
    public TextView lock;
    public TextView decorating_balcony;
    public ImageView img;

}
