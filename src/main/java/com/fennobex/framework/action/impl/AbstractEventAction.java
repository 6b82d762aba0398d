/*
 * Base for event actions that packs results into a BizEventResponse under fixed keys: "root" for
 * the record list, "total" for the record count and "sumAmount" for a summed amount. Another
 * helper copies an arbitrary map as-is. Subclasses still implement execute.
 */
package com.fennobex.framework.action.impl;

import com.fennobex.framework.action.EventAction;
import com.fennobex.framework.dto.BizEventResponse;
import com.fennobex.framework.orm.PaginationResult;
import com.fennobex.util.TextFormat;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public abstract class AbstractEventAction implements EventAction{
    private final static String ROOT = "root";   
    private final static String TOTAL_RECORD_SIZE = "total";
    private final static String SUM_AMOUNT = "sumAmount";
    
    public AbstractEventAction(){
    }
    /**
     * A null result becomes an empty PaginationResult, and a null sum is set to 0 on the caller's
     * own object. The sum is formatted by TextFormat with pattern "####.##" and the text is parsed
     * into a BigDecimal, so that text must be a plain decimal number.
     */
    public BizEventResponse createResponse(PaginationResult paginationResult){
        BizEventResponse resp = new BizEventResponse();
        if(paginationResult == null){
        	paginationResult = new PaginationResult();
        }
        if(paginationResult.getSumAmount() == null){
        	paginationResult.setSumAmount(new Double(0));
        }
        resp.put(ROOT,paginationResult.getList());
        resp.put(TOTAL_RECORD_SIZE,paginationResult.getTotalRecordSize());
        resp.put(SUM_AMOUNT,new BigDecimal(TextFormat.formatNumber(paginationResult.getSumAmount(),"####.##")));
        return resp;
    }

    /**
     * Sets only the list and count; no sumAmount key is added.
     */
    public BizEventResponse createResponse(Integer totalRecordSize, List list)  
	{
    	BizEventResponse resp = new BizEventResponse();
		resp.put(ROOT,list);
		resp.put(TOTAL_RECORD_SIZE,totalRecordSize);
    	return resp;   	
	}

    /**
     * Only the list is set; neither the total nor the sum key appears in the response.
     */
    public BizEventResponse createResponse(List list)  
	{
    	BizEventResponse resp = new BizEventResponse();
		resp.put(ROOT,list);
    	return resp;    	
	}
    
    public BizEventResponse createResponse(Map map)
    {
      BizEventResponse resp = new BizEventResponse();
      resp.putAll(map);
      return resp;
    }
}
