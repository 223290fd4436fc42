/*
 * Downloads one file over HTTP on a background thread, resuming from the byte count stored in the
 * DownloadBean by sending a Range header and writing into a RandomAccessFile at that offset. init
 * must be called before start, because run and execute read the context, bean, listener and Wi-Fi
 * setting it stores. execute streams the body in 32 KB chunks, writes progress to a
 * ContentResolver row and the listener as it goes, and always ends in its finally block by calling
 * notifyDownloadCompleted with a status code. stopDownload and cancelDownload only raise flags,
 * which the read loop checks after each chunk. One static HttpClient, taken from a shared
 * AsyncHttpClient, serves every instance.
 */
package com.lenovo.mgc.downloadservice;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.ui.versionpublish.DownloadUtils;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.SettingPreferences;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadThread extends Thread {

	private DownloadBean downloadBean;
	private DownloadStatusCallBackListener callBackListener;
	private Context mContext;
	/**
	 * Set from another thread by stopDownload and read after each chunk, so a stop takes effect at
	 * the next buffer boundary rather than at once.
	 */
	private AtomicBoolean stopDownload = new AtomicBoolean(false);
	
	/**
	 * Like stopDownload, but leads to status 7, which deletes the download's row instead of saving
	 * progress.
	 */
	private AtomicBoolean cancelDownload = new AtomicBoolean(false);
	/**
	 * Built in run and read again by notifyDownloadCompleted for the callback data.
	 */
	private String filePathAndFileName;
	/**
	 * Volatile so the double-checked lazy creation in getHttpClient sees a fully published client.
	 */
	private static volatile HttpClient httpClient =null;
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	/**
	 * When true, a download whose bean has network status 1 and a nonzero resource id ends with
	 * status 13 once Wi-Fi is reported as disconnected.
	 */
	private boolean iswifiDownload = true;//默认值为true

	public void init(Context context, DownloadBean downloadBean,
			DownloadStatusCallBackListener callBackListener,SettingPreferences settings) {
		this.mContext = context;
		this.downloadBean = downloadBean;
		this.callBackListener = callBackListener;
		this.iswifiDownload = settings.getValue(SettingPreferences.DOWNLOAD_WIFI_STEP_KEY); 

	}

	public void setDownloadBean(DownloadBean downloadBean) {
		this.downloadBean = downloadBean;
	}

	public DownloadBean getDownloadBean() {
		return this.downloadBean;
	}

	@Override
	public void run() {

		filePathAndFileName = downloadBean.getFilePath() + File.separator
				+ downloadBean.getFileName();

		execute();

	}

	private void execute() {

		RandomAccessFile randomAccessFile = null;
		InputStream is = null;
		// Starts as 491, the same code the generic catch uses.
		int finalStatus = 491;

		LogHelper.d("startDownload:startDownload");
		String sessionId = MgcContextProxy.getLegcContext(mContext)
				.getSessionId();
		
		String model = Build.MODEL;
		try {
			// Encodes the model so spaces or symbols fit the query string; if encoding fails, the
			// raw model is used.
			model = URLEncoder.encode(model, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String downloadUrl = downloadBean.getDownloadUrl() + "&sessionId="
					+ sessionId + "&" + "model" + "=" + model;
		
		// 地址无法解析时改用model=-1
		try {
			// Probe only: the HttpGet constructor throws on a malformed URI, and in that case the
			// URL is rebuilt with model=-1 instead of the encoded model.
			new HttpGet(downloadUrl);
		} catch(Exception e) {
			downloadUrl = downloadBean.getDownloadUrl() + "&sessionId="
					+ sessionId + "&" + "model" + "=-1" ;
		}
		LogHelper.d("downloadUrl:"+downloadBean.getDownloadUrl());
		HttpGet httpGet = new HttpGet(downloadUrl);
		httpGet.addHeader("Charset", "UTF-8");
		long downLength = downloadBean.getDownloadLength();
		long startPosition = downLength;
		
		// Example: with 1000 bytes already stored and 5000 total, the header becomes
		// bytes=1000-4999, an inclusive range.
		long endPosition = downloadBean.getTotalBytes() - 1;
		httpGet.addHeader("Range", "bytes=" + startPosition + "-"
				+ endPosition);
		HttpClient httpClient = getHttpClient();
		int wifi_connected = downloadBean.getNetWorkStatus();
		// The resource id must be a numeric string; parsing happens before the try, so a bad id
		// escapes run without a completion callback.
		long resourceId = Long.parseLong(downloadBean.getResourceId());
		boolean isReDownload ;
		int receiveBuffSize = 32768;
		byte[] buff = new byte[receiveBuffSize];
		try {
			
			// Mode "rwd" writes file content through to storage on each write; seeking to
			// startPosition lets new bytes append to the partial file.
			randomAccessFile = new RandomAccessFile(filePathAndFileName,
					"rwd");
			randomAccessFile.seek(startPosition);
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			retry:for(int retries=0;retries<3;retries++){
				isReDownload = true; 
				// Checked before any request so a download started just as Wi-Fi drops ends as 13
				// without touching the network; resource id 0 is exempt.
				if(resourceId != 0 && iswifiDownload && !DownloadUtils.getWifiConnState().get() && wifi_connected == 1){
					//当前网络点击下载接收广播-->wifi断开-->点击下载 此时的wifi为断开状态
					finalStatus = 13;
					httpGet.abort();
					isReDownload = false;
				}else if(downLength >= downloadBean.getTotalBytes()){
					finalStatus = 3;
					isReDownload = false;
				}
				if(isReDownload){
					HttpResponse httpResponse;
					try {
						httpResponse = httpClient.execute(httpGet);
					}catch(IOException e) {
						//client.execute	网络异常
						LogHelper.e("client.execute:Exception",e);
						finalStatus = 406;
						httpGet.abort();
						break retry;
					}
					final int statusCode = httpResponse.getStatusLine()
					.getStatusCode();
					LogHelper.d("resourceId:" + downloadBean.getResourceId()
							+ ",statusCode:" + statusCode);
					// Server errors map to 500, 403/404 to 404, 308/401 to 308, and any other
					// non-200/206 code to 491.
					if(statusCode == 500 || statusCode == 503) {
						finalStatus = 500;
						httpGet.abort();
						break retry;
					}
					if(statusCode == 403 || statusCode == 404) {
						finalStatus = 404;
						httpGet.abort();
						break retry;
					}
					if(statusCode == 308 || statusCode == 401) {
						finalStatus = 308;
						httpGet.abort();
						break retry;
					}
					if (statusCode != HttpStatus.SC_PARTIAL_CONTENT
							&& statusCode != HttpStatus.SC_OK) {
						finalStatus = 491;
						httpGet.abort();
						break retry;
					}
					// A 200 means the server ignored the Range header and sent the whole file, so
					// writing restarts at byte 0 and the count resets; otherwise the file would
					// hold a duplicated prefix.
					if (statusCode == HttpStatus.SC_OK && startPosition > 0) {
						randomAccessFile.seek(0);
						downLength = 0;
					}
					
					
					try {
						is = httpResponse.getEntity().getContent();
					}catch	(Exception e){
						LogHelper.e(" entity.getContent();error:",e);
						finalStatus = 495;
						httpGet.abort();
						break retry;
					}
					if(is == null){
						LogHelper.e("inputStream is null");
						finalStatus = 495;
						httpGet.abort();
						break retry;
					}
					ContentResolver resolver = mContext.getContentResolver();
					Uri uri = DownloadManager.getIdUri(downloadBean.getId());
					int start_pos= 0;
					
					while (true) {
						//流结束时read为-1
						int read = is.read(buff, 0, buff.length);
						if (read > 0) {
							randomAccessFile.write(buff, 0, read);
							downLength += read; //下载实际长度
							// start_pos counts bytes since the last progress write and is compared
							// before adding the current read; with full 32768-byte reads, the
							// first read only accumulates and the second writes progress, so the
							// database and listener are updated every other full chunk.
							if(start_pos>receiveBuffSize/4) {
								ContentValues values  = new ContentValues();
								values.put("download_length", downLength);
								resolver.update(uri, values, null,null);
								
								if(callBackListener != null) {
									callBackListener.onDownloadSize(downloadBean.getId(), resourceId, downLength);
								}
								start_pos = 0;
							}else {
								start_pos+=read;
							}
							
						}
						// Completion is tested before the end-of-stream check, so a body that ends
						// exactly at the total counts as finished (status 3), not as a short
						// stream.
						if (downLength >= downloadBean.getTotalBytes()) {
							Thread.sleep(900);
							finalStatus = 3;
							httpGet.abort();
							break retry;
						}
						// End of stream before the total length was reached gives 495.
						if (read < 0) {
							LogHelper.e("stream ended before download completed");
							finalStatus = 495;
							httpGet.abort();
							break retry;
						}
						// Cancel is checked before stop, so if both flags are set the result is 7.
						if (cancelDownload.get()) {
							LogHelper.d("Thread cancelDownload");
							finalStatus = 7;
							httpGet.abort();
							break retry;
						}
						if (stopDownload.get()) {
							LogHelper.d("Thread stopDownload");
							finalStatus = 2;
							httpGet.abort();
							break retry;
						}
						
						if(resourceId != 0 && iswifiDownload && !DownloadUtils.getWifiConnState().get() && wifi_connected == 1){
							//当前网络点击下载接收广播-->wifi断开-->点击下载 此时的wifi为断开状态
							finalStatus = 13;
							httpGet.abort();
							break retry;
						}
					}
				}
				break retry;
			}
		} catch (FileNotFoundException e) {
			LogHelper.e("FileNotFoundException:", e);
			finalStatus = 9;
		} catch (Exception e) {
			LogHelper.e("error:", e);
			finalStatus = 491;
		} finally {
			// Close failures are ignored so that notifyDownloadCompleted still runs for every
			// outcome.
			try {
				if (is != null) {
					is.close();
				}
				if (randomAccessFile != null) {
					randomAccessFile.close();
				}
				closeIdleHttpClient();
			} catch (Exception ex) {
				//do nothing;
			}
			notifyDownloadCompleted(finalStatus, downLength);
		}

	}
	
	/**
	 * 下载完成的处理
	 * @param finalStatus
	 * @param downLength 已经下载的大小
	 */
	public void notifyDownloadCompleted(int finalStatus,long downLength){
		//数据库处理和显示提示
		ContentResolver resolver = mContext.getContentResolver();
		Uri uri = DownloadManager.getIdUri(downloadBean.getId());
		LogHelper.d("uri:"+uri);
		BeanData beanData = new BeanData();
		beanData.downloadLen = downLength;
		LogHelper.d("downLength:"+downLength);
		beanData.id = downloadBean.getId();
		beanData.filePathAndName = filePathAndFileName;
		beanData.resourceId = Long.parseLong(downloadBean.getResourceId());
		beanData.appName = downloadBean.getAppName();
		beanData.versionCode = downloadBean.getVersionCode();
		beanData.versionName = downloadBean.getVersionName();
		beanData.packageName = downloadBean.getPackageName();
		long resourceId = Long.parseLong(downloadBean.getResourceId());
		// Status 3 with resource id 0 deletes the row; for one specific package name the row is
		// stored as 3; any other resource is stored as 6, and the listener receives the same
		// value.
		if (finalStatus == 3 ) {
			//resourceId为0时直接删除下载数据
			if(resourceId == 0 || "com.lenovonc.mgc".equals(beanData.packageName) ) {	
				if(resourceId == 0){
					resolver.delete(uri, null, null);
				}else{
   					ContentValues values = new ContentValues();
   					values.put("download_status", 3);
   					values.put("download_length", downLength);
   					resolver.update(uri, values, null, null);
   				}
   				beanData.status = 3;
   				if (callBackListener != null) {
   					callBackListener.onDownloadExeStatus(beanData);
   				}
			} else if (finalStatus == 3 && resourceId != 0) {
				// 下载完成，修改下载状态
				ContentValues values = new ContentValues();
				values.put("download_status", 6);
				values.put("download_length", downLength);
				resolver.update(uri, values, null, null);
				beanData.status = 6;
				if (callBackListener != null) {
					callBackListener.onDownloadExeStatus(beanData);
				}
			}
		} else if (finalStatus == 2) {
			ContentValues values = new ContentValues();
			values.put("download_status", finalStatus);
			values.put("download_length", downLength);
			resolver.update(uri, values, null, null);
			beanData.status = finalStatus;
			if (callBackListener != null) {
				callBackListener.onDownloadExeStatus(beanData);
			}

		}else if (finalStatus == 13){//自增加的下载状态
			ContentValues values = new ContentValues();
			values.put("download_status", 2);
			values.put("download_length", downLength);
			resolver.update(uri, values, null, null);
			beanData.status = finalStatus;
			if (callBackListener != null) {
				callBackListener.onDownloadExeStatus(beanData);
			}
		}else if(finalStatus == 7){
			resolver.delete(uri, null, null);
			beanData.status = finalStatus;
			if (callBackListener != null) {
				callBackListener.onDownloadExeStatus(beanData);
			}
		}else if(finalStatus == 9){
			resolver.delete(uri, null, null);
			beanData.status = finalStatus;
			if (callBackListener != null) {
				callBackListener.onDownloadExeStatus(beanData);
			}
		}else {
			ContentValues values = new ContentValues();
			values.put("download_status", 2);
			values.put("download_length", downLength);
			resolver.update(uri, values, null, null);
			beanData.status = 10;
			if (callBackListener != null) {
				callBackListener.onDownloadExeStatus(beanData);
			}
		}
	
	}


	/**
	 * 获取连接对象
	 * 
	 * @return
	 */
	public static HttpClient getHttpClient() {
		// Double-checked locking: only the first caller under the class lock fetches the client;
		// later calls skip the lock.
		if (httpClient == null) {
			synchronized(DownloadThread.class) {
				if (httpClient == null) {
					httpClient = asyncHttpClient.getHttpClient();
				}
			}
		}
		return httpClient;
	}
	
	/**
	 * 关闭空闲http链接
	 */
	public static void closeIdleHttpClient() {
		try {
			if (httpClient != null) {
				// Frees connections past their keep-alive time first, then any left idle for more
				// than 60 seconds, leaving the client itself usable.
				httpClient.getConnectionManager().closeExpiredConnections();
				// Optionally, close connections
				// that have been idle longer than 60 sec
				httpClient.getConnectionManager().closeIdleConnections(
						60,
						TimeUnit.SECONDS);
			}
		}catch (Exception e) {
			LogHelper.e("closeIdleHttpClient->error:"+e);
		}
		
	}

	/**
	 * After shutdown the field is cleared, so the next getHttpClient call asks asyncHttpClient for
	 * a client again.
	 */
	public static void shutdownHttpClient() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	public synchronized void stopDownload() {
		stopDownload.set(true);
	}

	/**
	 * 取消下载
	 */
	public synchronized void cancelDownload() {
		cancelDownload.set(true);
	}

}
