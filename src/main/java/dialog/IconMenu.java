/*
 * A PopupWindow that lists items as TextViews in a vertical layout inside a ScrollView, shown as a
 * drop-down below the anchor set with setAnchor. addItem builds each row in the current mode's
 * colours, and setMode recolours the background and any rows already added. A tapped row first
 * closes the popup, then calls the subclass's onItemClick with the id given to addItem.
 */
package dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A popup menu of items (a label, an optional icon) below an anchor view; choosing one closes the
 * menu and calls onItemClick with the item's id.
 */
public abstract class IconMenu extends PopupWindow {
	final Context context;
	/**
	 * Holds only the TextViews from addItem; setMode casts every child to TextView.
	 */
	protected final LinearLayout items;
	View anchor = null;
	int offset = 0;
	int mode = 0;

	public IconMenu(Context context)
	{
		super(context);
		this.context = context;
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(items);
		setContentView(scroll);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so a touch outside the popup closes it; setMode(0)
		// gives it the light background.
		setFocusable(true);
		setOutsideTouchable(true);
		setMode(0);
	}

	public abstract void onItemClick(int itemId);

	public void setAnchor(View view)
	{
		anchor = view;
	}

	/**
	 * Extra distance (px) below the anchor.
	 */
	public void setOffset(int y)
	{
		offset = y;
	}

	/**
	 * The menu style, with the codes of the dialog styles: 1 and 3 are dark, the others light.
	 */
	public void setMode(int style)
	{
		mode = style;
		setBackgroundDrawable(new ColorDrawable(isDark() ? 0xf0202020 : 0xf0f4f4f4));
		for (int i = 0; i < items.getChildCount(); i++)
			((TextView) items.getChildAt(i)).setTextColor(isDark() ? 0xffffffff : 0xff202020);
	}

	boolean isDark()
	{
		return mode == 1 || mode == 3;
	}

	public void addItem(String label, int icon, final int id)
	{
		TextView item = new TextView(context);
		item.setText(label);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		item.setTextColor(isDark() ? 0xffffffff : 0xff202020);
		item.setGravity(Gravity.CENTER_VERTICAL);
		// 12 dp, truncated, used for the padding and the gap to the icon; an icon of 0 means text
		// only.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		item.setPadding(pad, pad, pad, pad);
		item.setCompoundDrawablePadding(pad);
		if (icon != 0) item.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				dismiss();
				onItemClick(id);
			}
		});
		items.addView(item);
	}

	public void show(int xoff, int yoff)
	{
		// The anchor must be set first; offset is added to the given y offset.
		showAsDropDown(anchor, xoff, yoff + offset);
	}
}
