/*
 * Carries ten Gson-mapped fields: eight record values that the constructor sets in one call, plus
 * a Boolean success and a message that only Gson or the setters fill. Values are kept as given, as
 * Strings apart from success, so any numeric handling happens in the caller.
 */
package com.valmera.krember_optom.Asosiy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class in_tlv {
    /**
     * A Boolean rather than boolean, so a reply without this key leaves it null; callers must test
     * for null before unboxing it in a condition.
     */
    @Expose
    @SerializedName("success")
    private Boolean success;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * The JSON key is "Id" with a capital I, matched case-sensitively.
     */
    @Expose
    @SerializedName("Id")
    private String Id;

    @Expose
    @SerializedName("us_id")
    private String us_id;

    @Expose
    @SerializedName("reg_id")
    private String reg_id;

    @Expose
    @SerializedName("kontr_id")
    private String kontr_id;

    @Expose
    @SerializedName("summa")
    private String summa;

    @Expose
    @SerializedName("vaqti")
    private String vaqti;

    @Expose
    @SerializedName("izox")
    private String izox;

    @Expose
    @SerializedName("summa_perech")
    private String summa_perech;

    /**
     * Sets every field except success and message, which stay null until a setter or Gson fills
     * them; the arguments are stored as passed, so any of them may be null.
     */
    public in_tlv(String id, String us_id, String reg_id, String kontr_id, String summa, String vaqti, String izox, String summa_perech) {
        // The parameter name differs from the field only in case, so no this is needed here.
        Id = id;
        this.us_id = us_id;
        this.reg_id = reg_id;
        this.kontr_id = kontr_id;
        this.summa = summa;
        this.vaqti = vaqti;
        this.izox = izox;
        this.summa_perech = summa_perech;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getUs_id() {
        return us_id;
    }

    public void setUs_id(String us_id) {
        this.us_id = us_id;
    }

    public String getReg_id() {
        return reg_id;
    }

    public void setReg_id(String reg_id) {
        this.reg_id = reg_id;
    }

    public String getKontr_id() {
        return kontr_id;
    }

    public void setKontr_id(String kontr_id) {
        this.kontr_id = kontr_id;
    }

    public String getSumma() {
        return summa;
    }

    public void setSumma(String summa) {
        this.summa = summa;
    }

    public String getVaqti() {
        return vaqti;
    }

    public void setVaqti(String vaqti) {
        this.vaqti = vaqti;
    }

    public String getIzox() {
        return izox;
    }

    public void setIzox(String izox) {
        this.izox = izox;
    }

    public String getSumma_perech() {
        return summa_perech;
    }

    public void setSumma_perech(String summa_perech) {
        this.summa_perech = summa_perech;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
