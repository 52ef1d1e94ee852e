/*
 * Integer constants naming the token kinds stored in PsToken's type field, plus a registry that
 * gives each kind a display name for Enum.getName, which PsToken.toString uses.
 */
package com.aspose.imaging.internal.psdtext;

import com.aspose.imaging.system.Enum;

final class TokenType extends Enum
{
	private TokenType()
	{
	}
	
	static 
	{
		Enum.register(new TokenTypeRegistry());
	}

	/**
	 * 二進位資料位元組陣列。
	 */
	public static final int BINARY = 0;

	/**
	 * 起始列表記號。
	 */
	public static final int START_LIST = 1;

	/**
	 * 結束列表記號。
	 */
	public static final int END_LIST = 2;

	/**
	 * 起始字典記號。
	 */
	public static final int START_DICT = 3;

	/**
	 * 結束字典記號。
	 */
	public static final int END_DICT = 4;

	/**
	 * 字典名稱。
	 */
	public static final int MAP_KEY = 5;

	/**
	 * 空白字元。
	 */
	public static final int WHITESPACE = 6;

	/**
	 * 整數。
	 */
	public static final int INTEGER = 7;

	/**
	 * 浮點數。
	 */
	public static final int DOUBLE = 8;

	/**
	 * 布林值。
	 */
	public static final int BOOLEAN = 9;

	/**
	 * Pairs each display name with its constant, for example 5 with "MapKey". A name paired with
	 * the wrong number would mislabel printed tokens.
	 */
	private static final class TokenTypeRegistry extends SimpleEnum
	{
		TokenTypeRegistry()
		{
			super(TokenType.class, Integer.class);
			addConstant("Binary", BINARY);
			addConstant("StartList", START_LIST);
			addConstant("EndList", END_LIST);
			addConstant("StartDict", START_DICT);
			addConstant("EndDict", END_DICT);
			addConstant("MapKey", MAP_KEY);
			addConstant("Whitespace", WHITESPACE);
			addConstant("Integer", INTEGER);
			addConstant("Double", DOUBLE);
			addConstant("Boolean", BOOLEAN);
		}
	}
}
