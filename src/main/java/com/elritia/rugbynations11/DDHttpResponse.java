/*
 * Callbacks reporting a download's completion, error or cancellation by ids; returning false from
 * the packet write aborts the download.
 */
package com.elritia.rugbynations11;

public interface DDHttpResponse
{
	void didComplete(int classid, int id, byte[] data, int dataLength);
	void didError(int classid, int id);
	void didCancel(int classid, int id);
	boolean writeDownloadPacketToOutputFile(byte[] data, int dataLength);
}
