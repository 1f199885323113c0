/*
 * Plain holder of seven String values that the constructor sets together and that getters and
 * setters expose. Values are stored as given. Amounts such as Qarzi_naqd and Qarzi_perech stay as
 * text, so any arithmetic on them needs parsing first.
 */
package com.valmera.krember_optom.Asosiy;

public class Kontr_list {
    /**
     * These fields are package-private, so code in this package can change them without using the
     * setters.
     */
    String Reg_id;
    String Reg_nomi;
    String Kontr_id;
    String Kontr_nomi;
    String Qarzi_naqd;
    String Qarzi_perech;
    String Vaqti;


    /**
     * Arguments are assigned in field order. All seven are Strings, so swapped arguments are not
     * caught at compile time.
     */
    public Kontr_list(String reg_id, String reg_nomi, String kontr_id, String kontr_nomi, String qarzi_naqd, String qarzi_perech, String vaqti) {
        Reg_id = reg_id;
        Reg_nomi = reg_nomi;
        Kontr_id = kontr_id;
        Kontr_nomi = kontr_nomi;
        Qarzi_naqd = qarzi_naqd;
        Qarzi_perech = qarzi_perech;
        Vaqti = vaqti;
    }

    public String getReg_id() {
        return Reg_id;
    }

    public void setReg_id(String reg_id) {
        Reg_id = reg_id;
    }

    public String getReg_nomi() {
        return Reg_nomi;
    }

    public void setReg_nomi(String reg_nomi) {
        Reg_nomi = reg_nomi;
    }

    public String getKontr_id() {
        return Kontr_id;
    }

    public void setKontr_id(String kontr_id) {
        Kontr_id = kontr_id;
    }

    public String getKontr_nomi() {
        return Kontr_nomi;
    }

    public void setKontr_nomi(String kontr_nomi) {
        Kontr_nomi = kontr_nomi;
    }

    public String getQarzi_naqd() {
        return Qarzi_naqd;
    }

    public void setQarzi_naqd(String qarzi_naqd) {
        Qarzi_naqd = qarzi_naqd;
    }

    public String getQarzi_perech() {
        return Qarzi_perech;
    }

    public void setQarzi_perech(String qarzi_perech) {
        Qarzi_perech = qarzi_perech;
    }

    public String getVaqti() {
        return Vaqti;
    }

    public void setVaqti(String vaqti) {
        Vaqti = vaqti;
    }
}
