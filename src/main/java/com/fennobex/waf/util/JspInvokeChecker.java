/*
 * Walks a directory tree and prints, for each JSP file, the collected JSP file names that occur in
 * its text. checkJsp first adds upper-cased file names to jspList through searchJsp, then reads
 * each JSP in GBK and reports every listed name found in its upper-cased text. jspList is instance
 * state that both methods share and that grows through the recursion.
 */
package com.fennobex.waf.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class JspInvokeChecker {
	/**
	 * Names are upper-cased and stored once, so same-named files in different folders count as one
	 * name.
	 */
	private List jspList = new ArrayList();
	
	private void searchJsp(File dir) {
		File[] files = dir.listFiles();
		for (int i=0; i<files.length; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				searchJsp(f);
			} else if (f.isFile() && f.getName().toUpperCase().endsWith("JSP")) {
				if (!jspList.contains(f.getName().toUpperCase()))
					jspList.add(f.getName().toUpperCase());
			}
		}
	}


	private void check(File f) {
		String text = "";
		try {
			// If reading fails, text stays empty and the file reports nothing.
			text = FileUtils.readFileToString(f, "GBK");
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i=0; i<jspList.size(); i++) {
			String name = (String) jspList.get(i);
			// This is a plain substring test, so the name "A.JSP" is also found inside "DATA.JSP".
			if (text.toUpperCase().indexOf(name) >= 0) {
				System.out.println(f.getName() + "引用了" + name);
			}
		}
	}

	
	public void checkJsp(File dir) {
		// This runs at every level of the recursion; a name already listed is not added again.
		searchJsp(dir);
		File[] files = dir.listFiles();
		for (int i=0; i<files.length; i++) {
			File f = files[i];
			if (f.isDirectory()) {
				checkJsp(f);
			} else if (f.isFile() && f.getName().toUpperCase().endsWith("JSP")) {
				check(f);
			}
		}
	}
	
	
	public static void main(String[] args) {
		JspInvokeChecker v = new JspInvokeChecker();
		v.checkJsp(new File("D:/domains/ENV_8009_130216112351/N6/bs/FCM"));
	}

}
