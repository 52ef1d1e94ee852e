/*
 * Parses one command body of number-letter pairs into paper source (s), page index (i) and copy
 * count (c), then on apply sets each one that is in range. A field stays -1 when its letter is
 * absent, and apply and toString both use that value to skip it.
 */
package aspose.pcl.command2;

import aspose.pcl.command.PclCommand;
import aspose.pcl.writer.DrawingContext;

/** Sets paper source, page index number, and number of copies.
  */
public class PageSetupCommand extends PclCommand {

    private int copies = -1;
    private int index = -1;
    private int source = -1;

    @Override public int parseArgs(String args) {
        String body = args.substring(2);

        StringBuilder builder = new StringBuilder();
        // Digits and dots build up until a letter closes the number, and other characters are
        // dropped. A body of "2s1C" sets source 2 and then copies 1.
        for (char ch : body.toCharArray()) {
            if (Character.isLetter(ch)) {
                assign(ch, builder);
                builder = new StringBuilder();
            } else if (Character.isDigit(ch) || ch == '.') {
                builder.append(ch);
            }
        }

        return 0;
    }

    @Override public void apply(DrawingContext context) {
        if (source > -1 && source < 0x8000) context.setPageSource(source);
        if (index > -1 && index < 0x8000) context.setPageIndex(index);
        if ((copies > -1 && copies < 0x3) || copies == 0x6) context.setCopies(copies);
    }

    private void assign(char letter, StringBuilder builder) {
        // An empty number, as with two letters in a row, leaves the field as it was. A dot in the
        // number makes parseInt throw NumberFormatException.
        if (builder.length() == 0) return;
        switch (letter) {
            case 'c': case 'C':
                copies = Integer.parseInt(builder.toString()); break;
            case 'i': case 'I':
                index = Integer.parseInt(builder.toString()); break;
            case 's': case 'S':
                source = Integer.parseInt(builder.toString()); break;
        }
    }

    @Override public String toString() {
        StringBuilder builder = new StringBuilder(PREFIX);
        builder.append("&p");
        if (source != -1) { builder.append(source); builder.append("s"); }
        if (index != -1) { builder.append(index); builder.append("i"); }
        if (copies != -1) { builder.append(copies); builder.append("c"); }
        // Upper-cases the final letter so the last field ends the command; source 2 and copies 1
        // give "&p2s1C" after the prefix.
        char charAt = builder.charAt(builder.length() - 1);
        builder.replace(builder.length() - 1, builder.length(),
                String.valueOf(Character.toUpperCase(charAt)));
        return builder.toString();
    }
}
