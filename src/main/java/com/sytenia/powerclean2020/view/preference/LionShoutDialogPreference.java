/*
 * A preference whose value is a string chosen from a values array through a single-choice or
 * multi-choice dialog; multiple picks are stored comma-joined. A click opens the dialog unless one
 * is already showing. Dismissing the dialog turns its checked indexes back into values and hands
 * them to setValue. setValue persists the string, notifies the change listener and, in
 * single-choice mode, refreshes the summary.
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

import java.util.ArrayList;
import java.util.List;

import com.sytenia.powerclean2020.R;

import unnamed.MultiChoiceDialog;
import unnamed.SingleChoiceDialog2;

/**
 * 
 * A Preference that displays a single choice or multiple choices dialog, with
 * a title for each entry and a description under each entry.
 * 
 */
public class LionShoutDialogPreference extends Preference implements
		DialogInterface.OnDismissListener {
	// 0 = single choice, 1 = multiple choice
	private int mode = 0;
	private String title = null;
	private CharSequence[] entries = null;
	private CharSequence[] descriptions = null;
	private String value = null;
	private CharSequence[] values = null;
	private int summaryFormatId = 0;
	private Context context;
	private Dialog dialog;
	private boolean initialized;
	
	

	public LionShoutDialogPreference(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadAttributes(attrs);
	}

	public LionShoutDialogPreference(final Context context,
			final AttributeSet attrs, final int defStyle) {

		super(context, attrs, defStyle);
		this.context = context;
		loadAttributes(attrs);
	}
	
	private int getCurrentIndex() {
		return findIndexOfValue(value);
	}

	private void loadAttributes(AttributeSet attrs) {
		if (attrs != null) {
			// Attributes are read by position in the styleable array: 0 mode, 1 entries, 2
			// descriptions, 3 title, 4 values, 5 summary format resource.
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
	
	private List<Integer> getSelectedIndexes() {
		List<Integer> indexes = new ArrayList<Integer>();
		if (value != null) {
			String[] parts = value.split(",");
			for (String part : parts) {
				// Each comma-separated part maps to its index and unknown parts give -1, so "a,x"
				// against values {a,b} yields [0,-1].
				indexes.add(findIndexOfValue(part));
			}
		}
		return indexes;
	}
	
	public int findIndexOfValue(String value) {
		if (value == null || values == null) {
			return -1;
		}

		// Scanning from the end means a duplicated value resolves to its last position.
		for (int i = values.length - 1; i >= 0; i--) {
			if (values[i].equals(value)) {
				return i;
			}
		}

		// No match
		return -1;
	}

	protected void onClick() {
		// This guard keeps a second click from stacking another dialog over one that is still
		// visible.
		if (dialog == null || !dialog.isShowing()) {
			showDialog(null);
		}

	}

	public void onDismiss(DialogInterface arg0) {
		if (mode == 0) {
			int selectedIndex = ((SingleChoiceDialog2) arg0)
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
				int index = selectedIndexes.get(i);
				// An out-of-range index adds no value but still gets a separator, so [0,-1,2] over
				// {a,b,c} becomes "a,,c".
				if (index >= 0 && index < values.length) {
					newValue += values[index].toString();
				}
				if (i < selectedIndexes.size() - 1) {
					newValue += ",";
				}
			}
			setValue(newValue);
		}
		// Clearing the reference lets the next click build a fresh dialog.
		dialog = null;

	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// When restoring, the current value (null before any setValue) is the fallback if nothing
		// was persisted.
		setValue(restoreValue ? this.getPersistedString(value)
				: (String) defaultValue);
	}

	public void setSummary1_array(CharSequence[] summary1Array) {
		this.entries = summary1Array;
	}

	public void setValue(String value) {
		final boolean changed = !TextUtils.equals(this.value, value);

		// The first call persists the value even if it is unchanged. The listener hears only real
		// changes, and its boolean result is ignored, so it cannot veto a change.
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
				// With a format resource, the entry is passed as its argument; otherwise the entry
				// itself becomes the summary.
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
		// The preference's context must be an Activity, or this cast fails.
		Activity parentActivity = (Activity) getContext();
		if (mode == 0) {
			dialog = new SingleChoiceDialog2(parentActivity,
					entries, descriptions, getCurrentIndex(), title);
		}
		else if(mode == 1)
		{
			dialog = new MultiChoiceDialog(parentActivity, entries, descriptions,
					getSelectedIndexes(), title);
			
		}
		else
		{
			// Any mode other than 0 or 1 fails here, before a dialog exists.
			throw new RuntimeException("Choice mode is invalid.");
		}
		dialog.setOnDismissListener(this);
		// A finishing activity gets no dialog, and any failure from show is only printed; the
		// dismiss listener is already attached.
		if(!parentActivity.isFinishing())
		{
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * In single choice mode, shows the entry of the selected value as summary
	 */
	public void updateSummary()
	{
		// Applies the same rule as setValue's summary step to the stored value, without persisting
		// it or notifying anyone.
		if(mode == 0)
		{
			int index = findIndexOfValue(value);
			if(index == -1)
			{
				setSummary(null);
			}
			else
			{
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
	

	
	

}
