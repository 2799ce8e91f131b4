package at.jps.mailserver;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * The InternalBufferedWriter is introduced to handle correctly platform-specific
 * line ends (CR/LF or LF only). This BufferedWriter has always the same behaviour.
 *
 */
class InternalBufferedWriter extends BufferedWriter {
    
    /**
     * Writes always end lines with CRLF regardless of platform, as mail protocols need.
     */
    public InternalBufferedWriter(Writer out, int sz) {
        super(out, sz);
    }
    /**
     * Create a new buffered character-output stream that uses an output
     * buffer of a default size.
     *
     * @param  out  A Writer
     */
    public InternalBufferedWriter(Writer out) {
        super(out);
    }
    
    /**
     * Writes a line-separator.
     *
     */
    public void newLine() throws IOException {
        // Overrides BufferedWriter.newLine, which would otherwise write the platform line
        // separator.
        write("\r\n");
    }
    
     /**
     * Writes a string and a newline.
     *
     */
    public void println(String s) throws IOException {
        write(s);
        newLine();
    }
    
     /**
     * Writes a String without CR/LF-s
     *
     */
    public void print(String s) throws IOException{
        write(s);
    }
    
    
}
