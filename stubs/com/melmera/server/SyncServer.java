package com.melmera.server;

import com.melmera.tools.CryptoTools;
import com.melmera.tools.DateUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步服务器替身 (stand-in for the app's sync server).
 * The app keeps its data in souz.db and exchanges it over HTTP with a sync server (strings.xml httpUrl) that is
 * not part of this project. This is a small working replacement on the JDK's own HTTP server: registration,
 * new users, initialisation and sync, the data held in memory per organisation, per table, rows by their key.
 * Endpoints: /registUserServlet, /addUserServlet, /httpRegistServlet, /httpInitSysServlet, /synchroNOServlet,
 * /httpDataServlet. Reference data (func_mode, base_resource, country_area) comes from stubs/server-data.json.
 * Start: main [port] (default: the port of httpUrl), or start(port) ... stop() from a test.
 */
public class SyncServer {

	/**
	 * 各表: 表名, DBDownloadData 的写入方法读取的列 (第一列为键; base_resource 以 TagName+TagSubKey 为键),
	 * 有明细时最后一列是明细数组名, "/" 之后是明细行的列. SynchroNO 由服务器自己编号.
	 */
	static final String[] TABLES = {
		"affiche ID,AfficheTitle,AfficheContent,Ponderance,PonderanceName,IsBrowse,MakeDeptID,MakeDeptName,MakeDate,MakeID,MakeName,OrganID,OrganName",
		"base_resource TagName,TagSubKey,TagSubValue,TagOrder,OrganID",
		"country_area ID,AreaName,ParentID,Rank",
		"customer CID,CName,Source,SourceName,Province,ProvinceName,City,CityName,Areas,AreasName,DetailAddr,PostCode,HomePage,Linkman,OfficeTel,Mobile,Fax,Email,MakeDeptID,Remark,IsDel,KeysContent,MakeID,MakeName,MakeDate,OrganID",
		"dept ID,DeptName,OrganID",
		"func_mode MenuClass,MenuName,DefPower",
		"money_log ID,MLSort,ObjID,ObjName,BillNO,PaymentMode,PaymentModeName,MoneySum,Memo,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,OrganID",
		"organ OrganID,OrganName,Empower,UserCount,ValiDate,Status,StatusName,MakeDate",
		"payable BillNo,PID,ProviderName,PayableSum,PaymentMode,PaymentModeName,PayableDescribe,AlreadySum,IsClose,IsCloseName,CloseDate,MakeID,MakeName,MakeDate,MakeDeptID,OrganID",
		"product ProductID,ProductName,PYCode,PSID,PSName,UnitName,SalePrice,BatchPrice,Memo,UseFlag,MakeID,MakeName,MakeDate,KeysContent,OrganID",
		"product_income ID,WarehouseID,WarehouseName,Remark,TotalSum,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID,ProductIncomeDetail/PIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum",
		"product_struct StructCode,SortName,OrganID",
		"provider PID,PName,TaxCode,Corporation,PLinkman,Tel,Fax,Mobile,Email,PostCode,DetailAddr,HomePage,Province,ProvinceName,City,CityName,Areas,AreasName,MakeID,MakeName,MakeDeptID,MakeDeptName,MakeDate,Remark,IsDel,KeysContent,OrganID",
		"purchase_income ID,WarehouseID,WarehouseName,ProviderID,ProviderName,PLinkman,Mobile,PaymentMode,PaymentModeName,IncomeDate,TotalSum,Remark,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,IsRatify,IsRatifyName,RatifyID,RatifyName,RatifyDate,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,KeysContent,IsDel,OrganID,PurchaseIncomeDetail/PIID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum",
		"purchase_withdraw ID,ProviderID,ProviderName,PLinkman,Mobile,DetailAddr,WarehouseID,WarehouseName,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,WithdrawCause,TotalSum,PaymentMode,PaymentModeName,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,KeysContent,IsDel,OrganID,PurchaseWithdrawDetail/PWID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum",
		"receivable BillNo,CID,CName,ReceivableSum,PaymentMode,PaymentModeName,ReceivableDescribe,AlreadySum,IsClose,IsCloseName,CloseDate,MakeID,MakeName,MakeDate,MakeDeptID,OrganID",
		"role ID,OrganID,RoleName,RolePower/RoleID,MenuName,MenuClass,IsPower,OrganID",
		"sale_order ID,SOSort,CID,CName,WarehouseID,WarehouseName,RequestDate,TotalSum,CardSum,CashSum,PaymentMode,PaymentModeName,TransportAddr,ReceiveMan,Tel,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,Remark,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,KeysContent,IsDel,OrganID,SaleOrderDetail/SOID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum",
		"shipment_bill ID,WarehouseID,WarehouseName,BSortName,CID,CName,Linkman,Tel,ReceiveAddr,RequireDate,TransportMode,TransportModeName,TransportNum,Remark,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,MakeID,MakeName,MakeDate,MakeDeptID,MakeDeptName,KeysContent,OrganID,ShipmentBillDetail/SBID,ProductID,ProductName,UnitName,Quantity",
		"stock_check ID,WarehouseID,WarehouseName,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,Memo,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,KeysContent,IsDel,OrganID,StockCheckDetail/SCID,ProductID,ProductName,UnitName,UnitPrice,ReckonQuantity,CheckQuantity",
		"stock_move ID,OutWarehouseID,OutWarehouseName,InWarehouseID,InWarehouseName,TotalSum,Remark,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,IsComplete,IsCompleteName,ReceiveID,ReceiveName,ReceiveDate,KeysContent,IsDel,OrganID,StockMoveDetail/SMID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum",
		"task ID,TPTitle,BeginTime,EndTime,Priority,PriorityName,TPContent,MakeDeptID,MakeID,MakeName,MakeDate,ExecuteID,ExecuteName,ExecStatus,ExecStatusName,ExecMemo,ExecDate,OverStatus,OverStatusName,OverMemo,OverDate,OrganID",
		"users UserID,LoginName,Password,RealName,Mobile,OfficeTel,Email,CreateDate,ValiDate,MakeDeptID,MakeDeptName,SuperUserID,SuperUserName,DWarehouseID,DWarehouseName,Status,StatusName,RoleID,RoleName,VisitDept,VisitDeptName,ApprovePower,OrganID,OrganName,UserVisit/UserID,VisitDept,VisitDeptName,OrganID",
		"warehouse WarehouseID,WarehouseName,WarehouseTel,WarehouseAddr,UseFlag,OrganID",
		"withdraw ID,CID,CName,WarehouseID,WarehouseName,MakeID,MakeName,MakeDate,WithdrawCause,TotalSum,PaymentMode,PaymentModeName,IsAudit,IsAuditName,AuditID,AuditName,AuditDate,MakeDeptID,MakeDeptName,KeysContent,IsDel,OrganID,WithdrawDetail/WID,ProductID,ProductName,UnitName,UnitPrice,Quantity,SubSum",
		"work_report ID,ReportContent,ReportPlan,ReportSort,ReportSortName,IsApprove,IsApproveName,ApproveID,ApproveName,ApproveDate,ApproveContent,Remark,MakeDeptID,MakeDeptName,MakeID,MakeName,MakeDate,OrganID",
	};

	static final Map<String, String[]> COLS = new LinkedHashMap<String, String[]>();
	static final Map<String, String[]> DCOLS = new HashMap<String, String[]>();
	static {
		for (String t : TABLES) {
			String[] p = t.split("[ /]");
			COLS.put(p[0], p[1].split(","));
			if (p.length > 2) DCOLS.put(p[0], p[2].split(","));
		}
	}

	private final HttpServer http;
	private final JSONObject ref;
	// 企业ID -> 表名 -> 键 -> 行
	private final Map<String, Map<String, Map<String, JSONObject>>> organs = new HashMap<String, Map<String, Map<String, JSONObject>>>();
	// 机器号 -> 表名 -> 该机上传过的最大 SynchroNO
	private final Map<String, Map<String, Long>> marks = new HashMap<String, Map<String, Long>>();
	private long lastNo;
	private int seq = 1000;

	private SyncServer(int port) throws Exception {
		ref = new JSONObject(new String(Files.readAllBytes(Path.of("stubs/server-data.json")), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}

	public static SyncServer start(int port) throws Exception {
		SyncServer s = new SyncServer(port);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			String xml = new String(Files.readAllBytes(Path.of("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
			Matcher m = Pattern.compile("name=\"httpUrl\">[^<]*:(\\d+)").matcher(xml);
			m.find();
			port = Integer.parseInt(m.group(1));
		}
		start(port);
		System.out.println("SyncServer listening on 127.0.0.1:" + port);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String reply = "";
		try {
			Headers h = ex.getRequestHeaders();
			byte[] body = ex.getRequestBody().readAllBytes();
			// 请求体: Content-Type 为 gzip 时是 gzip 压缩的
			if ("gzip".equals(h.getFirst("Content-Type")) && body.length > 0) {
				body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
			}
			String text = new String(body, StandardCharsets.UTF_8);
			switch (ex.getRequestURI().getPath()) {
			case "/registUserServlet":
				reply = regist(objuo(text), false);
				break;
			case "/addUserServlet":
				reply = regist(objuo(text), true);
				break;
			case "/httpRegistServlet":
				JSONObject u = new JSONObject();
				for (String k : new String[] { "Sort", "LoginName", "Password", "Email", "OrganName", "OrganID", "Empower" }) {
					u.put(k, h.getFirst(k.toLowerCase()));
				}
				reply = regist(u, false);
				break;
			case "/httpInitSysServlet":
				reply = init(h.getFirst("username"), h.getFirst("password"));
				break;
			case "/synchroNOServlet":
				reply = synchroNO(h.getFirst("machno"));
				break;
			case "/httpDataServlet":
				reply = data(h, text);
				if (reply == null) {
					status = 403;
					reply = "";
				}
				break;
			default:
				status = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = "";
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	// 表单只有一个字段 objUO (UTF-8 url 编码), 内容为 {"objuo":{...}}
	private static JSONObject objuo(String text) throws Exception {
		return new JSONObject(URLDecoder.decode(text.substring(text.indexOf('=') + 1), "UTF-8")).getJSONObject("objuo");
	}

	/**
	 * 注册: Sort "0" 新企业 (100), "1" 加入企业 OrganID (110); addUserServlet 在发送者的企业加用户 (110).
	 * 授权码不对或无此企业 999, 账号已占用 900.
	 */
	private String regist(JSONObject u, boolean add) throws Exception {
		if (user(u.optString("LoginName")) != null) return "900";
		String organid = u.optString("OrganID");
		boolean company = !add && u.optString("Sort").equals("0");
		if (company) {
			organid = String.valueOf(++seq);
			newOrgan(organid, u.optString("OrganName"));
			u.put("MakeDeptID", "1").put("MakeDeptName", "总部").put("DWarehouseID", "1").put("DWarehouseName", "总仓")
					.put("RoleID", "1").put("RoleName", "系统管理员").put("ApprovePower", "1");
		} else if (!organs.containsKey(organid)
				|| !organs.get(organid).get("organ").get(organid).optString("Empower").equals(u.optString("Empower"))) {
			return "999";
		}
		Map<String, Map<String, JSONObject>> o = organs.get(organid);
		JSONObject organ = o.get("organ").get(organid);
		JSONObject r = new JSONObject();
		for (String c : COLS.get("users")) {
			r.put(c, u.optString(c));
		}
		r.put("UserID", String.valueOf(++seq)).put("Password", CryptoTools.encode(u.optString("Password")))
				.put("SuperUserID", u.optString("SuperuserID")).put("SuperUserName", u.optString("SuperuserName"))
				.put("CreateDate", LocalDate.now().toString()).put("ValiDate", organ.optString("ValiDate"))
				.put("Status", "1").put("StatusName", "可用").put("OrganID", organid).put("OrganName", organ.optString("OrganName"));
		put(organid, "users", r);
		put(organid, "organ", organ.put("UserCount", String.valueOf(o.get("users").size())));
		return company ? "100" : "110";
	}

	// 新企业: 企业资料与授权码, 参考数据, 拥有全部功能的角色, 一个部门和一个仓库
	private void newOrgan(String organid, String name) throws Exception {
		organs.put(organid, new HashMap<String, Map<String, JSONObject>>());
		put(organid, "organ", new JSONObject().put("OrganID", organid).put("OrganName", name)
				.put("Empower", String.format("%06d", new Random().nextInt(1000000))).put("UserCount", "0")
				.put("ValiDate", LocalDate.now().plusYears(1).toString()).put("Status", "1").put("StatusName", "可用")
				.put("MakeDate", LocalDate.now().toString()));
		JSONArray power = new JSONArray();
		for (String t : new String[] { "func_mode", "base_resource", "country_area" }) {
			JSONArray rows = ref.getJSONArray(t);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject r = new JSONObject(rows.getJSONObject(i).toString()).put("OrganID", organid);
				put(organid, t, r);
				if (t.equals("func_mode")) {
					power.put(new JSONObject().put("RoleID", "1").put("MenuName", r.getString("MenuName"))
							.put("MenuClass", r.getString("MenuClass")).put("IsPower", "1").put("OrganID", organid));
				}
			}
		}
		put(organid, "role", new JSONObject().put("ID", "1").put("RoleName", "系统管理员").put("OrganID", organid).put("RolePower", power));
		put(organid, "dept", new JSONObject().put("ID", "1").put("DeptName", "总部").put("OrganID", organid));
		put(organid, "warehouse", new JSONObject().put("WarehouseID", "1").put("WarehouseName", "总仓")
				.put("WarehouseTel", "").put("WarehouseAddr", "").put("UseFlag", "1").put("OrganID", organid));
	}

	// 初始化: 账号密码对时回复该企业的全部数据, 否则什么也不回
	private String init(String username, String password) throws Exception {
		JSONObject u = user(username);
		if (u == null || password == null || !u.optString("Password").equals(CryptoTools.encode(password))) return "";
		return download(organs.get(u.optString("OrganID")), new JSONObject());
	}

	private String synchroNO(String machno) throws Exception {
		JSONObject s = new JSONObject();
		Map<String, Long> m = marks.get(machno);
		for (String t : COLS.keySet()) {
			s.put(t, m != null && m.containsKey(t) ? m.get(t) : 0L);
		}
		return new JSONObject().put("synchro", s).toString();
	}

	// 同步: 存下上传的行 (并入已有的行), 回复该企业高于手机下载同步号的行; 不是该企业的用户时返回 null
	private String data(Headers h, String text) throws Exception {
		String organid = h.getFirst("organid");
		JSONObject u = user(h.getFirst("username"));
		if (u == null || !u.optString("OrganID").equals(organid) || !organs.containsKey(organid)) return null;
		Map<String, Long> m = marks.computeIfAbsent(String.valueOf(h.getFirst("machno")), k -> new HashMap<String, Long>());
		// 上传各段以 "&&" 相连, 下一段总以 {" 开头
		for (String sec : text.split("&&(?=\\{\")")) {
			if (sec.trim().length() == 0) continue;
			JSONObject json = new JSONObject(sec);
			String t = json.keys().next();
			if (!COLS.containsKey(t)) continue;
			JSONArray rows = json.getJSONArray(t);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject r = rows.getJSONObject(i);
				m.merge(t, num(r.optString("SynchroNO")), Math::max);
				put(organid, t, r);
			}
		}
		String synchro = h.getFirst("synchro");
		return download(organs.get(organid), synchro == null ? new JSONObject() : new JSONObject(synchro).getJSONObject("synchro"));
	}

	// 下载格式: 每表一行 {"表名":[行...]}, 只含高于同步号的行, 按 SynchroNO 升序
	private static String download(Map<String, Map<String, JSONObject>> o, JSONObject synchro) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String t : COLS.keySet()) {
			if (!o.containsKey(t)) continue;
			long mark = num(synchro.optString(t));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject r : o.get(t).values()) {
				if (num(r.optString("SynchroNO")) > mark) rows.add(r);
			}
			if (rows.isEmpty()) continue;
			rows.sort(Comparator.comparingLong(r -> num(r.optString("SynchroNO"))));
			// 客户端按 "&&" 分段, 值里的 & 写成 \u0026
			sb.append("{\"" + t + "\":" + new JSONArray(rows).toString().replace("&", "\\u0026") + "}\n");
		}
		return sb.toString();
	}

	// 存一行: 并入已有的行, 补齐写入方法要读的列 (无值为 "", 明细为 []), 给新的 SynchroNO
	private void put(String organid, String t, JSONObject in) throws Exception {
		String[] cols = COLS.get(t);
		String key = in.optString(cols[0]) + (t.equals("base_resource") ? "|" + in.optString(cols[1]) : "");
		Map<String, JSONObject> rows = organs.get(organid).computeIfAbsent(t, k -> new HashMap<String, JSONObject>());
		JSONObject r = rows.containsKey(key) ? rows.get(key) : new JSONObject();
		for (Iterator<String> it = in.keys(); it.hasNext() && r != in;) {
			String k = it.next();
			r.put(k, in.get(k));
		}
		String[] dcols = DCOLS.get(t);
		for (String c : cols) {
			if (!r.has(c)) r.put(c, dcols != null && c.equals(cols[cols.length - 1]) ? new JSONArray() : "");
		}
		if (dcols != null) {
			JSONArray d = r.optJSONArray(cols[cols.length - 1]);
			if (d == null) r.put(cols[cols.length - 1], d = new JSONArray());
			for (int i = 0; i < d.length(); i++) {
				for (String c : dcols) {
					if (!d.optJSONObject(i).has(c)) d.optJSONObject(i).put(c, "");
				}
			}
		}
		lastNo = Math.max(lastNo + 1, num(DateUtil.getCurrentShortDateTimeString()));
		r.put("SynchroNO", String.valueOf(lastNo));
		rows.put(key, r);
	}

	// 按账号找用户 (账号在全部企业中唯一)
	private JSONObject user(String login) {
		for (Map<String, Map<String, JSONObject>> o : organs.values()) {
			for (JSONObject u : o.getOrDefault("users", new HashMap<String, JSONObject>()).values()) {
				if (u.optString("LoginName").equals(login)) return u;
			}
		}
		return null;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
