/*
 * Checks Post against a loopback HttpServer that records each request as its method plus raw query
 * and answers with the status and body the test last set. post() wires the three callbacks to
 * append to events. awaitEvents pumps the main looper until the expected number of events has
 * arrived, since callbacks show up only once queued main-looper work runs. Each test gets a new
 * server on a free port and a new activity to host the dialogs.
 */
package com.ixlerio.cleaner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * requests is filled on the server's handler thread while the test thread reads it, so both
     * lists use a thread-safe type.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;
    private Activity activity;
    /**
     * The handler reads status and body on every request, so a test sets them before sending to
     * shape the next response.
     */
    private int status = 200;
    private String body = "line1\nline2";

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, which is how the empty-body case
            // is served.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The URL ends in "?", so the "&name=value" pairs that Post appends form the query
        // recorded in requests.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/?";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Post post() {
        return new Post(activity)
                .onStart(() -> events.add("start"))
                .onSuccess(result -> events.add("success " + result))
                .onError(result -> events.add("error " + result));
    }

    /** Runs the main looper until the callbacks have reported {@code count} events in all. */
    private void awaitEvents(int count) throws InterruptedException {
        // Waits up to 1000 × 10 ms, about 10 s; on a timeout the assertion message lists the
        // events that did arrive.
        for (int i = 0; i < 1000 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(events.toString(), count, events.size());
    }

    @Test
    public void sendPostsEncodedParamsAndDeliversTheBody() throws Exception {
        // Form encoding turns "a b&c" into a+b%26c and the int 5 into "5", and the parameters keep
        // their argument order.
        post().send(url, "name", "a b&c", "n", 5);
        awaitEvents(2);
        post().setUrl(url).setParams("x", 1).addParam("y", "ñ").send();
        awaitEvents(4);

        // The two-line body arrives as "line1line2", with its line break dropped.
        assertEquals("[start, success line1line2, start, success line1line2]", events.toString());
        assertEquals("[POST &name=a+b%26c&n=5, POST &x=1&y=%C3%B1]", requests.toString());
    }

    @Test
    public void loadingDialogShowsWhileTheRequestRunsAndIsDismissedAfter() throws Exception {
        // The dialog is already up when send returns, before the looper has been pumped.
        post().setLoading("Espere").send(url);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Espere", shadowOf(dialog).getMessage().toString());

        awaitEvents(2);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void httpErrorShowsErrorDialogWhoseRetrySendsTheSameRequest() throws Exception {
        status = 500;
        post().setError("Sin red").send(url, "k", "v");
        awaitEvents(2);
        // A 500 status reaches onError with a null result in the message.
        assertEquals("error Retorno error, resultado: null", events.get(1));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error al procesar", shadowOf(dialog).getTitle().toString());
        assertEquals("Sin red", shadowOf(dialog).getMessage().toString());

        // The positive button resends the same POST. The negative button further down only
        // dismisses, so the request count stays at 2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitEvents(4);
        assertEquals("[POST &k=v, POST &k=v]", requests.toString());

        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertEquals(2, requests.size());
    }

    @Test
    public void refusedConnectionAndEmptyBodyReachOnError() throws Exception {
        // A 200 with an empty body is reported the same way as an HTTP error.
        body = "";
        post().send(url);
        awaitEvents(2);
        assertEquals("[start, error Retorno error, resultado: null]", events.toString());

        // With the server stopped the connection is refused; setError() without a message still
        // shows the error dialog.
        server.stop(0);
        post().setError().send(url);
        awaitEvents(4);
        assertEquals("error Retorno error, resultado: null", events.get(3));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void staticCallsFetchABodyAndEncodeValues() {
        assertEquals("line1line2", Post.getUrlContent(url));
        // In UTF-8, á becomes %C3%A1, a space becomes +, & becomes %26 and = becomes %3D.
        assertEquals("%C3%A1+%26%3D", Post.paramEncode("á &="));

        // A 404 gives null instead of a body.
        status = 404;
        assertNull(Post.getUrlContent(url));
    }
}
