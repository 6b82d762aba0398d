/*
 * Immutable name/value pair used as a set element, with a cached hash and field-wise equality so
 * pairs parsed from separate strings compare equal.
 */
package com.fennobex.framework.model;

import java.io.Serializable;

public final class DNItem implements Serializable {

    private String itemName;

    private String itemValue;

    /**
     * Holds -1 until hashCode first runs; if the XOR itself is -1 it is simply recomputed on each
     * call.
     */
    private int hash = -1;

    public DNItem(String itemName, String itemValue) {
        this.itemName  = itemName;
        this.itemValue = itemValue;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemValue() {
        return itemValue;
    }

    public int hashCode() {
        if (hash == -1) {
            hash = (itemName.hashCode() ^ itemValue.hashCode());
        }
        return hash;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof DNItem) {
            DNItem item = (DNItem) o;
            // The cached hash is compared first as a cheap reject, but equal hashes alone are not
            // enough, since swapping name and value gives the same XOR.
            return item.hashCode() == this.hashCode() &&
                    item.getItemName().equals(this.itemName) &&
                    item.getItemValue().equals(this.itemValue);
        }
        return false;
    }

    public String toString() {
        return getItemName() + " = " + getItemValue();
    }
}
