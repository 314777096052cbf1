/*
 * Renders the main content area as a composable function that draws one of five page layouts. On
 * each call it records whether the padding scope changed, then either skips to the end of its
 * group or emits an outer node filling the padded area with a size-limited inner node inside it.
 * The inner node's content depends on the current UI state's ordinal. Every page reads the shared
 * settings state and receives callbacks that are method references to the view-model holder or the
 * activity. Each reference is remembered in the composer and reused until its receiver instance
 * changes. Groups, node starts and rememberedValue reads must run in the same order on every pass,
 * because rememberedValue takes no key and so returns stored values by position.
 */
package unnamed;

import com.evtavio.wallpaperswitcher.MainActivity;

import java.util.List;

/**
 * Acts as a three-argument composable function: Content receives the scope, the composer and the
 * changed-flags integer, all typed as Object.
 */
public final class WallpaperSwitcherScreen implements ComposableFunction3 {
    /**
     * Receiver of every callback bound to DatabaseHolder; a new instance makes changedInstance
     * report a change, so those remembered references are rebuilt.
     */
    public final DatabaseHolder viewModel;
    /**
     * Receiver of the activity-bound callbacks for links, system settings pages and sharing; these
     * are re-remembered when this instance changes, independently of viewModel.
     */
    public final MainActivity activity;
    /**
     * Passed unchanged to the page at ordinal 4 and never wrapped in a remembered reference.
     */
    public final CallbackHandler onCallback;
    /**
     * The ordinal of its value chooses the page; it is read once per pass, at the point of
     * selection.
     */
    public final ObservableValue uiStateFlow;
    /**
     * Read by every page; page 2 takes four separate fields from it instead of the whole state
     * object.
     */
    public final ObservableValue settingsState;
    /**
     * Read only by the page at ordinal 3, where its value is cast to List.
     */
    public final ListStateFlow cycleLogState;

    /**
     * Stores the six collaborators exactly as given, with no checks.
     */
    public WallpaperSwitcherScreen(DatabaseHolder viewmodel, MainActivity activity, CallbackHandler onCallback, ObservableValue uistateflow, ObservableValue settingsstate, ListStateFlow cyclelogstate) {
        this.viewModel = viewmodel;
        this.activity = activity;
        this.onCallback = onCallback;
        this.uiStateFlow = uistateflow;
        this.settingsState = settingsstate;
        this.cycleLogState = cyclelogstate;
    }

    /**
     * Unpacks the untyped arguments and folds the padding scope's change state into the flags,
     * then either emits the full tree or skips it. It returns UnitResult.instance on both of those
     * paths, and null only from the out-of-range branch.
     */
    @Override
    public final Object Content(Object scopeArg, Object composerArg, Object changedArg) {
        ContentScope paddingValues = (ContentScope) scopeArg;
        UiComposer composer = (UiComposer) composerArg;
        int i = (Integer) changedArg;
        int defaultValue = MainActivity.defaultValue;
        // Bits 2 and 4 (mask 6) hold the padding scope's change state. When the caller left both
        // clear, the composer is asked and 4 is set for changed or 2 for unchanged. Example:
        // changedArg 0 with an unchanged scope gives i = 2.
        if ((i & 6) == 0) {
            i |= composer.changed(paddingValues) ? 4 : 2;
        }
        // The second argument is false only when i & 19 equals 18, meaning bits 16 and 2 are set
        // and bit 1 is clear. For i = 2 the result is 2, giving true; for i = 18 the result is 18,
        // giving false. When this call returns true the nodes are emitted; otherwise the else
        // branch jumps to the group end.
        if (composer.skipping(i & 1, (i & 19) != 18)) {
            // Outer node laid out over the padded area
            UiModifier paddedModifier = Modifiers.fillMaxSize(ModifierElements.base, paddingValues);
            LayoutPolicy measurepolicy = BoxLayouts.measure(ComposeNodes.boxPolicy, false);
            // Folds the composer's 64-bit key hash into an int, which is stored on the node below
            // as a boxed Integer.
            int keyHash = Long.hashCode(composer.compositeKeyHash);
            LocalValueMap currentCompositeLocals = composer.getCompositionLocalMap();
            UiModifier scaffoldModifier = ObjectEquals.composed(composer, paddedModifier);
            ComposeUtils.instance.getClass();
            // A node must be started before its properties are set. On the first composition
            // inserting is true and a new layout node is created; on later passes the existing
            // node is reused in place.
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(NodeFactories.layoutNode);
            } else {
                composer.useNode();
            }
            // Each set call pairs a setter key with a value for the current node. The measure
            // policy, locals and key hash are set first, then applyPending runs, and the modifier
            // is set last.
            LocalAddressFormat.set(ComposeNodes.setMeasurePolicy, composer, measurepolicy);
            LocalAddressFormat.set(ComposeNodes.setLocalMap, composer, currentCompositeLocals);
            LocalAddressFormat.set(ComposeNodes.setKeyHash, composer, Integer.valueOf(keyHash));
            LocalAddressFormat.applyPending(composer);
            LocalAddressFormat.set(ComposeNodes.setModifier, composer, scaffoldModifier);
            // Inner node restricted by a size element
            LayoutPolicy variablesMeasurePolicy = BoxLayouts.measure(ComposeNodes.columnPolicy, false);
            int columnKeyHash = Long.hashCode(composer.compositeKeyHash);
            LocalValueMap currentCompositeLocals2 = composer.getCompositionLocalMap();
            // Worked value: mask 10 sets bits 2 and 8, so height and minHeight become NaN. Width
            // was already NaN and minWidth stays 760, giving SizeModifier(NaN, NaN, 760, NaN,
            // true). The sized element, this size element and the empty element are chained with
            // then, in that order.
            UiModifier composed2 = ObjectEquals.composed(composer, ModifierElements.sized.then(new SizeModifier(Float.NaN, 0.0F, 760.0F, 0.0F, 10)).then(ModifierElements.empty));
            // This node is started while the outer one is still open, so it becomes its child.
            // Both are closed by the two endGroup(true) calls after the page is drawn.
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(NodeFactories.layoutNode);
            } else {
                composer.useNode();
            }
            LocalAddressFormat.set(ComposeNodes.setMeasurePolicy, composer, variablesMeasurePolicy);
            LocalAddressFormat.set(ComposeNodes.setLocalMap, composer, currentCompositeLocals2);
            // The key hash goes through StringFormat.setInt with the same setter key, instead of
            // the boxed LocalAddressFormat.set used for the outer node.
            StringFormat.setInt(columnKeyHash, composer, ComposeNodes.setKeyHash, composer);
            LocalAddressFormat.set(ComposeNodes.setModifier, composer, composed2);
            ObservableValue stateflow = this.uiStateFlow;
            // composer2 is the same composer under another name; the page code uses it, and the
            // closing calls use both names.
            UiComposer composer2 = composer;
            // Each page index renders its own content with remembered callbacks
            int screenIndex = ((UiState) stateflow.getValue()).ordinal();
            DatabaseHolder viewModel_ = this.viewModel;
            ObservableValue stateflow_ = this.settingsState;
            // Each page branch opens its own replaceable group with a distinct key, so a change of
            // ordinal does not read another page's stored callbacks.
            if (screenIndex == 0) {
                // Every callback below follows one pattern: if viewModel_ changed instance or the
                // slot is still empty, a new method reference is built and stored; otherwise the
                // stored one is reused. The leading count passed to each FunctionRef equals the
                // parameter count in its descriptor, for example 3 for onQuietHoursChange(ZII)V.
                composer2.startReplaceableGroup(-1981651489);
                SettingsState settingsstate_ = (SettingsState) stateflow_.getValue();
                boolean invalid = composer2.changedInstance(viewModel_);
                Object something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, viewModel_, DatabaseHolder.class, "onChangeNow", "onChangeNow()V", 0, (byte) 4);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                // The cast through Remembered is followed by a narrowing to the type the page
                // expects; a stored value of any other type fails here with ClassCastException.
                ClickAction clickaction = (ClickAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onTargetChange", "onTargetChange(Lcom/evtavio/wallpaperswitcher/domain/wallpaper/WallpaperTarget;)V", 0, (byte) 8);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onTargetChange = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onIntervalChange", "onIntervalChange(Lcom/evtavio/wallpaperswitcher/domain/schedule/Interval;)V", 0, (byte) 13);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onIntervalChange = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onPrefetchTargetChange", "onPrefetchTargetChange(I)V", 0, (byte) 18);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onPrefetchTargetChange = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onPrefetchOnMobileDataChange", "onPrefetchOnMobileDataChange(Z)V", 0, (byte) 19);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onPrefetchOnMobileDataChange = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    // This is the only three-argument reference in the file, so it is typed
                    // ComposableFunction3 rather than one of the action types.
                    Object localVar_ = new FunctionRef3(3, viewModel_, DatabaseHolder.class, "onQuietHoursChange", "onQuietHoursChange(ZII)V", 0);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                ComposableFunction3 onQuietHoursChange = (ComposableFunction3) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onRespectDndChange", "onRespectDndChange(Z)V", 0, (byte) 20);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                // The last remembered reference, onRespectDndChange, is cast inline rather than
                // named. The page receives the settings, seven callbacks, null and the constant 8.
                ObjectEquals.settingsContent(settingsstate_, clickaction, onTargetChange, onIntervalChange, onPrefetchTargetChange, onPrefetchOnMobileDataChange, onQuietHoursChange, (LinkAction) (Remembered) something, null, composer2, 8);
                // endGroup(false) closes the replaceable group opened above, which keeps start and
                // end calls balanced.
                composer2.endGroup(false);
            } else if (screenIndex == 1) {
                composer2.startReplaceableGroup(-1981625630);
                // Settings are read again inside each page rather than once above the branches, so
                // each page sees the value at the moment of its own read.
                SettingsState settingsstate_ = (SettingsState) stateflow_.getValue();
                boolean invalid = composer2.changedInstance(viewModel_);
                Object something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    // Types follow the arity of each reference: two-argument references are
                    // SuspendAction, one-argument ones LinkAction (except the three-argument case
                    // above), and no-argument ones ClickAction.
                    Object localVar_ = new FunctionRef2(2, viewModel_, DatabaseHolder.class, "onSourceEnabledChange", "onSourceEnabledChange(Ljava/lang/String;Z)V", 0, (byte) 3);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                SuspendAction onSourceEnabledChange = (SuspendAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onDownloadSource", "onDownloadSource(Ljava/lang/String;)V", 0, (byte) 21);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onDownloadSource = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onPurgeSource", "onPurgeSource(Ljava/lang/String;)V", 0, (byte) 3);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onPurgeSource = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef2(2, viewModel_, DatabaseHolder.class, "onLocalSourceSaved", "onLocalSourceSaved(Ljava/lang/String;Ljava/lang/String;)V", 0, (byte) 1);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                SuspendAction onLocalSourceSaved = (SuspendAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, viewModel_, DatabaseHolder.class, "testLocalSource", "testLocalSource()V", 0, (byte) 5);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                ClickAction testLocalSource = (ClickAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    // Four-argument references take a flag and three strings and are typed
                    // DataAction; the two on this page differ only in their target method.
                    Object localVar_ = new FunctionRef4(4, viewModel_, DatabaseHolder.class, "onUnsplashSaved", "onUnsplashSaved(ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0, (byte) 0);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                DataAction onUnsplashSaved = (DataAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef4(4, viewModel_, DatabaseHolder.class, "onRedditSaved", "onRedditSaved(ZLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", 0, (byte) 1);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                // The second saved-settings reference is cast inline as the page's last callback.
                Launcher.sourcesContent(settingsstate_, onSourceEnabledChange, onDownloadSource, onPurgeSource, onLocalSourceSaved, testLocalSource, onUnsplashSaved, (DataAction) (Remembered) something, null, composer2, 8);
                composer2.endGroup(false);
            } else if (screenIndex == 2) {
                composer2.startReplaceableGroup(-1981601724);
                // This page receives four fields of the settings rather than the whole object,
                // each obtained from its own getValue call.
                List sourcesOfSettingsState = ((SettingsState) stateflow_.getValue()).sources;
                boolean dhashEnabled = ((SettingsState) stateflow_.getValue()).flagEnabled;
                String storedDirectory = ((SettingsState) stateflow_.getValue()).selected;
                SourceOptions flags = ((SettingsState) stateflow_.getValue()).options;
                boolean invalid = composer2.changedInstance(viewModel_);
                Object something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onReapply", "onReapply(Ljava/lang/String;)V", 0, (byte) 4);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onReapply = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onSaveToPc", "onSaveToPc(Ljava/lang/String;)V", 0, (byte) 5);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onSaveToPc = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onBlacklistImage", "onBlacklistImage(Ljava/lang/String;)V", 0, (byte) 6);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onBlacklistImage = (LinkAction) (Remembered) something;
                // This reference is keyed on the activity, not the view model, so only a new
                // activity instance rebuilds it.
                invalid = composer2.changedInstance(activity);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, activity, MainActivity.class, "openLink", "openLink(Ljava/lang/String;)V", 0, (byte) 7);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                // This call passes 0 as the trailing int, where the other pages pass 8.
                HistoryScreens.sourcesScreen(sourcesOfSettingsState, dhashEnabled, storedDirectory, flags, onReapply, onSaveToPc, onBlacklistImage, (LinkAction) (Remembered) something, null, composer2, 0);
                composer2.endGroup(false);
            } else if (screenIndex == 3) {
                composer2.startReplaceableGroup(-1981579993);
                SettingsState settingsstate_ = (SettingsState) stateflow_.getValue();
                // The cycle log comes from its own flow; a value that is not a List fails at this
                // cast.
                List list = (List) cycleLogState.getValue();
                boolean invalid = composer2.changedInstance(viewModel_);
                Object something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, viewModel_, DatabaseHolder.class, "onClearCycleLog", "onClearCycleLog()V", 0, (byte) 6);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                CycleLogContent.cycleLogScreen(settingsstate_, list, (ClickAction) (Remembered) something, null, composer2, 8);
                composer2.endGroup(false);
            } else if (screenIndex == 4) {
                composer2.startReplaceableGroup(-1981568454);
                SettingsState settingsstate_ = (SettingsState) stateflow_.getValue();
                boolean invalid = composer2.changedInstance(viewModel_);
                Object something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onDynamicColorsChange", "onDynamicColorsChange(Z)V", 0, (byte) 9);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onDynamicColorsChange = (LinkAction) (Remembered) something;
                // This page mixes activity-bound references with view-model ones, and each is
                // checked against its own receiver.
                invalid = composer2.changedInstance(activity);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, activity, MainActivity.class, "openNotificationSettings", "openNotificationSettings()V", 0, (byte) 7);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                ClickAction onOpenNotificationsSettings = (ClickAction) (Remembered) something;
                invalid = composer2.changedInstance(activity);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, activity, MainActivity.class, "openBatteryOptimizationSettings", "openBatteryOptimizationSettings()V", 0, (byte) 8);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                ClickAction onOpenBatterySettings = (ClickAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onUpdateAutoCheckChange", "onUpdateAutoCheckChange(Z)V", 0, (byte) 10);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onUpdateAutoCheckChange = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, viewModel_, DatabaseHolder.class, "onUpdateCheckNow", "onUpdateCheckNow()V", 0, (byte) 9);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                ClickAction onUpdateCheckNow = (ClickAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onUpdateSkip", "onUpdateSkip(I)V", 0, (byte) 11);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onUpdateSkip = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, viewModel_, DatabaseHolder.class, "onUpdateResumeSkipped", "onUpdateResumeSkipped()V", 0, (byte) 10);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                ClickAction onUpdateResumeSkipped = (ClickAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, viewModel_, DatabaseHolder.class, "onUpdateDownload", "onUpdateDownload()V", 0, (byte) 11);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                ClickAction onUpdateDownload = (ClickAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onUpdateInstall", "onUpdateInstall(Ljava/lang/String;)V", 0, (byte) 12);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onUpdateInstall = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, viewModel_, DatabaseHolder.class, "onUpdateDiscardDownload", "onUpdateDiscardDownload()V", 0, (byte) 12);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                ClickAction onUpdateDiscardDownload = (ClickAction) (Remembered) something;
                invalid = composer2.changedInstance(activity);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, activity, MainActivity.class, "openUnknownSourcesSettings", "openUnknownSourcesSettings()V", 0, (byte) 13);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                ClickAction onOpenInstallSettings = (ClickAction) (Remembered) something;
                invalid = composer2.changedInstance(activity);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, activity, MainActivity.class, "openObtainium", "openObtainium()V", 0, (byte) 14);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                ClickAction onOpenObtainium = (ClickAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onExportConfiguration", "onExportConfiguration(Z)V", 0, (byte) 14);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onExportConfiguration = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onImportConfiguration", "onImportConfiguration(Ljava/lang/String;)V", 0, (byte) 15);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onImportConfiguration = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef0(0, viewModel_, DatabaseHolder.class, "onExportHandled", "onExportHandled()V", 0, (byte) 15);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                ClickAction onExportHandled = (ClickAction) (Remembered) something;
                invalid = composer2.changedInstance(activity);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, activity, MainActivity.class, "shareConfiguration", "shareConfiguration(Ljava/lang/String;)V", 0, (byte) 16);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                LinkAction onShareConfiguration = (LinkAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    // onSaveConfigurationToFile takes a flag and a Uri, which is why a
                    // two-argument reference is used.
                    Object localVar_ = new FunctionRef2(2, viewModel_, DatabaseHolder.class, "onSaveConfigurationToFile", "onSaveConfigurationToFile(ZLandroid/net/Uri;)V", 0, (byte) 2);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                SuspendAction onSaveConfigurationToFile = (SuspendAction) (Remembered) something;
                invalid = composer2.changedInstance(viewModel_);
                something = composer2.rememberedValue();
                if (invalid || something == ComposerConstants.empty) {
                    Object localVar_ = new FunctionRef1(1, viewModel_, DatabaseHolder.class, "onImportConfigurationFromFile", "onImportConfigurationFromFile(Landroid/net/Uri;)V", 0, (byte) 17);
                    composer2.updateRememberedValue(localVar_);
                    something = localVar_;
                }
                // onCallback is passed through as given, and the final reference,
                // onImportConfigurationFromFile, is cast inline. Argument order must match the
                // page's parameters exactly: several callbacks share a type, so a swap would still
                // compile.
                CollectionHelpers.settingsScreen(settingsstate_, onCallback, onDynamicColorsChange, onOpenNotificationsSettings, onOpenBatterySettings, onUpdateAutoCheckChange, onUpdateCheckNow, onUpdateSkip, onUpdateResumeSkipped, onUpdateDownload, onUpdateInstall, onUpdateDiscardDownload, onOpenInstallSettings, onOpenObtainium, onExportConfiguration, onImportConfiguration, onExportHandled, onShareConfiguration, onSaveConfigurationToFile, (LinkAction) (Remembered) something, null, composer2, 8, 0);
                composer2.endGroup(false);
            } else {
                // Reached for any ordinal other than 0 to 4. An empty group keeps the start and
                // end calls paired before Branches.unreachable is called, and null is returned
                // instead of UnitResult.instance.
                composer2.startReplaceableGroup(-1981649888);
                composer2.endGroup(false);
                Branches.unreachable();
                return null;
            }
            // Closes the inner node first and then the outer one, in reverse order of their
            // starts.
            composer2.endGroup(true);
            composer.endGroup(true);
        } else {
            // Nothing is emitted on this path; the composer moves past this group's stored
            // content.
            composer.skipToGroupEnd();
        }
        return UnitResult.instance;
    }
}
