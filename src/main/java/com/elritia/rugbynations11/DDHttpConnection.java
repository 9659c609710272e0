package com.elritia.rugbynations11;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DDHttpConnection implements Runnable
{
	private static final int DDHTTPCON_SUCCESS = 0;
	private static final int DDHTTPCON_FAILED = 1;
	private static final int DDHTTPCON_CANCELLED = 2;

	private int m_classid;
	private int m_id;
	private String m_url;
	private byte[] m_postdata;
	
	//thread for this connection
	private Thread m_thisThread;
	
	//download variables
	private volatile boolean m_connectionCancelled;
	private int m_requestDataLength;
	private byte[] m_requestData;
	private int m_fileSize = 0;
	private DDHttpResponse m_interface;
	private boolean m_writeDataToFile = false;
	
	private static final int READ_CHUNK_SIZE = 128*1024;
	
	/**
	 * All fields are set before the thread starts, so run() sees them.
	 */
	DDHttpConnection(DDHttpResponse inter, int classid, int id, String url, byte[] postdata, boolean writeData)
	{
		m_id = id;
		m_classid = classid;
		m_url = url;
		m_postdata = postdata;
		m_connectionCancelled = false;
		m_writeDataToFile = writeData;
		
		//init other varibales
		m_requestData = null;
		m_requestDataLength = 0;
		m_interface = inter;
		
		//start the http connection thread
		m_thisThread = new Thread(this);
		m_thisThread.start();
	}
	
	/**
	 * Returns 0 until data arrives or when the server sent no content length. Example: 65536 of
	 * 262144 bytes gives 25.
	 */
	public int getDownloadProgress()
	{
		//calculate the download percentage using the request data size and the content length
		int downloadPercentage = 0;
		if(m_requestDataLength > 0 && m_fileSize > 0)
		{
			float dataLength = m_requestDataLength;
			float fileSize = m_fileSize;
			float grabbedData = dataLength/fileSize;
			downloadPercentage = (int)(grabbedData*100.0f);
		}
		return downloadPercentage;
	}
	
	public void cancelDownload()
	{
		m_connectionCancelled = true;
	}

	/**
	 * Keeps reading until len bytes are filled, so fewer than len come back only at end of stream.
	 */
	private int readBytes(InputStream is, byte[] data, int off, int len) throws IOException
	{
		int n;
		int totalread = 0;
		while (len > 0)
		{
			n = is.read(data, off, len);
			if (n < 0) // end of stream
				break;
			off += n; 
			len -= n;
			totalread += n;
		}
		
		return totalread; 
	}
	
	@Override
	public void run()
	{
		HttpURLConnection con = null;
	    InputStream input = null;
	    int reason = DDHTTPCON_FAILED;
	    
	    try
	    {
			//open the URL
			URL url = new URL(m_url);
			con = (HttpURLConnection)url.openConnection();
			if(m_postdata != null)
			{
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty( "Connection", "Keep-Alive");
				
		        //set various header fileds.
		        con.setRequestProperty("Content-Type", "application/octet-stream");
		        int contentLength = m_postdata.length;
		        con.setRequestProperty("Content-Length", "" + contentLength);
	
		        //upload the request data
		        OutputStream output = con.getOutputStream();
		        output.write(m_postdata);
				output.flush();
			}
			else
			{
				con.setDoInput(true);
		        con.setUseCaches(false);
		        con.setRequestMethod("GET");
		        con.setRequestProperty("Cache-Control", "no-cache");
			}
	       
	        //check for the response code
	        if(con.getResponseCode() == HttpURLConnection.HTTP_OK)
	        {
	        	//download the file contents
	        	input = con.getInputStream();
	        	
	        	//determine how many bytes are necessary for the incoming data and allocate memory 
	        	m_fileSize = con.getContentLength();
	        	
	    		//download the file data
	        	m_requestDataLength = 0;
	        	// In memory mode the buffer always keeps at least READ_CHUNK_SIZE free bytes past
	        	// m_requestDataLength, because it grows after every full chunk.
	        	m_requestData = new byte[READ_CHUNK_SIZE+1];
	        	while(true)
	    		{
	        		//has the connection been cancelled
	        		if(m_connectionCancelled == true)
	        		{
	        			reason = DDHTTPCON_CANCELLED;
	        			break;
	        		}
	        		
	    			//read a packet from the input stream and append it to the output buffer
	                int readCount = 0;
	                if(m_writeDataToFile == true)
	                {
		                // File mode reuses the buffer from offset 0 each time; m_requestDataLength
		                // only counts bytes for progress.
		                readCount = readBytes(input, m_requestData, 0, READ_CHUNK_SIZE);
		                if(m_interface.writeDownloadPacketToOutputFile(m_requestData, readCount) == false)
		                {
		                	reason = DDHTTPCON_FAILED;
		                	break;
		                }
		                m_requestDataLength += readCount;
	                }
	                else
	                {
		                readCount = readBytes(input, m_requestData, m_requestDataLength, READ_CHUNK_SIZE);
		                m_requestDataLength += readCount;
	                
		                //check for more data
		                if(readCount == READ_CHUNK_SIZE)
		                {
		                	//resize the output buffer for the incoming data
		                	byte[] requestDataBuffer = new byte[m_requestDataLength + READ_CHUNK_SIZE + 1];
		    	            System.arraycopy(m_requestData, 0, requestDataBuffer, 0, m_requestDataLength);
		    	            m_requestData = null;
		    	            System.gc();
		    	            m_requestData = requestDataBuffer;
		                }
	                }

	                //is there more data to retreive
	                if(readCount != READ_CHUNK_SIZE)
	                {
	                	reason = DDHTTPCON_SUCCESS;
	                	break;
	                }
	    		}
	        	
	        	//close the input stream
	        	input.close();
	        	input = null;
	        }
	        
	        //disconnect from the server
	        con.disconnect();
	    }
	    catch (Exception e)
	    {
	    	//something went wrong
	    	try
	    	{
	    		//close the connection
	    		if(con != null)
		    	{
	    			con.disconnect();
		    	}
		    	
		    	if(input != null)
		    	{
		    		input.close();
		    	}
	    	}
	    	catch(Exception e2)
	    	{}
	    	
			// Any exception, including an unparsable URL, is reported as a failure after closing
			// whatever was opened.
			reason = DDHTTPCON_FAILED;
	    }
	    
	    //if the file was writen to disk or the download did not succeed then clear the memory buffer
	    if(m_writeDataToFile == true || reason != DDHTTPCON_SUCCESS)
	    {
	    	//clear the data of required
	    	m_requestData = null;
        	m_requestDataLength = 0;
	    }
	    
	    //report the results to the callback
	    if(reason == DDHTTPCON_SUCCESS)
	    {
	    	// The buffer may be longer than the data; only the first m_requestDataLength bytes are
	    	// valid.
	    	m_interface.didComplete(m_classid, m_id, m_requestData, m_requestDataLength);
	    }
	    else if(reason == DDHTTPCON_FAILED)
	    {
	    	m_interface.didError(m_classid, m_id);
	    }
	    else if(reason == DDHTTPCON_CANCELLED)
	    {
	    	m_interface.didCancel(m_classid, m_id);
	    }
	}
}
