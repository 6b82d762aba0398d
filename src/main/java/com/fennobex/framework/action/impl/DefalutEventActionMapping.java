/*
 * Spring bean that builds the table from event code to action bean name that the action factory
 * reads. Once Spring has injected the context, afterPropertiesSet collects the actionMapping map
 * of every Resources bean, checks each referenced bean by fetching it, and merges all maps into
 * the table that getActionName reads. A static flag makes only the first instance in the class
 * loader do this loading.
 */
package com.fennobex.framework.action.impl;

import com.fennobex.framework.action.EventActionMapping;
import com.fennobex.framework.core.Resources;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class DefalutEventActionMapping implements EventActionMapping, ApplicationContextAware,
	InitializingBean
{
	private Logger logger = LoggerFactory.getLogger(DefalutEventActionMapping.class);
	// Map<EventCode,BeanName>
	private Map actionMapping = new HashMap();
	private ApplicationContext applicationContext;
	/**
	 * Static, so it is shared by all instances; once it is set, later instances keep an empty
	 * table.
	 */
	private static boolean isLoad = false;
	
	public DefalutEventActionMapping()
	{
		
	}

	public String getActionName(String eventCode)
	{
		return (String) actionMapping.get(eventCode);
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
	{
		// Only the first context supplied is kept; later calls are ignored.
		if (this.applicationContext == null)
		{
			this.applicationContext = applicationContext;
		}
	}
	public void findActionMapping(ApplicationContext applicationContext)
	{
		// With several Resources beans, their maps are merged in the order returned here. A code
		// defined twice takes the bean name from the later map.
		String[] beanNames = applicationContext.getBeanNamesForType(Resources.class);
		for (int i = 0; i < beanNames.length; i++)
		{
			String beanName = beanNames[i];
			Resources resources = (Resources) applicationContext.getBean(beanName);
			logger.debug("Resources BeanName："+beanName);
			Map actionMappingMap = resources.getActionMapping();

			// 检查所有的配置是否正确
			Collection keySet = actionMappingMap.keySet();
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext())
			{
				String key = (String) iterator.next();
				// Fetching the bean creates it if it does not exist yet. An unknown bean name
				// makes getBean throw, which fails this bean's initialization.
				Object action = applicationContext.getBean((String) actionMappingMap.get(key));
				if (action != null){
					logger.debug("EventCode：{} EventActionClass：{} ",new Object []{key,action.getClass().getName()});
				}
				else
				{
					logger.error("EventCode：{} 找不到对应的EventAction BeanName:{} 不存在",
							new Object []{key,actionMappingMap.get(key)});
				}

			}
			actionMapping.putAll(actionMappingMap);
		}
	}
	public void afterPropertiesSet() throws Exception
	{
		if(!isLoad){
			isLoad = true;
			logger.debug("NstcFramework 加载 EventActionMapping 开始");
			this.findActionMapping(applicationContext);
			logger.debug("NstcFramework 加载 EventActionMapping 结束");
		}else{
			 // Instances after the first only check whether more than one bean of this class
			 // exists and log an error if so.
			 String[] beanNames = applicationContext.getBeanNamesForType(this.getClass());
			 if(beanNames.length>1){
				logger.error("存在多个相同的对象,检查AutowiredAnnotationBeanPostProcessor扫描配置");
			}
		}
		
		
	}
}
