package com.valbefen.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valbefen.R;
import com.valbefen.TestSupport;
import com.valbefen.utils.SessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** What the account tests share: the server, waiting for the app's AsyncTasks, what a screen shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AccountTest {
    private static final AtomicInteger running = new AtomicInteger();

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Runs the app's AsyncTasks on counted threads, so that {@link #settle()} knows when all are done. */
    @Before
    public void countTasks() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            new Thread(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            }).start();
        });
    }

    /** Waits until every started task has finished and its result has reached the screen. */
    static void settle() {
        do {
            TestSupport.await("the app's background tasks", () -> running.get() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (running.get() > 0);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps the view and returns the intent of the screen it started, checking its class. */
    static Intent tap(Activity activity, int id, Class<?> expected) {
        activity.findViewById(id).performClick();
        return TestSupport.started(activity, expected);
    }

    static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** Stores the session LOGIN would store for this user row, but with the given email. */
    static void signIn(JSONObject user, String email) throws Exception {
        session().createLoginSession(user.getString("id"), email, user.getString("fullname"),
                user.getString("phone"), user.getString("user_type"), "");
    }

    static JSONObject seedUser(int id) throws Exception {
        return TestSupport.serverState().getJSONArray("users").getJSONObject(id - 1);
    }

    /** The text of the snackbar the screen shows, or null. */
    static String snackbar(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The titles of Home's dashboard tiles, in order. */
    static List<String> tiles(Activity home) {
        return TestSupport.texts(home.findViewById(R.id.rvDashboard), R.id.tvTitle);
    }
}
