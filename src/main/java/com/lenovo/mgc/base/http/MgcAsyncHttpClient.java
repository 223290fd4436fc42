/*
 * Wraps one process-wide AsyncHttpClient and forwards GET and POST requests to it. The client is
 * configured once, with a 20-second timeout, an optional user agent and redirects turned off.
 * Overloads without headers call getHeader and then the matching header-taking overload, so all
 * traffic goes through a few library calls, each passing null as the library's context. The
 * multipart POST builds a MultipartEntity from UTF-8 string fields and grouped file bodies before
 * sending.
 */
package com.lenovo.mgc.base.http;

import android.content.Context;

import com.lenovo.mgc.AppConfig;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MgcAsyncHttpClient {
	
	/**
	 * Static and created in the static block, so every MgcAsyncHttpClient instance, and every
	 * caller of getAsyncHttpClient, shares its settings.
	 */
	protected static AsyncHttpClient asyncHttpClient = null;
	/**
	 * In milliseconds: 20 * 1000 = 20000, which is 20 seconds, applied through setTimeout.
	 */
	protected static int DEFAULT_SOCKET_TIMEOUT = 20 * 1000;
	
	static {
		asyncHttpClient = new AsyncHttpClient();
    	asyncHttpClient.setTimeout(DEFAULT_SOCKET_TIMEOUT);
    	// The user agent is set only if AppConfig.appUserAgent is non-empty when the class loads;
    	// the static block runs once, so later changes are not picked up.
    	if(StringUtils.isNotEmpty(AppConfig.appUserAgent)){
    		LogHelper.d("userAgent:"+AppConfig.appUserAgent);
        	asyncHttpClient.setUserAgent(AppConfig.appUserAgent);
    	}
    	//redirects:false
        asyncHttpClient.setEnableRedirects(false, false, false);
	}
	
	private Context context;
    
	/**
	 * 初始化
	 */
	public MgcAsyncHttpClient() {}
	
	/**
	 * 初始化http 请求器
	 * @param context
	 */
	public void setContext(Context context){
	    this.context = context;
	}
	/**
	 * 为http请求添加封装返回数据代理
	 */
	public void get(String url, RequestParams params,ResponseHandlerInterface responseHandler) {
		Header[] headers = getHeader();
		get(url, headers, params, responseHandler);
    }
	
	/**
	 * 为http请求添加封装返回数据代理
	 */
	public void get(String url, Header[] headers,RequestParams params,ResponseHandlerInterface responseHandler) {
	    // Passes null as the library's Context argument.
	    asyncHttpClient.get(null, url, headers, params, responseHandler);
    }
	
	/**
	 * 为http请求添加封装返回数据代理
	 */
	public void post(String url, HttpEntity entity,ResponseHandlerInterface responseHandler,String contentType) {
		Header[] headers = getHeader();
	    post(url,headers,entity,responseHandler,contentType);
    }
	
	/**
	 * 为http请求添加封装返回数据代理
	 */
    public void post(String url, Header[] headers, HttpEntity entity,ResponseHandlerInterface responseHandler,String contentType) {
    	asyncHttpClient.post(null, url,headers,entity,contentType,responseHandler);
    }
    
    /**
     * 为http请求添加封装返回数据代理
     */
    public void post(String url, RequestParams params,ResponseHandlerInterface responseHandler) {
        Header[] headers = getHeader();
        post(url,headers,params,responseHandler);
    }
    
    /**
     * 为http请求添加封装返回数据代理
     */
    public void post(String url, Header[] headers, RequestParams params,ResponseHandlerInterface responseHandler) {
        // No explicit content type is passed with the params on this path.
        asyncHttpClient.post(null, url, headers,params, null, responseHandler);
    }
    
    /**
     * 为http请求添加封装返回数据代理
     */
    public void post(String url, Map<String, String> stringMap,MultiFileParams multiFileParams,ResponseHandlerInterface responseHandler) {
        Header[] headers = getHeader();
        MultipartEntity multipartEntity = new MultipartEntity();
        // String fields are added first, each as a UTF-8 StringBody; with a null stringMap only
        // the file parts are sent.
        if (stringMap != null) {
            for (Map.Entry<String, String> entity : stringMap.entrySet()) {
                try {
                    multipartEntity.addPart(entity.getKey(), new StringBody(
                            entity.getValue(), Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    // ignore it here
                }
            }
        }
        if(multiFileParams!=null){
            Map<String,FileEntityList> mParam = multiFileParams.getFileParams();
            if(mParam.size()>0){
                Iterator<Entry<String, FileEntityList>> iterator = mParam.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, FileEntityList> entity = iterator.next();
                    String key = entity.getKey();
                    FileEntityList fileEntityMap = entity.getValue();
                    // The list's size() bounds the loop over getFileBodies(), so the two must
                    // agree. Every body is added under the same key, which gives repeated parts
                    // that share one field name.
                    int size = fileEntityMap.size();
                    if(size>0){
                        List<FileBody> fileBodies = fileEntityMap.getFileBodies();
                        for(int i=0;i<size;i++){
                            FileBody fileBody = fileBodies.get(i);
                            multipartEntity.addPart(key, fileBody);
                        }
                    }
                }
            }
        }
        
        // Sent even when both inputs were null or empty, as a multipart body with no parts.
        asyncHttpClient.post(null, url, headers, multipartEntity, null, responseHandler);
    }
    
    public AsyncHttpClient getAsyncHttpClient(){
        return asyncHttpClient;
    }
    /**
     * Returns null, so the header-less overloads send no per-request headers beyond the client's
     * own defaults.
     */
    private Header[] getHeader(){
		return null;
	}
}
