package org.syrabex.glitter.blueprint;

/**
 * The type of a blueprint value, as far as the runner needs it to store or compute the value.
 */
public interface BPTypeI {
	public void queryType(TypeUserI user);

	/**
	 * Each queryType call invokes exactly one of these.
	 */
	public static interface TypeUserI {
		public void setIsAny();
		public void setIsDouble();
		public void setIsInt();
		public void setIsUnsignedByte();
	}
}
