package app.jian.parse;

import app.renroto.ScriptUtils;

import cn.nr19.jian.exception.TokenException;
import cn.nr19.jian.token.EToken;
import cn.nr19.jian.token.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Lexer {

   public int pos;
   @NotNull
   public String source = "";

   public final Token readBlockToken(Token token) throws TokenException {
      
      if(peekChar() != null) {
         if(peekChar().charValue() == 61) {
            ++pos;
            return new Token(EToken.sspd, "<=", pos);
         }
      }
      
      for (String tag : CollectionsKt.listOf("简","e2","js","布局","jian","e3","ex"))  {
         if(StringsKt.indexOf((CharSequence)source,tag + ">",pos,true) != pos)continue;
         String closeTag = "</" + tag + ">";
         int close_pos = StringsKt.indexOf(source,closeTag,pos,false);
         
         if (close_pos != 1){
            // a closing tag preceded by an odd number of backslashes is escaped, so look for the next one
            scan:
            while (close_pos != -1 && source.charAt(close_pos - 1) == '\\') {
               int j = 1;
               while (true) {
                  int i = close_pos - j - 1;
                  try {
                     if (source.charAt(i) == '\\') {
                        j++;
                        continue;
                     }
                  } catch (Exception ignored) {}
                  if (j % 2 == 0) {
                     break scan;
                  }
                  close_pos++;
                  close_pos = StringsKt.indexOf(source,closeTag,close_pos,false);
                  break;
               }
            }
         }
         if(close_pos==-1) throw TokenException.Companion.withSemicolon(pos,"找不到闭合符号");
         EToken tkType;
         switch (tag){
            case "e2":
               tkType = EToken.e2;
               break;
            case "布局":
               tkType = EToken.layout;
               break;
            case "js":
               tkType = EToken.js;
               break;
            case "ex":
               tkType = EToken.ex;
               break;
            default:
               tkType = EToken.j2;
         }
         Token tk = new Token(tkType,source.substring(tag.concat(">").length() + pos,close_pos),pos);
         pos = close_pos + ("</"+tag+">").length();
         return tk;
      }
      return token;
   }

   @Nullable
   public final Token nextToken() {
      try {
         if (pos >= (source).length()) return (Token)null;
         try {
            char c = (source).charAt(pos);
            int old = pos;
            pos = old + 1;
            switch (c) {
               case '\n': case '\u000b':
               case '\r': {
                  Token lineToken = new Token(EToken.PN, c, pos);
                  // consecutive line breaks form a single token
                  for (Character next = peekChar(); next != null && (next.charValue() == '\n'
                        || next.charValue() == '\u000b' || next.charValue() == '\r'); next = peekChar()) {
                     pos++;
                     lineToken.setText(lineToken.getText() + next.charValue());
                  }
                  return lineToken;
               }
               case ' ':
               case '\t':
                  return nextToken();
               case '!':
                  return readBang();
               case '"': {
                  int closeQuote = ScriptUtils.indexOfUnescaped(source, c, pos);
                  if (closeQuote == -1)
                     throw TokenException.Companion.withSemicolon(pos,"找不到闭合的引号");
                  Token strToken = new Token(EToken.Str,ScriptUtils.unescape(source.substring(pos,closeQuote)),pos);
                  pos = closeQuote+1;
                  return strToken;
               }
               case '%':
                  return (new Token(EToken.ysf, c, pos));
               case '&':
                  Character ch2 = peekChar();
                  if (ch2 != null && ch2.charValue() == c) {
                     pos++;
                     return (new Token(EToken.qie, c, pos));
                  } else
                     throw TokenException.Companion.invalidCharacter(c, pos);
               case '\'':
                  int IndexOfUnescaped = ScriptUtils.indexOfUnescaped(source,c, pos);
                  if(IndexOfUnescaped == -1)
                     throw TokenException.Companion.withSemicolon(pos,"找不到闭合的引号");
                  Token token = new Token(EToken.j2,source.substring(pos,IndexOfUnescaped),pos);
                  pos = IndexOfUnescaped+1;
                  return token;
               case '“':
                  char[] _temps = "”".toCharArray();
                  int IndexOfUnescapeds = ScriptUtils.indexOfUnescaped(source,_temps[0], pos);
                  if(IndexOfUnescapeds == -1)
                     throw TokenException.Companion.withSemicolon(pos,"找不到闭合的引号");
                  Token token2 = new Token(EToken.Str,ScriptUtils.unescape(source.substring(pos,IndexOfUnescapeds)),pos);
                  pos = IndexOfUnescapeds+1;
                  return token2;
               case '(':
                  return (new Token(EToken.zkh, c, pos));
               case '（':
                  return (new Token(EToken.zkh, "(", pos));
               case ')':
                  return (new Token(EToken.ykh, c, pos));
               case '）':
                  return (new Token(EToken.ykh, ")", pos));
               case '*':
                  Token t42 = new Token(EToken.ysf, c, pos);
                  appendEquals(t42);
                  return t42;
               case '+':
                  Token t4 = new Token(EToken.jia, c, pos);
                  appendEquals(t4);
                  return t4;
               case ',':
               case '，':
                  return (new Token(EToken.douhao, c, pos));
               case '-': {
                  Character ch3 = peekChar();
                  if (ch3 != null && ch3.charValue() == '>') {
                     Token t1 = new Token(EToken.maohao, "->", pos);
                     pos++;
                     return t1;
                  } else if (ch3 != null && ch3.charValue() == '=') {
                     Token t2 = new Token(EToken.ysf2, "-=", pos);
                     pos++;
                     return t2;
                  } else
                  return new Token(EToken.jian, c, pos);
               }
               case '－':
                  return new Token(EToken.jian, "-", pos);
               case '.':
                  Character ch4 = peekChar();
                      if (ch4 != null && ch4.charValue() == '.') {
                        pos++;
                        return new Token(EToken.FOR1, "..", pos);
                     } else if (ch4 != null && ch4.charValue() == '<') {
                        pos++;
                        return new Token(EToken.FOR2, ".<", pos);
                     } else
                         return new Token(EToken.xiaoshudian, c, pos);
               case '/':
                  Character ch5 = peekChar();
                  if (ch5 != null && ch5.charValue() == '=') {
                     pos++;
                     return new Token(EToken.ysf2, "/=", pos);
                  } else if (ch5 != null && ch5.charValue() == '*') {
                     Token ts = (new Token(EToken.zhushi,"", pos));
                     pos += 1;
                     int commentEnd = StringsKt.indexOf(source,"*/",pos,false);
                     if (commentEnd == -1)
                        throw TokenException.Companion.withClosingBrace(pos,"注释无闭包？或无法匹配的代码");
                     ts.setText(source.substring(pos,commentEnd));
                     pos += (commentEnd-pos)+2;
                     return ts;
                  } else if (ch5 != null && ch5.charValue() == c) {
                        pos++;
                        int lineEnd = StringsKt.indexOf(source,"\n",pos,false);
                        int crIndex = StringsKt.indexOf(source,"\r",pos,false);
                         if (crIndex != -1 && (lineEnd == -1 || crIndex < lineEnd)) {
                            lineEnd = crIndex;
                        }
                         if (lineEnd == -1) {
                            lineEnd = (source).length();
                        }
                        String comment = source.substring(pos, lineEnd);
                      pos = lineEnd;
                      return new Token(EToken.zhushi,comment, lineEnd);
                  } else
                     return (new Token(EToken.ysf, c, pos));
               case ':':
                  return (new Token(EToken.maohao, c, pos));
               case '：':
                  return (new Token(EToken.maohao, ":", pos));
               case ';':
                  return (new Token(EToken.PN, c, pos));
               case '<':
                  return readBlockToken(new Token(EToken.shaoyu, c, pos));
               case '=':
                  Character c75 = peekChar();
                  if (c75 != null && c75.charValue() == '=') {
                     pos++;
                     c75 = peekChar();
                     if (c75 != null && c75.charValue() == c) {
                        pos++;
                        return new Token(EToken.sspd, "===", pos);
                     } else
                        return new Token(EToken.sspd, "==", pos);
                  } else
                     return new Token(EToken.dengyu, c, pos);
               case '>':
                  Character c2 = peekChar();
                  if (c2 != null && c2.charValue() == '=') {
                     pos++;
                     return new Token(EToken.sspd, ">=", pos);
                  } else {
                     return new Token(EToken.dayu, c, pos);
                  }
               case '[':
                  return new Token(EToken.zzkh, c, pos);
               case '\\':
                  return new Token(EToken.zy, c, pos);
               case ']':
                  return new Token(EToken.yzkh, c, pos);
               case '_':
                  return extendToken(new Token(EToken.KEY, c, pos));
               case '{':
                  return new Token(EToken.start, "{", pos);
               case '|':
                  Character c9 = peekChar();
                  if (c9 != null && c9.charValue() == c) {
                     pos++;
                     return new Token(EToken.huo, c, pos);
                  } else
                     throw TokenException.Companion.invalidCharacter(c, pos);
               case '}':
                  return new Token(EToken.end, c, pos);
               case '！':
                  return new Token(EToken.sspd, "!", pos);
               case '\u00a0':
                  return nextToken();
               default:
               if (c >= '0' && c <= '9') {
                  return extendToken(new Token(EToken.INT, c, pos));
               }else if(c >= 'A' && c <= 'Z') {
                     return extendToken(new Token(EToken.KEY, c, pos));
               }else if(c >= 'a' && c <= 'z') {
                     return extendToken(new Token(EToken.KEY, c, pos));
               } else if(c <= '\u007f') {
                     throw TokenException.Companion.invalidCharacter(c, pos);
               } else if(c >= '一' && c <= '龥') {
                     return extendToken(new Token(EToken.KEY, c, pos));
               } else{
                     ScriptUtils.logValues("其他",c,(int)c);
                     throw TokenException.Companion.invalidCharacter(c, pos);
                  }
            }
         } catch (StringIndexOutOfBoundsException error) {
            error.printStackTrace();
            ScriptUtils.logValues("end",this.pos,this.source.length());
            return (Token)null;
         }
      } catch (Throwable thrown) {
         throw Lexer.<RuntimeException>sneakyThrow(thrown);
      }
   }
   
   public final void appendEquals(Token token) {
      Character ch = peekChar();
      if(ch != null && ch.charValue() == '=') {
         pos += 1;
         token.setText(token.getText() + '=');
         token.setType(EToken.ysf2);
      }
   }
   public final Token readBang() {
      Character bang = peekChar();
      if(bang != null) {
         if(bang.charValue() == '=') {
            pos++;
            Character equals = peekChar();
            if(equals != null && equals.charValue() == '=') {
               this.pos++;
               return new Token(EToken.sspd, "!==", pos);
            } else
            return new Token(EToken.sspd, "!=", pos);
         }

         if(bang.charValue() == 'i')  {//读到！i，单独处理“!is”
            pos++;
            Character s = peekChar();
            if(s != null && s.charValue() == 's') {
               pos++;
               return new Token(EToken.NIS, "!is", pos);
            } else {
               pos--;
            }
         }
      }
      return new Token(EToken.sspd, "!", pos);
   }

   public final Token appendKeyChar(Token token, char c) throws TokenException {
      if(token.getType() != EToken.KEY)
         throw TokenException.Companion.withClosingBrace(pos, "无法组合成KEY " + token + c);
      String s=String.valueOf(c);
      token.setText(token.getText()+s);
      this.pos++;
      return extendToken(token);
   }
   
   public final Character peekChar() {
      if (pos < (source).length()) {
         return this.source.charAt(pos);
      }
      return null;
   }

   @NotNull
   public final ArrayList<Token> tokenize(@NotNull String script) {
      int isKey;
      source = script;
      pos = 0;

      ArrayList<Token> tokens = new ArrayList<>();
      while (true) {
         Token token = this.nextToken();
         if (token == null) {
            break;
         }

         tokens.add(token);
         isKey = token.getType() == EToken.KEY ? 1 : 0;
         if (isKey != 0) {
            HashMap<String, EToken> set;
            HashMap<Integer,HashMap<String, EToken>> A = ScriptUtils.tokenTableA;
            // 检查表是否为空
            if (A.size() == 0) {
               HashMap<String, EToken> keywords = new HashMap<>();

               keywords.put("真",EToken.TRUE);
               keywords.put("true",EToken.TRUE);
               keywords.put("TRUE",EToken.TRUE);
               keywords.put("假",EToken.FALSE);
               keywords.put("FALSE",EToken.FALSE);
               keywords.put("false",EToken.FALSE);
               keywords.put("变量", EToken.VAR);
               keywords.put("var", EToken.VAR);
               keywords.put("NULL", EToken.NULL);
               keywords.put("空", EToken.NULL);
               keywords.put("返回", EToken.RETURN);
               keywords.put("return",EToken.RETURN);
               keywords.put("跳过",EToken.CONTINUE);
               keywords.put("continue", EToken.CONTINUE);
               keywords.put("跳出循环", EToken.BREAK);
               keywords.put("跳出", EToken.BREAK);
               keywords.put("break", EToken.BREAK);
               keywords.put("则", EToken.start);
               keywords.put("若", EToken.IF);
               keywords.put("如果", EToken.IF);
               keywords.put("if", EToken.IF);
               keywords.put("否则", EToken.ELSE);
               keywords.put("else",EToken.ELSE);
               keywords.put("否则若", EToken.ElseIf);
               keywords.put("否则如果", EToken.ElseIf);
               keywords.put("则如果", EToken.ElseIf);
               keywords.put("则若", EToken.ElseIf);
               keywords.put("elseif", EToken.ElseIf);
               keywords.put("完毕", EToken.end);
               keywords.put("end", EToken.end);
               keywords.put("且", EToken.qie);
               keywords.put("或", EToken.huo);
               keywords.put("是", EToken.IS);
               keywords.put("is", EToken.IS);
               keywords.put("不是", EToken.NIS);
               keywords.put("变量", EToken.VAR);
               keywords.put("var", EToken.VAR);
               keywords.put("循环", EToken.FOR);
               keywords.put("for", EToken.FOR);
               keywords.put("until", EToken.FOR2);
               keywords.put("到",EToken.FOR2);
               keywords.put("判断", EToken.WHEN);
               keywords.put("when",EToken.WHEN);
               keywords.put("功能", EToken.FUN);
               keywords.put("fun", EToken.FUN);
               keywords.put("事件", EToken.EVENT);
               keywords.put("event",EToken.EVENT);
               keywords.put("继承",EToken.IN);
               keywords.put("引用",EToken.IMPORT);
               keywords.put("import",EToken.IMPORT);

               Set<String> keyword = keywords.keySet();
               for (String word : keyword) {
                  if((set = A.get(word.length()))==null)
                     set = new HashMap<>();

                  EToken wordType = keywords.get(word);

                  set.put(word,wordType);
                  A.put(word.length(), set);
               }
            }

            //获取指定长度的集合
            if((set = A.get(token.getText().length())) != null) {
                  EToken eTokenA = set.get(token.getText());
                  if(eTokenA!=null)
                        token.setType(eTokenA);
            }
         }
      }

      return tokens;
   }
   @NotNull
   public final ArrayList<Token> tokenizeLiterals(@NotNull final String script) {
      int isKey;
      this.source = script;
      this.pos = 0;

      ArrayList<Token> tokens = new ArrayList<>();
      while (true) {
         Token token = this.nextToken();
         if (token == null) {
            break;
         }

         tokens.add(token);
         isKey = token.getType() == EToken.KEY ? 1 : 0;
         if (isKey != 0) {
            HashMap<String, EToken> set;
            HashMap<Integer,HashMap<String, EToken>> A = ScriptUtils.tokenTableB;
            // 检查表是否为空
            if (A.size() == 0) {
               HashMap<String, EToken> keywords = new HashMap<>();

               keywords.put("真",EToken.TRUE);
               keywords.put("true",EToken.TRUE);
               keywords.put("TRUE",EToken.TRUE);
               keywords.put("假",EToken.FALSE);
               keywords.put("FALSE",EToken.FALSE);
               keywords.put("false",EToken.FALSE);

               Set<String> keyword = keywords.keySet();
               for (String word : keyword) {
                  if((set = A.get(word.length()))==null)
                     set = new HashMap<>();

                  EToken wordType = keywords.get(word);

                  set.put(word,wordType);
                  A.put(word.length(), set);
               }
            }

            //获取指定长度的集合
            if((set = A.get(token.getText().length())) != null) {
               EToken eTokenA = set.get(token.getText());
               if(eTokenA!=null)
                  token.setType(eTokenA);
            }
         }
      }

      return tokens;
   }
   
   public final Token extendToken(Token token) throws TokenException {
      try {
         char c = (this.source).charAt(pos);
         if(c <= ' '){
            if(!(c == '\n' || c == '\u000B' || c == '\r' || c ==' ' || c == '\t'))
               throw TokenException.Companion.invalidCharacter(c, pos);
         } else if(c <= '/'){
            if(c == '.' && token.getType() == EToken.INT) {
               if(pos + 1 < source.length() && (source.charAt(pos + 1) == '.' || source.charAt(pos + 1) == '<'))
                  return token;
               pos++;
               token.setType(EToken.DOUBLE);
               token.setText(token.getText() + ".");
               Character ch2;
               if((ch2=peekChar())!=null && ch2.charValue() >= '0' && ch2.charValue() <= '9') {
                  pos++;
                  token.setText(token.getText() + ch2);
                  return extendToken(token);
               } else
                  throw TokenException.Companion.withClosingBrace(pos, token.getText() + c);
            }

         } else if(c <= '9'){
            switch (token.getType()) {
               case DOUBLE:
               case KEY:
               case INT:
                  pos++;
                  token.setText(token.getText() + c);
                  return extendToken(token);
               default:
                  throw TokenException.Companion.withClosingBrace(pos, token.getText() + c);
            }

         } else if(c <= '@'){

         }else if(c <= 'Z' || c == '_'){
            return appendKeyChar(token, c);
         } else if(c <= '`'){

         }else if(c <= 'z'){
            return appendKeyChar(token, c);
         } else if(c<= '\u007F'){

         }else if(c >= '一' && c <= '龥') {
            return appendKeyChar(token, c);
         }else {
            switch (c) {
               case '\u00a0':
               case '“':
               case '”':
               case '！':
               case '（':
               case '）':
               case '，':
               case '－':
               case '：':
                  break;
               default:
                  ScriptUtils.logValues("没有的判断",c,(int)c);
            }
         }
         
      } catch (StringIndexOutOfBoundsException ignored) {
      }
      
      return token;
      
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
