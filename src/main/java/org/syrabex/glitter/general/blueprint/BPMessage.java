/*
 * Immutable record pairing a message's MessageIndex with two names, an ID and a general name, all
 * fixed at construction and exposed through getters.
 */
package org.syrabex.glitter.general.blueprint;

import org.syrabex.glitter.general.index.MessageIndex;

public class BPMessage {
	private final MessageIndex index_;
	private final String idName_;
	private final String generalName_;
	
	public BPMessage(MessageIndex index, String idName, String generalName){
		index_ = index;
		idName_ = idName;
		generalName_ = generalName;
	}
	
	public final MessageIndex getMessageIndex(){
		return index_;
	}
	
	public String getID(){
		return idName_;
	}
	
	public String getGeneralName(){
		return generalName_;
	}
}
