/*
 * Adapts a string array for list and spinner widgets. It builds or reuses one padded TextView per
 * row, whose colour follows the dialog style and, in the drop-down only, whose weight marks the
 * selected position.
 */
package widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A list of texts for spinners and lists: one TextView a row, light text for the dark dialog
 * styles (1 and 3), the selected entry in bold in the drop-down.
 */
public class TextListAdapter extends BaseAdapter
{
	protected final Context listContext;
	protected final String[] texts;
	/**
	 * -1 means that no row is shown in bold.
	 */
	protected int selected = -1;
	protected int style = 0;

	public TextListAdapter(Context context, String[] items)
	{
		this.listContext = context;
		this.texts = items;
	}

	public int getCount()
	{
		return texts.length;
	}

	public Object getItem(int position)
	{
		return texts[position];
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getTextView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getDropDownTextView(position, convertView, parent);
	}

	protected TextView getTextView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view is reused only if it is a TextView; every property is then set again,
		// since the view may come from any row.
		TextView view = (convertView instanceof TextView) ? (TextView) convertView : new TextView(listContext);
		// 8 dp converted to pixels and rounded: at density 2.0 this is 16 + 0.5 = 16.5, which the
		// cast cuts to 16.
		int p = (int) (8 * listContext.getResources().getDisplayMetrics().density + 0.5f);
		view.setPadding(p, p, p, p);
		view.setText(texts[position]);
		// Clears any bold left on a recycled drop-down row.
		view.setTypeface(Typeface.DEFAULT);
		view.setTextColor(isDark() ? 0xffdddddd : 0xff111111);
		return view;
	}

	protected TextView getDropDownTextView(int position, View convertView, ViewGroup parent)
	{
		TextView view = getTextView(position, convertView, parent);
		view.setTypeface(position == selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return view;
	}

	public void setStyle(int dialogStyle)
	{
		style = dialogStyle;
		// Makes the widget rebuild its rows, so the change shows without new data.
		notifyDataSetChanged();
	}

	public void setSelectedItem(int position)
	{
		selected = position;
		notifyDataSetChanged();
	}

	protected boolean isDark()
	{
		return style == 1 || style == 3;
	}
}
