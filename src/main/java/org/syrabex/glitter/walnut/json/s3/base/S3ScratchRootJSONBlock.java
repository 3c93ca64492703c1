package org.syrabex.glitter.walnut.json.s3.base;

import java.util.List;
import java.util.Map;

import org.syrabex.solar.language.ErrorOutput;

import shell.simple.reader.JSONReader;
import shell.simple.reader.JSONTargetI;

/** A Scratch 3 project.json: its targets (the stage and the sprites) and its meta data. */
public class S3ScratchRootJSONBlock implements JSONTargetI {
	private final S3JSONBuilderI builder_;
	private S3TargetJSONBlock[] targets_ = {};
	private String semver_ = "";

	public S3ScratchRootJSONBlock(S3JSONBuilderI builder) {
		builder_ = builder;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void buildFromJSON(Map<String, Object> values, ErrorOutput errors) {
		// A Scratch 2 project.json has no targets, so this is where such a file is told apart.
		if(!(values.get("targets") instanceof List)) {
			errors.addError("Not a Scratch 3 project: project.json has no targets");
			return;
		}
		final List<Object> targets = JSONReader.getList(values, "targets");
		targets_ = new S3TargetJSONBlock[targets.size()];
		for(int i = 0; i < targets_.length; i++) {
			targets_[i] = builder_.createTargetBlock();
			if(targets.get(i) instanceof Map) {
				targets_[i].buildFromJSON((Map<String, Object>) targets.get(i), errors);
			} else {
				errors.addError("Target " + i + " is not an object");
			}
		}
		if(values.get("meta") instanceof Map) {
			semver_ = JSONReader.getString((Map<String, Object>) values.get("meta"), "semver", semver_);
		}
	}

	/** The Scratch version that saved the file, such as "3.0.0"; empty when not given. */
	public String getMetaValue() {
		return semver_;
	}

	public S3TargetJSONBlock[] getTargetsValueNotNull() {
		return targets_;
	}
}
