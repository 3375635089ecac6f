/*
 * The constructor parses text into protocol, host, port, file and ref in that order of removal:
 * ref first, then file, then port. A default port is filled in for known protocols, and toString
 * writes the port back always. equals compares all five parts, and hashCode hashes toString, which
 * is built from the same parts, so equal XURLs have equal hashes. hasLocalHost and getHostAddress
 * resolve the host through InetAddress.
 */
package electric.util;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.UnknownHostException;

/**
 * A URL of the form protocol://[host][:port][/file][#ref] that accepts any protocol, such as
 * "tcp" and "ssl". The file is null when the URL has no path. XURLs with the same parts are
 * equal, so they can be used as keys.
 */
public class XURL implements Serializable {
    
    // -- fields ----------------------------------------------------------------------------------
    
    String protocol;
    String host;
    /**
     * -1 when none is given and the protocol has no default.
     */
    int port;
    String file;
    String ref;
    
    // -- construction ----------------------------------------------------------------------------
    
    /**
     * Parses a url; a missing port is the protocol's default (80 for http, 443 for https).
     */
    public XURL( String url )
        throws MalformedURLException
    {
        // A null url gives index -1 and the same exception as a missing protocol.
        int index = (url == null ? -1 : url.indexOf( "://" ));
        
        // Index 0 means an empty protocol, as in "://host", which is rejected too.
        if ( index < 1 )
            throw new MalformedURLException( "no protocol in " + url );
        
        // Only the protocol is lowercased; the host keeps its case, so equals is case-sensitive on
        // hosts.
        protocol = url.substring( 0, index ).toLowerCase();
        String rest = url.substring( index + 3 );
        // The ref is cut off first, so a '/' or ':' inside it is not taken as path or port.
        int hash = rest.indexOf( '#' );
        
        if ( hash != -1 ) {
            ref = rest.substring( hash + 1 );
            rest = rest.substring( 0, hash );
        }
        
        int slash = rest.indexOf( '/' );
        
        if ( slash != -1 ) {
            file = rest.substring( slash );
            rest = rest.substring( 0, slash );
        }
        
        // The port is whatever follows the last colon of the host part.
        int colon = rest.lastIndexOf( ':' );
        host = (colon == -1 ? rest : rest.substring( 0, colon ));
        
        // "host:" with nothing after the colon also takes the default port.
        if ( colon == -1 || colon == rest.length() - 1 )
            port = getDefaultPort( protocol );
        else
            try {
                port = Integer.parseInt( rest.substring( colon + 1 ));
            }
            catch ( NumberFormatException exception ) {
                throw new MalformedURLException( "bad port in " + url );
            }
    }
    
    
    /**
     * Stores the parts as given: no lowercasing, defaulting or checks.
     */
    public XURL( String protocol, String host, int port, String file, String ref ) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.file = file;
        this.ref = ref;
    }
    
    // -- methods ---------------------------------------------------------------------------------
    
    /**
     * Returns true if the path starts with a protocol, as in "http://...".
     */
    public static boolean hasProtocol( String path ) {
        int index = path.indexOf( "://" );
        
        if ( index < 1 )
            return false;
        
        for ( int i = 0; i < index; i++ )
            if ( !Character.isLetterOrDigit( path.charAt( i )) && "+-.".indexOf( path.charAt( i )) == -1 )
                return false;
        
        return true;
    }
    
    
    static int getDefaultPort( String protocol ) {
        // Compares exact lowercase names; the parsing constructor lowercases before calling.
        if ( protocol.equals( "http" ) || protocol.equals( "tcp" ))
            return 80;
        
        if ( protocol.equals( "https" ) || protocol.equals( "ssl" ))
            return 443;
        
        return -1;
    }
    
    
    public String getProtocol() {
        return protocol;
    }
    
    
    public String getHost() {
        return host;
    }
    
    
    public int getPort() {
        return port;
    }
    
    
    /**
     * Returns the path and query, or null if the url has no path.
     */
    public String getFile() {
        return file;
    }
    
    
    public InetAddress getHostAddress()
        throws UnknownHostException
    {
        // Resolves the host again on every call.
        return InetAddress.getByName( host );
    }
    
    
    /**
     * Returns true if the host is empty, a loopback address or an address of this machine.
     */
    public boolean hasLocalHost() {
        if ( host == null || host.length() == 0 )
            return true;
        
        try {
            InetAddress address = InetAddress.getByName( host );
            // UnknownHostException and SocketException are both IOExceptions, so a host that
            // cannot be resolved counts as not local.
            return address.isLoopbackAddress() || address.isAnyLocalAddress() || NetworkInterface.getByInetAddress( address ) != null;
        }
        catch ( IOException exception ) {
            return false;
        }
    }
    
    
    public String toString() {
        return protocol + "://" + host + ":" + port + (file == null ? "" : file) + (ref == null ? "" : "#" + ref);
    }
    
    
    public boolean equals( Object object ) {
        if ( !(object instanceof XURL) )
            return false;
        
        XURL xurl = (XURL)object;
        // ArrayUtil.equals handles parts that may be null, such as file and ref.
        return port == xurl.port && ArrayUtil.equals( protocol, xurl.protocol ) && ArrayUtil.equals( host, xurl.host )
            && ArrayUtil.equals( file, xurl.file ) && ArrayUtil.equals( ref, xurl.ref );
    }
    
    
    public int hashCode() {
        return toString().hashCode();
    }
}
