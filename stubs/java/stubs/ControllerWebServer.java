package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for a room controller's web end, for trying and testing the add-room wizard. It serves
 * HTTPS on 127.0.0.1 with its own self-signed certificate, checks Basic credentials from its
 * settings file (web.properties in its data folder), issues a session cookie at login and serves
 * the files of its data folder to a logged-in client: the configuration and panel list, the panel's
 * profile, and a folder as the panel archive of its name (layout.tgz4 holds layout/).
 */
public class ControllerWebServer
{
    public final File folder;
    public final Properties settings = new Properties();
    public final Set<String> sessions = ConcurrentHashMap.newKeySet();
    public HttpsServer server;

    public ControllerWebServer( File folder ) throws IOException
    {
        this.folder = folder;
        try ( InputStream in = new FileInputStream( new File( folder, "web.properties" ) ) )
        {
            settings.load( in );
        }
    }

    /**
     * Starts on the given port; 0 takes a free one.
     */
    public int start( int port ) throws Exception
    {
        char[] password = settings.getProperty( "keystorePassword" ).toCharArray();
        KeyStore keyStore = KeyStore.getInstance( "PKCS12" );
        try ( InputStream in = new FileInputStream( new File( folder, settings.getProperty( "keystore" ) ) ) )
        {
            keyStore.load( in, password );
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
        keys.init( keyStore, password );
        SSLContext ssl = SSLContext.getInstance( "TLS" );
        ssl.init( keys.getKeyManagers(), null, null );

        server = HttpsServer.create( new InetSocketAddress( "127.0.0.1", port ), 0 );
        server.setHttpsConfigurator( new HttpsConfigurator( ssl ) );
        server.createContext( "/web/vtlp/login", this::login );
        server.createContext( "/web/vtlp/logout", this::logout );
        server.createContext( "/web/vtlp/", exchange -> serve( exchange,
                exchange.getRequestURI().getPath().substring( "/web/vtlp/".length() ) ) );
        server.start();
        return server.getAddress().getPort();
    }

    public int start() throws Exception
    {
        return start( Integer.parseInt( settings.getProperty( "port" ) ) );
    }

    public void stop()
    {
        server.stop( 0 );
    }

    public boolean hasCredentials( HttpExchange exchange )
    {
        String expected = settings.getProperty( "user" ) + ":" + settings.getProperty( "password" );
        String header = exchange.getRequestHeaders().getFirst( "Authorization" );
        return header != null && header.equals( "Basic " + Base64.getEncoder().encodeToString( expected.getBytes( StandardCharsets.UTF_8 ) ) );
    }

    public boolean hasSession( HttpExchange exchange )
    {
        List<String> cookies = exchange.getRequestHeaders().get( "Cookie" );
        if ( cookies != null )
        {
            for ( String cookie : cookies )
            {
                for ( String part : cookie.split( ";" ) )
                {
                    if ( sessions.contains( part.trim() ) )
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void login( HttpExchange exchange ) throws IOException
    {
        if ( !hasCredentials( exchange ) )
        {
            refuse( exchange );
            return;
        }
        String session = "NortxeSession=" + UUID.randomUUID();
        sessions.add( session );
        exchange.getResponseHeaders().add( "Set-Cookie", session + "; Secure; HttpOnly" );
        respond( exchange, 200, "OK".getBytes( StandardCharsets.UTF_8 ) );
    }

    public void logout( HttpExchange exchange ) throws IOException
    {
        sessions.clear();
        respond( exchange, 200, new byte[0] );
    }

    public void serve( HttpExchange exchange, String name ) throws IOException
    {
        if ( !hasSession( exchange ) && !hasCredentials( exchange ) )
        {
            refuse( exchange );
            return;
        }
        File file = new File( folder, name );
        File archive = new File( folder, name.replace( ".tgz4", "" ) );
        if ( name.endsWith( ".tgz4" ) && archive.isDirectory() )
        {
            respond( exchange, 200, zip( archive ) );
        }
        else if ( name.contains( "/" ) || !file.isFile() )
        {
            respond( exchange, 404, new byte[0] );
        }
        else
        {
            respond( exchange, 200, Files.readAllBytes( file.toPath() ) );
        }
    }

    /** A panel archive: the files of a folder, at the archive's root. */
    public static byte[] zip( File folder ) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try ( ZipOutputStream zip = new ZipOutputStream( bytes ) )
        {
            File[] files = folder.listFiles();
            Arrays.sort( files );
            for ( File file : files )
            {
                zip.putNextEntry( new ZipEntry( file.getName() ) );
                zip.write( Files.readAllBytes( file.toPath() ) );
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public void refuse( HttpExchange exchange ) throws IOException
    {
        exchange.getResponseHeaders().add( "WWW-Authenticate", "Basic realm=\"controller\"" );
        respond( exchange, 401, new byte[0] );
    }

    public void respond( HttpExchange exchange, int code, byte[] body ) throws IOException
    {
        exchange.sendResponseHeaders( code, body.length == 0 ? -1 : body.length );
        try ( OutputStream out = exchange.getResponseBody() )
        {
            out.write( body );
        }
    }
}
