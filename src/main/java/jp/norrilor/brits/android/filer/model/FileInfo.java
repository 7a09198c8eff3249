/*
 * Plain mutable holder for a title, a position and a total, which start as null, 0 and 0.
 */
package jp.norrilor.brits.android.filer.model;

public class FileInfo {
    private int position = 0;
    private int total = 0;
    private String title = null;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTotal() {
        return total;
    }

    public int getPosition() {
        return this.position;
    }
}
