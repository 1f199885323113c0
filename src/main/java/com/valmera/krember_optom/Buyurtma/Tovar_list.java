/*
 * Holds one product's fields as strings, which the constructor fills by position and plain getters
 * and setters read or replace. The adapters read the name, the price, the two discount flags and
 * the basket count from it. Nothing here checks, converts or copies a value.
 */
package com.valmera.krember_optom.Buyurtma;

public class Tovar_list {
    String Id;
    String Nomi;
    String Brend_id;
    /**
     * The adapters show an empty price as "0" and format any other value.
     */
    String Narxi;
    String Qoldiq;
    String Qoldiq_vaqti;
    String Blok_soni;
    /**
     * The adapters change a row's discount background only when a flag equals "1"; for Skidka,
     * null counts as unset.
     */
    String Skidka;
    String Skidka_eski;
    /**
     * In the two RecyclerView adapters, null hides the basket badge and any other value is shown
     * as its text.
     */
    String Korzina_soni;
    /**
     * All ten arguments are strings assigned in declaration order, so swapped arguments still
     * compile.
     */
    public Tovar_list(String id, String nomi, String brend_id, String narxi, String qoldiq, String qoldiq_vaqti, String blok_soni, String skidka, String skidka_eski, String korzina_soni) {
        Id = id;
        Nomi = nomi;
        Brend_id = brend_id;
        Narxi = narxi;
        Qoldiq = qoldiq;
        Qoldiq_vaqti = qoldiq_vaqti;
        Blok_soni = blok_soni;
        Skidka = skidka;
        Skidka_eski = skidka_eski;
        this.Korzina_soni = korzina_soni;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getNomi() {
        return Nomi;
    }

    public void setNomi(String nomi) {
        Nomi = nomi;
    }

    public String getBrend_id() {
        return Brend_id;
    }

    public void setBrend_id(String brend_id) {
        Brend_id = brend_id;
    }

    public String getNarxi() {
        return Narxi;
    }

    public void setNarxi(String narxi) {
        Narxi = narxi;
    }

    public String getQoldiq() {
        return Qoldiq;
    }

    public void setQoldiq(String qoldiq) {
        Qoldiq = qoldiq;
    }

    public String getQoldiq_vaqti() {
        return Qoldiq_vaqti;
    }

    public void setQoldiq_vaqti(String qoldiq_vaqti) {
        Qoldiq_vaqti = qoldiq_vaqti;
    }

    public String getBlok_soni() {
        return Blok_soni;
    }

    public void setBlok_soni(String blok_soni) {
        Blok_soni = blok_soni;
    }

    public String getSkidka() {
        return Skidka;
    }

    public void setSkidka(String skidka) {
        Skidka = skidka;
    }

    public String getSkidka_eski() {
        return Skidka_eski;
    }

    public void setSkidka_eski(String skidka_eski) {
        Skidka_eski = skidka_eski;
    }

    public String getKorzina_soni() {
        return Korzina_soni;
    }

    public void setKorzina_soni(String korzina_soni) {
        Korzina_soni = korzina_soni;
    }
}
