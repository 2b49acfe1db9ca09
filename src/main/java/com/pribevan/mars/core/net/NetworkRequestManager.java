/*
 * Queues HTTP requests that subclasses build from command ids, runs them through background tasks,
 * and tracks each one by a pooled request id. sendRequest builds a NetRequest with an abstract
 * factory method, tags it with a command, its arguments and an id, and appends it to
 * pendingRequests as Idle. A daemon Timer ticks every 100 ms. When its countdown runs out, it
 * hands the head of the queue to RequestLauncher on the UI thread, marking it Doing, and moves
 * finished HttpRequestTasks into finishedRequests, marking them Done. Each HttpRequestTask opens a
 * connection chosen by request type, polls for a response code, follows 301/302 redirects and
 * passes the outcome to the request's handlers. The lock object guards the pending and running
 * lists shared by the timer thread and callers.
 */
package com.pribevan.mars.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.SSLCertificateSocketFactory;
import android.os.Build;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.RequestIdPool;
import com.pribevan.mars.core.common.utils.ExecutorAsyncTask;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.platform.MarsPlatform;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

public abstract class NetworkRequestManager
{
	/**
	 * Timer ticks left before the next queue pass. It is reset to 10 when there is no work and to
	 * 1 while requests are pending or running.
	 */
	private int tickCountdown;
	private String baseUrl = "";
	/**
	 * A value of -1 means no cooldown is active. Positive values drop by one on each 100 ms tick
	 * and go from 0 to -1. sendRequest sets it to 20 (about 2 s) when the network is down, and
	 * onPostExecute sets it to 10 when the queue has emptied.
	 */
	private int reconnectCooldown = -1;
	/**
	 * Guards pendingRequests and runningTasks between the timer thread, sendRequest and
	 * removeRequest.
	 */
	private final Object lock = new Object();
	/**
	 * Command ids that isRequestAllowed lets through without checking the login state.
	 */
	protected Set<Integer> noLoginCmds = new HashSet<>();
	/**
	 * Static hook that removeRequest calls with every released id. removeRequest calls it without
	 * a null check, so it has to be assigned before any request finishes.
	 */
	public static SafeDeleteCallback doAfterSafeDeleteProcesser;
	/**
	 * Sent as "agentID=..." in every network-error message.
	 */
	public String agentID = "";
	/**
	 * FIFO queue: startNextRequest always takes index 0.
	 */
	private List<NetRequest> pendingRequests;
	/**
	 * startNextRequest launches nothing while this list holds any entry.
	 */
	List<HttpRequestTask> runningTasks;
	/**
	 * Results keyed by request id, filled by collectFinishedTasks on the timer thread.
	 */
	private Map<Integer, NetRequest> finishedRequests;
	/**
	 * Idle after queueing, Doing once launched, Done once collected. removeRequest drops the
	 * entry.
	 */
	private Map<Integer, NetworkDefineBase.NetState> requestStates;
	
	public interface SafeDeleteCallback
	{
		public void onSafeDelete(int async_id);
	}

	/**
	 * Stores the base URL that every request path is appended to, and starts the timer right away.
	 * With a countdown of 10, the first ten ticks only decrement it, so the first queue pass runs
	 * on the eleventh tick, about 33 + 1000 ms after construction.
	 */
	public NetworkRequestManager(String __url){
		baseUrl = __url;
		pendingRequests = new ArrayList<NetRequest>();
		runningTasks = new ArrayList<HttpRequestTask>();
		finishedRequests = Collections.synchronizedMap(new HashMap<Integer, NetRequest>());
		requestStates = new HashMap<Integer, NetworkDefineBase.NetState>();
		pendingRequests.clear();
		runningTasks.clear();
		finishedRequests.clear();
		requestStates.clear();
		
		tickCountdown = 10;
		startTimer();
	}

	private void setRequestIdle(int request_id)
	{
		requestStates.put(request_id, NetworkDefineBase.NetState.Idle);
	}
	
	/**
	 * On API 23 and above, returns true only when the active network reports
	 * NET_CAPABILITY_VALIDATED; with no active network the capabilities are null and the result is
	 * false. Below API 23 it only logs the connection kind, plus a 3G or 4G label for HSPAP or LTE
	 * mobile, and returns whether the active NetworkInfo is connected.
	 */
	public static boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) MarsMain.Instance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager mTelephonyManager = null;
		if (Build.VERSION.SDK_INT >= 23)
		{
			Network netWork = connectivityManager.getActiveNetwork();
			NetworkCapabilities netCap = connectivityManager.getNetworkCapabilities(netWork);
			if (netCap != null)
			{
				if (netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
					return true;
			}
			return false;
		}
		else
		{
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			mTelephonyManager = (TelephonyManager) MarsMain.Instance().GetContext().getSystemService(Context.TELEPHONY_SERVICE);
			if (activeNetInfo == null)
			{
				UjLog.LogInfo("Non Network Info.");
			}
			else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				UjLog.LogInfo("WIFI Network.");
				UjLog.LogInfo("Network Type = " + activeNetInfo.getType() + ", Telephony Type = " + mTelephonyManager.getNetworkType());
			}
			else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				UjLog.LogInfo("Mobile Network.");
				UjLog.LogInfo("Network Type = " + activeNetInfo.getType() + ", Telephony Type = " + mTelephonyManager.getNetworkType());
				if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP)
				{
					UjLog.LogInfo("3G");
				}
				else if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE)
				{
					UjLog.LogInfo("4G");
				}
			}
			// No active network info counts as unavailable rather than throwing.
			return activeNetInfo != null && activeNetInfo.isConnected();
		}
	}

	/**
	 * Runs on the Timer thread every 100 ms. While requests remain, the countdown is set to 1, so
	 * the next tick lowers it to 0 and the one after that does a pass: one pass every 200 ms. When
	 * idle it is set to 10, giving one pass about every 1.1 s.
	 */
	private class RequestTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Steps the cooldown toward the inactive value -1, for example 2 → 1 → 0 → -1 over
			// three ticks.
			if (reconnectCooldown > 0) 
				reconnectCooldown--;
			else if (reconnectCooldown == 0) 
				reconnectCooldown = -1;
			
			if (tickCountdown <= 0)
			{
				synchronized (lock)
				{
					// Launching before collecting means a task that finished on this tick still
					// blocks a new launch until the next pass.
					if (pendingRequests.size() > 0)
						startNextRequest();
					if (runningTasks.size() > 0)
						collectFinishedTasks();
				}

				// These size checks run outside the lock and only choose how soon the next pass
				// comes.
				if (pendingRequests.size() <= 0 && runningTasks.size() <= 0)
					tickCountdown = 10;
				else
					tickCountdown = 1; 
			} 
			else
				tickCountdown--;
		}
	}

	/**
	 * A daemon Timer, so it does not keep the process alive. The first run comes after 33 ms, then
	 * runs repeat every 100 ms.
	 */
	private void startTimer()
	{
		Timer timer = new Timer(true);
		timer.schedule(new RequestTimerTask(), 33, 100);
	}

	private void setRequestDoing(int request_id)
	{
		requestStates.put(request_id, NetworkDefineBase.NetState.Doing);
	}

	/**
	 * One task per NetRequest. onPostExecute publishes done and result on the UI thread, and
	 * collectFinishedTasks polls them from the timer thread.
	 */
	class HttpRequestTask extends ExecutorAsyncTask<NetRequest, Void, NetRequest>
	{
		private boolean done;
        /**
         * -100 means no code has been read yet. Error messages report it when the failure happened
         * before any response.
         */
        private int responseCode = -100;
        private String responseMessage = "";
        HttpURLConnection connection = null;
        private NetRequest result;
        HttpRequestTask currentTask;
        boolean quiet;
        /**
         * Started in onPreExecute and cancelled in onPostExecute.
         */
        private CountDownTimer timeoutTimer;
        
		HttpRequestTask()
		{
			super();
			done = false;
			result = null;
			timeoutTimer = null;
			currentTask = null;
			quiet = false;
		}

		/**
		 * Opens the connection that matches requestType, then polls every 200 ms until a usable
		 * response code arrives. A 301 or 302 swaps in a GET connection to the Location header and
		 * loops again. A 200 records the status and, for type 1004, hands the connection to
		 * handleDownloadProcess. Any other code is recorded and ends the loop. Each exception kind
		 * sets its own flag on the request, shows a toast and sends NET_ERROR (kind "1") and
		 * NEED_RELOGIN, returning the request without a body. Only the normal path reads the body.
		 */
		@Override
        protected NetRequest doInBackground(NetRequest... sendTask)
        {
            NetRequest task = sendTask[0];
            UjLog.LogInfo("SendHttpATask:doInBackground start http connect");
        	try
        	{
        		// 1001 GET, 1002 POST, 1003 file upload, 1004 plain connection, 1005 buffer upload, 1006 two-buffer upload
    			if (task.requestType == 1001)
    			{
    				connection = openGetConnection(task);
    			}
    			else if (task.requestType == 1002)
    			{
    				connection = openPostConnection(task);
    			}
    			else if (task.requestType == 1003)
    			{
    				connection = openUploadFileConnection(task);
    			}
    			else if (task.requestType == 1004)
    			{
    				connection = openDownloadConnection(task);
    			}
    			else if (task.requestType == 1005)
    			{
    				connection = openUploadBufferConnection(task); 
    			}
    			else if (task.requestType == 1006)
    			{
    				connection = openDualUploadConnection(task); 
    			}
    			UjLog.LogInfo("SendHttpATask:doInBackground waitting response");
    	        while (true)
    	        {
    	    		// The sleep is what makes the loop interruptible, which is why
    	    		// InterruptedException is caught below.
    	    		Thread.sleep(200);
    				// getResponseCode connects if needed and returns -1 when the reply is not
    				// valid HTTP. Since -1 differs from -100, it is recorded and ends the loop
    				// like any other non-200 code.
    				responseCode = connection.getResponseCode();
    				responseMessage = connection.getResponseMessage();
	        		if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM)
	        		{
	        			String location = connection.getHeaderField("location");
	        			// The new connection replaces the field, so readResponse and the next
	        			// getResponseCode use the redirect target.
	        			connection = openRedirectConnection(location);
	        		} 
	        		else if (responseCode == HttpURLConnection.HTTP_OK)
	        		{
	        			task.statusCode = responseCode;
	        			if (task.requestType == 1004)
	        			{
	        				task.handleDownloadProcess(connection);
	        			}
	    				break;
	        		}
	        		else if (responseCode != -100)
	        		{
	        			task.statusCode = responseCode;
	        			break;
	        		}
        		}
        	}
    		catch(SocketTimeoutException e)
    		{
    			UjLog.LogInfo("SendHttpATask:doInBackground catch SocketTimeoutException");
    			task.responseBody = "";
    			task.timedOut = true;
    			task.errorMessage = e.toString();
    			
				UjTools.SafeToast(UjTools.GetStringResource("ConnectionTimeout"));
    			UjLog.LogErr("!!!!! HTTP Connect SocketTimeoutException, Response = " + responseCode, e);
    			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[] { "1", Integer.toString(responseCode), task.errorMessage, "agentID=" + agentID, "cmdID=" + Integer.toString(task.cmd) });
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[] { "1" });
				return task;
			}
    		catch(MalformedURLException e)
    		{
    			UjLog.LogInfo("SendHttpATask:doInBackground catch MalformedURLException");
    			task.responseBody = "";
    			task.malformedUrl = true;
    			task.errorMessage = e.toString();
    			
    			UjTools.SafeToast(UjTools.GetStringResource("NetworkRequestError"));
    			UjLog.LogErr("!!!!! HTTP Connect MalformedURLException, Response = " + responseCode, e);
    			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[] { "1", Integer.toString(responseCode), task.errorMessage, "agentID=" + agentID, "cmdID=" + Integer.toString(task.cmd) });
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[] { "1" });
				return task;
    		}
    		catch(IOException e)
    		{
    			UjLog.LogInfo("SendHttpATask:doInBackground catch IOException");
    			task.responseBody = "";
    			task.ioError = true;
    			// quiet only suppresses the toast and the error log. Both platform messages below
    			// are still sent.
    			task.quiet = quiet;
    			task.errorMessage = e.toString();
    			
    			if (!quiet)
    			{
					UjTools.SafeToast(UjTools.GetStringResource("NetworkConnectionError"));
    				UjLog.LogErr("!!!!! HTTP Connect IOException, Response = " + responseCode, e);
    			}
    			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[] { "1", Integer.toString(responseCode), task.errorMessage, "agentID=" + agentID, "cmdID=" + Integer.toString(task.cmd) });
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[] { "1" });
				return task;
    		}
    		catch(InterruptedException e)
    		{
    			UjLog.LogInfo("SendHttpATask:doInBackground catch InterruptedException");
    			task.responseBody = "";
    			task.interrupted = true;
    			task.errorMessage = e.toString();
    			
    			UjTools.SafeToast(UjTools.GetStringResource("NetworkInterrupted"));
    			UjLog.LogErr("!!!!! HTTP Connect InterruptedException, Response = " + responseCode, e);
    			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[] { "1", Integer.toString(responseCode), task.errorMessage, "agentID=" + agentID, "cmdID=" + Integer.toString(task.cmd) });
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[] { "1" });
				return task;
    		}
    		catch(Exception e)
    		{
    			UjLog.LogInfo("SendHttpATask:doInBackground catch Exception");
    			task.responseBody = "";
    			task.errorMessage = e.toString();
    			
    			UjTools.SafeToast(UjTools.GetStringResource("UnknowNetworkException"));
    			UjLog.LogErr("!!!!! HTTP Connect Exception, Response = " + responseCode, e);
    			MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[] { "1", Integer.toString(responseCode), task.errorMessage, "agentID=" + agentID, "cmdID=" + Integer.toString(task.cmd) });
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[] { "1" });
				return task;
    		}
    		
			UjLog.LogInfo("SendHttpATask:doInBackground get response");
			// Reads from the last connection, which after redirects is the final target.
			task.responseBody = readResponse();
			return task;
        }

		/**
		 * Runs on the UI thread before doInBackground. It resets quiet and starts a
		 * RequestTimeoutTimer with NETWORK_UJMSDK_REQUEST_TIMEOUT and a 1000 ms interval for this
		 * task.
		 */
		@Override
		protected void onPreExecute()
		{
			UjLog.LogInfo("SendHttpATask:onPreExecute set count down timer");
			quiet = false;
			currentTask = this;
			timeoutTimer = new RequestTimeoutTimer(this, NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT, 1000L);
			timeoutTimer.start();
		}

		/**
		 * Runs on the UI thread. Requests with an error flag go to handleError, a clean run with a
		 * code other than 200 (for example 404) goes to handleResponseCodeError plus a NET_ERROR
		 * of kind "2", and a 200 calls complete. Each branch then calls removeRequest to release
		 * the id. done is set last, so the timer thread sees the task as finished only after the
		 * result has been handled.
		 */
		@Override
		protected void onPostExecute(NetRequest result)
		{
			super.onPostExecute(result);
			UjLog.LogInfo("SendHttpATask:onPostExecute finish task");
			// Arms a 10-tick cooldown, about 1 s, when no other request is queued and no cooldown
			// is counting.
			if (pendingRequests.isEmpty() && reconnectCooldown <= 0)
				reconnectCooldown = 10;
			
			if (result.hasError())
			{
				result.handleError(baseUrl);
				removeRequest(result.requestId);
			}
			else if (responseCode != HttpURLConnection.HTTP_OK)
			{
				result.handleResponseCodeError(baseUrl, responseCode);
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[] { "2", Integer.toString(responseCode), "agentID=" + agentID, "cmdID=" + Integer.toString(result.cmd) });
				removeRequest(result.requestId);
			}
			else
			{
				result.complete();
				removeRequest(result.requestId);
			}
			
			timeoutTimer.cancel();
			this.result = result;
			done = true;
		}
	
		public boolean isDone()
		{
			return done;
		}

		public NetRequest getResult()
		{
			return result;
		}
		
        /**
         * Reads the file at directory + separator + fileName and returns null if that path is not
         * a regular file. Otherwise it POSTs a multipart body with the boundary "*****": an
         * upload_file part holding the file bytes, a DSSSession part holding the session key, and
         * the closing boundary. Writing the body starts the request; doInBackground reads the
         * reply.
         */
        private HttpURLConnection openUploadFileConnection(NetRequest _req) throws IOException
        {
        	_req.getRequestUrl();
        	String token = _req.directory;
        	String fileName = _req.fileName;
        	String fullPath = token + File.separator + fileName;
        	File uploadFile = new File(fullPath);
    		if (!uploadFile.isFile()) 
    			return null;
    		
    		// An empty path uses baseUrl as is. Otherwise the path is joined with the platform
    		// separator, so base "B" and path "p" give "B/p".
    		String conn_url = _req.path.equals("") ? baseUrl : baseUrl + File.separator + _req.path;
    		UjLog.LogInfo("UploadFileProcess_POST url path => " + baseUrl + ", full file path = " + fullPath);
            HttpURLConnection conn = null;
            FileInputStream fIn = null;
            // Caps each chunk copied from the file at 1 MiB.
            int bufferSize = 1024 * 1024;
            final String boundary = "*****";
            try
            {
                fIn = new FileInputStream(fullPath);
                URL url = new URL(conn_url);
                UjLog.LogInfo("UploadFileProcess_POST FileInputStream");
                conn = (HttpURLConnection)url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);           
                conn.setRequestProperty("upload_file",fileName);
                //如果是https需要客制化
				if (conn instanceof HttpsURLConnection && conn.getURL().getHost().equals("192.168.199.91"))
                {
					UjLog.LogErr("connect to 192.168.199.91 with certificate and host checks");
					HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
					httpsConn.setSSLSocketFactory(SSLCertificateSocketFactory.getDefault(0, null));
					httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                }
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--" + boundary + "\r\n");  
                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" + fileName + "\"" + "\r\n");  
                dos.writeBytes("\r\n");         
                // Chunk sizes follow available(). A 2.5 MiB file goes out as 1 MiB, 1 MiB and 0.5
                // MiB. An empty file gives a zero-length read, so the loop is skipped and the part
                // is empty.
                int bytesAvailable = fIn.available();
                int minValue = Math.min(bytesAvailable, bufferSize);
                byte[] buffer = new byte[minValue];
                int bytesRead = fIn.read(buffer, 0, minValue);
                while(bytesRead > 0)
                {
                    dos.write(buffer, 0, minValue);
                    bytesAvailable = fIn.available();
                    minValue = Math.min(bytesAvailable, bufferSize);
                    bytesRead = fIn.read(buffer, 0, minValue);
                }
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + boundary + "\r\n"); 
                dos.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
                dos.writeBytes("--" + boundary + "--" + "\r\n");
                dos.flush();
                fIn.close();
                dos.close();
    			UjLog.LogInfo("UploadFileProcess_POST Sended");
    			return conn;
            }
            catch(SocketTimeoutException e)
            {
    			throw e;
            }
            catch(MalformedURLException e)
            {
            	throw e;
            }
            catch (IOException e)
            {
            	throw e;
            }
            finally
            {
                // Closed on every path; on success it was closed above already.
                if (fIn != null)
                    fIn.close();
            }
        }
        
        /**
         * Same multipart POST, except the data comes from two DSSManager buffers sent as the parts
         * upload_file and upload_file2, both using the request's fileName, followed by the
         * DSSSession part. The catch blocks rethrow fresh exceptions of the same type with no
         * message, so the errorMessage recorded by doInBackground holds only the class name.
         */
        private HttpURLConnection openDualUploadConnection(NetRequest _req) throws IOException
        {
        	_req.getRequestUrl();
        	String fileName = _req.fileName;
        	byte[] buffer1 = DSSManager.Instance().GetBuffer();
        	String conn_url = _req.path.equals("") ? baseUrl : baseUrl + File.separator + _req.path;
        	
            HttpURLConnection conn = null;
            int bufferSize = 1024 * 1024;
            final String boundary = "*****";
            try
            {
                URL url = new URL(conn_url);
                conn = (HttpURLConnection)url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);           
                conn.setRequestProperty("upload_file",fileName);
                //如果是https需要客制化
				if (conn instanceof HttpsURLConnection && conn.getURL().getHost().equals("192.168.199.91"))
                {
					UjLog.LogErr("connect to 192.168.199.91 with certificate and host checks");
					HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
					httpsConn.setSSLSocketFactory(SSLCertificateSocketFactory.getDefault(0, null));
					httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                }
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--" + boundary + "\r\n");  
                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" + fileName + "\"" + "\r\n");  
                dos.writeBytes("\r\n");                 
                // Copies the buffer out in chunks of at most 1 MiB. For a 2.5 MiB buffer, the
                // offsets are 0, 1 MiB and 2 MiB, and the loop stops when the offset reaches the
                // length. A zero-length buffer skips the loop.
                int bytesAvailable = buffer1.length;
                int minValue = Math.min(bytesAvailable, bufferSize);
                byte[] buffer = new byte[minValue];
                int offset = 0;
                while(offset < bytesAvailable)
                {
                	System.arraycopy(buffer1, offset, buffer, 0, minValue);
                    dos.write(buffer, 0, minValue);
                    offset += minValue;

                    minValue = Math.min(bytesAvailable - offset, bufferSize);
                }
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + boundary + "\r\n"); 
                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file2\";filename=\"" + fileName + "\"" + "\r\n");  
                dos.writeBytes("\r\n");
                
                // The second buffer is fetched only after the first part is written, using the
                // same chunking.
                byte[] buffer2 = DSSManager.Instance().GetBuffer2();
                bytesAvailable = buffer2.length;
                minValue = Math.min(bytesAvailable, bufferSize);
                byte[] buffer0 = new byte[minValue];
                offset = 0;
                while(offset < bytesAvailable)
                {
                	System.arraycopy(buffer2, offset, buffer0, 0, minValue);
                    dos.write(buffer0, 0, minValue);
                    offset += minValue;
                    
                    minValue = Math.min(bytesAvailable - offset, bufferSize);
                }
                dos.writeBytes("\r\n");
                
                dos.writeBytes("--" + boundary + "\r\n"); 
                dos.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
                dos.writeBytes("--" + boundary + "--" + "\r\n");
                dos.flush();
                dos.close();
    			return conn;
            }
            catch(SocketTimeoutException e)
            {
    			throw new java.net.SocketTimeoutException();
            }
            catch(MalformedURLException e)
            {
            	throw new MalformedURLException();
            }
            catch (IOException e)
            {
            	throw new IOException();
            }
        }

		/**
		 * Opens a GET with identity encoding to the redirect target and connects. On a malformed
		 * URL or an I/O failure, it prints to standard output and returns whatever connection it
		 * got, which may be null.
		 */
		private HttpURLConnection openRedirectConnection(String location)
		{
			HttpURLConnection connection = null;
			try
			{
				URL object = new URL(location);
				connection = (HttpURLConnection) object.openConnection();
				connection.setRequestMethod("GET");
	    		connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestProperty("Accept-Encoding", "identity");
				//如果是https需要客制化
				if (connection instanceof HttpsURLConnection && connection.getURL().getHost().equals("192.168.199.91"))
                {
					UjLog.LogErr("connect to 192.168.199.91 with certificate and host checks");
					HttpsURLConnection httpsConn = (HttpsURLConnection) connection;
					httpsConn.setSSLSocketFactory(SSLCertificateSocketFactory.getDefault(0, null));
					httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                }
				connection.connect();
			}
			catch (MalformedURLException e)
			{
				System.out.println("ReconnectionProcess MalformedURLException : " + e.toString());
			}
			catch (IOException e)
			{
				System.out.println("ReconnectionProcess IOException : " + e.toString());
			}
			return connection;
		}

		// get response data
		private String readResponse()
		{
			StringBuilder builder = new StringBuilder("");
			try
			{
				// Read data from inputStream by buffer, convert to string type
				InputStream input = connection.getInputStream();
				BufferedInputStream bufferInput = new BufferedInputStream(input);
				BufferedReader reader = new BufferedReader(new InputStreamReader(bufferInput));
				String line;
				while ((line = reader.readLine()) != null)
				{
					builder.append(line);
				}
			}
			catch (IOException e)
			{
				System.out.println("LoadResponseData IOException : " + e.toString());
			}
			return builder.toString();
		}

		/**
		 * Only opens the connection, without setting a method or connecting. The getResponseCode
		 * call in doInBackground then performs a default GET. Any failure is printed and null is
		 * returned.
		 */
		private HttpURLConnection openDownloadConnection(NetRequest _req)
		{
			_req.getRequestUrl();
			String conn_url = _req.path.equals("") ? baseUrl : baseUrl + File.separator + _req.path;
			HttpURLConnection conn = null;
			try
			{
				URL url = new URL(conn_url);
				conn = (HttpURLConnection)url.openConnection();
				//如果是https需要客制化
				if (conn instanceof HttpsURLConnection && conn.getURL().getHost().equals("192.168.199.91"))
                {
					UjLog.LogErr("connect to 192.168.199.91 with certificate and host checks");
					HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
					httpsConn.setSSLSocketFactory(SSLCertificateSocketFactory.getDefault(0, null));
					httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                }
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				UjLog.LogInfo(e.getMessage());
			}
			return conn;
		}

        /**
         * POSTs the string from getRequestUrl as a form-urlencoded body, with connect and read
         * timeouts of NETWORK_ASYNC_TASK_TIMEOUT milliseconds. Writing and closing the body sends
         * the request. Failures are logged and replaced by message-less exceptions of the same
         * type.
         */
        private HttpURLConnection openPostConnection(NetRequest _req) throws IOException
        {
        	String conn_url = _req.path.equals("") ? baseUrl : baseUrl + File.separator + _req.path;
        	
        	HttpURLConnection conn = null;
            try 
            {
	            URL url = new URL(conn_url);
	            conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches (false);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setConnectTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
            	conn.setReadTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
    			//如果是https需要客制化
				if (conn instanceof HttpsURLConnection && conn.getURL().getHost().equals("192.168.199.91"))
                {
					UjLog.LogErr("connect to 192.168.199.91 with certificate and host checks");
					HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
					httpsConn.setSSLSocketFactory(SSLCertificateSocketFactory.getDefault(0, null));
					httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                }
                OutputStream outputstream = conn.getOutputStream();
        		DataOutputStream dos = new DataOutputStream(outputstream);
                dos.writeBytes(_req.getRequestUrl());
                dos.flush();
                dos.close();
            } 
            catch (SocketTimeoutException e)
            {
				throw new java.net.SocketTimeoutException();
			}
			catch (MalformedURLException e)
			{
				throw new MalformedURLException();
			}
			catch(IOException e)
            {
				UjLog.LogErr("IOException : " + e.getMessage());
				throw new IOException();
            }
			return conn;
        }
        
        /**
         * Multipart POST of the single DSSManager buffer as upload_file, followed by the
         * DSSSession part, chunked in the same 1 MiB steps as the dual upload.
         */
        private HttpURLConnection openUploadBufferConnection(NetRequest _req) throws IOException
        {
        	_req.getRequestUrl();
        	String fileName = _req.fileName;
        	byte[] buffer0 = DSSManager.Instance().GetBuffer();
        	String conn_url = _req.path.equals("") ? baseUrl : baseUrl + File.separator + _req.path;
        	
            HttpURLConnection conn = null;
            int bufferSize = 1024 * 1024;
            final String boundary = "*****";
            try
            {
                URL url = new URL(conn_url);
                conn = (HttpURLConnection)url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);           
                conn.setRequestProperty("upload_file",fileName);
                //如果是https需要客制化
				if (conn instanceof HttpsURLConnection && conn.getURL().getHost().equals("192.168.199.91"))
                {
					UjLog.LogErr("connect to 192.168.199.91 with certificate and host checks");
					HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
					httpsConn.setSSLSocketFactory(SSLCertificateSocketFactory.getDefault(0, null));
					httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                }
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.writeBytes("--" + boundary + "\r\n");  
                dos.writeBytes("Content-Disposition: form-data; name=\"upload_file\";filename=\"" + fileName + "\"" + "\r\n");  
                dos.writeBytes("\r\n");                 
                int bytesAvailable = buffer0.length;
                int minValue = Math.min(bytesAvailable, bufferSize);
                byte[] buffer = new byte[minValue];
                int offset = 0;
                while(offset < bytesAvailable)
                {
                	System.arraycopy(buffer0, offset, buffer, 0, minValue);
                    dos.write(buffer, 0, minValue);
                    offset += minValue;

                    minValue = Math.min(bytesAvailable - offset, bufferSize);
                }
                dos.writeBytes("\r\n");
                dos.writeBytes("--" + boundary + "\r\n"); 
                dos.writeBytes("Content-Disposition: form-data; name=\"DSSSession\"" + "\r\n");
                dos.writeBytes("\r\n");
                dos.writeBytes(DSSManager.Instance().GetSessionKey() + "\r\n");
                dos.writeBytes("--" + boundary + "--" + "\r\n");
                dos.flush();
                dos.close();
    			return conn;
            }
            catch(SocketTimeoutException e)
            {
    			throw new java.net.SocketTimeoutException();
            }
            catch(MalformedURLException e)
            {
            	throw new MalformedURLException();
            }
            catch (IOException e)
            {
            	throw new IOException();
            }
        }

        /**
         * Builds the URL as base and path plus "?" plus getRequestUrl, so path "q" with query
         * "a=1" becomes "B/q?a=1". It then sets GET, the headers and the timeouts, and connects
         * before returning.
         */
        private HttpURLConnection openGetConnection(NetRequest _req) throws IOException
        {
            String urlstring = _req.getRequestUrl();
            String conn_url = _req.path.equals("") ? baseUrl : baseUrl + File.separator + _req.path;
        	HttpURLConnection conn = null;
            try 
            {
            	URL url = new URL(conn_url + "?" + urlstring);
	            conn = (HttpURLConnection) url.openConnection();
				//如果是https需要客制化
				if (conn instanceof HttpsURLConnection && conn.getURL().getHost().equals("192.168.199.91"))
                {
					UjLog.LogErr("connect to 192.168.199.91 with certificate and host checks");
					HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
					httpsConn.setSSLSocketFactory(SSLCertificateSocketFactory.getDefault(0, null));
					httpsConn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
                }
	            conn.setRequestMethod("GET");
	            conn.setRequestProperty("Content-Type", "text/html");
	            conn.setRequestProperty("Accept-Charset", "UTF-8");
	        	conn.setConnectTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
	        	conn.setReadTimeout(NetworkDefineBase.NETWORK_ASYNC_TASK_TIMEOUT);
	        	conn.connect();
            } 
			catch (SocketTimeoutException e)
			{
				throw new java.net.SocketTimeoutException();
			}
			catch (MalformedURLException e)
			{
				throw new MalformedURLException();
			}
			catch (IOException e)
			{
				throw new IOException();
			}
			return conn;
        }
	}
	
	/**
	 * Supplies the NetRequest for a command. sendRequest reads silent from it before anything
	 * else, so it must not return null.
	 */
	public abstract NetRequest buildRequest(int cmdId);
	
	/**
	 * Commands listed in noLoginCmds always pass. Every other command depends on LoginMgr's login
	 * state.
	 */
	public boolean isRequestAllowed(int cmdId)
	{
		if(noLoginCmds.contains(cmdId))
			return true;
		else
		return LoginMgr.Instance().CheckLoginState();
	}
	
	/**
	 * Same role as buildRequest for the three-argument sendRequest, with an extra flag that is
	 * passed straight through.
	 */
	public abstract NetRequest buildAdditionalRequest(int cmdId, int flag);
	
	/**
	 * Called by the timer under the lock. The request is taken off the queue and marked Doing
	 * before the launch is posted to the UI thread, so a later pass cannot pick it up again.
	 */
	private void startNextRequest()
	{
		if (runningTasks.size() >= 1)
			return;
			
		NetRequest nextTask = pendingRequests.get(0);
		pendingRequests.remove(0);
		setRequestDoing(nextTask.requestId);
		
		try
		{
			MarsMain.Instance().GetActivity().runOnUiThread(new RequestLauncher(this, nextTask));
		}
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
	}

	/**
	 * The index advances only past tasks that stay, because remove shifts later elements left. For
	 * example, with [done, running, done], pass one removes index 0, pass two keeps the running
	 * task and moves to index 1, and pass three removes it, leaving [running].
	 */
	private void collectFinishedTasks()
	{
		int totalRequests = runningTasks.size();
		int index = 0;
		for (int i = 0; i < totalRequests; i++)
		{
			HttpRequestTask task = runningTasks.get(index);
			if (task.isDone())
			{
				NetRequest httpTask = task.getResult();
				finishedRequests.put(httpTask.requestId, httpTask);
				setRequestDone(httpTask.requestId);
				runningTasks.remove(index);
			}
			else
			{
				index++;
			}
		}
	}

	private void setRequestDone(int request_id)
	{
		requestStates.put(request_id, NetworkDefineBase.NetState.Done);
	}

	/**
	 * Builds the request before checking the network. If offline, it sets a 20-tick cooldown,
	 * dismisses the progress dialog unless the request is silent, shows a toast, sends NET_ERROR
	 * of kind "2" with code "-1" and returns -1. Otherwise it queues the request as Idle and
	 * returns its pooled id.
	 */
	public int sendRequest(int cmdId, String[] params)
	{
		synchronized (lock)
		{
			NetRequest newTask = buildRequest(cmdId);
			if (!isNetworkAvailable())
			{
				reconnectCooldown = 20;
				if (!newTask.silent)
					WaitProgressManager.Instance().Dismiss(0);
				UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
				MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[] { "2", "-1", "agentID=" + agentID, "cmdID=" + Integer.toString(cmdId) });
			}
			else
			{
				newTask.cmd = cmdId;
				newTask.args = params;
				newTask.requestId = RequestIdPool.Instance().Acquire();
				pendingRequests.add(newTask);
				setRequestIdle(newTask.requestId);
				return newTask.requestId;
			}
		}
		return -1;
	}

	/**
	 * Like the two-argument form, but offline notices are throttled: a call within the 20-tick
	 * cooldown of an earlier notice returns -1 with no toast or message.
	 */
	public int sendRequest(int cmdId, int flag, String[] params)
	{
		synchronized (lock)
		{
			NetRequest newTask = buildAdditionalRequest(cmdId, flag);
			if (!isNetworkAvailable())
			{
				if (reconnectCooldown <= 0)
				{
					reconnectCooldown = 20;
					if (!newTask.silent)
						WaitProgressManager.Instance().Dismiss(0);
					UjTools.SafeToast(UjTools.GetStringResource("NetworkConError"));
					MarsMain.Instance().SendMessage("1", MarsPlatform.MARS_PLATFORM_MSG_NET_ERROR, new String[] { "2", "-1", "agentID=" + agentID, "cmdID=" + Integer.toString(cmdId) });
				}
			}
			else
			{
				newTask.cmd = cmdId;
				newTask.args = params;
				newTask.requestId = RequestIdPool.Instance().Acquire();
				pendingRequests.add(newTask);
				setRequestIdle(newTask.requestId);
				return newTask.requestId;
			}
		}
		return -1;
	}

	/**
	 * Clears the state and any stored result, returns the id to RequestIdPool, and notifies
	 * doAfterSafeDeleteProcesser, all under the lock. onPostExecute calls it for every request
	 * that completes.
	 */
	public void removeRequest(int requestId)
	{
		synchronized (lock)
		{
			requestStates.remove(requestId);
			finishedRequests.remove(requestId);

			RequestIdPool.Instance().Release(requestId);
			doAfterSafeDeleteProcesser.onSafeDelete(requestId);
		}
	}
}
