/*
 * Parses a validator XML resource with dom4j into a map from event code to EventMetaData. Each
 * child of the root element is one event, with code, name and optional validatorClass attributes.
 * Each child of an event is one field, with name, notNull, notEmpty, desc and class attributes.
 * Missing required attributes fail a Spring Assert, duplicate codes or field names throw
 * XmlParserException, and read wraps every such failure in a RuntimeException. External entities
 * and external DTDs are not loaded.
 */
package com.fennobex.framework.validation.xml.dom4j;

import com.fennobex.framework.exception.XmlParserException;
import com.fennobex.framework.util.ClassUtils;
import com.fennobex.framework.validation.EventFieldMetaData;
import com.fennobex.framework.validation.EventMetaData;
import com.fennobex.framework.validation.xml.ValidatorReader;

import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.util.Assert;
import org.xml.sax.SAXException;

public class ValidatorReaderImpl implements ValidatorReader {

	public Map read(Resource resource) {
		if(resource==null)return null;
		
		Map map = null ;
		try {
			Document doc = parse(resource.getURL());
			map = parse(doc, resource);
		} catch (Throwable e) {
			// Catching Throwable means Assert's IllegalArgumentException, LinkageError and a
			// NullPointerException from a missing class attribute all surface as a
			// RuntimeException with the original as cause.
			throw new RuntimeException(e.getMessage(),e);
		}
		
		return map;
	}
	private Document parse(URL url)throws DocumentException, SAXException{
		SAXReader xmlReader = new SAXReader() ;
		//不解析外部实体
		xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = xmlReader.read(url);
        return doc ;
	}
	private Map parse(Document doc,Resource resource) throws XmlParserException{
		Map map = new HashMap() ;
		List eventMetaNodes = doc.getRootElement().elements();
		Iterator iterator = eventMetaNodes.iterator();
		while (iterator.hasNext()) {
			Element eventMetaNode = (Element) iterator.next();
			EventMetaData eventMetaData = parseEventMetaData(eventMetaNode,resource);
			// Duplicate codes are rejected only within one resource; across resources the
			// factory's merge lets the later one win.
			if(map.get(eventMetaData.getEventCode())!=null){
				throw new XmlParserException(resource.getFilename()+" 存在重复的EventCode定义\n"+doc.asXML());
			}
			map.put(eventMetaData.getEventCode(), eventMetaData);
		}
		if(map==null){
			map = new HashMap(0);
		}
		return map ;
	}
	private EventMetaData parseEventMetaData(Element eventMetaNode,Resource resource)throws XmlParserException{
		EventMetaData eventMetaData = new EventMetaData();
		eventMetaData.setEventCode(eventMetaNode.attributeValue("code"));
		// Assert.hasText rejects a missing, empty or whitespace-only code with
		// IllegalArgumentException.
		Assert.hasText(eventMetaData.getEventCode(),resource.getFilename()+" event code属性不能为空\n"+eventMetaNode.asXML());
		
		eventMetaData.setEventName(eventMetaNode.attributeValue("name"));
		Assert.hasText(eventMetaData.getEventName(),resource.getFilename()+" event name属性不能为空\n"+eventMetaNode.asXML());
		// validatorClass is optional; when it is blank or absent the validator stays null, and the
		// factory then skips validation for this event.
		String  clazzStr = eventMetaNode.attributeValue("validatorClass");
		
		//加载校验类
		try {
			// findClass resolves the name through ClassUtils.forName; a failure is rethrown as
			// XmlParserException naming the class and the event XML.
			eventMetaData.setValidator(findClass(clazzStr));
		} catch (ClassNotFoundException e) {
			throw new XmlParserException("找不到类 "+clazzStr+"\n"+eventMetaNode.asXML(),e);
		} catch(LinkageError e){
			throw new XmlParserException("不同的类加载器加载了同一类，例如把A加载器的C类引用指向B加载器的C类对象"+clazzStr+"\n"+eventMetaNode.asXML(),e);
		}
		// Every child element is taken as a field, whatever its tag name.
		List fieldList = eventMetaNode.elements();
		Map eventFieldMetaDatas = new HashMap();
		Iterator iterator = fieldList.iterator();
		while (iterator.hasNext()) {
			Element fieldNode = (Element) iterator.next();
			EventFieldMetaData fieldMetaData = parseEventFieldMetaData(fieldNode,resource);
			fieldMetaData.setEventMetaData(eventMetaData);
			
			if(eventFieldMetaDatas.get(fieldMetaData.getFieldName())!=null){
				throw new XmlParserException(resource.getFilename()+" 存在重复的EventField定义\n"+fieldNode.asXML());
			}
			eventFieldMetaDatas.put(fieldMetaData.getFieldName(), fieldMetaData);
		}
		eventMetaData.setEventFieldMetaDataMap(eventFieldMetaDatas);
		return eventMetaData;
	}
	private EventFieldMetaData parseEventFieldMetaData(Element eventFieldNode,Resource resource)throws XmlParserException{
		EventFieldMetaData fieldMetaData = new EventFieldMetaData();
		
		fieldMetaData.setFieldName(eventFieldNode.attributeValue("name"));
		Assert.hasText(fieldMetaData.getFieldName(),resource.getFilename()+" field name属性不能为空\n"+eventFieldNode.asXML());
		
		String notNull = eventFieldNode.attributeValue("notNull");
		// Only "true", ignoring case, gives true, so notNull="yes" is read as false. The attribute
		// must still be present, as the assert after it requires.
		fieldMetaData.setNotNull(Boolean.valueOf(notNull).booleanValue());
		Assert.hasText(notNull,resource.getFilename()+" field notNull属性不能为空\n"+eventFieldNode.asXML());
		
		String notEmpty = eventFieldNode.attributeValue("notEmpty");
		fieldMetaData.setDesc(eventFieldNode.attributeValue("desc"));
		Assert.hasText(fieldMetaData.getDesc(),resource.getFilename()+" field desc属性不能为空\n"+eventFieldNode.asXML());
		
		String clazzStr = eventFieldNode.attributeValue("class");
		// A trailing [] marks an array field: "java.lang.String[]" becomes class java.lang.String
		// with array set. A missing class attribute leaves clazzStr null, so endsWith throws.
		if(clazzStr.endsWith("[]")){
			clazzStr = clazzStr.substring(0,clazzStr.length()-2);
			fieldMetaData.setArray(true);
		}
		try {
			fieldMetaData.setClazz(findClass(clazzStr));
		} catch (ClassNotFoundException e) {
			throw new XmlParserException("找不到类 "+clazzStr+"\n"+eventFieldNode.asXML(),e);
		} catch(LinkageError e){
			throw new XmlParserException("不同的类加载器加载了同一类，例如把A加载器的C类引用指向B加载器的C类对象"+clazzStr+"\n"+eventFieldNode.asXML(),e);
		}
		
		fieldMetaData.setNotEmpty(Boolean.valueOf(notEmpty).booleanValue());
		//数组/Collection/Map类型 必须配置notEmpty属性
		if(fieldMetaData.isArray() || isCanEmpty(fieldMetaData.getClazz())){
			Assert.hasText(notEmpty,resource.getFilename()+" field notEmpty属性不能为空\n"+eventFieldNode.asXML());
		}
		
		return fieldMetaData;
	}
	private Class findClass(String className)throws ClassNotFoundException,LinkageError{
		// A null or blank name gives null instead of an exception.
		if(className==null || "".equals(className.trim()))return null ;
		return ClassUtils.forName(className);
	}
	private boolean isCanEmpty(Class clazz){
		// String is excluded up front so string fields need no notEmpty attribute.
		if(clazz.equals(String.class))return false ;
		
		if(ClassUtils.instanceOf(clazz,Collection.class)){
			return true;
		}
		if(ClassUtils.instanceOf(clazz,Map.class)){
			return true ;
		}
		return false ;
	}
	/**
	 * Loads a demo validator file from the classpath and prints how many events it defines.
	 */
	public static void main(String[] args) {
		ValidatorReader validatorReader = new ValidatorReaderImpl();
		Resource resource = new ClassPathResource("nstc-demo-context/nstc-demo-validator.xml",ValidatorReaderImpl.class.getClassLoader());
		Map map = validatorReader.read(resource);
		System.out.println(map.size());
	}
}
