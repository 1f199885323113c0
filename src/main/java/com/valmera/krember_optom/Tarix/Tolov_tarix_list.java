/*
 * Holds one payment entry as strings. The first constructor fills the display fields that
 * Tolov_tarix_adapter uses: id, shop name, sum, transfer sum and time. The second fills the sums
 * together with reg, kontr and izox ids. Each constructor leaves the other one's fields null, and
 * the setters can fill them later.
 */
package com.valmera.krember_optom.Tarix;

public class Tolov_tarix_list {
    String Id;
    String Dokon_nomi;
    String Summa;
    String summa_perech;
    String Vaqti;
    String Reg_id;
    String Kontr_id;
    String Izox;

    /**
     * Tolov_tarix_oyna passes sums that are already formatted for display, not raw numbers.
     */
    public Tolov_tarix_list(String id, String dokon_nomi, String summa, String summa_perech, String vaqti) {
        Id = id;
        Dokon_nomi = dokon_nomi;
        Summa = summa;
        this.summa_perech = summa_perech;
        Vaqti = vaqti;
    }

    /**
     * The third argument is not stored. Id, Dokon_nomi and Vaqti stay null, so the adapter would
     * show these entries with empty name and time.
     */
    public Tolov_tarix_list(String summa, String summa_perech, String unused, String reg_id, String kontr_id, String izox) {
        Summa = summa;
        this.summa_perech = summa_perech;
        Reg_id = reg_id;
        Kontr_id = kontr_id;
        Izox = izox;
    }

    /**
     * Null unless the entry was built with the second constructor or this setter was called.
     */
    public String getReg_id() {
        return Reg_id;
    }

    public void setReg_id(String reg_id) {
        Reg_id = reg_id;
    }

    public String getKontr_id() {
        return Kontr_id;
    }

    public void setKontr_id(String kontr_id) {
        Kontr_id = kontr_id;
    }

    public String getIzox() {
        return Izox;
    }

    public void setIzox(String izox) {
        Izox = izox;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDokon_nomi() {
        return Dokon_nomi;
    }

    public void setDokon_nomi(String dokon_nomi) {
        Dokon_nomi = dokon_nomi;
    }

    public String getSumma() {
        return Summa;
    }

    public void setSumma(String summa) {
        Summa = summa;
    }

    public String getSumma_perech() {
        return summa_perech;
    }

    public void setSumma_perech(String summa_perech) {
        this.summa_perech = summa_perech;
    }

    public String getVaqti() {
        return Vaqti;
    }

    public void setVaqti(String vaqti) {
        Vaqti = vaqti;
    }
}
