/*
 * Sends an HTTP request to a URL built from a base address plus accumulated "&key=value" pairs,
 * configured through chained setters and started with send. The request runs in a private
 * AsyncTask: the UI-thread hooks show an optional progress dialog and fire the start callback, the
 * background step calls getUrlContent, and the result step dismisses the dialog and routes to the
 * success or error callback. A null result counts as failure and can raise a dialog whose retry
 * button starts a new task with the same URL and parameters.
 */
package com.ixlerio.cleaner.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Post {
    // PROPIEDADES
    // -----------------------------------------------------------
    private static final String TAG = "ACSPost";
    /**
     * Context on which both the progress dialog and the error dialog are built.
     */
    private Context ctx;
    private String mUrl;

    private boolean mLoadingShow = false;
    private String mLoadingText = "Cargando...";

    private boolean mErrorShow = false;
    private String mErrorText = "No se ha podido procesar la solicitud";

    /**
     * Accumulates "&key=value" pairs and is appended verbatim after mUrl; nothing clears it, so
     * each further setParams or send call adds more pairs to the earlier ones.
     */
    private String mParams = "";

    private OnStart mOnStart;
    private OnSuccess mOnSuccess;
    private OnError mOnError;


    // CONSTRUCTOR
    // -----------------------------------------------------------
    public Post(Context ctx) {
        this.ctx = ctx;
    }

    // UTILS
    // -----------------------------------------------------------

    public Post setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * Reads args as alternating key/value items; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key, and a null item throws on toString. Example:
     * ("id", 5, "q", "a b") appends "&id=5&q=a+b".
     */
    public Post setParams(Object... args) {
        for (int i = 0; i < args.length; i += 2)
            addParam(args[i].toString(), args[i + 1]);
        return this;
    }

    public Post addParam(String key, Object param) {
        mParams += "&";
        mParams += key;
        mParams += "=";
        // Only the value is URL-encoded; the key is inserted as given.
        mParams += paramEncode(param.toString());

        return this;
    }

    public Post setLoading() {
        this.mLoadingShow = true;
        return this;
    }

    public Post setLoading(String text) {
        this.mLoadingShow = true;
        this.mLoadingText = text;
        return this;
    }

    public Post setError() {
        this.mErrorShow = true;
        return this;
    }

    public Post setError(String text) {
        this.mErrorShow = true;
        this.mErrorText = text;
        return this;
    }

    public Post onStart(OnStart onStart) {
        mOnStart = onStart;
        return this;
    }

    public Post onSuccess(OnSuccess onSuccess) {
        mOnSuccess = onSuccess;
        return this;
    }

    public Post onError(OnError onError) {
        mOnError = onError;
        return this;
    }


    // EJECUTAR
    // -----------------------------------------------------------

    /**
     * @param args "name", "value", "name", "value"... (y asi, todos los que se ocupen)
     */
    public void send(String url, Object... args) {
        // Parameters are added on top of any already set on this instance, not in place of them.
        setUrl(url);
        setParams(args);
        _execute();
    }

    public void send() {
        _execute();
    }

    /**
     * A new task is created on every call because an AsyncTask instance can be executed only once;
     * this is what lets the retry button run again.
     */
    private void _execute() {
        (new DownloadTask()).execute();
    }


    // TASK
    // -----------------------------------------------------------
    private class DownloadTask extends AsyncTask<Void, Void, String> {
        /**
         * Stays null when loading is off; every use is guarded by mLoadingShow.
         */
        ProgressDialog dialog;

        // CONSTRUCTOR
        DownloadTask() {
            // ProgressDialog.show builds and displays an indeterminate dialog at construction
            // time, on whichever thread called _execute.
            if (mLoadingShow)
                dialog = ProgressDialog.show(ctx, "", mLoadingText, true);
        }

        // EVENTS
        @Override
        protected void onPreExecute() {
            Log.i(TAG, "Post => mUrl: " + mUrl + mParams);

            if (mLoadingShow)
                dialog.show();

            if (mOnStart != null)
                mOnStart.start();
        }

        @Override
        protected String doInBackground(Void... params) {
            // The only step that runs off the UI thread and the only place the network is used.
            return getUrlContent(mUrl + mParams);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "Post Result: " + result);

            if (mLoadingShow)
                dialog.dismiss();

            // Null stands for both an IOException and an empty response body, since getUrlContent
            // maps both to null.
            if (result == null) {
                if (mErrorShow) {
                    //noinspection ConstantConditions
                    new AlertDialog.Builder(ctx)
                            .setTitle("Error al procesar")
                            .setMessage(mErrorText)
                            .setPositiveButton("Reintentar", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retries with the same URL, parameters and callbacks through
                                    // a fresh task.
                                    _execute();
                                }
                            })
                            .setNegativeButton("Cancelar", null)
                            .show();
                }

                // Because result is null on this branch, the message passed always ends in "null".
                if (mOnError != null)
                    mOnError.error("Retorno error, resultado: " + result);
            } else {
                if (mOnSuccess != null)
                    mOnSuccess.success(result);
            }
        }
    }


// STATIC
// -----------------------------------------------------------

    public static String getUrlContent(String urlWeb) {

        // Lines are appended here; text read before an exception stays in it.
        String result = new String();
        try {
            URL url = new URL(urlWeb);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            // With doOutput set, HttpURLConnection sends a POST. The output stream is closed
            // without writing, so the body is empty and parameters travel only in the URL.
            conn.setDoOutput(true);

            PrintWriter out = new PrintWriter(conn.getOutputStream());
            out.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            try {
                String inputLine;
                // readLine strips line terminators, so a multi-line response comes back joined
                // with no separators.
                while ((inputLine = in.readLine()) != null)
                    result = result.concat(inputLine);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            // The exception is swallowed; if it happens partway through reading, the partial text
            // read so far is still returned as a non-null result.
            Log.e(TAG, "Error Post: " + e.getMessage());
            e.printStackTrace();
        }

        // Maps an empty body and a failed connection alike to null.
        if (result.length() == 0)
            result = null;

        return result;
    }

    public static String paramEncode(String param) {
        String result = "";

        try {
            // On failure the empty string is returned, so the pair becomes "key=" with no value.
            result = URLEncoder.encode(param, "utf8");
        } catch (Exception ignored) {}

        return result;
    }

    // INTERFACES
    // -----------------------------------------------------------
    public interface OnStart {
        void start();
    }

    public interface OnSuccess {
        void success(String result);
    }

    public interface OnError {
        void error(String result);
    }
}
