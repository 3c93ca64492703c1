// Stand-in for the script language's parser library: a hand-written recursive descent parser that
// reads a whole script and drives a JFilePatternPeer.
package org.syrabex.gjava.austenx.peg.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

import org.syrabex.gjava.austenx.peg.base.GJavaLexer.Kind;
import org.syrabex.gjava.austenx.peg.base.GJavaLexer.Token;

/**
 * Parsing turns the text into writers (closures that drive the peers) and runs them only once the
 * whole text is read, so on a syntax error the peers see nothing and only the error receiver hears
 * of it. Writers are also what lets a binary operation reach its peer before its left operand,
 * though the parser reads the operand first.
 */
public final class GJavaParser {

  /** Words that never name a variable, type, block or function. */
  private static final HashSet<String> RESERVED = new HashSet<>(Arrays.asList(
      "import", "when", "block", "constructor", "if", "else", "repeat", "while", "forever", "break",
      "new", "this", "true", "false", "promise", "broadcast", "broadcastAndWait", "netBroadcast",
      "goToScene", "waitUntil", "waitWhile", "pause", "yield", "deleteClone"));

  // Ordered, so that the error for an unknown event lists them in a sensible order.
  private static final LinkedHashMap<String, JStatementPeer.EventType> EVENTS = new LinkedHashMap<>();
  static {
    EVENTS.put("flag", JStatementPeer.EventType.FLAG);
    EVENTS.put("message", JStatementPeer.EventType.MESSAGE);
    EVENTS.put("key", JStatementPeer.EventType.KEY);
    EVENTS.put("backdrop", JStatementPeer.EventType.BACKDROP);
    EVENTS.put("timer", JStatementPeer.EventType.TIMER);
    EVENTS.put("loudness", JStatementPeer.EventType.LOUDNESS);
    EVENTS.put("clicked", JStatementPeer.EventType.CLICKED);
    EVENTS.put("cloneStart", JStatementPeer.EventType.CLONE_START);
    EVENTS.put("sceneStart", JStatementPeer.EventType.SCENE_START);
    EVENTS.put("serverStarted", JStatementPeer.EventType.SERVER_STARTED);
    EVENTS.put("serverFailed", JStatementPeer.EventType.SERVER_FAILED);
    EVENTS.put("serverLost", JStatementPeer.EventType.SERVER_LOST);
    EVENTS.put("clientStarted", JStatementPeer.EventType.CLIENT_STARTED);
    EVENTS.put("clientFailed", JStatementPeer.EventType.CLIENT_FAILED);
    EVENTS.put("clientFound", JStatementPeer.EventType.CLIENT_FOUND);
    EVENTS.put("clientLost", JStatementPeer.EventType.CLIENT_LOST);
  }

  /** Binary operators, loosest first. */
  private static final String[][] BINARY_LEVELS = {
    {"||"}, {"&&"}, {"|"}, {"^"}, {"&"}, {"==", "!="}, {"<", "<=", ">", ">="}, {"<<", ">>"},
    {"+", "-"}, {"*", "/", "%"}
  };

  private static final String[] ASSIGNMENTS = {
    "=", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<=", ">>="
  };

  private static final String[] UNARY = {"-", "!", "~"};

  /** A parsed expression; reference_ is set only when it may stand left of an assignment. */
  private static final class Expression {
    final Token start_;
    final Consumer<JExpressionPeer.Indirect> writer_;
    final Consumer<VariableReferencePeer.Indirect> reference_;

    Expression(Token start, Consumer<JExpressionPeer.Indirect> writer, Consumer<VariableReferencePeer.Indirect> reference) {
      start_ = start;
      writer_ = writer;
      reference_ = reference;
    }
  }

  private static final class SyntaxError extends Exception {
    final int line_;
    final int character_;

    SyntaxError(Token at, String message) {
      this(at.line_, at.character_, message);
    }

    SyntaxError(int line, int character, String message) {
      super(message);
      line_ = line;
      character_ = character;
    }
  }

  private final Token[] tokens_;
  private int position_ = 0;

  private GJavaParser(Token[] tokens) {
    tokens_ = tokens;
  }

  /**
   * Parses a whole script and, when it has no syntax error, drives file and returns true. Otherwise
   * it reports the first syntax error to errors, leaves file untouched and returns false.
   */
  public static boolean parse(String text, JFilePatternPeer file, SyntaxErrorReceiverI errors) {
    final GJavaParser parser = new GJavaParser(GJavaLexer.tokenize(text));
    final List<Consumer<JFilePatternPeer>> imports = new ArrayList<>();
    final List<Consumer<JStatementPeer.Indirect>> items = new ArrayList<>();
    try {
      parser.parseFile(imports, items);
    } catch (SyntaxError e) {
      errors.syntaxError(e.line_, e.character_, e.getMessage());
      return false;
    }
    for (Consumer<JFilePatternPeer> anImport : imports) {
      anImport.accept(file);
    }
    writeAll(items, file.getJStatementForStatements());
    file.end();
    return true;
  }

  private static void writeAll(List<Consumer<JStatementPeer.Indirect>> statements, JStatementPeer.Indirect list) {
    for (Consumer<JStatementPeer.Indirect> statement : statements) {
      statement.accept(list);
    }
  }

  private static boolean contains(String[] symbols, Token token) {
    return token.kind_ == Kind.SYMBOL && Arrays.asList(symbols).contains(token.text_);
  }

  private static boolean isName(Token token) {
    return token.kind_ == Kind.IDENTIFIER && !RESERVED.contains(token.text_);
  }

  // ---- tokens

  /** Reaching the token of a lexical error reports that error. */
  private Token current() throws SyntaxError {
    final Token token = tokens_[position_];
    if (token.kind_ == Kind.ERROR) {
      throw new SyntaxError(token, token.text_);
    }
    return token;
  }

  /** Lookahead without reporting; the list ends in END or ERROR, which match nothing. */
  private Token ahead(int offset) {
    return tokens_[Math.min(position_ + offset, tokens_.length - 1)];
  }

  private Token take() throws SyntaxError {
    final Token token = current();
    if (token.kind_ != Kind.END) {
      position_++;
    }
    return token;
  }

  private boolean isSymbol(String symbol) throws SyntaxError {
    return current().is(Kind.SYMBOL, symbol);
  }

  private boolean isWord(String word) throws SyntaxError {
    return current().is(Kind.IDENTIFIER, word);
  }

  private boolean takeSymbol(String symbol) throws SyntaxError {
    if (isSymbol(symbol)) {
      position_++;
      return true;
    }
    return false;
  }

  private SyntaxError expected(String what) throws SyntaxError {
    final Token token = current();
    return new SyntaxError(token, "expected " + what + " but found " + token.describe());
  }

  private Token expectSymbol(String symbol) throws SyntaxError {
    if (!isSymbol(symbol)) {
      throw expected("'" + symbol + "'");
    }
    return take();
  }

  /** A missing ';' is reported just after the token it should follow, as Java compilers do. */
  private void expectSemicolon() throws SyntaxError {
    if (!takeSymbol(";")) {
      final Token previous = tokens_[position_ - 1];
      throw new SyntaxError(previous.line_, previous.end_, "expected ';' after " + previous.describe());
    }
  }

  private Token expectName(String what) throws SyntaxError {
    final Token token = current();
    if (token.kind_ != Kind.IDENTIFIER) {
      throw expected(what);
    }
    if (RESERVED.contains(token.text_)) {
      throw new SyntaxError(token, "expected " + what + " but found the reserved word '" + token.text_ + "'");
    }
    return take();
  }

  private Token expectString(String what) throws SyntaxError {
    if (current().kind_ != Kind.STRING) {
      throw expected(what);
    }
    return take();
  }

  // ---- file level

  private void parseFile(List<Consumer<JFilePatternPeer>> imports, List<Consumer<JStatementPeer.Indirect>> items)
      throws SyntaxError {
    while (isWord("import")) {
      imports.add(parseImport());
    }
    while (current().kind_ != Kind.END) {
      items.add(parseFileItem());
    }
  }

  /** import "file.txt" as name; */
  private Consumer<JFilePatternPeer> parseImport() throws SyntaxError {
    take();
    final Token file = expectString("the file name in quotes");
    if (!isWord("as")) {
      throw expected("'as'");
    }
    take();
    final Token namespace = expectName("a name for the import");
    expectSemicolon();
    return peer -> peer.addJImportForImports(namespace.text_, file.text_, file.line_, file.character_);
  }

  private Consumer<JStatementPeer.Indirect> parseFileItem() throws SyntaxError {
    final Token start = current();
    if (isWord("when")) {
      return parseEvent();
    }
    if (isWord("block") || isWord("turbo") && ahead(1).is(Kind.IDENTIFIER, "block")) {
      return parseBlockDefinition();
    }
    if (isWord("constructor")) {
      return parseConstructor();
    }
    if (isName(start) && ahead(1).kind_ == Kind.IDENTIFIER) {
      return parseVariableDefinition();
    }
    // Any other statement at file level is a root-level statement; the compiler decides whether
    // it can run while compiling.
    return parseStatement();
  }

  /** type name; or type name = value; */
  private Consumer<JStatementPeer.Indirect> parseVariableDefinition() throws SyntaxError {
    final Token type = expectName("a type");
    final Token name = expectName("a variable name");
    final Expression value = takeSymbol("=") ? parseExpression() : null;
    if (value == null && !isSymbol(";")) {
      throw expected("'=' or ';'");
    }
    expectSemicolon();
    return list -> {
      final JStatementPeer.VariableDefinitionPatternPeer peer = list.createVariableDefinition(
          type.text_, type.line_, type.character_, name.text_, name.line_, name.character_);
      if (value != null) {
        value.writer_.accept(peer.getJExpressionForInitialValue());
      }
      peer.end();
    };
  }

  /** when event { ... }, when event("name") { ... } or when event(value) { ... } */
  private Consumer<JStatementPeer.Indirect> parseEvent() throws SyntaxError {
    final Token start = take();
    final Token event = current();
    final JStatementPeer.EventType type = (event.kind_ == Kind.IDENTIFIER) ? EVENTS.get(event.text_) : null;
    if (type == null) {
      throw expected("an event (" + String.join(", ", EVENTS.keySet()) + ")");
    }
    take();
    String name = null;
    Expression value = null;
    switch (type) {
      case MESSAGE:
      case KEY:
      case BACKDROP:
      case SCENE_START:
        expectSymbol("(");
        name = expectString("the " + event.text_ + " name in quotes").text_;
        expectSymbol(")");
        break;
      case TIMER:
      case LOUDNESS:
        value = parseCondition();
        break;
      default:
        break;
    }
    final String nameFinal = name;
    final Expression valueFinal = value;
    final List<Consumer<JStatementPeer.Indirect>> body = parseBody();
    return list -> {
      final JStatementPeer.EventPatternPeer peer = list.createEvent(type, nameFinal, start.line_, start.character_);
      if (valueFinal != null) {
        valueFinal.writer_.accept(peer.getJExpressionForValue());
      }
      writeAll(body, peer.getJStatementForBody());
      peer.end();
    };
  }

  /** [turbo] block name(parameters) { ... } */
  private Consumer<JStatementPeer.Indirect> parseBlockDefinition() throws SyntaxError {
    final Token start = take();
    final boolean turbo = start.text_.equals("turbo");
    if (turbo) {
      take();
    }
    final Token name = expectName("a block name");
    final List<Consumer<JStatementPeer.BlockDefinitionPatternPeer>> parameters = parseParameters();
    final List<Consumer<JStatementPeer.Indirect>> body = parseBody();
    return list -> writeDefinition(list.createBlockDefinition(name.text_, turbo, start.line_, start.character_),
        parameters, body);
  }

  /** constructor(parameters) { ... } */
  private Consumer<JStatementPeer.Indirect> parseConstructor() throws SyntaxError {
    final Token start = take();
    final List<Consumer<JStatementPeer.BlockDefinitionPatternPeer>> parameters = parseParameters();
    final List<Consumer<JStatementPeer.Indirect>> body = parseBody();
    return list -> writeDefinition(list.createConstructor(start.line_, start.character_), parameters, body);
  }

  private static void writeDefinition(JStatementPeer.BlockDefinitionPatternPeer peer,
      List<Consumer<JStatementPeer.BlockDefinitionPatternPeer>> parameters,
      List<Consumer<JStatementPeer.Indirect>> body) {
    for (Consumer<JStatementPeer.BlockDefinitionPatternPeer> parameter : parameters) {
      parameter.accept(peer);
    }
    writeAll(body, peer.getJStatementForBody());
    peer.end();
  }

  /** (type name [= default], ...) */
  private List<Consumer<JStatementPeer.BlockDefinitionPatternPeer>> parseParameters() throws SyntaxError {
    expectSymbol("(");
    final List<Consumer<JStatementPeer.BlockDefinitionPatternPeer>> parameters = new ArrayList<>();
    if (takeSymbol(")")) {
      return parameters;
    }
    do {
      final Token type = expectName("a parameter type");
      final Token name = expectName("a parameter name");
      final Expression defaultValue = takeSymbol("=") ? parseExpression() : null;
      parameters.add(definition -> {
        final BlockParameterDefPatternPeer peer = definition.addBlockParameterDefForParameters(
            type.text_, type.line_, type.character_, name.text_, name.line_, name.character_);
        if (defaultValue != null) {
          defaultValue.writer_.accept(peer.getJExpressionForDefaultValue());
        }
        peer.end();
      });
    } while (takeSymbol(","));
    if (!takeSymbol(")")) {
      throw expected("',' or ')'");
    }
    return parameters;
  }

  // ---- statements

  /** Bodies always have braces; "else if" is the only shorthand. */
  private List<Consumer<JStatementPeer.Indirect>> parseBody() throws SyntaxError {
    expectSymbol("{");
    final List<Consumer<JStatementPeer.Indirect>> statements = new ArrayList<>();
    while (!takeSymbol("}")) {
      if (current().kind_ == Kind.END) {
        throw expected("'}'");
      }
      statements.add(parseStatement());
    }
    return statements;
  }

  /** ( expression ) after if, repeat, while, waitUntil, waitWhile, timer and loudness. */
  private Expression parseCondition() throws SyntaxError {
    expectSymbol("(");
    final Expression expression = parseExpression();
    expectSymbol(")");
    return expression;
  }

  private Consumer<JStatementPeer.Indirect> parseStatement() throws SyntaxError {
    final Token start = current();
    if (start.kind_ == Kind.IDENTIFIER) {
      final int line = start.line_;
      final int character = start.character_;
      switch (start.text_) {
        case "if":
          return parseIf();
        case "repeat": {
          take();
          final Expression count = parseCondition();
          final List<Consumer<JStatementPeer.Indirect>> body = parseBody();
          return list -> {
            final JStatementPeer.RepeatPatternPeer peer = list.createRepeat(line, character);
            count.writer_.accept(peer.getJExpressionForCount());
            writeAll(body, peer.getJStatementForBody());
            peer.end();
          };
        }
        case "while": {
          take();
          final Expression condition = parseCondition();
          final List<Consumer<JStatementPeer.Indirect>> body = parseBody();
          return list -> {
            final JStatementPeer.WhilePatternPeer peer = list.createWhile(line, character);
            condition.writer_.accept(peer.getJExpressionForCondition());
            writeAll(body, peer.getJStatementForBody());
            peer.end();
          };
        }
        case "forever": {
          take();
          final List<Consumer<JStatementPeer.Indirect>> body = parseBody();
          return list -> writeAll(body, list.createForever(line, character));
        }
        case "waitUntil":
        case "waitWhile": {
          take();
          final Expression condition = parseCondition();
          expectSemicolon();
          final boolean until = start.text_.equals("waitUntil");
          return list -> condition.writer_.accept(
              until ? list.createWaitUntil(line, character) : list.createWaitWhile(line, character));
        }
        case "promise":
          return parsePromise();
        case "broadcast":
        case "broadcastAndWait":
        case "netBroadcast":
        case "goToScene": {
          take();
          expectSymbol("(");
          final String name = expectString(start.text_.equals("goToScene")
              ? "the scene name in quotes" : "the message name in quotes").text_;
          expectSymbol(")");
          expectSemicolon();
          switch (start.text_) {
            case "broadcast":
              return list -> list.createBroadcast(name, false, line, character);
            case "broadcastAndWait":
              return list -> list.createBroadcast(name, true, line, character);
            case "netBroadcast":
              return list -> list.createNetBroadcast(name, line, character);
            default:
              return list -> list.createGoToScene(name, line, character);
          }
        }
        case "pause":
        case "break":
        case "yield":
        case "deleteClone": {
          take();
          expectSemicolon();
          switch (start.text_) {
            case "pause":
              return list -> list.createPause(line, character);
            case "break":
              return list -> list.createBreak(line, character);
            case "yield":
              return list -> list.createYield(line, character);
            default:
              return list -> list.createDeleteClone(line, character);
          }
        }
        case "stop": {
          // Only "stop this/all/others" is the statement; "stop(...)" stays a call.
          final JStatementPeer.StopType type = stopType(ahead(1));
          if (type != null) {
            take();
            take();
            expectSemicolon();
            return list -> list.createStop(type, line, character);
          }
          break;
        }
        case "when":
        case "block":
        case "constructor":
          throw new SyntaxError(start, "'" + start.text_ + "' is only allowed at file level");
        case "import":
          throw new SyntaxError(start, "imports must come before everything else");
        case "else":
          throw new SyntaxError(start, "'else' without 'if'");
        case "turbo":
          if (ahead(1).is(Kind.IDENTIFIER, "block")) {
            throw new SyntaxError(start, "'turbo block' is only allowed at file level");
          }
          break;
        default:
          break;
      }
      if (isName(start) && ahead(1).kind_ == Kind.IDENTIFIER) {
        return parseVariableDefinition();
      }
    }
    final Expression expression = parseExpression();
    expectSemicolon();
    return list -> expression.writer_.accept(list.createExpressionStatement(start.line_, start.character_));
  }

  private static JStatementPeer.StopType stopType(Token token) {
    if (token.kind_ != Kind.IDENTIFIER) {
      return null;
    }
    switch (token.text_) {
      case "this":
        return JStatementPeer.StopType.THIS_SCRIPT;
      case "all":
        return JStatementPeer.StopType.ALL;
      case "others":
        return JStatementPeer.StopType.OTHER_SCRIPTS;
      default:
        return null;
    }
  }

  /** if (condition) { ... } [else { ... } | else if ...] */
  private Consumer<JStatementPeer.Indirect> parseIf() throws SyntaxError {
    final Token start = take();
    final Expression condition = parseCondition();
    final List<Consumer<JStatementPeer.Indirect>> thenBody = parseBody();
    List<Consumer<JStatementPeer.Indirect>> elseBody = null;
    if (isWord("else")) {
      take();
      elseBody = isWord("if") ? List.of(parseIf()) : parseBody();
    }
    final List<Consumer<JStatementPeer.Indirect>> elseFinal = elseBody;
    return list -> {
      final JStatementPeer.IfPatternPeer peer = list.createIf(start.line_, start.character_);
      condition.writer_.accept(peer.getJExpressionForCondition());
      writeAll(thenBody, peer.getJStatementForThen());
      if (elseFinal != null) {
        writeAll(elseFinal, peer.getJStatementForElse());
      }
      peer.end();
    };
  }

  /** promise { ... } [then { ... }] [fail { ... }] */
  private Consumer<JStatementPeer.Indirect> parsePromise() throws SyntaxError {
    final Token start = take();
    final List<Consumer<JStatementPeer.Indirect>> body = parseBody();
    // then and fail are branch words only right after a promise, so elsewhere they still work as
    // names.
    final List<Consumer<JStatementPeer.Indirect>> thenBody = parseBranch("then");
    final List<Consumer<JStatementPeer.Indirect>> failBody = parseBranch("fail");
    return list -> {
      final JStatementPeer.PromisePatternPeer peer = list.createPromise(start.line_, start.character_);
      writeAll(body, peer.getJStatementForBody());
      if (thenBody != null) {
        writeAll(thenBody, peer.getJStatementForThen());
      }
      if (failBody != null) {
        writeAll(failBody, peer.getJStatementForFail());
      }
      peer.end();
    };
  }

  private List<Consumer<JStatementPeer.Indirect>> parseBranch(String word) throws SyntaxError {
    if (!isWord(word)) {
      return null;
    }
    take();
    return parseBody();
  }

  // ---- expressions

  /** Assignments are the loosest and group to the right, as in Java. */
  private Expression parseExpression() throws SyntaxError {
    final Expression target = parseBinary(0);
    final Token operator = current();
    if (!contains(ASSIGNMENTS, operator)) {
      return target;
    }
    if (target.reference_ == null) {
      throw new SyntaxError(target.start_, "only a variable or a member can be assigned to");
    }
    take();
    final Expression value = parseExpression();
    final int line = operator.line_;
    final int character = operator.character_;
    if (operator.text_.equals("=")) {
      return new Expression(target.start_, slot -> {
        final JExpressionPeer.AssignmentPatternPeer peer = slot.createAssignment(line, character);
        target.reference_.accept(peer.getVariableReferenceForTarget());
        value.writer_.accept(peer.getJExpressionForValue());
        peer.end();
      }, null);
    }
    return new Expression(target.start_, slot -> {
      final JExpressionPeer.OpAssignOperationPatternPeer peer =
          slot.createOpAssignOperation(operator.text_, line, character);
      target.reference_.accept(peer.getVariableReferenceForTarget());
      value.writer_.accept(peer.getJExpressionForAdjustment());
      peer.end();
    }, null);
  }

  private Expression parseBinary(int level) throws SyntaxError {
    if (level == BINARY_LEVELS.length) {
      return parseUnary();
    }
    Expression left = parseBinary(level + 1);
    while (contains(BINARY_LEVELS[level], current())) {
      final Token operator = take();
      final Expression leftFinal = left;
      final Expression right = parseBinary(level + 1);
      left = new Expression(left.start_, slot -> {
        final JExpressionPeer.BinaryOperationPatternPeer peer =
            slot.createBinaryOperation(operator.text_, operator.line_, operator.character_);
        leftFinal.writer_.accept(peer.getJExpressionForLeft());
        right.writer_.accept(peer.getJExpressionForRight());
        peer.end();
      }, null);
    }
    return left;
  }

  private Expression parseUnary() throws SyntaxError {
    if (!contains(UNARY, current())) {
      return parsePostfix();
    }
    final Token operator = take();
    final Expression operand = parseUnary();
    return new Expression(operator, slot -> operand.writer_.accept(
        slot.createUnaryOperation(operator.text_, operator.line_, operator.character_)), null);
  }

  /** A primary followed by any number of ".name" and ".name(arguments)". */
  private Expression parsePostfix() throws SyntaxError {
    Expression object = parsePrimary();
    while (takeSymbol(".")) {
      final Token name = expectName("a member name");
      final Expression objectFinal = object;
      if (isSymbol("(")) {
        final Consumer<JExpressionPeer.CallPatternPeer> arguments = parseArguments();
        object = new Expression(object.start_, slot -> {
          final JExpressionPeer.MethodCallPatternPeer peer = slot.createMethodCall(name.text_, name.line_, name.character_);
          objectFinal.writer_.accept(peer.getJExpressionForObject());
          arguments.accept(peer);
          peer.end();
        }, null);
      } else {
        object = new Expression(object.start_,
            slot -> objectFinal.writer_.accept(slot.createMemberAccess(name.text_, name.line_, name.character_)),
            reference -> objectFinal.writer_.accept(reference.createMemberAccess(name.text_, name.line_, name.character_)));
      }
    }
    return object;
  }

  /** (value, ..., name: value, ...): positional ones first. Writes the arguments, not end(). */
  private Consumer<JExpressionPeer.CallPatternPeer> parseArguments() throws SyntaxError {
    expectSymbol("(");
    final List<Consumer<JExpressionPeer.CallPatternPeer>> arguments = new ArrayList<>();
    if (!takeSymbol(")")) {
      boolean named = false;
      do {
        final Token name = current();
        if (isName(name) && ahead(1).is(Kind.SYMBOL, ":")) {
          take();
          take();
          named = true;
          final Expression value = parseExpression();
          arguments.add(call -> value.writer_.accept(
              call.addJExpressionForNamedArguments(name.text_, name.line_, name.character_)));
        } else {
          if (named) {
            throw new SyntaxError(name, "positional arguments must come before named ones");
          }
          final Expression value = parseExpression();
          arguments.add(call -> value.writer_.accept(call.addJExpressionForArguments()));
        }
      } while (takeSymbol(","));
      if (!takeSymbol(")")) {
        throw expected("',' or ')'");
      }
    }
    return call -> {
      for (Consumer<JExpressionPeer.CallPatternPeer> argument : arguments) {
        argument.accept(call);
      }
    };
  }

  private Expression parsePrimary() throws SyntaxError {
    final Token token = current();
    final int line = token.line_;
    final int character = token.character_;
    switch (token.kind_) {
      case INTEGER: {
        take();
        final long value;
        try {
          value = Long.parseLong(token.text_);
        } catch (NumberFormatException e) {
          throw new SyntaxError(token, "integer " + token.text_ + " is too large");
        }
        return new Expression(token, slot -> slot.createInteger(value, line, character), null);
      }
      case DOUBLE: {
        take();
        final double value = Double.parseDouble(token.text_);
        if (Double.isInfinite(value)) {
          throw new SyntaxError(token, "number " + token.text_ + " is too large");
        }
        return new Expression(token, slot -> slot.createDouble(value, line, character), null);
      }
      case STRING:
        take();
        return new Expression(token, slot -> slot.createString(token.text_, line, character), null);
      case SYMBOL:
        if (takeSymbol("(")) {
          final Expression inner = parseExpression();
          expectSymbol(")");
          return new Expression(token, slot -> inner.writer_.accept(slot.createParenthesised(line, character)), null);
        }
        break;
      case IDENTIFIER:
        switch (token.text_) {
          case "true":
          case "false": {
            take();
            final boolean value = token.text_.equals("true");
            return new Expression(token, slot -> slot.createBoolean(value, line, character), null);
          }
          case "this":
            take();
            return new Expression(token, slot -> slot.createThis(line, character), null);
          case "new": {
            take();
            final Token sprite = expectName("a sprite name");
            final Consumer<JExpressionPeer.CallPatternPeer> arguments = parseArguments();
            return new Expression(token, slot -> {
              final JExpressionPeer.CallPatternPeer peer = slot.createNew(sprite.text_, line, character);
              arguments.accept(peer);
              peer.end();
            }, null);
          }
          default:
            break;
        }
        if (!isName(token)) {
          break;
        }
        take();
        if (isSymbol("(")) {
          final Consumer<JExpressionPeer.CallPatternPeer> arguments = parseArguments();
          return new Expression(token, slot -> {
            final JExpressionPeer.CallPatternPeer peer = slot.createCall(token.text_, line, character);
            arguments.accept(peer);
            peer.end();
          }, null);
        }
        return new Expression(token, slot -> slot.createVariable(token.text_, line, character),
            reference -> reference.createVariable(token.text_, line, character));
      default:
        break;
    }
    throw expected("an expression");
  }
}
