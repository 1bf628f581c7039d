/*
 * A settings row with a checkbox whose boolean is persisted under the preference's key, and a
 * title line rendered from an HTML string that opens a search activity when tapped. The checked
 * field mirrors the stored value: onSetInitialValue and onBindView load it, a click on the box
 * flips it through setLinkButtonChecked, and SavedState parcels it only when the preference is not
 * persistent. The XML default, read in onGetDefaultValue, falls back to true when the attribute
 * has no value.
 */
package com.sytenia.powerclean2020.view.preference;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.activity.AppGoogleSearchActivity;

public class lionLinkCheckBox extends Preference implements
		View.OnClickListener {

	private Context context;

	/** Current checked state; null until bound or restored */
	private Boolean checked = null;

	public lionLinkCheckBox(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	public lionLinkCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout();
	}

	private void initLayout() {
		setLayoutResource(R.layout.check_linkbox_preference_layout);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		final CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.LinkcheckBox);
		// The click listener, not the change listener, drives the stored value; the change
		// listener below only prints the new state.
		checkBox.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					System.out.println("check");
				} else {
					System.out.println("oncheck");
				}
			}
		});

		TextView textView = (TextView) view.findViewById(R.id.linktitle);
		textView.setText(Html.fromHtml(context
				.getString(R.string.setting_privacy_policy)));
		textView.setOnClickListener(this);

		checkBox.setChecked(true);
		// If nothing is persisted, getPersistedBoolean returns the fallback, which is the current
		// field or true while the field is still null.
		checked = getPersistedBoolean(checked != null ? checked : true);

		if (checked != null) {
			checkBox.setChecked(checked);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.LinkcheckBox:
			final CheckBox checkBox = (CheckBox) v;
			// The new state is the negation of the field, not of the box, and it is written to the
			// box and persisted together. Example: with the field true, a tap sets both the box
			// and the stored value to false.
			if (checked != null) {
				checkBox.setChecked(!checked);
				setLinkButtonChecked(!checked);

			}
			break;
		case R.id.linktitle:
			openBrower();
			break;
		default:
			break;
		}

	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getBoolean(index, true);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only a SavedState made by onSaveInstanceState carries a checked value; any other state
		// goes to the superclass unchanged.
		if (!state.getClass().equals(SavedState.class)) {
			super.onRestoreInstanceState(state);

		} else {
			SavedState myState = (SavedState) state;
			super.onRestoreInstanceState(myState.getSuperState());

			checked = myState.checkedState;
			// Tells the list that the row changed so it is redrawn.
			notifyChanged();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();

		// A persistent preference already keeps its value in storage, so no extra state is
		// written.
		if (isPersistent()) {
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.checkedState = checked;
		return myState;
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// On restore, the stored value is loaded. Otherwise the default is taken and written out
		// at once, so later reads find it.
		if (restore) {
			checked = getPersistedBoolean(checked != null ? checked : true);
		} else {
			checked = (Boolean) defaultValue;
			persistBoolean(checked);
		}
	}

	/**
	 * Parcel form of the checked state. It is written as an int, 1 for true and 0 for false, after
	 * the superclass data, and read back in the same order.
	 */
	static final class SavedState extends Preference.BaseSavedState {
		boolean checkedState;

		public SavedState(Parcelable parcelable) {
			super(parcelable);
		}

		public SavedState(Parcel source) {
			super(source);
			checkedState = source.readInt() == 1;
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(checkedState ? 1 : 0);
		}
	}

	/**
	 * Starts AppGoogleSearchActivity with the stored context; no extras are passed.
	 */
	protected void openBrower() {

		Intent intent = new Intent(context, AppGoogleSearchActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Updates the field and the stored value together, so later binds and saves agree.
	 */
	public void setLinkButtonChecked(boolean on) {
		checked = on;
		persistBoolean(on);
	}

}
