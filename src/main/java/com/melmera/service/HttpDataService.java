/*
 * Synchronises local data with a server over HTTP PUT in two round trips. dealdata first asks the
 * synchro servlet for upload sync numbers and turns that JSON into a DataVO. It then opens the
 * data servlet, sending the local download sync numbers from the data_synchro table as a header
 * and the serialised DataVO as a gzip body, and hands each response line to DBDownloadData. Both
 * round trips reuse the single connection field, so calls must run one at a time and each request
 * must be closed before the next opens.
 */
package com.melmera.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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

import org.json.JSONObject;

public class HttpDataService {

	/**
	 * Shared by every request; each open method replaces it, and close() disconnects whichever
	 * connection it holds last.
	 */
	private HttpURLConnection connection;
	/**
	 * Set only while a request body is being written; closeWriter() clears it, so a second close()
	 * leaves it alone.
	 */
	private BufferedWriter writer;

	private String httpDataServlet = "/httpDataServlet";
	private String synchroNOServlet = "/synchroNOServlet";

	private String httpUrl;
	
	
	public HttpDataService(String httpUrl){
		
		this.httpUrl = httpUrl;

	}

	public void openConnection(String urlStr, String machno,String username,String password,String organid,String synchro) throws Exception {

		URL url = new URL(urlStr);
		connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("PUT");// 提交模式
		connection.setDoOutput(true);// 是否输入参数
		connection.setDoInput(true);
		System.out.println("===================打开否？======>" + urlStr);
		setRegisterNeeded(connection, machno,username,password,organid,synchro);

	}

	/**
	 * Headers go onto the connection field, which openConnection has just assigned, and only when
	 * machno is non-empty; otherwise the request carries none of the five values, and a null
	 * machno throws NullPointerException.
	 */
	public void setRegisterNeeded(HttpURLConnection conn, String machno,String username,String password,String organid,String synchro)
			throws Exception {
		if (!machno.equals("")) {
			connection.setRequestProperty("username", username);
			connection.setRequestProperty("password", password);
			connection.setRequestProperty("organid", organid);
			connection.setRequestProperty("machno", machno);
			connection.setRequestProperty("synchro", synchro);			
		}
	}
	/**
	 * 专用于上传自增号的
	 * @param urlStr
	 * @param machno
	 * @param organid
	 * @throws Exception
	 */
	public void openUploadSynchroConnection(String urlStr, String machno,String organid) throws Exception {

		URL url = new URL(urlStr);
		connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("PUT");// 提交模式
		connection.setDoOutput(true);// 是否输入参数
		connection.setDoInput(true);
		connection.setRequestProperty("machno", machno);
		connection.setRequestProperty("organid", organid);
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
	 * Order matters: getSynchrono must finish and close its connection before openConnection
	 * reuses the field, and the writer must be closed before reading, since closing the gzip
	 * stream writes its trailer and completes the body.
	 */
	public void dealdata(String machno,String username,String password,String organid) throws Exception {

		String uploadSynchroNO = getSynchrono(httpUrl, machno, organid);
		/**
		 * 先获取上传的POSDataVO对象
		 */
		DataVO posDataVO = getPosDataVO(machno,organid,uploadSynchroNO);
		/**
		 * 然后带上本地的下传同步号发起http请求
		 */
		openConnection(httpUrl + httpDataServlet, machno,username,password,organid,getDownSynchro());
		
		System.out.println("---------打开连接-----------");

		writer = createGZIPOutputStream(connection);
		
		writer.write(DBUploadData.getUploadDataToStr(posDataVO));
		
		System.out.println("---------写入上传数据-----------");

		
		
		closeWriter();

		// getInputStream sends the request and waits for the reply; each line is handed over on
		// its own as one unit of download data.
		BufferedReader in = new BufferedReader(new InputStreamReader(createInputStream(connection), "utf-8"));
		String r = "";
		while ((r = in.readLine()) != null) {
			System.out.println("客户端收到服务器接的连接请求：" + r);
			

			DBDownloadData.dealOnloadDownPosData(r);
		}
		in.close();

		close();
	}

	/**
	 * 从data_synchro表读取各表的同步号, 组成 {"synchro":{...}} 形式的json
	 * @return
	 */
	public String getDownSynchro(){
		// Stays null and is returned only when the query or JSON building throws; the exception is
		// printed and the cursor and database are still closed in finally.
		String json = null;
		
		String DB_PATH = "/data/data/com.melmera.souz/databases";
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DB_PATH+"/souz.db", null);
		String sql = "select * from data_synchro ";

		Cursor c = null;
		try {
			c = db.rawQuery(sql, null);

			JSONObject param = new JSONObject();
			while(c.moveToNext()){
				// Each row becomes one key: rows (product, 12) and (users, 5) give
				// {"synchro":{"product":"12","users":"5"}}; values stay strings and a repeated
				// TabName overwrites the earlier value.
				param.put(c.getString(c.getColumnIndex("TabName")), c.getString(c.getColumnIndex("NewNo")));
			}
			System.out.println("param====="+"{\"synchro\":"+param.toString()+"}");
			
			return "{\"synchro\":"+param.toString()+"}";
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}

		return json;
	}

	/**
	 * Opens its own connection with only machno and organid headers, sends no body, and returns
	 * just the first response line, or null if the body is empty; it closes the connection before
	 * returning.
	 */
	public String getSynchrono(String httpUrl,String machno,String organid) throws Exception {

		// 先建立连接
		openUploadSynchroConnection(httpUrl + synchroNOServlet, machno,organid);
		BufferedReader in = new BufferedReader(new InputStreamReader(createInputStream(connection), "utf-8"));
		String r = "";
		r = in.readLine();
		System.out.println("RRRRRRRRRRRRRRRRRRRRRRRRR="+r);
		// 关闭读取器,关闭连接
		in.close();
		
		close();
		return r;
	}

	private DataVO getPosDataVO(String machno,String organid,String synchor) throws Exception {

		// Expects the same {"synchro":{...}} shape; getLong throws JSONException if any listed key
		// is missing or not numeric, which stops dealdata before the data connection opens.
		JSONObject jsonObj = new JSONObject(synchor).getJSONObject("synchro");
		long iProductStockpileSynchrono = 0;

		DataVO posDataVO = new DataVO();
		posDataVO.setMachno(machno);
		posDataVO.setOrganid(organid);
		posDataVO.setiAfficheSynchrono(jsonObj.getLong("affiche"));
		posDataVO.setiBaseResourceSynchrono(jsonObj.getLong("base_resource"));
		posDataVO.setiCustomerSynchrono(jsonObj.getLong("customer"));
		posDataVO.setiFuncModeSynchrono(jsonObj.getLong("func_mode"));
		posDataVO.setiDeptSynchrono(jsonObj.getLong("dept"));
		posDataVO.setiMoneyLogSynchrono(jsonObj.getLong("money_log"));
		posDataVO.setiOrganSynchrono(jsonObj.getLong("organ"));
		posDataVO.setiPayableSynchrono(jsonObj.getLong("payable"));
		posDataVO.setiProductSynchrono(jsonObj.getLong("product"));
		posDataVO.setiProductIncomeSynchrono(jsonObj.getLong("product_income"));
		posDataVO.setiProductStructSynchrono(jsonObj.getLong("product_struct"));
		posDataVO.setiProviderSynchrono(jsonObj.getLong("provider"));
		posDataVO.setiPurchaseIncomeSynchrono(jsonObj.getLong("purchase_income"));
		posDataVO.setiPurchaseWithdrawSynchrono(jsonObj.getLong("purchase_withdraw"));
		posDataVO.setiReceivableSynchrono(jsonObj.getLong("receivable"));
		posDataVO.setiRoleSynchrono(jsonObj.getLong("role"));
		posDataVO.setiSaleOrderSynchrono(jsonObj.getLong("sale_order"));
		posDataVO.setiShipmentBillSynchrono(jsonObj.getLong("shipment_bill"));
		posDataVO.setiStockCheckSynchrono(jsonObj.getLong("stock_check"));
		posDataVO.setiStockMoveSynchrono(jsonObj.getLong("stock_move"));
		posDataVO.setiTaskSynchrono(jsonObj.getLong("task"));
		posDataVO.setiUsersSynchrono(jsonObj.getLong("users"));
		posDataVO.setiWarehouseSynchrono(jsonObj.getLong("warehouse"));
		posDataVO.setiWithdrawSynchrono(jsonObj.getLong("withdraw"));
		posDataVO.setiWorkReportSynchrono(jsonObj.getLong("work_report"));
		// The product stockpile number is not read from the response; it is always sent as 0.
		posDataVO.setiProductStockpileSynchrono(iProductStockpileSynchrono);

		return posDataVO;
	}

	/**
	 * Decompresses only when the response Content-Type is exactly gzip, ignoring case;
	 * application/gzip or a Content-Encoding header alone leaves the stream raw.
	 */
	protected InputStream createInputStream(HttpURLConnection req) throws IOException {
		InputStream is = req.getInputStream();
		String contentType = req.getContentType();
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

		// Headers are set before getOutputStream because HttpURLConnection rejects header changes
		// once connected; text is UTF-8 encoded, then gzip-compressed.
		conn.setRequestProperty("accept-encoding", "gzip");
		conn.setRequestProperty("Content-Type", "gzip");

		OutputStream out = new GZIPOutputStream(conn.getOutputStream());
		OutputStreamWriter wout = new OutputStreamWriter(out, "UTF-8");
		BufferedWriter writer = new BufferedWriter(wout);

		return writer;
	}

}
