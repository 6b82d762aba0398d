package com.fennobex.framework.orm.ibatis;

/**
 * 分页回调函数
 * 
 * <pre><code>
 * PaginationResult result = scTemplate.execute(c.getFirstResult(), c.getMaxResult(),c, new PartitionScCallBack() {
 * 	public String queryStatementName() {
 * 		return "executeQueryJob";
 * 	}
 * 	public String queryTotalSizeStatementName() {
 * 		return "executeQueryJobSize";
 * 	}
 * });
 * <code></pre>
 */
public abstract class PartitionScCallBack{
	public abstract String queryStatementName();
	/**
	 * When this returns null or a blank name, ScTemplate skips the count query and leaves the
	 * total null.
	 */
	public String queryTotalSizeStatementName(){
		return null;
	}
}
