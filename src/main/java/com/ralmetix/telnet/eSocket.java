/*
 * IntentService that, for each intent, opens a TCP socket to the host and port in the intent's
 * data URI and runs a telnet-style login dialogue. It broadcasts a local CONNECTED or DISCONNECTED
 * action with the outcome and then closes the socket. onHandleIntent fills host, port and
 * password. connect opens and configures the socket and its streams, then calls authenticate,
 * which reads through readAvailable and writes through writer. The fields hold per-connection
 * state that each intent overwrites, and IntentService handles intents one at a time on its worker
 * thread.
 */
package com.ralmetix.telnet;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import unnamed.CallbackMessageSource;

public class eSocket extends IntentService implements CallbackMessageSource {
    public static final String TAG = eSocket.class.getSimpleName();
    /**
     * onHandleIntent sets these from the intent's URI; password becomes empty rather than null
     * when the URI has no user-info.
     */
    public String host, password;
    public int port;
    public boolean authenticated = false;
    public boolean connected = false;
    public PrintWriter writer;
    public BufferedReader reader;
    public OutputStream outputStream;
    public InputStream inputStream;
    public Socket socket;
    /**
     * Shared 8192-char buffer that connect uses to drain the stream; it matches the receive buffer
     * size set there.
     */
    public char[] buffer = new char[8192];
    /**
     * Asked for a reply whenever the device keeps prompting. If it is null or throws, the reply
     * stays empty and authentication fails.
     */
    public CallbackMessageSource loginSource;

    /**
     * Constructor
     */
    public eSocket() {
        super("eSocket");
    }

    // method required by the interface CallbackMessageSource
    @Override
    public String getCallbackMessage() {
        return "I've been called back";
    }

    /**
     * Reads the device banner, sends the password when prompted and answers further
     * password or login prompts with the login source's message.
     * <br>A read timeout on the first reads is not treated as a failure.
     *
     * @return boolean - outcome of authentication process
     */
    public boolean authenticate() {
        String inputStr = "";
        String lowerCase;
        try {
            try {
                // Each first read waits one second, because readAvailable returns only what has
                // already arrived and never waits for more.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            inputStr = readAvailable();
        } catch (UnknownHostException e) {
            return false;
        } catch (SocketTimeoutException e) {
        } catch (IOException e) {
            return false;
        }
        lowerCase = inputStr.toLowerCase();
        // The banner must contain this text, compared in lower case, or the host counts as the
        // wrong kind of device.
        if (!lowerCase.contains("example devices") ) { // unit information
            return false;
        }
        // The device expects a carriage return to end each reply.
        String concat = this.password + "\r";
        if (lowerCase.contains("password:")) {
            // With an empty password nothing is sent and the first prompt stays in lowerCase, so
            // the loop below answers it.
            if (this.password.length() > 0) {
                this.writer.write(concat);
                this.writer.flush();
                try {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    inputStr = readAvailable();
                } catch (SocketTimeoutException e) {
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                lowerCase = inputStr.toLowerCase();
            }
            // Each pass sends loginSource's message and reads again without the one-second pause.
            // Here a SocketTimeoutException falls under IOException and fails the login, unlike in
            // the earlier reads.
            while (lowerCase.contains("password:") || lowerCase.contains("login user")) {
                String callbackMessage = "";
                try {
                    callbackMessage = this.loginSource.getCallbackMessage();
                } catch (Exception e) {
                }
                if (callbackMessage.length() <= 0) {
                    return false;
                }
                this.writer.write(callbackMessage.concat("\r"));
                this.writer.flush();
                try {
                    inputStr = readAvailable();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
                lowerCase = inputStr.toLowerCase();
            }
            // After a password prompt, success needs both words in the last text read; otherwise
            // the method returns authenticated's earlier value.
            if (lowerCase.contains("login") && lowerCase.contains("admin")) {
                this.authenticated = true;
            }
            return this.authenticated;
        } else {
            // A banner without a password prompt counts as logged in.
            this.authenticated = true;
            return this.authenticated;
        }
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Attempt to connect to the host
     */
    public boolean connect() {
        // Tries the host string's bytes as a raw address first. getByAddress accepts only 4 or 16
        // bytes, so most names fall through to a DNS lookup, and only a failed lookup stops the
        // connection.
        byte[] bytes = this.host.getBytes();
        try {
            InetAddress.getByAddress(bytes);
        } catch (UnknownHostException addressException) {
            try {
                InetAddress.getByName(this.host);
            } catch (UnknownHostException lookupException) {
                addressException.printStackTrace();
                return false;
            }
        }
        try {
            this.socket = new Socket(this.host, this.port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // The 250 ms read timeout keeps reader.read from blocking forever; the drain loop
            // below ends through SocketTimeoutException.
            this.socket.setSoTimeout(250);
            // Linger 0 makes close reset the connection instead of waiting to send pending data.
            this.socket.setSoLinger(true, 0);
            this.socket.setReceiveBufferSize(8192);
            this.socket.setTcpNoDelay(true);
            this.outputStream = this.socket.getOutputStream();
            this.inputStream = this.socket.getInputStream();
            this.writer = new PrintWriter(this.outputStream);
            this.reader = new BufferedReader(new InputStreamReader(this.inputStream));
            this.connected = authenticate();
            String str = "";
            // Collects whatever the device sends after login until end of stream or until the
            // timeout throws. A reply that still mentions password counts as failure.
            for (int read = this.reader.read(this.buffer, 0, 8192); read > 0; read = this.reader.read(this.buffer, 0, 8192)) {
                str = str.concat(new String(this.buffer, 0, read));
            }
            if (str.contains("password")) {
                return false;
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        } catch (SocketTimeoutException e) {
            // A timeout here is the normal end of the drain, so the result of authenticate is
            // still returned.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return this.connected;
    }

    // reads the characters that are ready without waiting for more
    public String readAvailable() throws IOException {
        this.socket.isClosed();
        this.socket.isConnected();
        this.socket.isOutputShutdown();
        this.socket.isInputShutdown();
        StringBuilder sb = new StringBuilder();
        try {
            // ready() is true only while data can be read without blocking, so the loop stops at
            // the first gap in the stream.
            while (this.reader.ready()) {
                sb.append((char) this.reader.read());
            }
            sb.length();
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            new StringBuilder("read() IO exception").append(e);
            throw e;
        }
        return sb.toString();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // getData must be non-null. A URI without a port gives -1, which new Socket rejects;
        // connect catches that and returns false.
        setHost(intent.getData().getHost());
        this.port = intent.getData().getPort();
        setPassword(intent.getData().getUserInfo() != null ? intent.getData().getUserInfo() : "");
        // Listeners learn the outcome only through these local broadcasts.
        if (!connect()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralmetix.action.DISCONNECTED"));
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.ralmetix.action.CONNECTED"));
        }
        // The check is done with the connection.
        if (this.socket != null) {
            // Closed whatever the outcome, since each intent makes a fresh connection.
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
