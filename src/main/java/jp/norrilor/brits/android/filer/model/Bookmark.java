/*
 * Serializable record of one bookmark row, carrying the same six fields as the bookmark table. The
 * extra1 value decides its kind. When extra1 is empty, the bookmark is a local path that
 * isAccessible checks against storage and createItem opens as a LocalFile. Any other value makes
 * it a DocumentFile that is always treated as accessible.
 */
package jp.norrilor.brits.android.filer.model;

import android.text.TextUtils;

import java.io.Serializable;

import jp.norrilor.brits.android.filer.model.file.DocumentFile;
import jp.norrilor.brits.android.filer.model.file.FileItem;
import jp.norrilor.brits.android.filer.model.file.LocalFile;

public class Bookmark implements Serializable {
    private int id = 0;
    private String name = "";
    private String path = "";
    /**
     * The default type 20 is also the value fromWrapper sets.
     */
    private int type = 20;
    private String extra1 = "";
    private String extra2 = "";

    public static Bookmark fromWrapper(LabeledItem wrapper) {
        // The record is built from the wrapped file item, and its type is then forced to 20
        // whatever toRecord set.
        Bookmark record = wrapper.getItem().toRecord();
        record.setType(20);

        return record;
    }

    private boolean isExtra1Empty() {
        return TextUtils.isEmpty(extra1);
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public Bookmark clone() {
        // The strings are shared rather than copied, since String is immutable.
        Bookmark dst = new Bookmark();

        dst.id = this.id;
        dst.name = this.name;
        dst.path = this.path;
        dst.type = this.type;
        dst.extra1 = this.extra1;
        dst.extra2 = this.extra2;

        return dst;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Bookmark))
            return false;

        Bookmark dst = (Bookmark) o;

        // Two bookmarks are equal when id and type match; name, path and extras are ignored.
        if (dst.getId() != id || dst.getType() != type)
            return false;

        return true;
    }

    public int getCombinedKey() {
        // Packs type and id into one int: id 3 with type 20 gives 320. Distinct pairs give
        // distinct keys only while type stays between 0 and 99.
        return type + id * 100;
    }

    public boolean isAccessible() {
        if (isExtra1Empty()) {
            return LocalFile.isInStorage(path);
        } else {
            return true;
        }
    }

    public LabeledItem toItemWrapper() {
        return new LabeledItem(createItem(), null);
    }

    // Bookmarks without extra data refer to local files, others to documents.
    public FileItem createItem() {
        FileItem item;

        if (isExtra1Empty()) {
            item = new LocalFile(this);
        } else {
            item = new DocumentFile(this);
        }

        return item;
    }
}
