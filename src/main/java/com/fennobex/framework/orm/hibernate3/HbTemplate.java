/*
 * Extends Spring's HibernateTemplate with paged HQL execution. execute runs an optional count
 * query and then the page query in one native session. It binds the same positional values to both
 * and wraps the rows and count in a PaginationResult. find reuses execute and returns only the
 * first 1000 rows.
 */
package com.fennobex.framework.orm.hibernate3;

import com.fennobex.framework.orm.PaginationResult;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class HbTemplate extends HibernateTemplate {

    /**
     * 参数查询方式
     *
     * @param queryString 查询语句
     * @param values      参数列表
     * @return 结果集
     * @throws DataAccessException 持久层异常
     */
    public List find( final String queryString, Object[] values )
            throws DataAccessException {
        // Only queryHql is overridden, so whether a count query also runs depends on what the
        // callback's queryTotalSizeHql returns.
        PaginationResult result = execute(  0 , 1000 , values   , new PartitionHbCallBack() {
            public String queryHql() {
                return queryString;
            }
        });
        return result.getList();
    }
    
    public PaginationResult execute( final int firstResult , final int maxResult , final Object[] values ,
                         final PartitionHbCallBack partitionHbCallBack ) throws HibernateException {
        return ( PaginationResult ) executeWithNativeSession( new HibernateCallback() {
            public Object doInHibernate( Session session ) throws HibernateException {

                Integer totalRecordSize = null;

                // A blank or null count query leaves totalRecordSize null in the result,
                // overwriting the default of 0.
                String queryTotalSizeHql = partitionHbCallBack.queryTotalSizeHql();
                if ( queryTotalSizeHql != null && queryTotalSizeHql.trim().length() > 0 ) {
                    Query queryTotalSize = session.createQuery( queryTotalSizeHql );
                    prepareQuery( queryTotalSize );
                    if ( values != null ) {
                        for ( int i = 0; i < values.length; i++ ) {
                            queryTotalSize.setParameter( i, values[ i ] );
                        }
                    }
                    Object rs = queryTotalSize.uniqueResult();
                    // The count is converted through its string form whatever type the query
                    // returns, e.g. Long 25 becomes Integer 25; a null result throws
                    // NullPointerException.
                    totalRecordSize = Integer.valueOf( rs.toString() );
                }

                Query queryObject = session.createQuery( partitionHbCallBack.queryHql() );
                // prepareQuery applies the template's cache and fetch settings; the explicit
                // setMaxResults below overrides any template-wide maximum.
                prepareQuery( queryObject );
                if ( values != null ) {
                    for ( int i = 0; i < values.length; i++ ) {
                        queryObject.setParameter( i, values[ i ] );
                    }
                }
                queryObject.setFirstResult( firstResult );
                queryObject.setMaxResults( maxResult );
                List list = queryObject.list();
                PaginationResult paginationResult = new PaginationResult();
                paginationResult.setList( list );
                paginationResult.setTotalRecordSize( totalRecordSize );
                return paginationResult;
            }
        }
        );
    }
}
