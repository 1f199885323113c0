/*
 * Gson model for one item of the list that gt_brend returns. Each field is filled from the JSON
 * key named in its @SerializedName, and a key missing from the JSON leaves that field null.
 * @Expose only matters if the Gson instance is built with excludeFieldsWithoutExposeAnnotation.
 * Count, sum and percentage values are all kept as Strings, so callers must parse them before
 * doing any arithmetic.
 */
package com.valmera.krember_optom.Asosiy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class gt_brend {


    @Expose
    @SerializedName("brend_id")
    private String brend_id;

    @Expose
    @SerializedName("brend_nomi")
    private String brend_nomi;
    @Expose
    @SerializedName("soni")
    private String soni;
    @Expose
    @SerializedName("summa_1")
    private String summa_1;
    @Expose
    @SerializedName("summa_2")
    private String summa_2;
    /**
     * foiz_1 and foiz_2 are stored as received, so their number format depends entirely on the
     * server.
     */
    @Expose
    @SerializedName("foiz_1")
    private String foiz_1;

    @Expose
    @SerializedName("foiz_2")
    private String foiz_2;

    /**
     * Uses the same JSON key name, gruppa_id, as the gt_gruppa model.
     */
    @Expose
    @SerializedName("gruppa_id")
    private String gruppa_id;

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

    public String getBrend_nomi() {
        return brend_nomi;
    }

    public void setBrend_nomi(String brend_nomi) {
        this.brend_nomi = brend_nomi;
    }

    public String getSoni() {
        return soni;
    }

    public void setSoni(String soni) {
        this.soni = soni;
    }

    public String getSumma_1() {
        return summa_1;
    }

    public void setSumma_1(String summa_1) {
        this.summa_1 = summa_1;
    }

    public String getSumma_2() {
        return summa_2;
    }

    public void setSumma_2(String summa_2) {
        this.summa_2 = summa_2;
    }

    public String getFoiz_1() {
        return foiz_1;
    }

    public void setFoiz_1(String foiz_1) {
        this.foiz_1 = foiz_1;
    }

    public String getFoiz_2() {
        return foiz_2;
    }

    public void setFoiz_2(String foiz_2) {
        this.foiz_2 = foiz_2;
    }
}
