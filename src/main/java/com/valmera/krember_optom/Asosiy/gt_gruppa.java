/*
 * Gson model for one item of the list that gt_gruppa returns. It holds an id and a name, plus
 * success and message keys read from the same JSON object. Each field is a String and stays null
 * if its key is absent.
 */
package com.valmera.krember_optom.Asosiy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class gt_gruppa {

    @Expose
    @SerializedName("gruppa_id")
    private String gruppa_id;

    @Expose
    @SerializedName("gruppa_nomi")
    private String gruppa_nomi;

    /**
     * success is text, not a boolean. Asosiy_oynaPresenter never reads it and judges success only
     * by HTTP status and a non-null body.
     */
    @Expose
    @SerializedName("success")
    private String success;

    @Expose
    @SerializedName("message")
    private String message;

    public String getGruppa_id() {
        return gruppa_id;
    }

    public void setGruppa_id(String gruppa_id) {
        this.gruppa_id = gruppa_id;
    }

    public String getGruppa_nomi() {
        return gruppa_nomi;
    }

    public void setGruppa_nomi(String gruppa_nomi) {
        this.gruppa_nomi = gruppa_nomi;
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
