/*
 * Turns an HTML page into a PDF of its plain text. generate drops script and style blocks, turns
 * line-ending tags into newlines and cell ends into two spaces, passes the text through
 * CheckMail.strip and decodes a few entities. It then collapses whitespace, wraps lines at 95
 * characters and sets 60 lines per A4 page in 10-point Helvetica, with printable turning
 * characters the font cannot encode into ?.
 */
package com.other.pdf;

import com.other.CheckMail;
import com.other.Request;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * HTML to PDF: the text of the page (tags dropped, blocks and rows as lines),
 * set in Helvetica on A4 pages with PDFBox.
 */
public class GeneratePDF {
  public static byte[] generate(Request req, String html) throws Exception {
    // The backreference \1 makes a script block end only at its own </script> and a style block
    // only at </style>.
    String text = html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "")
      .replaceAll("(?i)<(br|/tr|/p|/div|/h[1-6]|/table|li)[^>]*>", "\n")
      .replaceAll("(?i)</t[dh]>", "  ");
    // &amp; is decoded last so that text such as &amp;lt; ends as &lt; rather than being decoded
    // twice into <.
    text = CheckMail.strip(text).replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
      .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    Vector lines = new Vector();
    String[] raw = text.split("\n");
    for (int i = 0; i < raw.length; i++) {
      String l = raw[i].replaceAll("[ \t\r]+", " ").trim();
      if (l.length() == 0) continue;
      while (l.length() > 95) {
        // Cuts at the last space at or before index 95; with no such space the line is cut hard at
        // 95, so a 120-character word gives pieces of 95 and 25.
        int cut = l.lastIndexOf(' ', 95);
        if (cut <= 0) cut = 95;
        lines.addElement(l.substring(0, cut));
        l = l.substring(cut).trim();
      }
      lines.addElement(l);
    }
    PDDocument doc = new PDDocument();
    try {
      PDType1Font font = PDType1Font.HELVETICA;
      int perPage = 60;
      // The start == 0 test makes an empty text still produce one blank page, so the saved
      // document always has at least one page.
      for (int start = 0; start == 0 || start < lines.size(); start += perPage) {
        PDPage page = new PDPage(PDRectangle.A4);
        doc.addPage(page);
        PDPageContentStream cs = new PDPageContentStream(doc, page);
        cs.beginText();
        cs.setFont(font, 10);
        cs.setLeading(12);
        cs.newLineAtOffset(40, PDRectangle.A4.getHeight() - 50);
        for (int i = start; i < Math.min(start + perPage, lines.size()); i++) {
          cs.showText(printable((String) lines.elementAt(i), font));
          cs.newLine();
        }
        cs.endText();
        cs.close();
      }
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      doc.save(bos);
      return bos.toByteArray();
    } finally {
      doc.close();
    }
  }

  /** characters the font cannot show become ? */
  static String printable(String s, PDType1Font font) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      try {
        font.encode("" + c);
        sb.append(c);
      } catch (Exception ex) {
        sb.append('?');
      }
    }
    return sb.toString();
  }
}
