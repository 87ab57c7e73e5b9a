package com.valbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.MultipartUtility;
import com.valbefen.utils.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in API server of stubs/server, started once per test JVM on a
 * free loopback port with a fresh database (ApiUtils reads its address from the "valbefen.server"
 * setting), a wait that runs the main looper while the app's background tasks finish, and the
 * user's steps every area takes: sign in, open the next screen, type, read a screen or a list.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the server unless this JVM already has one; returns its base URL. */
    public static synchronized String startServer() throws Exception {
        String running = System.getProperty("valbefen.server");
        if (running != null) {
            return running;
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File dir = new File("target/server");
        dir.mkdirs();
        Process server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", String.valueOf(port),
                "--db", new File(dir, "db.sqlite").getPath(), "--outbox", new File(dir, "outbox").getPath(),
                "--uploads", new File(dir, "uploads").getPath())
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = output.readLine()) != null && !line.contains("listening")) {
            System.out.println("server: " + line);
        }
        if (line == null) {
            throw new IllegalStateException("the stand-in server did not start");
        }
        Thread drain = new Thread(() -> {
            try {
                while (output.readLine() != null) {
                    // keeps the server's pipe from filling
                }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        String url = "http://localhost:" + port + "/";
        System.setProperty("valbefen.server", url);
        return url;
    }

    /** The stand-in server's stored state (users, mails, suggestions, ...) as JSON. */
    public static JSONObject serverState() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(startServer() + "test/state").openConnection();
        try (Scanner body = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(body.next());
        }
    }

    /**
     * Registers a new user on the server, so that a test may change its account without touching
     * the seed users; returns its stored row, with the mailed plain password as "plain_password".
     */
    public static JSONObject newUser(String email, String phone) throws Exception {
        startServer();
        MultipartUtility form = new MultipartUtility(ApiUtils.REGISTER, "UTF-8");
        form.addFormField("apiId", ApiUtils.API_ID);
        form.addFormField("from_app", ApiUtils.FROM_APP);
        form.addFormField("fullname", "New Reporter");
        form.addFormField("email", email);
        form.addFormField("contact", phone);
        form.finish();
        JSONObject state = serverState();
        JSONObject user = storedRow("users", "email", email);
        for (int i = 0; i < state.getJSONArray("mails").length(); i++) {
            JSONObject mail = state.getJSONArray("mails").getJSONObject(i);
            if (mail.getString("to_email").equals(email)) {
                user.put("plain_password", mail.getString("password"));
            }
        }
        return user;
    }

    /** The stand-in server's stored row of the table whose key has the value, or null. */
    public static JSONObject storedRow(String table, String key, String value) throws Exception {
        JSONArray rows = serverState().getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Runs the steps while the network drops every request (the device still reports a network):
     * each connection goes to a proxy that closes it at once.
     */
    public static void networkDrops(Runnable steps) throws Exception {
        try (ServerSocket drop = new ServerSocket(0)) {
            Thread closer = new Thread(() -> {
                while (true) {
                    try {
                        drop.accept().close();
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            closer.setDaemon(true);
            closer.start();
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", drop.getLocalPort()));
            ProxySelector normal = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(proxy);
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            try {
                steps.run();
            } finally {
                ProxySelector.setDefault(normal);
            }
        }
    }

    /** Signs in seed user 1 (user@example.com) as LOGIN does; tests only read that account. */
    public static void signIn() {
        new SessionManager(RuntimeEnvironment.getApplication())
                .createLoginSession("1", "user@example.com", "Test User", "9876543210", "2", "");
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent of the screen the activity started last, checking that one was started and its class. */
    public static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the activity just started, with the intent it started it with. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Types the text into the field (an EditText). */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The text the TextView id of the screen shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text the TextView id inside the view shows. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The error the TextInputLayout id shows, or null. */
    public static String error(Activity activity, int id) {
        CharSequence error = ((TextInputLayout) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * The row at this position as the adapter draws it, with its click listeners: bound to a fresh
     * holder, not attached, and the list is not scrolled (so no next page loads; works for lists
     * that are not laid out). See {@link #shownRow} for the row the user scrolls to.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text of view id in every row of the list, each as {@link #row} draws it. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    /** The row at position, scrolled into view as the user would; scrolling may load the next page. */
    public static View shownRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** Taps the date field, sets the date in the picker it opens and confirms it. */
    public static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        await("date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
