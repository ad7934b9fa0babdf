/*
 * Static helpers send POST requests through one shared Apache client and keep the session between
 * calls in static fields. If CookieString is set, it is sent as the Cookie header; otherwise
 * cookieStore is attached to the client, and postFileUri first fills that store through
 * getCookStore, which posts once to the target. postUri and postFileUri read replies as text and
 * handle a trimmed reply of sessionTimeout by starting another activity and returning null.
 * setCookie copies the same session into the WebView cookie jar, while downFile and
 * getInputStreamFormUrl use HttpURLConnection, without the session or the timeouts.
 */
package com.cylelia.quyixian.net;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpUtils {
     
    private static DefaultHttpClient httpClient;
    private static HttpResponse httpResponse;
    private static HttpPost httpPost;
    /**
     * Session cookies for the Apache path: getCookStore fills them, postUri clears them on a null
     * uri, and getCookie reads them for setCookie.
     */
    public static CookieStore cookieStore;
    /**
     * When this is non-null it wins: it goes out verbatim as the Cookie header, and cookieStore is
     * not attached to the client.
     */
    public static String CookieString;
    
    public static void setCookieString(String str){
    	CookieString = str;
    }
    /**
     * post表单String
     * @param uri
     * @param params
     * @return
     * @throws IOException 
     */
    public static String postUri(Context context,String uri, List<NameValuePair> params) throws IOException {
    	String result = null;
    	// A null uri sends nothing: the cookie store is dropped, the activity named in the intent
    	// is started, and null is returned.
    	if(uri==null){
    		cookieStore = null;
    		Intent in = new Intent();
   			in.setClassName("com.teacher_control.app", "com.teacher_control.app.MainIconsActivity");
   			context.startActivity(in);
   			result = null;
   		
    	}else{
    	
    		HttpEntity httpEntity = getDefaultHttpEntity(uri, params);
    		if (httpEntity != null) {
    			result = EntityUtils.toString(httpEntity);
    			// A reply that trims to exactly sessionTimeout, even with a trailing newline,
    			// starts that activity too and yields null instead of the text.
    			if(result!=null&&result.trim().equals("sessionTimeout")){
       				Intent in = new Intent();
       				in.setClassName("com.teacher_control.app", "com.teacher_control.app.MainIconsActivity");
       				context.startActivity(in);
       				result = null;
    			}

    		}
    	}

        return result;

    }
    public static String postFileUri(Context context,String uri, MultipartEntity entity) throws IOException,
            ClientProtocolException {

         // Kept in the static field so closedHttp can abort this upload; each call replaces the
         // previous request stored there.
         httpPost = new HttpPost(uri);
         if(httpClient == null){
        	 httpClient = new DefaultHttpClient();
         }
         if(CookieString == null){
	         // Without a CookieString, the first upload fetches a store by posting once to the
	         // same uri, and later calls reuse that store.
	         if(cookieStore ==null){
	        	 cookieStore = getCookStore(uri,null);
	         }
	         httpClient.setCookieStore(cookieStore);
         }else{
        	 httpPost.setHeader("Cookie",CookieString);
         }
         String result = null;
         httpPost.setEntity(entity);
         // A connect timeout of 50,000 ms and a read timeout of 100,000 ms are set on the shared
         // client's params, so they persist for later calls.
         HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 50000);  
         HttpConnectionParams.setSoTimeout(httpClient.getParams(), 100000);   
         httpResponse = httpClient.execute(httpPost);

         HttpEntity httpEntity = null;
         if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
        	 httpEntity = httpResponse.getEntity();
 			result = EntityUtils.toString(httpEntity);
 			if(result!=null&&result.trim().equals("sessionTimeout")){
   				Intent in = new Intent();
   				in.setClassName("com.teacher_control.app", "com.teacher_control.app.MainIconsActivity");
   				context.startActivity(in);
   				result = null;
 			}
         } else {
             Log.e("error", httpResponse.getStatusLine().getStatusCode()+"");
         }
         return result;
    }

    /**
     * Posts with a pad header and optional UTF-8 form params, then returns the entity of a 200
     * reply or null; callers must read or close that entity.
     */
    public static HttpEntity getDefaultHttpEntity(String uri,
            List<NameValuePair> params) throws IOException,
            ClientProtocolException {

        HttpEntity httpEntity = null;
        HttpPost httpPost = new HttpPost(uri);
        httpPost.setHeader("pad", "pad");
        if(params!=null){
        	httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        }
        if(httpClient == null){
       	 httpClient = new DefaultHttpClient();
        }
       

		ClientConnectionManager mgr=httpClient.getConnectionManager();  
		HttpParams par=httpClient.getParams();  
		// A new client with a thread-safe connection manager is built on every call, reusing the
		// old params and scheme registry. The session goes along as in postFileUri.
		httpClient =new  DefaultHttpClient(new  ThreadSafeClientConnManager(par, mgr.getSchemeRegistry()), par);  
		if(CookieString == null){
			if(cookieStore != null){
				httpClient.setCookieStore(cookieStore);
			}
		}else{
			httpPost.setHeader("Cookie",CookieString);
		}
        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 50000);  
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), 100000);   
        httpResponse = httpClient.execute(httpPost);
        
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            httpEntity = httpResponse.getEntity();
        } else {
            Log.e("error", httpResponse.getStatusLine().getStatusCode()+"");
        }

        return httpEntity;
    }
    /**
     * post表单Inputstream
     * @param uri
     * @param params
     * @return
     * @throws IOException 
     */
    public static InputStream getInputStreamByPost(String uri, List<NameValuePair> params) throws IOException {


        // The sessionTimeout check is skipped here; the caller owns the returned stream and must
        // close it, as DownFileUtils.downFile does.
        HttpEntity httpEntity = getDefaultHttpEntity(uri, params);

        InputStream is = null;
        if (httpEntity != null) {

            is = httpEntity.getContent();
        }

        return is;
    }
    /**
     * Posts once with a throwaway client so that cookies the server sets land in a new
     * BasicCookieStore, which is also assigned to the static field; the status is read but not
     * checked.
     */
    private static CookieStore getCookStore(String uri,List<NameValuePair> params) throws ClientProtocolException, IOException{
        
        HttpPost httpPost = new HttpPost(uri);
        DefaultHttpClient httpClient = null;
		cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		
		if(httpClient == null){
       	 httpClient = new DefaultHttpClient();
        }
		if(cookieStore !=null){
			httpClient.setCookieStore(cookieStore);
		}
		if(params!=null){
	        	httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	        }
        
		 HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 5000);  
	     HttpConnectionParams.setSoTimeout(httpClient.getParams(), 50000);
	     
	     HttpResponse httpResponse = httpClient.execute(httpPost);
	     httpResponse.getStatusLine().getStatusCode();
	     // Shutting down frees this client's connections; the cookies stay in the returned store,
	     // which postFileUri then attaches to the shared client.
	     httpClient.getConnectionManager().shutdown();
	     
		return cookieStore; 
		
	}
    /**
     * Puts the session into the WebView cookie jar for url: either JSESSIONID from cookieStore,
     * formatted as name=value; domain=host, or CookieString as is. createInstance must run before
     * getInstance is called.
     */
    public static void setCookie(Context context , String url){
    	
    	CookieSyncManager.createInstance(context);
    	CookieManager cookieManager = CookieManager.getInstance();
    	if(CookieString == null){
	    	// This branch needs cookieStore to be set already, because getCookie reads it without
	    	// a null check.
	    	Cookie sessionCookie = getCookie();
	    	if (sessionCookie != null) {                    
	            String cookieStr = sessionCookie.getName() + "=" + sessionCookie.getValue()               
	                    + "; domain=" + sessionCookie.getDomain();
	            cookieManager.setCookie(url, cookieStr);
	            CookieSyncManager.getInstance().sync();
	    	}
    	}else{
    		cookieManager.setCookie(url, CookieString);
    	}
        CookieSyncManager.getInstance().sync();
        
    }
    private static Cookie getCookie(){
    	Cookie retCookie = null;
        List<Cookie> cookies = cookieStore.getCookies();
        
        for (Cookie cookie : cookies) {
             if("JSESSIONID".equals(cookie.getName())){
                retCookie = cookie;
                break;
             }
        }
        return retCookie; 	
    }
    
	public static boolean closedHttp() {
		// Aborts only the request last started by postFileUri, sent or still sending. Always
		// returns true.
		if (httpClient != null && httpPost != null) {
			httpPost.abort();
		}
		return true;
	}
   /**
    * 下载一个文件
    * @param urlstr
    * @param path
    * @param fileName
    * @return -1 下载失败，0 下载成功，1 文件已存在
    */
	public static int downFile(String urlstr, String path, String fileName) {
		FileUtils fileUtils = new FileUtils();
		// The check goes through FileUtils, so path is relative to the storage root: path test/
		// with name a.mp4 checks root/test/a.mp4.
		if (fileUtils.isFileExist(path + fileName)) {
			return 1;
		} else {
			InputStream inputStream = getInputStreamFormUrl(urlstr);
			if (inputStream == null) {
				return -1;
			}
			// createSDFile makes no folders, so path must already exist; otherwise the write fails
			// and -1 is returned.
			File resultFile = fileUtils.writeToSDfromInput(path, fileName,
					inputStream);
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// writeToSDfromInput returns null when the download or the write failed.
			if (resultFile == null) {
				return -1;
			}
		}
		return 0;
	}
	/**
	 * Opens a GET through HttpURLConnection, apart from the shared client, its cookies and its
	 * timeouts; any exception is printed and null is returned.
	 */
	public static  InputStream  getInputStreamFormUrl(String urlstr){
		URL url;
		InputStream inputStream = null;
		try {
			url = new URL(urlstr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

			// The header must be set before getResponseCode, because that call sends the request.
			urlConn.setRequestProperty(
					"User-Agent",
					"Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
			Log.e("a", "..............."+urlConn.getResponseCode());
			inputStream = urlConn.getInputStream();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
		
	}
	
	
}
