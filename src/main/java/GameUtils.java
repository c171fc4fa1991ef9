/*
 * Static helpers for the game: image and text-resource loading, rectangle overlap, font-based text
 * wrapping, digit drawing, small array edits, and parsing of tagged, line-based config text.
 * Config parsing works in layers: readTextResource yields the text, extractSection cuts out the
 * part between two tags, splitByDelimiter breaks it on CRLF, and the extract and get methods turn
 * lines into numbers or strings. The array helpers hand back the resulting array, which callers
 * must keep, and use null for an empty array. wrapText and wrapTextSection measure widths with the
 * shared font.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {
   /**
    * Shared small system font; wrapText measures widths with it, so changing it changes where
    * lines break.
    */
   public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   /**
    * Computed once when the class loads and not refreshed if font is reassigned.
    */
   public static int fontHeight = font.getHeight();

   /**
    * Picks a decoder by file extension, checked without regard to case: png, jpg and gif go to
    * Image.createImage, .ps goes to SecureImageLoader, and anything else gives null. Null or empty
    * names and failed reads also return null instead of throwing.
    */
   public static Image loadImage(String fileName) {
      if (fileName != null && !fileName.equals("")) {
         String path;
         // A leading slash is added when missing, so "img/a.png" is loaded as "/img/a.png".
         if (!fileName.startsWith("/")) {
            path = "/" + fileName;
         } else {
            path = fileName;
         }

         try {
            if (fileName.toLowerCase().endsWith(".png") || fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".gif")) {
               return Image.createImage(path);
            }

            if (fileName.toLowerCase().endsWith(".ps")) {
               if (path != null && !path.toLowerCase().endsWith("ps")) {
                  System.out.println(path + "不是可读取的加密图片");
                  return null;
               }

               // A new loader is built for each call and reset once its image has been taken.
               SecureImageLoader loader = new SecureImageLoader(path);
               Image image = loader.toImage();
               loader.reset();
               return image;
            }

            if (GameMIDlet.self.debug) {
               System.out.println("不支持读取的文件格式" + fileName);
            }

            return null;
         } catch (IOException e) {
            if (GameMIDlet.self.debug) {
               System.out.println("图片" + fileName + "未取到");
            }

            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Uses strict comparisons, so rectangles that only share an edge do not overlap: (0,0,10,10)
    * and (10,0,5,5) fail 10 < 0 + 10 and give false.
    */
   public static boolean rectsIntersect(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
      return x2 < x1 + width1 && y2 < y1 + height1 && x2 + width2 > x1 && y2 + height2 > y1;
   }

   // Packs two 0/1 flags into a value where the first flag is the high bit.
   public static byte encodeBitPair(int highBit, int lowBit) {
      // Any argument other than 0 or 1 matches no branch and leaves the code at 0, so
      // encodeBitPair(2, 1) returns 0.
      byte code = 0;
      if (highBit == 0 && lowBit == 0) {
         code = 0;
      } else if (highBit == 1 && lowBit == 0) {
         code = 2;
      } else if (highBit == 0 && lowBit == 1) {
         code = 1;
      } else if (highBit == 1 && lowBit == 1) {
         code = 3;
      }

      return code;
   }

   // Splits the text and skips empty pieces; returns null when nothing remains.
   private static String[] splitByDelimiter(String text, String delimiter) {
      if (text != null && delimiter != null) {
         int start = 0;
         String[] parts = null;

         // Each pass takes the text up to the next delimiter and steps past it. For "a,,b," with
         // "," the pieces are "a", an empty one that is skipped, and "b". The loop stops when
         // start reaches the length, giving {"a","b"}.
         while(start < text.length()) {
            int end;
            if ((end = text.indexOf(delimiter, start)) != -1) {
               if (!text.substring(start, end).equals("")) {
                  if (parts == null) {
                     parts = new String[1];
                  } else {
                     // The array grows by one for each piece kept, so its length always equals the
                     // number of pieces found.
                     String[] grown = new String[parts.length + 1];
                     System.arraycopy(parts, 0, grown, 0, parts.length);
                     parts = grown;
                  }

                  parts[parts.length - 1] = text.substring(start, end);
               }

               start = end + delimiter.length();
               continue;
            }

            // No delimiter is left: the tail after the last delimiter is kept if it is not empty,
            // then the loop stops.
            if (!text.substring(start).equals("")) {
               if (parts == null) {
                  parts = new String[1];
               } else {
                  String[] grown = new String[parts.length + 1];
                  System.arraycopy(parts, 0, grown, 0, parts.length);
                  parts = grown;
               }

               parts[parts.length - 1] = text.substring(start);
            }
            break;
         }

         return parts;
      } else {
         return null;
      }
   }

   /**
    * A byte cast keeps only the low 8 bits, so "200" becomes -56. Returns null when the text
    * yields no pieces.
    */
   private static byte[] parseByteList(String text, String delimiter) {
      byte[] result = null;
      int[] values;
      if ((values = parseIntList(text, delimiter)) != null) {
         result = new byte[values.length];

         for(int i = 0; i < values.length; ++i) {
            result[i] = (byte)values[i];
         }
      }

      return result;
   }

   /**
    * Narrows to short the same way, so "40000" becomes -25536.
    */
   private static short[] parseShortList(String text, String delimiter) {
      short[] result = null;
      int[] values;
      if ((values = parseIntList(text, delimiter)) != null) {
         result = new short[values.length];

         for(int i = 0; i < values.length; ++i) {
            result[i] = (short)values[i];
         }
      }

      return result;
   }

   /**
    * Returns null for null or empty text, or when only delimiters remain. Any piece that is not a
    * plain integer, such as " 2" in "1, 2", makes Integer.parseInt throw NumberFormatException to
    * the caller.
    */
   private static int[] parseIntList(String text, String delimiter) {
      if (text != null && !text.equals("")) {
         String[] parts = splitByDelimiter(text, delimiter);
         int[] result = null;
         if (parts != null) {
            result = new int[parts.length];

            for(int i = 0; i < parts.length; ++i) {
               result[i] = Integer.parseInt(parts[i]);
            }
         }

         return result;
      } else {
         return null;
      }
   }

   /**
    * Breaks text into lines no wider than maxWidth pixels in font, one character at a time and
    * without regard to word boundaries. A non-positive width gives null; null or empty text gives
    * a single empty line.
    */
   public static String[] wrapText(String text, int maxWidth) {
      if (maxWidth <= 0) {
         return null;
      } else if (text != null && !text.equals("")) {
         String[] lines = null;
         StringBuffer line = new StringBuffer("");

         for(int i = 0; i < text.length(); ++i) {
            line.append(text.charAt(i));
            // The length check lets a single character that is already wider than maxWidth stay
            // alone on its line. Without it, the loop would remove that character and retry it
            // forever.
            if (font.stringWidth(line.toString()) > maxWidth && line.length() > 1) {
               line.deleteCharAt(line.length() - 1);
               if (lines == null) {
                  lines = new String[1];
               } else {
                  String[] grown = new String[lines.length + 1];
                  System.arraycopy(lines, 0, grown, 0, lines.length);
                  lines = grown;
               }

               lines[lines.length - 1] = line.toString();
               line.delete(0, line.length());
               // re-read the character that did not fit on the finished line
               --i;
            }
         }

         // Stores the last partial line, which the loop itself never adds.
         if (line.length() > 0) {
            if (lines == null) {
               lines = new String[1];
            } else {
               String[] grown = new String[lines.length + 1];
               System.arraycopy(lines, 0, grown, 0, lines.length);
               lines = grown;
            }

            lines[lines.length - 1] = line.toString();
         }

         return lines;
      } else {
         return new String[]{""};
      }
   }

   /**
    * Wraps each delimiter-separated paragraph with wrapText and joins all the lines in order.
    * Empty paragraphs are dropped by the split. The result is null when no line comes out, for
    * example with null text or a non-positive width.
    */
   public static String[] wrapTextSection(String text, String delimiter, int maxWidth) {
      String[] result = null;
      String[] paragraphs = splitByDelimiter(text, delimiter);
      Vector lines = new Vector();

      for(int i = 0; paragraphs != null && i < paragraphs.length; ++i) {
         String[] wrapped = wrapText(paragraphs[i], maxWidth);

         for(int j = 0; wrapped != null && j < wrapped.length; ++j) {
            lines.addElement(wrapped[j]);
         }
      }

      if (lines.size() > 0) {
         result = new String[lines.size()];
         lines.copyInto(result);
      }

      return result;
   }

   // Draws the number with 7x7 glyphs from a strip image; '-' uses the glyph at x = 70.
   public static void drawNumberFromSprite(Graphics graphics, int number, int x, int y, Image digits, int digitWidth, int digitHeight, int anchor) {
      String text = String.valueOf(number);

      for(int i = 0; i < text.length(); ++i) {
         // '-' is three below '0', so it maps to -3 and selects the minus glyph; any other
         // non-digit character is skipped.
         byte digit = (byte)(text.charAt(i) - '0');
         if (digit >= 0 && digit <= 9) {
            // LEFT is tested first and wins when both bits are set; an anchor with neither bit
            // draws nothing.
            if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
               graphics.drawRegion(digits, digit * 7, 0, 7, 7, 0, x + i * 7, y, Graphics.TOP | Graphics.LEFT);
            } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
               // Glyph i is placed so that the string ends at x: for 42 at x = 100, '4' goes to 86
               // and '2' to 93.
               graphics.drawRegion(digits, digit * 7, 0, 7, 7, 0, x - (text.length() - i) * 7, y, Graphics.TOP | Graphics.LEFT);
            }
         } else if (digit == -3) {
            if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
               graphics.drawRegion(digits, 70, 0, 7, 7, 0, x + i * 7, y, Graphics.TOP | Graphics.LEFT);
            } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
               graphics.drawRegion(digits, 70, 0, 7, 7, 0, x - (text.length() - i) * 7, y, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

   }

   /**
    * Each glyph is its own image: digits[0..9] for the digits and digits[10] for '-', so negative
    * numbers need at least 11 entries. Glyphs are spaced digitWidth apart and follow the same
    * anchor rules as drawNumberFromSprite.
    */
   public static void drawNumberFromImages(Graphics graphics, int number, int x, int y, Image[] digits, int digitWidth, int anchor) {
      String text = String.valueOf(number);

      for(int i = 0; i < text.length(); ++i) {
         byte digit = (byte)(text.charAt(i) - '0');
         if (digit >= 0 && digit <= 9) {
            if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
               graphics.drawImage(digits[digit], x + i * digitWidth, y, Graphics.TOP | Graphics.LEFT);
            } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
               graphics.drawImage(digits[digit], x - (text.length() - i) * digitWidth, y, Graphics.TOP | Graphics.LEFT);
            }
         } else if (digit == -3) {
            if ((anchor & Graphics.LEFT) == Graphics.LEFT) {
               graphics.drawImage(digits[10], x + i * digitWidth, y, Graphics.TOP | Graphics.LEFT);
            } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
               graphics.drawImage(digits[10], x - (text.length() - i) * digitWidth, y, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

   }

   /**
    * Returns the third column of the first row whose first two columns equal first and second, so
    * every row needs at least three entries. A miss returns 0, which looks the same as a stored 0.
    */
   public static byte findByteValue(byte[][] entries, int first, int second) {
      for(int i = 0; entries != null && i < entries.length; ++i) {
         if (entries[i][0] == first && entries[i][1] == second) {
            return entries[i][2];
         }
      }

      return 0;
   }

   /**
    * Removes the first element equal to value. The caller's array is shifted left in place before
    * the copy, so removing 7 from {5,7,9} leaves the original as {5,9,9} and returns {5,9}. If the
    * value is absent or the array is null, the input itself is returned; removing the only element
    * returns null.
    */
   public static short[] removeShort(short[] values, int value) {
      short[] result = values;

      for(int i = 0; values != null && i < values.length; ++i) {
         if (values[i] == value) {
            short[] shrunk;
            if (values != null && values.length != 1) {
               for(int j = i; j < values.length - 1; ++j) {
                  values[j] = values[j + 1];
               }

               shrunk = new short[values.length - 1];
               System.arraycopy(values, 0, shrunk, 0, values.length - 1);
            } else {
               shrunk = null;
            }

            result = shrunk;
            return result;
         }
      }

      return result;
   }

   /**
    * Shifts the caller's array left in place from index and returns a copy without the last slot.
    * index must not be negative. A null or one-element array gives null whatever the index.
    */
   public static byte[] removeByteAt(byte[] values, int index) {
      if (values != null && values.length != 1) {
         for(int i = index; i < values.length - 1; ++i) {
            values[i] = values[i + 1];
         }

         byte[] shrunk = new byte[values.length - 1];
         System.arraycopy(values, 0, shrunk, 0, values.length - 1);
         return shrunk;
      } else {
         return null;
      }
   }

   /**
    * Removes only the first match, through removeByteAt. Returns the same array when nothing
    * matches.
    */
   public static byte[] removeByteValue(byte[] values, int value) {
      if (values == null) {
         return null;
      } else {
         for(int i = 0; i < values.length; ++i) {
            if (values[i] == value) {
               return removeByteAt(values, i);
            }
         }

         return values;
      }
   }

   /**
    * Row references are shifted in place, not the rows' contents; a null or one-row table becomes
    * null.
    */
   public static short[][] removeRow(short[][] rows, int index) {
      if (rows != null && rows.length != 1) {
         for(int i = index; i < rows.length - 1; ++i) {
            rows[i] = rows[i + 1];
         }

         short[][] shrunk = new short[rows.length - 1][];
         System.arraycopy(rows, 0, shrunk, 0, rows.length - 1);
         return shrunk;
      } else {
         return null;
      }
   }

   /**
    * Returns a new array one element longer, with value narrowed to short at the end; a null array
    * counts as empty. The input is never resized, so the caller must keep the result.
    */
   public static short[] appendShort(short[] values, int value) {
      if (values == null) {
         return new short[]{(short)value};
      } else {
         short[] result = new short[values.length + 1];
         System.arraycopy(values, 0, result, 0, values.length);
         result[result.length - 1] = (short)value;
         return result;
      }
   }

   /**
    * Byte version of appendShort; value keeps only its low 8 bits.
    */
   public static byte[] appendByte(byte[] values, int value) {
      if (values == null) {
         return new byte[]{(byte)value};
      } else {
         byte[] result = new byte[values.length + 1];
         System.arraycopy(values, 0, result, 0, values.length);
         result[result.length - 1] = (byte)value;
         return result;
      }
   }

   /**
    * Loads a resource as UTF-8 text, or returns null if it does not exist. A read error is
    * printed, and the bytes read before it are still decoded.
    */
   public static String readTextResource(String path) {
      System.out.println("读取" + path);
      InputStream input = GameUtils.class.getResourceAsStream(path);
      if (input == null) {
         System.out.println("文件" + path + "不存在");
         return null;
      } else {
         byte[] buffer = new byte[256];
         ByteArrayOutputStream output = new ByteArrayOutputStream(256);

         try {
            int read;
            while((read = input.read(buffer)) != -1) {
               // For .cfg files the adjustment runs on each chunk, at buffer indices 7, 15, 23 and
               // so on, up to the number of bytes read.
               if (path.toLowerCase().endsWith(".cfg")) {
                  // .cfg files are stored with every eighth byte shifted down by 5
                  for(int i = 7; i < read; i += 8) {
                     // Byte addition wraps, so a stored 125 becomes -126.
                     buffer[i] += 5;
                  }
               }

               output.write(buffer, 0, read);
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

         // The data is taken before closing, so the bytes read are kept even if close fails.
         byte[] data = output.toByteArray();

         try {
            input.close();
            output.close();
         } catch (IOException e) {
            e.printStackTrace();
         }

         String text = null;

         try {
            // If decoding fails, the exception is printed and null is returned.
            text = new String(data, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }

         return text;
      }
   }

   /**
    * Cuts the section between the tags and splits it into CRLF lines, dropping empty ones. Each
    * line containing marker keeps only the text after it, cut at the first terminator found from
    * the marker's position when a terminator is given: "name=Bob;" with "=" and ";" becomes "Bob".
    * Lines without the marker stay as they are. marker must not be null. Returns null if a tag is
    * missing or the section has no lines.
    */
   public static String[] extractMarkedLines(String text, String startTag, String endTag, String marker, String terminator) {
      String section;
      if ((section = extractSection(text, startTag, endTag)) == null) {
         return null;
      } else {
         String[] lines = splitByDelimiter(section, "\r\n");

         for(int i = 0; lines != null && i < lines.length; ++i) {
            int markerIndex;
            if ((markerIndex = lines[i].indexOf(marker)) != -1) {
               if (terminator != null) {
                  int endIndex;
                  if ((endIndex = lines[i].indexOf(terminator, markerIndex)) != -1) {
                     lines[i] = lines[i].substring(markerIndex + marker.length(), endIndex);
                  } else {
                     lines[i] = lines[i].substring(markerIndex + marker.length());
                  }
               } else {
                  lines[i] = lines[i].substring(markerIndex + marker.length());
               }
            }
         }

         return lines;
      }
   }

   /**
    * With no terminator, each marked line keeps everything after its marker.
    */
   public static String[] extractValueLines(String text, String startTag, String endTag, String marker) {
      return extractMarkedLines(text, startTag, endTag, marker, null);
   }

   /**
    * With no marker, every line is parsed whole; lines that are not integers become 0, and values
    * are narrowed to byte.
    */
   public static byte[] extractBytes(String text, String startTag, String endTag) {
      return extractByteArray(text, startTag, endTag, null);
   }

   /**
    * A byte cast makes out-of-range values wrap, so 130 becomes -126.
    */
   public static byte[] extractByteArray(String text, String startTag, String endTag, String marker) {
      byte[] result = null;
      int[] values;
      if ((values = extractIntArray(text, startTag, endTag, marker)) != null) {
         result = new byte[values.length];

         for(int i = 0; i < values.length; ++i) {
            result[i] = (byte)values[i];
         }
      }

      return result;
   }

   /**
    * Short version of extractByteArray; 40000 becomes -25536.
    */
   public static short[] extractShortArray(String text, String startTag, String endTag, String marker) {
      short[] result = null;
      int[] values;
      if ((values = extractIntArray(text, startTag, endTag, marker)) != null) {
         result = new short[values.length];

         for(int i = 0; i < values.length; ++i) {
            result[i] = (short)values[i];
         }
      }

      return result;
   }

   // Lines that fail to parse become 0.
   public static int[] extractIntArray(String text, String startTag, String endTag, String marker) {
      int[] values = null;
      String section;
      if ((section = extractSection(text, startTag, endTag)) == null) {
         return null;
      } else {
         String[] lines;
         if ((lines = splitByDelimiter(section, "\r\n")) != null) {
            // There is one slot for each non-empty line, so indices follow the line order in the
            // section.
            values = new int[lines.length];

            for(int i = 0; lines != null && i < lines.length; ++i) {
               // When a marker is given, a line that contains it is parsed from just after it, so
               // "hp:12" with ":" gives 12. A line without the marker, or any line when marker is
               // null, is parsed whole.
               int markerIndex = -1;
               if (marker != null) {
                  markerIndex = lines[i].indexOf(marker);
               }

               if (markerIndex != -1) {
                  String value = lines[i].substring(markerIndex + marker.length());

                  try {
                     values[i] = Integer.parseInt(value);
                  } catch (Exception e) {
                     values[i] = 0;
                  }
               } else {
                  try {
                     values[i] = Integer.parseInt(lines[i]);
                  } catch (Exception e) {
                     values[i] = 0;
                  }
               }
            }
         }

         return values;
      }
   }

   /**
    * Each line containing marker becomes a row parsed from the comma list after it: "r:1,2,3" with
    * ":" gives {1,2,3}. A line without the marker leaves null at its index. marker must not be
    * null. Unlike extractIntArray, a non-integer item throws NumberFormatException.
    */
   public static byte[][] extractByteRows(String text, String startTag, String endTag, String marker) {
      byte[][] rows = null;
      String section;
      if ((section = extractSection(text, startTag, endTag)) == null) {
         return null;
      } else {
         String[] lines;
         if ((lines = splitByDelimiter(section, "\r\n")) != null) {
            rows = new byte[lines.length][];

            for(int i = 0; lines != null && i < lines.length; ++i) {
               int markerIndex;
               if ((markerIndex = lines[i].indexOf(marker)) != -1) {
                  lines[i] = lines[i].substring(markerIndex + marker.length());
                  rows[i] = parseByteList(lines[i], ",");
               }
            }
         }

         return rows;
      }
   }

   /**
    * Short version of extractByteRows, with the same null rows and the same exception behaviour.
    */
   public static short[][] extractShortRows(String text, String startTag, String endTag, String marker) {
      short[][] rows = null;
      String section;
      if ((section = extractSection(text, startTag, endTag)) == null) {
         return null;
      } else {
         String[] lines;
         if ((lines = splitByDelimiter(section, "\r\n")) != null) {
            rows = new short[lines.length][];

            for(int i = 0; lines != null && i < lines.length; ++i) {
               int markerIndex;
               if ((markerIndex = lines[i].indexOf(marker)) != -1) {
                  lines[i] = lines[i].substring(markerIndex + marker.length());
                  rows[i] = parseShortList(lines[i], ",");
               }
            }
         }

         return rows;
      }
   }

   /**
    * Each marked line is split into comma pieces with empty ones dropped, so "a,,b" gives
    * {"a","b"}. A marked line with nothing after the marker also gives a null row.
    */
   public static String[][] extractStringRows(String text, String startTag, String endTag, String marker) {
      String[][] rows = null;
      String section;
      if ((section = extractSection(text, startTag, endTag)) == null) {
         return null;
      } else {
         String[] lines;
         if ((lines = splitByDelimiter(section, "\r\n")) != null) {
            rows = new String[lines.length][];

            for(int i = 0; lines != null && i < lines.length; ++i) {
               int markerIndex;
               if ((markerIndex = lines[i].indexOf(marker)) != -1) {
                  lines[i] = lines[i].substring(markerIndex + marker.length());
                  rows[i] = splitByDelimiter(lines[i], ",");
               }
            }
         }

         return rows;
      }
   }

   // Returns the text between startTag and endTag; a null tag means the start or end of the text.
   public static String extractSection(String text, String startTag, String endTag) {
      if (text != null && !text.equals("")) {
         int start;
         if (startTag != null) {
            start = text.indexOf(startTag);
         } else {
            start = 0;
         }

         // Only the first startTag is used, and endTag is searched from that position. With
         // "[a]1,2[/a]" and the tags "[a]" and "[/a]", start is 0, end is 6 and the result is
         // "1,2". A tag that is not found gives null.
         if (start > -1) {
            if (endTag == null) {
               return startTag != null ? text.substring(start + startTag.length()) : text;
            }

            int end;
            if ((end = text.indexOf(endTag, start)) > -1) {
               return startTag != null ? text.substring(start + startTag.length(), end) : text.substring(0, end);
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * The first CRLF line that starts with key followed by '=' wins, and everything after the '='
    * is returned, which may be an empty string. The key must match in full, so key "h" does not
    * match "hp=30". Returns null for null or empty input or a missing key.
    */
   public static String getProperty(String text, String key) {
      if (text != null && key != null && !text.equals("") && !key.equals("")) {
         String[] lines = splitByDelimiter(text, "\r\n");

         for(int i = 0; lines != null && i < lines.length; ++i) {
            if (lines[i] != null && !lines[i].equals("") && lines[i].startsWith(key + "=")) {
               return lines[i].substring((key + "=").length());
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Every exception is caught, so a missing key (parsing null) and malformed text both give 0;
    * "hp=30" with key "hp" gives 30.
    */
   public static int getIntProperty(String text, String key) {
      try {
         return Integer.parseInt(getProperty(text, key));
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * Values outside the short range also fail to parse and give 0.
    */
   public static short getShortProperty(String text, String key) {
      try {
         return Short.parseShort(getProperty(text, key));
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * "200" is out of byte range and gives 0 here, while parseByteList would wrap it to -56.
    */
   public static byte getByteProperty(String text, String key) {
      try {
         return Byte.parseByte(getProperty(text, key));
      } catch (Exception e) {
         return 0;
      }
   }

   /**
    * Parses a comma list such as "1,2,3". A missing key gives null, but a non-integer item throws
    * NumberFormatException.
    */
   public static int[] getIntArrayProperty(String text, String key) {
      return parseIntList(getProperty(text, key), ",");
   }

   public static short[] getShortArrayProperty(String text, String key) {
      return parseShortList(getProperty(text, key), ",");
   }

   public static byte[] getByteArrayProperty(String text, String key) {
      return parseByteList(getProperty(text, key), ",");
   }

   /**
    * Empty items are dropped; the result is null when the key is missing or the value holds only
    * commas.
    */
   public static String[] getStringArrayProperty(String text, String key) {
      return splitByDelimiter(getProperty(text, key), ",");
   }

   public static boolean containsShort(short[] values, int value) {
      for(int i = 0; values != null && i < values.length; ++i) {
         if (values[i] == value) {
            return true;
         }
      }

      return false;
   }

   public static boolean containsByte(byte[] values, int value) {
      // Elements widen to int before the comparison, so a value outside -128..127, such as 200,
      // never matches.
      for(int i = 0; values != null && i < values.length; ++i) {
         if (values[i] == value) {
            return true;
         }
      }

      return false;
   }

   // Renders every layer of a map file into a single image.
   public static Image loadMapImage(String mapFile, String imagePath) {
      // imagePath must not be null. It is joined directly to each sheet name, so it needs its own
      // trailing separator: "map/" with "tiles.png" loads "map/tiles.png".
      if (mapFile != null && !mapFile.equals("") && !imagePath.equals("")) {
         // The loader is given its resource path, then its load methods run in the order shown
         // before any of its fields are read here.
         MapLoader loader = new MapLoader();
         loader.setResourcePath(mapFile);
         loader.loadHeader();
         loader.loadSheets();
         loader.loadTiles();
         loader.loadLayers();
         short mapWidth = loader.width;
         short mapHeight = loader.height;
         byte tileWidth = loader.tileWidth;
         byte tileHeight = loader.tileHeight;
         MapSprite[] sheets = loader.sheets;
         MapObjectDef[] tiles = loader.tiles;
         MapCell[][] layers = loader.layers;

         for(int i = 0; sheets != null && i < sheets.length; ++i) {
            sheets[i].image = loadImage(imagePath + sheets[i].name);
         }

         // Each layer is painted onto this canvas in array order, so later layers cover earlier
         // ones.
         Image image = Image.createImage(mapWidth, mapHeight);
         Graphics graphics = image.getGraphics();
         if (layers != null && layers.length > 0) {
            for(int i = 0; layers != null && i < layers.length; ++i) {
               int columns;
               // Ceiling division gives a partial edge tile its own column: width 100 with
               // 16-pixel tiles gives 6 full columns plus one, 7 in all. tileWidth and tileHeight
               // must be non-zero.
               if (mapWidth % tileWidth > 0) {
                  columns = mapWidth / tileWidth + 1;
               } else {
                  columns = mapWidth / tileWidth;
               }

               int rows;
               if (mapHeight % tileHeight > 0) {
                  rows = mapHeight / tileHeight + 1;
               } else {
                  rows = mapHeight / tileHeight;
               }

               // Each layer gets a new TileMap sized to its cell count, filled from its col, row
               // and tile entries and painted at once.
               TileMap tileMap = new TileMap(tiles, sheets, columns, rows, tileWidth, tileHeight, layers[i].length);

               for(int j = 0; layers[i] != null && j < layers[i].length; ++j) {
                  tileMap.setCell(layers[i][j].col, layers[i][j].row, layers[i][j].tile);
               }

               tileMap.paint(graphics);
            }
         }

         System.gc();
         return image;
      } else {
         System.out.println("loadMapImage参数为null");
         return null;
      }
   }

   /**
    * Draws an outline by painting the text in outlineColor at the four diagonal one-pixel offsets,
    * then in color on top. The graphics is left set to color.
    */
   public static void drawOutlinedString(Graphics graphics, String text, int x, int y, int color, int outlineColor, int anchor) {
      graphics.setColor(outlineColor);
      graphics.drawString(text, x - 1, y - 1, anchor);
      graphics.drawString(text, x - 1, y + 1, anchor);
      graphics.drawString(text, x + 1, y - 1, anchor);
      graphics.drawString(text, x + 1, y + 1, anchor);
      graphics.setColor(color);
      graphics.drawString(text, x, y, anchor);
   }

   /**
    * Joins the values with commas, e.g. {1,-2,3} gives "1,-2,3", the format parseByteList reads
    * back. Null or empty input gives an empty string.
    */
   public static String bytesToString(byte[] values) {
      StringBuffer buffer = new StringBuffer("");

      for(int i = 0; values != null && i < values.length; ++i) {
         if (i > 0) {
            buffer.append(",");
         }

         buffer.append(values[i]);
      }

      return buffer.toString();
   }
}
