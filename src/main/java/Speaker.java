import java.io.Serializable;

/*
 * A speaker is a person identified as uttering some phrase. Some utterances have no speaker
 * specified (those between the PTT (Press To Talk) designators, and some utterances have a
 * indefinite speaker denoted by "XXX", and some are labeled by speakers 
 */
public class Speaker implements Serializable  {

	// The speaker identifier has the normal 3 letters. These letters are
	// intentionally flexibly-typed because I don't know how well it'll work

	private String tld; // tld = three letter designator

	public Speaker(String designator) {
		// A new String copy of the argument; a null argument throws NullPointerException.
		tld = new String(designator);
	}

	public String text() {
		return tld;
	}

	public boolean conforms(Speaker other) {
		// "XXX" marks an unknown speaker and matches any speaker; same() below makes no such
		// exception.
		if (tld.equals("XXX") || other.text().equals("XXX") || tld.equals(other.text())) {
			return true;
		}
		else
			return false;
	}

	public boolean same(Speaker other) {
		if (tld.equals(other.text())) {
			return true;
		}
		else
			return false;
	}
	public String printable() {
		return tld;
	}
}
