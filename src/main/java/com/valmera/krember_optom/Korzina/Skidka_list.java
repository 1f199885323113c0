/*
 * Holds one row for Skidka_adapter as five strings set positionally by the constructor and
 * readable or replaceable through getters and setters. The adapter shows every field except
 * Brend_id.
 */
package com.valmera.krember_optom.Korzina;

public class Skidka_list {
    String Tartib;
    String Brend_id;
    String Nomi;
    String Summa;
    String Jami_summa;

    /**
     * The parameters are all Strings, so their order (tartib, brend_id, nomi, summa, jami_summa)
     * is not checked by the compiler.
     */
    public Skidka_list(String tartib, String brend_id, String nomi, String summa, String jami_summa) {
        Tartib = tartib;
        Brend_id = brend_id;
        Nomi = nomi;
        Summa = summa;
        Jami_summa = jami_summa;
    }

    public String getTartib() {
        return Tartib;
    }

    public void setTartib(String tartib) {
        Tartib = tartib;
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

    public String getSumma() {
        return Summa;
    }

    public void setSumma(String summa) {
        Summa = summa;
    }

    public String getJami_summa() {
        return Jami_summa;
    }

    public void setJami_summa(String jami_summa) {
        Jami_summa = jami_summa;
    }
}
