/*
 * Restyles each category header when it is bound: the row background becomes transparent. When the
 * bound view is a TextView, its title is made bold where possible, sized to wrap its text at a
 * fixed height, padded 16dp on both sides, and set to 14sp in a fixed colour.
 */
package com.sytenia.powerclean2020.view.preference;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytenia.powerclean2020.R;

import unnamed.DisplayUtils;

public class LionShoutPreferenceCategory extends PreferenceCategory {
	

	public LionShoutPreferenceCategory( Context context )
	{
		super( context ) ;
	}

	public LionShoutPreferenceCategory( Context context, AttributeSet attrs )
	{
		super( context, attrs ) ;

	}

	public LionShoutPreferenceCategory( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle ) ;

	}

	@Override
	protected void onBindView( View view )
	{
		super.onBindView( view ) ;
		view.setBackgroundResource(R.color.transparent);
		if ( view instanceof TextView )
		{
			TextView titleView = ( TextView ) view ;
			ViewGroup.LayoutParams lp = titleView.getLayoutParams() ;

			// Any failure while loading the typeface is swallowed, leaving the title's existing
			// typeface.
			try
			{
				Typeface typeface = null ;
				typeface = Typeface.createFromAsset( getContext().getAssets(), "sans-serif-light" ) ;
				titleView.setTypeface( typeface, Typeface.BOLD ) ;
			}
			catch ( Exception e )
			{
			}
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT ;
			// getDimension returns pixels, which are truncated here to an int height.
			lp.height = (int) (getContext().getResources().getDimension(R.dimen.category_height)) ;
			titleView.setPadding(DisplayUtils.dpToPx(getContext(),16), 0, DisplayUtils.dpToPx(getContext(),16), 0); 
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			titleView.setTextColor(getContext().getResources().getColor(R.color.text_light_color));

			// The modified params are set back so that the new width and height take effect.
			titleView.setLayoutParams( lp ) ;
		}

	}
}
