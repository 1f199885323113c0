package com.valmera.krember_optom.Xisobot.Debit;

import android.content.SharedPreferences;

import com.valmera.krember_optom.Xisobot.Xisobot_web;

/** Debit/credit of the shops of one region, or of all regions when reg_id is "" (prefs debit_sverka). */
public class Debitor_oyna extends Xisobot_web {

    @Override
    protected String sorov_turi() {
        return "9";
    }

    @Override
    protected String sorov_izox() {
        SharedPreferences prefs = getSharedPreferences("debit_sverka", MODE_PRIVATE);
        return prefs.getString("sana1", "") + "#" + prefs.getString("sana2", "") + "#" + prefs.getString("reg_id", "");
    }
}
