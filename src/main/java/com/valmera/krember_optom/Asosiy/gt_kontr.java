/*
 * Gson model for one item of the list that gt_kontr returns. Each field is filled from the key
 * named in its @SerializedName and stays null if that key is absent. Debts and the time value are
 * kept as unparsed Strings. Kontr_list has similarly named fields, but nothing shown converts
 * between the two classes.
 */
package com.valmera.krember_optom.Asosiy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class gt_kontr {


    /**
     * The key is matched case-sensitively, so a JSON key spelled id in lowercase would leave this
     * field null.
     */
    @Expose
    @SerializedName("Id")
    private String Id;

    @Expose
    @SerializedName("region_id")
    private String region_id;

    @Expose
    @SerializedName("dokon_id")
    private String dokon_id;

    @Expose
    @SerializedName("dokon_nomi")
    private String dokon_nomi;

    /**
     * qarzi_naqd and qarzi_perech are text as sent by the server, so they need parsing before any
     * sum or comparison.
     */
    @Expose
    @SerializedName("qarzi_naqd")
    private String qarzi_naqd;

    @Expose
    @SerializedName("qarzi_perech")
    private String qarzi_perech;

    /**
     * The time value is stored without parsing, so its format is whatever the server sends.
     */
    @Expose
    @SerializedName("time")
    private String time;

    /**
     * success and message come from the same object as the data fields; the presenter does not
     * inspect them.
     */
    @Expose
    @SerializedName("success")
    private String success;

    @Expose
    @SerializedName("message")
    private String message;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        // The field starts with a capital letter and the parameter does not, so no this. qualifier
        // is needed.
        Id = id;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getDokon_id() {
        return dokon_id;
    }

    public void setDokon_id(String dokon_id) {
        this.dokon_id = dokon_id;
    }

    public String getDokon_nomi() {
        return dokon_nomi;
    }

    public void setDokon_nomi(String dokon_nomi) {
        this.dokon_nomi = dokon_nomi;
    }

    public String getQarzi_naqd() {
        return qarzi_naqd;
    }

    public void setQarzi_naqd(String qarzi_naqd) {
        this.qarzi_naqd = qarzi_naqd;
    }

    public String getQarzi_perech() {
        return qarzi_perech;
    }

    public void setQarzi_perech(String qarzi_perech) {
        this.qarzi_perech = qarzi_perech;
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
}
