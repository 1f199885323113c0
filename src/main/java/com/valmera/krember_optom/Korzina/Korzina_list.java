/*
 * Holds one cart row as eleven strings, filled positionally by the constructor and changed in
 * place through setters. Korzina_adapter reads Nomi, Narxi, Soni, Vaqti and Jami when it draws a
 * row. It calls equals on Narxi and Jami, so those two must not be null. Because every field is a
 * String, numbers such as quantity and total stay unparsed here and are formatted only for
 * display.
 */
package com.valmera.krember_optom.Korzina;

public class Korzina_list {
    /**
     * Fields are package-visible, so classes in this package can read or write them without the
     * setters.
     */
    String Id;
    String Nomi;
    String Tovar_id;
    String Soni;
    String Narxi;
    String Jami;
    String Qaysi;
    String Vaqti;
    String Gruppa_id;
    String Brend_id;
    String Qoldiq;

    /**
     * All eleven parameters are Strings in a fixed order, with gruppa_id, brend_id and qoldiq
     * after vaqti, so a swapped argument still compiles and only shows up as wrong data in a row.
     */
    public Korzina_list(String id, String nomi, String tovar_id, String soni, String narxi, String jami, String qaysi, String vaqti,String gruppa_id,String brend_id, String qoldiq) {
        Id = id;
        Nomi = nomi;
        Tovar_id = tovar_id;
        Soni = soni;
        Narxi = narxi;
        Jami = jami;
        Qaysi = qaysi;
        Vaqti = vaqti;
        Gruppa_id=gruppa_id;
        Brend_id=brend_id;
        Qoldiq = qoldiq;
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

    public String getTovar_id() {
        return Tovar_id;
    }

    public void setTovar_id(String tovar_id) {
        Tovar_id = tovar_id;
    }

    public String getSoni() {
        return Soni;
    }

    public void setSoni(String soni) {
        Soni = soni;
    }

    public String getNarxi() {
        return Narxi;
    }

    public void setNarxi(String narxi) {
        Narxi = narxi;
    }

    public String getJami() {
        return Jami;
    }

    public void setJami(String jami) {
        Jami = jami;
    }

    public String getQaysi() {
        return Qaysi;
    }

    public void setQaysi(String qaysi) {
        Qaysi = qaysi;
    }

    public String getVaqti() {
        return Vaqti;
    }

    public void setVaqti(String vaqti) {
        Vaqti = vaqti;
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

    public String getQoldiq() {
        return Qoldiq;
    }

    public void setQoldiq(String qoldiq) {
        Qoldiq = qoldiq;
    }
}
