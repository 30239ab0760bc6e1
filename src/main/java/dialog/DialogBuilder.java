/*
 * Wraps AlertDialog.Builder. The constructor picks the theme from defaultStyle, the setters pass
 * title, content, items, buttons and listeners to the builder, and show creates and shows the
 * dialog. The first title icon replaces the built-in title with a custom bar, which later setTitle
 * calls update. Content is kept unwrapped so the find methods can search it, which means setView
 * or setLayout must come first. Listeners set after show also reach the existing dialog.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The program's dialogs: a title (with optional icons), content inflated from a layout or given
 * as a view, and buttons, in the style that defaultStyle names.
 */
public class DialogBuilder {

	/** Style codes: 0 the app's theme, 1 Holo Dark, 2 Holo Light, 3 Material Dark, 4 Material Light. */
	public static int defaultStyle = 0;

	/** Text colour of each style code. */
	public static int[] colors = { Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK };

	/**
	 * Index 0 passes theme 0, so the builder takes the context's own dialog theme.
	 */
	static final int[] THEMES = { 0, android.R.style.Theme_Holo_Dialog, android.R.style.Theme_Holo_Light_Dialog,
			android.R.style.Theme_Material_Dialog, android.R.style.Theme_Material_Light_Dialog };

	final AlertDialog.Builder builder;
	/**
	 * The view given to setView, before any scroll wrapping; null until then.
	 */
	View content = null;
	/**
	 * Null until show; each show builds a new dialog from the builder.
	 */
	AlertDialog dialog = null;
	/**
	 * Kept so that a title bar built later by setTitleIcon shows the same text.
	 */
	String title = null;
	LinearLayout titleBar = null;
	int animationStyle = 0;
	boolean fullScreen = false;

	public DialogBuilder(Context context)
	{
		this(context, null);
	}

	public DialogBuilder(Context context, String title)
	{
		builder = new AlertDialog.Builder(context, THEMES[defaultStyle]);
		setTitle(title);
	}

	public Context getContext()
	{
		return builder.getContext();
	}

	public void setTitle(String title)
	{
		this.title = title;
		// Once the custom title bar exists, its first child is the title text and the builder's
		// own title would not be shown.
		if (titleBar != null) ((TextView) titleBar.getChildAt(0)).setText(title);
		else builder.setTitle(title);
	}

	/**
	 * An icon at the title's end that runs listener; -1 = no icon.
	 */
	public void setTitleIcon(int icon, View.OnClickListener listener)
	{
		if (icon == -1) return;
		// The first icon builds a bar whose title text takes the remaining width; each icon goes
		// after it, 36 dp square.
		if (titleBar == null) {
			titleBar = new LinearLayout(getContext());
			titleBar.setGravity(Gravity.CENTER_VERTICAL);
			int p = dp(12);
			titleBar.setPadding(p, p, p, p / 2);
			TextView text = new TextView(getContext());
			text.setTextSize(20);
			text.setText(title);
			titleBar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			builder.setCustomTitle(titleBar);
		}
		ImageView image = new ImageView(getContext());
		image.setImageResource(icon);
		image.setOnClickListener(listener);
		titleBar.addView(image, new LinearLayout.LayoutParams(dp(36), dp(36)));
	}

	public void setHelpIcon(int icon, View.OnClickListener listener)
	{
		setTitleIcon(icon, listener);
	}

	int dp(int dp)
	{
		// Rounds to the nearest pixel, e.g. 12 dp at density 2.625 is 31.5 + 0.5, giving 32 px.
		return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Inflates the layout as the dialog's content and returns it.
	 */
	public View setLayout(int layout)
	{
		setView(LayoutInflater.from(getContext()).inflate(layout, null));
		return content;
	}

	/**
	 * Content taller than the screen scrolls.
	 */
	public void setView(View view)
	{
		content = view;
		// Lists and scroll views scroll by themselves and are added as they are; any other view
		// gets a ScrollView around it.
		if (view instanceof AbsListView || view instanceof ScrollView) {
			builder.setView(view);
			return;
		}
		ScrollView scroll = new ScrollView(getContext());
		scroll.addView(view);
		builder.setView(scroll);
	}

	public ListView getListView()
	{
		// Each call builds a new, unattached ListView; it is not the list of an items dialog.
		return new ListView(getContext());
	}

	public TextView createTextView()
	{
		return new TextView(getContext());
	}

	public CheckBox createCheckBox()
	{
		return new CheckBox(getContext());
	}

	public SeekBar createSeekBar()
	{
		return new SeekBar(getContext());
	}

	public RadioButton newRadioButton()
	{
		return new RadioButton(getContext());
	}

	public EditText newEditText()
	{
		return new EditText(getContext());
	}

	public CheckBox findCheckBox(int id)
	{
		// Needs content, so setLayout or setView must be called first.
		return (CheckBox) content.findViewById(id);
	}

	public RadioButton findRadioButton(int id)
	{
		return (RadioButton) content.findViewById(id);
	}

	public void setMessage(String message)
	{
		builder.setMessage(message);
	}

	public void setItems(String[] items, DialogInterface.OnClickListener listener)
	{
		builder.setItems(items, listener);
	}

	public void setPositiveButton(String label, DialogInterface.OnClickListener listener)
	{
		builder.setPositiveButton(label, listener);
	}

	public void setNegativeButton(String label, DialogInterface.OnClickListener listener)
	{
		builder.setNegativeButton(label, listener);
	}

	public void setCancelable(boolean cancelable)
	{
		builder.setCancelable(cancelable);
	}

	/**
	 * The back key's handler, for a dialog that is not cancelable.
	 */
	public void setOnBackListener(DialogInterface.OnKeyListener listener)
	{
		builder.setOnKeyListener(listener);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener)
	{
		builder.setOnDismissListener(listener);
		// The builder keeps the listener for a dialog created later; a dialog that already exists
		// gets it directly.
		if (dialog != null) dialog.setOnDismissListener(listener);
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener)
	{
		builder.setOnCancelListener(listener);
		if (dialog != null) dialog.setOnCancelListener(listener);
	}

	public void setAnimationStyle(int style)
	{
		animationStyle = style;
	}

	public void show()
	{
		dialog = builder.create();
		// Window animations are applied before show, and the full-screen size after it, once the
		// window is showing.
		if (animationStyle != 0) dialog.getWindow().setWindowAnimations(animationStyle);
		dialog.show();
		if (fullScreen) dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	public void showFullScreen()
	{
		fullScreen = true;
		show();
	}

	public void dismiss()
	{
		// Does nothing before the first show.
		if (dialog != null) dialog.dismiss();
	}
}
