/*
 * Runs a batch of HTTP requests in the background and reports each result, each cancellation and
 * the end of the batch to a listener. Callers add requests and then call start once; each request
 * becomes a runnable on the executor that builds a GET or POST, executes it, parses the body and
 * lets checkRetryOrFinish choose between resubmitting and reporting. The atomic flags and counters
 * are shared by every runnable, and the request that brings the completed count up to the total
 * fires onComplete and releases the handler. The static helpers run a single request, either
 * asynchronously through a new handler or synchronously on the caller's thread without retries.
 */
package com.evlevio.app.player.advertisement;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpTransactionHandler {
	private static final String TAG = HttpTransactionHandler.class.getSimpleName();
	
	/**
	 * The device name from Build is wrapped in parentheses, so a device "generic" gives
	 * "FRMA(generic)".
	 */
	private static final String USER_AGENT = new StringBuilder().append("FRMA").append("(").append(Build.DEVICE).append(")").toString();
    /**
     * Milliseconds, so 60 seconds, used for both the connect and the socket read timeout.
     */
    static final int DEFAULT_TIMEOUT = 60000;
    
    /**
     * Volatile because cancel(true) and release set it to null from other threads; every reader
     * copies it into a local before the null check.
     */
    private volatile TransactionFinishedListener mTransactionFinishedListener;
    private ExecutorService mExecutorService;
    /**
     * Filled by addRequest before start, read once by start and cleared by release.
     */
    private ArrayList<Request> mRequestList;
    
    private AtomicBoolean mIsRunning;
    private AtomicBoolean mIsCanceled;
    private AtomicBoolean mIsCompleted;
    /**
     * Set once in start; retries do not change it, so it counts requests rather than attempts.
     */
    private AtomicInteger mTotalRequestAmount;
    /**
     * Incremented only when a request ends without a retry, so the total is reached once, by the
     * last request to end.
     */
    private AtomicInteger mCompletedRequestAmount;
    
    private Context mContext;
    private PreferenceHelper mPreferenceHelper;
    
    /**
     * Only controls the log line in start.
     */
    private boolean debug = true;
    
    /**
     * onFinish is called for each result, onCancel for each request skipped after cancel, and
     * onComplete once when every request has ended.
     */
    public interface TransactionFinishedListener {

        public void onFinish(final Request request, final Response response);
        
        public void onCancel(final Request request);
        
        public void onComplete();
    }

    public HttpTransactionHandler(Context context, final TransactionFinishedListener transactionFinishedListener, boolean multiThread) {
    	mContext = context;
    	mPreferenceHelper = new PreferenceHelper(context);
        mRequestList = new ArrayList<Request>();
        
        mTransactionFinishedListener = transactionFinishedListener;
        
        // A cached pool runs the requests in parallel; the single-thread executor runs them one at
        // a time in the order they were added.
        if (multiThread) {
        	mExecutorService = Executors.newCachedThreadPool();
        } else {
        	mExecutorService = Executors.newSingleThreadExecutor();
        }
        
        mIsRunning = new AtomicBoolean(false);
        mIsCanceled = new AtomicBoolean(false);
        mIsCompleted = new AtomicBoolean(false);
        mTotalRequestAmount = new AtomicInteger(0);
        mCompletedRequestAmount = new AtomicInteger(0);
    }
    
    /**
     * Returns false, and the list is left as it was, when the request is null or start has already
     * run.
     */
    public boolean addRequest(final Request request) {
    	boolean result = false;
    	if (!mIsRunning.get()) {
    		if (request != null) {
                mRequestList.add(request);
                result = true;
            } else {
            	LogUtils.w(TAG, "request is null");
            }
    	} else {
    		LogUtils.w(TAG, "start is called");
    	}
    	return result;
    }
    
    /**
     * With an empty list no runnable is submitted, so the count never reaches the total,
     * onComplete is not called and release does not run.
     */
    public void start() {
    	if (!mIsRunning.get()) {
    		int amount = mRequestList.size();
    		
    		if (debug) Log.i(TAG, "start    amount : " + amount);
    		
    		mTotalRequestAmount.set(amount);
        	// From here on addRequest and a second start are refused; the flag is never reset, so
        	// the handler runs only one batch.
        	mIsRunning.set(true);
            
	        for (int i = 0; i < amount; i++) {
	            HttpTransactionRunnable runnable = new HttpTransactionRunnable(mRequestList.get(i));
	            mExecutorService.execute(runnable);
	        }
    	} else {
    		LogUtils.w(TAG, "start is called");
    	}
    }
    
    /**
     * Only sets a flag: runnables check it before they begin and again just before the network
     * call, so a request already in flight still runs. With finish true the listener is dropped
     * and no callback fires.
     */
    public void cancel(boolean finish) {
    	if (finish) {
    		mTransactionFinishedListener = null;
    	}
    	mIsCanceled.set(true);
    }
    
    public boolean isCanceled() {
    	return mIsCanceled.get();
    }
    
    public boolean isCompleted() {
    	return mIsCompleted.get();
    }
	
	/**
	 * Does nothing when context or request is null; it uses a single-thread handler, so that one
	 * request runs on its own background thread.
	 */
	public static void startRequest(Context context, final TransactionFinishedListener transactionFinishedListener, Request request) {
		if (context != null && request != null) {
			HttpTransactionHandler handler = new HttpTransactionHandler(context, transactionFinishedListener, false);
			handler.addRequest(request);
			handler.start();
		}
	}
    
    /**
     * Blocks the calling thread. On status 200 it returns the request's parsed response; any other
     * status gives a Response with that code and no exception, and any thrown exception gives a
     * Response holding it. The client is closed in every case.
     */
    public static Response sendRequest(Context context, Request request) {
    	Response response = null;
    	AndroidHttpClient httpclient = AndroidHttpClient.newInstance(USER_AGENT);
    	HttpUriRequest httpRequest = null;
    	HttpResponse httpResponse = null;
    	HttpEntity httpEntity = null;
    	try {
    		String targetUrl = request.getTargetUrl();
    		
    		HttpParams httpParams = httpclient.getParams();
    		httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, DEFAULT_TIMEOUT);
    		httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, DEFAULT_TIMEOUT);
    		
    		httpParams.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);
    		
    		// request type 0 is a GET request
    		if (request.getRequestType() == Request.REQUEST_TYPE_GET) {
    			List<NameValuePair> parameters = request.getParameters();
            	if (parameters != null && !parameters.isEmpty()) {
            		String paramString = URLEncodedUtils.format(parameters, HTTP.UTF_8);
            		
            		LogUtils.critical(TAG, "paramString: ", paramString);
            		
                    if (!targetUrl.endsWith("?")) {
                    	targetUrl += "?";
                    }
                    targetUrl += paramString;
            	}
            	httpRequest = new HttpGet(targetUrl);
    		} else {
    			httpRequest = new HttpPost(targetUrl);
    			HttpEntity entity = null;
    			// TokenRequest posts its parameters as a form body and DataRequest posts its JSON
    			// as a string; any other POST request is sent without a body.
    			if (request instanceof TokenRequest) {
    				List<NameValuePair> parameters = request.getParameters();
    				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
    			} else if (request instanceof DataRequest) {
    				JSONObject jsonParams = ((DataRequest) request).getJsonParameters();
    				entity = new StringEntity(jsonParams.toString(), HTTP.UTF_8);
    			}
    			
    			if (entity != null) {
    				// Both entity types hold their content in memory and can be read more than
    				// once, so reading it here for the log still leaves the body intact for
    				// sending.
    				String string = EntityUtils.toString(entity);
    				
    				LogUtils.critical(TAG, "entity: ", string);
                  
    				((HttpPost) httpRequest).setEntity(entity);
    			}
    		}
    		
    		// setHeader replaces any header that already has the same name, so the last one in the
    		// list wins.
    		List<Header> headers = request.getHeaders(context);
    		if (headers != null && !headers.isEmpty()) {
				for (Header header : headers) {
					httpRequest.setHeader(header);
				}
			}
    		
    		if (LogUtils.logCritical()) {
    			Header[] allHeaders = httpRequest.getAllHeaders();
    			for (Header header : allHeaders) {
    				LogUtils.critical(TAG, header.getName(), ": ", header.getValue());
    			}
    		}
    		
    		httpResponse = httpclient.execute(httpRequest);
            int httpStatusCode = httpResponse.getStatusLine().getStatusCode();

            if (httpStatusCode == HttpStatus.SC_OK) {
                httpEntity = httpResponse.getEntity();

                String szContent = EntityUtils.toString(httpEntity);
                
                LogUtils.critical(TAG, "entityString: ", szContent);

                response = request.parseResponse(context, szContent);
            } else {
                response = new Response();
                response.setResponse(httpStatusCode, Response.RESPONSE_TYPE_HTTP);
            }
		} catch (Exception e) {
			LogUtils.e(TAG, e.getMessage(), e);
			response = new Response();
			response.setException(e);
		} finally {
            httpclient.close();
		}
    	
    	return response;
    }
    
    /**
     * Builds a client whose https scheme trusts a keystore holding only the certificate read from
     * the asset named by the request, stored under the alias "ca"; plain http keeps port 80 and
     * https uses port 443.
     */
    public static HttpClient getFlmaHttpClient(Context context, Request request) {
        HttpClient httpClient = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            InputStream caInput = context.getResources().getAssets().open(request.getCertificateName());
            Certificate ca = null;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty keystore; the keystore must be loaded
            // before setCertificateEntry will accept an entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            SSLSocketFactory ssf = new FlmaSSLSocketFactory(keyStore);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", ssf, 443));

            // The thread-safe connection manager lets the returned client be shared by several
            // threads.
            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);

            httpClient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // 当发生意外的异常时，须使用普通的HttpClient
            httpClient = new DefaultHttpClient();
        }

        return httpClient;
    }
    
    private class HttpTransactionRunnable implements Runnable {
    	private Request request;
    	
    	public HttpTransactionRunnable(final Request request) {
    		this.request = request;
    	}

        @Override
        public void run() {
        	// A canceled request is reported through onCancel and is then counted as ended like
        	// any finished request, so cancellation still leads to onComplete and release.
        	boolean retry = false;
        	if (!isCanceled()) {
        		retry = handleRequest(request);
        	} else {
        		LogUtils.d(TAG, "isCanceled");
        		cancel();
        	}
            
            // A retry resubmits the same request as a new runnable and skips the counter, so the
            // batch does not end while a request is still being retried.
            if (retry) {
            	retry(request);
            } else {
            	int complete = mCompletedRequestAmount.incrementAndGet();
            	int total = mTotalRequestAmount.get();
            	
            	LogUtils.d(TAG, "complete: ", complete);
            	LogUtils.d(TAG, "total: ", total);
            	
            	// With a total of 3, only the runnable whose increment returns 3 gets here;
            	// mIsCompleted is set only if a listener is still attached, but release runs
            	// either way.
            	if (complete == total) {
            		TransactionFinishedListener listener = mTransactionFinishedListener;
            		if (listener != null) {
            			mIsCompleted.set(true);
                		listener.onComplete();
            		}
            		release();
                }
            }
        }
        
        /**
         * An analytic request that the preferences forbid is answered with an AnalyticResponse
         * without any network call and is never retried.
         */
        private boolean handleRequest(final Request request) {
            if(request instanceof DataRequest && ((DataRequest) request).isAnalytic() && !mPreferenceHelper.allowAnalytic()) {
            	finish(new AnalyticResponse());
            	return false;
            }
            
        	boolean retry = false;
            String targetUrl = request.getTargetUrl();

            AndroidHttpClient httpclient = AndroidHttpClient.newInstance(USER_AGENT);
            HttpUriRequest httpRequest = null;
            HttpResponse httpResponse = null;
            HttpEntity httpEntity = null;
            
            try {
            	HttpParams httpParams = httpclient.getParams();
        		httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, DEFAULT_TIMEOUT);
        		httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, DEFAULT_TIMEOUT);
        		
        		httpParams.setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true);
        		
        		// request type 0 is a GET request
        		if (request.getRequestType() == Request.REQUEST_TYPE_GET) {
        			List<NameValuePair> parameters = request.getParameters();
                	if (parameters != null && !parameters.isEmpty()) {
                		String paramString = URLEncodedUtils.format(parameters, HTTP.UTF_8);
                		
                        if (!targetUrl.endsWith("?")) {
                        	targetUrl += "?";
                        }
                        targetUrl += paramString;
                	}
                	httpRequest = new HttpGet(targetUrl);
        		} else {
        			httpRequest = new HttpPost(targetUrl);
        			HttpEntity entity = null;
        			
        			if (request instanceof TokenRequest) {
        				List<NameValuePair> parameters = request.getParameters();
        				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
    				} else if (request instanceof DataRequest) {
    					JSONObject jsonParams = ((DataRequest) request).getJsonParameters();
    					entity = new StringEntity(jsonParams.toString(), HTTP.UTF_8);
    				}
        			
        			if (entity != null) {
        				((HttpPost) httpRequest).setEntity(entity);
        			}
        		}
        		
        		List<Header> headers = request.getHeaders(mContext);
        		if (headers != null && !headers.isEmpty()) {
    				for (Header header : headers) {
    					httpRequest.setHeader(header);
    				}
    			}
        		
        		if (LogUtils.logCritical()) {
        			Header[] allHeaders = httpRequest.getAllHeaders();
        			for (Header header : allHeaders) {
        				LogUtils.critical(TAG, header.getName(), ": ", header.getValue());
        			}
        		}
        		
        		// Second cancel check, made after the request is built but before the network
        		// call.
        		if (isCanceled()) {
        			cancel();
        		} else {
        			// For analytic requests the status and body are ignored and an
        			// AnalyticResponse is always reported; only a thrown exception can lead to a
        			// retry.
        			if (request instanceof DataRequest && ((DataRequest) request).isAnalytic()) {
        				httpResponse = httpclient.execute(httpRequest);
            			finish(new AnalyticResponse());
        			} else {
        				httpResponse = httpclient.execute(httpRequest);
                		int httpStatusCode = httpResponse.getStatusLine().getStatusCode();

        		        Response response = null;
        		        if (httpStatusCode == HttpStatus.SC_OK) {
        		            httpEntity = httpResponse.getEntity();

        		            String szContent = EntityUtils.toString(httpEntity);
        		            
        		            response = request.parseResponse(mContext, szContent);
        		            retry = checkRetryOrFinish(request, response);
        		        } else {
        		            response = new Response();
        		            response.setResponse(httpStatusCode, Response.RESPONSE_TYPE_HTTP);
        		            // Unlike sendRequest, a failed status is wrapped in an exception that
        		            // carries the code, so checkRetryOrFinish can detect 401 and look up a
        		            // retry limit.
        		            response.setException(new HttpConnectionFailureException(httpStatusCode));
        		            retry = checkRetryOrFinish(request, response);
        		        }
        			}
        		}
            } catch (Exception e) {
            	LogUtils.e(TAG, e.getMessage(), e);
            	Response response = new Response();
                response.setException(e);
                retry = checkRetryOrFinish(request, response);
            } finally {
            	httpclient.close();
            }
            
            return retry;
        }
        
        /**
         * Returns true when the caller should resubmit the request; otherwise it has already
         * reported the response. The retry state is kept on the request, so it carries over to the
         * new runnable.
         */
        private boolean checkRetryOrFinish(final Request request, final Response response) {
        	boolean retry = false;
        	if (response != null && response.isError()) {
        		Exception exception = response.getException();
        		
        		Log.i("h3c", "######   checkRetryOrFinish:  exception    " + exception);
        		
        		if (exception instanceof HttpConnectionFailureException) {
        			// On a 401 for a signed-in user the stored token is marked expired and a
        			// DataRequest loses its token header before any retry.
        			if (((HttpConnectionFailureException) exception).getErrorCode() == HttpStatus.SC_UNAUTHORIZED && mPreferenceHelper.hasUserAccount(mContext)) {
        				mPreferenceHelper.makeTokenExpired();
        				
        				if (request instanceof DataRequest) {
        					((DataRequest) request).removeTokenHeader();
        				}
        			}
        		}
        		
        		int retryCountLimit = ExceptionHandler.getRetryCountLimit(exception);
        		
        		// A new kind of failure restarts the count at 1. With a limit of 3 and the same
        		// failure each time, attempts one to three are retried with counts 1, 2 and 3, and
        		// the fourth failure is reported, giving four attempts in all.
        		if (!ExceptionHandler.compareExceptions(request.getException(), exception)) {
        			if (retryCountLimit > 0) {
        				request.setException(exception);
        				request.setRetryCountLimit(retryCountLimit);
        				request.setRetryCountCurrent(1);
        				retry = true;
					} else {
						finish(response);
					}
        		} else {
        			int retryCountCurrent = request.getRetryCountCurrent();
        			// The limit is looked up again from the current exception, not taken from the
        			// value stored on the request.
        			if (retryCountCurrent < retryCountLimit) {
        				request.setRetryCountCurrent(++retryCountCurrent);
        				retry = true;
    				} else {
    					finish(response);
    				}
        		}
        	} else {
        		// A successful call that parses to null is reported as a ResponseFailureException,
        		// so the listener always gets a non-null Response.
        		if (response == null) {
        			Response resp = new Response();
        			resp.setException(new ResponseFailureException());
        			finish(resp);
        		} else {
        			finish(response);
        		}
        	}
        	
        	return retry;
        }
        
        /**
         * Reads the volatile listener once, so a concurrent cancel(true) or release cannot clear
         * it between the null check and the call.
         */
        private void finish(final Response response) {
        	TransactionFinishedListener listener = mTransactionFinishedListener;
        	if (listener != null) {
        		listener.onFinish(request, response);
        	}
        }
        
        private void cancel() {
        	TransactionFinishedListener listener = mTransactionFinishedListener;
        	if (listener != null) {
        		listener.onCancel(request);
    		}
        }
    }
    
    /**
     * Goes through the same executor, so with the single-thread executor the retry waits behind
     * any requests that are already queued.
     */
    private void retry(final Request request) {
    	HttpTransactionRunnable runnable = new HttpTransactionRunnable(request);
    	mExecutorService.execute(runnable);
    }
    
    /**
     * Runs once, after the last request has ended. shutdown lets queued work finish and rejects
     * new tasks, and with mIsRunning still true the handler cannot be started again.
     */
    private void release() {
    	mContext = null;
    	mTransactionFinishedListener = null;
    	mRequestList.clear();
    	mExecutorService.shutdown();
    }
}
