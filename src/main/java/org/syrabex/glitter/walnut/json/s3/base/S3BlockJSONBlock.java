package org.syrabex.glitter.walnut.json.s3.base;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.syrabex.solar.language.ErrorOutput;

import shell.simple.reader.JSONReader;
import shell.simple.reader.JSONTargetI;

/**
 * One Scratch block. An input is [shadow kind, value, hidden shadow], its value a block id or a
 * literal such as [4, "10"]; a field is [value, id].
 */
public class S3BlockJSONBlock implements JSONTargetI {
	private String opcode_ = "";
	private String next_;
	private Map<String, Object> inputs_ = new HashMap<String, Object>();
	private Map<String, Object> fields_ = new HashMap<String, Object>();
	private Map<String, Object> mutation_ = new HashMap<String, Object>();
	private boolean topLevel_;
	private boolean shadow_;

	@Override
	@SuppressWarnings("unchecked")
	public void buildFromJSON(Map<String, Object> values, ErrorOutput errors) {
		opcode_ = JSONReader.getString(values, "opcode", opcode_);
		next_ = JSONReader.getString(values, "next", null);
		if(values.get("inputs") instanceof Map) {
			inputs_ = (Map<String, Object>) values.get("inputs");
		}
		if(values.get("fields") instanceof Map) {
			fields_ = (Map<String, Object>) values.get("fields");
		}
		if(values.get("mutation") instanceof Map) {
			mutation_ = (Map<String, Object>) values.get("mutation");
		}
		topLevel_ = JSONReader.getBoolean(values, "topLevel", false);
		shadow_ = JSONReader.getBoolean(values, "shadow", false);
		if(opcode_.isEmpty()) {
			errors.addError("A block has no opcode");
		}
	}

	public String getOpcodeValue() {
		return opcode_;
	}

	/** The block below this one in its stack, or null. */
	public String getNextValue() {
		return next_;
	}

	public boolean isTopLevelValue() {
		return topLevel_;
	}

	public boolean isShadowValue() {
		return shadow_;
	}

	/** What fills the input: a block id (String), a literal (List) or null when it is empty. */
	public Object getInputValue(String name) {
		final Object input = inputs_.get(name);
		return ((input instanceof List) && (((List<?>) input).size() > 1)) ? ((List<?>) input).get(1) : null;
	}

	public String getFieldValue(String name) {
		return getFieldPart(name, 0);
	}

	/** The id a field names, such as the variable's id; null when there is none. */
	public String getFieldIDValue(String name) {
		return getFieldPart(name, 1);
	}

	private String getFieldPart(String name, int index) {
		final Object field = fields_.get(name);
		if((field instanceof List) && (((List<?>) field).size() > index) && (((List<?>) field).get(index) != null)) {
			return String.valueOf(((List<?>) field).get(index));
		}
		return null;
	}

	/** The one field of a menu block, whatever its name. */
	public String getOnlyFieldValue() {
		return (fields_.size() == 1) ? getFieldValue(fields_.keySet().iterator().next()) : null;
	}

	public String getMutationValue(String key) {
		final Object value = mutation_.get(key);
		return (value == null) ? null : String.valueOf(value);
	}
}
