/*
 * Holds one record exchanged as JSON through Gson, with each @SerializedName giving the exact JSON
 * key of its field. Every field is a String, including success, so numbers and flags arrive as
 * text and any parsing is left to the caller. Only the implicit no-argument constructor exists, so
 * a new object starts with all fields null until Gson or the setters fill them.
 */
package com.valmera.krember_optom.Asosiy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class in_by {
    @Expose
    @SerializedName("Id")
    private String Id;

    @Expose
    @SerializedName("agent_id")
    private String agent_id;

    @Expose
    @SerializedName("kontr_id")
    private String kontr_id;

    @Expose
    @SerializedName("tovar_id")
    private String tovar_id;

    @Expose
    @SerializedName("tovar_nomi")
    private String tovar_nomi;

    @Expose
    @SerializedName("soni")
    private String soni;

    @Expose
    @SerializedName("narxi")
    private String narxi;

    @Expose
    @SerializedName("qaysi")
    private String qaysi;

    @Expose
    @SerializedName("vaqti")
    private String vaqti;

    @Expose
    @SerializedName("z_raqam")
    private String z_raqam;

    /**
     * Kept as text here, unlike the Boolean of the same key in in_tlv, so a check on it compares
     * strings.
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

    /**
     * The parameter differs from the field only in case, so a plain assignment reaches the field
     * without this.
     */
    public void setId(String id) {
        Id = id;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getKontr_id() {
        return kontr_id;
    }

    public void setKontr_id(String kontr_id) {
        this.kontr_id = kontr_id;
    }

    public String getTovar_id() {
        return tovar_id;
    }

    public void setTovar_id(String tovar_id) {
        this.tovar_id = tovar_id;
    }

    public String getTovar_nomi() {
        return tovar_nomi;
    }

    public void setTovar_nomi(String tovar_nomi) {
        this.tovar_nomi = tovar_nomi;
    }

    public String getSoni() {
        return soni;
    }

    public void setSoni(String soni) {
        this.soni = soni;
    }

    public String getNarxi() {
        return narxi;
    }

    public void setNarxi(String narxi) {
        this.narxi = narxi;
    }

    public String getQaysi() {
        return qaysi;
    }

    public void setQaysi(String qaysi) {
        this.qaysi = qaysi;
    }

    public String getVaqti() {
        return vaqti;
    }

    public void setVaqti(String vaqti) {
        this.vaqti = vaqti;
    }

    public String getZ_raqam() {
        return z_raqam;
    }

    public void setZ_raqam(String z_raqam) {
        this.z_raqam = z_raqam;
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
