/*
 * Holds the signed-in user's details, their store, warehouse and department, and related values as
 * static strings shared across the app.
 */
package com.melmera.form;

import android.app.Application;

/***
 * 全局变量
 */
public class Declare extends Application {
    /**
     * All fields start as empty strings except makedeptid and superuserid, which start as "0".
     */
    public static String userid = "";
    public static String loginaname = "";
    public static String password = "";
    public static String realname = "";
    public static String organid="";    //所属门店
    public static String organname="";  //门店名称
    public static String warehouseid="";    //所属仓库
    public static String warehousename="";  //仓库名称
    public static String makedeptid="0";   //所属部门
    public static String makedeptname="";
    public static String approvepower="";
    public static String superuserid="0";  //大总管
    public static String visitdept="";
}
