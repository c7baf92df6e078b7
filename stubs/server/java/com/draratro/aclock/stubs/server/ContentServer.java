/*
 * Stands in for the vendor's content server (ResourceManager.URL_INFO_HOST, ".../united/clock"):
 * the info XML, the index zip, heritage zips, BGM files and the web pages the app opens, built
 * in memory from sample content with plain placeholder images. Plain JDK only (HttpServer,
 * ImageIO), on 127.0.0.1. Point the app at it with -Daclock.host=<getBaseUrl()>.
 */
package com.draratro.aclock.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Sample content: three heritages (paris, kyoto, machu_picchu; machu_picchu is coming soon), each
 * with 12 photos <id>_01.jpg .. <id>_12.jpg starting at 0000, 0200 .. 2200. A photo is one solid
 * colour, the heritage's colour scaled by (slot + 5) / 16, so later slots are brighter (photo 01
 * darkest, 12 full colour); half_ copies are half size. Everything served answers 200, any other
 * path 404.
 */
public class ContentServer {

	/** id, English name, Japanese name, English country, Japanese country, lens id, RGB. */
	static final Object[][] HERITAGES = {
		{ "paris", "Paris", "パリ", "France", "フランス", "lens1", 0x466edc },
		{ "kyoto", "Kyoto", "京都", "Japan", "日本", "lens2", 0xd24646 },
		{ "machu_picchu", "Machu Picchu", "マチュ・ピチュ", "Peru", "ペルー", "lens1", 0x46aa5a },
	};
	/** The heritage listed as coming soon. */
	static final String COMING_SOON = "machu_picchu";
	static final String PREFIX = "/united/clock";
	static final String INFO = PREFIX + "/apis/smartphone/v2_info.xml";
	static final String TERMS = PREFIX + "/apis/smartphone/v2_term_of_use/";
	static final String INDEX = PREFIX + "/data/v2_index.zip";
	/** The link the terms page (?agree) offers; WebViewActivity catches it
	 *  (ResourceManager.SCHEME_ALPHA_CLOCK :// INTENT_HOST_TERM_OF_USE_AGREE). */
	static final String AGREE_LINK = "sony_a_clock://term_of_use_agree";
	static final int PHOTO_WIDTH = 512;

	private HttpServer server;
	private String baseUrl;
	private volatile Map<String, byte[]> files = new HashMap<>();
	private final Set<String> failingZips = new HashSet<>();
	private volatile int dbVersion = 1;
	private volatile int updateInfoVersion = 0;
	private volatile int webInfoVersion = 0;
	private volatile boolean support = true;

	public static void main(String[] args) throws IOException {
		ContentServer s = new ContentServer();
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.getBaseUrl());
	}

	/** Starts on 127.0.0.1:port (0 = a free port) and builds the content for that address. */
	public synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
		build();
		server.createContext("/", this::handle);
		server.start();
	}

	/** Stops serving: the app then meets a server that is down. */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** "http://127.0.0.1:PORT/united/clock", the value for -Daclock.host. */
	public String getBaseUrl() {
		return baseUrl;
	}

	/** The index is processed by the app only when this is above the version it stored (first: 1). */
	public void setDbVersion(int v) {
		dbVersion = v;
	}

	/** update_info version in heritage.xml (first: 0); read only with a db_version bump. */
	public synchronized void setUpdateInfoVersion(int v) {
		updateInfoVersion = v;
		build();
	}

	/** web_info_version of the info XML (first: 0); above the stored one posts a notification. */
	public void setWebInfoVersion(int v) {
		webInfoVersion = v;
	}

	/** The info XML's support flag (first: true). */
	public void setSupport(boolean s) {
		support = s;
	}

	/** While set, the heritage's zip answers 404, so its download fails. */
	public synchronized void setZipFailing(String heritageId, boolean failing) {
		if (failing) {
			failingZips.add(PREFIX + "/data/heritage/" + heritageId + ".zip");
		} else {
			failingZips.remove(PREFIX + "/data/heritage/" + heritageId + ".zip");
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		synchronized (this) {
			if (path.equals(INFO)) {
				body = infoXml().getBytes(StandardCharsets.UTF_8);
			} else if (path.equals(TERMS)) {
				body = page("Terms of use", "agree".equals(ex.getRequestURI().getQuery())
						? "<a href=\"" + AGREE_LINK + "\">Agree</a>" : "").getBytes(StandardCharsets.UTF_8);
			} else {
				body = failingZips.contains(path) ? null : files.get(path);
			}
		}
		int code = body == null ? 404 : 200;
		if (body == null) {
			body = "Not Found".getBytes(StandardCharsets.UTF_8);
		}
		String type = path.endsWith(".xml") ? "text/xml; charset=UTF-8" : path.endsWith(".zip") ? "application/zip"
				: path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".jpg") ? "image/jpeg" : "text/html; charset=UTF-8";
		ex.getResponseHeaders().set("Content-Type", code == 200 ? type : "text/plain");
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private String infoXml() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<info>\n"
				+ " <db_version>" + dbVersion + "</db_version>\n"
				+ " <download_uri>" + baseUrl + "/data/v2_index.zip</download_uri>\n"
				+ " <checksum>" + md5(files.get(INDEX)) + "</checksum>\n"
				+ " <web_info_version>" + webInfoVersion + "</web_info_version>\n"
				+ " <web_info lang=\"en\">New on the web site (" + webInfoVersion + ")</web_info>\n"
				+ " <web_info lang=\"ja\">ウェブサイトのお知らせ (" + webInfoVersion + ")</web_info>\n"
				+ " <web_info_url>" + baseUrl + "/apis/smartphone/v2_web_info/</web_info_url>\n"
				+ " <support>" + support + "</support>\n</info>\n";
	}

	/** Builds every file served, with URLs, sizes and MD5s of this server's own bytes. */
	private void build() {
		Map<String, byte[]> f = new HashMap<>();
		Map<String, byte[]> index = new HashMap<>();
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<index>\n");
		x.append(" <update_info><version>").append(updateInfoVersion).append("</version>")
				.append("<info lang=\"en\">New photos (").append(updateInfoVersion).append(")</info>")
				.append("<info lang=\"ja\">新しい写真 (").append(updateInfoVersion).append(")</info>")
				.append("<image>upd/info.jpg</image></update_info>\n");
		index.put("upd/info.jpg", jpg(256, 128, new Color(0xf0c040)));
		x.append(" <camera_root>\n  <camera id=\"cam1\" version=\"1\" name=\"Camera One\" image_path=\"cam/cam1.png\""
				+ " logo_image_path=\"cam/cam1_logo.png\"><link lang=\"en\">").append(baseUrl).append("/products/cam1/</link></camera>\n </camera_root>\n");
		index.put("cam/cam1.png", png(240, 160, new Color(0x404040), false));
		index.put("cam/cam1_logo.png", png(160, 40, new Color(0xffffff), false));
		f.put(PREFIX + "/products/cam1/", page("Camera One", "").getBytes(StandardCharsets.UTF_8));
		x.append(" <lens_root>\n");
		String[][] lenses = { { "lens1", "Lens One", "24mm F1.4" }, { "lens2", "Lens Two", "85mm F1.8" } };
		for (int i = 0; i < lenses.length; i++) {
			String[] l = lenses[i];
			x.append("  <lens id=\"").append(l[0]).append("\" version=\"1\" name=\"").append(l[1])
					.append("\" image_path=\"lens/").append(l[0]).append(".png\" spec=\"").append(l[2])
					.append("\"><link lang=\"en\">").append(baseUrl).append("/products/").append(l[0]).append("/</link></lens>\n");
			index.put("lens/" + l[0] + ".png", png(160, 160, new Color(i == 0 ? 0x909090 : 0x606060), true));
			f.put(PREFIX + "/products/" + l[0] + "/", page(l[1], "").getBytes(StandardCharsets.UTF_8));
		}
		x.append(" </lens_root>\n <heritage_root>\n");
		for (Object[] h : HERITAGES) {
			String id = (String) h[0];
			Color base = new Color((Integer) h[6]);
			Map<String, byte[]> photos = new HashMap<>();
			StringBuilder px = new StringBuilder();
			for (int i = 0; i < 12; i++) {
				String photoId = String.format("%s_%02d.jpg", id, i + 1);
				Color c = shade(base, (i + 5) / 16f);
				photos.put(photoId, jpg(PHOTO_WIDTH, PHOTO_WIDTH / 2, c));
				photos.put("half_" + photoId, jpg(PHOTO_WIDTH / 2, PHOTO_WIDTH / 4, c));
				f.put(PREFIX + "/share/" + photoId, photos.get(photoId));
				px.append("   <photo id=\"").append(photoId).append("\" time=\"").append(String.format("%02d00", i * 2))
						.append("\"><share_uri>").append(baseUrl).append("/share/").append(photoId).append("</share_uri></photo>\n");
			}
			byte[] zip = zip(photos);
			byte[] mp3 = mp3(id);
			f.put(PREFIX + "/data/heritage/" + id + ".zip", zip);
			f.put(PREFIX + "/data/bgm/" + id + ".mp3", mp3);
			// thumbnails are a light tint, a colour no photo has
			index.put("thumb/" + id + ".jpg", jpg(256, 128, new Color((base.getRed() + 255) / 2, (base.getGreen() + 255) / 2, (base.getBlue() + 255) / 2)));
			x.append("  <heritage><id>").append(id).append("</id><version>1</version>\n")
					.append("   <name lang=\"en\">").append(h[1]).append("</name><name lang=\"ja\">").append(h[2]).append("</name>\n")
					.append("   <country lang=\"en\">").append(h[3]).append("</country><country lang=\"ja\">").append(h[4]).append("</country>\n")
					.append("   <camera>cam1</camera><lens>").append(h[5]).append("</lens>\n")
					.append("   <wallpaper_x>0.5</wallpaper_x><thumbnail_x>0.5</thumbnail_x>")
					.append("<default_thumbnail>thumb/").append(id).append(".jpg</default_thumbnail>\n")
					.append("   <coming_soon>").append(id.equals(COMING_SOON)).append("</coming_soon>\n")
					.append("   <file version=\"1\" download_url=\"").append(baseUrl).append("/data/heritage/").append(id)
					.append(".zip\" file_size=\"").append(zip.length).append("\" checksum=\"").append(md5(zip))
					.append("\" texture_width=\"").append(PHOTO_WIDTH).append("\"/>\n")
					.append(px)
					.append("   <bgm version=\"1\" name=\"").append(h[1]).append(" Theme\" file_size=\"").append(mp3.length)
					.append("\" checksum=\"").append(md5(mp3)).append("\" host=\"").append(baseUrl).append("/data/bgm/")
					.append(id).append(".mp3\">").append(id).append(".mp3</bgm>\n  </heritage>\n");
		}
		x.append(" </heritage_root>\n</index>\n");
		index.put("heritage.xml", x.toString().getBytes(StandardCharsets.UTF_8));
		f.put(INDEX, zip(index));
		f.put(PREFIX + "/apis/smartphone/v2_about_a/", page("About a clock", "").getBytes(StandardCharsets.UTF_8));
		f.put(PREFIX + "/apis/smartphone/v2_faq/", page("FAQ", "").getBytes(StandardCharsets.UTF_8));
		f.put(PREFIX + "/apis/smartphone/v2_web_info/", page("News", "").getBytes(StandardCharsets.UTF_8));
		f.put(PREFIX + "/android_app/", page("a clock for Android", "").getBytes(StandardCharsets.UTF_8));
		files = f;
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>Sample page.</p>" + body + "</body></html>\n";
	}

	static Color shade(Color c, float f) {
		return new Color(Math.round(c.getRed() * f), Math.round(c.getGreen() * f), Math.round(c.getBlue() * f));
	}

	static byte[] jpg(int w, int h, Color c) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return encode(img, "jpg");
	}

	/** One solid shape on a transparent ground: a circle (lens) or a rectangle. */
	static byte[] png(int w, int h, Color c, boolean circle) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		if (circle) {
			g.fill(new Ellipse2D.Float(0, 0, w, h));
		} else {
			g.fillRect(0, 0, w, h);
		}
		g.dispose();
		return encode(img, "png");
	}

	static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Four silent-looking MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each), tagged
	 *  with the heritage id so each file has its own MD5. Never decoded on the host. */
	static byte[] mp3(String id) {
		byte[] b = new byte[417 * 4];
		for (int i = 0; i < 4; i++) {
			b[i * 417] = (byte) 0xFF;
			b[i * 417 + 1] = (byte) 0xFB;
			b[i * 417 + 2] = (byte) 0x90;
			b[i * 417 + 3] = (byte) 0x44;
		}
		byte[] tag = id.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(tag, 0, b, b.length - tag.length, tag.length);
		return b;
	}

	static byte[] zip(Map<String, byte[]> entries) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream z = new ZipOutputStream(out)) {
				for (String name : new java.util.TreeSet<>(entries.keySet())) {
					ZipEntry e = new ZipEntry(name);
					e.setTime(946684800000L); // fixed, so the same content gives the same MD5
					z.putNextEntry(e);
					z.write(entries.get(name));
					z.closeEntry();
				}
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String md5(byte[] data) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				s.append(String.format("%02x", b & 0xff));
			}
			return s.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
