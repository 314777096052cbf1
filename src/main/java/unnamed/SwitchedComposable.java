/*
 * Renders the held content inside one new layout node on a tf0 composer, with mode choosing the
 * layout and how the content is invoked. Every branch runs the same sequence. It first checks a
 * guard on the low bits of the second argument. It then creates the layout and reads the current
 * key, scope and modifier. Next it calls Y, then k or i0 depending on S, and writes the layout,
 * scope, key and modifier. Finally it renders the content and finishes with p(true).
 */
package unnamed;

public final class SwitchedComposable implements Function2 {
    public final CoroutineScopeHolder content;
    public final byte mode;

    public SwitchedComposable(CoroutineScopeHolder coroutineScopeHolder, byte b) {
        this.mode = b;
        this.content = coroutineScopeHolder;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                tf0 composer = (tf0) obj;
                // The guard passes bit 0 and whether the low two bits differ from 2. A value of 3
                // gives N(1, true), 2 gives N(0, false) and 0 gives N(0, true). When N returns
                // false, only Q runs.
                if (composer.N(((Number)obj2).intValue() & 1, (((Number)obj2).intValue() & 3) != 2)) {
                    LayoutRef ref = RefFactory.create(Defaults.CONTEXT, composer, 0);
                    int توقيت = Groups.currentKey(composer);
                    Scope scope = composer.l();
                    q11 blur = CoroutineLauncher.materialize(composer, ModifierCompanion.instance);
                    // This is only a null check: a null Snapshots.current throws a
                    // NullPointerException.
                    Snapshots.current.getClass();
                    composer.Y();
                    // When S is set, k receives the shared node factory; otherwise i0 is called
                    // instead.
                    if (composer.S) {
                        composer.k(ComposeKeys.nodeFactory);
                    } else {
                        composer.i0();
                    }
                    Updates.set(NodeSetters.layout, composer, ref);
                    Updates.set(NodeSetters.scope, composer, scope);
                    KeySetter keySetter = NodeSetters.key;
                    // The key is written through Placer.apply only when S is set or K() differs
                    // from the current key, so an unchanged key is not rewritten.
                    if (composer.S || !CoroutineLauncher.areEqual(composer.K(), توقيت)) {
                        Placer.apply(توقيت, composer, توقيت, keySetter);
                    }
                    Updates.set(NodeSetters.modifier, composer, blur);
                    // Mode 0 hands the content ContentScope.instance and 6; the other modes call
                    // render with 0 instead.
                    this.content.renderInScope(ContentScope.instance, composer, 6);
                    composer.p(true);
                } else {
                    composer.Q();
                }
                return Unit.a;

            case 1:
                tf0 composer2 = (tf0) obj;
                if (composer2.N((((Number)obj2).intValue() & 1), (((Number)obj2).intValue() & 3) != 2)) {
                    // Modes other than 0 build a box layout with the default alignment and false,
                    // rather than the RefFactory layout of mode 0.
                    BoxLayoutRef ref2 = BoxLayouts.create(NodeSetters.defaultAlignment, false);
                    int توقيت2 = Groups.currentKey(composer2);
                    Scope scope2 = composer2.l();
                    q11 blur2 = CoroutineLauncher.materialize(composer2, ModifierCompanion.instance);
                    Snapshots.current.getClass();
                    composer2.Y();
                    if (composer2.S) {
                        composer2.k(ComposeKeys.nodeFactory);
                    } else {
                        composer2.i0();
                    }
                    Updates.set(NodeSetters.layout, composer2, ref2);
                    Updates.set(NodeSetters.scope, composer2, scope2);
                    KeySetter keySetter2 = NodeSetters.key;
                    if (composer2.S || !CoroutineLauncher.areEqual(composer2.K(), توقيت2)) {
                        Placer.apply(توقيت2, composer2, توقيت2, keySetter2);
                    }
                    Updates.set(NodeSetters.modifier, composer2, blur2);
                    this.content.render(composer2, 0);
                    composer2.p(true);
                } else {
                    composer2.Q();
                }
                return Unit.a;

            // Any mode other than 0 or 1 lands here and runs exactly the same steps as mode 1.
            default:
                tf0 composer3 = (tf0) obj;
                if (composer3.N((((Number)obj2).intValue() & 1), (((Number)obj2).intValue() & 3) != 2)) {
                    BoxLayoutRef ref3 = BoxLayouts.create(NodeSetters.defaultAlignment, false);
                    int توقيت3 = Groups.currentKey(composer3);
                    Scope scope3 = composer3.l();
                    q11 blur3 = CoroutineLauncher.materialize(composer3, ModifierCompanion.instance);
                    Snapshots.current.getClass();
                    composer3.Y();
                    if (composer3.S) {
                        composer3.k(ComposeKeys.nodeFactory);
                    } else {
                        composer3.i0();
                    }
                    Updates.set(NodeSetters.layout, composer3, ref3);
                    Updates.set(NodeSetters.scope, composer3, scope3);
                    KeySetter keySetter3 = NodeSetters.key;
                    if (composer3.S || !CoroutineLauncher.areEqual(composer3.K(), توقيت3)) {
                        Placer.apply(توقيت3, composer3, توقيت3, keySetter3);
                    }
                    Updates.set(NodeSetters.modifier, composer3, blur3);
                    this.content.render(composer3, 0);
                    composer3.p(true);
                } else {
                    composer3.Q();
                }
                return Unit.a;
        }
    }
}
