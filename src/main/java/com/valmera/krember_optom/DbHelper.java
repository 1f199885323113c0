package com.valmera.krember_optom;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.valmera.krember_optom.Asosiy.gt_brend;
import com.valmera.krember_optom.Asosiy.gt_gruppa;
import com.valmera.krember_optom.Asosiy.gt_kontr;
import com.valmera.krember_optom.Asosiy.gt_rgn;
import com.valmera.krember_optom.Asosiy.gt_tvr;

import java.util.List;

/**
 * The app's SQLite database. Splash creates the tables (createTables); this class runs the queries.
 * Each m_q_sh_N_t_k binds its values as parameters, in order, into the SQL given last.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * name, factory and version pass straight to SQLiteOpenHelper, which opens the file lazily on
     * the first get*Database call.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Left empty, so a newly created database file has no tables until another caller creates
     * them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * A version bump runs nothing here, so existing tables and rows are kept exactly as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs sql with no bound arguments and returns the cursor unpositioned; the caller moves it to
     * a row and closes it.
     */
    public Cursor getData(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * execSQL runs a single statement and returns no rows, so it suits DDL, updates and deletes
     * but not a query whose result is wanted.
     */
    public void queryData(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    public boolean isFieldExist(String table, String column) {
        Cursor cursor = getReadableDatabase().rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            // Runs on every exit, including the early true return from inside the loop.
            cursor.close();
        }
    }

    /**
     * Compiles sql, binds values to its ? slots in order and executes it once, then closes the
     * statement.
     */
    private void execute(String sql, String... values) {
        SQLiteStatement statement = getWritableDatabase().compileStatement(sql);
        bind(statement, values);
        statement.execute();
        statement.close();
    }

    /**
     * Placeholders are 1-based, so values[0] fills the first ?. A null value becomes SQL NULL
     * rather than text. Every other value is bound as text, and SQLite converts it by the column's
     * type affinity.
     */
    private static void bind(SQLiteStatement statement, String... values) {
        // Wipes whatever the previous row bound, so when the statement is reused for many rows no
        // earlier value lingers in a slot.
        statement.clearBindings();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null) {
                statement.bindNull(i + 1);
            } else {
                statement.bindString(i + 1, values[i]);
            }
        }
    }

    /**
     * Binds v1 and v2 to the first and second ? of sql, in that order.
     */
    public void m_q_sh_2_t_k(String v1, String v2, String sql) {
        execute(sql, v1, v2);
    }

    public void m_q_sh_3_t_k(String v1, String v2, String v3, String sql) {
        execute(sql, v1, v2, v3);
    }

    public void m_q_sh_5_t_k(String v1, String v2, String v3, String v4, String v5, String sql) {
        execute(sql, v1, v2, v3, v4, v5);
    }

    public void m_q_sh_6_t_k(String v1, String v2, String v3, String v4, String v5, String v6, String sql) {
        execute(sql, v1, v2, v3, v4, v5, v6);
    }

    public void m_q_sh_7_t_k(String v1, String v2, String v3, String v4, String v5, String v6, String v7,
                             String sql) {
        execute(sql, v1, v2, v3, v4, v5, v6, v7);
    }

    /**
     * Binds nine values, v1 to v9, so sql needs nine ? slots.
     */
    public void m_q_sh_10_t_k(String v1, String v2, String v3, String v4, String v5, String v6, String v7,
                              String v8, String v9, String sql) {
        execute(sql, v1, v2, v3, v4, v5, v6, v7, v8, v9);
    }

    /**
     * Binds twelve values, v1 to v12, to the ? slots of sql in order.
     */
    public void m_q_sh_13_t_k(String v1, String v2, String v3, String v4, String v5, String v6, String v7,
                              String v8, String v9, String v10, String v11, String v12, String sql) {
        execute(sql, v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12);
    }

    /**
     * Binds thirteen values, v1 to v13, to the ? slots of sql in order.
     */
    public void m_q_sh_14_t_k(String v1, String v2, String v3, String v4, String v5, String v6, String v7,
                              String v8, String v9, String v10, String v11, String v12, String v13,
                              String sql) {
        execute(sql, v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11, v12, v13);
    }

    /** Runs one insert per row in a single transaction. */
    private abstract static class Rows<T> {
        /**
         * Turns one list element into its column values, in the same order as the ? slots of the
         * INSERT passed to insert.
         */
        abstract String[] values(T row);

        /**
         * The whole list lands or none of it. An exception from any insert skips
         * setTransactionSuccessful, so endTransaction rolls back every row. An empty list commits
         * an empty transaction.
         */
        void insert(DbHelper helper, String sql, List<T> list) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Compiled once and rebound for each row, so the INSERT is parsed only once for
                // the whole list.
                SQLiteStatement statement = db.compileStatement(sql);
                for (T row : list) {
                    bind(statement, values(row));
                    statement.executeInsert();
                }
                statement.close();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Two values per group, id then name, which fill columns gruppa_id and nomi.
     */
    public void add_gruppa_trans(List<gt_gruppa> list) {
        new Rows<gt_gruppa>() {
            String[] values(gt_gruppa g) {
                return new String[]{g.getGruppa_id(), g.getGruppa_nomi()};
            }
        }.insert(this, "INSERT INTO " + Splash.tb_gruppa + " (gruppa_id, nomi) VALUES (?, ?)", list);
    }

    /**
     * Eight values per brand. The array order must match the column list below; for example
     * getSumma_1 fills summa_1 and getFoiz_2 fills foiz_2.
     */
    public void add_brend_trans(List<gt_brend> list) {
        new Rows<gt_brend>() {
            String[] values(gt_brend b) {
                return new String[]{b.getGruppa_id(), b.getBrend_id(), b.getBrend_nomi(), b.getSoni(),
                        b.getSumma_1(), b.getSumma_2(), b.getFoiz_1(), b.getFoiz_2()};
            }
        }.insert(this, "INSERT INTO " + Splash.tb_brend + " (gruppa_id, brend_id, nomi, soni, summa_1, summa_2, foiz_1, foiz_2)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", list);
    }

    public void add_region_trans(List<gt_rgn> list) {
        new Rows<gt_rgn>() {
            String[] values(gt_rgn r) {
                return new String[]{r.getRegion_id(), r.getRegion_nomi()};
            }
        }.insert(this, "INSERT INTO " + Splash.tb_region + " (region_id, nomi) VALUES (?, ?)", list);
    }

    /**
     * Six values per shop, both debts included; getTime fills column vaqti.
     */
    public void add_kontr_trans(List<gt_kontr> list) {
        new Rows<gt_kontr>() {
            String[] values(gt_kontr k) {
                return new String[]{k.getRegion_id(), k.getDokon_id(), k.getDokon_nomi(), k.getQarzi_naqd(),
                        k.getQarzi_perech(), k.getTime()};
            }
        }.insert(this, "INSERT INTO " + Splash.tb_kontr + " (region_id, kontr_id, nomi, qarzi_naqd, qarzi_perech, vaqti)"
                + " VALUES (?, ?, ?, ?, ?, ?)", list);
    }

    /**
     * Twelve values per good, from brend_id to skidka_eski in the column order below, all inserted
     * in one transaction.
     */
    public void m_q_sh_9_t_k_transaction(List<gt_tvr> list) {
        new Rows<gt_tvr>() {
            String[] values(gt_tvr t) {
                return new String[]{t.getBrend_id(), t.getTovar_id(), t.getNomi(), t.getNarxi_naqd(), t.getNarxi_per(),
                        t.getNarxi_optom(), t.getNarxi_nasiya(), t.getQoldiq(), t.getBlok_soni(), t.getTime(),
                        t.getSkidka(), t.getSkidka_eski()};
            }
        }.insert(this, "INSERT INTO " + Splash.tb_tovar + " (brend_id, tovar_id, nomi, narxi_naqd, narxi_per, narxi_optom,"
                + " narxi_nasiya, qoldiq, blok_soni, vaqti, skidka, skidka_eski) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", list);
    }
}
