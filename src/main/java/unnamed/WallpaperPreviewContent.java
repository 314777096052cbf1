/*
 * Composable content with two variants. Variant 0 renders the content slot on a theme surface
 * whose body is a variant 1 instance holding the same state, scope and content. Variant 1 provides
 * the palette for the theme state around a preview lambda built from the scope and content. Both
 * skip to the end of their group when the composer says not to execute.
 */
package unnamed;

public final class WallpaperPreviewContent implements SuspendAction
{
    public final byte switchingField;
    public final ThemeState state;
    public final CoroutineScopeHolder scope;
    public final ContentSlot content;

    public WallpaperPreviewContent(final ContentSlot content, final ThemeState state, final CoroutineScopeHolder scope) {
        this.switchingField = 0;
        this.content = content;
        this.state = state;
        this.scope = scope;
    }

    public WallpaperPreviewContent(final ThemeState state, final CoroutineScopeHolder scope, final ContentSlot content) {
        this.switchingField = 1;
        this.state = state;
        this.scope = scope;
        this.content = content;
    }

    @Override
    public final Object invoke(final Object g, final Object z) {
        final byte switchingField = this.switchingField;
        final UnitValue unit = UnitValue.INSTANCE;
        final UiComposer composer = (UiComposer)g;
        final int changed = (Integer)z;
        // execute is false only when the low two bits of changed equal 2, for example when changed
        // is 6.
        final boolean execute = (changed & 0x3) != 0x2;
        switch (switchingField) {
            default: {
                if (composer.shouldExecute(changed & 0x1, execute)) {
                    PaletteProvider.provide(ThemeColors.INSTANCE.forState(this.state), CollectionHelpers.composableLambda(1199015344, new PreviewContentLambda(this.scope, this.content), composer), composer, 56);
                }
                else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
            case 0: {
                if (composer.shouldExecute(changed & 0x1, execute)) {
                    ThemeSurface.render(this.content, CollectionHelpers.composableLambda(201187952, new WallpaperPreviewContent(this.state, this.scope, this.content), composer), composer, 48);
                }
                else {
                    composer.skipToGroupEnd();
                }
                return unit;
            }
        }
    }
}
