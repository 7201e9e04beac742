/*
 * Shows the screen that joins a live note from an invite code. It resolves a Hilt view model,
 * starts the join as a launched effect keyed on the code, and draws one of three views from the
 * view model's state flow. Joining shows a centred spinner and label. Ready draws nothing and
 * calls onJoined once per note id through a second effect. Unavailable shows the state's message
 * with a back button wired to onBack. All of it sits in a full-screen column padded inside the
 * system bars.
 */
package app.pritanix.live;

import androidx.compose.foundation.ClickableKt$$ExternalSyntheticOutline0;
import androidx.compose.foundation.ImageKt;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnMeasurePolicy;
import androidx.compose.foundation.layout.ColumnScopeInstance;
import androidx.compose.foundation.layout.FlowRowOverflow;
import androidx.compose.foundation.layout.OffsetKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.material3.TextKt;
import androidx.compose.material3.TextKt$$ExternalSyntheticLambda0;
import androidx.compose.material3.Typography;
import androidx.compose.material3.TypographyKt;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.RecomposeScopeImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.Updater$$ExternalSyntheticLambda0;
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap;
import androidx.compose.ui.Alignment$Companion;
import androidx.compose.ui.BiasAlignment$Horizontal;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.ZIndexModifierKt;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.node.ComposeUiNode$Companion;
import androidx.compose.ui.node.LayoutNode;
import androidx.compose.ui.text.TextStyle;
import androidx.compose.ui.text.style.TextAlign;
import androidx.glance.session.TimeSource$Companion$$ExternalSyntheticLambda0;
import androidx.hilt.lifecycle.viewmodel.compose.HiltViewModelKt;
import androidx.lifecycle.ViewModelKt;
import androidx.lifecycle.ViewModelProvider$Factory;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.compose.FlowExtKt;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner;
import androidx.lifecycle.viewmodel.compose.ViewModelKt__ViewModelKt;

import app.pritanix.core.designsystem.theme.NibiColors;
import app.pritanix.core.ui.nibi.NibiIconsKt;
import app.pritanix.feature.canvas.StickerPictures$decode$fresh$1;
import app.pritanix.staging.R;

import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;

import okio.Buffer$$ExternalSyntheticBUOutline0;
import okio.internal.ZipFilesKt$$ExternalSyntheticLambda1;

public abstract class LiveInviteScreensKt {

  /**
   * Joins the invite's note, then hands the ready state to the caller to open the note. When the
   * invite can't be used, shows why with a back button.
   */
  public static final void LiveInviteJoinScreen(
          final String code,
          final Function1 onJoined,
          final Function0 onBack,
          LiveInviteJoinViewModel viewModel,
          GapComposer $composer,
          int $changed) {
    // The centred vertical arrangement is shared by the Joining and Unavailable inner columns.
    FlowRowOverflow center = OffsetKt.Center;
    // Both callbacks must be non-null; getClass throws a NullPointerException otherwise. The code
    // is not checked.
    onJoined.getClass();
    onBack.getClass();
    $composer.startRestartGroup(-1547996387);
    // Each parameter gets a three-bit slot, and 0x400 always marks the view-model slot. With
    // $changed 0 and only code changed, $dirty is 4+16+128+1024 = 1172, and 1172 & 0x493 = 1168 is
    // not 1170, so the body runs. With nothing changed it is 1170, the test is false and the call
    // may skip.
    int $dirty = $changed | ($composer.changed(code) ? 4 : 2) | ($composer.changedInstance(onJoined) ? 32 : 16)
        | ($composer.changedInstance(onBack) ? 256 : 128) | 0x400;
    LiveInviteJoinViewModel resolvedViewModel;
    if ($composer.shouldExecute($dirty & 1, ($dirty & 0x493) != 1170)) {
      $composer.startDefaults();
      int $dirty2;
      // On a restart with valid defaults the passed view model is reused. Otherwise it is looked
      // up from the store, so both paths reach endDefaults with a non-null instance.
      if (($changed & 1) != 0 && !$composer.getDefaultsInvalid()) {
        $composer.skipToGroupEnd();
        // Clearing bits 0x1c00 drops the view-model slot, so later checks read only the code,
        // onJoined and onBack slots.
        $dirty2 = $dirty & ~0x1c00;
        resolvedViewModel = viewModel;
      } else {
        ViewModelStoreOwner current = LocalViewModelStoreOwner.getCurrent($composer);
        if (current == null) {
          Buffer$$ExternalSyntheticBUOutline0.m$3("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner");
          return;
        }
        ViewModelProvider$Factory factory = HiltViewModelKt.rememberHiltViewModelFactory(ViewModelKt.getViewModelProviderFactory(current), $composer);
        CreationExtras extras = ViewModelKt.getViewModelCreationExtras(current);
        resolvedViewModel = (LiveInviteJoinViewModel) ViewModelKt__ViewModelKt.viewModel(Reflection.getOrCreateKotlinClass(LiveInviteJoinViewModel.class), current, factory, extras, $composer);
        $dirty2 = $dirty & ~0x1c00;
      }
      $composer.endDefaults();
      // A code slot equal to 4 means the code changed. Together with a new view model instance,
      // this is what forces a fresh join block.
      boolean invalid = ($dirty2 & 0xe) == 4 | $composer.changedInstance(resolvedViewModel);
      Object joinEffect = $composer.rememberedValue();
      NeverEqualPolicy empty = Composer$Companion.Empty;
      if (invalid || joinEffect == empty) {
        joinEffect = new StickerPictures$decode$fresh$1(resolvedViewModel, code, null, (byte) 8);
        $composer.updateRememberedValue(joinEffect);
      }
      // Keyed on code, the join runs once while the screen stays composed. It is cancelled and
      // restarted only when a different code arrives.
      Updater.LaunchedEffect($composer, code, (Function2) joinEffect);
      Modifier$Companion companion = Modifier$Companion.$$INSTANCE;
      // The background is applied before the system-bar insets, so it fills behind the bars. The
      // 20dp padding then applies inside the insets.
      Modifier modifierPadding = OffsetKt.padding_3ABfNKs(OffsetKt.navigationBarsPadding(OffsetKt.statusBarsPadding(ImageKt.background_bw27NRU(SizeKt.fillMaxSize(companion, 1.0F), NibiColors.Background, ColorKt.RectangleShape))), 20.0F);
      BiasAlignment$Horizontal centerHorizontally = Alignment$Companion.CenterHorizontally;
      ColumnMeasurePolicy colPolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, centerHorizontally, $composer, 48);
      int keyHash = Long.hashCode($composer.compositeKeyHashCode);
      PersistentCompositionLocalHashMap localMap = $composer.currentCompositionLocalScope();
      Modifier attached = ZIndexModifierKt.materializeModifier($composer, modifierPadding);
      ComposeUiNode.Companion_2.getClass();
      // The inline column node is created on first composition and reused afterwards. Its measure
      // policy, locals, key hash and modifier are set in that order before any child is emitted.
      $composer.startReusableNode();
      boolean inserting = $composer.inserting;
      TextKt$$ExternalSyntheticLambda0 constructor = LayoutNode.Constructor;
      if (inserting) {
        $composer.createNode(constructor);
      } else {
        $composer.useNode();
      }
      Updater$$ExternalSyntheticLambda0 setMeasurePolicy = ComposeUiNode$Companion.SetMeasurePolicy;
      Updater.set_impl($composer, colPolicy, setMeasurePolicy);
      Updater$$ExternalSyntheticLambda0 setResolvedCompositionLocals = ComposeUiNode$Companion.SetResolvedCompositionLocals;
      Updater.set_impl($composer, localMap, setResolvedCompositionLocals);
      Integer keyHashValue = keyHash;
      Updater$$ExternalSyntheticLambda0 setCompositeKeyHash = ComposeUiNode$Companion.SetCompositeKeyHash;
      Updater.set_impl($composer, keyHashValue, setCompositeKeyHash);
      Updater.reconcile_impl($composer);
      Updater$$ExternalSyntheticLambda0 setModifier = ComposeUiNode$Companion.SetModifier;
      Updater.set_impl($composer, attached, setModifier);
      // State is read inside the column, so each branch's views become the column's children.
      LiveInviteJoinState state = (LiveInviteJoinState) FlowExtKt.collectAsStateWithLifecycle(resolvedViewModel.state, $composer).getValue();
      if (state instanceof LiveInviteJoinState$Joining) {
        $composer.startReplaceGroup(-1968429404);
        // The weighted child takes the column's remaining height, which lets the centred
        // arrangement place its content in the middle of the screen.
        Modifier weighted = ColumnScopeInstance.weight$default();
        ColumnMeasurePolicy centeredPolicy = ColumnKt.columnMeasurePolicy(center, centerHorizontally, $composer, 54);
        int keyHash2 = Long.hashCode($composer.compositeKeyHashCode);
        PersistentCompositionLocalHashMap localMap2 = $composer.currentCompositionLocalScope();
        Modifier attached2 = ZIndexModifierKt.materializeModifier($composer, weighted);
        $composer.startReusableNode();
        if ($composer.inserting) {
          $composer.createNode(constructor);
        } else {
          $composer.useNode();
        }
        Updater.set_impl($composer, centeredPolicy, setMeasurePolicy);
        Updater.set_impl($composer, localMap2, setResolvedCompositionLocals);
        ClickableKt$$ExternalSyntheticOutline0.m(keyHash2, $composer, setCompositeKeyHash, $composer);
        Updater.set_impl($composer, attached2, setModifier);
        long moss = NibiColors.Moss;
        // The spinner is 28dp, drawn in Moss with a 3dp stroke.
        ProgressIndicatorKt.CircularProgressIndicator_4lLiAd8(SizeKt.size_3ABfNKs(companion, 28.0F), moss, 3.0F, 0L, 0, 0.0F, $composer, 390, 56);
        OffsetKt.Spacer($composer, SizeKt.height_3ABfNKs(companion, 14.0F));
        String stringResource = ByteStreamsKt.stringResource(R.string.live_joining, $composer);
        TextStyle bodyLarge = ((Typography) $composer.consume(TypographyKt.LocalTypography)).bodyLarge;
        TextKt.Text_Nvy7gAk(stringResource, null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0, false, 0, 0, bodyLarge, $composer, 0, 0, 131066);
        // The first end closes the inner column node and the second closes this branch's replace
        // group.
        $composer.end(true);
        $composer.end(false);
      } else if (state instanceof LiveInviteJoinState$Ready) {
        $composer.startReplaceGroup(-1967678615);
        LiveInviteJoinState$Ready ready = (LiveInviteJoinState$Ready) state;
        String noteId = ready.noteId;
        // Bits 0x70 equal to 32 mean onJoined changed. A new callback or a new Ready instance
        // rebuilds the open block.
        boolean onJoinedChanged = ($dirty2 & 0x70) == 32;
        boolean invalid2 = $composer.changedInstance(state) | onJoinedChanged;
        Object openEffect = $composer.rememberedValue();
        if (invalid2 || openEffect == empty) {
          openEffect = new StickerPictures$decode$fresh$1(onJoined, ready, null, (byte) 9);
          $composer.updateRememberedValue(openEffect);
        }
        // Keyed on the note id, onJoined fires once per note even if the screen recomposes while
        // still Ready. No views are emitted for this state.
        Updater.LaunchedEffect($composer, noteId, (Function2) openEffect);
        $composer.end(false);
      } else {
        // Only Joining, Ready and Unavailable are drawn. Any other state closes an empty group and
        // leaves through the helper call.
        if (!(state instanceof LiveInviteJoinState$Unavailable)) {
          $composer.startReplaceGroup(767783149);
          $composer.end(false);
          TimeSource$Companion$$ExternalSyntheticLambda0.m$1();
          return;
        }
        $composer.startReplaceGroup(-1967402095);
        Modifier weighted = ColumnScopeInstance.weight$default();
        ColumnMeasurePolicy centeredPolicy = ColumnKt.columnMeasurePolicy(center, centerHorizontally, $composer, 54);
        int keyHash2 = Long.hashCode($composer.compositeKeyHashCode);
        PersistentCompositionLocalHashMap localMap2 = $composer.currentCompositionLocalScope();
        Modifier attached2 = ZIndexModifierKt.materializeModifier($composer, weighted);
        $composer.startReusableNode();
        if ($composer.inserting) {
          $composer.createNode(constructor);
        } else {
          $composer.useNode();
        }
        Updater.set_impl($composer, centeredPolicy, setMeasurePolicy);
        Updater.set_impl($composer, localMap2, setResolvedCompositionLocals);
        ClickableKt$$ExternalSyntheticOutline0.m(keyHash2, $composer, setCompositeKeyHash, $composer);
        Updater.set_impl($composer, attached2, setModifier);
        // The message is a string resource id carried by the Unavailable state and is resolved
        // here.
        String stringResource2 = ByteStreamsKt.stringResource(((LiveInviteJoinState$Unavailable) state).message, $composer);
        TextStyle headlineSmall = ((Typography) $composer.consume(TypographyKt.LocalTypography)).headlineSmall;
        TextKt.Text_Nvy7gAk(stringResource2, null, NibiColors.TextPrimary, 0L, null, 0L, new TextAlign(3), 0L, 0, false, 0, 0, headlineSmall, $composer, 0, 0, 130042);
        $composer.end(true);
        // Shifting $dirty2 right by 3 and masking with 0x70 moves onBack's change bits into the
        // button's second slot. For example, a changed onBack (256) becomes 32.
        NibiIconsKt.NibiPrimaryButton(ByteStreamsKt.stringResource(R.string.common_back, $composer), onBack,
            SizeKt.fillMaxWidth(companion, 1.0F), false, false, null, null, $composer,
            $dirty2 >> 3 & 0x70 | 0x180, 120);
        $composer.end(false);
      }
      // Closes the outer full-screen column node opened before the state was read.
      $composer.end(true);
    } else {
      $composer.skipToGroupEnd();
      resolvedViewModel = viewModel;
    }
    RecomposeScopeImpl endRestartGroup = $composer.endRestartGroup();
    if (endRestartGroup != null) {
      // The restart lambda passes the resolved view model back in, so a restarted call can reuse
      // that instance instead of looking it up again.
      endRestartGroup.block = new ZipFilesKt$$ExternalSyntheticLambda1((byte) 7, $changed, code, onJoined, onBack, resolvedViewModel);
    }
  }
}
