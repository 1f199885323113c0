package com.valmera.krember_optom.Hisob;

import com.valmera.krember_optom.Xisobot.Xisobot_web;

/** Daily report of the agent's orders and payments for the day saved in prefs xisb/sana. */
public class Kunlik extends Xisobot_web {

    @Override
    protected String sorov_turi() {
        return "6";
    }

    @Override
    protected String sorov_izox() {
        return getSharedPreferences("xisb", MODE_PRIVATE).getString("sana", "");
    }
}
