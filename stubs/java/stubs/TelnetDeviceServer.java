/*
 * start binds the socket and runs the accept loop on its own thread, which hands each client to a
 * new thread running serve; stop closes that socket, so the blocked accept throws and the loop
 * returns.
 */
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for a device's telnet end, for trying and testing the telnet check. It listens on
 * 127.0.0.1, greets with its banner and a password prompt, checks the password (ended by a
 * carriage return) against its settings (telnet.properties in its data folder), and answers with
 * the administrator login or with the prompt again. A silent one accepts and says nothing.
 */
public class TelnetDeviceServer implements Runnable
{
    public final Properties settings = new Properties();
    public volatile boolean silent = false;
    public ServerSocket server;

    public TelnetDeviceServer( File folder ) throws IOException
    {
        try ( InputStream in = new FileInputStream( new File( folder, "telnet.properties" ) ) )
        {
            settings.load( in );
        }
    }

    /**
     * Starts on the given port; 0 takes a free one.
     */
    public int start( int port ) throws IOException
    {
        server = new ServerSocket( port, 10, InetAddress.getByName( "127.0.0.1" ) );
        new Thread( this, "telnet-device" ).start();
        return server.getLocalPort();
    }

    public void stop() throws IOException
    {
        server.close();
    }

    @Override
    public void run()
    {
        while ( !server.isClosed() )
        {
            try
            {
                Socket client = server.accept();
                new Thread( () -> serve( client ) ).start();
            }
            catch ( IOException e )
            {
                return;
            }
        }
    }

    public void serve( Socket client )
    {
        try ( Socket socket = client )
        {
            if ( silent )
            {
                Thread.sleep( 3000 );
                return;
            }
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            write( out, "Example Devices Telnet Unit v1.0\r\nPassword:" );
            StringBuilder line = new StringBuilder();
            int c;
            while ( ( c = in.read() ) >= 0 )
            {
                if ( c != '\r' && c != '\n' )
                {
                    line.append( (char) c );
                    continue;
                }
                if ( line.toString().equals( settings.getProperty( "password" ) ) )
                {
                    write( out, "\r\nLogin Administrator\r\n> " );
                }
                else
                {
                    write( out, "\r\nPassword:" );
                }
                line.setLength( 0 );
            }
        }
        catch ( IOException | InterruptedException e )
        {
            // The client closed or reset the connection.
        }
    }

    public static void write( OutputStream out, String text ) throws IOException
    {
        out.write( text.getBytes( StandardCharsets.UTF_8 ) );
        out.flush();
    }
}
