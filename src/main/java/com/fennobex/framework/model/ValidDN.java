/*
 * Parses two comma-separated lists of name=value pairs into sets of trimmed DNItem pairs at
 * construction. validDN then checks that every pair in the booked list also occurs in the used
 * list. Order and extra used pairs do not matter.
 */
package com.fennobex.framework.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

public class ValidDN implements Serializable{

    private HashSet bookedMap = new HashSet();

    private HashSet usedMap = new HashSet();

    private String bookedDN;

    private String usedDN;

    public ValidDN(String bookedDN, String usedDN) {
        this.bookedDN = bookedDN;
        this.usedDN   = usedDN;
        parseDN();
    }

    private void parseDN() {
        String[] booked = bookedDN.split(",");
        for (int i = 0; i < booked.length; i++) {
            String[] bookedItems = booked[i].split("=");
            // Segments without '=' are dropped; for "a=b=c" only a and b are kept.
            if (bookedItems.length >= 2) {
                DNItem bookedItem = new DNItem(bookedItems[0].trim(), bookedItems[1].trim());
                bookedMap.add(bookedItem);
            }
        }

        String[] used = usedDN.split(",");
        for (int i = 0; i < used.length; i++) {
            String[] usedItems = used[i].split("=");
            if (usedItems.length >= 2) {
                DNItem usedItem = new DNItem(usedItems[0].trim(), usedItems[1].trim());
                usedMap.add(usedItem);
            }
        }
    }


    /**
     * An empty booked list is valid; e.g. booked "CN=x, O=y" against used "O=y,OU=z,CN=x" gives
     * true, while used "CN=x" alone gives false.
     */
    public boolean validDN() {
        boolean isValid = true;
        Iterator it = bookedMap.iterator();
        while (it.hasNext() && isValid) {
            DNItem item = (DNItem) it.next();
            boolean include = usedMap.contains(item);
            if (!include) {
                isValid = false;
            }
        }
        return isValid;
    }

}
