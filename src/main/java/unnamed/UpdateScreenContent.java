/*
 * Builds the update screen from one UpdateState snapshot and the callbacks given to the
 * constructor. A padded column stacks several sections in order: the title, the installed version,
 * an auto-check row, the last-check line, and the status and checking lines. Next comes a section
 * chosen by whether a newer version is known, then install-permission, self-update and
 * permission-needed sections, and finally a button row. The method g reads only the fields fixed
 * at construction plus the current values of the two g41 holders. The callback wrappers it builds
 * are stored through the composer and rebuilt only when their inputs change or the stored value is
 * still ep.a.
 */
package unnamed;

import com.evtavio.wallpaperswitcher.R;

import java.io.File;

public final class UpdateScreenContent implements cf0 {
    public final String versionName;
    /**
     * Shown with versionName in the update_installed line.
     */
    public final int installedVersionCode;
    public final UpdateState updateState;
    /**
     * Receives the DownloadReady state when its button is pressed; g wraps it in a cached
     * BoundAction with tag 5.
     */
    public final xe0 onInstallClick;
    public final me0 onDownloadAction;
    /**
     * g wraps it in a cached BoundAction together with the available version code, using tag 6.
     */
    public final xe0 onUpdateAvailableAction;
    public final me0 onSkippedAction;
    public final me0 onInstallPermissionAction;
    public final me0 onOpenSettingsAction;
    /**
     * Used only when permissionNeededState is true, wrapped in a cached LaunchAction for the
     * button shown there.
     */
    public final cz0 permissionCallback;
    /**
     * Passed with state.autoCheckEnabled to the control placed after the auto-check label.
     */
    public final xe0 onCheckNow;
    /**
     * Its value is read three times per pass: for the value given to bp0.q, for whether an
     * allow-install label is built, and for whether the hint line is shown.
     */
    public final g41 installPermissionState;
    /**
     * When its value is true, the permission-needed text and a button bound to permissionCallback
     * are added.
     */
    public final g41 permissionNeededState;
    public final me0 onCheckAgainAction;
    public final me0 onSelfBlockedAction;

    public UpdateScreenContent(String versionName, int installedVersionCode, UpdateState updateState, xe0 onInstallClick, me0 onDownloadAction, xe0 onUpdateAvailableAction, me0 onSkippedAction, me0 onInstallPermissionAction, me0 onOpenSettingsAction, cz0 permissionCallback, xe0 onCheckNow, g41 installPermissionState, g41 permissionNeededState, me0 onCheckAgainAction, me0 onSelfBlockedAction) {
        this.versionName = versionName;
        this.installedVersionCode = installedVersionCode;
        this.updateState = updateState;
        this.onInstallClick = onInstallClick;
        this.onDownloadAction = onDownloadAction;
        this.onUpdateAvailableAction = onUpdateAvailableAction;
        this.onSkippedAction = onSkippedAction;
        this.onInstallPermissionAction = onInstallPermissionAction;
        this.onOpenSettingsAction = onOpenSettingsAction;
        this.permissionCallback = permissionCallback;
        this.onCheckNow = onCheckNow;
        this.installPermissionState = installPermissionState;
        this.permissionNeededState = permissionNeededState;
        this.onCheckAgainAction = onCheckAgainAction;
        this.onSelfBlockedAction = onSelfBlockedAction;
    }

    /**
     * Takes the scope, the composer and a change bitmask. When composer.N returns true it emits
     * the whole layout; otherwise it calls composer.Q. Both paths return ce2.a, and only the two
     * branches for unmatched state types return null.
     */
    @Override
    public final Object g(Object scope, Object composerArg, Object changedArg) {
        tf0 composer = (tf0) composerArg;
        int changed = (Integer) changedArg;
        // Passes the low bit of changed, and whether bits 0 and 4 differ from exactly 16. For
        // example, changed = 16 gives 0 and false, while changed = 17 gives 1 and true.
        if (composer.N(changed & 1, (changed & 17) != 16)) {
            n11 companion = n11.a;
            // Only the outer column gets the 16.0f modifier; the two inner rows start from the
            // bare companion.
            q11 paddedModifier = z4.V(companion, 16.0f);
            // Built from a yc holding 10.0f; the button row further down uses the same
            // construction with 8.0f.
            rm columnPolicy = qm.a(new yc(10.0f, new c((byte) 1)), composer, 6);
            int columnKeyHash = Long.hashCode(composer.T);
            zd1 columnLocals = composer.l();
            q11 columnModifier = bp0.O(composer, paddedModifier);
            // Every layout in this method repeats this order: capture the key hash, locals and
            // modifier, call composer.Y, choose composer.k or composer.i0 by composer.S, then
            // store the policy, locals, key hash and modifier.
            composer.Y();
            if (composer.S) {
                composer.k(yr0.U);
            } else {
                composer.i0();
            }
            xc0.J(a3.D, composer, columnPolicy);
            xc0.J(a3.C, composer, columnLocals);
            // Kept in a local because both later rows hand it to oa1.s together with their own key
            // hash.
            xm setKeyHash = a3.E;
            xc0.J(setKeyHash, composer, columnKeyHash);
            xc0.F(composer);
            xc0.J(a3.B, composer, columnModifier);
            a92.b(sd0.F(R.string.update_title, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).h, composer, 0, 0, 131070);
            a92.b(sd0.G(R.string.update_installed, new Object[]{this.versionName, Integer.valueOf(this.installedVersionCode)}, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).k, composer, 0, 0, 131070);
            a92.b(sd0.F(R.string.update_hint, composer), null, ob0.u(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).l, composer, 0, 0, 131066);
            ff verticalAlignment = a3.q;
            // The auto-check row uses a3.q, unlike the button row, which passes a3.p.
            gp1 rowPolicy = fp1.a(ad.a, verticalAlignment, composer, 48);
            int rowKeyHash = Long.hashCode(composer.T);
            zd1 rowLocals = composer.l();
            q11 rowModifier = bp0.O(composer, companion);
            composer.Y();
            if (composer.S) {
                composer.k(yr0.U);
            } else {
                composer.i0();
            }
            xc0.J(a3.D, composer, rowPolicy);
            xc0.J(a3.C, composer, rowLocals);
            oa1.s(rowKeyHash, composer, setKeyHash, composer);
            xc0.J(a3.B, composer, rowModifier);
            // Only this label takes os0(1.0f, true); the control from n42.a follows it in the same
            // row.
            a92.b(sd0.F(R.string.update_auto_check, composer), new os0(1.0f, true), 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).k, composer, 0, 0, 131068);
            UpdateState state = this.updateState;
            n42.a(state.autoCheckEnabled, this.onCheckNow, null, false, null, composer, 0, 124);
            // Closes the auto-check row. The column and the button row are closed by the two
            // composer.p(true) calls at the end.
            composer.p(true);
            Long lastCheckTime = state.lastCheckTime;
            String lastCheckText;
            // The text is resolved in two passes. The first yields text only when lastCheckTime is
            // set; the second substitutes update_last_check_never when the first gave null. A null
            // lastCheckTime therefore shows the never string.
            if (lastCheckTime == null) {
                composer.V(2066216852);
                composer.p(false);
                lastCheckText = null;
            } else {
                composer.V(2066216853);
                // The timestamp goes through zd0.c before it is inserted into update_last_check.
                lastCheckText = sd0.G(R.string.update_last_check, new Object[]{zd0.c(lastCheckTime.longValue())}, composer);
                composer.p(false);
            }
            // Both branches open with their own key and share the single composer.p(false) below,
            // so open and close calls stay balanced.
            if (lastCheckText == null) {
                composer.V(620844564);
                lastCheckText = sd0.F(R.string.update_last_check_never, composer);
            } else {
                composer.V(620840100);
            }
            composer.p(false);
            a92.b(lastCheckText, null, ob0.u(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).l, composer, 0, 0, 131066);
            String statusMessage = state.statusMessage;
            if (statusMessage == null) {
                composer.V(2066718959);
                composer.p(false);
            } else {
                composer.V(2066718960);
                a92.b(statusMessage, null, ob0.u(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).l, composer, 0, 0, 131066);
                composer.p(false);
            }
            // While checking is true, this line appears and the check-again button in the last row
            // is disabled.
            if (state.checking) {
                composer.V(2066988257);
                a92.b(sd0.F(R.string.update_checking, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).k, composer, 0, 0, 131070);
                composer.p(false);
            } else {
                composer.V(2067169886);
                composer.p(false);
            }
            Integer availableCode = state.availableVersionCode;
            DownloadState downloadState = state.downloadState;
            wc emptySlot = ep.a;
            // A newer version counts as known only when both availableVersionCode and
            // availableVersionName are non-null. If either is missing, the screen shows the
            // skipped notice, else the up-to-date line, else nothing, in that priority.
            if (availableCode == null || state.availableVersionName == null) {
                Integer skippedCode = state.skippedVersionCode;
                // A recorded skipped code outranks the up-to-date text. Up-to-date appears only
                // once lastCheckTime is set.
                if (skippedCode != null) {
                    composer.V(2070254820);
                    // The skipped code is turned into a String here, while installedVersionCode
                    // above is passed as an Integer.
                    String skippedNotice = sd0.G(R.string.update_skipped_notice, new Object[]{String.valueOf(skippedCode.intValue())}, composer);
                    s92 noticeStyle = ob0.x(composer).l;
                    a92.b(skippedNotice, null, ob0.u(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, noticeStyle, composer, 0, 0, 131066);
                    fk1.p(this.onSkippedAction, null, false, null, null, null, yc2.e, composer, 805306368, 510);
                    composer.p(false);
                } else if (lastCheckTime != null) {
                    composer.V(620999203);
                    a92.b(sd0.F(R.string.update_up_to_date, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).k, composer, 0, 0, 131070);
                    composer.p(false);
                } else {
                    composer.V(2071272798);
                    composer.p(false);
                }
            } else {
                composer.V(2067448855);
                // Only this banner passes md0.j and the extra 1572864 flag; the other text calls
                // leave those slots at their defaults.
                a92.b(sd0.G(R.string.update_available_banner, new Object[]{state.availableVersionName}, composer), null, 0L, 0L, md0.j, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).k, composer, 1572864, 0, 131006);
                // Chooses among four download states. In-progress and failed show text only, ready
                // adds an install button, and idle adds the download button.
                if (downloadState instanceof DownloadInProgress) {
                    composer.V(620891420);
                    a92.b(sd0.F(R.string.update_downloading, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).k, composer, 0, 0, 131070);
                    composer.p(false);
                } else if (downloadState instanceof DownloadFailed) {
                    composer.V(2068832478);
                    // The failure message is shown as stored, not through a string resource.
                    a92.b(((DownloadFailed) downloadState).message, null, ob0.u(composer).w, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).l, composer, 0, 0, 131066);
                    composer.p(false);
                } else if (downloadState instanceof DownloadReady) {
                    composer.V(2068018542);
                    // Only the last path element of filePath is shown; for example, a/b/update.apk
                    // displays update.apk.
                    a92.b(sd0.G(R.string.update_ready, new Object[]{new File(((DownloadReady) downloadState).filePath).getName()}, composer), null, ob0.u(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).l, composer, 0, 0, 131066);
                    xe0 installAction = this.onInstallClick;
                    // The non-short-circuit | evaluates both checks. The wrapper is recreated when
                    // onInstallClick or downloadState changed, or when the stored value is still
                    // ep.a.
                    boolean installChanged = composer.f(installAction) | composer.h(downloadState);
                    Object installCallback = composer.K();
                    if (installChanged || installCallback == emptySlot) {
                        installCallback = new BoundAction(installAction, downloadState, (byte) 5);
                        composer.f0(installCallback);
                    }
                    fk1.h((me0) installCallback, wy1.a, false, null, null, null, null, null, yc2.b, composer, 805306416, 508);
                    composer.p(false);
                } else {
                    // Idle is the last accepted state; any other DownloadState type closes its
                    // group, calls c.d() and returns null instead of ce2.a.
                    if (!bp0.t(downloadState, DownloadIdle.INSTANCE)) {
                        composer.V(620889973);
                        composer.p(false);
                        c.d();
                        return null;
                    }
                    composer.V(620934622);
                    fk1.h(this.onDownloadAction, wy1.a, false, null, null, null, null, null, yc2.c_2, composer, 805306416, 508);
                    composer.p(false);
                }
                // Install status appears only inside the available-version branch: Installing
                // shows a fixed string, InstallError shows its message, and null shows nothing.
                InstallStatus installStatus = state.installStatus;
                if (installStatus == null) {
                    composer.V(2069417354);
                    composer.p(false);
                } else {
                    composer.V(2069417355);
                    String installText;
                    if (installStatus.equals(Installing.INSTANCE)) {
                        composer.V(-1921283123);
                        installText = sd0.F(R.string.update_installing, composer);
                        composer.p(false);
                    } else {
                        // Any InstallStatus other than Installing or InstallError exits the same
                        // way as an unmatched download state.
                        if (!(installStatus instanceof InstallError)) {
                            composer.V(-1921285590);
                            composer.p(false);
                            c.d();
                            return null;
                        }
                        composer.V(-1921279575);
                        composer.p(false);
                        installText = ((InstallError) installStatus).message;
                    }
                    a92.b(installText, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).k, composer, 0, 0, 131070);
                    composer.p(false);
                }
                xe0 availableAction = this.onUpdateAvailableAction;
                // Rebuilt when onUpdateAvailableAction or availableCode changes, so the button
                // passes the code from the current state.
                boolean availableChanged = composer.f(availableAction) | composer.f(availableCode);
                Object availableCallback = composer.K();
                if (availableChanged || availableCallback == emptySlot) {
                    availableCallback = new BoundAction(availableAction, availableCode, (byte) 6);
                    composer.f0(availableCallback);
                }
                fk1.p((me0) availableCallback, null, false, null, null, null, yc2.d, composer, 805306368, 510);
                composer.p(false);
            }
            r12 permissionState = this.installPermissionState;
            boolean installAllowed = ((Boolean) permissionState.getValue()).booleanValue();
            String permissionTitle = sd0.F(R.string.update_install_permission, composer);
            // Stays null while installing is allowed, so bp0.q receives a label only when it is
            // not.
            String allowInstallLabel = null;
            if (((Boolean) permissionState.getValue()).booleanValue()) {
                composer.V(2071746105);
            } else {
                composer.V(621020209);
                allowInstallLabel = sd0.F(R.string.update_allow_install, composer);
            }
            composer.p(false);
            bp0.q(installAllowed, permissionTitle, allowInstallLabel, this.onInstallPermissionAction, composer, 0);
            if (!((Boolean) permissionState.getValue()).booleanValue()) {
                composer.V(2071922992);
                a92.b(sd0.F(R.string.update_allow_install_hint, composer), null, ob0.u(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).l, composer, 0, 0, 131066);
                composer.p(false);
            } else {
                composer.V(2072165598);
                composer.p(false);
            }
            // With selfUpdateAllowed false, two explanatory lines appear; the settings button is
            // added only if canOpenSettings is also true.
            if (!state.selfUpdateAllowed) {
                composer.V(2072754567);
                a92.b(sd0.F(R.string.update_self_blocked, composer), null, ob0.u(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).l, composer, 0, 0, 131066);
                a92.b(sd0.F(R.string.update_self_blocked_hint, composer), null, ob0.u(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).l, composer, 0, 0, 131066);
                if (state.canOpenSettings) {
                    composer.V(2073284605);
                    fk1.o(this.onOpenSettingsAction, wy1.a, false, null, null, null, null, yc2.f, composer, 805306416, 508);
                    composer.p(false);
                } else {
                    composer.V(2073562334);
                    composer.p(false);
                }
                // Closes the group opened by the self-blocked branch; the inner settings branch
                // closes its own group.
                composer.p(false);
            } else {
                composer.V(2073576222);
                composer.p(false);
            }
            if (((Boolean) this.permissionNeededState.getValue()).booleanValue()) {
                composer.V(2073718946);
                a92.b(sd0.F(R.string.update_permission_needed, composer), null, ob0.u(composer).s, 0L, null, 0L, null, 0L, 0, false, 0, 0, ob0.x(composer).l, composer, 0, 0, 131066);
                cz0 callback = this.permissionCallback;
                boolean callbackChanged = composer.h(callback);
                Object launchCallback = composer.K();
                // Keyed only on the permissionCallback instance; the LaunchAction carries tag 1.
                if (callbackChanged || launchCallback == emptySlot) {
                    launchCallback = new LaunchAction(callback, (byte) 1);
                    composer.f0(launchCallback);
                }
                fk1.o((me0) launchCallback, wy1.a, false, null, null, null, null, yc2.g, composer, 805306416, 508);
                composer.p(false);
            } else {
                composer.V(2074268638);
                composer.p(false);
            }
            gp1 buttonRowPolicy = fp1.a(new yc(8.0f, new c((byte) 1)), a3.p, composer, 6);
            int buttonRowKeyHash = Long.hashCode(composer.T);
            zd1 buttonRowLocals = composer.l();
            q11 buttonRowModifier = bp0.O(composer, companion);
            composer.Y();
            if (composer.S) {
                composer.k(yr0.U);
            } else {
                composer.i0();
            }
            xc0.J(a3.D, composer, buttonRowPolicy);
            xc0.J(a3.C, composer, buttonRowLocals);
            oa1.s(buttonRowKeyHash, composer, setKeyHash, composer);
            xc0.J(a3.B, composer, buttonRowModifier);
            // Enabled exactly when no check is running.
            fk1.h(this.onCheckAgainAction, null, !state.checking, null, null, null, null, null, yc2.h, composer, 805306368, 506);
            // The onSelfBlockedAction button appears for every download state except DownloadIdle,
            // including failed and ready.
            if (!(downloadState instanceof DownloadIdle)) {
                composer.V(-208087266);
                fk1.p(this.onSelfBlockedAction, null, false, null, null, null, yc2.i, composer, 805306368, 510);
                composer.p(false);
            } else {
                composer.V(-207928701);
                composer.p(false);
            }
            // These two calls close the button row and then the padded column, in that order.
            composer.p(true);
            composer.p(true);
        } else {
            // When composer.N returns false, nothing is emitted.
            composer.Q();
        }
        return ce2.a;
    }
}
