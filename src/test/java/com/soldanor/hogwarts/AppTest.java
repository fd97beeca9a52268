package com.soldanor.hogwarts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.soldanor.hogwarts.login.LoginActivity;
import com.soldanor.hogwarts.parentDashboard.ParentDashboardActivity;
import com.soldanor.hogwarts.utils.OnFragmentInteractionListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import school.SchoolServer;

/** Runs the app from LoginActivity against the stand-in school server, started fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String PARENT = "parent@tora.test";
    public static final String TEACHER = "teacher@tora.test";

    static {
        // Retrofit hands its callbacks to the main thread only on Android's VM, which it tells by
        // this name: the host's JVM wears that name while Retrofit looks.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        System.setProperty("java.vm.name", vm);
    }

    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        server = SchoolServer.start(System.getProperty("hogwarts.host"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, as the network replies arrive. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    public static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        TextView field = v instanceof TextInputLayout ? ((TextInputLayout) v).getEditText() : (TextView) v;
        field.setText(text);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Launches LoginActivity, signs in and returns the dashboard it opens. */
    public static FragmentActivity signIn(String email) {
        return signIn(email, email.startsWith("parent") ? "parent123" : "teacher123");
    }

    public static FragmentActivity signIn(String email, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        FragmentActivity dashboard = (FragmentActivity) follow(login);
        // Its start is done once it has stored the modules, and for a parent the child and features.
        boolean parent = dashboard instanceof ParentDashboardActivity;
        waitUntil(() -> stored("modules") && (!parent || stored("childPrefName", "childPrefKey") && stored("priv")));
        return dashboard;
    }

    static boolean stored(String name) {
        return stored(name, name);
    }

    static boolean stored(String name, String key) {
        return app().getSharedPreferences(name, android.content.Context.MODE_PRIVATE).contains(key);
    }

    /** Waits for the activity that a starts, and launches it. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity a) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            Activity started = Robolectric.buildActivity(c, next[0]).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return started;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The fragment shown in the dashboard's container, once it is of the given class and its
     * progress dialog, which keeps a user from leaving a page while it loads, is gone.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity a, Class<T> c) {
        Fragment[] f = new Fragment[1];
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof ProgressDialog && d.isShowing()) {
                return false;
            }
            for (Fragment x : a.getSupportFragmentManager().getFragments()) {
                if (c.isInstance(x) && x.isResumed()) {
                    f[0] = x;
                    return true;
                }
            }
            return false;
        });
        return (T) f[0];
    }

    /** Whether a progress dialog shows. */
    public static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Takes the step that sends a page's request, goes Back before the reply, then waits for the replies. */
    public static void backBeforeReply(FragmentActivity a, Runnable step) {
        step.run();
        a.getSupportFragmentManager().executePendingTransactions();
        assertTrue(loading());
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        waitUntil(() -> !loading());
    }

    /** Opens a page with tabs and lays the screen out, which is when the pager makes the tabs' pages. */
    public static void openTabs(FragmentActivity a, String page, String title) {
        ((OnFragmentInteractionListener) a).onFragmentInteraction(page, title);
        a.getSupportFragmentManager().executePendingTransactions();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Waits until the recycler view with this id, under root, holds at least n items. */
    public static RecyclerView list(View root, int id, int n) {
        RecyclerView rv = root.findViewById(id);
        assertNotNull(rv);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= n);
        return rv;
    }

    /** The row view at position, laid out by the recycler view. */
    public static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 100000);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    /**
     * Scrolls the list, one row high as on a small screen, to position and returns that row. Rows
     * that leave are kept for reuse and bound again to the rows that come.
     */
    public static View scrolledTo(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, h);
        return h.itemView;
    }

    public static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
