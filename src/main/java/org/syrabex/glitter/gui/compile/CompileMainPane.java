/*
 * Builds the compile-and-run dialog for a project and drives it through compiling, compiled,
 * failed and running states. One split holds a card area for the runner; the other holds Console,
 * Exporters and Debug tabs with the main buttons. The work specific to a project type is done by a
 * ProjectHandlerI, which the three bundle constructors create. That handler, the export panel and
 * the runner pane report back through the CompilePaneParentI adapter. startCompileFX shows the
 * compiling card and keeps the returned task; the handler later calls compileFinishedFX or
 * compileFailedFX, which switch cards and buttons. Closing the dialog stops everything, hands the
 * collected errors to the hub and then tells the handler.
 */
package org.syrabex.glitter.gui.compile;

import javafx.application.Platform;
import javafx.scene.input.KeyCode;

import onion.base.OFileChooser;
import onion.fx.FXBorderPane;
import onion.fx.FXButton;
import onion.fx.FXCardLayout;
import onion.fx.FXCheckBox;
import onion.fx.FXDialogUser;
import onion.fx.FXElement;
import onion.fx.FXFlowLayout;
import onion.fx.FXLabel;
import onion.fx.FXLineBox;
import onion.fx.FXLineBoxX;
import onion.fx.FXSplitPane2;
import onion.fx.FXStage;
import onion.fx.FXTab;
import onion.fx.FXTabPane;
import onion.fx.FXTextArea;
import onion.fx.SimpleActionFX;
import onion.fx.support.FXMessageListTool;

import org.syrabex.gamecom.general.GameComConstants;
import org.syrabex.glitter.blueprint.BPC64Project;
import org.syrabex.glitter.blueprint.BPProject;
import org.syrabex.glitter.blueprint.mpu.BPMPUProject;
import org.syrabex.glitter.c64.compiled.GC64Build;
import org.syrabex.glitter.c64project.C64GlitterProjectBundle;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.general.GlitterConstants;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.internalrunner.DebugPanel;
import org.syrabex.glitter.internalrunner.error.RuntimeErrorPanel;
import org.syrabex.glitter.mpu.compiled.GMPUBuild;
import org.syrabex.glitter.mpuproject.MPUGlitterProjectBundle;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.walnut.event.event.GlitterSystemListenerList;
import org.syrabex.glitter.walnut.event.listeners.GlitterSystemEventSource;
import org.syrabex.solar.exceptions.FailedException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.general.SimpleAction;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.language.Message;
import org.syrabex.solar.thread.TaskInterface;
import org.syrabex.solar.thread.ThreadPool;

public class CompileMainPane implements GlitterSystemEventSource {
    /**
     * Gates showConsole; while true, every error added through appendError brings the console tab
     * to the front.
     */
    private static final boolean SHOW_MESSAGES = true;
    
    private static final String BUILDING_HEADING_TEXT = "Building...";
    private static final String COMPILING_HEADING_TEXT = "Compiling...";
    private static final String BUILD_READY_HEADING_TEXT = "Build ready";

    /**
     * Unlike the other heading texts, these three have package access.
     */
    static final String BUILD_ERRORS_HEADING_TEXT = "Errors found";
    static final String BUILD_HALTED_HEADING_TEXT = "Process halted";
    static final String BUILD_FAILED_HEADING_TEXT = "Process failed";

    private static final String SYSTEM_TYPE_TEXT = "System";
    private static final String USER_TYPE_TEXT = "User";


    private final FXDialogUser meAsDialogUser_;
    private final ProjectHandlerI currentProject_;

    /**
     * Holds the task from the handler's most recent startCompileFX so that a stop can reach it. It
     * is null until the first compile and is never cleared here, so a later stop goes to the last
     * task even after it has ended.
     */
    private TaskInterface currentCompilationTask_;

    private GlitterSystemListenerList listeners_;

    private final FXLabel statusTitleLabel_;
    private final FXMessageListTool infoText_;
    private final FXButton spawnButton_;

    private SimpleAction currentCompilier_;

    private final FXButton stopCompileButton_;

    private final FXStage callerWindowFrame_;

    private final RunnerPanelI paneRunner_;
    private FXCheckBox autoGenerateCheckbox_;
    /**
     * Sends every logged line to the console list: plain text as is, errors with an "ERROR:"
     * prefix, and exceptions as "EXCEPTION:" plus the message and the exception's own message in
     * parentheses. The same logger goes to the export panel and the runner pane.
     */
    private final SimpleLogger paneRunnerOutputLogger_;

    private final ThreadPool threads_;

    private final FXFlowLayout runnerControlsPane_;

    private final FXCardLayout runnerCardLayout_;
    private final FXCardLayout.CardElement paneRunnerCard_;
    private final FXCardLayout.CardElement buildFailedCard_;
    private final FXCardLayout.CardElement compiledCard_;
    private final FXCardLayout.CardElement compilingCard_;

    private final FXTab consoleTab_;

    private final FXTab exportsTab_;
    private final ExportPanelI exportsPanel_;
    private final FXButton exportAllButton_;

    private final FXCheckBox autoFlagCheckbox_;

    private final FXButton spawnInfoCopyButton_;

    private final ApplicationHub hub_ ;
    private final RuntimeErrorPanel errorPanel_ ;

    private final FXTab debugTab_ ;
    private final DebugPanel debugPanel_ ;

    /**
     * Running total of errors added by appendError. It is never reset, so error markers are
     * positions in this total.
     */
    private int errorCount_=0 ;

    private CompilePaneParentI meAsCompilePaneParent_ ;



    /**
     * Each bundle-typed constructor only wraps its bundle and user in the matching handler and
     * delegates to the ProjectHandlerI constructor.
     */
    public CompileMainPane(GlitterProjectBundle currentProject, boolean debugMode, FXStage callerWindowFrame, AppPaneUserI user, ApplicationHub hub) throws FailedException {
    this ( new AppProjectHandler ( currentProject, user, hub ), debugMode, callerWindowFrame, hub ) ;
    }

    public CompileMainPane(C64GlitterProjectBundle currentProject, boolean debugMode, FXStage callerWindowFrame, C64PaneUserI user, ApplicationHub hub) throws FailedException {
    this ( new C64ProjectHandler ( currentProject, user, hub ), debugMode, callerWindowFrame, hub ) ;
    }

    public CompileMainPane(MPUGlitterProjectBundle currentProject, boolean debugMode, FXStage callerWindowFrame, MPUPaneUserI user, ApplicationHub hub) throws FailedException {
    this ( new MPUProjectHandler ( currentProject, user, hub ), debugMode, callerWindowFrame, hub ) ;
    }

    /**
     * Builds the whole dialog in one pass. The order of steps matters because later widgets refer
     * to objects made earlier: the runner pane before its toolbar, and the pause button before the
     * icon update.
     */
    public CompileMainPane(ProjectHandlerI currentProject, boolean debugMode, FXStage callerWindowFrame, ApplicationHub hub) throws FailedException {
    this.currentProject_ = currentProject ;
    this.callerWindowFrame_ = callerWindowFrame ;
    this.hub_ = hub ;
    this.threads_ = hub.getThreads();
    
    // On close, the compile task, exporters and runner are stopped first, then errors are copied
    // to the hub, and only then is the handler told. The method always returns true.
    meAsDialogUser_ = new FXDialogUser(){
        @Override
        public boolean dialogCloseRequest() {
            doStopFX();
            doTransferErrorsFX() ; // do transfer
            currentProject.buildClosedFX(); 
            return true ;
        }
        
        @Override
        public void dialogCreatedFX() {
        }
    };

    paneRunnerOutputLogger_ = new SimpleLogger(){

        @Override
        public void log(String toLog) {
            appendMessage(toLog);
        }

        @Override
        public void logError(String message) {
            appendMessage("ERROR:" + message);
        }

        @Override
        public void logException(String message, Exception e) {
            appendMessage("EXCEPTION:" + message+"("+e.getMessage()+")");
        }
        
    };


    // This adapter is handed out before errorPanel_, debugPanel_ and paneRunnerCard_ are assigned
    // further down. Its methods read those fields when called, so a callback that runs before they
    // are set would see null.
    meAsCompilePaneParent_ = new CompilePaneParentI(){

        @Override
        public void appendMessage(String string) {
        CompileMainPane.this.appendMessage(string);
        }

        @Override
        public void setExportButtonsDisabledFX(boolean disabled) {
        exportAllButton_.setDisableFX ( disabled ) ;
        }

        @Override
        public ErrorTracker getAsErrorTracker() {
        return errorPanel_.getAsErrorTracker();
        }

        @Override
        public void compileFinishedFX(boolean autoGenerateFX) {
        doCompileFinishedFX ( autoGenerateFX ) ;
        }

        @Override
        public void compileFailedFX(String error) {
        doCompileFailedFX ( error ) ;
        }

        @Override
        public SimpleLogger getLogger() {
        return paneRunnerOutputLogger_ ;
        }

        @Override
        public OFileChooser requestFileChooser ( String title ) {
        return callerWindowFrame.requestFileChooser ( title ) ;
        }

        @Override
        public RuntimeErrorPanel getErrorPanel() {
        return errorPanel_ ;
        }

        @Override
        public DebugPanel getDebugPanel() {
        return debugPanel_ ; 
        }

        @Override
        public void makeRunnerPanelActiveFX() {
        paneRunnerCard_.setActiveCardFX() ; 

        }

        @Override
        public void pauseStateChangedFX(boolean paused) {
        updatePauseButtonFX(paused);
        }
        
    } ;

    // dialog flow
    FXElement dialog = callerWindowFrame.requestGeneralDialog2FX(meAsDialogUser_, true);
    // The split ratio comes from the preferences. The first side becomes the runner card area and
    // the second becomes the tabs, buttons and status heading.
    FXSplitPane2 mainSplit = dialog.setAsSplitX( hub.getPrefs().getRunnerToCompileOptionsSplit() ) ;
    mainSplit.setIsIgnoreChildrenMinSize();


    FXLineBoxX mainLayout = mainSplit.createSecond().setLineBoxX().setAlwaysVerticalFX(5) ;
    
    FXTabPane generalTabs =  mainLayout.newFillBothElement(1.0).setAsFXTabPane();
    
    // ==tab(console)-vert
    consoleTab_ = generalTabs.createFixedTab("Console") ;
        FXSplitPane2 dataArea = consoleTab_.createElement().setAsSplitX(hub.getPrefs().getCompilePanelConsoleToErrorLogSplit());

            FXLineBoxX subLayout = dataArea.createFirst().setLineBoxX().setAlwaysVerticalFX() ;
            FXTextArea infoTextBase = subLayout.newFillBothElement(1.0).setTextArea(10,10);
            infoTextBase.setEditable(false);
        // The console list keeps at most the preferences' line limit, and the action given to it
        // brings the console tab to the front.
        infoText_ = new FXMessageListTool(infoTextBase, hub.getPrefs().getMaxLinesConsoleOutputValue(), false, new SimpleActionFX(){
            @Override
            public void doActionFX() {
            consoleTab_.setActiveTabFX() ;
            }
        });

            FXLineBox buttonArea = subLayout.newCenteredElement(0.0).setHBoxStandardInsets() ;
            // This button only stops the compile task. The runner toolbar's stop button calls
            // doStopFX, which also disengages the exporters and clears the runner.
            stopCompileButton_ = buttonArea.neverGrow().newElement().setAsButton("Stop Compile",GameComConstants.STOP_ACTION_IMAGE_MARKER,this::stopCompileFX);
            spawnInfoCopyButton_ = buttonArea.neverGrow().newElement().setAsButton("Clone Console",this::spawnInfoCopyCompileFX).setToolTipFX("Copy log text to a new window");

        errorPanel_ = new RuntimeErrorPanel ( dataArea.createSecond() ) ;

    // ==tab(exporter)-vert
    exportsTab_ = generalTabs.createFixedTab("Exporters") ;
    exportsPanel_ = currentProject.createExportPanel(exportsTab_.createElement(), paneRunnerOutputLogger_, meAsCompilePaneParent_ ) ;

    // ==tab(debug)-vert
    debugTab_ = generalTabs.createFixedTab("Debug") ;
    debugPanel_ = new DebugPanel ( debugTab_.createElement() ) ;

    FXLineBox buttonLayout = mainLayout.newCenteredElement(0.0).setHBoxStandardInsets() ;
    autoGenerateCheckbox_ =buttonLayout.newElement().setAsCheckBox("Auto generate?") ;
    autoFlagCheckbox_ =buttonLayout.newElement().setAsCheckBox("Auto flag?") ;
            
    spawnButton_ = buttonLayout.newElement().setAsButton("Spawn",currentProject_::spawnCurrentFX).setQuickControlMnemonic(KeyCode.S);

    exportAllButton_ = buttonLayout.newElement().setAsButton("Run Exporters",GameComConstants.EXPORT_IMAGE_MARKER, currentProject_::exportAllCurrentFX).setQuickControlMnemonic(KeyCode.X);
    
    // Spawn and Run Exporters stay disabled until a compile finishes. doCompileFinishedFX enables
    // them, and startCompileFX and doCompileFailedFX disable them again.
    spawnButton_.setDisableFX(true);
    exportAllButton_.setDisableFX(true);
    
    statusTitleLabel_ = mainLayout.newCenteredElement(0.0).setAsLabel(COMPILING_HEADING_TEXT).setAsHeading(2);

    FXBorderPane runnerArea = mainSplit.createFirst().setBorderLayout();

    // here, we have to create the states.
    runnerCardLayout_ = runnerArea.createCenterElement().setAsCardLayout();
    runnerCardLayout_.setMargins(15);
    paneRunnerCard_ = runnerCardLayout_.addNewCard();
    buildFailedCard_ = runnerCardLayout_.addNewCard() ;
    compiledCard_ = runnerCardLayout_.addNewCard() ;
    compilingCard_ = runnerCardLayout_.addNewCard().setActiveCardFX() ;

    double messageBlockWidth = 400.0 ;
    double messageBlockFontSize = 20.0 ;
    buildFailedCard_.getElement().setAsStyledText(messageBlockWidth)
        .setNormalFontSize(messageBlockFontSize)
        .heading("Compile failed")
        .normal("There are errors with the compilation. More details can be found in error list. Fix them and then recompile.\n\n(Remember F1 and F2 can be used to navigate through errors in editor)")
    ;
    compiledCard_.getElement().setAsStyledText(messageBlockWidth)
        .setNormalFontSize(messageBlockFontSize)
        .heading("Compile successful")
        .normal("Code has been compiled, and the meta commands have been executed. Click ")
        .bold("'Generate'")
        .normal(" to generate app. To do this automatically in the future, check the 'auto generate' box.")
    ;
    compilingCard_.getElement().setAsStyledText(messageBlockWidth)
        .setNormalFontSize(messageBlockFontSize)
        .heading("Compiling...")
        .normal("Compiling scripts and scenes, then executing meta commands. If compilation takes too long, code may be in infinte loop. Click the 'stop' button, and check code.")

    ;
    // The runner pane must exist before the toolbar below is built. Bound method references such
    // as paneRunner_::doGreenFlagFX evaluate paneRunner_ at once and throw NullPointerException if
    // it is null.
    paneRunner_ = currentProject.createRunnerPane(paneRunnerCard_.getElement(),paneRunnerOutputLogger_, meAsCompilePaneParent_);

    // The generate button hands this pane's adapter to the handler on each press, so results come
    // back through the same callbacks as a compile.
    FXFlowLayout optionsPanel =  runnerControlsPane_ = runnerArea.createSouthElement().setFlowLayoutLeftToRightStandardInsets().setIsHorizontalOrientation().setCenterElements();
    generateButton_ = optionsPanel.newElement().setAsButton(GlitterConstants.BUILD_IMAGE_MARKER,() -> { currentProject_.generateCurrentFX(meAsCompilePaneParent_); } ).setHint("(Re)generate").setQuickControlMnemonic(KeyCode.R);
    flagButton_ = optionsPanel.newElement().setAsButton(GlitterConstants.FLAG_IMAGE_MARKER,paneRunner_::doGreenFlagFX).setHint("Start flag scripts") ;
    pausePlayButton_ = optionsPanel.newElement().setAsButton(GlitterConstants.PAUSE_IMAGE_MARKER,paneRunner_::doPausePlayFX).setHint("Pause/play script") ;
    optionsPanel.newElement().setAsButton(GameComConstants.STOP_ACTION_IMAGE_MARKER,this::doStopFX).setHint("Stop current scripts");
    optionsPanel.newElement().setAsButton("Show debug",paneRunner_::showDebugFX);
    // Reads the runner's current pause state to pick the first icon; it needs pausePlayButton_,
    // which is created just above.
    updatePauseButtonFX();
    
    autoGenerateCheckbox_.setIsSelectedFX(currentProject.isAutoGenerateFX(),false);
    // Turning auto generate on saves the setting, shows the runner card and generates at once.
    // Turning it off only saves the setting.
    autoGenerateCheckbox_.setOnSelectionChanged(()->{
        boolean autoGenerate = autoGenerateCheckbox_.isSelected();
        currentProject.setIsAutoGenerateFX(autoGenerate);
        if (autoGenerate) {
        paneRunnerCard_.setActiveCardFX();
        currentProject_.generateCurrentFX(meAsCompilePaneParent_);
        }
    });
    
    autoFlagCheckbox_.setIsSelectedFX(currentProject.isAutoFlagFX(),false);
    // Turning auto flag on saves the setting and starts the flag scripts at once. Turning it off
    // only saves the setting.
    autoFlagCheckbox_.setOnSelectionChanged(()->{
        boolean autoFlag = autoFlagCheckbox_.isSelected();
        currentProject.setIsAutoFlagFX(autoFlag);
        if (autoFlag) {
        paneRunner_.doGreenFlagFX();
        }
    });
        
    // In debug mode the debug panel is activated and its tab shown; otherwise the console tab is
    // shown.
    if (debugMode) {
        debugPanel_. activateFX() ;
        debugTab_.setActiveTabFX();
    } else {
        consoleTab_.setActiveTabFX();
    }
    paneRunner_.requestFocusFX();
    
    }


    private final void doTransferErrorsFX() {
    errorPanel_.transferErrors(hub_);
    }


    /**
     * These are assigned in the constructor's runner toolbar, after the adapter that already
     * refers to updatePauseButtonFX.
     */
    private FXButton flagButton_;
    private FXButton generateButton_;
    private FXButton pausePlayButton_;
    
    /**
     * Asks the runner for its pause state. The overload below serves callbacks that already know
     * the state.
     */
    private final void updatePauseButtonFX() { 
    boolean isPaused = paneRunner_.isPausedFX();
    updatePauseButtonFX(isPaused);
    }

    private final void updatePauseButtonFX(boolean isPaused) { 
    // The icon shows the action a press would take: when paused it shows play, and when running it
    // shows pause.
    pausePlayButton_.setGraphicFX(isPaused?GlitterConstants.PLAY_IMAGE_MARKER:GlitterConstants.PAUSE_IMAGE_MARKER);
    }




    /**
     * Tab changes must run on the JavaFX thread. Calls from another thread, such as a compile
     * worker, are queued with runLater rather than applied directly.
     */
    private final void showConsole(){
    if ( SHOW_MESSAGES ) {
        if ( Platform.isFxApplicationThread() ) { 
        consoleTab_.setActiveTabFX();
        }
        else {
        Platform.runLater(consoleTab_::setActiveTabFX);
        }
    }
    }
    
    /**
     * The UI is put into the compiling state first: compiling card, heading, and Spawn and Export
     * disabled, with Stop enabled. The handler then starts the compile with the given pool and
     * this pane's adapter, and the returned task is kept for stop requests.
     */
    public synchronized void startCompileFX(ThreadPool threads) {
    compilingCard_.setActiveCardFX();
    statusTitleLabel_.setText(COMPILING_HEADING_TEXT);
    spawnButton_.setDisableFX(true);
    exportAllButton_.setDisableFX(true);
    stopCompileButton_.setDisableFX(false);
    
    currentCompilationTask_ = currentProject_.startCompileFX(threads, meAsCompilePaneParent_);
    }
    
    /**
     * Reached through the adapter's compileFinishedFX. With auto generate, generation is queued
     * with runLater so it runs after the current FX event and shows the runner card. Without it,
     * the compiled card tells the user to generate by hand.
     */
    private void doCompileFinishedFX(boolean autoGenerate) {
    statusTitleLabel_.setText(BUILD_READY_HEADING_TEXT);
    spawnButton_.setDisableFX(false);
    exportAllButton_.setDisableFX(false);
    stopCompileButton_.setDisableFX(true);
    
    if (autoGenerate) {
        Platform.runLater(this::generateCurrentFX) ;
    } else {
        compiledCard_.setActiveCardFX() ; 
    }
    paneRunner_.requestFocusFX();
    }


    /**
     * Shows the runner card before generating, so output appears in the visible pane.
     */
    private final void generateCurrentFX(){
    paneRunnerCard_.setActiveCardFX() ; 
    currentProject_.generateCurrentFX(meAsCompilePaneParent_);
    }
    
    /**
     * The error string becomes the status heading, all three buttons are disabled, and the failed
     * card points the user to the error list.
     */
    private void doCompileFailedFX(String error) {
    statusTitleLabel_.setText ( error ) ;
    spawnButton_.setDisableFX(true);
    exportAllButton_.setDisableFX(true);
    stopCompileButton_.setDisableFX(true);
    buildFailedCard_.setActiveCardFX() ;
    }
    
    /**
     * Warnings are only written out and do not count toward errorCount_ or bring the console
     * forward. For example, a type of "User" gives a "----User warning:" line followed by the
     * tab-indented description.
     */
    private final void appendWarning(Message m, String type) {
    infoText_.appendTextNL("----"+type+" warning:\n\t"+m.getVerboseDescription());
    }

    /**
     * Each call adds one to errorCount_ and brings the console tab forward. Unlike a warning, the
     * description is not tab-indented.
     */
    private final void appendError(Message m, String type) {
    errorCount_++;
    infoText_.appendTextNL("----"+type+" error:\n"+m.getVerboseDescription());
    showConsole();
    }

    private boolean isHadError() {
    if ( errorCount_>0 ) { return true ; }
    return false ;
    }

    /**
     * Used with isHadNewError: take a marker before a step, for example 3, and isHadNewError(3)
     * turns true once the count reaches 4.
     */
    private int getErrorMarker() {
    return errorCount_ ;
    }

    // true if errors were added since the given marker was taken
    private boolean isHadNewError( int errorMarker ) {
    if ( errorCount_> errorMarker ) { return true ; }
    return false ;
    }

    private final void appendMessage(String message) {
    infoText_.appendTextNL(message);
    }
    
    /**
     * The full stop used by both dialog close and the runner toolbar: it ends the compile task,
     * disengages the exporters and clears the runner.
     */
    private final void doStopFX() {
    stopCompileFX();
    exportsPanel_.disengageFX();
    paneRunner_.clearCurrentFX();
    }

    private final void stopCompileFX() {
    // Copying the field to a local makes the null check and stopTask use the same reference.
    // startCompileFX is synchronized and may replace the field, but this method is not
    // synchronized.
    TaskInterface ti = currentCompilationTask_ ;
    if (ti!=null) {
        ti.stopTask();
    }
    }
    
    /**
     * Takes the whole console text at this moment, echoes it to the debug output and hands it to
     * the handler for a separate window.
     */
    private final void spawnInfoCopyCompileFX() {
    String text=infoText_.getText();
    Debug.println("REQUESTING SPAWN:",text);
    currentProject_.spawnInfoFX(text);
    }


    /**
     * Callbacks for MPU projects. Spawn requests carry a target index and blueprint requests a
     * build index.
     */
    public static interface MPUPaneUserI extends StageTargetPaneUserI<MPUGlitterProjectBundle, GMPUBuild, BPMPUProject> {

        public void compilationStarted(MPUGlitterProjectBundle project) ;

        public void requestSpawnFX ( final GMPUBuild build, final int target_index ) ;

        public void requestSpawnTextCopyFX ( final String title, final String text ) ;

        public void compilationFinished(MPUGlitterProjectBundle currentProject, GMPUBuild build); 

        public void compilationHalted(MPUGlitterProjectBundle project);

        public void compilationFailed(MPUGlitterProjectBundle project, Exception e);

        public void buildErrorsFound(MPUGlitterProjectBundle project);

        public void buildClosedFX();

        public void requestSpawnBPFX(BPMPUProject bprintcopy, int build_index);
    }

    /**
     * Same callback set as the MPU interface, typed for C64 bundles, builds and blueprints.
     */
    public static interface C64PaneUserI extends StageTargetPaneUserI<C64GlitterProjectBundle, GC64Build, BPC64Project> {

        public void compilationStarted ( final C64GlitterProjectBundle project ) ;

        public void requestSpawnFX ( final GC64Build build, final int target_index ) ;

        public void requestSpawnTextCopyFX ( final String title, final String text ) ;

        public void compilationFinished ( C64GlitterProjectBundle currentProject, GC64Build build ); 

        public void compilationHalted(C64GlitterProjectBundle project);

        public void compilationFailed(C64GlitterProjectBundle project, Exception e);

        public void buildErrorsFound(C64GlitterProjectBundle project);

        public void buildClosedFX();

        public void requestSpawnBPFX(BPC64Project bprintcopy, int build_index);
    }

    /**
     * Callbacks for plain app projects. It has no generic parent, and spawn and blueprint requests
     * carry no index.
     */
    public static interface AppPaneUserI {

        public void compilationStarted(GlitterProjectBundle project) ;

        public void requestSpawnFX ( final GAppBuild build ) ;

        public void requestSpawnTextCopyFX ( final String title, final String text ) ;

        public void compilationFinished(GlitterProjectBundle currentProject, GAppBuild build); 

        public void compilationHalted(GlitterProjectBundle project);

        public void compilationFailed(GlitterProjectBundle project, Exception e);

        public void buildErrorsFound(GlitterProjectBundle project);

        public void buildClosedFX();

        public void requestSpawnBPFX(BPProject bprintcopy);
    }

}
