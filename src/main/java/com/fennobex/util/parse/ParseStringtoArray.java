/*
 * Splits a delimited string into an array of String, int, long, float or double; the one-argument
 * forms use a comma. Each two-argument method sizes its array from countTokens and then parses
 * tokens in order, so a token that does not parse throws NumberFormatException and no array is
 * returned. An empty or delimiter-only string gives an empty array, and a null string throws
 * NullPointerException from StringTokenizer.
 */
package com.fennobex.util.parse;

import java.util.StringTokenizer;

public class ParseStringtoArray {
    public static String[] toStringArray(String str){
        return toStringArray(str,",");
    }
    
    public static int[] toIntArray(String str){
        return toIntArray(str,",");
    }
    
    public static long[] toLongArray(String str){
        return toLongArray(str,",");
    }
    
    public static float[] toFloatArray(String str){
        return toFloatArray(str,",");
    }
    
    public static double[] toDoubleArray(String str){
        return toDoubleArray(str,",");
    }
    
    /**
     * Every character of delimiters is a delimiter and runs of them collapse, so "1,,2" gives two
     * values and leading or trailing delimiters are ignored. Tokens are not trimmed: the double
     * and float versions accept "1, 2", but the int and long versions throw NumberFormatException.
     */
    public static double[] toDoubleArray(String str,String delimiters){
        int i=0;
        StringTokenizer st=new StringTokenizer(str,delimiters);
        // countTokens does not advance the tokenizer, so len equals the number of loop passes;
        // "1,2,3" gives len 3.
        int len=st.countTokens();
        double[] val=new double[len];
        while(st.hasMoreTokens()){
            // Double.parseDouble also accepts exponents, so "1e3" gives 1000.0.
            val[i]=Double.parseDouble(st.nextToken());
            i++;
        }
        return val;
    }
    
    public static float[] toFloatArray(String str,String delimiters){
        int i=0;
        StringTokenizer st=new StringTokenizer(str,delimiters);
        int len=st.countTokens();
        float[] val=new float[len];
        while(st.hasMoreTokens()){
            val[i]=Float.parseFloat(st.nextToken());
            i++;
        }
        return val;
    }
    
    public static long[] toLongArray(String str,String delimiters){
        int i=0;
        StringTokenizer st=new StringTokenizer(str,delimiters);
        int len=st.countTokens();
        long[] val=new long[len];
        while(st.hasMoreTokens()){
            // A leading sign is accepted, so "-5,7" gives {-5, 7}, while "1.5" throws.
            val[i]=Long.parseLong(st.nextToken());
            i++;
        }
        return val;
    }
    
    public static int[] toIntArray(String str,String delimiters){
        int i=0;
        StringTokenizer st=new StringTokenizer(str,delimiters);
        int len=st.countTokens();
        int[] val=new int[len];
        while(st.hasMoreTokens()){
            // A value outside the int range, such as "3000000000", throws rather than wrapping.
            val[i]=Integer.parseInt(st.nextToken());
            i++;
        }
        return val;
    }
    
    public static String[] toStringArray(String str,String delimiters){
        int i=0;
        StringTokenizer st=new StringTokenizer(str,delimiters);
        int len=st.countTokens();
        String[] val=new String[len];
        while(st.hasMoreTokens()){
            val[i]=st.nextToken();
            i++;
        }
        return val;
    }

    public static void main(String[] args) {
        // Prints 5 for this five-value sample.
        String[] ll = ParseStringtoArray.toStringArray("1,2,3,4,5");
        System.out.println("ll.length() = "+ll.length);
    }
    
}
