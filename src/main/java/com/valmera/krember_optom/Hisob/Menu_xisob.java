package com.valmera.krember_optom.Hisob;

/** Daily report by goods for the day saved in prefs xisb/sana (the daily dialog's other option). */
public class Menu_xisob extends Kunlik {

    @Override
    protected String sorov_turi() {
        return "7";
    }
}
