/*
 * Turns one Scratch 3 block into script text, or fails the block with a reason. The constructor
 * fills one opcode map from three sources: the flat TEMPLATES table, the CHOICES table (where a
 * fixed input or field picks the template), and hand-written translators for variables, random
 * numbers, sensing_of, custom block calls and their parameters. translate looks up the block's
 * opcode and runs its translator. Template translators go through expand, which asks the writer
 * for each named input and converts it to the kind its marker asks for. Every result is a Value
 * that pairs a kind character with its text.
 */
package org.syrabex.glitter.s3import;

import static org.syrabex.glitter.s3import.S3ScriptWriter.ANY;
import static org.syrabex.glitter.s3import.S3ScriptWriter.LITERAL;
import static org.syrabex.glitter.s3import.S3ScriptWriter.NUMBER;
import static org.syrabex.glitter.s3import.S3ScriptWriter.STATEMENT;
import static org.syrabex.glitter.s3import.S3ScriptWriter.TEXT;

import java.util.HashMap;

import org.syrabex.glitter.s3import.S3ScriptWriter.SkipException;
import org.syrabex.glitter.s3import.S3ScriptWriter.Value;
import org.syrabex.glitter.walnut.json.s3.base.S3BlockJSONBlock;

/**
 * Which Scratch block becomes which script text. Only blocks with a counterpart in the built-in
 * library are here; any other opcode is an import error.
 * <p>
 * A template starts with the kind it gives (s statement, h hat, n number, t text, b condition)
 * and a colon. In the rest a marker and an input (or field) name stand for that input: # as a
 * number, % as a whole number, $ as a text, ? as a condition, &amp; as it is, * a substack, ~ a costume or sound name
 * (or any value), ^ a fixed costume or sound name, ! a fixed message name, @ a fixed sprite.
 */
public final class S3CommandManager {
	/**
	 * Only these characters start an input in a template, and only when a name follows right away:
	 * in "(#NUM1 % #NUM2)" the % is followed by a space, and in "while (!(?CONDITION))" the ! is
	 * followed by "(", so both are copied as they are.
	 */
	private static final String MARKERS = "#%$?&*~^!@";

	/**
	 * Flat pairs of opcode and template, read two at a time, so the array must hold an even count.
	 * With "s:goXY(#X, #Y);", each #X and #Y is replaced by that input as a number. Names may hold
	 * digits, so "*SUBSTACK2" in control_if_else names the second substack, not the first followed
	 * by a 2.
	 */
	private static final String[] TEMPLATES = {
		"motion_movesteps", "s:forward(#STEPS);",
		"motion_turnright", "s:turnRight(#DEGREES);",
		"motion_turnleft", "s:turnLeft(#DEGREES);",
		"motion_gotoxy", "s:goXY(#X, #Y);",
		"motion_glidesecstoxy", "s:glideTo(#X, #Y, #SECS);",
		"motion_pointindirection", "s:setHeading(#DIRECTION);",
		"motion_changexby", "s:spriteX += #DX;",
		"motion_setx", "s:spriteX = #X;",
		"motion_changeyby", "s:spriteY += #DY;",
		"motion_sety", "s:spriteY = #Y;",
		"motion_ifonedgebounce", "s:checkEdgeBounce();",
		"motion_xposition", "n:spriteX",
		"motion_yposition", "n:spriteY",
		"motion_direction", "n:direction",
		"looks_sayforsecs", "s:say(&MESSAGE, #SECS);",
		"looks_say", "s:say(&MESSAGE);",
		"looks_thinkforsecs", "s:think(&MESSAGE, #SECS);",
		"looks_think", "s:think(&MESSAGE);",
		"looks_switchcostumeto", "s:setCostume(~COSTUME);",
		"looks_nextcostume", "s:nextCostume();",
		"looks_nextbackdrop", "s:nextBackdrop();",
		"looks_changesizeby", "s:changeSize(#CHANGE);",
		"looks_setsizeto", "s:setSize(#SIZE);",
		"looks_show", "s:show();",
		"looks_hide", "s:hide();",
		"looks_size", "n:size",
		"sound_play", "s:play(^SOUND_MENU);",
		"sound_playuntildone", "s:playAndWait(^SOUND_MENU);",
		"sound_stopallsounds", "s:stopSounds();",
		"sound_setvolumeto", "s:setVolume(#VOLUME);",
		"sound_changevolumeby", "s:changeVolume(#VOLUME);",
		"sound_cleareffects", "s:clearSoundsEffects();",
		"sound_volume", "n:getVolume()",
		"event_whenflagclicked", "h:when flag",
		"event_whenkeypressed", "h:when key($KEY_OPTION)",
		"event_whenthisspriteclicked", "h:when clicked",
		"event_whenstageclicked", "h:when clicked",
		"event_whenbackdropswitchesto", "h:when backdrop(^BACKDROP)",
		"event_whenbroadcastreceived", "h:when message(!BROADCAST_OPTION)",
		"event_broadcast", "s:broadcast(!BROADCAST_INPUT);",
		"event_broadcastandwait", "s:broadcastAndWait(!BROADCAST_INPUT);",
		"control_start_as_clone", "h:when cloneStart",
		"control_wait", "s:waitTime(#DURATION);",
		"control_repeat", "s:repeat (#TIMES) *SUBSTACK",
		"control_forever", "s:forever *SUBSTACK",
		"control_if", "s:if (?CONDITION) *SUBSTACK",
		"control_if_else", "s:if (?CONDITION) *SUBSTACK else *SUBSTACK2",
		"control_wait_until", "s:waitUntil(?CONDITION);",
		"control_repeat_until", "s:while (!(?CONDITION)) *SUBSTACK",
		"control_delete_this_clone", "s:deleteClone;",
		"sensing_touchingcolor", "b:touchingColor(#COLOR)",
		"sensing_coloristouchingcolor", "b:colorTouchingColor(%COLOR, %COLOR2)",
		"sensing_askandwait", "s:ask($QUESTION);",
		"sensing_keypressed", "b:keyPressed($KEY_OPTION)",
		"sensing_mousedown", "b:isMousePressed()",
		"sensing_resettimer", "s:resetTimer();",
		"sensing_username", "t:getUserName()",
		"operator_add", "n:(#NUM1 + #NUM2)",
		"operator_subtract", "n:(#NUM1 - #NUM2)",
		"operator_multiply", "n:(#NUM1 * #NUM2)",
		"operator_divide", "n:(#NUM1 / #NUM2)",
		"operator_mod", "n:(#NUM1 % #NUM2)",
		"operator_gt", "b:(&OPERAND1 > &OPERAND2)",
		"operator_lt", "b:(&OPERAND1 < &OPERAND2)",
		"operator_equals", "b:(&OPERAND1 == &OPERAND2)",
		"operator_and", "b:(?OPERAND1 && ?OPERAND2)",
		"operator_or", "b:(?OPERAND1 || ?OPERAND2)",
		"operator_not", "b:!(?OPERAND)",
		"operator_join", "t:join(&STRING1, &STRING2)",
		"operator_letter_of", "t:sCharAt($STRING, %LETTER)",
		"operator_length", "n:getLength($STRING)",
		"operator_round", "n:round(#NUM)",
		"pen_clear", "s:clear();",
		"pen_stamp", "s:stamp();",
		"pen_penDown", "s:penDown();",
		"pen_penUp", "s:penUp();",
		"pen_setPenColorToColor", "s:setPenColor(#COLOR);",
		"pen_changePenSizeBy", "s:changePenSize(#SIZE);",
		"pen_setPenSizeTo", "s:setPenSize(#SIZE);",
		"pen_setPenShadeToNumber", "s:setPenShade(#SHADE);",
		"pen_changePenShadeBy", "s:changePenShade(#SHADE);",
		"pen_setPenHueToNumber", "s:setPenHueS2(#HUE);",
		"pen_changePenHueBy", "s:changePenHueS2(#HUE);",
	};

	/** Opcode, the input or field that chooses, then pairs of choice and template; "" is any other. */
	private static final String[][] CHOICES = {
		{ "motion_goto", "TO", "_random_", "s:goRandom();", "_mouse_", "s:goMouse();", "", "s:goSprite(@TO);" },
		{ "motion_glideto", "TO", "_random_", "s:glideToRandom(#SECS);", "_mouse_", "s:glideToMouse(#SECS);", "",
				"s:glideToSprite(@TO, #SECS);" },
		{ "motion_pointtowards", "TOWARDS", "_mouse_", "s:pointMouse();", "", "s:pointToSprite(@TOWARDS);" },
		{ "motion_setrotationstyle", "STYLE", "left-right", "s:makeLeftRightRotate();", "don't rotate",
				"s:makeNoRotate();", "all around", "s:makeNormalRotate();" },
		{ "looks_switchbackdropto", "BACKDROP", "next backdrop", "s:nextBackdrop();", "previous backdrop", "",
				"random backdrop", "", "", "s:setBackdrop(~BACKDROP);" },
		{ "looks_changeeffectby", "EFFECT", "ghost", "s:changeGhost(#CHANGE);" },
		{ "looks_seteffectto", "EFFECT", "ghost", "s:setGhost(#VALUE);" },
		{ "looks_gotofrontback", "FRONT_BACK", "front", "s:toFront();", "back", "s:toBack();" },
		{ "looks_goforwardbackwardlayers", "FORWARD_BACKWARD", "forward", "s:stepForwards(%NUM);", "backward",
				"s:stepBack(%NUM);" },
		{ "looks_costumenumbername", "NUMBER_NAME", "number", "n:costumeIndex", "name", "t:costume" },
		{ "looks_backdropnumbername", "NUMBER_NAME", "number", "n:backdropIndex", "name", "t:backdrop" },
		{ "sound_seteffectto", "EFFECT", "pitch", "s:setPitch(#VALUE);" },
		{ "sound_changeeffectby", "EFFECT", "pitch", "s:changePitch(#VALUE);" },
		{ "event_whengreaterthan", "WHENGREATERTHANMENU", "timer", "h:when timer(#VALUE)", "loudness",
				"h:when loudness(#VALUE)" },
		{ "control_stop", "STOP_OPTION", "all", "s:stop all;", "this script", "s:stop this;", "other scripts in sprite",
				"s:stop others;", "other scripts in stage", "s:stop others;" },
		{ "control_create_clone_of", "CLONE_OPTION", "_myself_", "s:this.clone();", "", "s:@CLONE_OPTION.clone();" },
		{ "sensing_touchingobject", "TOUCHINGOBJECTMENU", "_mouse_", "b:touchingMouse()", "_edge_", "b:touchingEdge()",
				"", "b:touchingSprite(@TOUCHINGOBJECTMENU)" },
		{ "sensing_distanceto", "DISTANCETOMENU", "_mouse_", "n:mouseDistance()", "", "n:distanceToSprite(@DISTANCETOMENU)" },
		{ "sensing_current", "CURRENTMENU", "year", "n:currentYear()", "month", "n:currentMonth()", "date",
				"n:currentDate()", "dayofweek", "n:currentDay()", "hour", "n:currentHour()", "minute", "n:currentMinute()",
				"second", "n:currentSecond()" },
		{ "operator_mathop", "OPERATOR", "abs", "n:abs(#NUM)", "floor", "n:floor(#NUM)", "ceiling", "n:ceiling(#NUM)",
				"sqrt", "n:sqrt(#NUM)", "sin", "n:sin(#NUM)", "cos", "n:cos(#NUM)", "tan", "n:tan(#NUM)", "asin",
				"n:asin(#NUM)", "acos", "n:acos(#NUM)", "atan", "n:atan(#NUM)", "ln", "n:ln(#NUM)", "log", "n:log(#NUM)",
				"e ^", "n:epow(#NUM)", "10 ^", "n:tenpow(#NUM)" },
		{ "pen_setPenColorParamTo", "COLOR_PARAM", "color", "s:setPenHue(#VALUE);", "saturation",
				"s:setPenSaturation(#VALUE);", "brightness", "s:setPenBright(#VALUE);", "transparency",
				"s:setPenFade(#VALUE);" },
		{ "pen_changePenColorParamBy", "COLOR_PARAM", "color", "s:changePenHue(#VALUE);", "saturation",
				"s:changePenSaturation(#VALUE);", "brightness", "s:changePenBright(#VALUE);", "transparency",
				"s:changePenFade(#VALUE);" },
	};

	/** What sensing_of reads from a sprite, or from the stage; any other property is a variable. */
	private static final String[] SPRITE_PROPERTIES = { "x position", "n:spriteX", "y position", "n:spriteY", "direction",
			"n:direction", "costume #", "n:costumeIndex", "costume name", "t:costume", "size", "n:size" };
	/**
	 * Pairs of property and template, as in SPRITE_PROPERTIES; the stage's are read with no object
	 * prefix, so "backdrop #" of the stage gives the number "backdropIndex".
	 */
	private static final String[] STAGE_PROPERTIES = { "backdrop #", "n:backdropIndex", "backdrop name", "t:backdrop" };

	/** After the tables, which it reads as it is made. */
	public static final S3CommandManager GLOBALS = new S3CommandManager();

	/**
	 * Either gives the block's Value or throws the SkipException the writer's fail forms.
	 */
	private interface TranslatorI {
		Value translate(S3ScriptWriter writer, S3BlockJSONBlock block) throws SkipException;
	}

	/**
	 * The kind is what getKind reports without translating the block; the translator gives the
	 * text.
	 */
	private static final class Command {
		private final char kind_;
		private final TranslatorI translator_;

		private Command(char kind, TranslatorI translator) {
			kind_ = kind;
			translator_ = translator;
		}
	}

	/**
	 * Filled only by the constructor; a later add with an opcode already present replaces the
	 * earlier entry.
	 */
	private final HashMap<String, Command> commands_ = new HashMap<String, Command>();

	/**
	 * Template commands go in first, then choice commands, then the hand-written ones, which win
	 * over any earlier entry with the same opcode.
	 */
	private S3CommandManager() {
		for(int i = 0; i < TEMPLATES.length; i += 2) {
			final String template = TEMPLATES[i + 1];
			// The template is captured per opcode; its first character is the kind the command
			// reports.
			add(TEMPLATES[i], template.charAt(0), (w, b) -> expand(w, b, template));
		}
		for(String[] choice : CHOICES) {
			// The reported kind is that of the row's first template; the Value actually returned
			// carries the kind of whichever template is chosen, so "looks_costumenumbername"
			// reports a number even when its "name" choice gives a text.
			add(choice[0], choice[3].charAt(0), (w, b) -> choose(w, b, choice));
		}
		// A variable's kind is known only once the writer looks it up, so the command reports ANY;
		// the opcode goes along for the writer's errors.
		add("data_variable", ANY, (w, b) -> w.variable(b.getFieldIDValue("VARIABLE"), b.getFieldValue("VARIABLE"),
				b.getOpcodeValue()));
		add("data_setvariableto", STATEMENT, (w, b) -> {
			final S3Variable variable = ownVariable(w, b);
			// The new value is converted to the variable's own kind, so a text variable is
			// assigned text and a number variable a number.
			return statement(variable.getUsedName() + " = "
					+ w.as(w.input(b, "VALUE"), variable.getKind(), b.getOpcodeValue()) + ";");
		});
		add("data_changevariableby", STATEMENT, (w, b) -> {
			final S3Variable variable = ownVariable(w, b);
			// The script's "+=" is used only for a number variable, so changing a text variable
			// fails the block.
			if(variable.getKind() != NUMBER) {
				throw w.fail(b.getOpcodeValue(), "changes the text variable " + variable.getScratchName() + " by a number");
			}
			return statement(variable.getUsedName() + " += " + w.as(w.input(b, "VALUE"), NUMBER, b.getOpcodeValue()) + ";");
		});
		// With fixed bounds "1" and "10", this gives randomInt with both bounds as whole numbers;
		// with "0.5" as either bound, it gives random(...). Computed bounds always take the
		// randomInt path, being rounded when they are not plain integers.
		add("operator_random", NUMBER, (w, b) -> {
			final Value from = w.input(b, "FROM");
			final Value to = w.input(b, "TO");
			final String opcode = b.getOpcodeValue();
			// As in Scratch, a fixed bound with a decimal point asks for a fraction.
			if(((from.kind_ == LITERAL) && from.text_.contains(".")) || ((to.kind_ == LITERAL) && to.text_.contains("."))) {
				return new Value(NUMBER, "random(" + w.as(from, NUMBER, opcode) + ", " + w.as(to, NUMBER, opcode) + ")");
			}
			return new Value(NUMBER, "randomInt(" + wholeNumber(w, from, opcode) + ", " + wholeNumber(w, to, opcode) + ")");
		});
		add("sensing_of", ANY, S3CommandManager::sensingOf);
		add("procedures_call", STATEMENT, (w, b) -> {
			final String proccode = b.getMutationValue("proccode");
			// Custom blocks are keyed by their target and proccode, so a call finds only a
			// definition made for the object whose script it is in.
			final S3ProcDef proc = w.getEnvironment().getProcDefQuiet(S3ProcDef.createKey(w.getTarget(), proccode));
			if(proc == null) {
				throw w.fail(b.getOpcodeValue(), "calls the custom block \"" + proccode + "\", which is not defined");
			}
			return statement(proc.createCall(w, b));
		});
		// Shared by both parameter reporters: outside a custom block's definition the writer has
		// no proc, and a name the proc does not have is also a failure. The parameter's own Value
		// is returned, with its kind.
		final TranslatorI parameter = (w, b) -> {
			final String name = b.getFieldValue("VALUE");
			final Value result = (w.getProcOrNull() == null) ? null : w.getProcOrNull().getParameterQuiet(name);
			if(result == null) {
				throw w.fail(b.getOpcodeValue(), "uses the parameter " + name + " outside its custom block");
			}
			return result;
		};
		add("argument_reporter_string_number", ANY, parameter);
		// A boolean parameter reports a condition, while a string or number one reports ANY, since
		// its kind depends on its use.
		add("argument_reporter_boolean", S3ScriptWriter.BOOLEAN, parameter);
	}

	private void add(String opcode, char kind, TranslatorI translator) {
		commands_.put(opcode, new Command(kind, translator));
	}

	/**
	 * True only for opcodes in the map; a list opcode, for example, is unknown here and fails in
	 * translate.
	 */
	public boolean isKnown(String opcode) {
		return commands_.containsKey(opcode);
	}

	/** What the block gives (a kind of S3ScriptWriter); ANY for an opcode with no counterpart. */
	public char getKind(String opcode) {
		final Command command = commands_.get(opcode);
		// An unknown opcode reports ANY rather than failing; the failure comes only when translate
		// is called.
		return (command == null) ? ANY : command.kind_;
	}

	Value translate(S3ScriptWriter writer, S3BlockJSONBlock block) throws SkipException {
		final Command command = commands_.get(block.getOpcodeValue());
		if(command == null) {
			// The LIST field is used only to explain the failure: when it names a list the
			// environment knows, the message says lists are unsupported, rather than reporting the
			// block as simply having no counterpart.
			final S3List list = writer.getEnvironment().getListQuiet(block.getFieldIDValue("LIST"));
			throw writer.fail(block.getOpcodeValue(), (list == null) ? "has no counterpart in the library"
					: "uses the list " + list.getScratchName() + " and the script language has no lists");
		}
		return command.translator_.translate(writer, block);
	}

	private static Value statement(String text) {
		return new Value(STATEMENT, text);
	}

	private static Value expand(S3ScriptWriter w, S3BlockJSONBlock b, String template) throws SkipException {
		final StringBuilder result = new StringBuilder();
		final String opcode = b.getOpcodeValue();
		// Index 2 skips the kind character and the colon.
		int i = 2;
		while(i < template.length()) {
			final char marker = template.charAt(i);
			int end = i + 1;
			// Names use only capitals, digits and underscores, so lower-case script text after a
			// marker ends the name.
			while((end < template.length()) && isNameCharacter(template.charAt(end))) {
				end++;
			}
			// Either a character that is not a marker, or a marker with no name after it, is
			// copied as it is. So in "goXY", the X and the Y are copied, since neither is a
			// marker.
			if((end == i + 1) || (MARKERS.indexOf(marker) < 0)) {
				result.append(marker);
				i++;
				continue;
			}
			final String name = template.substring(i + 1, end);
			i = end;
			// A substack names a statement list, not an input, so it is written before any input
			// is read.
			if(marker == '*') {
				result.append(w.substack(b, name));
				continue;
			}
			final Value value = w.input(b, name);
			// Only a literal input counts as fixed; a value given by another block is computed.
			final boolean isFixed = value.kind_ == LITERAL;
			switch(marker) {
				case '#':
					result.append(w.as(value, NUMBER, opcode));
					break;
				case '%':
					result.append(wholeNumber(w, value, opcode));
					break;
				case '$':
					result.append(w.as(value, TEXT, opcode));
					break;
				case '?':
					result.append(w.as(value, S3ScriptWriter.BOOLEAN, opcode));
					break;
				case '&':
					result.append(w.as(value, ANY, opcode));
					break;
				case '~':
					// A fixed costume or sound name is turned into its file-safe form and quoted;
					// a computed one is passed as any value.
					result.append(isFixed ? S3ScriptWriter.quote(Scratch3Project.getFileSafeName(value.text_))
							: w.as(value, ANY, opcode));
					break;
				default:
					// The remaining markers (^, ! and @) all need a literal input, since the
					// library names these things only by fixed text.
					if(!isFixed) {
						throw w.fail(opcode, "needs a fixed " + ((marker == '!') ? "message name"
								: (marker == '@') ? "sprite" : "costume or sound name") + ", not a computed one");
					}
					result.append(fixed(w, marker, value));
			}
		}
		// The result's kind comes from the template's first character, for example 's' for
		// "s:show();".
		return new Value(template.charAt(0), result.toString());
	}

	/** Where the library wants an int: a computed number is rounded. */
	private static String wholeNumber(S3ScriptWriter w, Value value, String opcode) throws SkipException {
		final String number = w.as(value, NUMBER, opcode);
		// A plain integer such as "3" or "-2" is kept as it is; "2.5" or a computed expression x
		// becomes "round(2.5)" or "round(x)".
		return number.matches("-?\\d+") ? number : "round(" + number + ")";
	}

	private static String fixed(S3ScriptWriter w, char marker, Value value) {
		switch(marker) {
			case '^':
				// A costume or sound is named by the file-safe form of its name, in quotes.
				return S3ScriptWriter.quote(Scratch3Project.getFileSafeName(value.text_));
			case '!':
				final S3Message message = w.getEnvironment().getMessageQuiet(value.idOrNull_);
				// A message is found by the input's ID; when the environment has no message with
				// that ID, the literal text is quoted instead.
				return S3ScriptWriter.quote((message == null) ? value.text_ : message.getName());
			default:
				// A sprite is written as the object name the environment uses for it, unquoted,
				// since it is code and not text.
				return w.getEnvironment().getUsedObjectName(value.text_);
		}
	}

	private static boolean isNameCharacter(char c) {
		return ((c >= 'A') && (c <= 'Z')) || ((c >= '0') && (c <= '9')) || (c == '_');
	}

	private static Value choose(S3ScriptWriter w, S3BlockJSONBlock b, String[] choice) throws SkipException {
		final Value chooser = w.input(b, choice[1]);
		final String value = (chooser.kind_ == LITERAL) ? chooser.text_ : null;
		// Choices are tried in order, and "" matches any value, including a computed one (null
		// here), so it must come last. With a computed BACKDROP, "looks_switchbackdropto" reaches
		// "" and writes setBackdrop with the computed value; "previous backdrop" finds an empty
		// template and fails.
		for(int i = 2; i < choice.length; i += 2) {
			// equalsIgnoreCase is false for null, so a computed chooser can match only the ""
			// entry.
			if(choice[i].isEmpty() || choice[i].equalsIgnoreCase(value)) {
				if(choice[i + 1].isEmpty()) {
					break;
				}
				return expand(w, b, choice[i + 1]);
			}
		}
		// Reached when nothing matched, or when the match has an empty template. A computed
		// chooser gives "needs a fixed choice"; a fixed one names the choice.
		throw w.fail(b.getOpcodeValue(), (value == null) ? "needs a fixed choice"
				: "with \"" + value + "\" has no counterpart in the library");
	}

	private static S3Variable ownVariable(S3ScriptWriter w, S3BlockJSONBlock b) throws SkipException {
		// The variable is found by the field's ID; the field's shown name is used only in the
		// error.
		final S3Variable variable = w.getEnvironment().getVariableQuiet(b.getFieldIDValue("VARIABLE"));
		if(variable == null) {
			throw w.fail(b.getOpcodeValue(), "names the variable " + b.getFieldValue("VARIABLE") + ", which is not in the file");
		}
		// The script language lets only a variable's own object assign it, and any object the stage's.
		if((variable.getObjectNumber() != w.getTarget().getObjectNumber()) && !variable.isStage()) {
			throw w.fail(b.getOpcodeValue(), "changes " + variable.getScratchName()
					+ ", a variable of another object, which only that object may change");
		}
		return variable;
	}

	private static Value sensingOf(S3ScriptWriter w, S3BlockJSONBlock b) throws SkipException {
		final Value object = w.input(b, "OBJECT");
		final String property = String.valueOf(b.getFieldValue("PROPERTY"));
		// The object menu must be fixed, as the prefix and the property table both depend on which
		// object is read.
		if(object.kind_ != LITERAL) {
			throw w.fail(b.getOpcodeValue(), "needs a fixed sprite");
		}
		final boolean isStage = object.text_.equals("_stage_");
		final S3Environment environment = w.getEnvironment();
		// Stage variables and the backdrop are seen by every object under their own names.
		final String prefix = isStage ? "" : environment.getUsedObjectName(object.text_) + ".";
		final String[] properties = isStage ? STAGE_PROPERTIES : SPRITE_PROPERTIES;
		for(int i = 0; i < properties.length; i += 2) {
			if(properties[i].equals(property)) {
				// The table's kind character becomes the Value's kind, and the text after "n:" or
				// "t:" follows the prefix.
				return new Value(properties[i + 1].charAt(0), prefix + properties[i + 1].substring(2));
			}
		}
		// Volume is listed as a sprite property in Scratch but has no table entry, so it is
		// rejected here rather than being taken for a variable.
		if(property.equals("volume")) {
			throw w.fail(b.getOpcodeValue(), "reads another object's volume, which has no counterpart in the library");
		}
		// Any other property is taken as a variable of that object, named as the environment names
		// it; its kind is not known here, so ANY.
		return new Value(ANY, prefix + environment.getUsedObjectVarName(object.text_, property));
	}
}
