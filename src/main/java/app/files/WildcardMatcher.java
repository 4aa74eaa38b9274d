/*
 * Matches input against a pattern of literal text, '*' and '^' by recursion. Each call takes the
 * leading literal run or wildcard off the pattern, consumes the matching input and passes the rest
 * on. startsWith anchors the next token at the start of the remaining input, and '*' clears it so
 * the next literal may be found anywhere. A used-up pattern matches whatever input remains, so an
 * anchored "ab" matches "abc".
 */
package app.files;


import org.jetbrains.annotations.NotNull;

/**
 * 通配符匹配："*" 匹配任意文本，"^" 匹配一个分隔符
 */
public final class WildcardMatcher {
    public static boolean match(@NotNull String input, @NotNull String wildcardString, boolean startsWith) {
        char[] wildcards = "*^".toCharArray();
        char[] patternChars = wildcardString.toCharArray();
        StringBuilder literal = new StringBuilder();
        int index = 0;
        String wildCard;

        // 取出通配串开头的一段：通配符之前的普通文本，或通配符本身
        scan:
        while (true) {
            if (index >= patternChars.length) {
                if (literal.length() == 0) {
                    wildCard = null;
                } else {
                    wildCard = literal.toString();
                }
                break;
            }
            for (char strChar : wildcards) {
                if (patternChars[index] == strChar) {
                    if (literal.length() > 0) {
                        wildCard = literal.toString();
                    } else {
                        wildCard = String.valueOf(strChar);
                    }
                    break scan;
                }
            }
            literal.append(patternChars[index]);
            index++;
        }

        // An empty or fully consumed pattern succeeds without looking at the remaining input.
        if (wildCard == null) {
            return true;
        }

        if (wildCard.equals("*")) {
            // e.g. "*b" against "aab": the '*' is dropped and "b" is searched anywhere, matching
            // at index 2 with the pattern then used up.
            return match(input, wildcardString.substring(1), false);
        }

        if (wildCard.equals("^")) {
            String rest = wildcardString.substring(1);
            // '^' needs at least one input character. When anchored, only the first character may
            // be the separator; otherwise every position is tried in turn.
            if (input.length() >= 1) {
                if (startsWith) {
                    char[] first = input.substring(0, 1).toCharArray();
                    return matchSeparator(first[0], input, rest);
                }
                char[] inputChars = input.toCharArray();
                for (int i = 0; i < inputChars.length; i++) {
                    String tail = new String(inputChars, i, inputChars.length - i);
                    if (matchSeparator(inputChars[i], tail, rest)) {
                        return true;
                    }
                }
                return false;
            }
            return false;
        }

        if (!startsWith) {
            int end;
            // Tries each occurrence of the literal, so an early occurrence that leads to a dead
            // end does not stop a later one from matching.
            for (int found = input.indexOf(wildCard); found != -1; found = input.indexOf(wildCard, end)) {
                end = found + wildCard.length();
                if (match(input.substring(end), wildcardString.substring(wildCard.length()), true)) {
                    return true;
                }
            }
            return false;
        }

        // An anchored literal must be a prefix of the input, and matching continues right after
        // it, still anchored.
        return input.length() >= wildCard.length()
                && input.substring(0, wildCard.length()).equals(wildCard)
                && match(input.substring(wildCard.length()), wildcardString.substring(wildCard.length()), true);
    }

    public static boolean matchSeparator(char separator, @NotNull String input, @NotNull String wildcardString) {
        char[] separators = "/:=+-&?.".toCharArray();
        for (char c : separators) {
            if (c == separator) {
                // "//" 作为一个整体跳过
                if (c == separators[0] && input.length() > 1 && input.substring(1, 2).equals("/")) {
                    return match(input.substring(2), wildcardString, true);
                }
                return match(input.substring(1), wildcardString, true);
            }
        }
        return false;
    }
}
