/*
 * Carries one page of rows together with a total row count and a summed amount.
 */
package com.fennobex.framework.orm;

import java.util.Collections;
import java.util.List;

public class PaginationResult {

    /**
     * Defaults to an immutable empty list, so an unset result reads as no rows; count and sum
     * start at 0.
     */
    private List list = Collections.EMPTY_LIST;

    private Integer totalRecordSize = new Integer( 0 );
    
    private Double sumAmount = new Double(0);

    public Double getSumAmount() {
        return sumAmount;
    }

    public void setSumAmount(Double sumAmount) {
        this.sumAmount = sumAmount;
    }

    public List getList() {
        return list;
    }

    public void setList( List list ) {
        this.list = list;
    }

    public Integer getTotalRecordSize() {
        return totalRecordSize;
    }

    public void setTotalRecordSize( Integer totalRecordSize ) {
        this.totalRecordSize = totalRecordSize ;
    }
}
