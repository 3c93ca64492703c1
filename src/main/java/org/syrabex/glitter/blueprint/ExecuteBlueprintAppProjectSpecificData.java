/*
 * Holds the per-project data used while executing blueprints: the optional start scene, the final
 * sound list, and a fixed-size table of scene sprite details filled in through global scene sprite
 * indexes. The constructor sizes the sprite table from the given count and sizes one reusable set
 * lookup to the number of sounds, and getUsedSounds uses that lookup to filter the sound list.
 */
package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.compiled.GSoundBuild;
import org.syrabex.glitter.general.index.GlobalSceneSpriteIndex;
import org.syrabex.solar.general.InSetLookup;

import shell.base.ShellGUIDRef;

public class ExecuteBlueprintAppProjectSpecificData
{
	private final BPSceneSprite[] sceneSpriteDetails_;
	private final ShellGUIDRef startSceneOrNull_;
	private final BPSound[] soundsFinal_;
	private final InSetLookup soundLookup_;

	public ExecuteBlueprintAppProjectSpecificData(int numberOfSceneSprites,ShellGUIDRef startSceneOrNull,BPSound[] soundsFinal)
	{
		startSceneOrNull_=startSceneOrNull;
		soundsFinal_=soundsFinal;
		sceneSpriteDetails_=new BPSceneSprite[numberOfSceneSprites];
		int totalSoundCount=soundsFinal_.length;
		soundLookup_=new InSetLookup(totalSoundCount);
	}


	public BPSound[] getUsedSounds(GSoundBuild[] soundUsages)
	{
		// Clears the shared lookup first, then marks each usage's sound index. It then scans every
		// sound in index order, so the result follows sound index order, not usage order. For
		// example, usages with indices 3 and 1 give [soundsFinal_[1], soundsFinal_[3]]. With no
		// usages the result is an empty array.
		int totalSoundCount=soundsFinal_.length;
		soundLookup_.setEmpty();
		for (int i=soundUsages.length-1;i>=0;i--)
		{
			GSoundBuild usage=soundUsages[i];
			soundLookup_.addValue(usage.getSoundIndex().getIndex());
		}
		
		BPSound[] result=new BPSound[soundLookup_.size()];
		int nextIndex=0;
		for (int i=0;i<totalSoundCount;i++)
		{
			if (soundLookup_.isInSet(i)) result[nextIndex++]=soundsFinal_[i];
		}
		return result;

	}

	public boolean isHasStartScene()
	{
		// An unset reference counts the same as a null one.
		if (startSceneOrNull_==null || !startSceneOrNull_.isSet()) return false;
		return true;
	}

	public BPSceneSprite getSceneSpriteDetails(GlobalSceneSpriteIndex globalSceneObjectIndex)
	{
		return sceneSpriteDetails_[globalSceneObjectIndex.getLookupIndex()];
	}

	public void setSceneSpriteDetails(GlobalSceneSpriteIndex globalSceneObjectIndex,BPSceneSprite details)
	{
		sceneSpriteDetails_[globalSceneObjectIndex.getLookupIndex()]=details;
	}

	public BPSceneSprite[] getSceneSpriteDetailsFinal()
	{
		// Returns the internal array itself, so slots never set stay null.
		return sceneSpriteDetails_;
	}
}
