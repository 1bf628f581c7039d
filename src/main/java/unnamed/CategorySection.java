/*
 * Pairs a title with the adapter that supplies its rows.
 */
package unnamed;

import android.widget.Adapter;

public class CategorySection {
	private String title;
	private Adapter adapter;
	
	public CategorySection(String title, Adapter adapter) {
		this.title = title;
		this.adapter = adapter;
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public String getTitle() {
		return title;
	}
}
