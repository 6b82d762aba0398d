/*
 * Builds the HQL where and order-by fragments for a query on one alias. Subclasses supply the
 * condition through getWhereHql, and the order clause is assembled from fields and directions
 * queued by the add methods. Values for the condition's parameters are held in a list that
 * getParameter hands out directly.
 */
package com.fennobex.framework.scope.hibernate;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHibernateScope {

	private List paraList = new ArrayList();

	/**
	 * Kept parallel to orderDirList: entry i of each describes the same sort key, so the two lists
	 * are only ever appended together.
	 */
	private List orderFieldList = new ArrayList();

	private List orderDirList = new ArrayList();

	public List getParameter() {
		return paraList;
	}

	/**
	 * The constant true term gives the condition a base, so an empty fragment from getWhereHql
	 * still yields a valid condition.
	 */
	public String getWhereCondition(String alias) {
		return " 1 = 1 " + getWhereHql(alias);
	}

	abstract public String getWhereHql(String alias);

	/**
	 * Example: alias u, name added ascending and id added with no direction gives " order by
	 * u.name asc,u.id " (the id entry ends in a trailing space).
	 */
	public String getOrderHql(String alias) {
		if (orderFieldList.size() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(" order by ");
			for (int i = 0; i < orderFieldList.size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(alias).append(".");
				sb.append(orderFieldList.get(i));
				sb.append(' ');
				sb.append(orderDirList.get(i));
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Null and empty names are skipped; the rest get no explicit direction.
	 */
	public void addOrderField(String[] orderFields) {
		if (orderFields != null && orderFields.length > 0) {
			for (int i = 0; i < orderFields.length; i++) {
				String orderField = orderFields[i];
				if (orderField != null && orderField.length() > 0) {
					addOrderField(orderField, OrdEnum.Empty);
				}
			}
		}
	}

	public void addAscOrderField(String orderField) {
		addOrderField(orderField, OrdEnum.ASC);
	}

	public void addDescOrderField(String orderField) {
		addOrderField(orderField, OrdEnum.DESC);
	}

	private void addOrderField(String orderField, OrdEnum ord) {
		orderFieldList.add(orderField);
		orderDirList.add(ord.getValue());
	}
}
