package com.zalvevia.kaoqin.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * Stands in for the backend's QR and Wi-Fi check-ins. The company's QR code holds
 * "BASE/qrcode?t=TENANT_CODE&v=QR_CODE", QR_CODE being the tenant's qr_code (seed.json; a tenant
 * without one has no image); a scan checks in when the text after "&v=" is that code. A Wi-Fi
 * check-in names a work point and the MAC of the router seen, which must be one of the point's
 * router_mac_address. Both are stored by CheckApi.record, with work_type QRCODE or WIFI.
 */
public class QrWifiApi {
	/** A GET answered with the image's bytes (KaoqinServer). */
	public static final String IMAGE = "api/tenant/qrcode/image.json";

	static void addTo(Map<String, Endpoint> routes) {
		routes.put("code/work/add2.json", QrWifiApi::qrCheck);
		routes.put("api/wifi/work/add.json", QrWifiApi::wifiCheck);
	}

	/** The company's QR code as a 240x240 PNG; no bytes when the tenant has no code. */
	static byte[] image(Store data) throws Exception {
		String code = data.tenant.optString("qr_code");
		if (code.isEmpty()) {
			return new byte[0];
		}
		String text = KaoqinServer.baseUrl() + "qrcode?t=" + data.tenant.getString("tenant_code") + "&v=" + code;
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Plain {content, work_x, work_y, work_address, distance, point_id}: answers {user_name, work_datetime}. */
	static JSONObject qrCheck(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String code = call.data.tenant.optString("qr_code");
		if (code.isEmpty() || !code.equals(call.json().optString("content"))) {
			return Call.fail("01", "无效的考勤二维码,请扫描本企业的二维码");
		}
		return checkIn(call, "QRCODE");
	}

	/** {point_id, work_mac_address, work_x, work_y, work_address, distance}: answers {user_name, work_datetime}. */
	static JSONObject wifiCheck(Call call) throws Exception {
		if (call.user == null) {
			return Call.noUser();
		}
		String mac = call.json().optString("work_mac_address").replace(":", "").toUpperCase();
		for (JSONObject point : call.data.workPoints) {
			if (point.getInt("id") == call.json().optInt("point_id")
					&& !mac.isEmpty() && ("," + point.optString("router_mac_address").replace(":", "").toUpperCase() + ",").contains("," + mac + ",")) {
				return checkIn(call, "WIFI");
			}
		}
		return Call.fail("01", "该WiFi不是考勤点的路由器,无法打卡");
	}

	private static JSONObject checkIn(Call call, String workType) throws Exception {
		JSONObject check = CheckApi.record(call.data, call.user, call.json().put("work_type", workType));
		return Call.ok(check.getString("user_name") + CheckApi.message(check), new JSONObject()
				.put("user_name", check.getString("user_name")).put("work_datetime", check.getString("work_datetime")));
	}
}
