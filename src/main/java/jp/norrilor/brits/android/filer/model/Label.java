/*
 * Serializable pair of a name and a count. The name starts null and the count starts at zero until
 * set.
 */
package jp.norrilor.brits.android.filer.model;

import java.io.Serializable;

public class Label implements Serializable {
    private String name = null;
    private int count = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
