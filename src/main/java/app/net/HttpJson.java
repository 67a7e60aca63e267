/*
 * Performs GET requests and JSON-body POST requests on AsyncTask background threads and passes the
 * parsed JSON object response to a callback from onPostExecute. Both request paths open
 * connections through openConnection, which encodes the URL and sets timeouts and a cache header.
 * Any non-200 status, I/O error or unparseable body reaches the callback as null instead of an
 * exception.
 */
package app.net;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public class HttpJson {
    /**
     * Receives the parsed response or null; it runs from onPostExecute, on the thread AsyncTask
     * delivers results to.
     */
    public static interface JsonCallback {
        void onResult(JSONObject result);
    }

    /**
     * Uses HttpURLConnection's default GET method.
     */
    public static void fetchJson(final String urlString, final JsonCallback callback) {
        new AsyncTask<Void, Void, JSONObject>() {
            protected JSONObject doInBackground(Void... params) {
                HttpURLConnection conn = null;
                try {
                    conn = openConnection(urlString);
                    conn.connect();
                    // Only a 200 status reads the body; any other status falls through to the null
                    // return.
                    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = null;
                        InputStream stream = null;
                        try {
                            stream = conn.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                            StringBuffer responseBuffer = new StringBuffer();
                            String line;
                            // readLine drops line terminators, so the lines are joined with no
                            // separator, which leaves the JSON parse unaffected.
                            while((line = reader.readLine()) != null) {
                                responseBuffer.append(line);
                            }
                            return new JSONObject(responseBuffer.toString());
                        } finally {
                            // The nested finally still closes the stream when closing the reader
                            // throws.
                            try {
                                if(reader != null) {
                                    reader.close();
                                }
                            } finally {
                                if(stream != null) {
                                    stream.close();
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    // failures are reported as a null result
                } finally {
                    // Runs on success, failure and early return, so the connection is released on
                    // every path.
                    if(conn != null) {
                        conn.disconnect();
                    }
                }
                // Reached for a non-200 status or after any caught exception.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                // Callers must handle a null result, which is how every failure is reported.
                callback.onResult(result);
            }
        }.execute();
    }

    static HttpURLConnection openConnection(String urlString) throws IOException {
        // Percent-encodes every character outside the allowed set, so a space becomes %20, while
        // URL delimiters and an existing '%' stay as they are, so already-encoded sequences are
        // not encoded twice.
        urlString = Uri.encode(urlString, "@#&=*+-_.,:!?()/~'%");
        HttpURLConnection conn = (HttpURLConnection)new URL(urlString).openConnection();
        // Connecting fails after 5 seconds and each read after 20 seconds; both failures come back
        // as a null result.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(20000);
        // max-age=0 asks caches to revalidate, so the response is not served stale.
        conn.setRequestProperty("Cache-Control", "max-age=0");
        return conn;
    }

    /**
     * Sends data serialized as one JSON object; a Map that JSONObject cannot convert throws inside
     * the try and is reported as null.
     */
    public static void postJson(final String urlString, final Map data, final JsonCallback callback) {
        new AsyncTask<Void, Void, JSONObject>() {
            protected JSONObject doInBackground(Void... params) {
                HttpURLConnection conn = null;
                try {
                    conn = openConnection(urlString);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    // Needed before getOutputStream, otherwise writing the request body is
                    // refused.
                    conn.setDoOutput(true);

                    OutputStream out = null;
                    BufferedWriter writer = null;
                    try {
                        out = conn.getOutputStream();
                        writer = new BufferedWriter(new OutputStreamWriter(out, "UTF-8"));
                        // The body is written before the response code is read, so it is fully
                        // sent before the status is checked.
                        writer.write(new JSONObject(data).toString());
                        writer.flush();
                    } finally {
                        try {
                            if(writer != null) {
                                writer.close();
                            }
                        } finally {
                            if(out != null) {
                                out.close();
                            }
                        }
                    }

                    conn.connect();
                    // Same rule as in fetchJson: only a 200 response is parsed.
                    if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = null;
                        InputStream in = null;
                        try {
                            in = conn.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                            StringBuffer responseBuffer = new StringBuffer();
                            String line;
                            while((line = reader.readLine()) != null) {
                                responseBuffer.append(line);
                            }
                            return new JSONObject(responseBuffer.toString());
                        } finally {
                            try {
                                if(reader != null) {
                                    reader.close();
                                }
                            } finally {
                                if(in != null) {
                                    in.close();
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    // failures are reported as a null result
                } finally {
                    if(conn != null) {
                        conn.disconnect();
                    }
                }
                // Same null return as in fetchJson for a failed request or a non-200 status.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                callback.onResult(result);
            }
        }.execute();
    }
}
