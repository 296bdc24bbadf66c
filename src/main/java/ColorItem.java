/**
 * An Options entry: each press steps one setting through its values.
 */
public final class ColorItem extends TextButton
{
	private String name;
	private byte setting;
	private byte valueText;
	private byte valueCount;
	
	public ColorItem(int textId, byte setting, byte valueText, byte valueCount)
	{
		super(textId, -1, 0);
		name = MathUtil.getString(textId);
		this.setting = setting;
		this.valueText = valueText;
		this.valueCount = valueCount;
		showValue();
	}
	
	public boolean activate()
	{
		// Steps the value and wraps it with the modulo, so with valueCount 3 the value 2 goes back
		// to 0. The label is then rebuilt before the menu relays out for the new text.
		HG.setSetting(setting, (HG.getSetting(setting) + 1) % valueCount);
		AudioManager.updateAudio();
		showValue();
		menu.relayout();
		return true;
	}
	
	private void showValue()
	{
		// The shown string id is valueText offset by the current value, e.g. valueText 40 with
		// value 2 shows string 42.
		label = name + ": " + MathUtil.getString(valueText + HG.getSetting(setting));
	}
}
