/*
 * Sends and receives JMS messages on one point-to-point queue found by name through JNDIUtil. The
 * connection, session, sender and receiver are each created on first use and cached, and each
 * depends on the one before it: the sender or receiver asks for the session, which asks for the
 * connection. send and receive start the connection before each use. close releases all four in
 * reverse order and clears them, so a later call rebuilds the chain from the factory.
 */
package com.fennobex.util;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

public class MessageQueue implements Serializable {
    private QueueConnection connection;
    private QueueConnectionFactory connectionFactory;
    private String factoryName;
    private Queue queue;
    private String queueName;
    private QueueReceiver receiver;
    private QueueSender sender;
    private QueueSession session;

    public MessageQueue(String factoryName, String queueName)
            throws JMSException {
        super();
        this.factoryName = factoryName;
        this.queueName = queueName;
        // Only these two lookups run in the constructor; no connection is opened until a getter,
        // send or receive needs one.
        this.connectionFactory = (QueueConnectionFactory) JNDIUtil.lookup(this.factoryName,
                QueueConnectionFactory.class);
        this.queue = (Queue) JNDIUtil.lookup(this.queueName, Queue.class);
    }

    public void close() throws JMSException {
        if (sender != null) {
            sender.close();
            sender = null;
        }
        if (receiver != null) {
            receiver.close();
            receiver = null;
        }
        if (session != null) {
            session.close();
            session = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public QueueConnection getConnection() throws JMSException {
        if (connection == null) {
            connection = connectionFactory.createQueueConnection();
        }
        return connection;
    }

    public QueueReceiver getReceiver() throws JMSException {
        if (receiver == null) {
            receiver = getSession().createReceiver(this.queue);
        }
        return receiver;
    }

    public QueueSender getSender() throws JMSException {
        if (sender == null) {
            sender = getSession().createSender(this.queue);
        }
        return sender;
    }

    public QueueSession getSession() throws JMSException {
        if (session == null) {
            // Non-transacted with automatic acknowledgement, so a message counts as acknowledged
            // once receive returns it, and no commit is needed.
            session = this.getConnection().createQueueSession(false,
                    Session.AUTO_ACKNOWLEDGE);
        }
        return session;
    }

    public TextMessage newTextMessage(String message) throws JMSException {
        TextMessage msg = getSession().createTextMessage();
        msg.setText(message);
        return msg;
    }

    public Message receive(long waitTime) throws JMSException {
        // The receiver gets no messages until the connection is started; under JMS, starting an
        // already started connection has no effect.
        getConnection().start();
        // A wait of zero or less only polls, and receiveNoWait returns null at once on an empty
        // queue; a positive wait blocks for up to that many milliseconds and returns null on
        // timeout.
        if (waitTime <= 0) {
            return getReceiver().receiveNoWait();
        } else {
            return getReceiver().receive(waitTime);
        }
    }

    public void send(Message msg) throws JMSException {
        getConnection().start();
        getSender().send(msg);
    }
}
