package com.fennobex.util.parse;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Title: 参数分析处理类</p>
 *
 * <p>Description: 通过正则表达式来查找或替换字符串中对应的值</p>
 *
 */
public class ParseString {
    /**
     * 判断是否为空字符串（也包括 null 和 空串等情况）
     *
     * @param object Object
     * @return boolean
     */
    public static boolean isNull(Object object) {
        // Only null and strings that are empty after trimming count as null; any other object,
        // such as 0, does not.
        boolean answer = (object == null);

        if (object instanceof String) {
            if (object != null) {
                answer = "".equals(((String) object).trim());
            }
        }

        return answer;
    }

    /**
     * 转换单个字符为 Boolean 类型对象
     *
     * @param value String
     * @return Boolean
     */
    public static Boolean getBoolean(String value) {
        Boolean answer = null;

        // Matching is case-sensitive after trimming: "TRUE", "Y" or "" give null, not false.
        if (value == null) {
            answer = null;
        } else if ("0".equals(value.trim()) || "no".equals(value.trim()) ||
                   "false".equals(value.trim())) {
            answer = new Boolean(false);
        } else if ("1".equals(value.trim()) || "yes".equals(value.trim()) ||
                   "true".equals(value.trim())) {
            answer = new Boolean(true);
        }

        return answer;
    }

    /**
     * 转换单个字符为 Double 类型对象
     * @param value String
     * @return
     */
    public static Double getDouble(String value) {
        Double answer = null;

        // The text is not trimmed here, but Double parsing ignores surrounding whitespace, so "
        // 1.5 " gives 1.5.
        if (!isNull(value)) {
            try {
                answer = new Double(value);
            } catch (NumberFormatException e) {
            }
        }

        return answer;
    }

    /**
     * 转换单个字符为 Integer 类型对象
     * @param value String
     * @return
     */
    public static Integer getInteger(String value) {
        Integer answer = null;

        // Integer parsing rejects whitespace and out-of-range text, so " 12" or "2147483648" give
        // null.
        if (!isNull(value)) {
            try {
                answer = new Integer(value);
            } catch (NumberFormatException e) {
            }
        }

        return answer;
    }

    /**
     * 把字符型序列转换为数字，取得失败时返回0
     * @param value String
     * @return
     */
    public static int parseInt(String value) {
        // Returns 0 both for "0" and for unparsable text, so callers cannot tell the two apart.
        int answer = 0;
        Integer valueInteger = getInteger(value);

        if (valueInteger != null) {
            answer = valueInteger.intValue();
        }

        return answer;
    }

    /**
     * 把字符型序列转换为小数型，取得失败时返回0.0
     * @param value String
     * @return
     */
    public static double parseDouble(String value) {
        double answer = 0.00;
        Double valueDouble = getDouble(value);

        if (valueDouble != null) {
            answer = valueDouble.doubleValue();
        }

        return answer;
    }

    /**
     * 把字符型序列转换为逻辑型，取得失败时返回false
     * @param value String
     * @return
     */
    public static boolean parseBoolean(String value) {
        boolean answer = false;
        Boolean valueBoolean = getBoolean(value);

        if (valueBoolean != null) {
            answer = valueBoolean.booleanValue();
        }

        return answer;
    }

    /**
     * 取出表达区间中大括号中之字符串内容 {xxx}: xxx
     * @param expression String
     * @return String
     */
    public static String findBracketValue(String expression) {
        String value = matchBracketSingle(expression, "{", "}");

        // Drops the first and last characters of the match: "{Kmh}" gives "Kmh".
        return (value == null) ? null : value.substring(1, value.length() - 1);
    }

    /**
     * 查找第一对大括号
     * @param expression String
     * @return String
     */
    public static String matchBracketSingle(String expression) {
        return matchBracketSingle(expression, "{", "}");
    }

    /**
     * 查找第一对小括号
     * @param expression String
     * @return String
     */
    public static String matchParenthesisSingle(String expression) {
        return matchBracketSingle(expression, "(", ")");
    }

    /**
     * 查找出第一对括号及其中内容，找不到时返回 null
     * @param expression String
     * @param beginMark String
     * @param endMark String
     * @return String
     */
    public static String matchBracketSingle(String expression, String beginMark, String endMark) {
        // For braces this builds (\{[\w]*\}), so only letters, digits and underscore may sit
        // between the marks: "{a-b}" is not found, "{}" is. Each mark gets one backslash, so marks
        // must be single characters.
        StringBuffer reExp = new StringBuffer();
        reExp.append("(\\").append(beginMark).append("[\\w]*\\").append(endMark).append(")");

        Pattern p = Pattern.compile(reExp.toString());
        Matcher m = p.matcher(expression);
        return m.find() ? m.group() : null;
    }

    /**
     * 查找出所有括号及其中内容，返回值为一列字符串序列
     * @param expression String
     * @param beginMark String
     * @param endMark String
     * @return String[]
     */
    public static String[] matchBracketMulti(String expression, String beginMark, String endMark) {
        StringBuffer reExp = new StringBuffer();
        reExp.append("(\\").append(beginMark).append("[\\w]*\\").append(endMark).append(")");

        Pattern p = Pattern.compile(reExp.toString());
        Matcher m = p.matcher(expression);
        // Matches are collected left to right without overlap; no match gives an empty array.
        boolean result = m.find();

        Vector v = new Vector();

        //Matcher 记录的是最后一次查询的结果，没有查找动作，位置是不变的
        while (result) {
            v.add(m.group());
            result = m.find();
        }

        String[] answer = new String[v.size()];
        v.copyInto(answer);

        return answer;
    }

    /**
     * 把大括号中的值替换成 newValue,  "{Quota},{No}" 替换成 "1000,'128'"
     * @param expression String
     * @param oldValue String
     * @param newValue String
     * @return String
     */
    public static String replaceBracket(String expression, String oldValue, String newValue) {
        StringBuffer reExp = new StringBuffer();
        // oldValue enters the pattern unescaped, and "$" or "\" in newValue are treated specially.
        // Only the first occurrence is replaced: "= {Quota} Where No = {No}" with Quota and 100
        // gives "= 100 Where No = {No}".
        reExp.append("(\\{").append(oldValue).append("\\").append("}").append(")");

        Pattern p = Pattern.compile(reExp.toString());
        Matcher m = p.matcher(expression);

        return m.replaceFirst(newValue);
    }

    /**
     * 把占位符参数号数的值替换成 value
     * @param expression String
     * @param index int
     * @param value String
     * @return String
     */
    public static String replaceAt(String expression, int index, String value) {
        return replaceBracket(expression, String.valueOf(index), value);
    }

    public static void main(String[] args) {
        String SQL = "Select No , Name , Kmh , Dir From VW_CntAcnt  Where KMH Like '{Kmh}%' And No Like '{1}%'  Order By Kmh , No";
        SQL = "Update WST_Accounts Set MinBalance = {Quota} Where No = {No}";

        // Each call works on the same SQL, so each printed line fills only one placeholder.
        System.out.println(ParseString.replaceBracket(SQL, "Quota", "100"));
        System.out.println(ParseString.replaceBracket(SQL, "No", "'128'"));
    }
}
