/*
 * A single-choice preference whose row, inflated from a custom layout, shows a colour name and a
 * colour swatch for the current value; a click opens a theme choice dialog. It reads the same
 * styleable attributes as the plain dialog preference. Dismissing the dialog turns the checked
 * index into a value and passes it to setValue, which persists it, notifies the listener and sets
 * the standard summary. onBindView maps the value's index to a name and a swatch colour.
 */
package com.sytenia.powerclean2020.view.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.SettingColorView;

import java.util.List;

import unnamed.MultiChoiceDialog;
import unnamed.ThemeChoiceDialog;

public class LionShoutThemeDialogPreference extends Preference implements
DialogInterface.OnDismissListener {
// 0 = single choice, any other mode is rejected by showDialog
private int mode = 0;
private String title = null;
private CharSequence[] entries = null;
private CharSequence[] descriptions = null;
private String value = null;
private CharSequence[] values = null;
private int summaryFormatId = 0;
private Context context;
/**
 * Both views are looked up on each bind and stay null until the first bind.
 */
private TextView summaryView;
private SettingColorView colorView;
private Dialog dialog;
private boolean initialized;



public LionShoutThemeDialogPreference(final Context context,
		final AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
	loadAttributes(attrs);
}

public LionShoutThemeDialogPreference(final Context context,
		final AttributeSet attrs, final int defStyle) {

	super(context, attrs, defStyle);
	this.context = context;
	loadAttributes(attrs);
}

private void updateSummaryText() {
	// The index order must match the values array: indexes 0 to 5 map to names. Any other index,
	// including -1 for an unset or unknown value, shows the index-0 name.
	switch (getCurrentIndex()) {
	case 0:
			summaryView.setText(R.string.royal_blue);
		break;
	case 1:
			summaryView.setText(R.string.steelblue);
		break;
	case 2:
			summaryView.setText(R.string.blue);
		break;
	case 3:
			summaryView.setText(R.string.gray);
		break;
	case 4:
			summaryView.setText(R.string.pink);
		break;
	case 5:
			summaryView.setText(R.string.navy_blue);
		break;
	default:
			summaryView.setText(R.string.royal_blue);
		break;
	}
}

private void loadAttributes(AttributeSet attrs) {
	if (attrs != null) {
		// Attributes are read by position: 0 mode, 1 entries, 2 descriptions, 3 title, 4 values, 5
		// summary format resource.
		TypedArray array = getContext().obtainStyledAttributes(attrs,
				R.styleable.LionShoutDialogPreference);
		mode = array.getInt(0, 0);
		entries = array.getTextArray(1);
		descriptions = array.getTextArray(2);
		title = array.getString(3);
		values = array.getTextArray(4);
		summaryFormatId = array.getResourceId(5, 0);
		array.recycle();
	}

}

private int getCurrentIndex() {
	return findIndexOfValue(value);
}

/**
 * change the color when selected different color type
 */
private void updateColorView() {
	
	// Uses the same index order as updateSummaryText, so a name and its swatch colour always
	// match; unknown values fall back to the index-0 colour.
	switch (getCurrentIndex()) {
	case 0:
			colorView.setPaintColor(0xFF6082E6);
		break;
	case 1:
			colorView.setPaintColor(0xFF3285C8);
		break;
	case 2:
			colorView.setPaintColor(0xFF0087B4);
		break;
	case 3:
			colorView.setPaintColor(0xFF415064);
		break;
	case 4:
			colorView.setPaintColor(0xFFF06292);
		break;
	case 5:
			colorView.setPaintColor(0xFF3C55C3);
		break;
	default:
			colorView.setPaintColor(0xFF6082E6);
		break;
	}
}

public int findIndexOfValue(String value) {
	if (value == null || values == null) {
		return -1;
	}

	// Scanning backwards makes a duplicated value resolve to its last position.
	for (int i = values.length - 1; i >= 0; i--) {
		if (values[i].equals(value)) {
			return i;
		}
	}

	// No match
	return -1;
}

@Override
protected void onBindView(View view) {
	super.onBindView(view);
	// The inflated layout must contain these ids with these view types, or the casts or the update
	// calls fail.
	summaryView = (TextView) view.findViewById(R.id.summary);
	colorView = (SettingColorView) view.findViewById(R.id.image);
	updateSummaryText();
	updateColorView();
}

protected void onClick() {
	if (dialog == null || !dialog.isShowing()) {
		showDialog(null);
	}

}

@Override
protected View onCreateView( ViewGroup parent )
{
	// Inflates with the constructor's context; attachToRoot is false because the list adds the
	// returned view itself.
	LayoutInflater mInflater = ( LayoutInflater ) this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
	View myPreferenceView = mInflater.inflate( R.layout.them_preference_layout, parent, false ) ;
	return myPreferenceView;
}

public void onDismiss(DialogInterface arg0) {
	if (mode == 0) {
		int selectedIndex = ((ThemeChoiceDialog) arg0)
				.getCheckedIndex();
		// When nothing is checked, the first value is used.
		if (selectedIndex == -1) {
			selectedIndex = 0;
		}
		setValue(values[selectedIndex].toString());
	} else {
		List<Integer> selectedIndexes = ((MultiChoiceDialog) arg0)
				.getCheckedIndexes();
		String newValue = "";
		for (int i = 0; i < selectedIndexes.size(); i++) {
			newValue += values[i].toString();
			if (i < selectedIndexes.size() - 1) {
				newValue += ",";
			}
		}
		setValue(newValue);
	}
	dialog = null;

}

@Override
protected Object onGetDefaultValue(TypedArray a, int index) {
	return a.getString(index);
}

@Override
protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
	// When restoring, the current value (null before any setValue) is the fallback if nothing was
	// persisted.
	setValue(restoreValue ? this.getPersistedString(value)
			: (String) defaultValue);
}

public void setValue(String value) {
	final boolean changed = !TextUtils.equals(this.value, value);

	// The first call persists the value even if it is unchanged. Listeners are notified only on a
	// real change, and their boolean result is ignored.
	if (changed || !initialized) {
		this.value = value;
		initialized = true;
		persistString(value);
		if (changed) {
			OnPreferenceChangeListener listener = getOnPreferenceChangeListener();
			if (listener != null) {
				listener.onPreferenceChange(this, value);
			}
		}
	}
	
	if(mode == 0)
	{
		int index = findIndexOfValue(value);
		if(index == -1)
		{
			setSummary(null);
		}
		else
		{
			// With a format resource, the entry is its argument; otherwise the entry itself
			// becomes the summary.
			if(summaryFormatId == 0)
			{
				setSummary(entries[index]);	
			}
			else
			{
				setSummary(getContext().getString(summaryFormatId, entries[index]));
			}
			
		}
	}
}

protected void showDialog(Bundle state) {
	Activity parentActivity = (Activity) getContext();
	if (mode == 0) {
		
		dialog = new ThemeChoiceDialog(parentActivity, 
				entries, descriptions, getCurrentIndex(), title);
		
	}
	else
	{
		// Any mode other than 0 stops here, so only the theme dialog is ever shown.
		throw new RuntimeException("Choice mode is invalid.");
	}
	dialog.setOnDismissListener(this);
	// A finishing activity gets no dialog, and errors from show are only printed.
	if(!parentActivity.isFinishing())
	{
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

}
