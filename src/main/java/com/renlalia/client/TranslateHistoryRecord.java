/*
 * One translation history entry: source and target language, input and output text, and a time
 * value. encode turns it into a single "@"-separated line and decode parses that back. equals and
 * hashCode use the languages and texts but ignore when, so the same translation recorded at two
 * times counts as equal.
 */
package com.renlalia.client;

public class TranslateHistoryRecord {

    /**
     * Also used as the regular expression in split; "@" has no special meaning there, so it splits
     * literally.
     */
    private static final String SEPARATOR = "@";

    public Languages.Language from;
    public Languages.Language to;
    public String input;
    public String output;
    /**
     * Not part of equals or hashCode.
     */
    public long when;

    public TranslateHistoryRecord(Languages.Language from, Languages.Language to, String input, String output, long when) {
        this.from = from;
        this.to = to;
        this.input = input;
        this.output = output;
        this.when = when;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;

        if (o != null) {
            if (o == this) {
                result = true;
            } else {
                // Any other type makes the cast throw ClassCastException, and a null field throws
                // NullPointerException; both are caught and give false, so comparing with a String
                // returns false.
                try {
                    TranslateHistoryRecord other = (TranslateHistoryRecord) o;
                    if (other.from.equals(this.from) && other.to.equals(this.to) && other.input.equals(this.input) && other.output.equals(this.output)) {
                        result = true;
                    }
                } catch (Exception e) {} // IGNORE
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // XOR of the four field hashes, which agrees with equals because both skip when; any null
        // field throws NullPointerException.
        return from.hashCode() ^ to.hashCode() ^ input.hashCode() ^ output.hashCode();
    }

    /**
     * Escaping "%" first keeps the text reversible: "a%40" becomes "a%2540", which decode turns
     * back into "a%40" rather than "a@".
     */
    public String encode() {
        // Five fields in a fixed order. decode relies on this order; a "%" or "@" in input and
        // output is written as "%25" or "%40", so the texts hold no "@".
        return from.name() + SEPARATOR + to.name() + SEPARATOR + input.replace("%", "%25").replace("@", "%40") + SEPARATOR
                + output.replace("%", "%25").replace("@", "%40") + SEPARATOR + new Long(when);
    }

    @Override
    public String toString() {
        return encode();
    }

    public static TranslateHistoryRecord decode(String s) {
        // For a string from encode this gives exactly five parts, because escaped texts contain no
        // raw "@"; fewer than four parts throws ArrayIndexOutOfBoundsException.
        Object[] o = s.split(SEPARATOR);

        int i = 0;

        // valueOf needs the exact, case-sensitive enum name and throws IllegalArgumentException
        // for any other text.
        Languages.Language from = Languages.Language.valueOf((String) o[i++]);
        Languages.Language to = Languages.Language.valueOf((String) o[i++]);
        // Reverses encode in the opposite order, "%40" before "%25", so an escaped "%" is never
        // read as part of "%40".
        String input = ((String) o[i++]).replace("%40", "@").replace("%25", "%");
        String output = ((String) o[i++]).replace("%40", "@").replace("%25", "%");
        // Stays 0 when the fifth part is missing or not a number; both failures are caught below
        // and the record is still built.
        Long when = 0L;
        try {
            when = Long.valueOf((String) o[i++]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TranslateHistoryRecord result = new TranslateHistoryRecord(from, to, input, output, when);

        return result;
    }
}
