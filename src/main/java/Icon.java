/**
 * Builds a LabelItem from HG.describeKeys(action, captionGroup) and the given font.
 */
public final class Icon extends LabelItem {
    public Icon(int action, int captionGroup, int font) {
        super(HG.describeKeys(action, captionGroup), font);
    }
}
