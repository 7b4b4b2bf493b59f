/*
 * Reads the language block. Three bytes give the language code, then come the yes and no answer
 * letters in upper and lower case, one unsigned byte each widened to a char. The five-argument
 * constructor only fills the fields, and start always reads and overwrites them.
 */
package comm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Language block: byte lang[3], yesUpper, yesLower, noUpper, noLower.
 */
public class TUpdateLangId extends Transaction {

    public static final byte type = 74;

    public String language;
    public char logYesUpper;
    public char logYesLower;
    public char logNoUpper;
    public char logNoLower;

    public TUpdateLangId() {
    }

    public TUpdateLangId(String language, char yU, char yL, char nU, char nL) {
	this.language = language;
	this.logYesUpper = yU;
	this.logYesLower = yL;
	this.logNoUpper = nU;
	this.logNoLower = nL;
    }

    public void start() throws IOException {
	byte[] lang = new byte[3];
	in.readFully(lang);
	// ISO-8859-1 maps each byte to exactly one char, so language always has three characters.
	language = new String(lang, StandardCharsets.ISO_8859_1);
	logYesUpper = (char) in.readUnsignedByte();
	logYesLower = (char) in.readUnsignedByte();
	logNoUpper = (char) in.readUnsignedByte();
	logNoLower = (char) in.readUnsignedByte();
    }
}
