/*
 * Shows a run pane for an MPU build inside a border pane. The constructor puts a label in the
 * centre. startFX first clears any earlier run and records the new build. It then shows a delayed
 * centre element and passes the build's debug marks to the tracker. It continues only if the hub
 * supplies a compiler, and may trigger the green flag straight away.
 */
package org.syrabex.glitter.mpurunner;

import onion.fx.FXBorderPane;
import onion.fx.FXElement;

import org.syrabex.glitter.blueprint.mpu.BPMPUProject;
import org.syrabex.glitter.general.DebugInfoTracker;
import org.syrabex.glitter.general.RuntimeErrorTracker;
import org.syrabex.glitter.gui.compile.RunnerPanelI;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.internalrunner.analytics.ObjectInfoI;
import org.syrabex.jumpled.appbuild.JProjectBuild;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.thread.TaskInterface;
import org.syrabex.solar.thread.ThreadPool;

public class MPUPaneRunnerBP implements RunnerPanelI
{
    private final FXBorderPane mainArea_;
    
    /**
     * When this is non-null, clearCurrentFX stops the task and drops it before clearing the centre
     * element.
     */
    private TaskInterface currentRunnerTaskInterface_;
    
    private BPMPUProject currentBuild_;
    private final ThreadPool threads_;
    
    private SimpleLogger debugLogger_;
    
    private final PaneRunnerUser user_;
	private final ApplicationHub hub_;
    
    /**
     * Replaces the target's layout with a border pane whose centre holds a label until a build is
     * started.
     */
    public MPUPaneRunnerBP(final FXElement target,PaneRunnerUser user,ApplicationHub hub,SimpleLogger emuLogger)
    {       
        user_= user;
        hub_= hub;
        threads_=hub.getThreads();

    	mainArea_=target.setBorderLayout();
    	mainArea_.createCenterElement().setAsLabel("MPU RUNNER");
    }


	@Override
	public void requestFocusFX() {
	}
    private final void doSetPaused()
    {
    }

    private final void updatePauseButtonFX()
    {
    }
    
    
    @Override
    public void clearCurrentFX()
    {
        Debug.println("========== doing clear pane!");
    	// The centre is cleared only while a task is held, but currentBuild_ is reset in either
    	// case.
    	if (currentRunnerTaskInterface_!=null)
    	{
    		
    		currentRunnerTaskInterface_.stopTask();
    		currentRunnerTaskInterface_=null;
    		currentBuild_=null;
        	
    		
    		mainArea_.clearCenterFX();	
        }
    	currentBuild_=null;
    }
    
    private final void doMainStartFX(JProjectBuild compiler,BPMPUProject newBuild,SimpleLogger outputLogger,RuntimeErrorTracker errorLog,DebugInfoTracker debugTracker,boolean autoGreenFlag)
    {
        newBuild.getNumberOfMessages();
    	
        // With autoGreenFlag set, the run begins at once through doGreenFlagFX.
        if (autoGreenFlag==true)
        {
            doGreenFlagFX();
        }
    }
    public void startFX(BPMPUProject newBuild,SimpleLogger outputLogger,RuntimeErrorTracker errorLog,DebugInfoTracker debugTracker,boolean autoGreenFlag)
    {
    	// Clearing first stops any earlier task, so the pane tracks a single build at a time.
    	clearCurrentFX();
    	currentBuild_=newBuild;
        
    	mainArea_.createCenterElement().createDelayed();
    	
    	// Debug marks are set up before the compiler check, so they are in place even when no
    	// compiler is available.
    	debugTracker.setupFX(newBuild.getAllDebugMarks());

        JProjectBuild compiler=hub_.getC64Compiler();
    	
        // A null compiler is reported to the output logger and the start ends there, though the
        // compiler value is still printed afterwards.
        if (compiler==null)
        {
            outputLogger.log("Compiler has failed to build");
        }
        else
        {        
            doMainStartFX(compiler,newBuild,outputLogger,errorLog,debugTracker,autoGreenFlag);
            
        }
        Debug.println("Built compiler:", compiler);
    }

    
    private final ObjectInfoI[] buildRunStateInfo()
    {
    	// Nothing is added to the store, so the array returned has length zero.
    	SimpleVector<ObjectInfoI> store=new SimpleVector<ObjectInfoI>();
    	
    	return store.copyInto(new ObjectInfoI[store.size()]);
    }
    
    
    @Override
    public void doGreenFlagFX()    {



      }

    public void doStopFX()     {
    }

	@Override
	public void showDebugFX() {
		
	}

	@Override
	public void doPausePlayFX() {
		
	}

	@Override
	public boolean isPausedFX() {
		return false;
	}

   
    /**
     * Callback for whoever owns the pane, kept in user_.
     */
    public interface PaneRunnerUser
    {
        public void generateRequestedFX();
    }

}
