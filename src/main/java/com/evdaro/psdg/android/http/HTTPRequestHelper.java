/*
 * Offers two ways to make HTTP requests. The static helpers work on a raw HttpURLConnection in a
 * fixed order: prepareGetRequest or preparePostRequest builds the connection, writePostData sends
 * a body for POST, and readResult reads the reply and undoes gzip if needed. The instance path
 * uses a new Apache DefaultHttpClient for each call: performGet or performPost goes through
 * performRequest to execute, and the ResponseHandler given to the constructor turns the response
 * into a string. The only shared static state is sHostNameVerifier, which trustAllHosts sets and
 * both prepare methods read.
 */
package com.evdaro.psdg.android.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

/**
 * This is methods can be used to do an http request. This will use a
 * standardized way of setting up the parameters. This will automatically
 * build the request to allow for gzip compression. 
 * The trustAllHosts method sets up HTTPS connections with the
 * platform's default certificate and host name checks. 
 * 
 *  
 */
public class HTTPRequestHelper
{
	/**
	 * Logger
	 */
	public static Logger log = Logger.getLogger(HTTPRequestHelper.class);
	
    /** the timeout in milliseconds (12 sec) */
    private static final int HTTP_TIMEOUT = 12 * 1000;
    
    /**
     * Compared only in performRequest, where a request type other than POST_TYPE or GET_TYPE sends
     * nothing and returns null.
     */
    private static final int POST_TYPE = 1;
    
    private static final int GET_TYPE = 2;

    /** Base size for the read buffer */
    private static final int IO_BUFFER_SIZE = 4 * 1024;

    /** Accept-Encoding header name */
    private static final String ACCEPT_ENCODING = "Accept-Encoding";
    
    /** Content-Type header name */
    private static final String CONTENT_TYPE = "Content-Type";
    
    /** The HTTP Error */
    public static final String HTTP_PROTOCOL_ERROR = "HTTP protocol error: ";
    
    /** Used for most forms */
    public static final String MIME_FORM_ENCODED = "application/x-www-form-urlencoded";
    
    /** Used for xml posting */
    public static final String MIME_TEXT_PLAIN = "text/plain";
    
	// used by trustAllHosts so this can be set
    private static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier()
    {
    	// Asks the platform's default verifier on each call, so the host name check stays the same
    	// as the default.
    	public boolean verify(String hostname, SSLSession session)
    	{
    		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    	}
    };
    
    /**
     * This should only be used in devMode, never
     * allow a default and expect the servers to handle this
     * as it should. 
     */
    private static HostnameVerifier sHostNameVerifier = null;

    /**
     * readResult calls this with the size of each chunk it reads, not a running total; for gzip
     * replies the sizes count decompressed bytes.
     */
    public interface ProgressMonitor
	{
		public void updateProgress(int bytesRead);
	}

	/**
	 * handler used for all responses
	 */
	private final ResponseHandler<String> m_responseHandler;

	/**
	 * Replaces the process-wide default HTTPS socket factory and stores the verifier, so it
	 * affects every HttpsURLConnection created after the call, not only the ones from this class.
	 */
	public static void trustAllHosts() 
	{
		// Use the platform's default trust managers to validate certificate chains
		log.info("Calling trustAllHosts...");
		
		try 
		{
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null key and trust managers make the context use the JSSE defaults, so certificate
			// chains are checked as usual.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
		catch (Exception e) 
		{
			// If the context cannot be set up, the old default socket factory stays in place, but
			// the verifier below is still stored.
			log.error("Setting SSL Socket Factory", e);
		}
		
		// From now on both prepare methods put this verifier on https connections; connections
		// opened earlier keep the one they had.
		sHostNameVerifier = DO_NOT_VERIFY;
	}

	/**
	 * Opens the connection object but does not connect; the network is first used when the caller
	 * asks for the input stream or the response code.
	 */
	public static HttpURLConnection prepareGetRequest(String targetUrl) throws IOException
	{
		URL url = new URL(targetUrl);
		URLConnection connection = url.openConnection();
		String protocol = url.getProtocol();
		
		if (sHostNameVerifier != null && "https".equals(protocol.toLowerCase()) && connection instanceof HttpsURLConnection)
		{
			HttpsURLConnection https = (HttpsURLConnection) connection; 
			https.setHostnameVerifier(sHostNameVerifier);
		}
	
		// A URL whose connection is not an HttpURLConnection, such as a file URL, fails here with
		// a ClassCastException.
		HttpURLConnection httpConnection = (HttpURLConnection) connection;
		// readResult unwraps the body only when the reply's Content-Encoding is exactly "gzip".
		httpConnection.setRequestProperty(ACCEPT_ENCODING, "gzip");
		// The read timeout applies to each blocking read, not to the whole transfer, so a slow but
		// steady reply can take longer than 12 seconds in total.
		httpConnection.setConnectTimeout(HTTP_TIMEOUT);
		httpConnection.setReadTimeout(HTTP_TIMEOUT);
		httpConnection.setUseCaches(false);
		
		return httpConnection;
	}

	/**
	 * Same setup as a GET, plus output enabled and a fixed text/plain Content-Type; a caller who
	 * needs another type must call setRequestProperty before writePostData.
	 */
	public static HttpURLConnection preparePostRequest(String targetUrl) throws IOException
	{
		URL url = new URL(targetUrl);
		URLConnection connection = url.openConnection();
		if (sHostNameVerifier != null && url.getProtocol().toLowerCase().equals("https") && connection instanceof HttpsURLConnection)
		{ 
			HttpsURLConnection https = (HttpsURLConnection) connection; 
			https.setHostnameVerifier(sHostNameVerifier); 
		} 
	
		HttpURLConnection httpConnection = (HttpURLConnection) connection;
		String contentType = MIME_TEXT_PLAIN; 
		httpConnection.setRequestProperty(CONTENT_TYPE, contentType); 
		httpConnection.setRequestProperty(ACCEPT_ENCODING, "gzip"); 
		httpConnection.setConnectTimeout(HTTP_TIMEOUT); 
		httpConnection.setReadTimeout(HTTP_TIMEOUT); 
		httpConnection.setDoInput(true);
		httpConnection.setDoOutput(true); 
		httpConnection.setUseCaches(false);
		return httpConnection;
	}

	/**
	 * writeBytes sends the low eight bits of each char, so the byte count always equals
	 * request.length(); only characters up to U+00FF reach the server unchanged.
	 */
	public static void writePostData(HttpURLConnection httpConnection, String request) throws IOException
	{
		DataOutputStream os = null;
		try
		{
			// Must come before getOutputStream; for example "a=1&b=2" declares 7 bytes, and
			// writing a different amount makes the stream fail.
			httpConnection.setFixedLengthStreamingMode(request.length());
			os = new DataOutputStream(httpConnection.getOutputStream());
			os.writeBytes(request);
			os.flush();
			// Closing ends the request body; the finally block closes the stream when writing
			// throws first.
			os.close();
		}
		finally
		{
			if (os != null)
			{
				os.close();
			}
		}
	}

	/**
	 * Sends the bytes as given, with the array length as the declared Content-Length.
	 */
	public static void writePostData(HttpURLConnection httpConnection, byte[] body) throws IOException
	{
		OutputStream os = null;
		try
		{
			httpConnection.setFixedLengthStreamingMode(body.length);
			os = httpConnection.getOutputStream();
			os.write(body);
			os.flush();
			os.close();
		}
		finally
		{
			if(os != null)
			{
				os.close();
			}
		}
	}
	
	public static byte[] readResult(HttpURLConnection httpConnection) throws IOException
	{
		return readResult(httpConnection, null);
	}

	/**
	 * getInputStream throws an IOException for error status codes, so callers get an exception
	 * rather than the error body.
	 */
	public static byte[] readResult(HttpURLConnection httpConnection, ProgressMonitor pm) throws IOException
	{
		InputStream is = null;
		try
		{
			is = httpConnection.getInputStream();
			if ("gzip".equals(httpConnection.getContentEncoding()))
			{
				is = new GZIPInputStream(new BufferedInputStream(is));
			}
		
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// An 8 KiB buffer, twice IO_BUFFER_SIZE, so each progress update covers at most 8192
			// bytes.
			byte[] buffer = new byte[2 * IO_BUFFER_SIZE];
			
			int nRead = is.read(buffer);
			// Stops at end of stream, when read returns -1; a read returning 0 also ends the loop.
			while(nRead > 0)
			{
				bytes.write(buffer, 0, nRead);
				if(pm != null)
				{
					pm.updateProgress(nRead);
				}
			
				nRead = is.read(buffer);
			}

			// The buffer variable is reused to hold the full body; an empty reply gives a
			// zero-length array.
			buffer = bytes.toByteArray();
			return buffer;
		}
		finally
		{
			if(is != null)
			{
				is.close();
			}
		}
	}
	
	/**
	 * The same handler turns every successful response into the return value and is also called
	 * with the made-up error response in execute.
	 */
	public HTTPRequestHelper(ResponseHandler<String> rh)
	{
		m_responseHandler = rh;
	}
	
	/**
	 * Expose the get request directly
	 * 
	 * @param reqURL
	 * @param user
	 * @param pass
	 * @param headers
	 * @return
	 */
	public String performGet(String reqURL, String user, String pass, Map<String, String> headers)
	{
		// For a GET, performRequest ignores the null mime type, params and body.
		return performRequest(null, reqURL, user, pass, headers, null, null, GET_TYPE);	
	}
	
	/**
	 * Expose the post request directly (assumes not a multi-part)
	 * 
	 * @param mimeType
	 * @param reqURL
	 * @param user
	 * @param pass
	 * @param headers
	 * @param params
	 * @param xmlInput
	 * @return
	 */
	public String performPost(String mimeType, String reqURL, String user, String pass, Map<String, String> headers, Map<String, String> params, String xmlInput)
	{
		// A null mimeType falls back to form encoding; the chosen type is also sent as the
		// Content-Type header.
		return mimeType != null	? performRequest(mimeType, reqURL, user, pass, headers, params, xmlInput, POST_TYPE) :
								  performRequest(MIME_FORM_ENCODED, reqURL, user, pass, headers, params, xmlInput, POST_TYPE);
	}
	
	/**
	 * Perform a post or get to url targeted by reqURL
	 * 
	 * @param mimeType
	 * @param reqURL
	 * @param user
	 * @param pass
	 * @param sendHeaders
	 * @param params
	 * @param xmlInput
	 * @param requestType
	 * @return
	 */
	private String performRequest(String mimeType, final String reqURL, final String user, final String pass, final Map<String, String> sendHeaders, Map<String, String> params, String xmlInput, int requestType)
	{
		// Returns the handler's string, or null when the request fails; exceptions are logged, not
		// thrown to the caller.
		String xmlResults = null;

		log.debug(" making HTTP request to url - " + reqURL);

		DefaultHttpClient client = new DefaultHttpClient();				
		try
		{
			if (user != null && pass != null)
			{
				log.debug(" user and pass present, adding credentials to request");
				// AuthScope.ANY offers these credentials to any host and realm that asks for them.
				client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, pass));
			}
			
			// A copy, so adding Content-Type never changes the caller's map; the interceptor keeps
			// this copy.
			final Map<String, String> headers = new HashMap<String, String>();
			if (sendHeaders != null && sendHeaders.size() > 0)
			{
				headers.putAll(sendHeaders);
			}
			
			if (requestType == POST_TYPE)
			{
				// Because a POST always gets this entry, every POST has the interceptor installed.
				headers.put(CONTENT_TYPE, mimeType);
			}
			
			if(headers.size() > 0)
			{
				client.addRequestInterceptor(new HttpRequestInterceptor() 
				{
					public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException 
					{
						for (String key : headers.keySet())
						{
							// A header the request already carries keeps its value and is not
							// added again.
							if (!request.containsHeader(key)) 
							{
								log.debug(" adding header: " + key + " | " + headers.get(key));
								request.addHeader(key, headers.get(key));    
							}
						}
					}        
				});
			}
		
			if (requestType == POST_TYPE)
			{
				log.debug(" performRequest POST to url: " + reqURL + "\n-------------------\n body: " + xmlInput);

				// setParams replaces the client's parameter set; with redirects turned off, a 302
				// reaches the handler, which returns "302 " followed by the location.
				HttpParams httpParams = new BasicHttpParams();       
				httpParams.setParameter("http.protocol.handle-redirects",false);        
				client.setParams(httpParams);

				HttpPost method = new HttpPost(reqURL); 
				// When a body is given, params are ignored.
				if(xmlInput != null)
				{
					try
					{
						StringEntity entity = new StringEntity(xmlInput);
						entity.setContentType(mimeType);
						method.setEntity(entity);
					}
					catch (UnsupportedEncodingException e)
					{
						log.error("Unsupported encoding exception ", e);
					}
					catch(Exception e)
					{
						log.error(e.getMessage(), e);
					}
				}
				else
				{
					// no body given, so send the params form encoded
					List<NameValuePair> nvps = null;
					// With neither a body nor params, the POST is sent with no entity.
					if (params != null && params.size() > 0)
					{
						nvps = new ArrayList<NameValuePair>();
						for(String key : params.keySet())
						{        
							log.debug(" adding param: " + key + " | " + params.get(key));
							nvps.add(new BasicNameValuePair(key, params.get(key)));
						}
					}
	                //adding the params (for non-multi part posts)
	                if(nvps != null)
	                {
		                try
						{
			                // Encodes pairs as UTF-8 form data, for example {q: "a b"} becomes
			                // q=a+b.
			                method.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			            }
						catch (UnsupportedEncodingException e)
						{
							log.error("UnsupportedEncodingException ", e);
						}
						catch (Exception e)
						{
							log.error(e.getMessage(), e);
						}
	                }
				}
		
				try
				{
					xmlResults = execute(client, method);	
				}
				catch (Exception e)
				{
					log.error(e.getMessage(), e);
				}
			}
			else if(requestType == GET_TYPE)
			{	
				log.debug("Perfoming get to " + reqURL);
				
				HttpGet method = new HttpGet(reqURL); 
				try
				{
					xmlResults = execute(client, method);
				}
				catch(Exception e)
				{
					log.error(e.getMessage(), e);
				}
			}
		}
		finally
		{
			if(client != null)
			{
				// Shutting down the manager closes this call's connections; the handler has
				// already read the body by now.
				client.getConnectionManager().shutdown();
			}
		}
		
		return xmlResults;
	}
	
	/**
	 * execute and return post response as a string
	 */
	private String execute(HttpClient client, HttpRequestBase method)
	{
		String xmlResults = null;

		log.debug(" execute invoked");

		// Made-up 500 response with the exception message as its reason phrase, given to the
		// handler when execute fails. The handler's return value is not kept, so the method still
		// returns null.
		BasicHttpResponse errorResponse = new BasicHttpResponse(new ProtocolVersion("HTTP_ERROR", 1, 1), 500, "ERROR");
		try
		{				
			// The client reads the response through the handler, so exceptions thrown by the
			// handler end up in the catch below.
			xmlResults = client.execute(method, m_responseHandler);
			log.debug(" request completed");
		}
		catch(Exception e)
		{
			log.error("HTTP Client Exception ", e);
			try
			{
				errorResponse.setReasonPhrase(e.getMessage());
				m_responseHandler.handleResponse(errorResponse);
			}
			catch (Exception ex)
			{
				log.error("HTTP Response Handler Exception ", ex);
			}
		}

		return xmlResults;
	}
		
	/**
	 * Returns a basic response handler.....do not extend this to handle
	 * other types of responses. 
	 * 
	 * @param requestUrl 
	 * @return instance of ResponseHandler<String>
	 */
	public static ResponseHandler<String> getResponseHandlerInstance(final String requestUrl)
	{
		// requestUrl is used only in the log lines.
		ResponseHandler<String> responseHandler = new ResponseHandler<String>()
		{
			public String handleResponse(HttpResponse response) throws IOException
			{
				String result = null;
				StatusLine status = response.getStatusLine();
				
				log.debug(" requestUrl - " + requestUrl);
				log.debug(" statusCode - " + status.getStatusCode());
				log.debug(" statusReasonPhrase - " + status.getReasonPhrase());
			
				int statusCode = status.getStatusCode();
				switch (statusCode)
				{
					// Only a 302 is treated as a redirect; other 3xx codes go to the default case
					// and give an error string.
					case HttpStatus.SC_MOVED_TEMPORARILY:
						// redirect handling
						Header locationHeader = response.getFirstHeader("location");
						if (locationHeader != null)
						{
							// For example, a 302 with a location header gives "302 " followed by
							// that value; without the header the result stays null.
							result = HttpStatus.SC_MOVED_TEMPORARILY + " " + locationHeader.getValue();
							log.debug(" redirected to - " + result);
						}
						break;
					default:
						// A 2xx reply with a body gives the body text; a 2xx with no entity, such
						// as 204, gives null and a warning.
						if (statusCode >= 200 && statusCode < 300)
						{
							// normal case
						
							HttpEntity entity = response.getEntity();
							if (entity != null)
							{
								try
								{
									result = inputStreamToString(entity.getContent());
								}
								catch (IOException e)
								{										
									log.error("IO Exception ", e);
									throw e;
								}
							}
							else
							{
								// just a warning...we tried for our result but could not get it
								log.warn(" empty response entity, HTTP error occurred");
							}
						}
						else
						{
							// default case just build out a generic error message				
							StringBuilder sb = new StringBuilder(HTTP_PROTOCOL_ERROR);
							// For example, a 404 gives "HTTP protocol error: 404", followed by a
							// space and the location when there is one.
							sb.append(statusCode);
						
							Header location = response.getFirstHeader("location");
							if (location != null)
							{
								sb.append(" ").append(location.getValue());
							}
							
							result = sb.toString();
						}
						break; // end default case
				}
				
				return result;
			}
		};
		
		return responseHandler;
	}
	
	/**
	 * Uses the platform's default charset and appends "\n" after every line, so CRLF becomes LF, a
	 * final newline is always added, and an empty stream gives "". The stream is closed when
	 * reading ends without an exception.
	 */
	public static String inputStreamToString(InputStream is) throws IOException
	{
		String line = "";
		StringBuilder total = new StringBuilder();
		
		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
 
		// Read response until the end
		while ((line = rd.readLine()) != null)
		{
			total.append(line + "\n");
		}
		
		rd.close();
		
		// Return full string
		return total.toString();
	}
}
