/*
 * Wraps one file item with an optional label, a display name and an optional list of child items.
 * The read and write checks delegate to the item and report false when there is no item.
 * Deletability is decided by FileChecker.
 */
package jp.norrilor.brits.android.filer.model;

import java.util.List;

import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.util.FileChecker;

public class LabeledItem {
    private FileItem item = null;
    private String name = "";
    private Label tag = null;
    private List<FileItem> items = null;

    public LabeledItem(FileItem item, Label tag) {
        this.item = item;
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
    }

    public boolean hasSelectableItem() {
        return ((item != null) && item.canRead());
    }

    public boolean hasRemovableItem() {
        return ((item != null) && item.canWrite());
    }

    public void clearItems() {
        if (items != null) {
            items = null;
        }
    }

    public List<FileItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public FileItem getItem() {
        return item;
    }

    public Label getTag() {
        return tag;
    }

    /**
     * This tells a loaded list apart from none, so an empty list still counts as having items.
     */
    public boolean hasItems() {
        return (items != null);
    }

    public boolean hasTag() {
        return (tag != null);
    }

    public boolean isItemDeletable() {
        return FileChecker.isDeletable(item);
    }
}
