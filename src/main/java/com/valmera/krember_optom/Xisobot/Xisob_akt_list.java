/*
 * Holds one report row: a name, a debit and a kredit value, all kept as strings exactly as
 * Xisob_akt_sverka parsed them, with plain getters and setters.
 */
package com.valmera.krember_optom.Xisobot;

public class Xisob_akt_list {
    String Nomi;
    String Debit;
    String Kredit;

    public Xisob_akt_list(String nomi, String debit, String kredit) {
        Nomi = nomi;
        Debit = debit;
        Kredit = kredit;
    }

    public String getNomi() {
        return Nomi;
    }

    public void setNomi(String nomi) {
        Nomi = nomi;
    }

    public String getDebit() {
        return Debit;
    }

    public void setDebit(String debit) {
        Debit = debit;
    }

    public String getKredit() {
        return Kredit;
    }

    public void setKredit(String kredit) {
        Kredit = kredit;
    }
}
