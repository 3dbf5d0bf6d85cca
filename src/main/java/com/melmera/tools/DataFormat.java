/*
 * Rounds doubles to two decimal places, returned either as a number or as text, and parses strings
 * to double or int. Empty or unparsable strings give zero.
 */
package com.melmera.tools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DataFormat {

    
    public static double doubleFormat(double price){        
        // US symbols keep the decimal separator a dot, so parseDouble can read the formatted text
        // back. For example, 3.14159 becomes "3.14" and then 3.14.
        DecimalFormat df1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        String strdb = df1.format(price);
        return Double.parseDouble(strdb);
    }
    
    public static String doubleFormatToStr(double price){        
        DecimalFormat df1 = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        return df1.format(price);    
    }
        
    public static double getDouble(String key){
        double iv=0;
        // Empty text skips parsing, and a NumberFormatException is swallowed, so both give 0.
        if(!key.equals("")){
            try{
            iv=Double.parseDouble(key);
            }catch(NumberFormatException e) {               
            }
        }
        return iv;
    }
    
    public static int getInt(String key){
        int i=0;
        if(!key.equals("")){
            try{
            i=Integer.parseInt(key);
            }catch(NumberFormatException e) {
              
            }
        }
        return i;
    }
}
