/*
 * Carries the application settings read from app.xml: number, name, corporation, a command switch,
 * a command map, filter class names and a map of string attributes. Fields start with defaults
 * (empty maps and array, commands enabled, a fixed corporation) until setters replace them.
 * isWebgate is derived only from the number being null or empty. toMap delegates to
 * ObjectTransfUtils, whose toAppSettings reads the same keys back.
 */
package com.fennobex.waf.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AppSettings implements Serializable {
	/**
	 * getAttribute casts each value to String, so a non-String value stored through setAttribute
	 * makes that lookup throw ClassCastException.
	 */
	private HashMap attributes = new HashMap(0);
	private boolean commandEnabled = true;
	private HashMap commands = new HashMap(0);
	/**
	 * Kept only until setCorporation runs; toAppSettings overwrites it with null when its map has
	 * no "corporation" key.
	 */
	private String corporation = "Example Corporation";
	private String[] filterClassNames = new String[0];
	private String name;
	private String no;
	
	/**
	 * 取 app.xml 中配置的属性值。该方法实现了 app.xml 中属性的检索。
	 */
	public String getAttribute(String name){
		return (String) this.attributes.get(name);
	}
	
	public HashMap getAttributes() {
		return attributes;
	}
	
	public HashMap getCommands() {
		return commands;
	}
	
	public String getCorporation() {
		return corporation;
	}
	
	public String[] getFilterClassNames() {
		return filterClassNames;
	}
	
	public String getName() {
		return name;
	}
	
	public String getNo() {
		return no;
	}
	
	public boolean isCommandEnabled() {
		return commandEnabled;
	}
	
	/**
	 * @return boolean 如果是 WebGate 应用，则返回true,应用内部通信，返回false.
	 */
	public boolean isWebgate(){
		// 如果AppNo为空，则认为是WebGate
		return no == null || no.length()<1;
	}
	
	/**
	 * 设置和修改 app.xml 中配置的属性值。
	 */
	public void setAttribute(Object name, Object value){
		// Null names or values are ignored, so an attribute cannot be cleared through this method.
		if (name == null || value == null){
			return;
		}
		// Removing first makes the map keep the new key object; put alone would keep the old key
		// and replace only the value.
		this.attributes.remove(name);
		this.attributes.put(name, value);
	}

	public void setAttributes(HashMap attributes) {
		// The given map is kept as is, not copied, and null makes later getAttribute calls throw
		// NullPointerException.
		this.attributes = attributes;
	}

	public void setCommandEnabled(boolean commandEnabled) {
		this.commandEnabled = commandEnabled;
	}

	public void setCommands(HashMap commands) {
		this.commands = commands;
	}

	public void setCorporation(String corporation) {
		this.corporation = corporation;
	}

	public void setFilterClassNames(String[] filterClassNames) {
		this.filterClassNames = filterClassNames;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNo(String no) {
		this.no = no;
	}
	
	public String toString(){
		return "{no =" + this.getNo() + "; name=" + this.getName() + "; corpation = " + this.getCorporation()
				+ ",command = " + this.commandEnabled + "; attribute=" + this.attributes + "}";
	}

	public Map toMap(){
		return ObjectTransfUtils.toMap(this);
	}
}
