/*
 * Checks the reports reached through the main screen's report chooser. Each test picks an option,
 * fills in the report's own dialog and follows the screen it starts. The HTML that screen's
 * WebView receives is compared with what standIn fetches for the same request type and sorov_izox.
 * standIn sends its own request, polls until the answer is not "no", and replaces characters so
 * its text can match the page exactly. Further tests make the first poll fail or answer not-ready,
 * give an end date a day back, and check which payment times fall inside a range.
 */
package com.valmera.krember_optom.Xisobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valmera.krember_optom.Asosiy.Asosiy_oyna;
import com.valmera.krember_optom.Hisob.Kunlik;
import com.valmera.krember_optom.Hisob.Menu_xisob;
import com.valmera.krember_optom.MainScreenTest;
import com.valmera.krember_optom.R;
import com.valmera.krember_optom.Reg.Reg_oyna;
import com.valmera.krember_optom.Splash;
import com.valmera.krember_optom.Xisobot.Debit.Debitor_oyna;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 16: the reports of the main screen's chooser, each the page the stand-in makes for its request. */
public class XisobotTest extends MainScreenTest {

    /** The chooser (btn_xisobot) with one option picked; returns the report's own dialog. */
    private static Dialog choose(Asosiy_oyna main, int radio) {
        main.findViewById(R.id.btn_xisobot).performClick();
        Dialog chooser = dialog();
        // After the choice, the report's own dialog is the latest dialog, and that is what is
        // returned.
        chooser.findViewById(radio).performClick();
        chooser.findViewById(R.id.btn_saqlash).performClick();
        return dialog();
    }

    /** The stand-in's answer to a fresh request of that type, as the report screens render it. */
    private static String standIn(String type, String izox) throws Exception {
        String id = Reg_oyna.fetchText(Splash.getBaseUrl() + "in_svl.php?user_id=7&sorov_turi=" + type + "&sorov_izox=" + Reg_oyna.urlEncode(izox));
        String answer;
        while ((answer = Reg_oyna.fetchText(Splash.getBaseUrl() + "gt_jvb.php?user_id=7&sorov_id=" + id)).equals("no")) Thread.sleep(100);
        // Newlines become spaces, backslashes are removed and backticks become double quotes.
        return answer.replace("\n", " ").replace("\\", "").replace("`", "\"");
    }

    /** The page the report's WebView is given: nothing while the answer is not ready, then the page. */
    private static String page(Activity report) throws InterruptedException {
        WebView web = report.findViewById(R.id.webview);
        // Asserting null first shows that the screen loads nothing before its answer arrives.
        assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void assertPage(Activity report, String type, String izox, String... figures) throws Exception {
        String page = page(report);
        assertEquals(standIn(type, izox), page);
        // Each figure must appear in the page, with thousands separated by a space, for example
        // 124 000.
        for (String f : figures) assertTrue(f + " in " + page, page.contains(f));
    }

    @Test
    public void eachReportShowsTheStandInsPageForWhatWasSent() throws Exception {
        Asosiy_oyna main = mainScreen();
        cartLine("1001", "Doktorskaya kolbasa 1 kg", "2.0", "62000.0", "124000");
        finishCart(main);
        queuePayment(main, 0, "50000", "", "naqd");
        // After send, the server holds both the order and the payment, so reports built on server
        // data include them.
        send(main);
        assertEquals(1, server.store.payments().size());
        String nr = server.store.orders().get(0).zakazRaqam;

        Dialog day = choose(main, R.id.radio_xisobot_kun);
        day.findViewById(R.id.radio_xisobot_kun).performClick();
        day.findViewById(R.id.btn_saqlash).performClick();
        // The day report is type 6, and its izox is just the date.
        assertPage(follow(Kunlik.class), "6", TODAY, nr, "124 000", "50 000", "naqd");
        // The second radio button in the same group is the by-goods variant, type 7.
        RadioButton byGoods = (RadioButton) ((RadioGroup) day.findViewById(R.id.radio_xisobot_kun).getParent()).getChildAt(1);
        byGoods.performClick();
        day.findViewById(R.id.btn_saqlash).performClick();
        assertPage(follow(Menu_xisob.class), "7", TODAY, "Doktorskaya kolbasa 1 kg", "124 000");

        Dialog shop = choose(main, R.id.radio_akt_sverka);
        shop.findViewById(R.id.combo_dokon).performClick();
        pick(0);
        shop.findViewById(R.id.btn_saqlash).performClick();
        // The shop at index 0 gives izox start#end#101, and the page shows the opening and closing
        // debits.
        assertPage(follow(Xisobot_web.class), "3", TODAY + "#" + TODAY + "#101", "Baraka savdo", "1 750 000", "1 824 000");

        choose(main, R.id.radio_xisobot_debit_kredit).findViewById(R.id.btn_saqlash).performClick();
        assertPage(follow(Debitor_oyna.class), "9", TODAY + "#" + TODAY + "#1", "Chilonzor:", "1 824 000");
        choose(main, R.id.radio_xisobot_dk_region).findViewById(R.id.btn_saqlash).performClick();
        // With an empty region in the izox, the page includes another shop and the Барча label.
        assertPage(follow(Debitor_oyna.class), "9", TODAY + "#" + TODAY + "#", "Sardor savdo", "Барча");

        choose(main, R.id.radio_dt_xisobot).findViewById(R.id.btn_saqlash).performClick();
        assertPage(follow(Xisobot_web_dt.class), "5", TODAY + "#" + TODAY + "#0#0", "124 000", "50 000");

        choose(main, R.id.radio_ostatok).findViewById(R.id.btn_saqlash).performClick();
        // The stock figure is matched together with its cell markup, so 118 must stand in that
        // product's row.
        assertPage(follow(Xisobot_web_ostatok.class), "4", TODAY + "#0#0#0", "Doktorskaya kolbasa 1 kg</td><td align=right>118<");
    }

    /** The server fails a request's first poll (HTTP 500) or answers "no_c" (not ready): each report waits for its page. */
    @Test
    public void firstPollFailingOrNotReadyIsWaitedFor() throws Exception {
        Asosiy_oyna main = mainScreen();
        // A null firstPoll makes the first poll fail with HTTP 500, and "no_c" makes it answer
        // not-ready.
        server.store.firstPoll = null;
        Dialog shop = choose(main, R.id.radio_akt_sverka);
        shop.findViewById(R.id.combo_dokon).performClick();
        pick(0);
        shop.findViewById(R.id.btn_saqlash).performClick();
        String statement = page(follow(Xisobot_web.class));
        // pages holds the dt and stock pages for each mode: indices 0–1 with a failing first poll,
        // and 2–3 with "no_c".
        String[] pages = new String[4];
        for (int i = 0; i < 4; i += 2) {
            server.store.firstPoll = i == 0 ? null : "no_c";
            choose(main, R.id.radio_dt_xisobot).findViewById(R.id.btn_saqlash).performClick();
            pages[i] = page(follow(Xisobot_web_dt.class));
            choose(main, R.id.radio_ostatok).findViewById(R.id.btn_saqlash).performClick();
            pages[i + 1] = page(follow(Xisobot_web_ostatok.class));
        }
        // Setting "no" lets standIn's loop, which waits only on "no", reach the real answer.
        server.store.firstPoll = "no";
        assertEquals(standIn("3", TODAY + "#" + TODAY + "#101"), statement);
        for (int i = 0; i < 4; i += 2) {
            assertEquals(standIn("5", TODAY + "#" + TODAY + "#0#0"), pages[i]);
            assertEquals(standIn("4", TODAY + "#0#0#0"), pages[i + 1]);
        }
    }

    private static String daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -n);
        // Uses the same dd.MM.yyyy form as the dates in the izox text, n days back.
        return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
    }

    /** Sets a date of the open report dialog through its picker (txt_sana or txt_sana2). */
    private static void date(Dialog d, int field, int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        d.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Calendar months are zero-based, as updateDate expects.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rangeEndingBeforeItStartsIsRefusedInEveryRangeDialog() throws Exception {
        Asosiy_oyna main = mainScreen();
        for (int radio : new int[] {R.id.radio_akt_sverka, R.id.radio_xisobot_debit_kredit, R.id.radio_xisobot_dk_region, R.id.radio_dt_xisobot}) {
            Dialog d = choose(main, radio);
            if (radio == R.id.radio_akt_sverka) {
                d.findViewById(R.id.combo_dokon).performClick();
                pick(0);
            }
            // Only the end date is set, to a day back, and every range dialog must refuse it with
            // a toast and start no screen.
            date(d, R.id.txt_sana2, 1);
            ShadowToast.reset();
            d.findViewById(R.id.btn_saqlash).performClick();
            assertEquals(app().getString(R.string.sanalarni_togri_kiriting), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app()).getNextStartedActivity());
            // The refused dialog is dismissed so the next choice opens a dialog of its own.
            d.dismiss();
        }
    }

    @Test
    public void reportOfARangeHoldsExactlyThePaymentsInIt() throws Exception {
        Asosiy_oyna main = mainScreen();
        String sql = "INSERT INTO " + Splash.tb_tolov + " (region_id, kontr_id, summa, vaqti, izox) VALUES (?, ?, ?, ?, ?)";
        // Four payments: 10 days ago before the range, 5 and 2 days ago at its ends (the latter at
        // 23:59), and 1 day ago at 00:01 after it.
        Splash.Mal_ulanish(app()).m_q_sh_5_t_k("1", "101", "1000", daysAgo(10) + " 09:00:00", "old", sql);
        Splash.Mal_ulanish(app()).m_q_sh_5_t_k("1", "101", "2000", daysAgo(5) + " 09:00:00", "first day", sql);
        Splash.Mal_ulanish(app()).m_q_sh_5_t_k("1", "101", "4000", daysAgo(2) + " 23:59:00", "last day", sql);
        Splash.Mal_ulanish(app()).m_q_sh_5_t_k("1", "101", "8000", daysAgo(1) + " 00:01:00", "after", sql);
        send(main);
        assertEquals(4, server.store.payments().size());

        Dialog d = choose(main, R.id.radio_dt_xisobot);
        date(d, R.id.txt_sana, 5);
        date(d, R.id.txt_sana2, 2);
        d.findViewById(R.id.btn_saqlash).performClick();
        String page = page(follow(Xisobot_web_dt.class));
        assertEquals(standIn("5", daysAgo(5) + "#" + daysAgo(2) + "#0#0"), page);
        // Only 2000 + 4000 = 6000 may count, so the shop's row shows 6 000 in its third figure
        // column.
        assertTrue(page, page.contains("<td>Baraka savdo</td><td align=right>0</td><td align=right>0</td><td align=right>6 000</td>"));
    }
}
