/*
 * Holds one Splash.tb_brend row as eight Strings, all set by the single constructor and stored
 * unchanged. Brend_oyna builds these from query columns, shows Nomi and Soni through
 * Brend_adapter, and on a tap copies Brend_id, Nomi and both Summa and Foiz pairs into shared
 * preferences; Gruppa_id records which group query produced the row.
 */
package com.valmera.krember_optom.Buyurtma;

public class Brend_list {
    String Gruppa_id;
    String Brend_id;
    String Nomi;
    String Soni;
    String Summa_1;
    String Summa_2;
    String Foiz_1;
    String Foiz_2;

    /**
     * Arguments are stored without conversion, so a null column value becomes a null field.
     */
    public Brend_list(String gruppa_id, String brend_id, String nomi, String soni, String summa_1, String summa_2, String foiz_1, String foiz_2) {
        Gruppa_id = gruppa_id;
        Brend_id = brend_id;
        Nomi = nomi;
        Soni = soni;
        Summa_1 = summa_1;
        Summa_2 = summa_2;
        Foiz_1 = foiz_1;
        Foiz_2 = foiz_2;
    }

    public String getGruppa_id() {
        return Gruppa_id;
    }

    public void setGruppa_id(String gruppa_id) {
        Gruppa_id = gruppa_id;
    }

    public String getBrend_id() {
        return Brend_id;
    }

    public void setBrend_id(String brend_id) {
        Brend_id = brend_id;
    }

    public String getNomi() {
        return Nomi;
    }

    public void setNomi(String nomi) {
        Nomi = nomi;
    }

    public String getSoni() {
        return Soni;
    }

    public void setSoni(String soni) {
        Soni = soni;
    }

    public String getSumma_1() {
        return Summa_1;
    }

    public void setSumma_1(String summa_1) {
        Summa_1 = summa_1;
    }

    public String getSumma_2() {
        return Summa_2;
    }

    public void setSumma_2(String summa_2) {
        Summa_2 = summa_2;
    }

    public String getFoiz_1() {
        return Foiz_1;
    }

    public void setFoiz_1(String foiz_1) {
        Foiz_1 = foiz_1;
    }

    public String getFoiz_2() {
        return Foiz_2;
    }

    public void setFoiz_2(String foiz_2) {
        Foiz_2 = foiz_2;
    }
}
