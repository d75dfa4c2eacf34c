/* Stand-in for the maker's com.fenvavio.debugcommon.stub.IStubServerListener (the maker's debugcommon plug-in is not
 * to be had): the callback through which the SWV packet server hands received replies to the SwvManager. */
package com.fenvavio.debugcommon.stub;

import com.fenvavio.debugcommon.swv.SwvException;

/**
 * Receives the bytes that arrive from the probe side.
 */
public interface IStubServerListener
{
	/**
	 * Called with one or more complete replies; a reply is never split across two calls.
	 *
	 * @param buffer the received bytes, exactly <code>size</code> long
	 * @param size the number of bytes
	 * @throws SwvException when the buffer holds something the listener cannot match
	 */
	void bufferReceived(byte[] buffer, int size) throws SwvException;
}
