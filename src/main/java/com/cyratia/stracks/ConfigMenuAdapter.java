/*
 * Feeds a settings menu from any ArrayList, drawing every row from rowLayout with the same
 * preferences icon and the element's text. Android may pass a reused row as convertView, so
 * getView sets the icon, text and colour every time.
 */
package com.cyratia.stracks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratia.stracks_full.R;

import java.util.ArrayList;

import dialog.DialogBuilder;

/**
 * Rows of the settings menu: an icon and the entry's name (its toString()).
 */
class ConfigMenuAdapter extends BaseAdapter
{
	final Context context;
	final sTracksInit activity;
	final int rowLayout;
	final ArrayList<?> list;

	ConfigMenuAdapter( Context _context, sTracksInit _activity, int _rowLayout, ArrayList<?> _list )
	{
		context = _context;
		activity = _activity;
		rowLayout = _rowLayout;
		list = _list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem( int position )
	{
		return list.get( position );
	}

	@Override
	public long getItemId( int position )
	{
		// The position doubles as the id, since the list has no ids of its own.
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		// Inflating with the parent and false gives the row the list's layout params without
		// attaching it twice.
		View row = convertView != null ? convertView : LayoutInflater.from( context ).inflate( rowLayout, parent, false );
		ImageView icon = (ImageView) row.findViewById( R.id.config_menu_icon );
		// The icon view is optional in rowLayout; the text view is required, because it is used
		// without a null check.
		if (icon != null) icon.setImageResource( R.drawable.preferences48 );
		TextView text = (TextView) row.findViewById( R.id.config_menu_text );
		// String.valueOf prints "null" for a null element instead of throwing.
		text.setText( String.valueOf( list.get( position ) ) );
		// The text takes the colour of the dialog style the menu is shown in.
		text.setTextColor( DialogBuilder.colors[DialogBuilder.defaultStyle] );
		return row;
	}
}
