/*
 * Runs a one-shot system initialisation request: initdata opens a PUT to the init servlet with
 * credential headers, sends an empty gzip-compressed body and passes every response line to
 * DBDownloadData. The connection and writer fields are shared, so one instance handles one request
 * at a time.
 */
package com.melmera.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class HttpInitSysService {

	private HttpURLConnection connection;
	private BufferedWriter writer;

	private String httpInitServlet = "/httpInitSysServlet";
	private String httpUrl;
	
	
	public HttpInitSysService(String httpUrl){
		
		this.httpUrl = httpUrl;

	}

	public void openConnection(String urlStr, String username,String password,String machno) throws Exception {

		URL url = new URL(urlStr);
		connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("PUT");// 提交模式
		connection.setDoOutput(true);// 是否输入参数
		connection.setDoInput(true);
		System.out.println("===================打开否？======>" + urlStr);
		setRegisterNeeded(connection, username,password,machno);

	}

	public void setRegisterNeeded(HttpURLConnection conn, String username,String password,String machno)
			throws Exception {
		// All three values must be non-empty for any header to be set; if one is empty the request
		// goes out with no credentials. Headers go on the connection field assigned just before.
		if (!username.equals("")&&!password.equals("")&&!machno.equals("")) {
			connection.setRequestProperty("username", username);
			connection.setRequestProperty("password", password);
			connection.setRequestProperty("machno", machno);
					
		}
	}

	public void close() throws Exception {
		closeWriter();

		if (connection != null) {
			connection.disconnect();
		}
	}

	private void closeWriter() throws Exception {

		if (writer != null) {
			writer.flush();
			writer.close();
			writer = null;
		}
	}

	/**
	 * The argument order differs from openConnection, which takes username, password, machno.
	 */
	public void initdata(String machno,String username,String password) throws Exception {

		openConnection(httpUrl + httpInitServlet, username,password,machno);
		
		System.out.println("---------打开连接-----------");
		
		writer = createGZIPOutputStream(connection);
		
		System.out.println("---------写数据-----------");

		// Nothing is written: opening and closing the gzip writer still sets the gzip headers and
		// yields an empty gzip stream, which is the whole request body.
		closeWriter();

		BufferedReader in = new BufferedReader(new InputStreamReader(createInputStream(connection), "utf-8"));
		String r = "";
		while ((r = in.readLine()) != null) {
			System.out.println("客户端收到服务器接的连接请求：" + r);
			
			// Lines are applied as they arrive, so those handled before an exception stays applied
			// when it ends the loop.
			DBDownloadData.dealOnloadDownPosData(r);
		}
		in.close();

		close();
	}

	

	protected InputStream createInputStream(HttpURLConnection req) throws IOException {
		InputStream is = req.getInputStream();
		String contentType = req.getContentType();
		// Only a Content-Type of exactly gzip, in any case, turns on decompression.
		boolean gzip = (contentType != null && contentType.equalsIgnoreCase("gzip")) ? true : false;
		if (gzip) {
			is = new GZIPInputStream(is);
		}
		return is;
	}

	protected BufferedWriter createOutputStream(HttpURLConnection conn) throws IOException {

		conn.setRequestProperty("Content-Type", "application/octet-stream");

		OutputStreamWriter wout = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
		BufferedWriter writer = new BufferedWriter(wout);

		return writer;
	}

	protected BufferedWriter createGZIPOutputStream(HttpURLConnection conn) throws IOException {

		conn.setRequestProperty("accept-encoding", "gzip");
		conn.setRequestProperty("Content-Type", "gzip");

		OutputStream out = new GZIPOutputStream(conn.getOutputStream());
		OutputStreamWriter wout = new OutputStreamWriter(out, "UTF-8");
		BufferedWriter writer = new BufferedWriter(wout);

		return writer;
	}

}
