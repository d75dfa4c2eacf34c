/* Stand-in for the maker's com.fenvavio.debugcommon.swv.SwvPacketServer (the maker's debugcommon plug-in is not to be
 * had): a TCP server on the loopback address that the SWV probe side connects to. Requests go out with post(byte[]);
 * each reply that comes back is framed by its 4-byte header and handed whole to the listeners. */
package com.fenvavio.debugcommon.swv;

import com.fenvavio.debugcommon.stub.IStubServerListener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves one probe connection at a time. The port comes from the system property
 * <code>com.fenvavio.swv.port</code> (default 0, any free port).
 */
public class SwvPacketServer
{
	/** How long post waits for the probe to connect. */
	private static final long CONNECT_WAIT_MS = 2000;

	private final List<IStubServerListener> listeners = new CopyOnWriteArrayList<>();
	private final Object lock = new Object();
	private ServerSocket serverSocket;
	private Socket peer;

	public SwvPacketServer()
	{
	}

	/**
	 * Binds the server socket and starts the daemon thread that accepts the probe and reads its
	 * replies, then returns. Does nothing when already running.
	 *
	 * @throws UncheckedIOException when the port cannot be bound
	 */
	public void run()
	{
		synchronized (lock)
		{
			if (serverSocket != null)
			{
				return;
			}
			try
			{
				ServerSocket ss = new ServerSocket();
				ss.setReuseAddress(true);
				ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("com.fenvavio.swv.port", 0)), 1); //$NON-NLS-1$
				serverSocket = ss;
				Thread thread = new Thread(() -> serve(ss), "SWV packet server"); //$NON-NLS-1$
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
	}

	/**
	 * @return the bound port, or 0 when not running
	 */
	public int getPort()
	{
		synchronized (lock)
		{
			return serverSocket == null ? 0 : serverSocket.getLocalPort();
		}
	}

	public void addListener(IStubServerListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Writes a request to the connected probe, waiting a short while for it to connect. When no
	 * probe is connected the request is dropped, so the requester sees its reply time out.
	 */
	public void post(byte[] packet)
	{
		try
		{
			Socket s;
			synchronized (lock)
			{
				long end = System.currentTimeMillis() + CONNECT_WAIT_MS;
				while (peer == null && serverSocket != null && System.currentTimeMillis() < end)
				{
					lock.wait(Math.max(1, end - System.currentTimeMillis()));
				}
				s = peer;
			}
			if (s != null)
			{
				OutputStream out = s.getOutputStream();
				synchronized (s)
				{
					out.write(packet);
					out.flush();
				}
			}
		} catch (IOException e)
		{
			// The link is gone; the reply will time out.
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Closes the server socket and the probe connection; the server thread then ends.
	 */
	public void kill()
	{
		synchronized (lock)
		{
			close(serverSocket);
			close(peer);
			serverSocket = null;
			peer = null;
			lock.notifyAll();
		}
	}

	private void serve(ServerSocket ss)
	{
		while (!ss.isClosed())
		{
			Socket s;
			try
			{
				s = ss.accept();
			} catch (IOException e)
			{
				return;
			}
			synchronized (lock)
			{
				close(peer);
				peer = s;
				lock.notifyAll();
			}
			try
			{
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				byte[] header = new byte[4];
				while (true)
				{
					in.readFully(header);
					int length = (header[2] & 0xff) | (header[3] & 0xff) << 8;
					byte[] reply = Arrays.copyOf(header, 4 + length);
					in.readFully(reply, 4, length);
					for (IStubServerListener listener : listeners)
					{
						try
						{
							listener.bufferReceived(reply, reply.length);
						} catch (SwvException e)
						{
							// An unmatched reply is dropped.
						}
					}
				}
			} catch (IOException e)
			{
				// The probe closed the link, or kill closed it.
			} finally
			{
				synchronized (lock)
				{
					close(s);
					if (peer == s)
					{
						peer = null;
					}
				}
			}
		}
	}

	private static void close(java.io.Closeable c)
	{
		try
		{
			if (c != null)
			{
				c.close();
			}
		} catch (IOException e)
		{
			// nothing to do
		}
	}
}
