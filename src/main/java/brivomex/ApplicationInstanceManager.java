package brivomex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Keeps one running window instance of the program. The first instance listens on a fixed
 * loopback port; a later start finds the port taken, connects to it, writes one line and is told
 * to exit. The first instance then hands the news to its listener on the event thread.
 */
public class ApplicationInstanceManager {

    private static final Logger logger = Logger.getLogger(ApplicationInstanceManager.class.getName());

    /**
     * Told when a later start of the program found this one running.
     */
    public interface ApplicationInstanceListener {
        void onNewInstance();
    }

    /**
     * Fixed port on 127.0.0.1 that the running instance listens on.
     */
    public static final int SINGLE_INSTANCE_NETWORK_SOCKET = 44331;

    /**
     * The line a new instance writes to the running one.
     */
    public static final String SINGLE_INSTANCE_SHARED_KEY = "$$NewInstance$$";

    /**
     * Written by the caller's thread and read on the listener thread, hence volatile. It is null
     * until a listener is set, and starts announced before then are dropped.
     */
    private static volatile ApplicationInstanceListener subListener;

    private static ServerSocket socket;

    /**
     * Returns true when this is the only instance (it now listens for later starts), false when
     * another instance already runs (which has then been told about this start). When the port
     * is taken but nothing of ours answers on it, the program is let run.
     */
    public static synchronized boolean registerInstance() {
        try {
            // Bound to the loopback address with a backlog of 10. A second bind on the same port
            // throws BindException, which is how a later start learns that another instance holds
            // the port.
            socket = new ServerSocket(SINGLE_INSTANCE_NETWORK_SOCKET, 10, InetAddress.getLoopbackAddress());
            logger.log(Level.INFO, "Listening for application instances on socket " + SINGLE_INSTANCE_NETWORK_SOCKET);
            Thread instanceListenerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    listen(socket);
                }
            }, "instance-listener");
            // The listener must not keep the JVM alive once the program's windows are gone.
            instanceListenerThread.setDaemon(true);
            instanceListenerThread.start();
            return true;
        } catch (BindException e) {
            logger.log(Level.INFO, "Port is already taken. Notifying the first instance.");
            // When nothing accepts the key line, this start goes on as the only instance.
            return !notifyRunningInstance();
        } catch (IOException e) {
            logger.log(Level.WARNING, "Could not set up the single instance check.", e);
            // Any other setup failure runs the program without the single-instance check.
            return true;
        }
    }

    public static void setApplicationInstanceListener(ApplicationInstanceListener listener) {
        subListener = listener;
    }

    /**
     * Writes the key line to the instance on the port. True when it was delivered.
     */
    private static boolean notifyRunningInstance() {
        try (Socket clientSocket = new Socket(InetAddress.getLoopbackAddress(), SINGLE_INSTANCE_NETWORK_SOCKET)) {
            OutputStream out = clientSocket.getOutputStream();
            out.write((SINGLE_INSTANCE_SHARED_KEY + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            logger.log(Level.INFO, "Successfully notified the first instance.");
            return true;
        } catch (IOException e) {
            logger.log(Level.WARNING, "Error connecting to the local port for the single instance notification.", e);
            return false;
        }
    }

    /**
     * Accepts connections until the server socket is closed; each one that sends the key line
     * fires the listener.
     */
    private static void listen(ServerSocket serverSocket) {
        // Closing the server socket makes accept throw. The closed check then ends the loop and
        // keeps that exception out of the log.
        while (!serverSocket.isClosed()) {
            try (Socket client = serverSocket.accept()) {
                // A stray connection that sends nothing must not block later starts.
                client.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                String message = in.readLine();
                // A null line means the peer closed before sending one, and trim lets trailing
                // blanks pass. Any other line is dropped without an answer.
                if (SINGLE_INSTANCE_SHARED_KEY.equals(message != null ? message.trim() : null)) {
                    logger.log(Level.INFO, "Shared key matched - new application instance found");
                    fireNewInstance();
                }
            } catch (IOException e) {
                // A read that times out after 5000 ms also lands here, and the loop then takes the
                // next connection.
                if (!serverSocket.isClosed()) {
                    logger.log(Level.WARNING, "Single instance listener error.", e);
                }
            }
        }
    }

    private static void fireNewInstance() {
        // The field is read once so that a concurrent change cannot null it between the check and
        // the call.
        final ApplicationInstanceListener listener = subListener;
        if (listener != null) {
            // The listener brings windows to the front, which belongs on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.onNewInstance();
                }
            });
        }
    }
}
