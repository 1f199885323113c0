/*
 * Activity that only sets activity_dastur_haqida as its content view and adds no behaviour of its
 * own.
 */
package com.valmera.krember_optom.D;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valmera.krember_optom.R;

public class Dastur_haqida extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dastur_haqida);
    }
}
