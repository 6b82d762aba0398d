/*
 * Splits one text line into fields at each occurrence of a delimiter, comma by default. The split
 * happens once, in the constructor, and fields are then served by index, optionally trimmed.
 */
package com.fennobex.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StringRecord implements Serializable {
    private String delimiter;
    private List fields = new ArrayList();
    private String text;

    public StringRecord(String input) {
        this(input, ",");
    }

    public StringRecord(String input, String delimiter) {
        this.text = input;
        this.delimiter = delimiter;
        build();
    }

    public int getFiledCount() {
        return this.fields.size();
    }

    public String getValue(int index) {
        return (String) this.fields.get(index);
    }

    public String getValueTrim(int index) {
        String ret = getValue(index);
        return ret != null ? ret.trim() : ret;
    }

    /**
     * Empty fields are kept and there is always at least one: "a,,b" gives "a", "", "b"; "a,"
     * gives "a", ""; and "" gives a single empty field.
     */
    protected void build() {
        this.fields.clear();
        int start = 0;
        int end = 0;
        do {
            end = this.text.indexOf(this.delimiter, start);
            String value = (end >= start) ? this.text.substring(start, end)
                    : this.text.substring(start);
            this.fields.add(value);
            // When no further delimiter is found, end is -1, so the remainder has just been added
            // and the loop exits.
            start = end + 1;
        } while (end >= 0);
    }
}
