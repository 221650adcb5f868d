// Stand-in for ZBar's Image (net.sourceforge.zbar, native ZBar library): a frame to scan; the
// scanner reads its first width x height bytes as Y800 (8-bit grayscale), the one format the app uses.
package net.sourceforge.zbar;

public class Image {
    final int width;
    final int height;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
