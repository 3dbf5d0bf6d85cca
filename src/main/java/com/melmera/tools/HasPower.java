package com.melmera.tools;

import com.melmera.form.Declare;

public class HasPower {

    /**
     * Returns an OR clause matching makedept within visitdept, or empty when visitdept is unset.
     */
    public static String getOrVisitDept(String makedept) {
        String orvisit = "";
        if (Declare.visitdept != null && Declare.visitdept.length() > 0) {
            // quotes in the value are doubled so it stays inside the SQL string literal
            orvisit = " or charindex(" + makedept + ",'" + Declare.visitdept.replace("'", "''") + "')>=1 ";
        }
        return orvisit;
    }
}
