/*
 * Shows a titled list of theme choices in a dialog, each row pairing its texts with a colour
 * swatch chosen by the row's position. The selected index lives in both the dialog and the
 * adapter; a click updates both, redraws and dismisses. There is no callback hook, so the chosen
 * row is only available through getCheckedIndex, which returns the constructor's index until a row
 * is clicked.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytenia.powerclean2020.ApplicationEx;
import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeChoiceDialog extends Dialog{
	private ListViewHeightAdjuster listViewHelper;
	private Context context;
	private List<CharSequence> titles;
	private List<CharSequence> summaries;
	private ThemeChoiceAdapter adapter;
	private String title;
	private int checkedIndex;
	public static boolean isShowing = false;
	private ApplicationEx application;

	public ThemeChoiceDialog(Context context, CharSequence[] titles, CharSequence[] summaries, int checkedIndex, String title) {
		super(context, R.style.ProcessCleanDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
		this.titles = new ArrayList<CharSequence>();
		for(CharSequence item : titles){
			this.titles.add(item);
		}
		this.summaries = new ArrayList<CharSequence>();
		// A null summaries array leaves this list empty, so each row shows only its title.
		if(summaries != null){
			for(CharSequence summary : summaries){
				this.summaries.add(summary);
			}
		}
		this.title = title;
		this.checkedIndex = checkedIndex;
		try
		{
			// Throws ClassCastException when the context is not an Activity; the exception is
			// caught and logged, and application stays null.
			application = (ApplicationEx) ((Activity)context).getApplication();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public int getCheckedIndex(){
		return checkedIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listViewHelper = new ListViewHeightAdjuster();
		setContentView(R.layout.dialog_layout);
		ListView list = (ListView)findViewById(R.id.dialog_list);
		// The adapter gets its own copy of checkedIndex, which is why the click listener sets it
		// in both places.
		adapter = new ThemeChoiceAdapter(context, titles, summaries, checkedIndex);
		list.setAdapter(adapter);
		TextView textTitle = (TextView)findViewById(R.id.dialog_title);
		textTitle.setText(title);
		list.setOnItemClickListener(itemClickListener);
		// adjust list height
		listViewHelper.setListViewHeightBasedOnChildrenNumber(list, 8);
	}

	public static class ThemeChoiceAdapter extends BaseAdapter{
		private Context context;
		private List<CharSequence> titles;
		private List<CharSequence> summaries;
		/**
		 * The default 0 is always replaced by the constructor argument.
		 */
		private int checkedIndex = 0;

		public ThemeChoiceAdapter(Context context, List<CharSequence> titles, List<CharSequence> summaries, int checkedIndex){
			this.context = context;
			this.titles = titles;
			this.summaries = summaries;
			this.checkedIndex = checkedIndex;
		}

		@Override
		public int getCount(){
			return titles.size();
		}

		@Override
		public Object getItem(int position){
			return null;
		}

		@Override
		public long getItemId(int position){
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			// A text missing for a position becomes null and its view is hidden. Both visibility
			// branches are set because convertView may be a recycled row.
			CharSequence summary1 = null;
			if(titles != null
					&& titles.size() > position){
				summary1 = titles.get(position);
			}
			CharSequence summary2 = null;
			if(summaries != null
					&& summaries.size() > position){
				summary2 = summaries.get(position);
			}
			if(convertView == null){
				LayoutInflater inflater = 
						(LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

				convertView = inflater.inflate(R.layout.single_choice_layout_theme, null);
			}
			TextView sumaryOne = (TextView)convertView.findViewById(R.id.summary1);
			if(summary1 == null){
				sumaryOne.setVisibility(View.GONE);
			}
			else{
				sumaryOne.setVisibility(View.VISIBLE);
				sumaryOne.setText(summary1);
			}
			TextView summaryTwo = (TextView)convertView.findViewById(R.id.summary2);
			if(summary2 == null){
				summaryTwo.setVisibility(View.GONE);
				
			}
			else{
				summaryTwo.setVisibility(View.VISIBLE);
				summaryTwo.setText(summary2);
			}
			
			ImageView preview = (ImageView)convertView.findViewById(R.id.preview_theme_color);
			// The swatch depends only on position, not on the titles, so titles are matched to
			// swatches purely by their order. Any position past 5 falls back to the same drawable
			// as row 1.
			switch(position) {
				case 0:
					preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_royalblue));
					break;
				case 1: 
					preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_steelblue));
					break;
				case 2:
					preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_blue));
					break;
				case 3:
					preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_gray));
					break;
				case 4:
					preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_pink));
					break;
				case 5:
					preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_purple));
					break;
				default:
					preview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rect_steelblue));
					break;
			}
			
			ImageView img = (ImageView)convertView.findViewById(R.id.image_flag);
			// Only the row equal to checkedIndex gets the tick; an out-of-range index leaves every
			// row unticked.
			if(position == checkedIndex){
				img.setImageResource(R.drawable.setting_tick);
			}
			else{
				img.setImageResource(R.drawable.setting_tick_uncheck);
			}
			return convertView;
		}

		/**
		 * Does not redraw by itself; the click listener follows it with notifyDataSetChanged.
		 */
		public void setCheckedIndex(int index){
			this.checkedIndex = index;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(
				AdapterView<?> parent, View view, int position, long id) {
			// Stores the clicked index before dismissing, so getCheckedIndex reports that row
			// afterwards; notifyDataSetChanged redraws the ticks first.
			checkedIndex = position;
			adapter.setCheckedIndex(checkedIndex);
			adapter.notifyDataSetChanged();
			String langPref = context.getResources().getConfiguration().locale.getLanguage();
			String langCheck = titles.get(position).toString();
			dismiss();
		}
	};
}
