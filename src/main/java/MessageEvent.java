/**
 * One line of the message log, with the unit or city it is about.
 */
public class MessageEvent {
	enum msgType { ERROR, COMBAT, DEATH, NUKE, PROMOTE }

	Owned_Type source;
	String text;
	msgType type;

	public MessageEvent(Owned_Type source, String text, msgType type)
	{
		this.source = source;
		this.text = text;
		this.type = type;
	}

	@Override
	public String toString()
	{
		return text;
	}
}
