public final class Icon extends LabelItem {
    public Icon(int stage, int facing, int roman) {
        super(HG.describeStage(stage, facing), roman);
    }
}
