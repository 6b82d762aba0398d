/*
 * Writes log text both to standard output and to a numbered file in a log directory, flushing the
 * file after every write. The constructor picks the file name once. It scans the directory for
 * names with the prefix and extension, keeps the greatest by string order, reads the number after
 * the prefix and underscore, and adds one. Every write method is synchronized on the instance and
 * reports its own failures on standard output instead of throwing.
 */
package com.fennobex.sjob;

import com.fennobex.Text;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * <p>Description: 日志文件管理器</p>
 */

public class StreamMonitor implements Monitor {

  public static boolean DEBUG = true;
  FileWriter writer = null;
  //保存文件路径
  public String filePath = "log";
  public String fileAffix = "app";

  public String fileExt = ".log";

  private String tempFileName = "";

  public StreamMonitor() throws IOException {
    this("nstc");
  }

  public StreamMonitor(String affix) throws IOException {
      this(affix, "."+File.separator+"log", "log");
  }

  public StreamMonitor(String affix, String filePath, String fileExt) throws IOException {
    try {
      this.fileAffix = affix;
      this.filePath = filePath;
      this.fileExt = "." + fileExt;
      // FileWriter without an append flag creates the file, or empties it if it already exists;
      // the computed index is normally one past the highest existing file.
      writer = new FileWriter(getLogFileName());
    } catch (Exception ex) {
      // Any failure becomes an IOException carrying only the message, including a
      // NumberFormatException from a matching name whose middle part is not numeric.
      throw new IOException("[无法创建日志文件: " + ex.getMessage() + "]");
    }
  }

  private String getLogFileName() {
    File f = new File(this.filePath);
    //获取已存在文件的最大序号
    int curindex = 1;
    //查找当前存在的最大序号
    FilenameFilter ff = new FilenameFilter() {
      // The filter keeps the greatest accepted name so far in tempFileName; the array that
      // listFiles returns is ignored.
      public boolean accept(File dir, String name) {
        if (name.startsWith(fileAffix) &&
            name.endsWith(fileExt) &&
            name.compareTo(tempFileName) > 0
            ) {
          tempFileName = name;
          return true;
        }
        return false;
      }
    };
    // Clears the running maximum before the scan, since the filter only records names that sort
    // above it.
    tempFileName = "";
    f.listFiles(ff);
    // Also taken when the directory is missing, because listFiles then never calls the filter.
    if (tempFileName.length() < 1) {
      return createFileName(curindex);
    }
    // 计算新的序号
    int n1 = tempFileName.indexOf(this.fileAffix);
    int n2 = tempFileName.indexOf(this.fileExt);
    // For prefix app and extension .log, app_0007.log gives n1=0 and n2=8, so substring(4,8) is
    // "0007" and the next index is 8.
    String s = tempFileName.substring(n1 + this.fileAffix.length() + 1,
                                           n2);
    curindex = Integer.parseInt(s);
    return createFileName(curindex + 1);
  }


  // 序号补零为4位，例如 app_0002.log
  private String createFileName(int index) {
    // The int sum is formed before concatenation: index 2 gives "10002.log", and dropping the
    // leading 1 gives "0002.log".
    String n = 10000 + index + this.fileExt;
    return filePath + File.separator + fileAffix + "_" + n.substring(1);
  }

  //向日志文件追加输出
  //@param s : 输出文本
  public synchronized void print(String s) {
    try {
      System.out.print(s);
      writer.write(s);
      flush();
    } catch(Exception ex) {
      System.out.println("[StreamMonitor.print-无法登记日志：" + ex.getMessage() + "]");
    }
  }
  public synchronized void println(String s) {
    try {
      System.out.println(s);
      // The file always gets CRLF, while the console uses the platform line separator.
      writer.write(s + "\r\n");
      flush();
    } catch(Exception ex) {
      System.out.println("[StreamMonitor.println-无法登记日志：" + ex.getMessage() + "]");
    }
  }
  public synchronized void error(Throwable t) {
    try {
      String time = Text.fmtDateTime(new Date());
      this.println("<" + time + "> " + t.getMessage());
      // The stack trace goes only to the file, not to the console.
      t.printStackTrace(new PrintWriter(writer));
      flush();
    } catch(Exception ex) {
      System.out.println(
          "[StreamMonitor.printException-无法登记日志：" + ex.getMessage() + "]");
    }
  }

  private void flush() {
    try {
      if (writer != null) {
        writer.flush();
      }
    } catch(Exception ex) {
      System.out.println("[LogWriter.flush-无法登记日志：" + ex.getMessage() + "]");
    }
  }

  @Override
  protected void finalize() {
    flush();
  }

  public void debug(String s) {
    // DEBUG is static, so one switch covers every instance.
    if(DEBUG) {
      info(s);
    }
  }
  public void info(String s) {
    println(s);
  }

}
