/*
 * Runs a paged iBATIS query named by a callback and wraps the rows, together with an optional
 * total count, in a PaginationResult.
 */
package com.fennobex.framework.orm.ibatis;

import com.fennobex.framework.orm.PaginationResult;

import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

public class ScTemplate extends SqlMapClientTemplate {

	public PaginationResult execute(int firstResult, int maxResult, Object param, PartitionScCallBack partitionScCallBack) throws DataAccessException {
		Integer totalRecordSize = null;
		String totalSizeStatementName = partitionScCallBack.queryTotalSizeStatementName();
		// The count runs only for a non-blank statement name; otherwise the total stays null.
		if(totalSizeStatementName != null && totalSizeStatementName.trim().length() > 0){
			totalRecordSize= (Integer) this.queryForObject(partitionScCallBack.queryTotalSizeStatementName() , param);
		}
		// Skips firstResult rows and returns at most maxResult; for example, 20 and 10 give rows
		// 21 to 30.
		List list =this.queryForList(partitionScCallBack.queryStatementName() , param, firstResult, maxResult);
		
		PaginationResult paginationResult = new PaginationResult();
		paginationResult.setList(list);
		paginationResult.setTotalRecordSize(totalRecordSize);
		
		return paginationResult;
	}

}
