/*
 * Plain holder of eight String values that the constructor sets together and that getters and
 * setters then read or replace one at a time. It carries no Gson annotations, so nothing shown
 * binds it to JSON. Values are kept exactly as given, with no parsing, trimming or null checks.
 */
package com.valmera.krember_optom.Asosiy;

public class Agent_list {
    /**
     * These fields are package-private, so other code in this package can read and write them
     * directly without going through the setters.
     */
    String Agent_id;
    String Fio;
    String Boshagan;
    String Parol;
    String Region_id;
    String Kontr_id;
    String Gruppa_id;
    String Brend_id;


    /**
     * Arguments are assigned in the order listed. All eight are Strings, so a call that swaps two
     * of them still compiles and stores each value under the wrong field.
     */
    public Agent_list(String agent_id, String fio, String boshagan, String parol, String region_id, String kontr_id, String gruppa_id, String brend_id) {

        Agent_id = agent_id;
        Fio = fio;
        Boshagan = boshagan;
        Parol = parol;
        Region_id = region_id;
        Kontr_id = kontr_id;
        Gruppa_id = gruppa_id;
        Brend_id = brend_id;
    }

    public String getAgent_id() {
        return Agent_id;
    }

    public void setAgent_id(String agent_id) {
        Agent_id = agent_id;
    }

    public String getFio() {
        return Fio;
    }

    public void setFio(String fio) {
        Fio = fio;
    }

    public String getBoshagan() {
        return Boshagan;
    }

    public void setBoshagan(String boshagan) {
        Boshagan = boshagan;
    }

    public String getParol() {
        return Parol;
    }

    public void setParol(String parol) {
        Parol = parol;
    }

    public String getRegion_id() {
        return Region_id;
    }

    public void setRegion_id(String region_id) {
        Region_id = region_id;
    }

    public String getKontr_id() {
        return Kontr_id;
    }

    public void setKontr_id(String kontr_id) {
        Kontr_id = kontr_id;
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
}
