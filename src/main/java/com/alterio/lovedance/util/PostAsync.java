/*
 * A one-shot background POST. The caller sets the address and body, then runs execute.
 * doInBackground sends the body as UTF-8 form data, reads the whole reply into memory and returns
 * it as UTF-8 text. An IOException comes out wrapped in a RuntimeException, which AsyncTask.get
 * rethrows inside an ExecutionException.
 */
package com.alterio.lovedance.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs setPostData's text as a form to setUri's address; execute().get() gives the answer's body
 * and throws when the connection fails or the server answers with an HTTP error.
 */
public class PostAsync extends AsyncTask<Void, Void, String> {

    private String uri;
    private String postData;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            // postData must be set before execute, because a null body throws a
            // NullPointerException here, and the IOException catch does not take it.
            out.write(postData.getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies 1 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            conn.disconnect();
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
