package com.fennobex.web.security;

import com.fennobex.web.exception.RequestCheckException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * 请求检查接口，它的目标是解决应用程序细粒度的权限问题。例如：
 * 审核操作员是否超过一定的金额、字符串检查（不能包括脚本，或禁止某些字符串出现在请求参数中）等。
 * 
 * <p/>
 * 实现此接口的类须满足：
 * <ol>
 * <li>1、必须有无参的构造函数</li>
 * </ol>
 */
public interface RequestChecker {
	
	/**
	 * 设置上下文
	 * @param context
	 */
	void setContext(ServletContext context);
	
	/**
	 * 请求检查缺省操作，通常分解为登录检查、权限检查。
	 * @param request
	 * @throws RequestCheckException
	 */
	void doCheck(HttpServletRequest request) throws RequestCheckException;
}
