/*
 * Wraps a Hibernate Criteria so callers can build queries from optional filters. Each add-style
 * helper silently skips a null value or an empty collection, so an unset search field adds no
 * restriction. Other methods forward straight to the wrapped Criteria and return it, letting
 * callers chain on the native API. Restrictions accumulate on the one Criteria held in the field,
 * and list or uniqueResult run the query with everything added so far.
 */
package com.fennobex.framework.orm.hibernate3;

import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.ResultTransformer;

public class CriteriaTemplate {

    private Criteria criteria;

    public CriteriaTemplate( Criteria criteria ) {
        this.criteria = criteria;
    }
    
    public Criteria add(Criterion criterion) {
        return criteria.add(criterion);
    }

    /**
     * Both addIn overloads hand the values to an SQL IN as an array; a null or empty input adds no
     * filter at all, rather than one that no row could satisfy.
     */
    public void addIn( String fieldName, Collection set ) {
        if ( set != null && !set.isEmpty() ) {
            criteria.add( Restrictions.in( fieldName , set.toArray() ) );
        }
    }
    
    public void addIn( String fieldName, Object[] set ) {
        if ( set != null && set.length > 0 ) {
            criteria.add( Restrictions.in( fieldName , set ) );
        }
    }
    
    public Criteria addOrder(Order order) {
        return criteria.addOrder(order);
    }

    /**
     * Null means "not filtered"; to match a null column, call add with Restrictions.isNull
     * instead.
     */
    public void addEq( String fieldName, Object o ) {
    	if ( o == null ) {
    		return ;
    	}
        criteria.add( Restrictions.eq( fieldName , o ) );
    }
    
    public void addLt( String fieldName, Object o ) {
    	if ( o == null ) {
    		return ;
    	}
        criteria.add( Restrictions.lt( fieldName , o ) );
    }
    
    public void addGt( String fieldName, Object o ) {
    	if ( o == null ) {
    		return ;
    	}
        criteria.add( Restrictions.gt( fieldName , o ) );
    }
    
    public void addLe( String fieldName, Object o ) {
    	if ( o == null ) {
    		return ;
    	}
        criteria.add( Restrictions.le( fieldName , o ) );
    }    
    
    public void addGe( String fieldName, Object o ) {
    	if ( o == null ) {
    		return ;
    	}
        criteria.add( Restrictions.ge( fieldName , o ) );
    }
    
	public Criteria createAlias(String associationPath, String alias) throws HibernateException {
		return this.criteria.createAlias(associationPath, alias);
	}

	public Criteria createCriteria(String associationPath) throws HibernateException {
		return this.criteria.createCriteria(associationPath);
	}

	public Criteria createCriteria(String associationPath, String alias) throws HibernateException {
		return this.criteria.createCriteria(associationPath, alias);
	}
	
	/**
	 * Equality and hash are delegated to the wrapped Criteria; a template equals itself.
	 */
	public boolean equals(Object obj) {
		return obj == this || this.criteria.equals(obj);
	}

	public Criteria getCriteria() {
		return this.criteria;
	}
	
    /**
     * The value is passed through unchanged, so the caller supplies any % wildcards.
     */
    public void addLike( String fieldName, Object o ) {
    	if ( o == null ) {
    		return ;
    	}
        criteria.add( Restrictions.like( fieldName , o ) );
    }
    
    /**
     * Plain inequality in SQL excludes rows whose column is null, so the isNull branch is ORed in;
     * e.g. addNotEq("status", "A") keeps rows with status B and rows with no status.
     */
    public void addNotEq( String fieldName, Object o ) {
    	if ( o == null ) {
    		return ;
    	}
        criteria.add(Restrictions.or( Restrictions.not(Restrictions.eq( fieldName , o )) , Restrictions.isNull(fieldName)));
    }

	public int hashCode() {
		return this.criteria.hashCode();
	}

	public List list() throws HibernateException {
		return this.criteria.list();
	}

	public Criteria setCacheable(boolean cacheable) {
		return this.criteria.setCacheable(cacheable);
	}

	public Criteria setCacheRegion(String cacheRegion) {
		return this.criteria.setCacheRegion(cacheRegion);
	}


	/**
	 * Replacing the Criteria discards every restriction added through this template so far.
	 */
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

    public Criteria setFetchMode(String associationPath, FetchMode mode) throws HibernateException {
		return this.criteria.setFetchMode(associationPath, mode);
	}

	/**
	 * Row offset and page size applied when list runs; e.g. setFirstResult(20) with
	 * setMaxResults(10) returns rows 21 to 30.
	 */
	public Criteria setFirstResult(int firstResult) {
		return this.criteria.setFirstResult(firstResult);
	}

	public Criteria setLockMode(LockMode lockMode) {
		return this.criteria.setLockMode(lockMode);
	}

	public Criteria setLockMode(String alias, LockMode lockMode) {
		return this.criteria.setLockMode(alias, lockMode);
	}

	public Criteria setMaxResults(int maxResults) {
		return this.criteria.setMaxResults(maxResults);
	}

	public Criteria setResultTransformer(ResultTransformer resultTransformer) {
		return this.criteria.setResultTransformer(resultTransformer);
	}

	public Criteria setTimeout(int timeout) {
		return this.criteria.setTimeout(timeout);
	}


	/**
	 * Hibernate throws if the query yields more than one row, and returns null for none.
	 */
	public Object uniqueResult() throws HibernateException {
		return this.criteria.uniqueResult();
	}

}
