/*
 * Sends form bodies by HTTP POST and returns the response body as one string. executePost is
 * static and self-contained. executePostD keeps its connection and streams in instance fields, so
 * cancelarPOST, called from another thread on the same object, can close them and end a blocking
 * read. Failures come back as sentinel strings rather than exceptions: "-1" from executePost,
 * "-100" from executePostD.
 */
package com.raltelor.welot;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

public class POST_GET {
	
	private HttpURLConnection connection=null;
	private Writer writer=null;
	private InputStream is=null;
	private BufferedReader rd = null;
	private AtomicBoolean con = new AtomicBoolean(true);
	private Thread t = null;
	public static String executePost(String targetURL, String urlParameters) {
		
		Log.e("NIT",urlParameters);
		
		  HttpURLConnection connection = null;  
		  
		  // Returned on any IOException, including a read timeout; the polling service treats "-1"
		  // as no data.
		  String responses = "-1";
		  try {
		    //Create connection
		    URL url = new URL(targetURL);
		    connection = (HttpURLConnection)url.openConnection();
		    connection.setDoOutput(true);
	        connection.setDoInput(true);
		    connection.setRequestMethod("POST");
		    // Reads time out after 40 seconds; no connect timeout is set, so the platform default
		    // applies.
		    connection.setReadTimeout(40000);
		    
		    //Send request
		    Writer wr = new OutputStreamWriter(connection.getOutputStream());
		    wr.write (urlParameters);
		    wr.flush ();
		    wr.close ();

		    //Get Response	
		    InputStream is = connection.getInputStream();
		    BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		    StringBuffer response = new StringBuffer();
		    String line;
		    // readLine drops line terminators, so a multi-line body comes back joined without
		    // separators.
		    while ((line = rd.readLine()) != null) {
		      response.append(line);
		    }
		    rd.close();
		    return response.toString();

		  } catch (IOException e) {
			  Log.e("NIT",e.getMessage()+"error");
			  e.printStackTrace();
			  return responses;

		  } finally {

		    // Runs on both the success and the error path.
		    if (connection != null) {
		      connection.disconnect(); 
		    }
		  }
		}
	
	/**
	 * Any Exception, including one caused by cancelarPOST closing a stream mid-call, yields
	 * "-100".
	 */
	public String executePostD(String targetURL, String urlParameters) throws IOException  {
		Log.e("NIT",urlParameters);
		    try {
		    //Create connection
		    URL url = new URL(targetURL);
		    connection = (HttpURLConnection)url.openConnection();
		    connection.setDoOutput(true);
	        connection.setDoInput(true);
		    connection.setRequestMethod("POST");
		    connection.setReadTimeout(40000);
		    //Send request
		    writer = new OutputStreamWriter(connection.getOutputStream());
		    writer.write(urlParameters);
		    writer.flush();
		    writer.close();
		    
		    //Get Response	
		    is = connection.getInputStream();
		    rd = new BufferedReader(new InputStreamReader(is));
		    StringBuffer response = new StringBuffer();
		    String line;
		    while ((line = rd.readLine()) != null) {
		    	Log.e("POST_GET"," rd)");
		      response.append(line);
		    }
		   rd.close();
		    return response.toString();

		  } catch (Exception e) {
			  Log.e("NIT",e.getMessage()+"e");
			  e.printStackTrace();
			  return "-100";

		  } finally {
		    // Read into a local because cancelarPOST may set the field to null from another
		    // thread.
		    HttpURLConnection c = connection;
		    if (c != null) {
		      c.disconnect(); 
		    }
		  }
		}
	
	/** A value of a form body, URL-encoded. */
	public static String encodeParam(String value) {
		try {
			// String.valueOf turns null into the text "null" before encoding; every Java platform
			// must support UTF-8, so the catch is not expected to run.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each resource is closed in its own try, so one failure does not stop the rest, and nulled so
	 * a second call skips it.
	 */
	public void cancelarPOST(){
		con.set(false);
		if(writer!=null ){
			try {
				writer.close();
				writer=null;
				Log.e("POST_GET","writer");
			} catch (IOException e) {
				Log.e("POST_GET",e.getMessage()+"writer");
			}
		}
		if(is!=null ){
			try {
				is.close();
				is=null;
				Log.e("POST_GET","is");
			} catch (IOException e) {
				Log.e("POST_GET",e.getMessage()+"is");
			}
		}
		if(rd!=null ){
			try {
				rd.close();
				rd=null;
				Log.e("POST_GET","rd");
			} catch (IOException e) {
				Log.e("POST_GET",e.getMessage()+"rd");
			}
		}
		
		if (connection != null) {
			Log.e("POST_GET"," connection.disconnect()");
				try{connection.disconnect();
				connection=null;}catch(Exception e){
				e.printStackTrace();
				Log.e("POST_GET",e.getMessage()+"connetion");
				}
			}
		
	    
	}
}
