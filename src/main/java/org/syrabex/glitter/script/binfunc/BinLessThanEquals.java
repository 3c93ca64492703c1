package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.general.blueprint.BPItemI;

/**
 * The "<=" comparison. In the blueprint it is "not greater than", so the runner only needs < and
 * >.
 * Stateless, so the single shared INSTANCE serves every use.
 */
public final class BinLessThanEquals extends AbstractBinaryCompare
{
	// Declared before INSTANCE, which needs it while the class is being set up.
	private static final FunctionHandler BP_NODE = new FunctionHandler()
	{
		@Override
		public BPItemI createItem(BPItemI... args)
		{
			return StandardBPExpressions.createNot(StandardBPExpressions.createGreaterThan(args[0], args[1]));
		}
	};

	public static final BinLessThanEquals INSTANCE = new BinLessThanEquals();

	private BinLessThanEquals()
	{
		super("<=", MacroBinaryCompare.Operation.LESS_THAN_EQUALS, BP_NODE);
	}
}
