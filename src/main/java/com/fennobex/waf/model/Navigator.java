/*
 * Models one application menu: an id, caption, file name, description and a flat array of items
 * whose levels give the tree shape. setItems also fills a url-to-item map, so getItemByUrl finds
 * an item in constant time. toString prints the items indented by level, and toMap delegates to
 * ObjectTransfUtils for conversion to a map.
 */
package com.fennobex.waf.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Navigator implements Serializable {
	private String caption;
	private String descript = "";
	private String fileName;
	private String id;		
	private NavigatorItem[] items;
	
	// 用于根据url获取NavigatorItem
	private HashMap urlMap = new HashMap(); 

	public Navigator(String id){
		// The caption and file name start as empty strings rather than null.
		this(id, "", "");
	}
	
	public Navigator(String id, String caption, String filename){
		this.setId(id);
		this.setFileName(filename);
		this.setCaption(caption);
	}
	
	public String getCaption() {
		return caption;
	}
	
	public String getDescript() {
		return descript;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public String getId() {
		return id;
	}
	
	public NavigatorItem getItemByUrl(String url){
		// Returns null for an unknown url; results reflect only the last setItems or setUrlMap
		// call.
		return (NavigatorItem) urlMap.get(url);
	}
	
	public NavigatorItem[] getItems() {
		return items;
	}
	
	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setItems(NavigatorItem[] items) {
		
		this.items = items;
		// Clears the current map object itself, so a map handed in through setUrlMap is emptied
		// too; null items then fail on items.length after this.
		this.urlMap.clear();
		
		// 初始化 urlMap
		for(int i = 0; i < items.length; i++){
			// A url shared by several items keeps the last one, and items without a url are stored
			// under the null key.
			urlMap.put(items[i].getUrl(), items[i]);
		}
	}

	public String toString(){
		String ret = "{#" + this.getId() + "," + this.getCaption() + ";File=" + this.getFileName() + ";\nItems=";
		
		for(int i = 0; items != null && i < items.length; i++){			
			// Takes level*2 spaces from a 12-space string, so levels 0 to 6 work (level 3 gives 6
			// spaces) and anything outside throws StringIndexOutOfBoundsException.
			String space="            ".substring(0, items[i].getLevel()*2);
			String url = items[i].getUrl();
			ret = ret + "\n    " + space + items[i].getText() + "    " + (url==null? "" : "'" + url + "'");
		}
		
		ret = ret + "\n}";
		
		return ret;
	}
	
	public HashMap getUrlMap() {
		return urlMap;
	}
	
	public void setUrlMap(HashMap urlMap) {
		// Replaces the map without checking it against the items; a later setItems clears and
		// refills it.
		this.urlMap = urlMap;
	}
	
	public Map toMap(){
		return ObjectTransfUtils.toMap(this);
	}

}
