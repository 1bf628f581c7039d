/*
 * Shows a titled list in a dialog where each row can be ticked or unticked on its own. The
 * constructor copies the titles and the optional summaries, and builds one Boolean per title from
 * the given indexes. onCreate hands those same list objects to the adapter, so the click
 * listener's check and uncheck calls change the dialog's own checkedStates, which
 * getCheckedIndexes then reads. Clicks can only arrive after onCreate, because the adapter and the
 * listener are wired up there.
 */
package unnamed;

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

import com.sytenia.powerclean2020.R;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceDialog extends Dialog{

	private ListViewHeightAdjuster listViewHelper;
	private Context context;
	private List<CharSequence> titles;
	private List<CharSequence> summaries;
	/**
	 * Holds one entry per title, in the same order; the adapter shares this list rather than
	 * copying it.
	 */
	private List<Boolean> checkedStates;
	private MultiChoiceAdapter adapter;
	private String title;

	public MultiChoiceDialog(Context context, CharSequence[] titles,
			CharSequence[] summaries, List<Integer> checkedIndexes, String title) {
		super(context, R.style.ProcessCleanDialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.context = context;
		this.titles = new ArrayList<CharSequence>();
		for(CharSequence item : titles){
			this.titles.add(item);
		}
		this.summaries = new ArrayList<CharSequence>();
		// A null summaries array leaves this list empty, so every row hides its second text view.
		if(summaries != null){
			for(CharSequence summary : summaries){
				this.summaries.add(summary);
			}
		}
		this.checkedStates = new ArrayList<Boolean>();
		for(int i = 0; i < this.titles.size(); i++){
			// The int is boxed, so contains matches by value and indexes outside the title range
			// are ignored; e.g. three titles with indexes [0, 5] give [true, false, false].
			if(checkedIndexes.contains(i)){
				this.checkedStates.add(true);
			}
			else{
				this.checkedStates.add(false);
			}
		}
		this.title = title;
	}

	/**
	 * Rebuilds the index list from the current states on each call; e.g. states [false, true,
	 * true] return [1, 2].
	 */
	public List<Integer> getCheckedIndexes(){
		List<Integer> res = new ArrayList<Integer>();
		for(int i = 0; i < checkedStates.size(); i++){
			if(checkedStates.get(i)){
				res.add(i);
			}
		}
		return res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listViewHelper = new ListViewHeightAdjuster();
		setContentView(R.layout.dialog_layout);
		ListView list = (ListView)findViewById(R.id.dialog_list);
		adapter = new MultiChoiceAdapter(
				context, titles, summaries, checkedStates);
		list.setAdapter(adapter);
		TextView textTitle = (TextView)findViewById(R.id.dialog_title);
		textTitle.setText(title);
		list.setOnItemClickListener(itemClickListener);
		// adjust list height
		listViewHelper.setListViewHeightBasedOnChildrenNumber(list, 8);
	}

	public static class MultiChoiceAdapter extends BaseAdapter{
		private Context context;
		private List<CharSequence> titles;
		private List<CharSequence> summaries;
		private List<Boolean> checkedStates;

		public MultiChoiceAdapter(Context context,
				List<CharSequence> titles, List<CharSequence> summaries, List<Boolean> checkedStates){
			this.context = context;
			this.titles = titles;
			this.summaries = summaries;
			this.checkedStates = checkedStates;
		}

		/**
		 * The index must lie within the titles' range, or set throws IndexOutOfBoundsException.
		 */
		public void check(int index){
			checkedStates.set(index, true);
		}

		public boolean getCheckedStatus(int index){
			return checkedStates.get(index);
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
			boolean checked = false;
			if(checkedStates != null
					&& checkedStates.size() > position){
				checked = checkedStates.get(position);
			}
			if(convertView == null){
				LayoutInflater inflater = 
						(LayoutInflater)(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				convertView = inflater.inflate(R.layout.multiple_choicce_layout, null);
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
			ImageView img = (ImageView)convertView.findViewById(R.id.image_flag);
			if(checked){
				img.setImageResource(R.drawable.checked);
			}
			else{
				img.setImageResource(R.drawable.unchecked);
			}
			return convertView;
		}

		public void uncheck(int index){
			checkedStates.set(index, false);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(
				AdapterView<?> parent, View view, int position, long id) {
			// Flips the clicked row's state, then notifyDataSetChanged redraws the row so its tick
			// image matches.
			if(adapter.getCheckedStatus(position)){
				adapter.uncheck(position);
			}
			else{
				adapter.check(position);
			}
			adapter.notifyDataSetChanged();
		}
	};
}
