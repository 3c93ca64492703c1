package org.syrabex.glitter.project.compiling;

import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.solar.general.SimpleVector;

/**
 * Scratch stores shared by the files of one compile, so each file does not grow a store of its
 * own. A store is borrowed, filled, copied out and given back.
 */
public final class CompilingWorkspaces {
	private final SimpleVector<SimpleVector<RootLevelMacroStatementI>> freeRootLevelStores_ =
			new SimpleVector<SimpleVector<RootLevelMacroStatementI>>();

	/**
	 * Always empty when handed out.
	 */
	public SimpleVector<RootLevelMacroStatementI> allocateRootLevelStore() {
		final int free = freeRootLevelStores_.size();
		if(free == 0) {
			return new SimpleVector<RootLevelMacroStatementI>();
		}
		return freeRootLevelStores_.remove(free - 1);
	}

	/**
	 * The store must not be used after this; it is emptied here, so statements it held are not
	 * kept alive by the pool.
	 */
	public void returnRootLevelStore(SimpleVector<RootLevelMacroStatementI> store) {
		store.clear();
		freeRootLevelStores_.addElement(store);
	}
}
