// Stand-in for okio's socket AsyncTimeout (shortened name y3.x_2): on timeout it closes the socket.
package y3;

import java.io.IOException;
import java.net.Socket;

import okio.AsyncTimeout;

public final class x_2 extends AsyncTimeout {
    private final Socket socket;

    public x_2(Socket socket) {
        this.socket = socket;
    }

    @Override
    protected void timedOut() {
        try {
            socket.close();
        } catch (IOException e) {
            p_2.a.warning("Failed to close timed out socket " + socket);
        }
    }
}
