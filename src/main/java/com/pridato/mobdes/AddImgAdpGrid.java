package com.pridato.mobdes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid adapter of the module gallery: one ImageView per bitmap, with the file path kept beside it.
 */
public class AddImgAdpGrid extends BaseAdapter {
	private Context mContext;
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private ArrayList<String> paths = new ArrayList<String>();

	public AddImgAdpGrid(Context context) {
		mContext = context;
	}

	public void clear() {
		bitmaps.clear();
		paths.clear();
		notifyDataSetChanged();
	}

	public void addBitmap(Bitmap bitmap, String path) {
		bitmaps.add(bitmap);
		paths.add(path);
		notifyDataSetChanged();
	}

	public int getCount() {
		return bitmaps.size();
	}

	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	public String getItemStr(int position) {
		return paths.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(100, 100));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else
			imageView = (ImageView) convertView;
		imageView.setImageBitmap(bitmaps.get(position));
		return imageView;
	}
}
