/*
 * Launch screen. It first makes sure the local SQLite schema exists and applies the saved
 * interface language. After one second it reads the agent table and opens one of three screens.
 * The class also holds shared static settings used across the app: table names, the lazily created
 * database helper, the server base URL and the app version string. Its nested Check_update task
 * compares the server's version text with app_version and opens the update screen when they
 * differ.
 */
package com.valmera.krember_optom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.valmera.krember_optom.D.Dastur_blok;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Reg.p_r_l_o_c;

import java.util.Locale;

public class Splash extends AppCompatActivity {

    /*Boshlang'ich sozlamalar boshlanishi*/

  public static DbHelper databaseHelper;
  /**
   * Database file name passed to DbHelper; a different name would open a separate, empty database.
   */
  public static String data_name = "store_data.sqlite";

  /**
   * Compared as exact text with the server reply in Check_update, so any other valid reply, older
   * or newer, counts as an update.
   */
  public static String app_version = "3.5";

  public static String letter_cons = "letter";

  /**
   * Table names are shared by the CREATE statements below and by queries elsewhere. Because
   * creation uses IF NOT EXISTS, renaming one creates a new empty table and leaves the old data
   * behind.
   */
  public static String tb_agent = "agent";
  public static String tb_brend = "brend";
  public static String tb_gruppa = "gruppa";
  public static String tb_kontr = "kontr";
  public static String tb_region = "region";
  public static String tb_tovar = "tovar";
  public static String tb_zakaz = "zakaz";
  public static String tb_tolov = "tolov";
  public static String tb_zakaz_yangi = "zakaz_yangi";
  /**
   * Filled only as a side effect of getBaseUrl(); it stays empty until that method has run.
   */
  public static String baseUrl = "";

    /**
     * Name constant defined here; nothing in this class reads it.
     */
    public static String zakaz_raqam_cons="z_raqam";

  /*Boshlang'ich sozlamalar tugashi*/

  public static int[] encodedValues = new int[]{104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 98, 97, 108, 97, 110, 115, 99, 99, 46, 117, 122, 47, 107, 114, 101, 109, 98, 101, 114, 95, 111, 112, 116, 111, 109, 47};


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    // Tables are created before the delayed routing, so the agent query below finds its table even
    // on the first start.
    createTables(this);
    loadLocale();
    // The Handler is bound to the main thread's looper, so the routing runs on the UI thread 1000
    // ms later.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          String agent_id = "";
          String boshagan = "";

          // This local variable shadows the static field of the same name but points to the same
          // singleton.
          DbHelper databaseHelper = Splash.Mal_ulanish(Splash.this);
          Cursor cursor = databaseHelper.getData("SELECT " +
                  "agent_id, " +
                  "boshagan " +
                  "FROM " + Splash.tb_agent
          );

          // If there are several agent rows, the loop keeps the values from the last one. With no
          // rows both values stay empty, which routes to Reg_oyna.
          if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
              agent_id = cursor.getString(0);
              boshagan = cursor.getString(1);
            } while (cursor.moveToNext());
          }
          if (cursor != null) cursor.close();

          Splash.Mal_uzish();
          Intent intent=null;
          // The checks run in this order: boshagan equal to "1" wins even when an agent id exists.
          // An empty agent_id comes next, and any other state opens p_r_l_o_c.
          if (boshagan.equals("1")) {
            intent = new Intent(Splash.this, Dastur_blok.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          } else if (agent_id.equals("")) {
            intent = new Intent(Splash.this, Reg_oyna.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          } else {
            intent = new Intent(Splash.this, p_r_l_o_c.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
          }

          // Finishing the splash removes it from the back stack, so Back does not return to it.
          finish();
        } catch (Exception e) {
          // On any exception no screen is started and finish is skipped, so the splash stays open
          // after the error is logged.
          Reg_oyna.XATOLIK_YOZISH(e);
        }
      }
    }, 1000);
  }

  public void loadLocale() {
    // Defaults to "ru" when nothing is saved; setLocale writes the value back, so the first run
    // stores "ru".
    SharedPreferences sharedPreferences = getSharedPreferences("Sett", Activity.MODE_PRIVATE);
    String language = sharedPreferences.getString("lang", "ru");
    setLocale(language);
  }

  private void setLocale(String lang) {
    Locale locale = new Locale(lang);
    // Sets the JVM default locale as well as the resources' configuration, so locale-dependent
    // formatting elsewhere in the process also changes.
    Locale.setDefault(locale);
    Configuration configuration = new Configuration();
    configuration.locale = locale;
    getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

    SharedPreferences.Editor editor = getSharedPreferences("Sett", Context.MODE_PRIVATE).edit();
    editor.putString("lang", lang);
    editor.apply();
  }




  /**
   * Lazy singleton guarded by the class lock, so concurrent first calls create only one helper. It
   * passes schema version 1, and returns null only when construction throws, after logging the
   * error.
   */
  public static synchronized DbHelper Mal_ulanish(Context context) {
    try {
      if (databaseHelper == null) {
        databaseHelper = new DbHelper(context, data_name, null, 1);
      }
    } catch (Exception e) {
      Reg_oyna.XATOLIK_YOZISH(e);
      return null;
    }
    return databaseHelper;
  }

  /**
   * Safe to run on every start: CREATE TABLE IF NOT EXISTS never changes a table that already
   * exists. The isFieldExist checks below therefore add any listed column that an existing table
   * lacks.
   */
  public static void createTables(Context context) {
    try {
      // Called only to set the static databaseHelper; if it returns null, the next line throws and
      // the catch skips every remaining statement.
      Mal_ulanish(context);
      databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_agent + " (" +
              "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
              "agent_id VARCHAR, " +
              "fio VARCHAR, " +
              "boshagan VARCHAR, " +
              "parol VARCHAR, " +
              "regionlar VARCHAR, " +
              "kontrlar VARCHAR, " +
              "gruppalar VARCHAR, " +
              "brendlar VARCHAR, " +
              "telefon VARCHAR, " +
              "zakaz VARCHAR DEFAULT 0, " +
              "tolov VARCHAR DEFAULT 0, " +
              "otchot VARCHAR DEFAULT 0, " +
              "OstTov VARCHAR DEFAULT 0" +
              ")");

      databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_region + " (" +
              "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
              "region_id VARCHAR, " +
              "nomi VARCHAR" +
              ")");

      databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_kontr + " (" +
              "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
              "region_id VARCHAR, " +
              "kontr_id VARCHAR, " +
              "nomi VARCHAR, " +
              "telefon VARCHAR, " +
                "qarzi_naqd VARCHAR, " +
                "qarzi_perech VARCHAR, " +
                "vaqti VARCHAR" +
              ")");

      databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_gruppa + " (" +
              "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
              "gruppa_id VARCHAR, " +
              "nomi VARCHAR" +
              ")");

      databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_brend + " (" +
              "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
              "gruppa_id VARCHAR, " +
              "brend_id VARCHAR, " +
              "nomi VARCHAR, " +
              "soni VARCHAR, " +
              "summa_1 VARCHAR DEFAULT 0, " +
              "summa_2 VARCHAR DEFAULT 0, " +

              "foiz_1 VARCHAR DEFAULT 0, " +
              "foiz_2 VARCHAR DEFAULT 0" +

              ")");

      databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_tovar + " (" +
              "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
              "brend_id VARCHAR, " +
              "tovar_id VARCHAR, " +
              "nomi VARCHAR, " +
              "narxi_naqd VARCHAR, " +
              "narxi_per VARCHAR, " +
              "narxi_optom VARCHAR, " +
              "narxi_nasiya VARCHAR, " +
              "qoldiq VARCHAR, " +
              "blok_soni VARCHAR, " +
              "vaqti VARCHAR, " +
              "skidka VARCHAR DEFAULT 0, " +
              "skidka_eski VARCHAR DEFAULT 0" +
              ")");

        databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_tolov + " (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "region_id VARCHAR, " +
                "kontr_id VARCHAR, " +
                "summa VARCHAR, " +
                "vaqti VARCHAR," +
                "yuklandi VARCHAR DEFAULT 0, " +
                "izox VARCHAR," +
                "summa_perech VARCHAR DEFAULT 0, " +
                "agent_id VARCHAR" +
                ")");

        databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_zakaz + " (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "region_id VARCHAR, " +
                "kontr_id VARCHAR, "+
                "kontr_nomi VARCHAR, " +
                "tovar_id VARCHAR, " +
                "nomi VARCHAR, " +
                "soni VARCHAR, " +
                "narxi VARCHAR, " +
                "qaysi VARCHAR, " +
                "saqlandi VARCHAR DEFAULT 0, " +
                "vaqti VARCHAR, " +
                "zakaz_raqam VARCHAR DEFAULT 0, " +
                "summa VARCHAR DEFAULT 0, " +
                "agent_id VARCHAR, " +
                "brend_id VARCHAR" +
                ")");

        databaseHelper.queryData("CREATE TABLE IF NOT EXISTS " + tb_zakaz_yangi + " (" +
                "Id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "kontr_id VARCHAR, " +
                "zakaz_raqam VARCHAR DEFAULT 0, " +
                "malumot VARCHAR, " +
                "vaqti VARCHAR" +
                ")");


        // Checking first keeps ALTER TABLE from failing with a duplicate-column error on later
        // starts, which would abort the rest of this method.
        if (!databaseHelper.isFieldExist(tb_tolov,"summa_perech")){
            databaseHelper.queryData("ALTER TABLE " + tb_tolov + " ADD COLUMN summa_perech VARCHAR DEFAULT 0");
        }
        if (!databaseHelper.isFieldExist(tb_tolov,"agent_id")){
          databaseHelper.queryData("ALTER TABLE " + tb_tolov + " ADD COLUMN agent_id VARCHAR");
        }


      if (!databaseHelper.isFieldExist(tb_zakaz,"agent_id")){
        databaseHelper.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN agent_id VARCHAR");
      }
      if (!databaseHelper.isFieldExist(tb_zakaz,"brend_id")){
        databaseHelper.queryData("ALTER TABLE " + tb_zakaz + " ADD COLUMN brend_id VARCHAR");
      }


      if (!databaseHelper.isFieldExist(tb_tovar,"skidka")){
        databaseHelper.queryData("ALTER TABLE " + tb_tovar + " ADD COLUMN skidka VARCHAR DEFAULT 0");
      }
      if (!databaseHelper.isFieldExist(tb_tovar,"skidka_eski")){
        databaseHelper.queryData("ALTER TABLE " + tb_tovar + " ADD COLUMN skidka_eski VARCHAR DEFAULT 0");
      }

    } catch (Exception e) {
      // An exception here stops the sequence, so tables and columns after the failing statement
      // are not created on this run.
      e.printStackTrace();
    }
    Mal_uzish();
  }



  /**
   * Background version check bound to an Activity. doInBackground returns only "ok" or "no".
   * onPostExecute runs on the UI thread and, on "ok", opens Yangilash_oyna and finishes the given
   * activity.
   */
  public static class Check_update extends AsyncTask<String, String, String> {
    Activity context;

    public Check_update(Activity contextt) {
      context = contextt;
    }



    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
      String url;
      String output;
      String result;
      try {
        // Offline, a failed fetch and any exception all end as "no", so a failed check never opens
        // the update screen.
        if (Yangilash_oyna.isOnline(context)) {
          url = Splash.getBaseUrl()+"getAppNewVersion.php";
          try {
            output = Reg_oyna.fetchText(url);
          } catch (Exception e) {
            output = "";
            e.printStackTrace();
          }
          // Empty output from a failed fetch, "no" and "no_c" all mean no update. Any other text
          // different from app_version, such as "3.6" or "3.4", gives "ok".
          if (!output.equals("") && !output.equals("no") && !output.equals("no_c")) {
            if (!output.equals(Splash.app_version)) {
              result = "ok";
            } else {
              result = "no";
            }
          } else {
            result = "no";
          }
        } else {
          result = "no";
        }
      } catch (Exception e) {
        result = "no";
        e.printStackTrace();
      }
      return result;
    }


    protected void onPostExecute(String result) {
      try {
        if (result.equals("ok")) {
          Intent intent = new Intent(context, Yangilash_oyna.class);
          context.startActivity(intent);
          context.finish();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }


  }

  /**
   * Returns a fixed address and caches it in baseUrl. ApiClient, Check_update and the downloader
   * build request URLs by appending paths to it, so it must keep its trailing "/".
   */
  public static String getBaseUrl() {
    String base = "";
    base = "http://www.backend.example/kolbasa_optom/";
    baseUrl = base;
    return base;
  }


  /**
   * Returns false when there is no active network or the lookup throws. isConnectedOrConnecting
   * also counts a connection that is still being set up as online.
   */
  public static boolean isOnline(Context context) {
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      return netInfo != null && netInfo.isConnectedOrConnecting();
    } catch (Exception e) {
      Reg_oyna.XATOLIK_YOZISH(e);
    }
    return false;
  }



  public static void Mal_uzish() {
  }







}
