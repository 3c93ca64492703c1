// Stand-in for the script language's parser library: splits a script's text into tokens for
// GJavaParser.
package org.syrabex.gjava.austenx.peg.base;

import java.util.ArrayList;

final class GJavaLexer {

  enum Kind {
    IDENTIFIER, INTEGER, DOUBLE, STRING, SYMBOL, END,
    /** A text that is no token; text_ holds the message. It ends the token list. */
    ERROR
  }

  static final class Token {
    final Kind kind_;
    /** As written, except STRING (the value, escapes resolved) and ERROR (the message). */
    final String text_;
    final int line_;
    final int character_;
    /** The character just after the token; no token spans two lines. */
    final int end_;

    Token(Kind kind, String text, int line, int character, int end) {
      kind_ = kind;
      text_ = text;
      line_ = line;
      character_ = character;
      end_ = end;
    }

    boolean is(Kind kind, String text) {
      return kind_ == kind && text_.equals(text);
    }

    String describe() {
      switch (kind_) {
        case END:
          return "the end of the file";
        case STRING:
          return "a string";
        case INTEGER:
        case DOUBLE:
          return "the number " + text_;
        default:
          return "'" + text_ + "'";
      }
    }
  }

  // Longest first, so that "<<=" is not read as "<" "<=".
  private static final String[] SYMBOLS = {
    "<<=", ">>=",
    "&&", "||", "==", "!=", "<=", ">=", "<<", ">>",
    "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=",
    "+", "-", "*", "/", "%", "&", "|", "^", "!", "~", "<", ">", "=",
    "(", ")", "{", "}", ",", ";", ".", ":"
  };

  private final String text_;
  private int index_ = 0;
  private int line_ = 1;
  private int character_ = 1;

  private GJavaLexer(String text) {
    text_ = text;
  }

  /**
   * The whole text at once. A lexical error does not stop the parser straight away: it becomes the
   * last token, so an earlier syntax error is still the one reported.
   */
  static Token[] tokenize(String text) {
    final GJavaLexer lexer = new GJavaLexer(text);
    final ArrayList<Token> tokens = new ArrayList<>();
    Token token;
    do {
      token = lexer.next();
      tokens.add(token);
    } while (token.kind_ != Kind.END && token.kind_ != Kind.ERROR);
    return tokens.toArray(new Token[tokens.size()]);
  }

  private char peek(int offset) {
    final int i = index_ + offset;
    return i < text_.length() ? text_.charAt(i) : '\0';
  }

  private boolean atEnd() {
    return index_ >= text_.length();
  }

  private void advance() {
    final char c = text_.charAt(index_++);
    // "\r\n" is one line break: the "\r" moves to the next line, the "\n" after it does not.
    if (c == '\n' && (index_ < 2 || text_.charAt(index_ - 2) != '\r') || c == '\r') {
      line_++;
      character_ = 1;
    } else if (c != '\n') {
      character_++;
    }
  }

  private Token next() {
    final Token error = skipSpaceAndComments();
    if (error != null) {
      return error;
    }
    final int line = line_;
    final int character = character_;
    if (atEnd()) {
      return new Token(Kind.END, "", line, character, character);
    }
    final int start = index_;
    final char c = peek(0);
    if (Character.isJavaIdentifierStart(c)) {
      while (!atEnd() && Character.isJavaIdentifierPart(peek(0))) {
        advance();
      }
      return new Token(Kind.IDENTIFIER, text_.substring(start, index_), line, character, character_);
    }
    if (c >= '0' && c <= '9') {
      return number(line, character);
    }
    if (c == '"') {
      return string(line, character);
    }
    for (String symbol : SYMBOLS) {
      if (text_.startsWith(symbol, index_)) {
        for (int i = 0; i < symbol.length(); i++) {
          advance();
        }
        return new Token(Kind.SYMBOL, symbol, line, character, character_);
      }
    }
    return new Token(Kind.ERROR, "unexpected character '" + c + "'", line, character, character);
  }

  private Token skipSpaceAndComments() {
    while (!atEnd()) {
      final char c = peek(0);
      if (Character.isWhitespace(c)) {
        advance();
      } else if (c == '/' && peek(1) == '/') {
        while (!atEnd() && peek(0) != '\n' && peek(0) != '\r') {
          advance();
        }
      } else if (c == '/' && peek(1) == '*') {
        final int line = line_;
        final int character = character_;
        advance();
        advance();
        while (!(peek(0) == '*' && peek(1) == '/')) {
          if (atEnd()) {
            return new Token(Kind.ERROR, "comment is not closed", line, character, character);
          }
          advance();
        }
        advance();
        advance();
      } else {
        break;
      }
    }
    return null;
  }

  private static boolean isDigit(char c) {
    return c >= '0' && c <= '9';
  }

  private Token number(int line, int character) {
    final int start = index_;
    boolean isDouble = false;
    while (isDigit(peek(0))) {
      advance();
    }
    // A dot only belongs to the number when a digit follows, as in "2.5".
    if (peek(0) == '.' && isDigit(peek(1))) {
      isDouble = true;
      advance();
      while (isDigit(peek(0))) {
        advance();
      }
    }
    if (peek(0) == 'e' || peek(0) == 'E') {
      final int signLength = (peek(1) == '+' || peek(1) == '-') ? 1 : 0;
      if (isDigit(peek(1 + signLength))) {
        isDouble = true;
        advance();
        if (signLength == 1) {
          advance();
        }
        while (isDigit(peek(0))) {
          advance();
        }
      }
    }
    if (Character.isJavaIdentifierPart(peek(0))) {
      return new Token(Kind.ERROR, "malformed number", line, character, character);
    }
    return new Token(isDouble ? Kind.DOUBLE : Kind.INTEGER, text_.substring(start, index_), line, character, character_);
  }

  private Token string(int line, int character) {
    final StringBuilder value = new StringBuilder();
    advance();
    while (true) {
      if (atEnd() || peek(0) == '\n' || peek(0) == '\r') {
        return new Token(Kind.ERROR, "string is not closed", line, character, character);
      }
      final char c = peek(0);
      if (c == '"') {
        advance();
        return new Token(Kind.STRING, value.toString(), line, character, character_);
      }
      if (c != '\\') {
        value.append(c);
        advance();
        continue;
      }
      final int escapeLine = line_;
      final int escapeCharacter = character_;
      advance();
      final char e = peek(0);
      final int plain = "btnfr\"'\\".indexOf(e);
      if (plain >= 0) {
        value.append("\b\t\n\f\r\"'\\".charAt(plain));
        advance();
      } else if (e == 'u' && isHex(1) && isHex(2) && isHex(3) && isHex(4)) {
        value.append((char) Integer.parseInt(text_.substring(index_ + 1, index_ + 5), 16));
        for (int i = 0; i < 5; i++) {
          advance();
        }
      } else {
        return new Token(Kind.ERROR, "unknown escape in string", escapeLine, escapeCharacter, escapeCharacter);
      }
    }
  }

  private boolean isHex(int offset) {
    return Character.digit(peek(offset), 16) >= 0;
  }
}
