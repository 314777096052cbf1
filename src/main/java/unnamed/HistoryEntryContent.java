/*
 * Renders one history entry as a 16-padded container spaced by 6. The container holds a header
 * with the display name and an optional date, then a description, a metadata line, optional
 * caption boxes and an optional saved-at line. Last comes a scrollable strip of action buttons.
 * The constructor captures the entry and its callbacks, and invoke reads them on every pass. Every
 * optional part sits in a replace group whose key differs between the present and absent branches,
 * so the composer's slots stay aligned when a field turns null or non-null.
 */
package unnamed;

import com.evtavio.wallpaperswitcher.R;

public final class HistoryEntryContent implements ComposableFunction3 {
    /**
     * Entry whose source, texts, dates, dimensions, size and link drive everything drawn below.
     */
    public final HistoryItem item;
    public final ClickAction onPrimaryAction;
    /**
     * When true, the primary, secondary and share buttons are disabled.
     */
    public final boolean isReadOnly;
    public final ClickAction onSecondaryAction;
    /**
     * Forwarded to PinAction for the secondary button's content, and when true it also disables
     * that button.
     */
    public final boolean isPinned;
    public final ClickAction onShare;
    public final LinkAction onLinkOpen;

    /**
     * Arguments are stored by position, not by parameter name: the third goes to isReadOnly, the
     * fourth to onSecondaryAction, the fifth to isPinned and the sixth to onShare.
     */
    public HistoryEntryContent(HistoryItem item, ClickAction onClick, boolean enabled, ClickAction onPrimaryActionClick, boolean enabled2, ClickAction onSecondaryActionClick, LinkAction onLinkClick) {
        this.item = item;
        this.onPrimaryAction = onClick;
        this.isReadOnly = enabled;
        this.onSecondaryAction = onPrimaryActionClick;
        this.isPinned = enabled2;
        this.onShare = onSecondaryActionClick;
        this.onLinkOpen = onLinkClick;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        ContentScope scope = (ContentScope) obj;
        Composer composer = (Composer) obj2;
        int intValue = (Integer) obj3;
        scope.getClass();
        // The second argument is false only when bit 4 is set and bit 0 is clear. For example,
        // flags 16 give false, while 17 or 0 give true. If drawing is declined, the group is
        // skipped at the else branch.
        if (composer.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
            HistoryItem historyItem = this.item;
            // The raw source is both formatted into the title and compared with "local" to decide
            // whether the secondary button appears.
            String displayTitle = historyItem.source;
            Modifier h = ModifierUtils.padding(ModifierCompanion.INSTANCE, 16.0f);
            Clip a2 = ClipFactory.create(new SpacedArrangement(6.0f, new Logger2((byte) 1)), composer, 6);
            int i2 = Long.hashCode(composer.compoundKeyHash);
            CompositionContext compositionContextL = composer.currentCompositionLocalMap();
            Modifier modifierO = ObjectEquals.materialize(composer, h);
            MaterialHolder.companion.getClass();
            // Each node opens by creating a fresh node on first insertion or reusing the existing
            // one on recomposition. Its measure policy, locals, key hash and modifier are then
            // set.
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(ComposeNodeFactory.nodeConstructor);
            } else {
                composer.useNode();
            }
            LocalAddressFormat.update(ComposeNodeSetters.setMeasurePolicy, composer, a2);
            LocalAddressFormat.update(ComposeNodeSetters.setLocalMap, composer, compositionContextL);
            LocalAddressFormat.update(ComposeNodeSetters.setKeyHash, composer, Integer.valueOf(i2));
            LocalAddressFormat.commitUpdates(composer);
            LocalAddressFormat.update(ComposeNodeSetters.setModifier, composer, modifierO);
            // Header layout holding the title and the optional date.
            LayoutResult layoutResultA = LayoutFactory.create(LayoutNodeFactory.DEFAULT, ComposeNodeSetters.headerAlignment, composer, 48);
            int i3 = Long.hashCode(composer.compoundKeyHash);
            CompositionContext compositionContextL2 = composer.currentCompositionLocalMap();
            Modifier modifierO2 = ObjectEquals.materialize(composer, ModifierCompanion.INSTANCE);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(ComposeNodeFactory.nodeConstructor);
            } else {
                composer.useNode();
            }
            LocalAddressFormat.update(ComposeNodeSetters.setMeasurePolicy, composer, layoutResultA);
            LocalAddressFormat.update(ComposeNodeSetters.setLocalMap, composer, compositionContextL2);
            StringFormat.updateKeyHash(i3, composer, ComposeNodeSetters.setKeyHash, composer);
            LocalAddressFormat.update(ComposeNodeSetters.setModifier, composer, modifierO2);
            // savedAt is read here because it later controls both the saved-at line and the
            // secondary button's enabled state.
            Number number = historyItem.savedAt;
            String str = historyItem.description;
            String displayTitle2 = TextFormatter.displayName(displayTitle, composer);
            TextOptions textOptions = new TextOptions(1.0f, true);
            TextStyle textStyle = JsonTextReader.typography(composer).titleStyle;
            TextComposable.text(displayTitle2, textOptions, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, textStyle, composer, 0, 0, 131068);
            Number number2 = historyItem.timestamp;
            if (number2 != null) {
                // The keys of the two branches differ by one, so swapping between date and no date
                // replaces the group rather than misreading slots.
                composer.startReplaceGroup(602933059);
                String strC = TextFormatter.formatDate(number2.longValue());
                TextStyle textStyle2 = JsonTextReader.typography(composer).captionStyle;
                TextComposable.text(strC, null, JsonTextReader.colorScheme(composer).mutedColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, textStyle2, composer, 0, 0, 131066);
                composer.end(false);
            } else {
                composer.startReplaceGroup(602933058);
                composer.end(false);
            }
            // Closes the header node opened above.
            composer.end(true);
            String description;
            // A null description shows the history_no_description string. The same null check at
            // the next branch also picks the muted colour, so the placeholder looks distinct from
            // real text.
            if (str == null) {
                composer.startReplaceGroup(-899326459);
                description = StringResources.getString(R.string.history_no_description, composer);
                composer.end(false);
            } else {
                composer.startReplaceGroup(-899327079);
                composer.end(false);
                description = str;
            }
            TextStyle textStyle3 = JsonTextReader.typography(composer).bodyStyle;
            long j;
            if (str == null) {
                composer.startReplaceGroup(-2109153670);
                j = JsonTextReader.colorScheme(composer).mutedColor;
                composer.end(false);
            } else {
                composer.startReplaceGroup(-2109066591);
                j = JsonTextReader.colorScheme(composer).textColor;
                composer.end(false);
            }
            TextComposable.text(description, null, j, 0L, null, 0L, null, 0L, 0, false, 0, 0, textStyle3, composer, 0, 0, 131066);
            // Group around building the metadata line, with the author part nested in its own
            // keyed group.
            composer.startReplaceGroup(-899314023);
            StringBuilder sb = new StringBuilder();
            String str2 = historyItem.author;
            if (str2 == null) {
                composer.startReplaceGroup(-691085426);
            } else {
                composer.startReplaceGroup(-691085425);
                sb.append(StringResources.getFormattedString(R.string.history_author, new Object[]{str2}, composer));
                sb.append(" · ");
            }
            composer.end(false);
            // With no author, width 1920, height 1080, the line becomes "1920x1080 px · " followed
            // by the formatted file size. With an author, the formatted history_author text and "
            // · " come first.
            sb.append(historyItem.width);
            sb.append('x');
            sb.append(historyItem.height);
            sb.append(" px · ");
            sb.append(TextFormatter.formatSize(historyItem.fileSize));
            String string = sb.toString();
            composer.end(false);
            TextStyle textStyle4 = JsonTextReader.typography(composer).captionStyle;
            TextComposable.text(string, null, JsonTextReader.colorScheme(composer).mutedColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, textStyle4, composer, 0, 0, 131066);
            String str3 = historyItem.caption;
            if (str3 == null) {
                composer.startReplaceGroup(-2108247820);
                composer.end(false);
            } else {
                composer.startReplaceGroup(-2108247819);
                // The caption renders inside a content box through an ImageLambda with variant 1,
                // and extraCaption below uses variant 2.
                LocalAddressFormat.contentBox(null, CollectionHelpers.composableLambda(-381377385, new ImageLambda(str3, (byte) 1), composer), composer, 48);
                composer.end(false);
            }
            String str4 = historyItem.extraCaption;
            if (str4 == null) {
                composer.startReplaceGroup(-2107744473);
                composer.end(false);
            } else {
                composer.startReplaceGroup(-2107744472);
                LocalAddressFormat.contentBox(null, CollectionHelpers.composableLambda(385546624, new ImageLambda(str4, (byte) 2), composer), composer, 48);
                composer.end(false);
            }
            if (number == null) {
                composer.startReplaceGroup(-2107360693);
                composer.end(false);
            } else {
                composer.startReplaceGroup(-2107360692);
                // The saved timestamp is formatted as a date and inserted into the
                // history_saved_at string.
                String strG = StringResources.getFormattedString(R.string.history_saved_at, new Object[]{TextFormatter.formatDate(number.longValue())}, composer);
                TextStyle textStyle5 = JsonTextReader.typography(composer).captionStyle;
                TextComposable.text(strG, null, JsonTextReader.colorScheme(composer).mutedColor, 0L, null, 0L, null, 0L, 0, false, 0, 0, textStyle5, composer, 0, 0, 131066);
                composer.end(false);
            }
            // The action strip is spaced by 8 and made scrollable with a remembered scroll state,
            // so its position survives recomposition.
            SpacedArrangement spacing = new SpacedArrangement(8.0f, new Logger2((byte) 1));
            Modifier modifierR = ScrollModifiers.scrollable(ScrollModifiers.rememberState(composer));
            LayoutResult layoutResultA2 = LayoutFactory.create(spacing, ComposeNodeSetters.actionsAlignment, composer, 6);
            int i4 = Long.hashCode(composer.compoundKeyHash);
            CompositionContext compositionContextL3 = composer.currentCompositionLocalMap();
            Modifier modifierO3 = ObjectEquals.materialize(composer, modifierR);
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(ComposeNodeFactory.nodeConstructor);
            } else {
                composer.useNode();
            }
            LocalAddressFormat.update(ComposeNodeSetters.setMeasurePolicy, composer, layoutResultA2);
            LocalAddressFormat.update(ComposeNodeSetters.setLocalMap, composer, compositionContextL3);
            StringFormat.updateKeyHash(i4, composer, ComposeNodeSetters.setKeyHash, composer);
            LocalAddressFormat.update(ComposeNodeSetters.setModifier, composer, modifierO3);
            // Computed once and shared by the primary and share buttons.
            boolean enabled = !this.isReadOnly;
            CloudDownloadKt.button(this.onPrimaryAction, null, enabled, null, null, null, ActionContents.primaryContent, composer, 805306368, 506);
            // The secondary button is omitted for entries whose source is "local".
            if (!ObjectEquals.areEqual(displayTitle, "local")) {
                composer.startReplaceGroup(-70910316);
                boolean z2 = this.isPinned;
                // It is enabled only when the entry is not read-only, not pinned and has no
                // savedAt. For example, with false, false and null it is enabled, while any
                // savedAt value disables it.
                boolean secondaryEnabled = !this.isReadOnly && !z2 && number == null;
                ComposableContent pinContent = CollectionHelpers.composableLambda(-753371037, new PinAction(z2, historyItem), composer);
                CloudDownloadKt.button(this.onSecondaryAction, null, secondaryEnabled, null, null, null, pinContent, composer, 805306368, 506);
                composer.end(false);
            } else {
                composer.startReplaceGroup(-70184761);
                composer.end(false);
            }
            CloudDownloadKt.button(this.onShare, null, enabled, null, null, null, ActionContents.shareContent, composer, 805306368, 506);
            String str5 = historyItem.link;
            if (str5 == null) {
                composer.startReplaceGroup(-69991043);
                composer.end(false);
            } else {
                composer.startReplaceGroup(-69991042);
                LinkAction linkAction = this.onLinkOpen;
                // The click action is remembered and rebuilt only when the link callback or the
                // link string changes, or nothing is stored yet. This keeps the same action
                // instance across recompositions.
                boolean zF = composer.changed(linkAction) | composer.changed(str5);
                Object objK = composer.rememberedValue();
                if (zF || objK == ComposerConstants.EMPTY) {
                    objK = new CapturedAction(linkAction, str5, (byte) 22);
                    composer.updateRememberedValue(objK);
                }
                CloudDownloadKt.button((ClickAction) objK, null, false, null, null, null, ActionContents.linkContent, composer, 805306368, 510);
                composer.end(false);
            }
            // The first end closes the action strip node and the second closes the outer container
            // node.
            composer.end(true);
            composer.end(true);
        } else {
            // Reached when invoke declines to draw: the already-composed content of this group is
            // kept as is.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
