/*
 * Collects the junk entries of one category under a group whose content holds the running
 * totalSize. Each add path merges an incoming entry into an existing one when they match by path,
 * identity or default title, and otherwise appends it. totalSize grows by an entry's size only
 * when new data is kept, and it shrinks on remove. add(JunkGroup) nests entries as child details
 * under matching groups and places a detailType 1 header at index 0 at most once.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: JunkItemList
 * @Description: 分類を追加します
 */
public class JunkItemList extends ExpandableList<GroupContent, JunkContent> {
	/**
	 * Copies an entry into a new child detail that starts checked. A grouped child gets a fresh
	 * path list and the group key, and an empty title falls back to the default title.
	 */
	private JunkContent.CacheDetail buildChildContent(JunkContent juntInfo) {
		JunkContent.CacheDetail child = new JunkContent.CacheDetail();
		child.label = juntInfo.label;
		child.checked = true;
		child.size = juntInfo.size;
		child.grouped = juntInfo.grouped;
		if (child.grouped) {
			child.initList();
			child.groupKey = juntInfo.groupKey;
		}
		if (TextUtils.isEmpty(juntInfo.title)) {
			child.title = juntInfo.defaultTitle;
		} else {
			child.title = juntInfo.title;
		}
		child.path = juntInfo.path;
		return child;
	}

	/**
	 * True when the first item is a detailType 1 entry, which add(JunkGroup) places at index 0.
	 */
	private boolean isFirstItemHeader() {
		return items.size() > 0
				&& items.get(0).getContent().detailType == 1;
	}

	/**
	 * Scans the existing items for a match, with the rule chosen by the incoming entry: for type
	 * 1, an equal nonempty path; for type 5, an equal identity; otherwise identity when it is set,
	 * or else the default title. A match stops the scan, and only an unmatched entry is appended
	 * and counted in totalSize.
	 */
	@Override
	public void add(SelectableItem<JunkContent> node) {
		boolean parseJunkData = false;
		Iterator<SelectableItem<JunkContent>> iterator = items.iterator();
		while (iterator.hasNext()) {
			SelectableItem<JunkContent> temp = iterator.next();
			// Type 1 entries are duplicates when both paths are nonempty and equal; the duplicate
			// is dropped and no size changes.
			if (node.getContent().type == 1) {
				if (!TextUtils.isEmpty(temp.getContent().path)
						&& !TextUtils.isEmpty(node.getContent().path)
						&& temp.getContent().path
								.equals(node.getContent().path)) {
					parseJunkData = true;
					break;
				}
			} else if (node.getContent().type == 5) {
				if (!TextUtils.isEmpty(node.getContent().path)
						&& node.getContent().identity != null
						&& temp.getContent().identity != null
						&& temp.getContent().identity
								.equals(node.getContent().identity)) {
					JunkPathItem tempJunk = (JunkPathItem) temp;
					List<String> tempList = tempJunk.getPathList();
					if (!tempList.contains(node.getContent().path)) {
						tempJunk.getContent().size += node.getContent().size;
						getContent().totalSize += node.getContent().size;
						tempList.add(node.getContent().path);
					}
					parseJunkData = true;
					break;
				}
			} else if (node.getContent().identity != null) {
				if (node.getContent().identity
						.equals(temp.getContent().identity)) {
					parseJunkData = true;
					break;
				}
			} else if (node.getContent().defaultTitle != null) {
				if (node.getContent().defaultTitle.equals(temp.getContent().defaultTitle)) {
					if (temp.getContent().detailType == 4
							&& node.getContent().customPaths != null
							&& !temp.getContent().customPaths
									.containsAll(node.getContent().customPaths)) {
						temp.getContent().customPaths
								.addAll(node.getContent().customPaths);
						getContent().totalSize += node.getContent().size;
						temp.getContent().size += node.getContent().size;
					}
					parseJunkData = true;
					break;
				}
			}
		}
		
		if (!parseJunkData) {
			getContent().totalSize += node.getContent().size;
			super.add(node);
		}
	}
	
	/**
	 * Inserts at the given index with no duplicate check and always adds the size to totalSize.
	 */
	@Override
	public void add(SelectableItem<JunkContent> node, int position) {
		getContent().totalSize += node.getContent().size;
		super.add(node, position);
	}
	
	/**
	 * Turns an entry into a child detail. Every branch that finds a matching JunkGroup returns, so
	 * only the first match is used. If no group matches, nodeGroup itself is appended with its own
	 * content as its first child.
	 */
	public void add(JunkGroup nodeGroup) {
		JunkContent group = nodeGroup.getContent();
		
		if (nodeGroup.getContent().detailType != 1) {
			JunkContent.CacheDetail child = buildChildContent(group);
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) instanceof JunkGroup) {
					JunkGroup temp = (JunkGroup) items.get(i);
					JunkContent parent = temp.getContent();
					if (parent.match(group)) {
						Iterator<JunkContent.CacheDetail> iterator = temp.getExpandableContent().iterator();
						while (iterator.hasNext()) {
							JunkContent.CacheDetail tempChild = iterator.next();
							if (child.grouped) {
								if (!TextUtils.isEmpty(tempChild.path)
										&& !TextUtils.isEmpty(child.path)
										&& !TextUtils.isEmpty(child.groupKey)) {
									// Grouped children with equal groupKeys merge. The new path is
									// appended and its size added to the child, the parent and the
									// total. If the path is already present, nothing changes.
									if ((!TextUtils.isEmpty(tempChild.groupKey))
											&& child.groupKey
													.equals(tempChild.groupKey)) {
										if (tempChild.paths != null && !tempChild.paths.contains(child.path)) {
											tempChild.paths.add(child.path);
											getContent().totalSize += group.size;
											tempChild.size += group.size;
	
											parent.size += group.size;
											return;
										} else if (tempChild.paths != null) {
											return;
										}
									}
								}
							} else {
								// A non-grouped child whose path a sibling already has is not
								// added again. Example: siblings ["/a"]; "/a" is not added.
								if (!TextUtils.isEmpty(tempChild.path)
										&& tempChild.path.equals(child.path)) {
									return;
								}
							}
						}
						// Reached when no sibling took the child. A grouped child becomes a new
						// child with its own path first. A non-grouped child is added as it is.
						if (child.grouped) {
							child.initList();
							getContent().totalSize += group.size;
							parent.size += group.size;
							child.paths.add(child.path);
							temp.add(child);
						} else if (child.path != null) {
							getContent().totalSize += group.size;
							parent.size += group.size;
	
							temp.add(child);
						}
						return;
					}
				}
			}
			// super.add skips the duplicate scan of add(node), so this group is appended as is,
			// and its size counts once toward totalSize.
			getContent().totalSize += group.size;
			if (child.grouped) {
				child.initList();
				child.paths.add(child.path);
			}
			nodeGroup.add(child);
			super.add(nodeGroup);
		} else {
			// A second header is ignored, so the header's size is counted only once.
			if (!isFirstItemHeader()) {
				getContent().totalSize += group.size;
				super.add(nodeGroup, 0);
			}
		}
	}
	
	/**
	 * Both totals are zeroed before the lists are emptied.
	 */
	@Override
	public void clear() {
		getContent().totalSize = 0;
		getContent().checkedSize = 0;
		super.clear();
	}
	
	public List<SelectableItem<JunkContent>> getSelectedItem() {
		List<SelectableItem<JunkContent>> list = new ArrayList<SelectableItem<JunkContent>>();
		Iterator<SelectableItem<JunkContent>> iterator = items.iterator();
		while (iterator.hasNext()) {
			SelectableItem<JunkContent> contentNode = iterator.next();
			if (contentNode.isCheckStatus()) {
				list.add(contentNode);
			}
		}
		return list;
	}
	
	/**
	 * Sums the sizes of top-level items whose checked field is set; children nested inside groups
	 * are not visited on their own.
	 */
	public long getSelectedJunkSize() {
		long size = 0;
		Iterator<SelectableItem<JunkContent>> iterator = items.iterator();
		while (iterator.hasNext()) {
			SelectableItem<JunkContent> node = iterator.next();
			if (node.checked) {
				size = size + node.getContent().size;
			}
		}
		return size;
	}
	
	/**
	 * Sums every top-level item's size, whether checked or not.
	 */
	public long getSelectedTitleJunkSize() {
		long size = 0;
		Iterator<SelectableItem<JunkContent>> iterator = items.iterator();
		while (iterator.hasNext()) {
			SelectableItem<JunkContent> node = iterator.next();
			size = size + node.getContent().size;
		}
		return size;
	}
	
	/**
	 * totalSize drops only when the item was really present, so removing an absent item leaves the
	 * totals unchanged.
	 */
	@Override
	public boolean remove(SelectableItem<JunkContent> object) {
		boolean ret = super.remove(object);
		if (ret)
			getContent().totalSize -= object.getContent().size;
		return ret;
	}
}
