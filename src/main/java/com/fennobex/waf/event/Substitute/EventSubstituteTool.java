/*
 * Replays serialized events outside a web request. The singleton's constructor loads
 * EventSubstitute.properties, builds a Spring context from the configured file, fetches the
 * ServiceLocator bean by the configured name and wires a SubstituteEventController with a
 * StateMachine carrying the profile and that locator. The Read and Save methods map events and
 * responses to XML files under the configured directories, each gated by its flag. processEvent
 * reads one event file, binds the profile to the current thread and hands the event to the
 * controller; processEvents and processEventAll repeat this over a class list or a whole
 * directory.
 */
package com.fennobex.waf.event.Substitute;

import com.fennobex.util.SerializUtil;
import com.fennobex.util.StrUtil;
import com.fennobex.waf.controller.ejb.StateMachine;
import com.fennobex.waf.controller.web.ServiceLocator;
import com.fennobex.waf.event.Event;
import com.fennobex.waf.event.EventResponse;
import com.fennobex.waf.event.EventResponseSet;
import com.fennobex.waf.security.Keys;
import com.fennobex.waf.security.Profile;
import com.fennobex.waf.util.ThreadResources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * 代理工具.<br>
 * 
 */
public class EventSubstituteTool {

    /**
     * 屬性對象
     */
    private EventSubstitute substitute;
    /**
     * 啟動工具
     */
    private SubstituteEventController eventController;
    /**
     * 單一實體
     */
    private static EventSubstituteTool instance;
    /**
     * APPLICATION CONTEXT
     */
    private ApplicationContext appContext;
    /**
     * 员工标识
     */
    private Profile profile;

    /**
     * 取得單一實體.
     */
    public static EventSubstituteTool getInstance() {
        // The instance is created lazily on the first call and reused afterwards, so the
        // properties file and Spring context are loaded once.
        if (instance == null) {
            instance = new EventSubstituteTool();
        }
        return instance;
    }

    /**
     * 建構子.
     */
    private EventSubstituteTool() {
        // loadFromPropertyFile catches every Throwable, so substitute is non-null here, though its
        // fields may be null with all flags off.
        substitute = EventSubstitute.loadFromPropertyFile(this.getClass(), "EventSubstitute.properties");

        try {
            appContext = new ClassPathXmlApplicationContext(substitute.getSpringFile());
            ServiceLocator sl = (ServiceLocator) appContext.getBean(substitute.getLocatorName());

            // eventController is assigned only here, so it stays null whenever the context or the
            // bean lookup failed.
            if (this.appContext != null && sl != null) {
                eventController = new SubstituteEventController();
                StateMachine ssb = new StateMachine();

                // getProfile runs during construction, so profile.xml is read from envDir now when
                // the readResponse flag is on; otherwise a null profile is stored.
                ssb.setAttribute(Keys.SK_PROFILE, this.getProfile());
                ssb.setAttribute(ServiceLocator.SERVICE_LOCATOR, sl);

                eventController.setStateMachine(ssb);
                eventController.setServiceLocator(sl);
            }
        } catch (Throwable e) {
            // Failures in Spring setup or profile loading are only printed; the tool is still
            // constructed, with eventController left unset.
            e.printStackTrace();
        }


    }

    public EventSubstitute getSubstitute() {
        return substitute;
    }

    public void setSubstitute(EventSubstitute substitute) {
        this.substitute = substitute;
    }


    /**
     * 讀取事件對象.<br>
     *
     * @param eventName
     * @return
     */
    public Event ReadEvent(String eventName) throws IOException, ClassNotFoundException {

        System.out.println("readEvent:" + eventName);

        // When reading is switched off the method returns null without touching the file system.
        if (!substitute.isReadEvent()) {
            return null;
        }

        Event ret = null;
        String fileName = substitute.getEventDir();
        // A separator is added only when eventDir lacks a trailing slash or backslash; e.g. dir
        // data/events and name a.xml give data/events/a.xml.
        if (!"/".equals(fileName.substring(fileName.length() - 1)) && !"\\".equals(fileName.substring(fileName.length() - 1))) {
            fileName += "/" + eventName;
        } else {
            fileName += eventName;
        }
        ret = (Event) SerializUtil.readFromXmlFile(fileName);

        return ret;
    }

    /**
     * 保存事件對象成為檔案<br>
     *
     * @param ev
     */
    public void SaveEvent(Event ev) throws IOException {

        System.out.println("saveEvent-002:" + ev.getClass().getName());

        if (!substitute.isSaveEvent()) {
            return;
        }

        String fileName = substitute.getEventDir();
        if (!"/".equals(fileName.substring(fileName.length() - 1)) && !"\\".equals(fileName.substring(fileName.length() - 1))) {
            // Saved files are named after the event's class plus .xml, e.g. pkg.SaveEvent becomes
            // pkg.SaveEvent.xml, the same name processEvent(Class) reads back.
            fileName += "/" + ev.getClass().getName() + ".xml";
        } else {
            fileName += ev.getClass().getName() + ".xml";
        }


        System.out.println(fileName);

        // The event is printed before the write, so it appears even if the write fails.
        System.out.println(StrUtil.objToString(ev));
        SerializUtil.saveToFileAsXml(ev, fileName);
    }

    /**
     * 读取回應對象.<br>
     *
     * @param responseName
     * @return
     */
    public EventResponse ReadResponse(String responseName) throws IOException, ClassNotFoundException {

        System.out.println("readREsponse:" + responseName);


        // As with events, reading returns null when the readResponse flag is off.
        if (!substitute.isReadResponse()) {
            return null;
        }

        EventResponse ret = null;
        String fileName = substitute.getResponseDir();
        if (!"/".equals(fileName.substring(fileName.length() - 1)) && !"\\".equals(fileName.substring(fileName.length() - 1))) {
            fileName += "/" + responseName;
        } else {
            fileName += responseName;
        }
        ret = (EventResponse) SerializUtil.readFromXmlFile(fileName);

        return ret;
    }

    /**
     * 保存回應對象成為檔案.<br>
     *
     * @param resp
     */
    public void SaveResponse(EventResponse resp) throws IOException {

        System.out.println("saveREsponse:" + resp.getClass().getName());


        if (!substitute.isSaveResponse()) {
            return;
        }

        String fileName = substitute.getResponseDir();
        if (!"/".equals(fileName.substring(fileName.length() - 1)) && !"\\".equals(fileName.substring(fileName.length() - 1))) {
            fileName += "/" + resp.getClass().getName() + ".xml";
        } else {
            fileName += resp.getClass().getName() + ".xml";
        }

        SerializUtil.saveToFileAsXml(resp, fileName);
    }

    /**
     * 完成事件處理.<br>
     *
     * @param eventClass
     * @return
     * @throws java.lang.Exception
     */
    public EventResponse processEvent(Class eventClass) throws Exception {
        // Builds the file name the same way SaveEvent does, so an event saved by class can be
        // replayed by class.
        return processEvent(eventClass.getName() + ".xml");
    }

    /**
     * 完成事件處理.<br>
     *
     * @param eventName
     * @return
     * @throws java.lang.Exception
     */
    public EventResponse processEvent(String eventName) throws Exception {
        EventResponse ret = null;

        Event ev = this.ReadEvent(eventName);
        // The profile is bound to the current thread under Keys.SK_PROFILE before dispatch; ev is
        // null here when the readEvent flag is off.
        ThreadResources.bindResource(Keys.SK_PROFILE, getProfile());
        ret = this.eventController.handleEvent(ev);

        return ret;
    }

    /**
     * 完成全部事件處理.<br>
     *
     * @return
     * @throws java.lang.Exception
     */
    public EventResponseSet processEventAll() throws Exception {

        File path = new File(substitute.getEventDir());
        // listFiles returns null when eventDir is not a readable directory, which makes the whole
        // call return null.
        File[] files = path.listFiles();

        if (files == null) {
            return null;
        }

        ArrayList respList = new ArrayList();
        for (int i = 0; i < files.length; i++) {
            // Subdirectories are skipped; each file's bare name is used as the event name, and the
            // order follows listFiles, which is unspecified.
            if (files[i].isFile()) {
                respList.add(processEvent(files[i].getName()));
            }
        }

        // Responses are copied into a fixed-size set; an empty directory yields a set of size 0.
        EventResponseSet ret = new EventResponseSet(respList.size());

        for (int i = 0; i < ret.size(); i++) {
            ret.set(i, (EventResponse) respList.get(i));
        }

        return ret;
    }

    /**
     * 連續異動狀態.<br>
     *
     * @param eventClasses 事件清單
     * @return
     * @throws java.lang.Exception
     */
    public EventResponseSet processEvents(Class[] eventClasses) throws Exception {
        if (eventClasses == null) {
            return null;
        }

        // Responses keep the order of eventClasses. An exception from any event stops the loop and
        // propagates.
        EventResponseSet ret = new EventResponseSet(eventClasses.length);

        for (int i = 0; i < eventClasses.length; i++) {
            ret.set(i, this.processEvent(eventClasses[i]));
        }

        return ret;
    }

    /**
     *
     * @return
     */
    private Profile getProfile() throws IOException, ClassNotFoundException {

        // A loaded profile is cached, but a null result is stored as null too, so the file is read
        // again on the next call.
        if (profile != null) {
            return profile;
        }

        // The profile file is read only when the readResponse flag is on.
        if (!substitute.isReadResponse()) {
            return null;
        }

        Profile ret = null;
        String fileName = substitute.getEnvtDir();
        if (!"/".equals(fileName.substring(fileName.length() - 1)) && !"\\".equals(fileName.substring(fileName.length() - 1))) {
            fileName += "/profile.xml";
        } else {
            fileName += "profile.xml";
        }
        ret = (Profile) SerializUtil.readFromXmlFile(fileName);

        this.setProfile(ret);
        return ret;
    }

    /**
     * 測試入口.<br>
     *
     * @param args
     */
    public static void main(String args[]) {
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }
}
