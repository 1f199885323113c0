/*
 * Holds one row that Press_royh_adapter shows and filters by Nomi. Three constructors fill
 * different subsets of the seven String fields, and anything a constructor skips stays null until
 * its setter is called.
 */
package com.valmera.krember_optom.Asosiy.royh;

public class Press_royh_list {
    /**
     * Package-private fields, so classes in this package can read them directly as well as through
     * the getters.
     */
    String Reg_id;
    String Reg_nomi;
    String Id;
    String Nomi;
    String Qarzi_naqd;
    String Qarzi_perech;
    String Vaqti;

    /**
     * Leaves Qarzi_naqd, Qarzi_perech and Vaqti null.
     */
    public Press_royh_list(String reg_id, String reg_nomi, String id, String nomi) {
        Reg_id = reg_id;
        Reg_nomi = reg_nomi;
        Id = id;
        Nomi = nomi;
    }

    public Press_royh_list(String reg_id, String reg_nomi, String id, String nomi, String qarzi_naqd, String qarzi_perech, String vaqti) {
        Reg_id = reg_id;
        Reg_nomi = reg_nomi;
        Id = id;
        Nomi = nomi;
        Qarzi_naqd = qarzi_naqd;
        Qarzi_perech = qarzi_perech;
        Vaqti = vaqti;
    }


    /**
     * Sets only Id and Nomi, so getReg_id, getReg_nomi, getQarzi_naqd, getQarzi_perech and
     * getVaqti return null for rows built this way.
     */
    public Press_royh_list(String id, String nomi) {
        Id = id;
        Nomi = nomi;
    }

    public String getReg_id() {
        return Reg_id;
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

    public void setReg_id(String reg_id) {
        Reg_id = reg_id;
    }

    public String getReg_nomi() {
        return Reg_nomi;
    }

    public void setReg_nomi(String reg_nomi) {
        Reg_nomi = reg_nomi;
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
}
