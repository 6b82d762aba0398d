package com.fennobex.framework.orm.hibernate3;

/**
 * 分页回调函数
 * 
 * <pre><code>
 * PartitionHbCallBack getBatchInfo(final String batchno) {
 *	return new PartitionHbCallBack() {
 *		public String queryHql() {
 *			StringBuffer hqlBuffer = new StringBuffer();
 *			hqlBuffer.append("select datasource.code , datasource.name , datasource.createdDate , datasource.modifyDate ");
 *			hqlBuffer.append(" from ReportSchema schema inner join schema.dataSource datasource ");
 *			hqlBuffer.append(" inner join schema.batchInfo batchinfo ");
 *			hqlBuffer.append(" where batchinfo.code = :batchno ");
 *			return hqlBuffer.toString();
 *		}
 *		
 *		public String queryTotalSizeHql() {
 *			StringBuffer hqlBuffer = new StringBuffer();
 *			hqlBuffer.append(" select count(datasource.code) , rs.code ");
 *			hqlBuffer.append(" from ReportSchema rs inner join rs.dataSource datasource ");
 *			hqlBuffer.append(" inner join rs.batchInfo batchInfo ");
 *			hqlBuffer.append(" where batchInfo.code = :batchno ");
 *			hqlBuffer.append(" group by rs.code");
 *			return hqlBuffer.toString();
 *		}
 *		
 *	};
 * }
 * </code></pre>
 */
public abstract class PartitionHbCallBack{
	/**
	 * Returns the HQL that selects the page rows.
	 */
	public abstract String queryHql();
	/**
	 * Optional count query. The default null means the callback supplies no count query, so
	 * override it only when a total record count is wanted.
	 */
	public String queryTotalSizeHql(){
		return null;
	}
}
