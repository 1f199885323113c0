/*
 * Holds one order-history entry: its id, shop name, sum and time, all as strings. Sums and times
 * are kept as text, so the adapter shows whatever form the creator of the entry stored.
 */
package com.valmera.krember_optom.Tarix;

public class Buyurtma_tarix_list {
    String Id;
    String Dokon_nomi;
    String Summasi;
    String Vaqti;

    /**
     * Arguments come in the order id, shop name, sum, time, and each is stored unchanged.
     */
    public Buyurtma_tarix_list(String id, String dokon_nomi, String summasi, String vaqti) {
        Id = id;
        Dokon_nomi = dokon_nomi;
        Summasi = summasi;
        Vaqti = vaqti;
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

    public String getSummasi() {
        return Summasi;
    }

    public void setSummasi(String summasi) {
        Summasi = summasi;
    }

    public String getVaqti() {
        return Vaqti;
    }

    public void setVaqti(String vaqti) {
        Vaqti = vaqti;
    }
}
