/*
 * Models a selectable group whose children live in two lists: items always holds every child,
 * while displayItems holds the shown ones. displayItems mirrors items while opened is true and
 * stays empty while it is false. Each mutator changes items and, only when the group is open,
 * changes displayItems at the same index. A new list starts open.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ExpandableList<T, E> extends SelectableItem<T> {
	public boolean opened = true;
	public List<SelectableItem<E>> items = new ArrayList<SelectableItem<E>>();
	protected List<SelectableItem<E>> displayItems = new ArrayList<SelectableItem<E>>();

	private void setOpened(boolean opened) {
		this.opened = opened;
	}

	public void add(SelectableItem<E> node) {
		items.add(node);
		if (opened) {
			displayItems.add(node);
		}
	}

	/**
	 * The position is applied to displayItems too, so it must also be a valid index there.
	 */
	public void add(SelectableItem<E> node, int position) {
		items.add(position, node);
		if (opened) {
			displayItems.add(position, node);
		}
	}

	public void clear() {
		items.clear();
		if (opened) {
			displayItems.clear();
		}
	}

	public void close() {
		setOpened(false);
		displayItems.clear();
	}

	public boolean contain(SelectableItem<E> node) {
		return items.contains(node);
	}

	public List<SelectableItem<E>> getDisplayItems() {
		return displayItems;
	}

	public List<SelectableItem<E>> getItems() {
		return items;
	}

	public boolean isOpenStatus() {
		return opened;
	}

	public void open() {
		setOpened(true);
		displayItems.clear();
		displayItems.addAll(items);
	}

	public boolean remove(SelectableItem<E> node) {
		if (opened) {
			displayItems.remove(node);
		}
		return items.remove(node);
	}

	/**
	 * The given list is kept by reference and is not copied.
	 */
	public void setItems(List<SelectableItem<E>> items) {
		this.items = items;
		displayItems.clear();
		if (opened)
			displayItems.addAll(items);
	}
}
