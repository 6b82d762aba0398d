/*
 * Empty marker interface; implementing it adds no members or behaviour.
 */
package com.fennobex.framework.scope.ibatis;

public interface BaseIbatisScope {
}
