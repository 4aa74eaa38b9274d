/*
 * Turns rule text into compact digit codes. encodeChar maps one character to a two-digit code and
 * encodeLength gives a two-digit length. encodeRule, encodeShort, encodeLong and encodeUrlRule
 * join these into strings or longs behind fixed leading tags: 10 for encodeShort, 11 for
 * encodeLong, and 21, 22 or 23 for encodeUrlRule. extractKeywords separately pulls out text
 * bounded by punctuation signs. All methods are static and keep no state.
 */
package ad.rule.cache;

import cn.obsavan.apps.utils.UtilityAdapter;
import cn.obsavan.toolutils.utils.StringUtilsKt;

import java.util.ArrayList;
import java.util.List;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import kotlin.text.StringsKt;

public final class RuleCodec {
	/**
	 * Needs at least four dot-separated parts, none empty, or an exception is thrown. The result
	 * is 10, then the codes of the first characters of parts 0 to 3 and the last characters of
	 * parts 0 to 2, 16 digits in all. For a.b.c.d this gives 1010111213101112.
	 */
	public static long encodeShort(@NotNull String orgAdUrl) {
		List<String> parts = StringsKt.split(orgAdUrl, new String[]{"."}, false, 0);

		return Long.parseLong(
				"10"
						+ encodeChar(parts.get(0).substring(0, 1))
						+ encodeChar(parts.get(1).substring(0, 1))
						+ encodeChar(parts.get(2).substring(0, 1))
						+ encodeChar(parts.get(3).substring(0, 1))
						+ encodeChar(parts.get(0)
						.substring(parts.get(0).length() - 1, parts.get(0).length()))
						+ encodeChar(parts.get(1)
						.substring(parts.get(1).length() - 1, parts.get(1).length()))
						+ encodeChar(parts.get(2)
						.substring(parts.get(2).length() - 1, parts.get(2).length()))
		);
	}

	@NotNull
	public static ArrayList<String> extractKeywords(@NotNull String orgAdUrl) {
		ArrayList list = new ArrayList();
		String[] signs = new String[]{"?", "=", "!", "/", "_", "&", "("};

		for (int n = 0; n < 7; n++) {
			String sign = signs[n];

			for (int i = StringsKt.indexOf(orgAdUrl, sign, 0, false); i != -1; i = StringsKt.indexOf(orgAdUrl, sign, i + 1, false)) {
				for (int j = i + 1; j < orgAdUrl.length(); ++j) {
					String str = orgAdUrl.substring(j, j + 1);
					boolean matched = false;
					int m = 0;

					while (true) {
						if (m >= 7) {
							matched = false;
							break;
						}
						if (!str.equals(signs[m])) {
							++m;
							continue;
						}
						// a separator ends the keyword when it is far enough away, or repeats the opening sign right after it
						if (j - i > 2) {
							matched = true;
						} else if (str.equals(sign) && j - i == 1) {
							matched = true;
						}
						break;
					}

					if (matched && j + 1 - i > 2) {
						list.add(orgAdUrl.substring(i, j + 1));
						break;
					}
				}
			}
		}

		int k = 0;
		while (list.size() > k) {
			// Drops entries shorter than three characters or containing *, ^ or a backslash; k
			// advances only when an entry stays, since a removal shifts the next entry into k.
			if (((String) list.get(k)).length() >= 3 && !StringsKt.contains((CharSequence) list.get(k), "*", false)
					&& !StringsKt.contains((CharSequence) list.get(k), "^", false) && !StringsKt.contains((CharSequence) list.get(k), "\\", false)) {
				k++;
				continue;
			}
			list.remove(k);
		}

		return (ArrayList<String>) list;
	}

	@Nullable
	public static String encodeUrlRule(@NotNull String orgAdUrl) {
		String str = StringUtilsKt.substringBefore(orgAdUrl, ".");
		if (str == null) {
			String fallback = StringUtilsKt.substringBefore(orgAdUrl, "^");
			if (fallback == null) {
				return null;
			}

			str = fallback;
		}

		String rest;
		StringBuilder builder;
		if (StringsKt.startsWith(str, "||", false)) {
			rest = str.substring(2);
			builder = new StringBuilder();
			builder.append(21);
		} else {
			if (StringsKt.startsWith(str, "|", false)) {
				str = str.substring(1);
			}

			if (!StringsKt.startsWith(str, "http://", false) && !StringsKt.startsWith(str, "|http://", false)) {
				if (!StringsKt.startsWith(str, "https://", false) && !StringsKt.startsWith(str, "|https://", false)) {
					return null;
				}

				rest = str.substring(8);
				builder = new StringBuilder();
				builder.append(22);
			} else {
				rest = str.substring(7);
				builder = new StringBuilder();
				builder.append(23);
			}
		}

		// The remaining text must have at least two characters and no * or ^, which also keeps
		// encodeRule's reads two from the end in range.
		if (rest.length() < 2 || StringsKt.contains(rest, "*", false) || StringsKt.contains(rest, "^", false)) {
			return null;
		} else {
			builder.append(encodeRule(rest));
			return builder.toString();
		}
	}

	/**
	 * Lengths 10 to 99 become their decimal text and longer ones are capped at 99; shorter ones go
	 * through UtilityAdapter.appendInt with a 0.
	 */
	public static String encodeLength(String str) {
		int length = str.length();
		if (length < 10) {
			return UtilityAdapter.appendInt(length, "0");
		} else if (length > 99) {
			return "99";
		} else {
			return String.valueOf(length);
		}
	}

	@NotNull
	public static String encodeRule(@NotNull String orgAdUrl) {
		StringBuilder builder = new StringBuilder();
		builder.append(encodeLength(orgAdUrl));
		builder.append(encodeChar(orgAdUrl.substring(orgAdUrl.length() - 1)));
		builder.append(encodeChar(orgAdUrl.substring(orgAdUrl.length() - 2, orgAdUrl.length() - 1)));


		int mid = orgAdUrl.length() / 2;
		builder.append(encodeChar(orgAdUrl.substring(mid, mid + 1)));

		if (mid == 0) {
			builder.append(encodeChar(orgAdUrl.substring(mid, mid + 1)));
		} else {
			builder.append(encodeChar(orgAdUrl.substring(mid - 1, mid)));
		}

		if (mid == orgAdUrl.length() - 1) {
			builder.append(encodeChar(orgAdUrl.substring(orgAdUrl.length() - 2, orgAdUrl.length() - 1)));
		} else {
			builder.append(encodeChar(orgAdUrl.substring(mid + 1, mid + 2)));
		}

		return builder.toString();
	}

	// two-digit code for a single character; anything unmapped becomes "43"
	public static String encodeChar(String str) {
		String code;
		// A one-character string's hashCode equals its char value, so each case is that
		// character's code, and the equals check rejects longer strings with the same hash; k
		// gives 20 and = gives 42.
		switch (str.hashCode()) {
			case 33:
				code = str.equals("!") ? "39" : "43";
				break;
			case 38:
				code = str.equals("&") ? "40" : "43";
				break;
			case 43:
				code = str.equals("+") ? "36" : "43";
				break;
			case 45:
				code = str.equals("-") ? "37" : "43";
				break;
			case 48:
				code = str.equals("0") ? "0" + str : "43";
				break;
			case 49:
				code = str.equals("1") ? "0" + str : "43";
				break;
			case 50:
				code = str.equals("2") ? "0" + str : "43";
				break;
			case 51:
				code = str.equals("3") ? "0" + str : "43";
				break;
			case 52:
				code = str.equals("4") ? "0" + str : "43";
				break;
			case 53:
				code = str.equals("5") ? "0" + str : "43";
				break;
			case 55:
				code = str.equals("7") ? "0" + str : "43";
				break;
			case 56:
				code = str.equals("8") ? "0" + str : "43";
				break;
			case 57:
				code = str.equals("9") ? "0" + str : "43";
				break;
			case 58:
				code = str.equals(":") ? "38" : "43";
				break;
			case 61:
				code = str.equals("=") ? "42" : "43";
				break;
			case 95:
				code = str.equals("_") ? "41" : "43";
				break;
			case 97:
				code = str.equals("a") ? "10" : "43";
				break;
			case 98:
				code = str.equals("b") ? "11" : "43";
				break;
			case 99:
				code = str.equals("c") ? "12" : "43";
				break;
			case 100:
				code = str.equals("d") ? "13" : "43";
				break;
			case 101:
				code = str.equals("e") ? "14" : "43";
				break;
			case 102:
				code = str.equals("f") ? "15" : "43";
				break;
			case 103:
				code = str.equals("g") ? "16" : "43";
				break;
			case 104:
				code = str.equals("h") ? "17" : "43";
				break;
			case 105:
				code = str.equals("i") ? "18" : "43";
				break;
			case 106:
				code = str.equals("j") ? "19" : "43";
				break;
			case 107:
				code = str.equals("k") ? "20" : "43";
				break;
			case 108:
				code = str.equals("l") ? "21" : "43";
				break;
			case 109:
				code = str.equals("m") ? "22" : "43";
				break;
			case 110:
				code = str.equals("n") ? "23" : "43";
				break;
			case 111:
				code = str.equals("o") ? "24" : "43";
				break;
			case 112:
				code = str.equals("p") ? "25" : "43";
				break;
			case 113:
				code = str.equals("q") ? "26" : "43";
				break;
			case 114:
				code = str.equals("r") ? "27" : "43";
				break;
			case 115:
				code = str.equals("s") ? "28" : "43";
				break;
			case 116:
				code = str.equals("t") ? "29" : "43";
				break;
			case 117:
				code = str.equals("u") ? "30" : "43";
				break;
			case 118:
				code = str.equals("v") ? "31" : "43";
				break;
			case 119:
				code = str.equals("w") ? "32" : "43";
				break;
			case 120:
				code = str.equals("x") ? "33" : "43";
				break;
			case 121:
				code = str.equals("y") ? "34" : "43";
				break;
			case 122:
				code = str.equals("z") ? "35" : "43";
				break;
			default:
				code = "43";
		}

		return code;
	}

	public static long encodeLong(@NotNull String orgAdUrl) {
		// Packs 11, then 00 for exactly two dot parts or 01 otherwise, the lengths of parts 0 and
		// 1, and the codes of part 0's first, middle and last characters and part 1's last
		// character. With a single part, part 0's length fills the missing slots. For
		// abcdefghij.klmnopqrst the result is 1100101010151929.
		StringBuilder builder = new StringBuilder("11");
		List<String> parts = StringsKt.split(orgAdUrl, new String[]{"."}, false, 0);
		if (parts.size() == 2) {
			builder.append("00");
		} else {
			builder.append("01");
		}

		builder.append(encodeLength(parts.get(0)));
		if (parts.size() > 1) {
			builder.append(encodeLength(parts.get(1)));
		} else {
			builder.append(encodeLength(parts.get(0)));
		}

		builder.append(encodeChar(parts.get(0).substring(0, 1)));
		int mid = parts.get(0).length() / 2;
		builder.append(encodeChar(parts.get(0).substring(mid, mid + 1)));
		builder.append(encodeChar(parts.get(0).substring(parts.get(0).length() - 1, parts.get(0).length())));
		if (parts.size() > 1) {
			builder.append(encodeChar(parts.get(1).substring(parts.get(1).length() - 1, parts.get(1).length())));
		} else {
			builder.append(encodeLength(parts.get(0)));
		}

		return Long.parseLong(builder.toString());
	}
}
