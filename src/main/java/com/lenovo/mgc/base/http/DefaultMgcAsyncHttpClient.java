/*
 * Builds list-paging and generic GET/POST requests against a base URL taken from the app context,
 * sends them through one shared MgcAsyncHttpClient, and turns each reply into a ResponseListener
 * callback. The paging calls (refresh, loadMore, loadBefore) add minId, maxId, mode, maxSize, the
 * session id and the app version code. The generic get/post calls add only the session id and
 * version code, and only when a parameter map is given. Every request gets a ResponseHandlerImpl,
 * which decodes the body as UTF-8, parses it with DataHelper, maps the response's own status code
 * to success or failure, and can write the raw JSON to ListCacheManager keyed by the relative URL.
 * localLoad reads that cache back and replays it through the same handler, so cached and network
 * data reach the listener the same way.
 */
package com.lenovo.mgc.base.http;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lenovo.legc.protocolv3.DataDeserializeException;
import com.lenovo.legc.protocolv3.DataHelper;
import com.lenovo.legc.protocolv3.IData;
import com.lenovo.legc.protocolv3.PDataResponse;
import com.lenovo.mgc.base.exception.MgcException;
import com.lenovo.mgc.context.MgcContextProxy;
import com.lenovo.mgc.db.table.TListCache;
import com.lenovo.mgc.utils.LogHelper;
import com.lenovo.mgc.utils.PackageInfoUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;

public class DefaultMgcAsyncHttpClient {
	
	/**
	 * Static, so every instance shares one client; setContext or the two-argument constructor on
	 * any instance changes the context that the shared client holds.
	 */
	private static MgcAsyncHttpClient asyncHttpClient = new MgcAsyncHttpClient();
	
	/*		默认允许最大项数		*/
	private long defaultRefreshMaxSize = 10;//默认每次刷新10个
	protected long defaultLoadMoreMaxSize = 30; //默认每次更多30个
	protected Context context;
	/*		结果回调接收器		*/
	private ResponseListener responseListener;
	/*		全局请求地址             */
	private String baseUrl;
	
	/*		数据缓存              */
	private ListCacheManager listCacheManager;
	 
	/**
	 * Passed to ResponseListener.onSuccess so the caller can tell which call produced the data:
	 * LOCALLOAD for cache replays, REFRESH, LOADMORE and LOADBEFORE for the paging calls, and
	 * OTHER for the generic get and post methods.
	 */
	public static enum RequestMode{LOCALLOAD,REFRESH,LOADMORE,LOADBEFORE,OTHER};
	
	/**
	 * Leaves context, baseUrl and the cache manager unset; setContext must be called before any
	 * request, since getUrl and the parameter builders read them.
	 */
	public DefaultMgcAsyncHttpClient(){};
	
	/**
	 * 初始化
	 */
	public DefaultMgcAsyncHttpClient(Context context,ResponseListener responseListener) {
		this.context = context;
		asyncHttpClient.setContext(context);
		this.responseListener = responseListener;
		// The base URL is read once here; each request URL is later built by plain concatenation
		// in getUrl.
		baseUrl = MgcContextProxy.getLegcContext(this.context).getBaseUrl();
		listCacheManager = ListCacheManager.getInstance(context);
	}
	
	/**
	 * Re-reads baseUrl and the cache manager for the new context, and also repoints the shared
	 * static client, which affects every instance.
	 */
	public void setContext(Context context){
	    this.context = context;
        asyncHttpClient.setContext(context);
        baseUrl = MgcContextProxy.getLegcContext(this.context).getBaseUrl();
        listCacheManager = ListCacheManager.getInstance(context);
	}
	
	public Context getContext(){
	    return context;
	}
	/**
	 * 设置服务器返回结果监听器,程序会利用新的监听器覆盖这个监听器
	 */
	public void setHttpResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}
	
	/**
	 * 本地加载（不存在则刷新）
	 * @param url
	 * @param min
	 * @param max
	 */
	public void localLoad(String url,Number min, Number max,boolean autoSavelocal){
	    // With no cache manager, or no cached entry for this url, falls back to a network refresh
	    // with the same arguments.
	    if(listCacheManager==null){
	        refresh(url, min, max,autoSavelocal);
	        return;
	    }
	    TListCache tListCache = listCacheManager.getListCache(url);
	    if(tListCache==null)
	        refresh(url, min, max,autoSavelocal);
	    else{
	        // A cache hit is delivered synchronously on the caller's thread as an HTTP 200.
	        // autoSaveLocal is false, so the replayed JSON is not written back to the cache.
	        ResponseHandlerImpl responseHandlerImpl =  new ResponseHandlerImpl(url,RequestMode.LOCALLOAD,false);
	        responseHandlerImpl.onSuccess(200, null, tListCache.getJsonCache().getBytes());
	    }
	}
	
	/**
	 * 刷新获取数据
	 * @param min
	 * @param max
	 */
	public void refresh(String url,Number min, Number max,boolean autoSaveLocal){
        refresh(url, min, max,null, autoSaveLocal);
	}
	public void refresh(String url,Number min, Number max,Map<String,String> paramsMap,boolean autoSaveLocal){
        // The caller's map is copied first, so the fixed keys put below overwrite any caller
        // entries with the same names.
        RequestParams params = new RequestParams(paramsMap);
        // Bounds are sent as text built by string concatenation, so a null min or max is sent as
        // the string "null".
        params.put("minId", ""+min);
        params.put("maxId", ""+max);
        params.put("mode", "refresh");
        params.put("maxSize", "" + defaultRefreshMaxSize);
        params.put("mSessionId", MgcContextProxy.getLegcContext(context).getSessionId());
        // If the package lookup fails, the version code is sent as "0".
        String versionCode = "0";
        try {
            versionCode = ""+PackageInfoUtils.getAppInfo(context, context.getPackageName())
                    .getVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            
        }
        params.put("legcVersionCode", versionCode);
        // Only refresh passes autoSaveLocal through; loadMore and loadBefore create handlers that
        // never cache.
        ResponseHandlerImpl responseHandlerImpl =  new ResponseHandlerImpl(url,RequestMode.REFRESH,autoSaveLocal);
        LogHelper.d("params:"+params);
        asyncHttpClient.get(getUrl(url),params,responseHandlerImpl);
	}
	
	/**
	 * 更多获取数据
	 */
	public void loadMore(String url,Number minId,Number maxId) {
	    loadMore(url, minId, maxId, null);
	}
	/**
	 * Same parameters as refresh, except mode "loadmore" and maxSize taken from
	 * defaultLoadMoreMaxSize (30 unless a subclass changes it).
	 */
	public void loadMore(String url,Number minId,Number maxId,Map<String,String> paramsMap) {
        LogHelper.d("DefaultMgcAsyncHttpClient [loadmore] "+url+" min="+minId+" max="+maxId);
        RequestParams params = new RequestParams(paramsMap);
        params.put("minId", ""+minId);
        params.put("maxId", ""+maxId);
        params.put("mode", "loadmore");
        params.put("maxSize", "" + defaultLoadMoreMaxSize);
        params.put("mSessionId", MgcContextProxy.getLegcContext(context).getSessionId());
        String versionCode = "0";
        try {
            versionCode = ""+PackageInfoUtils.getAppInfo(context, context.getPackageName())
                    .getVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            
        }
        params.put("legcVersionCode", versionCode);
        ResponseHandlerImpl responseHandlerImpl =  new ResponseHandlerImpl(url,RequestMode.LOADMORE,false);
        LogHelper.d("params:"+params);
        asyncHttpClient.get(getUrl(url),params,responseHandlerImpl);
    }
	/**
	 * Mirrors loadMore, with mode "loadbefore", the same page size, and requestMode LOADBEFORE
	 * reported to the listener.
	 */
	public void loadBefore(String url,Number minId,Number maxId,Map<String,String> paramsMap) {
        LogHelper.d("DefaultMgcAsyncHttpClient [loadBefore] "+url+" min="+minId+" max="+maxId);
        RequestParams params = new RequestParams(paramsMap);
        params.put("minId", ""+minId);
        params.put("maxId", ""+maxId);
        params.put("mode", "loadbefore");
        params.put("maxSize", "" + defaultLoadMoreMaxSize);
        params.put("mSessionId", MgcContextProxy.getLegcContext(context).getSessionId());
        String versionCode = "0";
        try {
            versionCode = ""+PackageInfoUtils.getAppInfo(context, context.getPackageName())
                    .getVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            
        }
        params.put("legcVersionCode", versionCode);
        ResponseHandlerImpl responseHandlerImpl =  new ResponseHandlerImpl(url,RequestMode.LOADBEFORE,false);
        LogHelper.d("params:"+params);
        asyncHttpClient.get(getUrl(url),params,responseHandlerImpl);
    }
    /**
     * 为http请求添加封装返回数据代理
     */
    public void get(String url, Map<String,String> params,boolean autoSaveLocal) {
    	// A null params map yields null RequestParams, so no session id or version code is added
    	// to the request.
    	asyncHttpClient.get(getUrl(url),getParams(params),getResponseHandler(url,autoSaveLocal));
    }
    
    
    /**
     * 为http请求添加封装返回数据代理
     */
    public void get(String url, Header[] headers,Map<String,String> params,boolean autoSaveLocal) {
    	asyncHttpClient.get(getUrl(url),headers,getParams(params),getResponseHandler(url,autoSaveLocal));
    }
    
    /**
     * 为http请求添加封装返回数据代理
     */
    public void post(String url, HttpEntity entity,boolean autoSaveLocal,String contentType) {
        // The entity is sent as given; no session id or version code is added on this path.
        asyncHttpClient.post(getUrl(url),entity, getResponseHandler(url,autoSaveLocal),contentType);
    }
    
    /**
     * 为http请求添加封装返回数据代理
     */
    public void post(String url, Header[] headers, HttpEntity entity,boolean autoSaveLocal,String contentType) {
        asyncHttpClient.post(getUrl(url),headers,entity,getResponseHandler(url,autoSaveLocal),contentType);
    }
    
    /**
     * 为http请求添加封装返回数据代理
     */
    public void post(String url, Map<String,String> params,boolean autoSaveLocal)  {
        RequestParams pRequestParams = getParams(params);
        asyncHttpClient.post(getUrl(url), pRequestParams, getResponseHandler(url,autoSaveLocal));
    }
    
    /**
     * 为http请求添加封装返回数据代理
     */
    public void post(String url, Map<String, String> stringMap,MultiFileParams multiFileParams,boolean autoSaveLocal) {
        // The string fields and files are sent as given, without the session id and version code
        // that getParams adds.
        asyncHttpClient.post(getUrl(url), stringMap, multiFileParams, getResponseHandler(url, autoSaveLocal));
    }
    
    /**
     * 响应器
     */
    private class ResponseHandlerImpl extends AsyncHttpResponseHandler {
	    /**
	     * url is the relative path, used as the cache tag and passed back to the listener;
	     * requestMode is passed through to onSuccess; autoSaveLocal decides whether a successful
	     * body is cached.
	     */
	    private String    url;
	    private RequestMode requestMode;
	    private boolean autoSaveLocal;
	    
	    public ResponseHandlerImpl(String url,RequestMode requestMode,boolean autoSaveLocal) {
	        this.url = url;
	        this.requestMode = requestMode;
	        this.autoSaveLocal = autoSaveLocal;
	    }
	    
	    
        /**
         * Wraps a DataDeserializeException in an MgcException. It is used both for a body that is
         * not a PDataResponse and for any exception during handling, and both cases are reported
         * with code 5.
         */
        private MgcException getDataDeserializeException(){
            DataDeserializeException exception = new DataDeserializeException("data parse eror");
            MgcException mgcException = MgcException.parser(exception);
            return mgcException;
        }
        
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if(responseListener!=null){
				// Only HTTP 200 is parsed; any other status that reaches onSuccess is reported as
				// failure code 500.
				if (statusCode == HttpStatus.SC_OK) {
					try {
					    String content = new String(responseBody,"UTF-8");
	                    IData data = DataHelper.fromData(content);
	        			if(data instanceof PDataResponse){
	        				PDataResponse pDataResponse = (PDataResponse)data;
	        				MgcException mgcException;
	        				// The response's own status code decides the outcome: 400, 401, 500
	        				// and 900 go to onFailure with that same code, and any other value,
	        				// for example 200, counts as success.
	        				switch (pDataResponse.getStatusCode()) {
                            //http响应异常
                            case 400:
                                
                                mgcException = MgcException.dataResponseError(400);
                                responseListener.onFailure(400, mgcException, url);
                                break;
                            case 401:
                                
                                mgcException = MgcException.dataResponseError(401);
                                responseListener.onFailure(401, mgcException, url);
                                break;
    
                            case 500:
                                
                                mgcException = MgcException.dataResponseError(500);
                                responseListener.onFailure(500, mgcException, url);
                                break;
                            //接口定义异常
                            case 900:
                                
                                mgcException = MgcException.dataResponseError(900);
                                responseListener.onFailure(900, mgcException, url);
                                break;
                              //没有异常
                            default:
                                // Caching happens before the listener is called, and stores the
                                // raw UTF-8 text rather than the parsed object, so localLoad can
                                // parse it again later.
                                if(autoSaveLocal&&listCacheManager!=null){//数据本地缓存
                                    saveData(url, content);
                                }
                                responseListener.onSuccess(pDataResponse.getStatusCode(), pDataResponse, url, requestMode);
                                break;
        				}
	        				
    				}else {
    				    MgcException mgcException = getDataDeserializeException();
    				    responseListener.onFailure(5, mgcException, url);
    				}

					}catch (Exception e) {
					    // The try also covers the listener calls, so an exception thrown by the
					    // listener's onSuccess is caught here as well and reported as code 5.
					    LogHelper.e("ResponseHandlerImpl->onSuccess:", e);
					    
						MgcException mgcException = getDataDeserializeException();
						responseListener.onFailure(5, mgcException, url);
					}

				}else{
					//流失败
					MgcException mgcException = MgcException.dataResponseError(500);
					responseListener.onFailure(500, mgcException, url);
				}
			}
		}
		
		/**
		 * Builds a cache row tagged with the relative url and hands it to updateListCache; this is
		 * the same tag that localLoad looks up with getListCache(url).
		 */
		private void saveData(String url, String content) {
            TListCache tListCache = new TListCache();
            tListCache.setTag(url);
            tListCache.setJsonCache(content);
            listCacheManager.updateListCache(tListCache);
        }


        @Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		    LogHelper.e("onFailure:",error);
			// Only Exception causes are reported, always as code 500 wrapped by
			// MgcException.network; a null error or a Throwable that is not an Exception is only
			// logged.
			if(responseListener!=null&&(error instanceof Exception)){
			    Exception exception = (Exception)error;
				MgcException mgcException = MgcException.network(exception);
				responseListener.onFailure(500, mgcException, url);
			}
		}

	}
    
	/**
	 * Plain concatenation inserts no separator, so baseUrl must end exactly where the relative url
	 * begins.
	 */
	private String getUrl(String url){
		String urlTemp = baseUrl + url;
		return urlTemp;
	}
	
	/**
	 * Generic calls always use RequestMode.OTHER, unlike the paging calls.
	 */
	private ResponseHandlerInterface getResponseHandler(String url,boolean autoSaveLocal) {
		ResponseHandlerImpl responseHandlerImpl = new ResponseHandlerImpl(url,RequestMode.OTHER,autoSaveLocal);
		return responseHandlerImpl;
	}
	
	/**
	 * Returns null for a null map. Otherwise it copies the map and adds mSessionId and
	 * legcVersionCode, overwriting caller keys with the same names.
	 */
	private RequestParams getParams(Map<String,String> paramsMap) {
	    RequestParams mParams = null;
	    if(paramsMap==null){
	        mParams = null;
	    }else{
	        mParams = new RequestParams(paramsMap);
	        mParams.put("mSessionId", MgcContextProxy.getLegcContext(context).getSessionId());
	        String versionCode = "0";
	        try {
	            versionCode = ""+PackageInfoUtils.getAppInfo(context, context.getPackageName())
	                    .getVersionCode();
	        } catch (PackageManager.NameNotFoundException e) {
	            
	        }
	        mParams.put("legcVersionCode", versionCode);
	    }
	    
	    return mParams;
	}
	/**
	 * Callbacks come from ResponseHandlerImpl. onSuccess gets the parsed PDataResponse and the
	 * mode of the call that started the request. onFailure gets a server status (400, 401, 500 or
	 * 900), 500 for HTTP or network errors, or 5 for parse errors.
	 */
	public static interface  ResponseListener {
		
		abstract public void onSuccess(int code,PDataResponse dataResponse, final String url,final RequestMode requestMode);
		
		abstract public void onFailure(int code,MgcException mgcException, final String url);

	}
}
