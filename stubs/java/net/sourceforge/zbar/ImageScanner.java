// Stand-in for ZBar's ImageScanner (net.sourceforge.zbar, native ZBar library): decodes the Y800
// frame with ZXing core, looking only for the enabled symbologies (all are enabled at first;
// symbology 0 sets them all). ZXing reads the whole frame, so the density settings have no use.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ImageScanner {
    // ZBar symbology numbers and the ZXing formats they stand for
    private static final int[] SYMBOLOGIES = {64, 13, 8, 12, 9, 128, 39, 93, 25, 38, 57, 34};
    private static final BarcodeFormat[] FORMATS = {BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
            BarcodeFormat.PDF_417, BarcodeFormat.RSS_14};

    private final Map<BarcodeFormat, Integer> enabled = new LinkedHashMap<>();
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet();

    public ImageScanner() {
        setConfig(Symbol.NONE, Config.ENABLE, 1);
    }

    public void setConfig(int symbology, int config, int value) {
        if (config != Config.ENABLE) {
            return;
        }
        for (int i = 0; i < SYMBOLOGIES.length; i++) {
            if (symbology == Symbol.NONE || symbology == SYMBOLOGIES[i]) {
                if (value != 0) {
                    enabled.put(FORMATS[i], SYMBOLOGIES[i]);
                } else {
                    enabled.remove(FORMATS[i]);
                }
            }
        }
    }

    /** Returns the number of symbols found (ZXing finds at most one per frame). */
    public int scanImage(Image image) {
        results = new SymbolSet();
        if (enabled.isEmpty()) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(enabled.keySet()));
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
                image.height, 0, 0, image.width, image.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            results.symbols.add(new Symbol(result.getText(), enabled.get(result.getBarcodeFormat())));
        } catch (NotFoundException e) {
            // nothing found in this frame
        }
        return results.symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
