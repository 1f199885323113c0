/*
 * Hosts a two-tab order screen: a goods tab and a basket tab in a ViewPager, plus a title, a
 * search field and a basket badge. onResume reads the agent id from the local database and the
 * document name from the "byrtm" preferences, then calls get_koz. get_koz counts that agent's
 * unsaved order rows and shows or hides the badge. get_koz is static and works through the static
 * user_idsi and txt_korzina_soni, so other screens can refresh the badge while this screen exists.
 * Two listeners keep tab selection, page swipes and tab icons in step.
 */
package com.valmera.krember_optom.Buyurtma;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.valmera.krember_optom.Asosiy.PagerAdapter;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;

public class Tab_layout extends AppCompatActivity {

    TabLayout tabLayout;

    /**
     * Starting icons for tabs 0 and 1; tab 0 starts with the same drawable that onTabSelected
     * gives it when it is selected.
     */
    private int[] tabIcons = {
            R.drawable.icon_tovar_yashil,
            R.drawable.icon_korzina,
    };

    ViewPager viewPager;
    String dok_id = "",dok_nomi="",reg_id="";
    /**
     * The first back press sets this flag and a delayed task clears it 800 ms later; a second
     * press while it is set leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Agent id that get_koz uses to filter order rows; it stays at its last value, initially
     * empty, if onResume finds no agent row.
     */
    static String user_idsi = "";
    TextView edt_qidirish,txt_oyna_nomi ;
    /**
     * Static so get_koz can update the basket badge from outside this activity. It is null until
     * onCreate runs and again once that screen is destroyed.
     */
    static TextView txt_korzina_soni;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_layout);
        // Any exception here goes to Reg_oyna.XATOLIK_YOZISH and the rest of the setup is skipped,
        // so listeners after the failing line are never attached.
        try{
             tabLayout = findViewById(R.id.tab_layout);
             txt_korzina_soni = findViewById(R.id.txt_korzina_soni);
             edt_qidirish = findViewById(R.id.edt_qidirish);
            // Both tabs show only icons; their count, 2, is also the page count handed to
            // PagerAdapter.
            tabLayout.addTab(tabLayout.newTab().setText(""));
            tabLayout.addTab(tabLayout.newTab().setText(""));
            txt_oyna_nomi = findViewById(R.id.txt_oyna_nomi);

            tabLayout.getTabAt(0).setIcon(tabIcons[0]);
            tabLayout.getTabAt(1).setIcon(tabIcons[1]);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            viewPager = findViewById(R.id.pager);

            final PagerAdapter adapter = new PagerAdapter
                    (getSupportFragmentManager(), tabLayout.getTabCount());
            viewPager.setAdapter(adapter);
            // A swipe selects the matching tab, which runs onTabSelected below; its setCurrentItem
            // then targets the page that is already shown.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // The selected tab gets its _yashil icon and the other tab its plain icon, so
                    // both icons are rewritten on every switch.
                    switch (tab.getPosition()) {
                        case 0:
                            tab.setIcon(R.drawable.icon_tovar_yashil);
                            tabLayout.getTabAt(1).setIcon(R.drawable.icon_korzina);
                            break;
                        case 1:
                            tab.setIcon(R.drawable.icon_korzina_yashil);
                            tabLayout.getTabAt(0).setIcon(R.drawable.icon_tovar);
                            break;
                    }
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            edt_qidirish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // commit writes "qaysi" = "1" synchronously, so the value is stored before
                    // Barcha_tovarlar is started.
                    SharedPreferences.Editor editor = getSharedPreferences("barcha_tovar", MODE_PRIVATE).edit();
                    editor.putString("qaysi","1");
                    editor.commit();
                    // CLEAR_TOP with SINGLE_TOP brings back an existing Barcha_tovarlar in the
                    // task and closes the activities above it, instead of stacking a second copy.
                    Intent intent = new Intent(Tab_layout.this,Barcha_tovarlar.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            });
        }catch (Exception e){
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce){
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Snackbar.make(tabLayout, R.string.chiqish_un_ortga_tugmasini_bosing, Snackbar.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 800);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Every agent_id row is read and the loop leaves user_idsi at the last one; with a
            // null or empty cursor user_idsi keeps its previous value.
            Cursor res = Splash.Mal_ulanish(this).getData("SELECT agent_id FROM " + Splash.tb_agent);
            if ((res != null) && (res.getCount() > 0)) {
                res.moveToFirst();
                do {
                    user_idsi = res.getString(0);
                } while (res.moveToNext());
            }
            Splash.Mal_uzish();
            // Each of the three values falls back to "" when the preferences hold none, so the
            // title then shows empty text instead of failing.
            SharedPreferences sharedPreferences = getSharedPreferences("byrtm", MODE_PRIVATE);
            dok_id= sharedPreferences.getString("dok_id","");
            dok_nomi= sharedPreferences.getString("dok_nomi","");
            reg_id= sharedPreferences.getString("reg_id","");
            txt_oyna_nomi.setText(String.format("%s",dok_nomi));
            // Runs only after user_idsi is loaded, so the badge counts rows for the current agent.
            get_koz(Tab_layout.this);
        }catch (Exception e){
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The badge goes with this screen, unless a newer Tab_layout has already put its own here.
        if (txt_korzina_soni == findViewById(R.id.txt_korzina_soni)) {
            txt_korzina_soni = null;
        }
    }

    /**
     * Shows how many tb_zakaz rows have saqlandi = 0 for the agent in user_idsi. For example, 3
     * such rows make the badge visible with "3", and none hides it. It does nothing while no
     * Tab_layout has set the badge view, and errors go to Reg_oyna.XATOLIK_YOZISH.
     */
    public static void get_koz(Context context){
        try{
            if(txt_korzina_soni!=null){
                Cursor dt = Splash.Mal_ulanish(context).getData("SELECT * FROM " + Splash.tb_zakaz +
                        " WHERE saqlandi = 0 AND agent_id = '" + user_idsi + "'");
                if ((dt != null) && (dt.getCount() > 0)) {
                    txt_korzina_soni.setVisibility(View.VISIBLE);
                    txt_korzina_soni.setText(String.format("%s",dt.getCount()));
                } else {
                    txt_korzina_soni.setVisibility(View.GONE);
                }
                Splash.Mal_uzish();
            }

        }catch (Exception e){
            Reg_oyna.XATOLIK_YOZISH(e);
        }
    }
}
