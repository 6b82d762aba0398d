/*
 * Hibernate identifier generator that keeps an id the entity already carries and otherwise creates
 * a string id from the current time plus a UUID fragment. generate looks up the id property name
 * through the entity's persister and reads its value with BeanUtils. generateId is public and
 * static, so it can be called without a session.
 */
package com.fennobex.framework.orm.hibernate3;

import com.fennobex.framework.util.transition.UUID;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.Type;

/**
 * 生成ID: 对象已有ID时沿用,否则由时间戳加UUID末段组成
 */
public final class IdGenerator implements IdentifierGenerator, Configurable {

    public Serializable generate(SessionImplementor session, Object object)
            throws HibernateException {
        EntityPersister  persister = session.getEntityPersister(null, object );
        
        String idName = persister.getIdentifierPropertyName();
        String idValue = "";
        try {
            // Read failures are only printed, which leaves idValue empty so that a fresh id is
            // generated.
            idValue = BeanUtils.getProperty(object, idName);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        
        if (StringUtils.isNotEmpty(idValue) ){
            return idValue;
        }
        return generateId();
    }

    public void configure(Type type, Properties properties, Dialect dialect)
            throws MappingException {
    }
    
    public static String generateId() {
        Date date = new Date();
        // A new formatter is created per call because SimpleDateFormat is not thread-safe; the id
        // is the timestamp, a dot, then the UUID string from index 24 on.
        SimpleDateFormat df = new SimpleDateFormat("yyMMdd-HH:mm:ss.SSS");
        return df.format(date) + "." + (UUID.randomUUID().toString()).substring(24);
    }


}
