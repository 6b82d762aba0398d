/*
 * Builds fingerprint strings in three forms, and each builder checks its inputs first, throwing
 * RuntimeException on blank values. The first form joins tdCode, idx and an MD5 of the business
 * elements, then adds "@0". A branch form appends "#" and an extension code. A resend form appends
 * "~" and a check code. main runs the three builders in sequence as a timing demo.
 */
package com.fennobex.nssafe.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 指纹生成器
 *
 * 生成规则：
 * <p>
 * 首次指纹：渠道号-流水号-md5(业务要素)@0
 * <p>
 * 分支指纹：（首次指纹/分支指纹）+"#"+扩展码
 * <p>重发指纹：（首次指纹/分支指纹）+"~"+重发校验码
 */
public class FingerprintBuilder {
  private static final String SHARP = "#";
  private static final String WAVE = "~";
  private static final String LINE = "-";
  private static final String SUFFIX = "@0";

    public static void main(String[] args) {
        List list = new ArrayList();
        list.add("akb001");
        list.add("9001");
        list.add("33rteere");
        list.add("11000392827344783333");
        list.add("22033998277478392094");
        list.add("22033998277478392094");
        list.add("中国工商银行渡边支行203号？街道45#");
        long s = new Date().getTime();
        String str = FingerprintBuilder.createFirstFringe("B001","00001",list);
        System.out.println("耗时："+(new Date().getTime()-s)+"毫秒");
        System.out.println(str);
        str = FingerprintBuilder.createNextFringe(str, "AK01");
        System.out.println(str);
        System.out.println(FingerprintBuilder.createReSendFringe(str,"201309"));

    }

  /**
   * Whitespace-only strings count as empty.
   */
  private static boolean isEmpty(String str) {
    return str == null || str.trim().length() == 0;
  }

  public static String createFirstFringe(String tdCode,
                                      String idx, List bussList) {
    checkFirstFringe(tdCode, idx, bussList);
    StringBuffer sb = new StringBuffer();
    // Yields e.g. "B001-00001-" followed by the MD5 and then "@0".
    sb.append(tdCode).append(LINE).append(idx).append(LINE);
    String source = "";
    int size = bussList.size();
    for (int i = 0; i < size;i++) {
        // Null elements are skipped, and elements are joined with no separator, so ["ab","c"] and
        // ["a","bc"] give the same source string.
        if(null != bussList.get(i)) {
            source += bussList.get(i).toString();
        }
    }
    sb.append(MD5.standardMD5(source));
    sb.append(SUFFIX);
    return sb.toString();
  }

  public static String createNextFringe(String fgframe, String ext) {
    checkNextFringe(fgframe, ext);
    StringBuffer sb = new StringBuffer();
    // Can be chained on its own output, giving "F#A#B".
    sb.append(fgframe).append(SHARP).append(ext);
    return sb.toString();
  }

  public static String createReSendFringe(String fgframe, String reSend) {
    checkReSendFringe(fgframe, reSend);
    StringBuffer sb = new StringBuffer();
    sb.append(fgframe).append(WAVE).append(reSend);
    return sb.toString();
  }

  private static void checkFirstFringe(String tdCode, String idx,
                                       List bussList) {
    if (isEmpty(tdCode)) {
      throw new RuntimeException("渠道号不能为空！ ");
    }
    if (isEmpty(idx)) {
      throw new RuntimeException("流水号不能为空！ ");
    }
    // Only an empty or null list is rejected; a list whose elements are all null passes.
    if (bussList == null || bussList.isEmpty()) {
      throw new RuntimeException("业务元素不能为空！ ");
    }

  }

  private static void checkNextFringe(String fgframe, String ext) {
    if (isEmpty(fgframe)) {
      throw new RuntimeException("指纹码不能为空！ ");
    }
    if (isEmpty(ext)) {
      throw new RuntimeException("派生码不能为空！ ");
    }
  }

  private static void checkReSendFringe(String fgframe, String reSend) {
    if (isEmpty(fgframe)) {
      throw new RuntimeException("指纹码不能为空！ ");
    }
    // A fingerprint that has already been resent, such as "F~201309", is rejected, so resend codes
    // do not stack.
    if (fgframe.indexOf(WAVE) > 0) {
      throw new RuntimeException("指纹不正确。不允许包含'~'符！");
    }
    if (isEmpty(reSend)) {
      throw new RuntimeException("重发校验码不能为空！ ");
    }
  }
}
