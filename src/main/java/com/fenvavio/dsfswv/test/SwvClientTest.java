/*
 * Connects to a TCP port on localhost and echoes back each chunk it reads until the peer ends the
 * stream or an I/O error occurs. The constructor opens the socket and leaves it null on failure.
 * run then starts one daemon thread at the lowest priority, which loops in runTest reading up to
 * 1024 bytes, writing the same bytes back and closing the socket when the loop exits.
 */
package com.fenvavio.dsfswv.test;

import com.fenvavio.dsfswv.Activator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Simple test client that echoes received data back.
 */
public class SwvClientTest
{

    private static final int iMAX_BUFFER = 1024;
    Socket socket = null;
    private Thread clientThread;
    
    public SwvClientTest(int port)
    {
        try
        {
            // If the connection fails, socket stays null, so run never starts a thread; the trace
            // below is written either way.
            socket = new Socket("localhost", port);   //$NON-NLS-1$
        }
        catch (IOException e)
        {
            Activator.getDefault().reportException(e);
        }
        Activator.getDefault().trace("SwvClientTest listening on port=" + port); //$NON-NLS-1$        
    }

    /**
     * The echo thread starts only once, and only when connected. Later calls do nothing while
     * clientThread is set.
     */
    public void run()
    {
        if (clientThread == null && socket != null)
        {
            final Runnable runnable = new Runnable()
            {
                public void run()
                {
                    runTest();
                }
            };
            clientThread = new Thread(runnable, Activator.getDefault().getPluginID() + ".client");  //$NON-NLS-1$

            clientThread.setDaemon(true);
            clientThread.setPriority(Thread.MIN_PRIORITY);
            clientThread.start();
        }
    }

    private void runTest()
    {
        try
        {
            final InputStream i = socket.getInputStream();
            final OutputStream o = socket.getOutputStream();
            
            while (true)
            {
                final byte[] oDataArray = new byte[iMAX_BUFFER];
                // Each pass reads into a fresh buffer and blocks until data arrives; -1 means the
                // peer closed the stream.
                int iLen = i.read(oDataArray);
                Activator.getDefault().trace("SwvClientTest: reead length=" + iLen);
                // Both -1 and 0 end the loop, and the socket is then closed in finally.
                if (iLen <= 0)
                {
                    Activator.getDefault().trace("End detected - length = " + iLen);  //$NON-NLS-1$
                    break;
                }
                // Only the iLen bytes actually read are written back, e.g. a 5-byte read echoes
                // exactly 5 bytes.
                o.write(oDataArray, 0, iLen);
            }
        }
        catch (IOException e)
        {
            Activator.getDefault().reportException(e);
        }
        finally
        {
            // A failure while closing is swallowed, because the echo loop has already ended.
            try
            {
                // Closing the socket also closes its streams.
                socket.close();
            }
            catch (IOException e)
            {
            }
        }
        
    }

}
