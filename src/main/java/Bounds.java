public final class Bounds {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Bounds() {
        this.setBounds(0, 0, 0, 0);
    }

    public Bounds(int left, int top, int right, int bottom) {
        this.setBounds(left * 100, top * 100, right * 100, bottom * 100);
    }

    private void setBounds(int left, int top, int right, int bottom) {
        this.left = left * 50 / 100;
        this.top = top * 50 / 100;
        this.right = right * 50 / 100;
        this.bottom = bottom * 50 / 100;
    }
}
