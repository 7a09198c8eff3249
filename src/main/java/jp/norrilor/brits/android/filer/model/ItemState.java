/*
 * Pairs a labeled item with its file info. Both start null and are set independently through their
 * setters.
 */
package jp.norrilor.brits.android.filer.model;

public class ItemState {
    private LabeledItem wrapper = null;
    private FileInfo info = null;

    public LabeledItem getWrapper() {
        return wrapper;
    }

    public void setWrapper(LabeledItem wrapper) {
        this.wrapper = wrapper;
    }

    public void setInfo(FileInfo info) {
        this.info = info;
    }

    public FileInfo getInfo() {
        return info;
    }
}
