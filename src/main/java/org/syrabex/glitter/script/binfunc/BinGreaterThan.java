package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.general.blueprint.BPItemI;

/**
 * The ">" comparison. The blueprint has a greater-than node.
 * Stateless, so the single shared INSTANCE serves every use.
 */
public final class BinGreaterThan extends AbstractBinaryCompare
{
	// Declared before INSTANCE, which needs it while the class is being set up.
	private static final FunctionHandler BP_NODE = new FunctionHandler()
	{
		@Override
		public BPItemI createItem(BPItemI... args)
		{
			return StandardBPExpressions.createGreaterThan(args[0], args[1]);
		}
	};

	public static final BinGreaterThan INSTANCE = new BinGreaterThan();

	private BinGreaterThan()
	{
		super(">", MacroBinaryCompare.Operation.GREATER_THAN, BP_NODE);
	}
}
