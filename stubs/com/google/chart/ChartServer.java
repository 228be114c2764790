// Stand-in for the Google Chart API server's QR code endpoint (http://chart.apis.google.com/chart),
// which can't be reached here. It renders, for real with ZXing, the code that a request asks for:
// the text chl (URL-decoded in the charset choe and encoded with it), at the size chs (WxH) and
// the level chld, and answers a PNG; a request it can't serve gets HTTP 400. stubs/hosts points
// chart.apis.google.com at this machine. Tests call start(80); alone it runs through main.
package com.google.chart;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ChartServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/chart", ChartServer::answer);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] body;
		try {
			body = render(exchange.getRequestURI().getRawQuery());
		} catch (RuntimeException | WriterException | IOException e) {
			status = 400;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "image/png" : "text/plain");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static byte[] render(String query) throws WriterException, IOException {
		Map<String, String> params = new HashMap<String, String>();
		// No check of cht is made, so any request here yields a QR code, unlike the Chart API,
		// which needs cht=qr.
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String charset = params.getOrDefault("choe", "UTF-8");
		String text = URLDecoder.decode(params.get("chl"), charset);
		String[] size = params.get("chs").split("x");
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, charset);
		// Only the level letter of chld is read; the Chart API also takes a margin after a bar,
		// such as L|2, which is ignored here, so the margin is always ZXing's default quiet zone.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(params.getOrDefault("chld", "L").substring(0, 1)));
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,
				Integer.parseInt(size[0]), Integer.parseInt(size[1]), hints);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < matrix.getHeight(); y++) {
			for (int x = 0; x < matrix.getWidth(); x++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
