/*
 * Backs a pinned-header sectioned list of DownloadSection groups, each a header row over its
 * display items of SelectableItem<AppDetail>. Item rows use the same download_item layout as the
 * flat list but take localized strings. Header rows show the group label, total size, an expansion
 * indicator and a tri-state check box. Check clicks on items and headers write selection into the
 * shared AppDetail and AppStat objects, keep the section status in step, redraw the list and
 * notify the optional CheckChangedListener. getSelectedModels removes and returns the selected
 * entries, while getSelectedSize and hasSelectedItem read the same flags.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.sytenia.powerclean2020.R;
import com.sytenia.powerclean2020.view.PinnedHeaderListView;
import com.shamanland.fonticon.FontIconDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadSectionAdapter extends SectionedListAdapter {

	private List<DownloadSection> sections = null;
	private Context context = null;
	/**
	 * Optional; while it is null, check changes are not reported outward.
	 */
	private CheckChangedListener listener = null;
	public DownloadSectionAdapter(Context context, List<DownloadSection> sections) {
		this.sections = sections;
		this.context = context;
	}
	
	/**
	 * Uses the same score mapping as the flat list, except that picture, document, audio and video
	 * come from string resources. Score 1 stays "APK", and unknown scores give an empty string.
	 */
	private String typeLabel(int score) {
        String label = "";
	    switch(score) {
	    case 0:
	    	label = context.getResources().getString(R.string.file_type_picture);
	    	break;
	    case 1:
	    	label = "APK";
	    	break;
	    case 2:
	    	label = context.getResources().getString(R.string.file_type_document);
	    	break;
	    case 3:
	    	label = context.getResources().getString(R.string.file_type_audio);
	    	break;
	    case 4:
	    	label = context.getResources().getString(R.string.file_type_video);
	    	break;
	    }
	    return label;
	}

	@Override
	public int getClickSubViewResId() {
		// The id of the view in both row layouts that carries the check click handler.
		return R.id.check_layout;
	}

	@Override
	public int getCountForSection(int section) {
		// Counts display items, which is a separate list from getItems(); the selection methods
		// scan getItems().
		return sections.get(section).getDisplayItems().size();
	}

	@Override
	public Object getItem(int section, int position) {
		// Position -1 stands for the section itself rather than one of its rows; the header code
		// and both click handlers rely on this.
		return position == -1 ? sections.get(section)
				: sections.get(section).getDisplayItems().get(position);
	}

	@Override
	public long getItemId(int section, int position){
		return 0;
	}

	@Override
	public View getItemView(final int section, int position, View convertView, ViewGroup parent) {
        SelectableItem<AppDetail> item = (SelectableItem<AppDetail>)getItem(section, position);
        AppDetail appDetail = item.getContent();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.download_item, null);
        }
        
        ImageView iconView = (ImageView) convertView.findViewById(R.id.item_icon);

        // A score 1 icon is cached on the AppDetail after the first non-null extraction, so later
        // binds skip reading the package file.
        if (appDetail.score == 1 ) {
            if(appDetail.icon == null) {
            	appDetail.icon = DisplayUtils.getApkIcon(context, appDetail.path);
            }
            if (appDetail.icon != null) {
                iconView.setImageDrawable(appDetail.icon);
            } else {
                iconView.setImageResource(R.drawable.apk_type);
            }
        } else if(appDetail.score == 3) {
            iconView.setImageResource(R.drawable.audio_type);
        } else if(appDetail.score ==4){
            iconView.setImageResource(R.drawable.video_type);
        } else if(appDetail.score == 2) {
            iconView.setImageResource(R.drawable.doc_type);
        } else if(appDetail.score == 0) {
            AQuery viewQuery= new AQuery(convertView);
            try {
                viewQuery.id(R.id.item_icon).image(new File(appDetail.path),DisplayUtils.dpToPx(context,40));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }else {
            iconView.setImageResource(R.drawable.file);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.item_name);
        nameText.setText(appDetail.label);

        // The version name is inserted into the download_item_content template with String.format,
        // then " | " and the type label are appended.
        String text = String.format(context.getResources().getString(R.string.download_item_content),appDetail.versionName)+" | "+typeLabel(appDetail.score);
        
        TextView descText = (TextView) convertView.findViewById(R.id.item_desc);
        descText.setText(text);

        TextView sizeText = (TextView) convertView.findViewById(R.id.download_size);
        sizeText.setText(FileSizeFormatter.valueToDiskSize(item.getContent().cacheSize));

        TextView checkBox =(TextView)convertView.findViewById(R.id.check);
        if (appDetail.selected) {
            checkBox.setBackgroundResource(R.drawable.checked);
        } else {
            checkBox.setBackgroundResource(R.drawable.unchecked);
        }
        View checkLayout = convertView.findViewById(R.id.check_layout);
        // The tag is rewritten on every bind, so a recycled row's click handler always acts on the
        // AppDetail and section index of the row it currently shows.
        checkLayout.setTag(new Object[]{appDetail, section});
        checkLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Object[] obs = (Object[])v.getTag();
				int sindex = (Integer)obs[1];
				AppDetail app = (AppDetail)obs[0];
				View box = v.findViewById(R.id.check);
                                // Flipping the flag on the shared AppDetail is what
                                // getSelectedSize, hasSelectedItem and getSelectedModels later
                                // read.
                                if (app.selected) {
                				app.selected = false;
                				box.setBackgroundResource(R.drawable.unchecked);
                			} else {
                				app.selected = true;
                				box.setBackgroundResource(R.drawable.checked);
                			}
				DownloadSection ds = (DownloadSection)getItem(sindex, -1);
				// Both flags start true, so a section with no items ends with status 2. For
				// example, two of three items selected clears both flags and gives status 1.
				boolean isAll = true;
				boolean isNone = true;
				for(SelectableItem<AppDetail> item : ds.items) {
					if(!item.getContent().selected) {
						isAll = false;
					} else {
						isNone = false;
					}
				}
				
				// status: 0 = none selected, 1 = some selected, 2 = all selected
				if(isAll) {
					// The status goes to the section's AppStat, which the header draws from, and
					// to the section itself.
					ds.getContent().status = 2;
					ds.status = 2;
				} else if(isNone) {
					ds.getContent().status = 0;
					ds.status = 0;
				} else {
					ds.getContent().status = 1;
					ds.status = 1;
				}
				// Redrawing lets the header check box pick up the new section status.
				notifyDataSetChanged();
				if(listener != null) {
					listener.checkChanged();
				}
			}
		});
    	
    	return convertView;
	}
	

	@Override
	public PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
		return subViewClickListener;
	}

	@Override
	public int getSectionCount() {
		return sections.size();
	}

	@Override
	public View getSectionHeaderView(final int section, View convertView,
			ViewGroup parent) {
		// Position -1 yields the DownloadSection that owns this header.
		DownloadSection ds = (DownloadSection)getItem(section, -1);
		AppStat appStat = ds.getContent();
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.download_section_item, null);
        }
		TextView nameText = (TextView)convertView.findViewById(R.id.download_group_name);
		nameText.setText(appStat.label);
		TextView sizeText = (TextView)convertView.findViewById(R.id.download_group_size);
		sizeText.setText(FileSizeFormatter.valueToDiskSize(appStat.size));
		
		ImageView i = (ImageView)convertView.findViewById(R.id.download_group_collaspe);
		if(appStat.selected) {
			i.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon56));
		} else {
			i.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
		}
		// When the section is expanded, the shadow under the header shows only if the section has
		// items.
		if(ds.expanded) {
			if(ds.getItems().size()>0){
				convertView.findViewById(R.id.item_shadow).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
			}
			i.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon56));
		} else {
			convertView.findViewById(R.id.item_shadow).setVisibility(View.INVISIBLE);
			i.setBackgroundDrawable(FontIconDrawable.inflate(context, R.xml.font_icon55));
		}
		TextView box = (TextView)convertView.findViewById(R.id.check);
		// Status 0 draws the unchecked box, 2 the checked box, and any other value the partial
		// state.
		if(appStat.status == 0) {
			box.setBackgroundResource(R.drawable.unchecked);
		} else if(appStat.status == 2) {
			box.setBackgroundResource(R.drawable.checked);
		} else {
			box.setBackgroundResource(R.drawable.other_check);
		}
		View checkLayout = convertView.findViewById(R.id.check_layout);
        checkLayout.setTag(new Object[]{appStat, section});
        checkLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Object[] obs = (Object[])v.getTag();
				int sindex = (Integer)obs[1];
				AppStat app = (AppStat)obs[0];
				View box = v.findViewById(R.id.check);
                                // A header click moves a partial or empty section to all selected
                                // and a fully selected one to none; for example, status 1 becomes
                                // 2.
                                if (app.status != 2) {
                				app.status = 2;	
                			} else {
                				app.status = 0;	
                			}
                
                if(app.status == 0) {
        			box.setBackgroundResource(R.drawable.unchecked);
        		} else if(app.status == 2) {
        			box.setBackgroundResource(R.drawable.checked);
        		} else {
        			box.setBackgroundResource(R.drawable.other_check);
        		}
				DownloadSection ds = (DownloadSection)getItem(sindex, -1);
                		// The new status is copied to the section and then pushed down to every
                		// item in ds.items, so item rows drawn after notifyDataSetChanged match
                		// the header.
                		ds.status = app.status;
                		if(app.status == 2) {
					for(SelectableItem<AppDetail> item : ds.items) {
						item.getContent().selected = true;
					}
				} else if(app.status == 0) {
					for(SelectableItem<AppDetail> item : ds.items) {
						item.getContent().selected = false;
					}
				}
				notifyDataSetChanged();
				if(listener != null) {
					listener.checkChanged();
				}
			}
		});
		return convertView;
	}

	/**
	 * Removes every selected entry from its section's items and display items, subtracts its
	 * cacheSize from the section's AppStat size, and returns the removed entries in section order.
	 * For example, a 5000-byte section with a selected 1200-byte entry is left at 3800. Sections
	 * whose items list becomes empty are dropped afterwards, and then the list is redrawn.
	 */
	public List<SelectableItem<AppDetail>> getSelectedModels(){
		List<SelectableItem<AppDetail>> deleteItems = new ArrayList<SelectableItem<AppDetail>>();
		List<DownloadSection> deleteSections = new ArrayList<DownloadSection>();
		for(DownloadSection ds : sections) {
				// Removal goes through the iterator so the items list can shrink while it is being
				// walked.
				Iterator<SelectableItem<AppDetail>> iterator = ds.getItems().iterator();
				while(iterator.hasNext()){
					SelectableItem<AppDetail> entry = iterator.next();
					AppDetail model = entry.getContent();
					if(model.selected){
						deleteItems.add(entry);
						iterator.remove();
						ds.getDisplayItems().remove(entry);
						ds.getContent().size -= model.cacheSize;
						// Once the selected entries are gone, the remaining ones are all
						// unselected, so status 0 matches them.
						ds.getContent().status = 0;
						ds.status = 0;
					}
				}
				if(ds.getItems().size()==0) {
					deleteSections.add(ds);
		} 
		}
		// Sections are removed in a second pass because removing them inside the for-each over
		// sections would throw ConcurrentModificationException.
		for(DownloadSection ds : deleteSections){
			sections.remove(ds);
		}
		notifyDataSetChanged();
		return deleteItems;
	}
	
	/**
	 * Sums cacheSize over selected entries in every section's items, skipping null sections, items
	 * and contents. For example, selected entries of 1024 and 2048 bytes give 3072. Returns 0 when
	 * sections is null.
	 */
	public long getSelectedSize() {
		long s = 0;
		if(sections != null) {
			for(DownloadSection ds : sections) {
				if(ds == null) {
					continue;
				}
				for(SelectableItem<AppDetail> item : ds.getItems()) {
					if(item == null) {
						continue;
					}
					AppDetail entry = item.getContent();
					if(entry != null) {
						if(entry.selected) {
							s += entry.cacheSize;
						}
					}
				}
			}
		}
		return s;
	}
	
	/**
	 * Becomes true at the first selected entry found; the outer check then stops the section loop
	 * after the inner break.
	 */
	public boolean hasSelectedItem() {
		boolean e = false;
		for(DownloadSection ds : sections) {
			for(SelectableItem<AppDetail> item : ds.getItems()) {
				AppDetail entry = item.getContent();
				if(entry.selected) {
					e = true;
					break;
		}
			}
			if(e) {
				break;
			}
		}
		
		return e;
	}
	
	public boolean isNull() {
		// True for a null or empty section list.
		return sections == null || sections.size()==0;
	}
	
	public void setListener(CheckChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Called after every item or header check click, once the list has been redrawn.
	 */
	public static interface CheckChangedListener {
		public void checkChanged();
	}
	
}
