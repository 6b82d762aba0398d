/*
 * Holds a business call's result: a success flag (true unless set otherwise), a result code and
 * message, and a map of named values. put stores an entry or, for a null value, removes it. putAll
 * and putByteArray feed into put, and the typed getters read an entry and hand it to CastUtil for
 * conversion. toXML renders the whole object, map included, through one shared XStream instance.
 */
package com.fennobex.framework.dto;

import com.fennobex.util.CastUtil;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 本类可以代表一个业务消息
 */
public class BizEventResponse implements DTO {
  private static final long serialVersionUID = -8374638086657704581L;
  private static final XStream xStream = new XStream(new DomDriver());
  /**
   * getAttributes returns this map itself, so changes made through it show up here.
   */
  private Map attributes = new HashMap(0);
  // 返回代码
  private String resultCode;
  // 返回消息
  private String resultMsg;
  // 是否成功的标志
  private boolean isSuccess = true;


  public Object get(String key) {
    return attributes.get(key);
  }

  public BizEventResponse(boolean isSuccess) {
    this.isSuccess = isSuccess;
  }

  public BizEventResponse(boolean isSuccess, String msg) {
    this.isSuccess = isSuccess;

    resultMsg = msg;
  }

  public BizEventResponse() {

  }

  public String getResultCode() {
    return resultCode;
  }

  public void setResultCode(String resultCode) {
    this.resultCode = resultCode;
  }

  public String getResultMsg() {
    return resultMsg;
  }

  public void setResultMsg(String resultMsg) {
    this.resultMsg = resultMsg;
  }

  public void put(Object value) {
    // Stores under the empty-string key, so a later put(value) replaces the earlier one.
    put("", value);
  }

  /**
   * 保存数据
   */
  public void put(String key, Object value) {

    // A null value deletes the key instead of storing null, so get returns null either way.
    if (value == null) {
      attributes.remove(key);
    }
    else {
      attributes.put(key, value);
    }
  }

  /**
   * 将流转成字节数组存入Event
   *
   * @param inputStream
   */
  public void putByteArray(String key, InputStream inputStream) {
    if (inputStream == null) return;
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    try {
      // The limit is maxSize * m = 10 * 1048576 = 10485760 bytes: a stream of exactly that size is
      // kept, and one byte more throws.
      int m = 1024 * 1024, maxSize = 10, size = 0, len = 0;
      byte[] b = new byte[1024];
      while ((len = inputStream.read(b)) >= 0) {
        size += len;  // 累加字节，当超过10M 抛出异常
        if (size > maxSize * m) {
          throw new RuntimeException("附件不能大于" + maxSize + "M");
        }
        outputStream.write(b, 0, len);
      }
      // The entry is written only after the whole stream is read, so a failure leaves the map
      // unchanged.
      put(key, outputStream.toByteArray());
    }
    catch (Exception e) {
      e.printStackTrace();
      // Every failure, including the size-limit RuntimeException, is rethrown wrapped in a new
      // RuntimeException; the input stream is closed in finally either way.
      throw new RuntimeException(e);
    }
    finally {
      if (inputStream != null) {
        try {
          inputStream.close();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      if (outputStream != null) {
        try {
          outputStream.close();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public Map getAttributes() {
    return attributes;
  }

  public void clear() {
    // Only the map is emptied; the success flag, code and message stay as they were.
    attributes.clear();
  }

  /**
   * 此处无深度复制
   *
   * @param map
   */
  public void putAll(Map map) {
    if (map == null) return;
    Iterator iterator = map.keySet().iterator();
    while (iterator.hasNext()) {
      // Each key is cast to String, so a key of another type throws ClassCastException partway,
      // after earlier keys are stored; null values remove keys here too.
      String key = (String) iterator.next();
      put(key, map.get(key));
    }
  }

  public String toXML() {
    return xStream.toXML(this);
  }

  public boolean isSuccess() {
    return isSuccess;
  }

  public void success() {
    isSuccess = true;
  }

  public void failure() {
    isSuccess = false;
  }

  public void failure(String resultMsg) {
    isSuccess = false;
    this.resultMsg = resultMsg;
  }

  /**
   * 获取此消息中的返回集合对象
   *
   * @param key
   * @return LIST
   */
  public List getList(String key) {
    Object o = get(key);
    // Anything that is not a List, including a missing key, gives null.
    if (o instanceof List) {
      return (List) o;
    }
    return null;
  }

  public Double getDouble(String key) {
    return CastUtil.toDouble(get(key));
  }

  public Double getDouble(String key, Double def) {
    return CastUtil.toDouble(get(key), def);
  }

  public Integer getInteger(String key) {
    return CastUtil.toInteger(get(key));
  }

  public Integer getInteger(String key, Integer def) {
    return CastUtil.toInteger(get(key), def);
  }

  public Boolean getBoolean(String key) {
    // Unlike the other one-argument getters, this one passes Boolean.FALSE as the default.
    return CastUtil.toBoolean(get(key), Boolean.FALSE);
  }

  public Boolean getBoolean(String key, Boolean def) {
    return CastUtil.toBoolean(get(key), def);
  }

  public Date getDate(String key) {
    return CastUtil.toDate(get(key));
  }

  public Date getDate(String key, Date def) {
    return CastUtil.toDate(get(key), def);
  }

  public Date getDateTime(String key) {
    return CastUtil.toDateTime(get(key));
  }

  public Date getDateTime(String key, Date def) {
    return CastUtil.toDateTime(get(key), def);
  }

  public String getString(String key) {
    return CastUtil.toString(get(key), null);
  }

  public String getNotNullString(String key) {
    return CastUtil.toNotNullString(get(key));
  }

  public String getNotEmptyString(String key) {
    return CastUtil.toNotEmptyString(get(key));
  }


}
