package com.valbefen;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valbefen.utils.ApiUtils;
import com.valbefen.utils.MultipartUtility;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in API server of stubs/server, started once per test JVM on a
 * free loopback port with a fresh database (ApiUtils reads its address from the "valbefen.server"
 * setting), and a wait that runs the main looper while the app's background tasks finish.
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
        JSONObject user = null;
        for (int i = 0; i < state.getJSONArray("users").length(); i++) {
            JSONObject row = state.getJSONArray("users").getJSONObject(i);
            if (row.getString("email").equals(email)) {
                user = row;
            }
        }
        for (int i = 0; i < state.getJSONArray("mails").length(); i++) {
            JSONObject mail = state.getJSONArray("mails").getJSONObject(i);
            if (mail.getString("to_email").equals(email)) {
                user.put("plain_password", mail.getString("password"));
            }
        }
        return user;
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
}
