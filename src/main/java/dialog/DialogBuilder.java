package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The program's dialogs: a title, content inflated from a layout, and buttons, in the style that
 * defaultStyle names.
 */
public class DialogBuilder {

	/** Style codes: 0 the app's theme, 1 Holo Dark, 2 Holo Light, 3 Material Dark, 4 Material Light. */
	public static int defaultStyle = 0;

	/** Text colour of each style code. */
	public static int[] colors = { 0xff000000, 0xffffffff, 0xff000000, 0xffffffff, 0xff000000 };

	static final int[] THEMES = { 0, android.R.style.Theme_Holo_Dialog, android.R.style.Theme_Holo_Light_Dialog,
			android.R.style.Theme_Material_Dialog, android.R.style.Theme_Material_Light_Dialog };

	final AlertDialog.Builder builder;
	View content = null;
	AlertDialog dialog = null;

	public DialogBuilder(Context context, String title)
	{
		builder = new AlertDialog.Builder(context, THEMES[defaultStyle]);
		builder.setTitle(title);
	}

	/**
	 * Inflates the layout as the dialog's content and returns it.
	 */
	public View setLayout(int layout)
	{
		content = LayoutInflater.from(builder.getContext()).inflate(layout, null);
		builder.setView(content);
		return content;
	}

	public void setPositiveButton(String label, DialogInterface.OnClickListener listener)
	{
		builder.setPositiveButton(label, listener);
	}

	public void setNegativeButton(String label, DialogInterface.OnClickListener listener)
	{
		builder.setNegativeButton(label, listener);
	}

	public void show()
	{
		dialog = builder.show();
	}
}
