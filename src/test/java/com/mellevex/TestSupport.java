package com.mellevex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import com.mellevex.east2westsdk.Callback;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import server.GameServer;

/** What the tests share: the server stand-in, waiting for the app's threads, and recording. */
public final class TestSupport {
    /** Starts the game server stand-in unless one already listens on its port. */
    public static void startServer() throws Exception {
        try {
            GameServer.start(GameServer.DEFAULT_CONFIG);
        } catch (BindException e) {
            // one is running already
        }
    }

    /** Does the installer's part: the app carries a signing certificate. */
    public static void signApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature("30820122300d06092a864886f70d01010105")};
    }

    /** A server on a free local port that answers every request with reply; its base URL. */
    public static String serve(String reply) throws Exception {
        return serve(reply, new CountDownLatch(0));
    }

    /** The same, each answer held until hold opens. */
    public static String serve(String reply, CountDownLatch hold) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Runs the main looper, its clock going on, until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> String.valueOf(log.msg).contains(text));
    }

    /** Waits for a dialog other than before, types code (when not null) and presses button. */
    public static AlertDialog answer(AlertDialog before, String code, int button) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (code != null) {
            ((EditText) shadowOf(dialog).getView()).setText(code);
        }
        dialog.getButton(button).performClick();
        return dialog;
    }

    /** Each call as its method name followed by its arguments. */
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    public static Callback.CallbackListener recorder() {
        calls.clear();
        return (Callback.CallbackListener) Proxy.newProxyInstance(Callback.class.getClassLoader(),
                new Class<?>[]{Callback.CallbackListener.class}, (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>(List.of(method.getName()));
                    call.addAll(args == null ? List.of() : Arrays.asList(args));
                    calls.add(call.toArray());
                    return null;
                });
    }

    public static List<Object[]> calls(String method) {
        synchronized (calls) {
            return calls.stream().filter(call -> call[0].equals(method)).toList();
        }
    }
}
