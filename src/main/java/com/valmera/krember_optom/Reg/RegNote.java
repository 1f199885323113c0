/*
 * Gson model for the registration response. Each field is bound to the JSON key named in its
 * @SerializedName, and that binding holds even if a field is renamed. @Expose only has an effect
 * when the Gson instance is built to exclude fields without it. Every value is a String apart from
 * success, so numeric ids and totals arrive as text and are parsed by callers, if at all. Keys
 * missing from the JSON leave their fields null.
 */
package com.valmera.krember_optom.Reg;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegNote {

    /**
     * JSON keys are matched case-sensitively, so this field needs the capitalised "Id" key.
     */
    @SerializedName("Id")
    @Expose
    private String Id;
    @SerializedName("agent_id")
    @Expose
    private String agent_id;
    @SerializedName("fio")
    @Expose
    private String fio;
    @SerializedName("telefon")
    @Expose
    private String telefon;
    @SerializedName("parol")
    @Expose
    private String parol;
    @SerializedName("boshagan")
    @Expose
    private String boshagan;
    @SerializedName("region_id")
    @Expose
    private String region_id;
    @SerializedName("kontr_id")
    @Expose
    private String kontr_id;
    @SerializedName("gruppa_id")
    @Expose
    private String gruppa_id;
    @SerializedName("brend_id")
    @Expose
    private String brend_id;
    /**
     * Boxed Boolean: when the response has no success key this stays null, so callers that unbox
     * it have to allow for that.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Bound to the capitalised "OstTov" key; like Id, it needs the exact case.
     */
    @SerializedName("OstTov")
    @Expose
    private String OstTov;

    /**
     * The getter and setter come before the field they use; Java allows members in any order, so
     * this has no effect on binding.
     */
    public String getZakaz_id() {
        return zakaz_id;
    }

    public void setZakaz_id(String zakaz_id) {
        this.zakaz_id = zakaz_id;
    }

    /**
     * Bound to the "zakaz_id" key, which is separate from the "zakaz" key below.
     */
    @SerializedName("zakaz_id")
    @Expose
    private String zakaz_id;
    @SerializedName("zakaz")
    @Expose
    private String zakaz;
    @SerializedName("tolov")
    @Expose
    private String tolov;
    @SerializedName("otchot")
    @Expose
    private String otchot;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public void setAgent_id(String agent_id) {
        this.agent_id = agent_id;
    }

    public String getFio() {
        return fio;
    }

    public void setFio(String fio) {
        this.fio = fio;
    }

    public String getTelefon() {
        return telefon;
    }

    public void setTelefon(String telefon) {
        this.telefon = telefon;
    }

    public String getParol() {
        return parol;
    }

    public void setParol(String parol) {
        this.parol = parol;
    }

    public String getBoshagan() {
        return boshagan;
    }

    public void setBoshagan(String boshagan) {
        this.boshagan = boshagan;
    }

    public String getRegion_id() {
        return region_id;
    }

    public void setRegion_id(String region_id) {
        this.region_id = region_id;
    }

    public String getKontr_id() {
        return kontr_id;
    }

    public void setKontr_id(String kontr_id) {
        this.kontr_id = kontr_id;
    }

    public String getGruppa_id() {
        return gruppa_id;
    }

    public void setGruppa_id(String gruppa_id) {
        this.gruppa_id = gruppa_id;
    }

    public String getBrend_id() {
        return brend_id;
    }

    public void setBrend_id(String brend_id) {
        this.brend_id = brend_id;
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

    public String getZakaz() {
        return zakaz;
    }

    public void setZakaz(String zakaz) {
        this.zakaz = zakaz;
    }

    public String getTolov() {
        return tolov;
    }

    public void setTolov(String tolov) {
        this.tolov = tolov;
    }

    public String getOtchot() {
        return otchot;
    }

    public String getOstTov() {
        return OstTov;
    }

    public void setOstTov(String ostTov) {
        OstTov = ostTov;
    }

    public void setOtchot(String otchot) {
        this.otchot = otchot;
    }



}
