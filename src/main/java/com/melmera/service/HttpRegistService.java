/*
 * Sends a registration request: dealdata puts login, organisation and machine details into headers
 * of a PUT to the registration servlet, sends an empty gzip body and reads the reply. Response
 * lines are only printed, so nothing from the server is stored or returned, and a status of 400 or
 * above surfaces as an IOException from getInputStream.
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

public class HttpRegistService {

	/**
	 * Replaced by each openConnection and disconnected by close(); one request per instance at a
	 * time.
	 */
	private HttpURLConnection connection;
	private BufferedWriter writer;

	private String httpPosServlet = "/httpRegistServlet";
	
	private String httpUrl;
	
	
	public HttpRegistService(String httpUrl){
		
		this.httpUrl = httpUrl;

	}

	public void openConnection(String urlStr, String sort,String loginname,String password,String email,String organname,
			String organid,String empower,String machno) throws Exception {

		URL url = new URL(urlStr);
		connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("PUT");// 提交模式
		connection.setDoOutput(true);// 是否输入参数
		connection.setDoInput(true);
		System.out.println("===================打开否？======>" + urlStr);
		setRegisterNeeded(connection, sort,loginname,password,email,organname,organid,empower,machno);

	}

	public void setRegisterNeeded(HttpURLConnection conn, String sort,String loginname,String password,
			String email,String organname, String organid,String empower,String machno)
			throws Exception {
		// Only loginname, password and machno are checked; if any of them is empty no header at
		// all is set, otherwise sort, email, organname, organid and empower are sent as given.
		if (!loginname.equals("")&&!password.equals("")&&!machno.equals("")) {
			connection.setRequestProperty("sort", sort);
			connection.setRequestProperty("loginname", loginname);
			connection.setRequestProperty("password", password);
			connection.setRequestProperty("email", email);
			connection.setRequestProperty("organname", organname);
			connection.setRequestProperty("organid", organid);
			connection.setRequestProperty("empower", empower);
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

	public void dealdata(String sort, String loginname,String password,String email,String organname,
			String organid,String empower,String machno) throws Exception {

		openConnection(httpUrl + httpPosServlet,sort,loginname,password,email,organname,organid,empower,machno);
		
		System.out.println("---------打开连接-----------");

		// The writer is opened and closed with nothing written, so the body is an empty gzip
		// stream and the details travel only in headers.
		writer = createGZIPOutputStream(connection);
		
		System.out.println("---------写数据-----------");

		closeWriter();

		// Reading the input stream sends the request; the loop just drains and prints the reply
		// before close() disconnects.
		BufferedReader in = new BufferedReader(new InputStreamReader(createInputStream(connection), "utf-8"));
		String r = "";
		while ((r = in.readLine()) != null) {
			System.out.println("客户端收到服务器接的连接请求：" + r);

		}
		in.close();

		close();
	}

	protected InputStream createInputStream(HttpURLConnection req) throws IOException {
		InputStream is = req.getInputStream();
		String contentType = req.getContentType();
		// Decompression depends on Content-Type being exactly gzip, ignoring case, not on
		// Content-Encoding.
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

	/**
	 * Headers precede getOutputStream because they cannot change once connected; Content-Type gzip
	 * is also the value createInputStream looks for in replies.
	 */
	protected BufferedWriter createGZIPOutputStream(HttpURLConnection conn) throws IOException {

		conn.setRequestProperty("accept-encoding", "gzip");
		conn.setRequestProperty("Content-Type", "gzip");

		OutputStream out = new GZIPOutputStream(conn.getOutputStream());
		OutputStreamWriter wout = new OutputStreamWriter(out, "UTF-8");
		BufferedWriter writer = new BufferedWriter(wout);

		return writer;
	}

}
