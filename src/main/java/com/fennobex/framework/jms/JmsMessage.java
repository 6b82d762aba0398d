/*
 * Single-method contract: each implementation performs its own dispatch when send() is called.
 */
package com.fennobex.framework.jms;

/**
 * 消息发送者的传递接口,(目标地址,参数等等)<br/>
 */
public interface JmsMessage {
  void send();
}
