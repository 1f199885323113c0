/*
 * Collects the server's script names as compile-time constants that the request code joins into
 * URLs.
 */
package com.valmera.krember_optom.m_s_y_q_l;

/** Names of the server's endpoints; a URL is Splash.getBaseUrl() + name + p_s. */
public class ApiEndpoints {
    /**
     * Appended after a name, so g_reg becomes g_reg.php.
     */
    public static final String p_s = ".php";

    public static final String g_reg = "g_reg";
    public static final String in_svl = "in_svl";
    public static final String gt_jvb = "gt_jvb";
    public static final String in_tlv = "in_tlv";
    public static final String in_zakaz = "in_zakaz";
    public static final String gt_tov_qoldiq = "gt_tov_qoldiq";
    public static final String gt_z_raqam = "gt_z_raqam";
    public static final String check_product_sklad = "check_product_sklad";
    public static final String get_all_usr = "get_all_usr";
}
