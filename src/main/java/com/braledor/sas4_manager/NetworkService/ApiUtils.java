/*
 * Holds process-wide mutable settings as static fields, which any class can read or overwrite.
 */
package com.braledor.sas4_manager.NetworkService;

public class ApiUtils {

    public static String USERNAME;
    public static String PASSWORD;
    public static String PORT = "";
    public static String BASE_URL = "";
    public static String BASE_URL_IN = "";
    public static String BASE_URL_OUT = "";
    public static String BASE_LICENCE_URL = "http://203.0.113.1/";
    /**
     * Set from JavaScript through WebAppInterface.getPlayload.
     */
    public static String PAYLOAD;
    public static String KEY;
    public static String RECIVER_PACKAGE;
    public static String BASE_BOUND;
    public static String BASE_BOUND_EN;
    public static String LOGO_LINK;




}
