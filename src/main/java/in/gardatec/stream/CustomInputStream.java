/*
 * Pairs a response's input stream with the content length the connection reported, which is -1
 * when the server sends none.
 */
package in.gardatec.stream;

import java.io.InputStream;

public class CustomInputStream {
    
    private final InputStream inputStream;
    private final int size;

    public CustomInputStream(InputStream inputStream, int size) {
        this.inputStream = inputStream;
        this.size = size;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public int getSize() {
        return size;
    }
}
