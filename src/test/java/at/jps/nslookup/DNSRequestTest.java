/*
 * Checks DNSRequest against a local UDP responder: ask lets the client send a query, echoes it
 * back with header fields patched and the test's answer bytes appended, and returns the request
 * once receiveMessage yields 0. The tests then read the parsed result through the getters.
 */
package at.jps.nslookup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A name server on 127.0.0.2:53 that answers with the bytes a test gives, after a reply with
 * another id that the client must skip.
 */
class DNSRequestTest
{
    private static DNSRequest ask( String name, byte[] answer ) throws Exception
    {
        DatagramSocket server = new DatagramSocket( new InetSocketAddress( "127.0.0.2", 53 ) );
        try
        {
            DNSRequest request = new DNSRequest();
            request.setMessage( name, 15 );
            assertEquals( 0, request.sendMessage( "127.0.0.2" ) );
            DatagramPacket query = new DatagramPacket( new byte[ 512 ], 512 );
            server.receive( query );
            // Starting from the query keeps its id and question, so offset 12 points at the
            // question name; the extra room holds the answer.
            byte[] reply = Arrays.copyOf( query.getData(), query.getLength() + answer.length );
            // 0x81 marks a response with recursion desired; 0x83 in byte 3 carries rcode 3 when no
            // answer is given, 0x80 carries rcode 0.
            reply[2] = (byte) 0x81;
            reply[3] = (byte) ( answer.length == 0 ? 0x83 : 0x80 );
            // Low byte of the answer count: 1 record, or 0 for the name error.
            reply[7] = (byte) ( answer.length == 0 ? 0 : 1 );
            System.arraycopy( answer, 0, reply, query.getLength(), answer.length );
            byte[] other = reply.clone();
            // One flipped id bit makes the decoy sent first.
            other[0] ^= 1;
            server.send( new DatagramPacket( other, other.length, query.getSocketAddress() ) );
            server.send( new DatagramPacket( reply, reply.length, query.getSocketAddress() ) );
            int code = -1;
            // Reads again while the result is -1, up to ten tries.
            for( int i = 0; i < 10 && code == -1; i++ )
                code = request.receiveMessage();
            assertEquals( 0, code );
            return request;
        }
        finally
        {
            server.close();
        }
    }

    @Test
    void mxAnswerWithCompressedName() throws Exception
    {
        // owner: pointer to the question; MX 10, exchange "mx" + pointer to "mail.test" at offset 12
        byte[] answer = { (byte) 0xc0, 12, 0, 15, 0, 1, 0, 0, 0, 60, 0, 7, 0, 10, 2, 'm', 'x', (byte) 0xc0, 12 };
        DNSRequest request = ask( "mail.test", answer );
        assertEquals( 0, request.getReturnCode() );
        assertEquals( 1, request.getNumberOfAnswers() );
        assertEquals( 15, request.getType( 0 ) );
        assertEquals( "mx.mail.test.", request.getAnswer( 0 ) );
    }

    @Test
    void nameError() throws Exception
    {
        DNSRequest request = ask( "nowhere.test", new byte[ 0 ] );
        assertEquals( 3, request.getReturnCode() );
        assertEquals( 0, request.getNumberOfAnswers() );
    }
}
