/*
 * Draws the admin summary card as a Compose function object. Id 0 emits a padded column that holds
 * a row of three user counters, an optional usage block and an optional revenue line, all read
 * from the AdminSummary captured at construction. Id 1 re-enters the card by calling Counters with
 * the same summary. Layout nodes and replace groups are opened and closed directly on the
 * composer, so every start must be matched by an end, in order, for the slot table to stay
 * balanced.
 */
package app.pritanix.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Updater
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.domain.admin.AdminSummary
import app.pritanix.staging.R

import java.util.Locale

/** Admin counters card (id 0) and its recomposition entry (id 1). */
class AdminScreenLambda27 : Function2<Any?, Any?, Any?> {
    /**
     * Selects the branch in invoke: the one-argument constructor stores 0 and the two-argument
     * constructor stores 1.
     */
    val classId: Byte
    val summary: AdminSummary

    constructor(summary: AdminSummary) {
        classId = 0
        this.summary = summary
    }

    constructor(summary: AdminSummary, marker: Int) {
        classId = 1
        this.summary = summary
    }

    /**
     * In both branches p1 is the composer and p2 holds the changed-flag bits, and the result is
     * Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val summary = summary
        when (classId.toInt()) {
            0 -> {
                val composer = p1 as GapComposer
                val changed = p2 as Int
                // The body runs only when shouldExecute allows it; otherwise skipToGroupEnd keeps
                // the previous output. For changed = 2 the call receives 0 and false, and for
                // changed = 3 it receives 1 and true.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Column with 20dp padding
                    val columnModifier = Modifier.padding(20.dp)
                    // The column node is built by hand. A reusable node is started, then created
                    // while the composer is inserting or reused otherwise. Measure policy,
                    // composition locals and key hash are written before reconcile, and the
                    // materialized modifier is written last. The matching end(true) is the last
                    // call of this branch.
                    val columnPolicy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
                    val columnKeyHash = composer.compositeKeyHashCode.hashCode()
                    val columnLocals = composer.currentCompositionLocalScope()
                    val materializedColumn = composer.materializeModifier(columnModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    val updater = Updater<ComposeUiNode>(composer)
                    updater.set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    updater.set(columnLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    updater.set(columnKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    updater.reconcile()
                    updater.set(materializedColumn, ComposeUiNode.SetModifier)

                    // Row of the three user counters
                    val rowModifier = Modifier.fillMaxWidth(1f)
                    // The row repeats the same node sequence inside the column, and its node is
                    // closed right after the three counters.
                    val rowPolicy = rowMeasurePolicy(Arrangement.Start, Alignment.Top, composer, 0)
                    val rowKeyHash = composer.compositeKeyHashCode.hashCode()
                    val rowLocals = composer.currentCompositionLocalScope()
                    val materializedRow = composer.materializeModifier(rowModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(ComposeUiNode.Constructor)
                    } else {
                        composer.useNode()
                    }
                    updater.set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    updater.set(rowLocals, ComposeUiNode.SetResolvedCompositionLocals)
                    updater.set(rowKeyHash, ComposeUiNode.SetCompositeKeyHash)
                    updater.reconcile()
                    updater.set(materializedRow, ComposeUiNode.SetModifier)
                    // Each counter has weight 1 with fill, so the row splits its width into three
                    // equal parts: on a row 300 wide, each counter gets 100.
                    Counter(
                        summary.users, stringResource(R.string.admin_users, composer),
                        LayoutWeightElement(1f, true), composer, 0
                    )
                    Counter(
                        summary.artistUsers, stringResource(R.string.admin_artist_users, composer),
                        LayoutWeightElement(1f, true), composer, 0
                    )
                    Counter(
                        summary.freeArtistUsers, stringResource(R.string.admin_free_users, composer),
                        LayoutWeightElement(1f, true), composer, 0
                    )
                    // Closes only the row node; the column stays open for the lines below.
                    composer.end(true)

                    val usage = summary.usage
                    // Each branch opens a replace group with its own key, so the composer can tell
                    // an absent usage block from a present one. The null branch closes its empty
                    // group at once.
                    if (usage == null) {
                        composer.startReplaceGroup(1911024834)
                        composer.end(false)
                    } else {
                        val sharingUsers = usage.sharingUsers
                        composer.startReplaceGroup(1911024835)
                        // The title formats usage.days into its string and sits 16dp below the
                        // counters.
                        val title = stringResource(R.string.admin_usage_title, arrayOf<Any>(usage.days), composer)
                        val titleSmall = composer.consume(LocalTypography).titleSmall
                        Text(
                            title, Modifier.padding(top = 16.dp), NibiColors.TextPrimary, 0L,
                            null, 0L, null, 0L, 0, false, 0, 0, titleSmall, composer, 48, 0, 131064
                        )
                        // With zero sharing users, one fallback line replaces the three detail
                        // lines. Each case has its own replace group, closed before the outer
                        // group ends.
                        if (sharingUsers == 0) {
                            composer.startReplaceGroup(-1548145380)
                            val nobody = stringResource(R.string.admin_usage_nobody, composer)
                            val bodyMedium = composer.consume(LocalTypography).bodyMedium
                            Text(
                                nobody, null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0,
                                false, 0, 0, bodyMedium, composer, 0, 0, 131066
                            )
                            composer.end(false)
                        } else {
                            composer.startReplaceGroup(-1547752083)
                            val sharing = stringResource(
                                R.string.admin_usage_sharing,
                                arrayOf<Any>(sharingUsers, usage.android, usage.ios), composer
                            )
                            val bodyMedium = composer.consume(LocalTypography).bodyMedium
                            Text(
                                sharing, null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                                bodyMedium, composer, 0, 0, 131066
                            )
                            // App time is shown in whole hours by integer division, so 5399
                            // seconds shows as 1 and anything under 3600 shows as 0.
                            Text(
                                stringResource(
                                    R.string.admin_usage_activity,
                                    arrayOf<Any>(
                                        usage.sessions, usage.appSeconds / 3600L, usage.notesPosted,
                                        usage.strokes
                                    ), composer
                                ), null, NibiColors.TextSecondary, 0L, null, 0L, null, 0L, 0,
                                false, 0, 0, composer.consume(LocalTypography).bodyMedium, composer, 0, 0,
                                131066
                            )
                            Text(
                                stringResource(
                                    R.string.admin_usage_premium,
                                    arrayOf<Any>(usage.paywallViews, usage.goldenToolTaps), composer
                                ), null, NibiColors.TextSecondary, 0L, null, 0L, null,
                                0L, 0, false, 0, 0, composer.consume(LocalTypography).bodyMedium, composer,
                                0, 0, 131066
                            )
                            composer.end(false)
                        }
                        // Closes the outer group opened for a present usage block.
                        composer.end(false)
                    }

                    val monthlyRevenue = summary.monthlyRevenue
                    // The revenue group is opened in either branch but closed only once, by the
                    // end(false) after the if, so that call must stay outside both branches.
                    if (monthlyRevenue == null) {
                        composer.startReplaceGroup(1913066339)
                    } else {
                        composer.startReplaceGroup(1913066340)
                        // Unit (if any) followed by the amount with two decimals
                        val amount = arrayOf(
                            monthlyRevenue.unit,
                            String.format(Locale.ROOT, "%.2f", monthlyRevenue.value)
                        ).filterNotNull().joinToString(" ")
                        // amount always uses a dot decimal because of Locale.ROOT, and
                        // filterNotNull drops a null unit so no leading space appears. For
                        // example, a null unit with value 12.5 gives 12.50, and unit USD with
                        // value 3.456 gives USD 3.46.
                        val revenue = stringResource(R.string.admin_revenue, arrayOf<Any>(amount), composer)
                        val bodyMedium = composer.consume(LocalTypography).bodyMedium
                        Text(
                            revenue, Modifier.padding(top = 12.dp), NibiColors.TextSecondary, 0L,
                            null, 0L, null, 0L, 0, false, 0, 0, bodyMedium, composer, 48, 0, 131064
                        )
                    }
                    composer.end(false)
                    // Closes the column node started at the top of this branch.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }

            else -> {
                val composer = p1 as GapComposer
                p2 as Int
                // Passes updateChangedFlags(1) as the changed bits without reading p2's value, so
                // Counters recomposes with the same captured summary.
                Counters(summary, composer, updateChangedFlags(1))
                return Unit
            }
        }
    }
}
