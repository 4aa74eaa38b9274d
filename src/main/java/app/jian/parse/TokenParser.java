/*
 * Walks a token list with a shared cursor, index, which peek, next and expect all move forward.
 * The tokens list starts empty and must be filled before parsing, and rootNode is created together
 * with the parser. peekToken(true) skips PN tokens by advancing index itself, so even a peek can
 * move the cursor. Errors are TokenExceptions placed at the current token, at the last token, or
 * at position 0 when nothing has been consumed.
 */
package app.jian.parse;

import app.text.StrFormat;

import cn.nr19.jian.exception.TokenException;
import cn.nr19.jian.token.EToken;
import cn.nr19.jian.token.J2Node;
import cn.nr19.jian.token.Token;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TokenParser {
    @NotNull public final ArrayList<Token> tokens = new ArrayList<>();
    @NotNull public final J2Node rootNode = new J2Node();
    public int index;

    @NotNull
    public static Token nextToken(TokenParser parser) throws TokenException {
        // PN tokens are skipped first, so both the returned token and the incremented index refer
        // to the first non-PN token.
        Token token = parser.peekToken(true);
        if (token == null) {
            throw parser.createError("代码不完整");
        } else {
            parser.index += 1;
            return token;
        }
    }

    @NotNull
    public static Token expectToken(TokenParser parser, EToken eToken) throws TokenException {
        return parser.expect(eToken, "语法错误");
    }

    @NotNull
    public final Token nextToken() throws TokenException {
        return nextToken(this);
    }

    @NotNull
    public final Token expectToken(EToken eToken) throws TokenException {
        return expectToken(this, eToken);
    }

    @NotNull
    public final TokenException createError(@NotNull String err) {
        // Nothing has been consumed yet, so there is no token to point at and the error is placed
        // at position 0.
        if(index==0) {
            return TokenException.Companion.withClosingBrace(0, err);
        }

        // Chooses where to report. An empty list gives an empty Token. An index past the end gives
        // the last token, for example 5 tokens with index 5. Otherwise the token at index is used.
        Token et = tokens.size()==0
                ? new Token()
                : (index > tokens.size() - 1
                ? (Token) StrFormat.getFromEnd(tokens, 1)
                : tokens.get(index));

        return TokenException.Companion.atToken(err, et);
    }

    @NotNull
    public final Token expect(@NotNull  EToken eToken, @NotNull String err) throws TokenException {
        Token token = peekToken(true);
        if(token!=null) {
            if(token.getType() != eToken) {
                throw TokenException.Companion.atToken(
                        "应输入 " + eToken + " 而不是 " + token.getType() + "(" + token.getText() + ")",
                        token);
            }
            index ++;
            return token;
        }
        // At end of input with nothing consumed, the error takes the last token's position, or 0
        // for an empty list.
        if (index == 0) {
            throw TokenException.Companion.withClosingBrace(
                    tokens.size()>0?((Token) StrFormat.getFromEnd( tokens , 1)).getPos():0, "奇怪的错误");
        }
        // Otherwise the error points at the token just before the cursor, which is the last one
        // consumed.
        Token et = tokens.get(index-1);
        throw TokenException.Companion.atToken(err, et);
    }

    @Nullable
    public final Token peekToken() {
        return peekToken(true);
    }

    @Nullable
    public final Token peekToken(boolean skipSpacesAndNewLines) {
        int pos = index;

        // Running past the end makes tokens.get throw, and that is turned into null; callers read
        // null as end of input.
        try{
            if (skipSpacesAndNewLines) {
                Token token = tokens.get(pos);
                if (token.getType() == EToken.PN) {
                    // The cursor moves past the PN token for good before the retry, so the skip
                    // remains after the peek returns.
                    ++index;
                    return peekToken(true);
                } else {
                    return token;
                }
            } else {
                return tokens.get(pos);
            }
        }catch (Exception e){
            return null;
        }
    }
}
