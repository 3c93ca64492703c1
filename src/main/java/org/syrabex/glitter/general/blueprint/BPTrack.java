/*
 * Holds one tracking mark of a blueprint as fixed data: its index, its label, the unevaluated
 * value item with its type, and where it was parsed.
 */
package org.syrabex.glitter.general.blueprint;

import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.general.index.MarkIndex;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * A tracking mark: a labelled value the runner reports each time the run passes it.
 */
public final class BPTrack {
	private final MarkIndex index_;
	private final String label_;
	/**
	 * An item tree, not a computed value; whoever reports the mark evaluates it by walking it
	 * through queryItem.
	 */
	private final BPItemI value_;
	private final BPTypeI valueType_;
	private final CompileObjectMark parseMark_;

	public BPTrack(MarkIndex index, String label, BPItemI value, BPTypeI valueType, CompileObjectMark parseMark) {
		index_ = index;
		label_ = label;
		value_ = value;
		valueType_ = valueType;
		parseMark_ = parseMark;
	}

	public MarkIndex getMarkIndex() {
		return index_;
	}

	public String getLabel() {
		return label_;
	}

	public BPItemI getValue() {
		return value_;
	}

	public BPTypeI getValueType() {
		return valueType_;
	}

	public CompileObjectMark getParseMark() {
		return parseMark_;
	}
}
