/*
 * Static HTTP helpers over HttpURLConnection that send POST, GET and DELETE requests and return
 * the outcome as an int status. Each method opens a connection, applies the shared timeouts and
 * close header from initializeDefaults, does its I/O, then disconnects in finally. Exceptions
 * never reach the caller: they are logged and mapped to HTTP-like codes (408 timeout, 400 bad URL
 * or protocol, 503 refused connection, 500 other I/O or any other exception). Callers therefore
 * check only the status. The host/port forms build an http URL from their parts, and reply bodies
 * go into a caller's stream or APIReply.
 */
package com.lansator.inthincapilib;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class APIClient {
    /**
     * Called right after openConnection and before any body is written or connect is called,
     * because timeouts and request properties must be set before the connection opens. Connect
     * waits up to 5 s and each read up to 30 s, and "Connection: Close" asks the server not to
     * keep the socket alive.
     */
    private static void initializeDefaults(HttpURLConnection httpCon) {
        httpCon.setConnectTimeout(5000);
        httpCon.setReadTimeout(30000);
        httpCon.setRequestProperty("Connection", "Close");
    }

    /**
     * Streams body into a POST and returns the response code without reading the response body. A
     * negative body_length leaves streaming mode unset, so the connection buffers the whole body
     * before sending. A value of 0 or more must equal the number of bytes copyFile writes, or the
     * write or close fails and the error is mapped to a status.
     */
    public static int serverPost(final String TAG, String path, InputStream body, int body_length, String content_type) {
        HttpURLConnection httpCon = null;
        int status;
        OutputStream os;

        try {
            URL url = new URL(path);
            httpCon = (HttpURLConnection) url.openConnection();
            initializeDefaults(httpCon);

            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            if (body_length >= 0)
                httpCon.setFixedLengthStreamingMode(body_length);
            httpCon.setRequestProperty("Content-type", content_type);

            os = new BufferedOutputStream(httpCon.getOutputStream());

            APIUtil.copyFile(body, os);
            // Closing the buffered stream flushes the last bytes and ends the request body;
            // getResponseCode must come after it.
            os.close();

            status = httpCon.getResponseCode();
        } catch (SocketTimeoutException e) {
            Log.e(TAG, String.format("serverPost: %s: %s", path, e.getLocalizedMessage()));
            status = 408;
        } catch (MalformedURLException e) {
            Log.e(TAG, String.format("serverPost: %s: %s", path, e.getLocalizedMessage()));
            status = 400;
        } catch (ProtocolException e) {
            Log.e(TAG, String.format("serverPost: Protocol failed: %s", e.getLocalizedMessage()));
            status = 400;
        } catch (ConnectException e) {
            Log.e(TAG, String.format("serverPost: Connection: failed, %s", e.getLocalizedMessage()));
            // A refused or unreachable connection is treated as the service being unavailable.
            status = 503;
        } catch (IOException e) {
            Log.e(TAG, String.format("serverPost: IO failed: path=%s, err=%s", path, e.getLocalizedMessage()));
            status = 500;
        } catch (Exception e) {
            // This also catches runtime errors, such as a ClassCastException when the URL scheme
            // does not yield an HttpURLConnection, so the method still returns a code.
            Log.e(TAG, String.format("serverPost: exception: path=%s, err=%s", path, e.getLocalizedMessage()));
            status = 500;
            e.printStackTrace();
        } finally {
            // httpCon is still null when new URL or openConnection throws, which is why it is
            // checked.
            if (httpCon != null)
                httpCon.disconnect();
        }
        return status;
    }

    /**
     * Works like the stream form, but the length always comes from the array, so fixed-length mode
     * is always set. A null body throws NullPointerException at body.length, which is reported as
     * 500.
     */
    public static int serverPost(final String TAG, String path, byte[] body, String content_type) {
        HttpURLConnection httpCon = null;
        int status;
        OutputStream os;

        try {
            URL url = new URL(path);
            httpCon = (HttpURLConnection) url.openConnection();
            initializeDefaults(httpCon);

            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            httpCon.setFixedLengthStreamingMode(body.length);
            httpCon.setRequestProperty("Content-type", content_type);
            os = new BufferedOutputStream(httpCon.getOutputStream());
            os.write(body);
            os.close();

            status = httpCon.getResponseCode();
        } catch (SocketTimeoutException e) {
            Log.e(TAG, String.format("serverPost: %s: %s", path, e.getLocalizedMessage()));
            status = 408;
        } catch (MalformedURLException e) {
            Log.e(TAG, String.format("serverPost: %s: %s", path, e.getLocalizedMessage()));
            status = 400;
        } catch (ProtocolException e) {
            Log.e(TAG, String.format("serverPost: Protocol failed: %s", e.getLocalizedMessage()));
            status = 400;
        } catch (ConnectException e) {
            Log.e(TAG, String.format("serverPost: Connection: failed, %s", e.getLocalizedMessage()));
            status = 503;
        } catch (IOException e) {
            Log.e(TAG, String.format("serverPost: IO failed: path=%s, err=%s", path, e.getLocalizedMessage()));
            status = 500;
        } catch (Exception e) {
            Log.e(TAG, String.format("serverPost: exception: path=%s, err=%s", path, e.getLocalizedMessage()));
            status = 500;
            e.printStackTrace();
        } finally {
            if (httpCon != null)
                httpCon.disconnect();
        }
        return status;
    }

    public static int serverPostWithReply(final String TAG, String host, int port, String path, String dataString,
                                          OutputStream reply) {
        HttpURLConnection httpCon = null;
        int status;
        String req = String.format("http://%s:%d%s", host, port, path);

        byte[] body;
        OutputStream os;

        try {
            // The byte length, not the character count, sets the fixed length. For example, "é" is
            // one character but two UTF-8 bytes. getBytes with a charset name declares
            // UnsupportedEncodingException, which is handled by the first catch.
            body = dataString.getBytes("UTF-8");

            URL url = new URL(req);
            httpCon = (HttpURLConnection) url.openConnection();
            initializeDefaults(httpCon);

            httpCon.setDoOutput(true);
            httpCon.setDoInput(true);
            httpCon.setFixedLengthStreamingMode(body.length);
            httpCon.setRequestProperty("Content-type", "application/json");
            os = new BufferedOutputStream(httpCon.getOutputStream());
            os.write(body);
            os.close();

            status = httpCon.getResponseCode();
            // Other success codes, such as 204, skip reading the body and leave reply as it was.
            if (status == 201 || status == 200) {
                InputStream in = new BufferedInputStream(httpCon.getInputStream());
                APIUtil.copyFile(in, reply);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, String.format("serverPost: %s: %s", path, e.getLocalizedMessage()));
            status = 400;
        } catch (SocketTimeoutException e) {
            Log.e(TAG, String.format("serverPost: %s: %s", path, e.getLocalizedMessage()));
            status = 408;
        } catch (MalformedURLException e) {
            Log.e(TAG, String.format("serverPost: %s: %s", path, e.getLocalizedMessage()));
            status = 400;
        } catch (ProtocolException e) {
            Log.e(TAG, String.format("serverPost: Protocol failed: %s", e.getLocalizedMessage()));
            status = 400;
        } catch (ConnectException e) {
            Log.e(TAG, String.format("serverPost: Connection: failed, %s", e.getLocalizedMessage()));
            status = 503;
        } catch (IOException e) {
            Log.e(TAG, String.format("serverPost: IO failed: path=%s, err=%s", path, e.getLocalizedMessage()));
            status = 500;
        } catch (Exception e) {
            Log.e(TAG, String.format("serverPost: exception: path=%s, err=%s", path, e.getLocalizedMessage()));
            status = 500;
            e.printStackTrace();
        } finally {
            if (httpCon != null)
                httpCon.disconnect();
        }
        return status;
    }

    public static int serverPost(final String TAG, String host, int port, String path, String dataString) {
        String req = String.format("http://%s:%d%s", host, port, path);

        int status;

        try {
            byte[] body = dataString.getBytes("UTF-8");
            status = serverPost(TAG, req, body, "application/json");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unsupported encoding");
            status = 400;
        }
        return status;
    }

    /**
     * Same as the host/port form, but req is already a full URL.
     */
    public static int serverPostPath(final String TAG, String req, String dataString) {
        int status;

        try {
            byte[] body = dataString.getBytes("UTF-8");
            status = serverPost(TAG, req, body, "application/json");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Unsupported encoding");
            status = 400;
        }
        return status;
    }

    public static int serverGet(final String TAG, String host, int port, String path, APIReply reply) {
        HttpURLConnection httpCon = null;
        int status;
        int n;
        byte[] buf = new byte[512];

        try {
            URL url = new URL(String.format("http://%s:%d%s", host, port, path));
            httpCon = (HttpURLConnection) url.openConnection();
            initializeDefaults(httpCon);

            httpCon.setDoInput(true);
            httpCon.connect();

            status = httpCon.getResponseCode();
            if (status == 200) {
                InputStream in = new BufferedInputStream(httpCon.getInputStream());

                ByteArrayOutputStream os = new ByteArrayOutputStream();

                // n starts at 1 only so the loop is entered. read returns -1 at end of stream, and
                // with a non-empty buffer it blocks instead of returning 0. For example, a
                // 1200-byte body could arrive as reads of 512, 512 and 176 bytes, then -1.
                n = 1;
                while (n > 0) {
                    n = in.read(buf, 0, buf.length);
                    if (n > 0)
                        os.write(buf, 0, n);
                }

                // getContentType is null when the server sends no Content-Type header, so
                // reply.content can be set while reply.contentType is null.
                reply.contentType = httpCon.getContentType();
                reply.content = os.toByteArray();
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, String.format("serverGet: %s: %s", path, e.getLocalizedMessage()));
            status = 408;
        } catch (MalformedURLException e) {
            Log.e(TAG, String.format("serverGet: %s: %s", path, e.getLocalizedMessage()));
            status = 400;
        } catch (ProtocolException e) {
            Log.e(TAG, String.format("serverGet: Protocol failed: %s", e.getLocalizedMessage()));
            status = 400;
        } catch (ConnectException e) {
            Log.e(TAG, String.format("serverGet: Connection: failed, %s", e.getLocalizedMessage()));
            status = 503;
        } catch (IOException e) {
            Log.e(TAG, String.format("serverGet: IO failed: path=%s, err=%s", path, e.getLocalizedMessage()));
            status = 500;
        } catch (Exception e) {
            Log.e(TAG, String.format("serverGet: exception: path=%s, err=%s", path, e.getLocalizedMessage()));
            status = 500;
            e.printStackTrace();
        } finally {
            if (httpCon != null)
                httpCon.disconnect();
        }
        return status;
    }

    /**
     * GETs a full URL and copies the body into the caller's stream only on 200; for any other code
     * nothing is written to body.
     */
    public static int serverGet(final String TAG, String req, OutputStream body) {
        HttpURLConnection httpCon = null;
        int status;

        try {
            URL url = new URL(req);
            httpCon = (HttpURLConnection) url.openConnection();
            initializeDefaults(httpCon);

            httpCon.setDoInput(true);
            httpCon.connect();

            status = httpCon.getResponseCode();
            if (status == 200) {
                InputStream in = new BufferedInputStream(httpCon.getInputStream());
                APIUtil.copyFile(in, body);
            }
        } catch (SocketTimeoutException e) {
            Log.e(TAG, String.format("serverGet: %s: %s", req, e.getLocalizedMessage()));
            status = 408;
        } catch (MalformedURLException e) {
            Log.e(TAG, String.format("serverGet: %s: %s", req, e.getLocalizedMessage()));
            status = 400;
        } catch (ProtocolException e) {
            Log.e(TAG, String.format("serverGet: Protocol failed: %s", e.getLocalizedMessage()));
            status = 400;
        } catch (ConnectException e) {
            Log.e(TAG, String.format("serverGet: Connection: failed, %s", e.getLocalizedMessage()));
            status = 503;
        } catch (IOException e) {
            Log.e(TAG, String.format("serverGet: IO failed: path=%s, err=%s", req, e.getLocalizedMessage()));
            status = 500;
        } catch (Exception e) {
            Log.e(TAG, String.format("serverGet: exception: path=%s, err=%s", req, e.getLocalizedMessage()));
            status = 500;
            e.printStackTrace();
        } finally {
            if (httpCon != null)
                httpCon.disconnect();
        }
        return status;
    }

    /**
     * Sends DELETE to a full URL and returns the code without reading any response body.
     */
    public static int serverDelete(final String TAG, String src) {
        HttpURLConnection httpCon = null;
        int status;

        try {
            URL url = new URL(src);
            httpCon = (HttpURLConnection) url.openConnection();
            initializeDefaults(httpCon);

            httpCon.setDoInput(true);
            // No request body is sent, so output stays off; setRequestMethod must run before
            // connect, because the method cannot be changed once connected.
            httpCon.setDoOutput(false);
            httpCon.setRequestMethod("DELETE");
            httpCon.connect();

            status = httpCon.getResponseCode();
        } catch (SocketTimeoutException e) {
            Log.e(TAG, String.format("serverPost: %s: %s", src, e.getLocalizedMessage()));
            status = 408;
        } catch (MalformedURLException e) {
            Log.e(TAG, String.format("serverPost: %s: %s", src, e.getLocalizedMessage()));
            status = 400;
        } catch (ProtocolException e) {
            Log.e(TAG, String.format("serverPost: Protocol failed: %s", e.getLocalizedMessage()));
            status = 400;
        } catch (ConnectException e) {
            Log.e(TAG, String.format("serverPost: Connection: failed, %s", e.getLocalizedMessage()));
            status = 503;
        } catch (IOException e) {
            Log.e(TAG, String.format("serverPost: IO failed: path=%s, err=%s", src, e.getLocalizedMessage()));
            status = 500;
        } catch (Exception e) {
            Log.e(TAG, String.format("serverPost: exception: path=%s, err=%s", src, e.getLocalizedMessage()));
            status = 500;
            e.printStackTrace();
        } finally {
            if (httpCon != null)
                httpCon.disconnect();
        }
        return status;
    }

    /**
     * Logs at info level only when show_results is true. The reply line is skipped for null or
     * empty content, and new String decodes with the platform default charset, which is UTF-8 on
     * Android.
     */
    public static void printResults(final String TAG, boolean show_results, String path, APIReply reply, int status) {
        if (show_results) {
            Log.i(TAG, "path: " + path);
            if (reply.content != null && reply.content.length != 0)
                Log.i(TAG, "reply: " + new String(reply.content));
            Log.i(TAG, "status: " + status);
        }
    }
}
