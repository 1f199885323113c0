/*
 * Keeps an imitated back stack of activity controllers and drives it from a line-based command
 * loop. Each command in command() acts on views found by id name or text, searching the top dialog
 * before the top activity. settle() then calls step() until the main looper stays quiet. Each step
 * runs due work, opens activities the app started, answers permission requests and drops finishing
 * activities. print() then dumps the visible view tree of the top activity and its dialog, plus
 * any snackbar or toast. Every method that calls top() needs the stack to hold at least one
 * controller, so open() must run before anything else.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import device.DevicePackageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, as its users start it: Robolectric launches the launcher activity that the
 * manifest names, then commands read from standard input act on the screen, and after each the
 * screen the app reaches is printed. Not a test; Start runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DevicePackageManager.class)
public class Session {
    /**
     * Controllers of the opened activities, bottom first; top() is the last one. open() pushes,
     * and step() pops finishing ones but keeps the bottom one. restart and CLEAR_TOP pop them too.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The permission request already answered. step() compares by identity, because the shadow
     * keeps returning the same request object on later steps.
     */
    private Object lastAsked;
    /**
     * Text of the latest snackbar seen by step(); print() shows it once and then clears it.
     */
    private String snackbar;

    @Test
    public void run() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Done before the launcher activity is built, so the app's own package info already
        // carries the certificate on its first screen.
        DevicePackageManager.installSigned(app);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without an echo or a screen print.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            // A failing command prints "! " and the exception, and the loop goes on; the screen is
            // still settled and printed.
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            print();
        }
    }

    private void command(String line) throws Exception {
        // At most three parts, so the third keeps its spaces: "type note two words" gives w[2] =
        // "two words".
        String[] w = line.split(" ", 3);
        switch (w[0]) {
            case "show":
                break;
            case "wait":
                // Seconds may be fractional: "wait 2.5" runs steps for 2500 ms of wall time. Each
                // step advances the looper by 100 ms of app time and sleeps 30 ms.
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000);
                while (System.currentTimeMillis() < end) step();
                break;
            case "restart":
                while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
                android.content.Context app = RuntimeEnvironment.getApplication();
                open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "back": // "back 2": a double press, 0.1 s apart
                // The count defaults to 1. One step runs between presses, so "back 2" gives two
                // presses 100 ms of app time apart. A showing dialog takes the press instead of
                // the activity.
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    if (dialog() != null) dialog().onBackPressed();
                    else top().onBackPressed();
                    if (i > 1) step();
                }
                break;
            case "type":
                // A view that is not an EditText throws ClassCastException, which run() reports as
                // "! ".
                EditText edit = (EditText) find(w[1]);
                edit.requestFocus();
                // With no text given, the field is cleared.
                edit.setText(w.length > 2 ? w[2] : "");
                break;
            case "click":
                // Rebuilds a key that contains a space: "click Save all" looks for id or text
                // "Save all".
                View view = find(w.length > 2 ? w[1] + " " + w[2] : w[1]);
                // performClick returns false when the view has no click listener. Then the parents
                // are tried, walking up the tree.
                if (!view.performClick()) {
                    for (View p = view; p.getParent() instanceof View; p = (View) p.getParent()) {
                        // Checked before the parent's own click, so a row inside a list becomes an
                        // item click at that row's position.
                        if (p.getParent() instanceof AdapterView) {
                            AdapterView<?> list = (AdapterView<?>) p.getParent();
                            int pos = list.getPositionForView(p);
                            list.performItemClick(p, pos, list.getItemIdAtPosition(pos));
                            break;
                        }
                        if (p.performClick()) break;
                    }
                }
                break;
            case "item":
                AdapterView<?> list = (AdapterView<?>) find(w[1]);
                int pos = Integer.parseInt(w[2]);
                if (list instanceof android.widget.AbsSpinner) {
                    list.setSelection(pos);
                } else {
                    // Child indexes count from the first visible row. With row 5 first visible,
                    // row 7 is child 2; a row off screen gives a null child.
                    View child = list.getChildAt(pos - list.getFirstVisiblePosition());
                    list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                }
                break;
            case "long": // long-press row N of a list
                AdapterView<?> rows = (AdapterView<?>) find(w[1]);
                int at = Integer.parseInt(w[2]);
                // Calls the listener directly; if none is set, the resulting NullPointerException
                // is reported by run().
                rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(at - rows.getFirstVisiblePosition()), at, rows.getItemIdAtPosition(at));
                break;
            case "date": // set the date picker on top to dd.MM.yyyy (then click OK)
                String[] d = w[1].split("\\.");
                ((android.app.DatePickerDialog) dialog()).updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
                break;
            case "akt": // the reconciliation table, which only the retired Asosiy_oyna_keraksiz starts (as it does)
                // The two flags make open() pop down to an existing instance of that class before
                // building a new one.
                open(new Intent().setClassName(top(), top().getPackageName() + ".Xisobot.Xisob_akt_sverka").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                break;
            default:
                // An unknown command only prints this help line.
                System.out.println("commands: show | type ID TEXT | click ID-or-TEXT | item LIST N | long LIST N | date DD.MM.YYYY | akt | back [N] | wait SECONDS | restart | quit");
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The dialog on top: the latest shown that still shows (a list picked from closes back to its dialog). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs(); // the last shown that still shows, over the top activity
        // Only dialogs owned by the top activity count, so a dialog left over from an activity
        // underneath is ignored.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing() && owner(shown.get(i)) == top()) return shown.get(i);
        return null;
    }

    private static android.content.Context owner(Dialog d) {
        android.content.Context c = d.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c;
    }

    /** A view of the dialog on top, else of the activity: by id name, else by its text. */
    private View find(String key) {
        // The dialog root comes first, so a view in the dialog wins over a match behind it.
        for (View root : roots()) {
            View v = find(root, key);
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no view " + key);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (dialog() != null) roots.add(dialog().getWindow().getDecorView());
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private View find(View v, String key) {
        // Hidden views are skipped together with their whole subtree.
        if (!v.isShown()) return null;
        // Per view, the id name is tested before the text. Text matches ignore case and
        // surrounding spaces. The search is depth-first, and the first match is returned.
        if (v.getId() > 0 && key.equals(name(v))) return v;
        if (v instanceof TextView && key.equalsIgnoreCase(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String name(View v) {
        // The top byte of a resource id is its package part. Ids generated at run time have 0
        // there and no resource entry.
        if ((v.getId() & 0xff000000) == 0) return ""; // an id the app did not name (a RadioGroup gives its children one)
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private void open(Intent intent) throws Exception {
        ComponentName c = intent.getComponent();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(c.getClassName());
        // Destroys the lowest activity of the target class and everything above it. A fresh
        // instance is then built below.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i) stack.remove(stack.size() - 1).pause().stop().destroy();
                    break;
                }
            }
        }
        // The activity underneath is paused and stopped unless it is already finishing; step()
        // destroys it later.
        if (!stack.isEmpty() && !top().isFinishing()) stack.get(stack.size() - 1).pause().stop();
        // setup() takes the new activity through create, start and resume until it is visible.
        stack.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Runs the main looper, in steps of 100 ms of app time, until it stays idle for a second. */
    private void settle() throws Exception {
        // quietSince moves forward whenever a step reports work. The loop ends after one second of
        // wall time without work, or after 60 s at most.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60_000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            if (step()) quietSince = System.currentTimeMillis();
        }
    }

    /** One step: runs due main-looper work, opens started activities, drops finished ones. */
    private boolean step() throws Exception {
        // Measured before idling, so work that was pending counts as busy.
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Read on every step because a snackbar vanishes after its duration in app time, before
        // print() would see it.
        seeSnackbar(top().getWindow().getDecorView());
        if (dialog() != null) seeSnackbar(dialog().getWindow().getDecorView());
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            busy = true;
            // Only intents for this app's package become activities. Others are printed as
            // "intent:" lines, except permission-request intents, which are answered below.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(top().getPackageName())) {
                open(next);
            } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                System.out.println("intent: " + next.getAction() + " " + next.getData() + " " + next.getType());
            }
        }
        // The system's permission prompt: the user allows what the app asks for.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
        if (asked != null && asked != lastAsked) {
            lastAsked = asked;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // A new int array is all zeros, and PERMISSION_GRANTED is 0, so the activity is told
            // every permission was granted.
            int[] granted = new int[asked.requestedPermissions.length];
            top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            System.out.println("permission allowed: " + String.join(", ", asked.requestedPermissions));
            busy = true;
        }
        // Walks from the top down and never removes the bottom controller. If the removed one was
        // the top, the one below is restarted and resumed. Example: with [A, B] and B finishing, i
        // = 1; after removal the size is 1, which equals i, so A resumes.
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).pause().stop().destroy();
                busy = true;
                if (i == stack.size()) stack.get(i - 1).restart().start().resume();
            }
        }
        // A real pause between steps, so the wait and settle loops are bounded by wall time.
        Thread.sleep(30);
        return busy;
    }

    private void print() {
        Activity a = top();
        System.out.println("== " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : "") + "  " + a.getTitle());
        dump(a.getWindow().getDecorView(), "  ");
        Dialog d = dialog();
        if (d != null) {
            System.out.println("-- dialog");
            dump(d.getWindow().getDecorView(), "  ");
        }
        if (snackbar != null) System.out.println("-- snackbar: " + snackbar);
        // Toasts are reset after printing so the same toast is not printed again on the next
        // screen.
        snackbar = null;
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("-- toast: " + toast);
            ShadowToast.reset();
        }
        System.out.flush();
    }

    /** A snackbar lasts only seconds of app time: the latest one seen while the app runs is printed with the screen. */
    private void seeSnackbar(View root) {
        // The snackbar's text view from the support design library; a root without a snackbar
        // gives null.
        TextView bar = root.findViewById(android.support.design.R.id.snackbar_text);
        if (bar != null) snackbar = bar.getText().toString();
    }

    private void dump(View v, String indent) {
        if (!v.isShown()) return;
        String id = v.getId() > 0 ? name(v) : "";
        if (v instanceof android.webkit.WebView) { // the page it was given, as text, a line per row
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL page = shadowOf((android.webkit.WebView) v).getLastLoadDataWithBaseURL();
            // Flattens the loaded HTML: closing tr, h3, h4 and p tags start new indented lines,
            // other tags become spaces, and runs of spaces collapse to one.
            System.out.println(indent + "WebView #" + id + ": " + (page == null ? "" : page.data.replaceAll("</(tr|h3|h4|p)>", "\n" + indent + "  ")
                    .replaceAll("<[^>]*>", " ").replaceAll(" +", " ")));
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // Text views, buttons and fields included, are printed only when named or non-empty.
            // The hint is shown in parentheses when the text is empty.
            if (!id.isEmpty() || text.length() > 0) {
                System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + ": " + text
                        + (text.length() == 0 && hint != null ? "(" + hint + ")" : ""));
            }
        } else if (!id.isEmpty() && !(v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0)) {
            System.out.println(indent + v.getClass().getSimpleName() + " #" + id);
        } else if (!id.isEmpty() && v.isClickable()) {
            System.out.println(indent + v.getClass().getSimpleName() + " #" + id + " (clickable):");
            indent += "  ";
        } else if (!id.isEmpty() && (v instanceof AdapterView || v.getClass().getSimpleName().equals("RecyclerView"))) {
            System.out.println(indent + v.getClass().getSimpleName() + " #" + id + ":");
            indent += "  ";
        }
        // Children are walked for every group, printed or not.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
        }
    }
}
