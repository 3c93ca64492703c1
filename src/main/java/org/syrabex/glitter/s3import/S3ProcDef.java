package org.syrabex.glitter.s3import;

import java.util.HashMap;

import org.syrabex.glitter.s3import.S3ScriptWriter.SkipException;
import org.syrabex.glitter.s3import.S3ScriptWriter.Value;
import org.syrabex.glitter.scratchgen.ScratchGlobalNameTracker;
import org.syrabex.glitter.walnut.json.s3.base.S3BlockJSONBlock;
import org.syrabex.solar.general.SimpleVector;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A custom block ("procedure") of one object, which becomes a block of the script language. Its
 * name is the words of its Scratch label. A boolean parameter stays boolean; any other is a double
 * unless a call passes it a text.
 */
public final class S3ProcDef {
	private static final Gson GSON = new Gson();

	private final Scratch3Target target_;
	private final S3BlockJSONBlock definition_;
	private final String proccode_;
	private final String[] argumentIds_;
	private final String[] argumentNames_;
	private final boolean isWarp_;
	private final SimpleVector<S3BlockJSONBlock> calls_ = new SimpleVector<S3BlockJSONBlock>();
	private final HashMap<String, Value> parameters_ = new HashMap<String, Value>();
	private String usedName_;
	private Value[] parameterOrder_;

	S3ProcDef(Scratch3Target target, S3BlockJSONBlock definition, S3BlockJSONBlock prototype) {
		target_ = target;
		definition_ = definition;
		proccode_ = String.valueOf(prototype.getMutationValue("proccode"));
		argumentIds_ = readStrings(prototype.getMutationValue("argumentids"));
		argumentNames_ = readStrings(prototype.getMutationValue("argumentnames"));
		isWarp_ = "true".equals(prototype.getMutationValue("warp"));
	}

	/** The mutation holds its lists as JSON text, such as "[\"a\",\"b\"]". */
	private static String[] readStrings(String json) {
		try {
			final String[] result = (json == null) ? null : GSON.fromJson(json, String[].class);
			return (result == null) ? new String[0] : result;
		} catch(JsonParseException e) {
			return new String[0];
		}
	}

	/** Custom blocks belong to one object, and two objects may each have one with the same label. */
	static String createKey(Scratch3Target target, String proccode) {
		return target.getObjectNumber() + ":" + proccode;
	}

	String getKey() {
		return createKey(target_, proccode_);
	}

	void addCall(S3BlockJSONBlock call) {
		calls_.addElement(call);
	}

	public void build(ScratchGlobalNameTracker nameTracker, S3Environment environment) {
		final int objectNumber = target_.getObjectNumber();
		final String label = proccode_.replaceAll("%[sbn]", " ").trim().replaceAll("\\s+", "_");
		usedName_ = nameTracker.createLocalName(objectNumber, label.isEmpty() ? "block" : label,
				environment.getStringWorkBuffer());
		final String[] types = proccode_.replaceAll("[^%]*%([sbn])[^%]*", "$1").split("");
		final S3ScriptWriter guesser = new S3ScriptWriter(target_, environment, "");
		parameterOrder_ = new Value[Math.min(argumentIds_.length, argumentNames_.length)];
		for(int i = 0; i < parameterOrder_.length; i++) {
			char kind = ((i < types.length) && types[i].equals("b")) ? S3ScriptWriter.BOOLEAN : S3ScriptWriter.NUMBER;
			for(S3BlockJSONBlock call : calls_) {
				final char given = guesser.guessKind(call, argumentIds_[i]);
				if((kind == S3ScriptWriter.NUMBER) && ((given == S3ScriptWriter.TEXT) || (given == S3ScriptWriter.BOOLEAN))) {
					kind = S3ScriptWriter.TEXT;
				}
			}
			parameterOrder_[i] = new Value(kind,
					nameTracker.createLocalName(objectNumber, argumentNames_[i], environment.getStringWorkBuffer()));
			parameters_.putIfAbsent(argumentNames_[i], parameterOrder_[i]);
		}
	}

	/** A parameter, by its Scratch name, as its reporter block reads it; null when there is none. */
	Value getParameterQuiet(String scratchName) {
		return parameters_.get(scratchName);
	}

	String createDefinition(S3ScriptWriter writer) {
		final StringBuilder result = new StringBuilder(isWarp_ ? "turbo block " : "block ").append(usedName_).append('(');
		for(int i = 0; i < parameterOrder_.length; i++) {
			final char kind = parameterOrder_[i].kind_;
			result.append((i > 0) ? ", " : "")
					.append((kind == S3ScriptWriter.BOOLEAN) ? "boolean " : (kind == S3ScriptWriter.TEXT) ? "string " : "double ")
					.append(parameterOrder_[i].text_);
		}
		return result.append(") ").append(writer.procedureBody(this, definition_.getNextValue())).toString();
	}

	/** A call passes its arguments in the definition's order; an empty one is Scratch's default. */
	String createCall(S3ScriptWriter writer, S3BlockJSONBlock call) throws SkipException {
		final StringBuilder result = new StringBuilder(usedName_).append('(');
		for(int i = 0; i < parameterOrder_.length; i++) {
			result.append((i > 0) ? ", " : "").append(
					writer.as(writer.input(call, argumentIds_[i]), parameterOrder_[i].kind_, call.getOpcodeValue()));
		}
		return result.append(");").toString();
	}
}
