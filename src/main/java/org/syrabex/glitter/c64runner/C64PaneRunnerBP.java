/*
 * Hosts a C64 emulator in a JavaFX pane and runs compiled blueprint projects on it. The
 * constructor connects a keyboard matrix, a joystick manager, a debug handler and a display panel
 * to a C64Base, then resets the machine. startFX clears any previous run, records the new build,
 * prepares its debug marks and fetches the compiler from the hub. doMainStartFX then builds the
 * design and runs the compiler. Finally it queues emulator work that writes the produced bytes
 * into memory from LOAD_ADDRESS and types a SYS to that same address. Each key event goes to both
 * the keyboard matrix and the joystick manager.
 */
package org.syrabex.glitter.c64runner;

import emu.c64.C64Base;
import emu.c64.VicIICore;
import emu.cbmx.HardwareMappings;
import emu.cbmx.JoystickManagerX;
import emu.cbmx.SimpleJavaMatrix;
import emu.cbmx.SingleJoystick;
import emu.display.VDUDetails;
import emu.graphics.EmuKeyHandlerFXI;

import flappy.application.EmuPanelFX;
import flappy.walnut.base.FlappyDatabase;

import javafx.scene.input.KeyCode;

import onion.fx.FXBorderPane;
import onion.fx.FXElement;

import org.syrabex.glitter.blueprint.BPC64Project;
import org.syrabex.glitter.c64.blueprint.C64ProjectBPReader;
import org.syrabex.glitter.general.DebugInfoTracker;
import org.syrabex.glitter.general.RuntimeErrorTracker;
import org.syrabex.glitter.gui.compile.RunnerPanelI;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.internalrunner.analytics.ObjectInfoI;
import org.syrabex.glitter.jumpled.normal.C64GDesignBuilder;
import org.syrabex.glitter.jumpled.normal.MLGDesignBuilder;
import org.syrabex.jumpled.appbuild.JDataBuilderI;
import org.syrabex.jumpled.appbuild.JDataTargetI;
import org.syrabex.jumpled.appbuild.JExecutionFailedException;
import org.syrabex.jumpled.appbuild.JProjectBuild;
import org.syrabex.jumpled.flappy.DebugHandler;
import org.syrabex.jumpled.memory.ByteContainerI;
import org.syrabex.jumpled.memory.ByteDataHandlerCallBacki;
import org.syrabex.jumpled.memory.ByteDataStore;
import org.syrabex.jumpled.targetruntime.JTargetRuntimeOperationI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.io.FileLocatorUtils;
import org.syrabex.solar.language.BasicErrorTracker;
import org.syrabex.solar.thread.TaskInterface;
import org.syrabex.solar.thread.TaskScheduler;
import org.syrabex.solar.thread.ThreadPool;

public class C64PaneRunnerBP implements RunnerPanelI
{
	public static interface PaneRunnerUser
	{
		void generateRequestedFX();
	}
	private final PaneRunnerUser user_;
	private final EmuKeyHandlerFXI meAsInteractionCallback_;
	private final FXBorderPane mainArea_;
	private TaskInterface currentRunnerTaskInterface_;
	private BPC64Project currentBuild_;
	private final ThreadPool threads_;
	private SimpleLogger debugLogger_;
	private final EmuPanelFX emuPanel_;
	private final SimpleJavaMatrix keyboardBase_;
	final C64Base c64_;
	private final ApplicationHub hub_;
	private DebugHandler debugger_;
	private JoystickManagerX joystickManager_;
	public C64PaneRunnerBP(FXElement target, PaneRunnerUser user, ApplicationHub hub, SimpleLogger emuLogger)
	{
		this.user_=user;
		this.hub_=hub;		
		ThreadPool threads=hub.getThreads();
		this.threads_=threads;
		this.mainArea_=target.setBorderLayout();
		VDUDetails vduDetails=VicIICore.createVDUDetails();
		// Both the keyboard and the joystick are asked before the result is tested, so a key
		// mapped in both drives both. The handler returns false only when neither used the key.
		this.meAsInteractionCallback_=new EmuKeyHandlerFXI()
		{
			@Override
			public boolean keyPressed(KeyCode keycode, boolean withShift) 
			{
				Debug.println("Key pressed:",keycode);
				boolean keyUsed=C64PaneRunnerBP.this.keyboardBase_.keyPressed(keycode, withShift);
				boolean joyUsed=C64PaneRunnerBP.this.joystickManager_.keyPressed(keycode, withShift);
				
				if (!keyUsed && !joyUsed)
				{
					return false;
				}
				return true;
			}

			@Override
			public boolean keyReleased(KeyCode keycode,	boolean withShift) 
			{
				Debug.println("Key released:",keycode);
				boolean keyUsed=C64PaneRunnerBP.this.keyboardBase_.keyReleased(keycode, withShift);
				boolean joyUsed=C64PaneRunnerBP.this.joystickManager_.keyReleased(keycode, withShift);
				
				if (!keyUsed && !joyUsed)
				{
					return false;
				}
				return true;			}
		};
		BasicErrorTracker errorTracker=new BasicErrorTracker();
		TaskScheduler scheduler=hub.getScheduler();
		FlappyDatabase database=this.hub_.getFlappyPrefs(errorTracker);
		if (errorTracker.isHadError())
		{
			errorTracker.outputAllToSystemOut();	
		}
		// The keyboard matrix is built with the C64 hardware mapping.
		this.keyboardBase_=new SimpleJavaMatrix(HardwareMappings.C64_MAPPING);
		// Two joystick ports are set up: the first is empty and the second comes from
		// createCursorCtrl.
		this.joystickManager_=new JoystickManagerX(new SingleJoystick[]{SingleJoystick.createEmpty(),SingleJoystick.createCursorCtrl()});		
		// The debugger starts with no target operations; doMainStartFX supplies them through
		// updateOperations after each compile.
		this.debugger_=new DebugHandler(new JTargetRuntimeOperationI[0]);
		// The panel must exist before the emulator, because the emulator takes its display
		// interface.
		this.emuPanel_=new EmuPanelFX(this.meAsInteractionCallback_,this.mainArea_.createCenterElement().createScrolling().getContents(),vduDetails,threads);
		this.c64_=C64Base.createWithRomFolder(FileLocatorUtils.getDefault(),scheduler,this.emuPanel_.getDisplayInterface(),this.keyboardBase_,this.joystickManager_,database.getPrefs(),emuLogger,this.debugger_);
		this.c64_.reset();
		// The debugger is linked to the emulator only after it has been created and reset, since
		// setRunner needs the c64_ instance.
		this.debugger_.setRunner(this.c64_,emuLogger);
	}
	@Override
	public void requestFocusFX()
	{		
	}
	@Override
	public void clearCurrentFX()
	{
		// The task is stopped and the center area is cleared only when a task exists; the build
		// reference is cleared in either case.
		if (this.currentRunnerTaskInterface_!=null)
		{
			this.currentRunnerTaskInterface_.stopTask();
			this.currentRunnerTaskInterface_=null;
			this.currentBuild_=null;
			this.mainArea_.clearCenterFX();
		}
		this.currentBuild_=null;
	}
	private final void doMainStartFX(JProjectBuild compiler,BPC64Project newBuild,SimpleLogger outputLogger,RuntimeErrorTracker errorLog,DebugInfoTracker debugTracker,boolean autoGreenFlag)
	{
		try
		{
			C64GDesignBuilder c64SpecsBuilder=new C64GDesignBuilder();
			MLGDesignBuilder builder=new MLGDesignBuilder();
			// The same load address is used for the memory writes and for the SYS call below.
			C64ProjectBPReader.buildJumpledDesign(newBuild,builder,c64SpecsBuilder,C64ProjectBPReader.LOAD_ADDRESS,false);
			JProjectBuild.ExecuteResult executeResult=compiler.execute(true, AlgorithmCallback.NULL_CALLBACK,new JDataBuilderI()
			{
				@Override
				public void createData(JDataTargetI projectEnvironment) 
				{
					C64ProjectBPReader.addDesignData(projectEnvironment,builder,c64SpecsBuilder);
				}
			});
			ByteDataStore result=executeResult.getDataStore();
			JTargetRuntimeOperationI[] targetOperations=executeResult.getJTargetOperations();
			// Refreshes the debugger's operations so they match the program just compiled.
			this.debugger_.updateOperations(targetOperations);
			// The load runs later as an emulator action queued with the argument 1000, not inside
			// this method.
			this.c64_.queueGeneralAction(() ->
			{
				result.getData(new ByteDataHandlerCallBacki() 
				{
					@Override
					public void byteDataStoreBuilt(ByteContainerI memData) 
					{
						outputLogger.log("Target built:",memData);
						memData.useData((data,pos) ->
						{
							outputLogger.log("Target data:",pos,"Contents:",data.toHumanReadableImplicit(0,data.size()));
							// The copy is bracketed by assertClean checks, one before the first
							// write and one after the last.
							C64Base.assertClean();
							int dataOffset=C64ProjectBPReader.LOAD_ADDRESS;
							// Byte i goes to LOAD_ADDRESS plus i; for example, three bytes land at
							// LOAD_ADDRESS, LOAD_ADDRESS+1 and LOAD_ADDRESS+2.
							for(int i=0;i<data.size();i++)
							{
								C64PaneRunnerBP.this.c64_.pokeMemByte(dataOffset+i,data.getByteAt(i).asInt());
							}
							C64Base.assertClean();
							return true;
						});
					}				
				});
				// The SYS uses the same address the bytes were written from, so execution starts
				// at the first byte written.
				this.c64_.doTypeSys(C64ProjectBPReader.LOAD_ADDRESS);
			},1000);
		}
		catch(JExecutionFailedException e)
		{
			// When compilation fails, the execution info is written to the output logger and no
			// load is queued.
			Debug.println("Failed execution");
			outputLogger.log("Failed execution:");
			e.outputExecutionInfo(outputLogger);
		}
		catch(AlgorithmHaltedException e)
		{
			e.printStackTrace();
		}
		newBuild.getNumberOfMessages();
		// The green-flag step runs whenever autoGreenFlag is set, even after a caught failure.
		if (autoGreenFlag)
		{
			this.doGreenFlagFX();
		}
	}
	public void startFX(BPC64Project newBuild,SimpleLogger outputLogger,RuntimeErrorTracker errorLog,DebugInfoTracker debugTracker,boolean autoGreenFlag)
	{
		// The previous run is stopped before the new build is recorded.
		this.clearCurrentFX();
		this.currentBuild_=newBuild;
		// The debug marks are set up before the compiler check, so the tracker is prepared even
		// when the method returns early.
		debugTracker.setupFX(newBuild.getAllDebugMarks());
		JProjectBuild compiler=this.hub_.getC64Compiler();
		if (compiler==null)
		{
			// When no compiler is available, the method logs and returns with currentBuild_ still
			// set to the new build.
			outputLogger.log("Compiler has failed to build");
			return;
		}
		this.doMainStartFX(compiler,newBuild,outputLogger,errorLog,debugTracker,autoGreenFlag);
	}
	private final void doSetPaused()
	{
	}
	private final void updatePauseButtonFX()
	{
	}
	@Override
	public void doGreenFlagFX()
	{
	}
	@SuppressWarnings("unused") 
	private final ObjectInfoI[] buildRunStateInfo()
	{
		SimpleVector<ObjectInfoI> store=new SimpleVector<ObjectInfoI>();
		// Nothing is added to the store, so the returned array has length zero.
		return store.copyInto(new ObjectInfoI[store.size()]);
	}
	public void doStopFX()
	{
	}
	@Override
	public void doPausePlayFX()
	{
	}
	@Override
	public boolean isPausedFX()
	{
		// Reports not paused in every case.
		return false;
	}
	@Override
	public void showDebugFX() 
	{
	}
}
