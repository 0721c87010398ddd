/*
 * Turns a list of sub-menu entries into rows for a list widget. Each row is inflated from a layout
 * that is looked up by name at runtime. Its title text and icon are then filled from the
 * SubMenuItem at that position.
 */
package com.norratro.minerva.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratro.minerva.common.Logger;

import java.util.ArrayList;

/**
 * サブメニュークラス
 */
class SubMenuAdapter extends ArrayAdapter<Object> {
	
	/**
	 * アイテムの配列
	 */
	private ArrayList<Object> items;

	/**
	 * 親クラス
	 */
	final TopPopupMenu parent; 

	/**
	 * コンストラクタ
	 * @param mineTopPopupMenu
	 * @param context
	 * @param items
	 */
	public SubMenuAdapter(TopPopupMenu mineTopPopupMenu, Context context, ArrayList items) {
		// The layout and view ids are resolved by name through getIdentifier, not compiled R
		// constants, so they must exist in the running package. getView reuses the same layout
		// name.
		super(context, context.getResources().getIdentifier("game_settings_dialog_title_icon", "layout", context.getPackageName()), items);
		this.parent = mineTopPopupMenu;
		this.items = items;
	}

	/* (非 Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = convertView;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(getContext().getResources().getIdentifier("game_settings_dialog_title_icon", "layout", getContext().getPackageName()), null);
		}

		try {
			TextView tv = (TextView) view.findViewById(getContext().getResources().getIdentifier("id_game_settings_dialog_title", "id", getContext().getPackageName()));
			ImageView iv = (ImageView) view.findViewById(getContext().getResources().getIdentifier("id_game_settings_dialog_icon", "id", getContext().getPackageName()));
	        
			SubMenuItem subMenu = (SubMenuItem) items.get(position);
			tv.setText(subMenu.getTitle());
			iv.setImageResource(subMenu.getIconResId());
		} catch (Exception e) {
			// Any failure while binding, such as a missing view id or an element that is not a
			// SubMenuItem, is only logged, and the view is returned with whatever it held before.
			Logger.logError("sub menu ---> getView error" ,e);
		}
		return view;
	}
}
