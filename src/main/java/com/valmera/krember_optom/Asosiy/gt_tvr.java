/*
 * Gson model for one item of the list that gt_tvr returns. Each field is filled from the key named
 * in its @SerializedName and stays null if that key is absent. @Expose only matters when the Gson
 * instance excludes fields without that annotation. Prices, stock, block counts and both discount
 * values are all kept as Strings, so callers must parse them before any calculation.
 */
package com.valmera.krember_optom.Asosiy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class gt_tvr {


    /**
     * Matched case-sensitively against the JSON key Id. It is kept separately from tovar_id, and
     * both are read from the same object.
     */
    @Expose
    @SerializedName("Id")
    private String Id;

    /**
     * Uses the same key name, brend_id, as the gt_brend model.
     */
    @Expose
    @SerializedName("brend_id")
    private String brend_id;

    @Expose
    @SerializedName("tovar_id")
    private String tovar_id;

    @Expose
    @SerializedName("nomi")
    private String nomi;

    /**
     * narxi_naqd, narxi_per, narxi_optom and narxi_nasiya are four separate price strings, and
     * none of them is derived from another in this class.
     */
    @Expose
    @SerializedName("narxi_naqd")
    private String narxi_naqd;


    @Expose
    @SerializedName("narxi_per")
    private String narxi_per;

    @Expose
    @SerializedName("narxi_optom")
    private String narxi_optom;

    @Expose
    @SerializedName("narxi_nasiya")
    private String narxi_nasiya;

    /**
     * qoldiq and blok_soni are text, so a value such as 12 arrives as the String 12 and must be
     * parsed before any comparison or multiplication.
     */
    @Expose
    @SerializedName("qoldiq")
    private String qoldiq;

    @Expose
    @SerializedName("blok_soni")
    private String blok_soni;

    /**
     * The time value is stored as received, without parsing.
     */
    @Expose
    @SerializedName("time")
    private String time;

    /**
     * success and message come from the same object as the data fields. Asosiy_oynaPresenter does
     * not read them.
     */
    @Expose
    @SerializedName("success")
    private String success;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * skidka and skidka_eski are two independent fields filled from their own keys; nothing here
     * computes one from the other.
     */
    @Expose
    @SerializedName("skidka")
    private String skidka;


    @Expose
    @SerializedName("skidka_eski")
    private String skidka_eski;


    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getBrend_id() {
        return brend_id;
    }

    public void setBrend_id(String brend_id) {
        this.brend_id = brend_id;
    }

    public String getTovar_id() {
        return tovar_id;
    }

    public void setTovar_id(String tovar_id) {
        this.tovar_id = tovar_id;
    }

    public String getNomi() {
        return nomi;
    }

    public void setNomi(String nomi) {
        this.nomi = nomi;
    }

    public String getNarxi_naqd() {
        return narxi_naqd;
    }

    public void setNarxi_naqd(String narxi_naqd) {
        this.narxi_naqd = narxi_naqd;
    }

    public String getNarxi_per() {
        return narxi_per;
    }

    public void setNarxi_per(String narxi_per) {
        this.narxi_per = narxi_per;
    }

    public String getNarxi_optom() {
        return narxi_optom;
    }

    public void setNarxi_optom(String narxi_optom) {
        this.narxi_optom = narxi_optom;
    }

    public String getNarxi_nasiya() {
        return narxi_nasiya;
    }

    public void setNarxi_nasiya(String narxi_nasiya) {
        this.narxi_nasiya = narxi_nasiya;
    }

    public String getQoldiq() {
        return qoldiq;
    }

    public void setQoldiq(String qoldiq) {
        this.qoldiq = qoldiq;
    }

    public String getBlok_soni() {
        return blok_soni;
    }

    public void setBlok_soni(String blok_soni) {
        this.blok_soni = blok_soni;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSkidka() {
        return skidka;
    }

    public void setSkidka(String skidka) {
        this.skidka = skidka;
    }

    public String getSkidka_eski() {
        return skidka_eski;
    }

    public void setSkidka_eski(String skidka_eski) {
        this.skidka_eski = skidka_eski;
    }
}
