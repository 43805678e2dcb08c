/*
 * Runs one SSH shell session at a time for bound clients. Each start command tears down the
 * current session and connects anew on a fresh thread, whose read loop relays everything the host
 * writes to every registered Messenger. Clients reach the service through messenger, whose handler
 * runs on the main looper and hands outgoing packets to the single writer thread. session,
 * channel, toHost and connected are shared between these threads, and a connect thread compares
 * its own session with the field to tell whether it is still the current one.
 */
package com.ralmetix.control;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppStrings;
import unnamed.Strings;

/**
 * The in-app tunnel service: an SSH session to the room controller, started with the host,
 * port, user and password in its start bundle, whose shell channel carries the controller's
 * packets. Clients bind, register their reply Messenger (what=1) and send packets (what=19); the
 * service relays what the controller sends (what=22) and reports the session's state to every
 * registered client: 13 up, 11 connect failed, 14 disconnected, 15 timed out,
 * 16 lost, 21 error, 51 authentication failed, and 20 for a host key not yet known, whose
 * known-hosts line comes back as the command of the next start when the user accepts it.
 */
public class JschShellClient extends Service
{
    /**
     * The map is concurrent because the handler adds and removes clients on the main thread while
     * the connect thread and the writer iterate over it to broadcast.
     */
    public final Map<Messenger, String> clients = new ConcurrentHashMap<Messenger, String>();
    public final Messenger messenger = new Messenger( new IncomingHandler() );
    public Session session;
    public Channel channel;
    public OutputStream toHost;
    /**
     * The field is volatile because the connect thread writes it and the handler reads it when a
     * client registers.
     */
    public volatile boolean connected = false;
    /**
     * All packets are written on this one thread, so they reach the host in the order clients sent
     * them and the main thread never blocks on the network.
     */
    public final ExecutorService writer = Executors.newSingleThreadExecutor();

    public class IncomingHandler extends Handler
    {
        public IncomingHandler()
        {
            super( Looper.getMainLooper() );
        }

        @Override
        public void handleMessage( Message msg )
        {
            Bundle data = msg.getData();
            switch ( msg.what )
            {
                case 1:
                    if ( msg.replyTo == null )
                    {
                        break;
                    }
                    clients.put( msg.replyTo, data.getString( Strings.KEY_CLIENT_ID, "" ) );
                    // A client that registers after the session came up missed the broadcast of
                    // 13, so it is told at once.
                    if ( connected )
                    {
                        reply( msg.replyTo, 13, new Bundle() );
                    }
                    break;
                case 2:
                    if ( msg.replyTo != null )
                    {
                        clients.remove( msg.replyTo );
                    }
                    break;
                case 19:
                    byte[] packet = data.getByteArray( Strings.KEY_PACKET );
                    // The payload comes from KEY_PACKET, or from KEY_DATA when that key is absent;
                    // with neither, send receives null and drops it.
                    send( packet != null ? packet : data.getByteArray( Strings.KEY_DATA ) );
                    break;
                default:
                    super.handleMessage( msg );
            }
        }
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        final Bundle settings = intent != null && intent.getExtras() != null ? intent.getExtras() : new Bundle();
        // Tearing down first means the old session's thread finds itself replaced, so only the new
        // connection reports state.
        disconnect();
        new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                connect( settings );
            }
        }, "JschShellClient" ).start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        disconnect();
        super.onDestroy();
    }

    public void connect( Bundle settings )
    {
        String host = settings.getString( Strings.KEY_HOST );
        String command = settings.getString( Strings.KEY_COMMAND );
        JSch jsch = new JSch();
        Session current = null;
        try
        {
            File knownHosts = new File( getDir( Strings.TRUST_DIR, MODE_PRIVATE ), AppStrings.KnownHostsFileName );
            knownHosts.getParentFile().mkdirs();
            knownHosts.createNewFile();
            // An accepted host key comes back as a known-hosts line: host, key type and key.
            if ( command != null && command.split( " " ).length == 3 )
            {
                try ( FileWriter writer = new FileWriter( knownHosts, true ) )
                {
                    writer.write( command + "\n" );
                }
            }
            jsch.setKnownHosts( knownHosts.getPath() );
            current = session = jsch.getSession( settings.getString( Strings.KEY_USER ), host, settings.getInt( Strings.KEY_PORT ) );
            session.setPassword( settings.getString( Strings.KEY_PASSWORD ) );
            // With strict checking, a host whose key is not in the file is refused, and the catch
            // below then offers that key to the clients as 20.
            session.setConfig( AppStrings.StrictHostKeyCheckingOption, "yes" );
            // Both connects wait at most 10000 ms; a timeout surfaces as a JSchException and
            // becomes 15 if its message mentions a timeout.
            session.connect( 10000 );
            channel = session.openChannel( AppStrings.ShellValue );
            InputStream fromHost = channel.getInputStream();
            toHost = channel.getOutputStream();
            channel.connect( 10000 );
            connected = true;
            broadcast( 13, new Bundle() );

            byte[] buffer = new byte[8192];
            int count;
            // read blocks until the host writes; -1 at end of stream ends the loop, and an
            // IOException goes to the catch. Each chunk is whatever one read returned, up to 8192
            // bytes, so 20000 bytes arrive as at least three broadcasts.
            while ( ( count = fromHost.read( buffer ) ) >= 0 )
            {
                Bundle data = new Bundle();
                // The bytes are decoded with the platform's default charset, and the same text is
                // stored under all three keys.
                String text = new String( buffer, 0, count );
                data.putString( Strings.KEY_PACKET, text );
                data.putString( Strings.KEY_DATA, text );
                data.putString( Strings.EXTRA_MESSAGE, text );
                broadcast( 22, data );
            }
            // A session that a newer start replaced ends quietly: its clients are the new one's.
            if ( session == current )
            {
                broadcast( 14, new Bundle() );
            }
        }
        catch ( JSchException e )
        {
            // String.valueOf turns a null message into "null", so the checks below never see null.
            String message = String.valueOf( e.getMessage() );
            HostKey key = current != null ? current.getHostKey() : null;
            // The checks run in this order: unknown host key, then authentication, then timeout;
            // any other failure is 21 once connected and 11 before.
            if ( message.startsWith( AppStrings.RejectHostKeyMessage ) && key != null )
            {
                Bundle data = new Bundle();
                // Host, type and key are joined by spaces into the three-part line that connect
                // appends to the known-hosts file when it comes back as the command.
                data.putString( Strings.EXTRA_HOST_KEY_TOKEN, key.getHost() + " " + key.getType() + " " + key.getKey() );
                data.putString( Strings.EXTRA_FINGERPRINT, key.getFingerPrint( jsch ) );
                broadcast( 20, data );
            }
            else if ( message.contains( "Auth" ) )
            {
                broadcast( 51, new Bundle() );
            }
            else if ( message.contains( "timeout" ) || message.contains( "timed out" ) )
            {
                broadcast( 15, new Bundle() );
            }
            else if ( connected )
            {
                broadcast( 21, new Bundle() );
            }
            else
            {
                broadcast( 11, new Bundle() );
            }
        }
        catch ( IOException e )
        {
            if ( session == current )
            {
                broadcast( 16, new Bundle() );
            }
        }
        finally
        {
            // Only the current session tears the connection down; if a replaced one did, it would
            // close its successor.
            if ( session == current )
            {
                disconnect();
            }
        }
    }

    public void send( byte[] packet )
    {
        // toHost is read once into a local, so a disconnect that clears the field in between
        // cannot make it null after the check.
        final OutputStream out = toHost;
        if ( packet == null || out == null )
        {
            return;
        }
        final byte[] bytes = packet;
        // One writer, in order: the channel's stream takes one packet at a time.
        writer.execute( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    out.write( bytes );
                    out.flush();
                }
                catch ( IOException e )
                {
                    // A failed write is reported to every client as 16, the same code the read
                    // loop uses for a lost connection.
                    broadcast( 16, new Bundle() );
                }
            }
        } );
    }

    /**
     * Closes the channel and the session; a session that a newer start replaced ends quietly.
     */
    public synchronized void disconnect()
    {
        // The method is synchronized because the main thread and the connect thread both call it.
        // connected and toHost are cleared first so that new sends and late registrations stop
        // treating the channel as live.
        connected = false;
        toHost = null;
        // The session is let go first: its reader, ending as the channel closes, then sees that
        // it was replaced.
        Session closing = session;
        session = null;
        if ( channel != null )
        {
            channel.disconnect();
            channel = null;
        }
        if ( closing != null )
        {
            closing.disconnect();
        }
    }

    public void broadcast( int what, Bundle data )
    {
        for ( Messenger client : clients.keySet() )
        {
            // Each client gets its own copy, because reply writes that client's id into the bundle
            // it sends.
            reply( client, what, new Bundle( data ) );
        }
    }

    public void reply( Messenger client, int what, Bundle data )
    {
        Message msg = Message.obtain( null, what );
        data.putString( Strings.KEY_CLIENT_ID, clients.get( client ) );
        msg.setData( data );
        try
        {
            client.send( msg );
        }
        catch ( RemoteException e )
        {
            // A client whose process has gone away is dropped so later broadcasts skip it;
            // ConcurrentHashMap allows this removal while broadcast is iterating.
            clients.remove( client );
        }
    }
}
