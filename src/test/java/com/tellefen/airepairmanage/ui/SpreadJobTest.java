/*
 * Opens the referral screen from the drawer as the manager and waits for its QR code image. The
 * test checks that the bitmap is a square whose side is the screen width minus 100 pixels. It then
 * decodes the bitmap with the ZXing reader and expects the server URL with the company and user
 * ids.
 */
package com.tellefen.airepairmanage.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.ui.activity.MainActivity;
import com.tellefen.airepairmanage.ui.activity.SpreadActivity;

import org.junit.Test;

/** The referral, from the main screen's drawer. */
public class SpreadJobTest extends AppTest {

    @Test
    public void showsSquareCodeOfTheBackendsUrl() throws Exception {
        MainActivity main = login(MANAGER);
        click(main, R.id.rl_spread);
        ImageView qr = (ImageView) next(main, SpreadActivity.class).findViewById(R.id.iv_qrcode);
        waitUntil(() -> qr.getDrawable() != null);
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // On a screen 480 pixels wide, for example, the expected side is 380.
        int side = qr.getResources().getDisplayMetrics().widthPixels - 100;
        assertEquals(side, code.getWidth());
        assertEquals(side, code.getHeight());
        // getPixels copies ARGB values row by row with a stride of one full side, and the
        // luminance source reads them in that layout.
        int[] pixels = new int[side * side];
        code.getPixels(pixels, 0, side, 0, 0, side, side);
        // The decoder throws if no code is found, and the test method lets that failure propagate.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(side, side, pixels)))).getText();
        assertEquals(serverUrl() + "/spread?company=1&user=1", text);
    }
}
