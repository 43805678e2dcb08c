package stubs;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a room controller's SSH end, for trying and testing the panel's sessions. It
 * listens on 127.0.0.1, accepts the password login in its settings (ssh.properties in its data
 * folder) and speaks the controller protocol on the shell channel: frames of a head, five hex
 * address fields and the payload length, JSON, and a tail. It answers a device session's first
 * status report with a request to identify and later ones, once it has identified, with the
 * device's status (its settings' "status", "OK" when the panel device is online), the identify
 * with its name (which grants no link licence), the device's status and the synchronisation of
 * the panel's state (the levels it holds), and each SWITCH, STEP and LEVEL command with the
 * feedback for that channel. It calls the panel's remote-service client until it shakes hands,
 * then sends it its notifications. A request for a link licence is refused. A test can send
 * feedback of the controller's own with feedback().
 */
public class ControllerSshServer
{
    public static final Pattern FRAME = Pattern.compile( "fD220000([0-9A-F]{8})([0-9A-F]{4})([0-9A-F]{4})([0-9A-F]{8})([0-9A-F]{4})([0-9A-F]{4})" );

    public final File folder;
    public final Properties settings = new Properties();
    public final Map<Integer, Integer> levels = new ConcurrentHashMap<Integer, Integer>();
    public final StringBuilder received = new StringBuilder();
    public final List<Shell> shells = new CopyOnWriteArrayList<Shell>();
    public volatile boolean silent = false;
    public SshServer server;

    public ControllerSshServer( File folder ) throws IOException
    {
        this.folder = folder;
        try ( InputStream in = new FileInputStream( new File( folder, "ssh.properties" ) ) )
        {
            settings.load( in );
        }
    }

    /**
     * Starts on the given port; 0 takes a free one.
     */
    public int start( int port ) throws IOException
    {
        server = SshServer.setUpDefaultServer();
        server.setHost( "127.0.0.1" );
        server.setPort( port );
        server.setKeyPairProvider( new SimpleGeneratorHostKeyProvider( new File( folder, settings.getProperty( "hostKey" ) ).toPath() ) );
        server.setPasswordAuthenticator( ( user, password, session ) ->
                user.equals( settings.getProperty( "user" ) ) && password.equals( settings.getProperty( "password" ) ) );
        server.setShellFactory( channel ->
        {
            Shell shell = new Shell();
            shells.add( shell );
            return shell;
        } );
        server.start();
        return server.getPort();
    }

    public int start() throws IOException
    {
        return start( Integer.parseInt( settings.getProperty( "port" ) ) );
    }

    public void stop() throws IOException
    {
        server.stop( true );
    }

    public int remote( String name )
    {
        return Integer.parseInt( settings.getProperty( "remote." + name ) );
    }

    /**
     * Feedback of the controller's own, as when a channel changes on its side: sent to each panel
     * device session that has identified.
     */
    public void feedback( String action, JSONObject value ) throws JSONException
    {
        for ( Shell shell : shells )
        {
            if ( shell.panelAddress != null )
            {
                shell.sendFeedback( shell.panelAddress, action, value );
            }
        }
    }

    public static byte[] frame( int[] fields, String json )
    {
        byte[] payload = json.getBytes( StandardCharsets.UTF_8 );
        String head = String.format( "fD220000%08X%04X%04X%08X%04X%04X", fields[0], fields[1] & 0xFFFF, fields[2] & 0xFFFF,
                fields[3], fields[4] & 0xFFFF, payload.length );
        return ( head + json + "fE" ).getBytes( StandardCharsets.UTF_8 );
    }

    /**
     * One shell channel: a session of the controller protocol.
     */
    public class Shell implements Command, Runnable
    {
        public InputStream in;
        public OutputStream out;
        public ExitCallback exit;
        public volatile boolean handshaken = false;
        public volatile boolean connected = false;
        public volatile boolean open = true;
        public volatile int[] panelAddress;

        @Override public void setInputStream( InputStream in ) { this.in = in; }
        @Override public void setOutputStream( OutputStream out ) { this.out = out; }
        @Override public void setErrorStream( OutputStream err ) { }
        @Override public void setExitCallback( ExitCallback exit ) { this.exit = exit; }

        @Override
        public void start( ChannelSession channel, Environment env )
        {
            new Thread( this, "controller-shell" ).start();
            new Thread( this::callRemote, "controller-remote" ).start();
        }

        @Override
        public void destroy( ChannelSession channel )
        {
            open = false;
            shells.remove( this );
        }

        /** Calls the remote-service client every second until it shakes hands. */
        public void callRemote()
        {
            int[] address = { remote( "owner" ), remote( "session" ), remote( "group" ), remote( "class" ), remote( "sub" ) };
            while ( open && !handshaken )
            {
                send( address, "[{\"action\":\"/gm/handshake/request\"}]" );
                try { Thread.sleep( 1000 ); } catch ( InterruptedException e ) { return; }
            }
        }

        public synchronized void send( int[] address, String json )
        {
            if ( silent )
            {
                return;
            }
            try
            {
                out.write( frame( address, json ) );
                out.flush();
            }
            catch ( IOException e )
            {
                open = false;
            }
        }

        @Override
        public void run()
        {
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try
            {
                int count;
                while ( ( count = in.read( buffer ) ) >= 0 )
                {
                    pending.write( buffer, 0, count );
                    String text = pending.toString( "UTF-8" );
                    Matcher head;
                    while ( ( head = FRAME.matcher( text ) ).find() )
                    {
                        int length = Integer.parseInt( head.group( 6 ), 16 );
                        byte[] rest = text.substring( head.end() ).getBytes( StandardCharsets.UTF_8 );
                        if ( rest.length < length + 2 )
                        {
                            break;
                        }
                        int[] address = new int[5];
                        for ( int i = 0; i < 5; ++i )
                        {
                            address[i] = (int) Long.parseLong( head.group( i + 1 ), 16 );
                        }
                        String json = new String( rest, 0, length, StandardCharsets.UTF_8 );
                        text = new String( rest, length + 2, rest.length - length - 2, StandardCharsets.UTF_8 );
                        answer( address, json );
                    }
                    pending.reset();
                    pending.write( text.getBytes( StandardCharsets.UTF_8 ) );
                }
            }
            catch ( Exception e )
            {
                open = false;
            }
            exit.onExit( 0 );
        }

        public void answer( int[] address, String json ) throws JSONException
        {
            synchronized ( received )
            {
                received.append( json ).append( '\n' );
            }
            JSONArray messages = new JSONArray( json );
            for ( int i = 0; i < messages.length(); ++i )
            {
                JSONObject message = messages.getJSONObject( i );
                String uri = message.optString( "uri" );
                JSONObject value = message.optJSONObject( "value" );
                JSONObject device = new JSONObject().put( "zone", address[0] ).put( "port", address[1] ).put( "status", settings.getProperty( "status" ) );
                JSONObject status = new JSONObject().put( "action", "/gm/status" ).put( "value", new JSONObject().put( "statuses",
                        new JSONArray().put( new JSONObject().put( "type", "device_status" )
                                .put( "destination", new JSONObject().put( "devices", new JSONArray().put( device ) ) ) ) ) );
                if ( uri.equals( "/gm/keep_alive" ) )
                {
                    // The first report of a session is asked to identify; later ones get the status
                    // once the device has identified.
                    if ( !connected )
                    {
                        send( address, "[{\"action\":\"/gm/connect\"}]" );
                        connected = true;
                    }
                    else if ( panelAddress != null )
                    {
                        send( address, new JSONArray().put( status ).toString() );
                    }
                }
                else if ( uri.equals( "/gm/identify" ) )
                {
                    panelAddress = address;
                    JSONObject data = new JSONObject().put( "name", settings.getProperty( "name" ) );
                    send( address, new JSONArray()
                            .put( new JSONObject().put( "action", message.optString( "replyto" ) ).put( "value", data ) )
                            .put( status ).toString() );
                    // The panel's state follows, between the start and the end of a synchronisation.
                    String client = message.optString( "replyto" ).substring( message.optString( "replyto" ).lastIndexOf( '/' ) + 1 );
                    sendSync( address, client, "vtlpsyncdata" );
                    sendState( address, client );
                    sendSync( address, client, "vtlpsyncack" );
                }
                else if ( uri.equals( "/gui/s_button" ) && value != null )
                {
                    boolean pressed = value.optString( "status" ).equals( "pressed" );
                    sendFeedback( address, "/gui/s_button", new JSONObject().put( "id", value.getInt( "id" ) ).put( "value", pressed ? 1 : 0 ) );
                }
                else if ( uri.equals( "/gui/knob" ) && value != null )
                {
                    int id = value.getInt( "id" );
                    levels.put( id, Math.max( 0, Math.min( 100, levels.getOrDefault( id, 50 ) + value.getInt( "delta" ) ) ) );
                    sendFeedback( address, "/gui/level", new JSONObject().put( "id", id ).put( "value", levels.get( id ) ) );
                }
                else if ( uri.equals( "/gui/level" ) && value != null )
                {
                    int id = value.getInt( "id" );
                    levels.put( id, (int) Math.max( 0, Math.min( 100, Math.round( value.getDouble( "value" ) ) ) ) );
                    sendFeedback( address, "/gui/level", new JSONObject().put( "id", id ).put( "value", levels.get( id ) ) );
                }
                else if ( uri.equals( "/gm/handshake" ) )
                {
                    handshaken = true;
                    sendNotifications( address );
                }
                else if ( uri.equals( "/scm/license/link/feature" ) )
                {
                    sendFeedback( address, uri, new JSONObject().put( "status", "refused" ) );
                }
            }
        }

        /** A step of the panel's synchronisation, as the answer to its state query. */
        public void sendSync( int[] address, String client, String step ) throws JSONException
        {
            sendStatus( address, client, "query_result", "status", step );
        }

        /** The panel's state as the controller holds it: the level of each channel that has one. */
        public void sendState( int[] address, String client ) throws JSONException
        {
            JSONArray known = new JSONArray();
            for ( Map.Entry<Integer, Integer> level : levels.entrySet() )
            {
                known.put( new JSONObject().put( "channel", level.getKey() ).put( "level", level.getValue() ) );
            }
            sendStatus( address, client, "commands", "levels", known );
        }

        /** A status entry of the given type for the panel's client, with one field of its own. */
        public void sendStatus( int[] address, String client, String type, String key, Object value ) throws JSONException
        {
            JSONObject destination = new JSONObject().put( "zone", address[0] ).put( "port", address[1] )
                    .put( "client_id", client ).put( key, value );
            JSONObject entry = new JSONObject().put( "type", type ).put( "destination", destination );
            send( address, new JSONArray().put( new JSONObject().put( "action", "/gm/status" )
                    .put( "value", new JSONObject().put( "statuses", new JSONArray().put( entry ) ) ) ).toString() );
        }

        public void sendFeedback( int[] address, String action, JSONObject data ) throws JSONException
        {
            send( address, new JSONArray().put( new JSONObject().put( "action", action ).put( "value", data ) ).toString() );
        }

        /** The remote-service client's session value (its settings' "session"), state and the levels it holds. */
        public void sendNotifications( int[] address ) throws JSONException
        {
            String tag = settings.getProperty( "remote.tag" );
            int owner = remote( "owner" );
            JSONObject session = new JSONObject().put( "owner", owner ).put( "session", remote( "session" ) ).put( "value", settings.getProperty( "session" ) );
            JSONArray held = new JSONArray();
            for ( Map.Entry<Integer, Integer> level : levels.entrySet() )
            {
                held.put( new JSONObject().put( "id", level.getKey() ).put( "level", level.getValue() ) );
            }
            JSONArray notifications = new JSONArray()
                    .put( new JSONObject().put( "notification", "config" )
                            .put( "params", new JSONObject().put( "sessions", new JSONArray().put( session ) ) ) )
                    .put( new JSONObject().put( "notification", "state" )
                            .put( "params", new JSONObject().put( "owner", owner ).put( "target", tag ).put( "value", "ready" ) ) )
                    .put( new JSONObject().put( "notification", "events" )
                            .put( "params", new JSONObject().put( "owner", owner ).put( "target", tag )
                                    .put( "level", held ) ) );
            send( address, new JSONArray().put( new JSONObject().put( "action", "/gm/notify" )
                    .put( "payload", new JSONObject().put( "notifications", notifications ) ) ).toString() );
        }
    }
}
