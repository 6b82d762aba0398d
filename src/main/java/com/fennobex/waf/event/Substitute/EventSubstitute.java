/*
 * Holds the replay settings for EventSubstituteTool: four flags that switch saving and reading of
 * events and responses, the directories for event, response and environment files, the Spring
 * configuration path and the service locator bean name. Values come either from a Properties
 * object passed to the constructor or from a classpath resource via loadFromPropertyFile; both
 * paths go through setValue, which maps each key constant to its field.
 */
package com.fennobex.waf.event.Substitute;

import java.io.InputStream;
import java.util.Properties;

/**
 * 參數對象.<br>
 * 
 */
public class EventSubstitute {

    /**
     * 保存EVENT事件.
     */
    public static final String SUBSTITUTE_SAVE_EVENT = "saveEvent";
    /**
     * 讀取EVENT事件.
     */
    public static final String SUBSTITUTE_READ_EVENT = "readEvent";
    /**
     * 保存EVENT回應
     */
    public static final String SUBSTITUTE_SAVE_RESPONSE = "saveResponse";
    /**
     * 读取EVENT回應
     */
    public static final String SUBSTITUTE_READ_RESPONSE = "readResponse";
    /**
     * EVENT檔案位置
     */
    public static final String SUBSTITUTE_EVENT_DIR = "eventDir";
    /**
     * 保存EVENT回應檔案位置
     */
    public static final String SUBSTITUTE_RESPONSE_DIR = "responseDir";
    /**
     * 環境檔案位置
     */
    public static final String SUBSTITUTE_ENV_DIR = "envDir";
    /**
     * spring.xml檔案路徑
     */
    public static final String SUBSTITUTE_SPRING_FILE = "springFile";
    /**
     * 服務定位物件名稱
     */
    public static final String SUBSTITUTE_LOCATOR_NAME = "locatorName";
    /**
     * 保存EVENT事件.
     */
    private boolean saveEvent;
    /**
     * 讀取EVENT事件.
     */
    private boolean readEvent;
    /**
     * 保存EVENT回應
     */
    private boolean saveResponse;
    /**
     * 读取EVENT回應
     */
    private boolean readResponse;
    /**
     * EVENT檔案位置
     */
    private String eventDir;
    /**
     * 保存EVENT回應檔案位置
     */
    private String responseDir;
    /**
     * 環境檔案位置
     */
    private String envtDir;
    /**
     * spring.xml檔案路徑
     */
    private String springFile;
    /**
     * 服務定位物件名稱
     */
    private String locatorName;

    /**
     * 建構子.
     */
    public EventSubstitute() {
    }

    /**
     * 建構子.
     */
    public EventSubstitute(Properties properties) {
        // A null properties argument makes setValue throw here, with no fallback to default flags.
        setValue(properties);
    }

    public String getEventDir() {
        return eventDir;
    }

    public void setEventDir(String eventDir) {
        this.eventDir = eventDir;
    }

    public boolean isReadEvent() {
        return readEvent;
    }

    public void setReadEvent(boolean readEvent) {
        this.readEvent = readEvent;
    }

    public boolean isReadResponse() {
        return readResponse;
    }

    public void setReadResponse(boolean readResponse) {
        this.readResponse = readResponse;
    }

    public String getResponseDir() {
        return responseDir;
    }

    public void setResponseDir(String responseDir) {
        this.responseDir = responseDir;
    }

    public boolean isSaveEvent() {
        return saveEvent;
    }

    public void setSaveEvent(boolean saveEvent) {
        this.saveEvent = saveEvent;
    }

    public boolean isSaveResponse() {
        return saveResponse;
    }

    public void setSaveResponse(boolean saveResponse) {
        this.saveResponse = saveResponse;
    }

    /**
     * 由PROPERTY设置屬性值.<br>
     *
     * @param properties
     */
    private void setValue(Properties properties) {
        // Only the exact lowercase string true enables a flag; a missing key, TRUE or yes all
        // leave it false.
        setSaveEvent("true".equals(properties.getProperty(SUBSTITUTE_SAVE_EVENT)));
        setReadEvent("true".equals(properties.getProperty(SUBSTITUTE_READ_EVENT)));
        setSaveResponse("true".equals(properties.getProperty(SUBSTITUTE_SAVE_RESPONSE)));
        setReadResponse("true".equals(properties.getProperty(SUBSTITUTE_READ_RESPONSE)));
        // Absent keys leave these string fields null.
        setEventDir(properties.getProperty(SUBSTITUTE_EVENT_DIR));
        setResponseDir(properties.getProperty(SUBSTITUTE_RESPONSE_DIR));
        setEnvtDir(properties.getProperty(SUBSTITUTE_ENV_DIR));
        setSpringFile(properties.getProperty(SUBSTITUTE_SPRING_FILE));
        setLocatorName(properties.getProperty(SUBSTITUTE_LOCATOR_NAME));
    }

    /**
     * 從PROPERTY檔案設置屬性值.<br>
     *
     * @param clazz
     * @param propertyFile
     */
    public static EventSubstitute loadFromPropertyFile(Class clazz, String propertyFile) {
        EventSubstitute ret = new EventSubstitute();

        Properties properties = new Properties();
        try {
            // The file is resolved through the class loader of clazz, so propertyFile is a
            // classpath resource name, not a filesystem path.
            InputStream in = clazz.getClassLoader().getResourceAsStream(propertyFile);
            try {
                // When the resource is absent, in is null and Properties.load throws a
                // NullPointerException, which lands in the catch below.
                properties.load(in);
            } finally {
                // Closing in the finally block releases the stream even when load fails.
                if (in != null) in.close();
            }
            ret.setValue(properties);
        } catch (Throwable ex) {
            // On any failure all four flags are forced off, so the tool neither reads nor writes
            // files; the string settings keep what they held, which is null for this fresh object.
            ret.saveEvent = false;
            ret.readEvent = false;
            ret.saveResponse = false;
            ret.readResponse = false;
            // The failure is reported on standard output with its stack trace, but a usable object
            // is still returned.
            System.out.println("[EventSubstitute.loadFromPropertyFile]未找到属性文件" + propertyFile + ",class=" + clazz.getName());
            ex.printStackTrace();
        }

        return ret;
    }

    public String getLocatorName() {
        return locatorName;
    }

    public void setLocatorName(String locatorName) {
        this.locatorName = locatorName;
    }

    public String getSpringFile() {
        return springFile;
    }

    public void setSpringFile(String springFile) {
        this.springFile = springFile;
    }

    public String getEnvtDir() {
        return envtDir;
    }

    public void setEnvtDir(String envtDir) {
        this.envtDir = envtDir;
    }

}
