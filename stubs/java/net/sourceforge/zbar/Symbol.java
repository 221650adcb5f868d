// Stand-in for ZBar's Symbol (net.sourceforge.zbar, native ZBar library): one decoded code, its
// text and its ZBar symbology number.
package net.sourceforge.zbar;

public class Symbol {
    public static final int NONE = 0;

    private final String data;
    private final int type;

    Symbol(String data, int type) {
        this.data = data;
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public int getType() {
        return type;
    }
}
