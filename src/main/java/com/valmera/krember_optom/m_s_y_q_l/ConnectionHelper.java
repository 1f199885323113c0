/*
 * Opens an HTTP connection with fixed time limits and connects it before handing it back.
 */
package com.valmera.krember_optom.m_s_y_q_l;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the plain-text GET connections that Reg_oyna.fetchText reads. */
public class ConnectionHelper {

    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting fails after 15 s and a stalled read after 30 s, each with a timeout
        // IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.connect();
        return connection;
    }
}
