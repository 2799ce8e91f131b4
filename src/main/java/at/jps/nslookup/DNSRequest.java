package at.jps.nslookup;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Random;
import java.util.Vector;

/**
 * A small DNS client (RFC 1035): one query over UDP port 53, and the answer section of its reply.
 */
public class DNSRequest
{
    private static final int   DNS_PORT        = 53;
    private static final int   RECEIVE_TIMEOUT = 300; // milliseconds per receiveMessage call

    /**
     * A random 16-bit ID; replies carrying another ID are ignored.
     */
    private int            ivId = new Random().nextInt() & 0xffff;
    private byte[]         ivQuery;
    private DatagramSocket ivSocket;
    /**
     * Stays -1 until a reply has been parsed.
     */
    private int            ivReturnCode = -1;
    private Vector         ivTypes   = new Vector();
    private Vector         ivAnswers = new Vector();

    /**
     * Builds the query for the name and record type (15 = MX), recursion desired.
     */
    public void setMessage( String name, int type )
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ID, flags 0x0100 (recursion desired), one question and zero for the other counts, each
        // written as two bytes, high byte first.
        int[] header = { ivId, 0x0100, 1, 0, 0, 0 };
        for( int i = 0; i < header.length; i++ )
        {
            out.write( header[i] >> 8 );
            out.write( header[i] & 0xff );
        }
        // Written as length-prefixed labels. Empty labels are skipped, so "example.com." and
        // "example.com" give the same query.
        String[] labels = name.split( "\\." );
        for( int i = 0; i < labels.length; i++ )
        {
            if( labels[i].length() == 0 )
                continue;
            out.write( labels[i].length() );
            out.write( labels[i].getBytes(), 0, labels[i].length() );
        }
        // The zero byte ends the name, followed by the two-byte type and class.
        out.write( 0 );
        out.write( type >> 8 );
        out.write( type & 0xff );
        out.write( 0 );
        out.write( 1 ); // class IN
        ivQuery = out.toByteArray();
    }

    /**
     * Sends the query to the name server; 0 when it was sent, -1 otherwise.
     */
    public int sendMessage( String nameServer )
    {
        try
        {
            ivSocket = new DatagramSocket();
            // Each receive waits at most 300 ms; the caller polls receiveMessage until the result
            // is no longer -1.
            ivSocket.setSoTimeout( RECEIVE_TIMEOUT );
            ivSocket.send( new DatagramPacket( ivQuery, ivQuery.length, InetAddress.getByName( nameServer ), DNS_PORT ) );
            return 0;
        }
        catch( Exception x )
        {
            return -1;
        }
    }

    /**
     * Waits a short time for the reply; -1 while none came, 0 once the reply to this query was
     * read and parsed, -2 when it cannot be parsed.
     */
    public int receiveMessage()
    {
        byte[] buffer = new byte[ 4096 ];
        DatagramPacket packet = new DatagramPacket( buffer, buffer.length );
        try
        {
            ivSocket.receive( packet );
        }
        catch( SocketTimeoutException x )
        {
            return -1;
        }
        catch( Exception x )
        {
            return -2;
        }
        // Fewer than 12 bytes cannot hold a header. A reply with a foreign ID counts as no reply,
        // and the socket stays open for the next call.
        if( packet.getLength() < 12 || getShort( buffer, 0 ) != ivId )
            return -1; // not the reply to this query
        try
        {
            // The response code is the low 4 bits of byte 3.
            ivReturnCode = buffer[3] & 0x0f;
            int questions = getShort( buffer, 4 );
            int answers   = getShort( buffer, 6 );
            int pos = 12;
            for( int i = 0; i < questions; i++ )
                pos = skipName( buffer, pos ) + 4;
            for( int i = 0; i < answers; i++ )
            {
                pos = skipName( buffer, pos );
                // Record layout after the name: type at pos, class at +2, TTL at +4, data length
                // at +8, data at +10.
                int type   = getShort( buffer, pos );
                int length = getShort( buffer, pos + 8 );
                int data   = pos + 10;
                String answer = "";
                // MX data starts with a 2-byte preference that is skipped. Unknown types store "".
                if( type == 15 )
                    answer = readName( buffer, data + 2 );
                else if( type == 2 || type == 5 || type == 12 )
                    answer = readName( buffer, data );
                else if( type == 1 && length == 4 )
                    answer = ( buffer[data] & 0xff ) + "." + ( buffer[data + 1] & 0xff ) + "."
                           + ( buffer[data + 2] & 0xff ) + "." + ( buffer[data + 3] & 0xff );
                ivTypes.addElement( Integer.valueOf( type ) );
                ivAnswers.addElement( answer );
                // Moves to the next record by the data length, whatever the type.
                pos = data + length;
            }
        }
        catch( ArrayIndexOutOfBoundsException x )
        {
            // A reply that runs past the buffer gives -2; answers read before that stay in the
            // lists.
            return -2;
        }
        finally
        {
            ivSocket.close();
        }
        return 0;
    }

    public int getReturnCode()              { return ivReturnCode;                                  }
    public int getNumberOfAnswers()         { return ivAnswers.size();                              }
    public int getType( int i )             { return ( (Integer) ivTypes.elementAt( i ) ).intValue(); }

    /**
     * The data of answer i; for MX, NS, CNAME and PTR a host name with a trailing dot, for A the
     * address.
     */
    public String getAnswer( int i )        { return (String) ivAnswers.elementAt( i );             }

    private static int getShort( byte[] b, int pos )
    {
        return ( ( b[pos] & 0xff ) << 8 ) | ( b[pos + 1] & 0xff );
    }

    /**
     * Returns the position after the name that starts at pos.
     */
    private static int skipName( byte[] b, int pos )
    {
        while( ( b[pos] & 0xff ) != 0 )
        {
            // A length byte with both top bits set starts a 2-byte pointer.
            if( ( b[pos] & 0xc0 ) == 0xc0 )
                return pos + 2; // a pointer ends the name
            pos += ( b[pos] & 0xff ) + 1;
        }
        return pos + 1;
    }

    /**
     * Reads the name at pos, following compression pointers, as "host.domain.".
     */
    private static String readName( byte[] b, int pos )
    {
        StringBuffer name = new StringBuffer();
        // At most 64 pointer jumps, so a pointer loop ends with the name read so far.
        for( int jumps = 0; ( b[pos] & 0xff ) != 0 && jumps < 64; )
        {
            int len = b[pos] & 0xff;
            if( ( len & 0xc0 ) == 0xc0 )
            {
                // The low 14 bits give the offset; for example, 0xC0 0x0C points to offset 12, the
                // question name.
                pos = ( ( len & 0x3f ) << 8 ) | ( b[pos + 1] & 0xff );
                jumps++;
                continue;
            }
            name.append( new String( b, pos + 1, len ) ).append( '.' );
            pos += len + 1;
        }
        return name.toString();
    }
}
