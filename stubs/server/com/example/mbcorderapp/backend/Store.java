// Stand-in for the app's web services (OrderService.asmx, UserService.asmx): their operations and
// the state they keep, in memory, with the catalogue (order types, cars, prices, coupons) read from
// /catalogue.txt. The state lives in plain JDK collections kept in the system properties, so that a
// copy of this class in another class loader of the same JVM (Robolectric sandboxes) shares it.
package com.example.mbcorderapp.backend;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.codehaus.jackson.map.ObjectMapper;

public class Store {
	static final String[] ORDER = { "ID", "OrderType", "OrderTypeName", "CarType", "CartypeName", "FlightNo",
			"GetOnAddress", "DestOnAddress", "GetOnDate", "GetOnTime", "LinkMan", "LinkMobile", "OrderMobile",
			"StartPrice", "FinalPrice", "OrderStatus", "State", "Driver", "DriverMobile", "PlateNo", "CreateTime",
			"IsEvaluate" };
	static final String[] ADDRESS = { "ID", "MobilePhone", "AddressIden", "RealAddress", "Remark", "Use_Field1",
			"CreateTime" };
	static final String[] INVOICE = { "ID", "InvoiceTitle", "InvoiceContent", "ReceiveName", "ReceivePhone",
			"ReceiveAddress", "ReceivePostCode", "phoneNum", "CreateTime" };
	static final String[] USER = { "CustomerNo", "PhoneNumber", "City", "RealName", "Sex", "Password" };
	static final String[] STATE = { "users", "codes", "orders", "addresses", "invoices", "coupons", "actions",
			"evaluations", "site", "failing" };

	final List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> cars = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> prices = new ArrayList<Map<String, Object>>();
	final List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
	final Map<String, Object> state;
	final Random random = new Random();

	@SuppressWarnings("unchecked")
	Store() {
		synchronized (System.getProperties()) {
			Map<String, Object> s = (Map<String, Object>) System.getProperties().get("mbcorderapp.backend.state");
			if (s == null) {
				s = new HashMap<String, Object>();
				s.put("seq", new AtomicLong(10000));
				System.getProperties().put("mbcorderapp.backend.state", s);
			}
			state = s;
		}
		synchronized (state) {
			if (!state.containsKey("users"))
				reset();
		}
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(
					Store.class.getResourceAsStream("/catalogue.txt"), "UTF-8"));
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.split("\\|", -1);
				if (f[0].equals("type"))
					types.add(entry("TypeNo", f[1], "TypeName", f[2], "CategoryName", f[3], "CategoryType",
							Integer.valueOf(f[4]), "SearchKey", f[5], "RecommandIndex", Integer.valueOf(f[6]),
							"TypeRemark", f[7]));
				else if (f[0].equals("car"))
					cars.add(entry("ID", Long.valueOf(cars.size() + 1), "CarNo", f[1], "CarName", f[2],
							"CarTypeName", f[3], "CarImage", f[4], "Seat", f[5], "CarImageUrl", f[6]));
				else if (f[0].equals("price"))
					prices.add(entry("ID", Long.valueOf(prices.size() + 1),
							"OrderTypeNo", find(types, "TypeName", f[1]).get("TypeNo"),
							"OrderCarTypeNo", find(cars, "CarName", f[2]).get("CarNo"), "TypeName", f[1],
							"CarName", f[2], "NormalPrice", Double.valueOf(f[3]),
							"UseKM", f[4].isEmpty() ? null : Double.valueOf(f[4]),
							"UseHour", Double.valueOf(f[5]), "OverKM", f[6], "OverHour", f[7]));
				else if (f[0].equals("coupon"))
					coupons.add(entry("PhoneMobile", f[1], "GetMoney", f[2], "StartDate", f[3], "EndDate", f[4]));
			}
			r.close();
		} catch (Exception e) {
			throw new IllegalStateException("catalogue.txt unreadable", e);
		}
	}

	// ---- SOAP operations: the returned text goes inside <opResponse> ----

	public String soap(String op, Map<String, String> p) {
		synchronized (state) {
			if (map("failing").containsKey(op))
				return failed(op);
			if (op.equals("CreateMobileVertificationcode")) {
				String phone = v(p, "mobilephone");
				if (!phone.matches("1\\d{10}"))
					return text(op, "Error|手机号码不正确");
				String code = String.format("%06d", random.nextInt(1000000));
				map("codes").put(phone, code);
				return text(op, "OK|" + phone + "|" + code);
			}
			if (op.equals("RegisterNewUser")) {
				String phone = v(p, "phone");
				if (phone.length() == 0 || map("users").containsKey(phone))
					return text(op, "Error|该号码已注册");
				if (v(p, "code").length() == 0 || !v(p, "code").equals(map("codes").get(phone)))
					return text(op, "Error|验证码不正确");
				if (v(p, "password").length() == 0)
					return text(op, "Error|密码为空");
				map("codes").remove(phone);
				addUser(phone, v(p, "password"), v(p, "realname"), v(p, "city"), v(p, "sex"));
				return text(op, "OK");
			}
			if (op.equals("CreateOrder")) {
				String id = newOrder(p);
				return text(op, id == null ? "Error|缺少手机号码" : "OK|" + id);
			}
			if (op.equals("CancelOrder")) {
				Map<String, String> o = orderMap(v(p, "id"));
				if (o == null || !o.get("OrderMobile").equals(v(p, "phone")))
					return text(op, "Error|没有此订单");
				if (!o.get("State").equals("1"))
					return text(op, "Error|订单已不能取消");
				o.put("State", "-1");
				return text(op, "OK");
			}
			if (op.equals("CheckOrderHaveConfirm")) {
				Map<String, String> o = orderMap(v(p, "id"));
				return text(op, o != null && o.get("State").equals("5") ? "true" : "false");
			}
			if (op.equals("CreateUsualAddress")) {
				if (v(p, "mobilePhone").length() == 0 || v(p, "address").length() == 0)
					return text(op, "Error|地址信息不全");
				list("addresses").add(record(ADDRESS, "ID", String.valueOf(next()), "MobilePhone",
						v(p, "mobilePhone"), "AddressIden", v(p, "iden"), "RealAddress", v(p, "address"),
						"Remark", v(p, "remark"), "CreateTime", now()));
				return text(op, "OK");
			}
			if (op.equals("CreateMBInvoiceInfo")) {
				if (v(p, "phoneNum").length() == 0)
					return text(op, "Error|缺少手机号码");
				Map<String, String> i = record(INVOICE);
				for (String k : INVOICE)
					i.put(k, v(p, k));
				i.put("ID", String.valueOf(next()));
				if (i.get("CreateTime").length() == 0)
					i.put("CreateTime", now());
				map("invoices").put(i.get("phoneNum"), i);
				return text(op, "OK|" + i.get("ID"));
			}
			if (op.equals("GetUsualAddress"))
				return records(op, "MBUsualAddress", addresses(v(p, "mobilePhone")), ADDRESS);
			if (op.equals("GetOrdersByPhoneNumber")) {
				List<Map<String, String>> list = orders(v(p, "phonenumber"));
				Collections.reverse(list);
				return records(op, "MBOrderClass", list, ORDER);
			}
			if (op.equals("GetOrderByID")) {
				Map<String, String> o = orderMap(v(p, "ID"));
				return o == null ? "" : "<GetOrderByIDResult>" + fields(o, ORDER) + "</GetOrderByIDResult>";
			}
			return text(op, "Error|未知操作");
		}
	}

	// ---- form operations: a Map is answered as JSON, a String as plain text ----

	public Object form(String op, Map<String, String> p) {
		synchronized (state) {
			if (map("failing").containsKey(op))
				return failed(op);
			if (op.equals("GetOrderCarList_Json"))
				return reply(true, "", "OrderCars", cars);
			if (op.equals("GetOrderCarListByOrdertype_Json"))
				return related(cars, "CarNo", "OrderTypeNo", v(p, "ordertype"), "OrderCarTypeNo", "OrderCars",
						find(types, "TypeNo", v(p, "ordertype")) != null);
			if (op.equals("GetOrderTypeList_Json"))
				return reply(true, "", "OrderTypes", types);
			if (op.equals("GetOrderTypeLisByCar_Json"))
				return related(types, "TypeNo", "OrderCarTypeNo", v(p, "cartype"), "OrderTypeNo", "OrderTypes",
						find(cars, "CarNo", v(p, "cartype")) != null);
			if (op.equals("GetOrderPrice_Json")) {
				for (Map<String, Object> price : prices)
					if (price.get("TypeName").equals(v(p, "ordertype"))
							&& price.get("CarName").equals(v(p, "cartype"))) {
						Map<String, Object> m = new LinkedHashMap<String, Object>(price);
						m.put("success", true);
						m.put("message", "");
						return m;
					}
				return reply(false, "没有此报价");
			}
			if (op.equals("CreateOrder_JSON")) {
				Map<String, Object> o = json(p.get("orderjson"));
				String id = o == null ? null : newOrder(o);
				return id == null ? reply(false, "订单内容不全") : reply(true, id);
			}
			if (op.equals("InsertUserAction_Json")) {
				Map<String, Object> a = json(p.get("json"));
				if (a == null)
					return reply(false, "用户行为内容不全");
				list("actions").add(a);
				return reply(true, "");
			}
			if (op.equals("CreateOrderEvalate")) {
				Map<String, String> o = orderMap(v(p, "orderid"));
				if (o == null || !o.get("State").equals("10"))
					return "Error|没有已完成的此订单";
				if (!o.get("IsEvaluate").equals("0"))
					return "Error|此订单已评价";
				o.put("IsEvaluate", "1");
				list("evaluations").add(new LinkedHashMap<String, String>(p));
				return "OK";
			}
			if (op.equals("CheckHasOrderNoEvaluate")) {
				List<Map<String, String>> list = orders(v(p, "ordermobile"));
				Collections.reverse(list);
				for (Map<String, String> o : list)
					if (o.get("State").equals("10") && o.get("IsEvaluate").equals("0"))
						return "true|" + o.get("ID");
				return "false";
			}
			if (op.equals("IsPhoneNumberExists_Json")) {
				boolean exists = map("users").containsKey(v(p, "mobilePhone"));
				return reply(true, "", "Result", exists, "ResultInfo", exists ? "已存在此号码" : "");
			}
			if (op.equals("GetPersonInfo")) {
				Map<String, String> u = user(v(p, "phonenum"));
				return u == null ? reply(false, "用户不存在") : withReply(u);
			}
			if (op.equals("ModifyPersonInfo")) {
				Map<String, Object> m = json(p.get("json"));
				Map<String, String> u = m == null ? null : userMap(v(m, "PhoneNumber").length() > 0
						? v(m, "PhoneNumber") : v(m, "phonenum"));
				if (u == null)
					return reply(false, "用户不存在");
				merge(m, u, "City", "RealName", "Sex", "Password");
				return reply(true, "用户修改成功");
			}
			if (op.equals("GetMBInfoByID_JSon")) {
				Map<String, String> i = invoice(v(p, "phonum"));
				return i == null ? reply(false, "没有开票信息") : withReply(i);
			}
			if (op.equals("UpdateMBInvoiceInfo_Json")) {
				Map<String, Object> m = json(p.get("mbiinfo"));
				String id = m == null ? "" : v(m, "ID").length() > 0 ? v(m, "ID") : v(m, "id");
				for (Object i : map("invoices").values())
					if (((Map<?, ?>) i).get("ID").equals(id)) {
						merge(m, cast(i), "InvoiceTitle", "InvoiceContent", "ReceiveName", "ReceivePhone",
								"ReceiveAddress", "ReceivePostCode");
						return reply(true, "");
					}
				return reply(false, "没有此开票信息");
			}
			if (op.equals("GetForgetPassword")) {
				String phone = v(p, "phonenum");
				return map("users").containsKey(phone) ? reply(true, "密码已通过短信发送到" + phone)
						: reply(false, "用户不存在");
			}
			if (op.equals("GetHBInfo_Json")) {
				String phone = v(p, "phonenum");
				return phone.length() == 0 ? reply(false, "请先登录", "MbYHQs", new ArrayList<Object>())
						: reply(true, "", "MbYHQs", couponsOf(phone));
			}
			return reply(false, "未知操作 " + op);
		}
	}

	// ---- back office for tests ----

	public boolean setOrderState(String id, int state) {
		return set(id, "State", String.valueOf(state));
	}

	/** Puts a driver and car on the order and confirms it (State 5). */
	public boolean assignDriver(String id, String driver, String mobile, String plate) {
		return set(id, "Driver", driver) && set(id, "DriverMobile", mobile) && set(id, "PlateNo", plate)
				&& set(id, "State", "5");
	}

	/** Settles the order: FinalPrice and State 10 (订单完成). */
	public boolean complete(String id, String finalPrice) {
		return set(id, "FinalPrice", finalPrice) && set(id, "State", "10");
	}

	public void addUser(String phone, String password, String realName, String city, String sex) {
		synchronized (state) {
			map("users").put(phone, record(USER, "CustomerNo", String.valueOf(next()), "PhoneNumber", phone,
					"City", city, "RealName", realName, "Sex", sex, "Password", password));
		}
	}

	/** The last verification code issued for the phone, or null. */
	public String codeFor(String phone) {
		synchronized (state) {
			return (String) map("codes").get(phone);
		}
	}

	public Map<String, String> user(String phone) {
		return copy(userMap(phone));
	}

	/** The phone's orders, oldest first; keys are the reply's element names (ORDER). */
	public List<Map<String, String>> orders(String phone) {
		return select("orders", "OrderMobile", phone);
	}

	public Map<String, String> order(String id) {
		return copy(orderMap(id));
	}

	public List<Map<String, String>> addresses(String phone) {
		return select("addresses", "MobilePhone", phone);
	}

	public Map<String, String> invoice(String phone) {
		synchronized (state) {
			return copy(cast(map("invoices").get(phone)));
		}
	}

	public List<Map<String, Object>> actions() {
		synchronized (state) {
			return new ArrayList<Map<String, Object>>(cast(list("actions")));
		}
	}

	public List<Map<String, String>> evaluations() {
		synchronized (state) {
			return new ArrayList<Map<String, String>>(cast(list("evaluations")));
		}
	}

	/** Serves body at path (e.g. "update.txt") instead of the file under /site. */
	public void putSiteFile(String path, byte[] body) {
		synchronized (state) {
			map("site").put(path.startsWith("/") ? path : "/" + path, body);
		}
	}

	/** The next call of op answers reply instead (SOAP: inside its Response element; form: as text), or fails with status 500 when reply is null. */
	public void failNext(String op, String reply) {
		synchronized (state) {
			map("failing").put(op, reply);
		}
	}

	/** Empties users, codes, orders, addresses, invoices, coupons, actions, evaluations, site overrides and failing operations. */
	public void reset() {
		synchronized (state) {
			for (String k : STATE)
				state.put(k, k.equals("addresses") || k.equals("actions") || k.equals("evaluations")
						? new ArrayList<Object>() : new LinkedHashMap<String, Object>());
		}
	}

	byte[] siteFile(String path) throws Exception {
		synchronized (state) {
			if (map("site").containsKey(path))
				return (byte[]) map("site").get(path);
		}
		java.io.InputStream in = Store.class.getResourceAsStream("/site" + path);
		if (in == null)
			return null;
		byte[] body = Backend.read(in);
		in.close();
		return body;
	}

	// ---- helpers ----

	String failed(String op) {
		String reply = (String) map("failing").remove(op);
		if (reply == null)
			throw new IllegalStateException(op + " failed");
		return reply;
	}

	String newOrder(Map<String, ?> p) {
		if (v(p, "OrderMobile").length() == 0)
			return null;
		Map<String, String> o = record(ORDER);
		for (String k : ORDER)
			o.put(k, v(p, k));
		String id = String.valueOf(next());
		Map<String, Object> type = find(types, "TypeNo", o.get("OrderType"));
		Map<String, Object> car = find(cars, "CarNo", o.get("CarType"));
		o.put("ID", id);
		o.put("OrderTypeName", type == null ? o.get("OrderType") : (String) type.get("TypeName"));
		o.put("CartypeName", car == null ? o.get("CarType") : (String) car.get("CarName"));
		o.put("OrderStatus", o.get("OrderStatus").matches("-?\\d+") ? o.get("OrderStatus") : "0");
		o.put("FinalPrice", "0");
		o.put("State", "1");
		o.put("IsEvaluate", "0");
		o.put("Driver", "");
		o.put("DriverMobile", "");
		o.put("PlateNo", "");
		if (o.get("CreateTime").length() == 0)
			o.put("CreateTime", now());
		map("orders").put(id, o);
		return id;
	}

	Map<String, Object> related(List<Map<String, Object>> items, String key, String byKey, String code,
			String itemKey, String listName, boolean known) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : items)
			for (Map<String, Object> price : prices)
				if (price.get(byKey).equals(code) && price.get(itemKey).equals(item.get(key)) && !found.contains(item))
					found.add(item);
		return reply(known, known ? "" : "没有此项", listName, found);
	}

	List<Map<String, Object>> couponsOf(String phone) {
		List<Map<String, Object>> list = cast(map("coupons").get(phone));
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : coupons)
				if (c.get("PhoneMobile").equals("*") || c.get("PhoneMobile").equals(phone))
					list.add(coupon(phone, (String) c.get("GetMoney"), (String) c.get("StartDate"),
							(String) c.get("EndDate")));
			map("coupons").put(phone, list);
		}
		return list;
	}

	Map<String, Object> coupon(String phone, String money, String start, String end) {
		long id = next();
		return entry("ID", id, "RandomSN", String.valueOf(10000000 + random.nextInt(90000000)), "isUsing", false,
				"GetMoney", money, "PhoneMobile", phone, "StartDate", start, "EndDate", end, "GetDate",
				now().substring(0, 10));
	}

	boolean set(String id, String key, String value) {
		synchronized (state) {
			Map<String, String> o = orderMap(id);
			if (o == null)
				return false;
			o.put(key, value == null ? "" : value);
			return true;
		}
	}

	Map<String, String> orderMap(String id) {
		synchronized (state) {
			return cast(map("orders").get(id));
		}
	}

	Map<String, String> userMap(String phone) {
		synchronized (state) {
			return cast(map("users").get(phone));
		}
	}

	List<Map<String, String>> select(String name, String key, String value) {
		synchronized (state) {
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			for (Object o : name.equals("orders") ? map(name).values() : list(name))
				if (((Map<?, ?>) o).get(key).equals(value))
					found.add(copy(cast(o)));
			return found;
		}
	}

	long next() {
		return ((AtomicLong) state.get("seq")).incrementAndGet();
	}

	Map<String, Object> map(String name) {
		return cast(state.get(name));
	}

	List<Object> list(String name) {
		return cast(state.get(name));
	}

	@SuppressWarnings("unchecked")
	static <T> T cast(Object o) {
		return (T) o;
	}

	Map<String, String> copy(Map<String, String> m) {
		synchronized (state) {
			return m == null ? null : new LinkedHashMap<String, String>(m);
		}
	}

	/** Copies the keys present in m (exactly, or with a lower-case first letter) into r. */
	static void merge(Map<String, Object> m, Map<String, String> r, String... keys) {
		for (String k : keys) {
			String value = v(m, k).length() > 0 ? v(m, k) : v(m, Character.toLowerCase(k.charAt(0)) + k.substring(1));
			if (value.length() > 0)
				r.put(k, value);
		}
	}

	static Map<String, Object> withReply(Map<String, String> m) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(m);
		r.put("success", true);
		r.put("message", "");
		return r;
	}

	static Map<String, Object> reply(boolean success, String message, Object... more) {
		return entry(append(new Object[] { "success", success, "message", message }, more));
	}

	static Object[] append(Object[] a, Object[] b) {
		Object[] r = new Object[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static Map<String, Object> entry(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, String> record(String[] keys, String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String k : keys)
			m.put(k, "");
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return m;
	}

	static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
		for (Map<String, Object> m : list)
			if (m.get(key).equals(value))
				return m;
		return null;
	}

	static Map<String, Object> json(String s) {
		try {
			return cast(new ObjectMapper().readValue(s, Map.class));
		} catch (Exception e) {
			return null;
		}
	}

	static String v(Map<String, ?> p, String key) {
		Object o = p.get(key);
		return o == null ? "" : o.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String text(String op, String s) {
		return "<" + op + "Result>" + esc(s) + "</" + op + "Result>";
	}

	static String records(String op, String tag, List<Map<String, String>> list, String[] keys) {
		StringBuilder b = new StringBuilder("<" + op + "Result>");
		for (Map<String, String> r : list)
			b.append("<" + tag + ">").append(fields(r, keys)).append("</" + tag + ">");
		return b.append("</" + op + "Result>").toString();
	}

	static String fields(Map<String, String> r, String[] keys) {
		StringBuilder b = new StringBuilder();
		for (String k : keys)
			b.append("<" + k + ">").append(esc(r.get(k))).append("</" + k + ">");
		return b.toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}
}
