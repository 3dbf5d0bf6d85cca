/*
 * Converts strings to int, double or long. Each method returns zero when the text is empty or
 * cannot be parsed, because parse failures are caught and ignored.
 */
package com.melmera.tools;

public class JSTool {
    
    public static int getInt(String jk){
        int iv =0;
        if(!jk.equals("")){
            try{
            iv=Integer.parseInt(jk);
            }catch(NumberFormatException e) {               
            }
        }       
        return iv;
    }
    
    public static double getDouble(String jk){
        double iv =0;
        if(!jk.equals("")){
            try{
            iv=Double.parseDouble(jk);
            }catch(NumberFormatException e) {               
              
            }
        }       
        return iv;
    }
    
        public static long getLong(String jk){
        long iv =0;
        if(!jk.equals("")){
            try{
            // Values outside the long range also throw NumberFormatException, so they give 0 too.
            iv=Long.parseLong(jk);
            }catch(NumberFormatException e) {               
              
            }
        }       
        return iv;
    }
}
