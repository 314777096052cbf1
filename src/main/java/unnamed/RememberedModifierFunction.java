/*
 * Builds a Compose modifier that draws an indication and handles clicks. Both are fed by one
 * InteractionTracker kept in the composer's remembered slot across recompositions. Of the three
 * arguments, only the composer is used.
 */
package unnamed;

public final class RememberedModifierFunction implements ComposableFunction3 {
    public final ClickAction clickAction;
    public final boolean enabled;
    public final ScopeHolder scopeHolder;

    public RememberedModifierFunction(ClickAction clickAction, boolean enabled, ScopeHolder scopeHolder) {
        this.clickAction = clickAction;
        this.enabled = enabled;
        this.scopeHolder = scopeHolder;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        Composer composer = (Composer) obj2;
        // The group opened here with this fixed key must be closed by endGroup before returning,
        // or the composer's group structure goes out of balance.
        composer.startGroup(-1525724089);
        // One interaction tracker is remembered per composition
        Object remembered = composer.rememberedValue();
        if (remembered == SlotMarker.EMPTY) {
            remembered = new InteractionTracker();
            composer.updateRememberedValue(remembered);
        }
        InteractionTracker interactions = (InteractionTracker) remembered;
        Modifier indicated = IndicationModifiers.indication(EmptyModifier.INSTANCE, interactions, this.clickAction);
        ScopeHolder scopeHolder = this.scopeHolder;
        boolean enabled = this.enabled;
        // The clickable element is chained after the indication and shares its tracker, with the
        // enabled flag and scopeHolder captured at construction.
        Modifier result = indicated.then(new ClickableElement(interactions, null, false, enabled, null, scopeHolder));
        composer.endGroup(false);
        return result;
    }
}
