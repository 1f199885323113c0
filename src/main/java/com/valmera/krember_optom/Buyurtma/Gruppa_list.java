/*
 * Holds one id and name pair that Gruppa_adapter shows by name; both come from the constructor and
 * are stored unchanged.
 */
package com.valmera.krember_optom.Buyurtma;

public class Gruppa_list {
    String Id;
    String Nomi;

    public Gruppa_list(String id, String nomi) {
        Id = id;
        Nomi = nomi;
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
