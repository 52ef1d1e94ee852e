/*
 * Splits input read through a TokenReader into tokens, one per parseToken call, each pairing an
 * integer type code with a value. parseToken picks the kind from the first character read: '('
 * starts a literal string returned as raw bytes by readLiteralString, '[' and ']' are single
 * brackets, doubled angle brackets are markers, '/' starts a name, digits, '-' and '.' start
 * numbers, t or f start booleans, and whitespace runs become their own token. The codes it
 * produces are 0 bytes, 1 and 2 brackets, 3 "<<", 4 ">>", 5 name, 6 whitespace, 7 integer, 8
 * double and 9 boolean; toString renders them through TokenType.
 */
package com.aspose.imaging.internal.psdtext;

import com.aspose.imaging.internal.globalization.CultureInfo;
import com.aspose.imaging.internal.helpers.Operators;
import com.aspose.imaging.internal.runtime.CharHelper;
import com.aspose.imaging.internal.runtime.DoubleHelper;
import com.aspose.imaging.internal.runtime.IntHelper;
import com.aspose.imaging.internal.runtime.StringHelper;
import com.aspose.imaging.internal.text.TextBuilder;
import com.aspose.imaging.system.io.MemoryStream;

class PsToken 
{
	// 常數
	private static final int DECIMAL_PRECISION = 231;

	public PsToken()
	{
	}

	/**
	 * A bare byte array always makes a literal-string token, type 0.
	 */
	public PsToken(byte[] value)
	{
		this.type = 0;
		this.value = value;
	}

	public PsToken(int type, Object value)
	{
		this.type = type;
		this.value = value;
	}

	// 公用介面
	public boolean isSimpleValue()
	{
		// True for the four kinds parseToken builds from scalar values: literal bytes (0),
		// integers (7), doubles (8) and booleans (9); brackets, markers, names and whitespace are
		// not simple.
		return this.type == 9
			|| this.type == 0
			|| this.type == 8
			|| this.type == 7;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Runs after the opening '(' has been consumed, copies bytes up to the closing ')' and
	 * consumes it. Each byte is held back in previous for one step so a ')' can see what came
	 * before it: if that was a backslash, the backslash is dropped and the ')' kept as data. For
	 * input a\)b) the result is a)b. Other backslash pairs keep both bytes, and a '(' inside is
	 * not counted for nesting.
	 */
	public static byte[] readLiteralString(TokenReader reader)
	{
		MemoryStream result = new MemoryStream(128);
		byte previous = 0;
		boolean flag = false;

		while (reader.hasNext()) 
		{
			byte current = reader.readByte();
			if ((char)(current & 0xff) == ')') 
			{
				if (!flag || (char)(previous & 0xff) != '\\')
				{
					if (flag)
						result.writeByte(previous);
					return result.toArray();
				}

				// Clearing flag discards the pending backslash; the ')' then becomes the new
				// pending byte below.
				flag = false;
				previous = 0;
			}

			if (flag)
			{
				result.writeByte(previous);
			}

			previous = current;
			flag = true;
		}

		// Running out of input before an unescaped ')' is an error, not a short string.
		throw new TokenParseException("Hit end of stream without finding closing parenthesis!");
	}

	public static PsToken parseToken(TokenReader reader) 
	{
		// Null tells the caller the input is exhausted, instead of an exception.
		if (!reader.hasNext())
			return null;

		char current = reader.readChar();

		try {
			// The default label comes first, but the explicit cases still match first; every path
			// in default ends in a return or throw, so it never falls into case '('.
			switch (current) 
			{
				default:
					// entered numeric tokes data
					if (CharHelper.isDigit(current) || current == '-' || current == '.')
					{
						TextBuilder value = new TextBuilder(40);
						value.append(current);

						while (true)
						{
							char next = reader.hasNext() ? (char) reader.peek() : ' ';
							// A number ends at whitespace, a newline, ']', '>' or the end of input,
							// and the terminator is left unread.
							if (!CharHelper.isWhiteSpace(next) && next != '\n' && next != ']' && next != '>')
							{
								// 'e', 'E' and '+' are accepted only after the first character, so
								// 1.5e+3 reads as one token, while none of them can start a
								// number.
								if (CharHelper.isDigit(next) || next == '-' || next == '.' || next == 'e' || next == 'E' || next == '+')
								{
									value.append(reader.readChar());
								}
								else
								{
									throw new TokenParseException(StringHelper.concat(new Object[]{
										"Unrecognized character in numeric sequence: ",
										value.toString(),
										Character.valueOf(next)}),
										reader);
								}
							}
							else
							{
								String str = value.toString();
								// Only the presence of '.' decides the type: 12 gives an integer
								// token (7) and 12.0 a double (8); an exponent without a dot, as
								// in 1e5, takes the integer path.
								if (StringHelper.contains(str, "."))
								{
									// For example 2.5e3.0 has an exponent and ends in .0, so it is
									// trimmed to 2.5e3 before parsing.
									if (StringHelper.contains(StringHelper.toLower(str), "e") && StringHelper.endsWith(str, ".0"))
										str = StringHelper.substring(str, 0, str.length() - 2);
									return new PsToken(8, Double.valueOf(DoubleHelper.parse(str, DECIMAL_PRECISION, CultureInfo.getInvariantCulture())));
								}
								else
								{
									return new PsToken(7, Integer.valueOf(IntHelper.parse(str, 7, CultureInfo.getInvariantCulture())));
								}
							}
						}
					}

					if (current == 't' || current == 'T' || current == 'f' || current == 'F')
					{
						// Reads exactly three more characters, so the first four form the word;
						// "true" ends there, while "fals" also needs the peeked fifth character to
						// be e or E, which is then consumed.
						String value = StringHelper.concat(
							Character.valueOf(current),
							CharHelper.toString(reader.readChar()),
							CharHelper.toString(reader.readChar()),
							CharHelper.toString(reader.readChar()));

						char separator = (char) reader.peek();
						if (StringHelper.equals(value, "true", (short) 5))
						{
							return new PsToken(9, true);
						}

						if (StringHelper.equals(value, "fals", (short) 5) && (separator == 'e' || separator == 'E'))
						{
							reader.readChar();
							return new PsToken(9, false);
						}
						throw new TokenParseException(StringHelper.concat(new Object[]{"Unrecognized boolean value: ", value, Character.valueOf(separator)}), reader);
					}

					// The null character counts as whitespace here, and the following whitespace
					// run is gathered into one type 6 token, so each gap yields a single token.
					if (CharHelper.isWhiteSpace(current) || current == '\n' || current == 0)
					{
						TextBuilder value = new TextBuilder(40);
						value.append(current);

						while (reader.hasNext())
						{
							char next = (char) reader.peek();
							if (CharHelper.isWhiteSpace(next) || next == '\n') 
							{
								value.append(reader.readChar());
							}
							else
							{
								break;
							}
						}
						
						return new PsToken(6, value.toString());
					}
					throw new TokenParseException(StringHelper.concat(new Object[]{"Unrecognized token: ", Character.valueOf(current)}), reader);
				case '(':
					return new PsToken(PsToken.readLiteralString(reader));
				case '[':
					return new PsToken(1, Character.valueOf(current));
				case ']':
					return new PsToken(2, Character.valueOf(current));
				case '<':
				case '>':
				{
					// The second character is consumed even when it does not match, so a lone '<'
					// or '>' fails with a message naming both characters.
					char next = reader.readChar();
					if (next == current)
					{
						return (current == '<') ? new PsToken(3, "<<") : new PsToken(4, ">>");
					}
					throw new TokenParseException(StringHelper.concat(new Object[]{"Unrecognized token: ", Character.valueOf(current), Character.valueOf(next)}), reader);
				}
				case '/':
					TextBuilder value = new TextBuilder(40);
					// The '/' is not stored; the name ends before whitespace, a bracket, an angle
					// bracket or another '/', and that delimiter stays unread for the next call.
					// If input runs out first, the loop exits and the generic error after the
					// switch is thrown.
					while (reader.hasNext()) 
					{
						char next = (char) reader.peek();
						if (CharHelper.isWhiteSpace(next) || (next == '\n') || (next == '[') || (next == ']') || (next == '<') || (next == '>') || (next == '/'))
						{
							return new PsToken(5, value.toString());
						}
						value.append(reader.readChar());
					}
					// 將會突破 switch 結構
			}
		}
		catch (TokenParseException exc)
		{
			// Parse errors already carry their message and reader, so they are rethrown unchanged
			// instead of being wrapped below.
			throw exc;
		}
		catch (RuntimeException e) 
		{
			// Any other runtime exception raised inside the switch is wrapped with the first
			// character read and the original exception as its cause.
			throw new TokenParseException(StringHelper.concat(new Object[]{"Error occurred when recognizing token", Character.valueOf(current)}), reader, e);
		}

		throw new TokenParseException(StringHelper.concat(new Object[]{"Unrecognized token: ", Character.valueOf(current)}), reader);
	}

	public String toString() {
		// Output takes the form (TypeName):value, with the name looked up in TokenType by the type
		// code; integers and doubles are formatted with the invariant culture, so the text does
		// not depend on locale.
		if (Operators.is(this.value, Integer.class))
			return StringHelper.concat(new String[]{"(", com.aspose.imaging.system.Enum.getName(TokenType.class, this.type), "):",
					IntHelper.format(Operators.unbox(this.value, int.class).intValue(), CultureInfo.getInvariantCulture())});

		if (Operators.is(this.value, Double.class))
			return StringHelper.concat(new String[]{"(", com.aspose.imaging.system.Enum.getName(TokenType.class, this.type), "):",
					DoubleHelper.format(Operators.unbox(this.value, double.class).doubleValue(), CultureInfo.getInvariantCulture())});

		return StringHelper.concat(new Object[]{"(", com.aspose.imaging.system.Enum.getName(TokenType.class, this.type), "):", this.value});
    }

	// 欄位
	private Object value;
	/**
	 * Holds the code as parseToken assigns it; setType and setValue change it and the value
	 * separately, with no check that they still match.
	 */
	private int type;
}
