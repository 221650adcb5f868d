/*
 * Robolectric tests for the scanner package. They check the static result fields of the code
 * parser and feed ZBar an image made by ZBarScannerActivity's YUV encoder. They also check how the
 * activity handles a missing picked image, an intent with no extras, and a repeated code in bulk
 * mode. setUp makes the package manager report a camera feature for any code that asks.
 */
package com.dm.zbar.android.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class ScannerRulesTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
	}

	/**
	 * Runs the parser's two steps in order and reads its result from a static field. Because
	 * results live in statics, the tests below check that one parse does not carry over fields
	 * from the previous one.
	 */
	private static String parse(String code) {
		CustomParser.detectType(code);
		new CustomParser().getReady(null);
		return CustomParser.data_in;
	}

	private Intent scan(String type) {
		// The intent carries the mode list, a title and a type; the tests pass type "3" for a
		// picked image and "1" for a camera scan.
		return new Intent(app, ZBarScannerActivity.class).putExtra("SCAN_MODES", new int[]{64})
				.putExtra("title", "QR Code").putExtra("type", type);
	}

	@Test
	public void parserReadsEachCodeOnItsOwn() {
		// An smsto code with an empty message yields the number followed by a newline and leaves
		// action2 empty.
		assertEquals("123\n", parse("smsto:123:"));
		assertEquals("", CustomParser.action2);

		// A mailto with a body is parsed first, so the plain mailto that follows must come back
		// with the address alone.
		parse("mailto:x@y.example?body=old");
		assertEquals("a@b.example", parse("mailto:a@b.example"));

		// The second MATMSG has only a recipient, so its subject and body must be empty rather
		// than the first code's. The third has only a subject, so its recipient must be empty as
		// well.
		parse("MATMSG:TO:x@y.example;SUB:Old;BODY:Old body;;");
		parse("MATMSG:TO:a@b.example;;");
		assertEquals("mailto:a@b.example?subject=&body=", CustomParser.actionemail);
		parse("MATMSG:SUB:Hi;;");
		assertEquals("mailto:?subject=Hi&body=", CustomParser.actionemail);
	}

	@Test
	public void pickedImageIsDecodedOrGivenUp() throws Exception {
		int w = 240, h = 160;
		// The writer leaves a white margin around the code, so the top-left pixel is white; the
		// encoder is expected to give it luma 235.
		BitMatrix qr = new QRCodeWriter().encode("picked-image", BarcodeFormat.QR_CODE, w, h);
		int[] argb = new int[w * h];
		for (int i = 0; i < argb.length; i++) {
			// Index i maps to column i % w and row i / w. Set modules become opaque black and all
			// others opaque white.
			argb[i] = qr.get(i % w, i / w) ? 0xFF000000 : 0xFFFFFFFF;
		}
		// Sized for 4:2:0, with w*h luma bytes plus w*h/2 chroma bytes; 240×160 gives 57600.
		byte[] yuv = new byte[w * h * 3 / 2];
		ZBarScannerActivity.encodeYUV420SP(yuv, argb, w, h);
		assertEquals(235, yuv[0] & 0xff);
		// Y800 reads only the first w*h bytes as greyscale, so the scan depends on the luma plane
		// alone.
		Image image = new Image(w, h, "Y800");
		image.setData(yuv);
		ImageScanner scanner = new ImageScanner();
		// Sets ENABLE to 0 for symbol number 0, then to 1 for 64, the same number scan() passes in
		// SCAN_MODES. Exactly one result must come back, carrying the encoded text.
		scanner.setConfig(0, Config.ENABLE, 0);
		scanner.setConfig(64, Config.ENABLE, 1);
		assertEquals(1, scanner.scanImage(image));
		assertEquals("picked-image", scanner.getResults().iterator().next().getData());

		// The URI names a file that is never written, so loading the picked image fails and the
		// activity must finish with RESULT_CANCELED.
		String missing = Uri.fromFile(new File(app.getCacheDir(), "missing.png")).toString();
		Activity picked = Robolectric.buildActivity(ZBarScannerActivity.class, scan("3").putExtra("bitmap", missing)).create().get();
		assertTrue(picked.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picked).getResultCode());
	}

	@Test
	public void scannerStartedWithoutExtrasFinishes() {
		Activity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, new Intent(app, ZBarScannerActivity.class)).create().get();
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void bulkScanOfSameCodeAgainKeepsOneRow() throws Exception {
		// Bulk mode is stored before the activity is built, so the activity starts in bulk mode.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("bulk_mode", true).commit();
		ZBarScannerActivity scanner = Robolectric.buildActivity(ZBarScannerActivity.class, scan("1")).setup().get();
		Camera camera = Camera.open();
		// The preview size of the opened camera gives the dimensions of every frame handed to
		// onPreviewFrame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The third code repeats the first, so the history must hold two rows, not three.
		for (String code : new String[] {"bulk-a", "bulk-b", "bulk-a"}) {
			BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			for (int i = 0; i < size.width * size.height; i++) {
				// Only the luma plane is filled, black as 0 and white as 255; the chroma bytes
				// stay 0.
				frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
			}
			scanner.onPreviewFrame(frame, camera);
		}
		DataBaseAdapter db = new DataBaseAdapter(app).open();
		Cursor rows = db.fetchAllScanHistory();
		assertEquals(2, rows.getCount());
		rows.close();
		db.close();
	}
}
