/*
 * Keeps composable lambdas as properties of a singleton object, so callers can pass the same
 * lambda instance to list items or a column instead of building a new one each time. Most take a
 * LazyItemScope receiver and draw secondary-coloured text, a section header or fixed spacing; the
 * last one runs in a ColumnScope.
 */
package app.pritanix.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.ui.nibi.NibiSectionHeader
import app.pritanix.feature.invitations.ActiveLinksSection
import app.pritanix.staging.R

internal object AppInfoLambda {
  val licencesIntro: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = stringResource(R.string.licences_intro),
      color = NibiColors.TextSecondary,
      style = MaterialTheme.typography.bodyMedium,
      modifier = Modifier.padding(
        start = 4.dp,
        top = 8.dp,
      ),
    )
  }

  /**
   * firstSpacer, secondSpacer and thirdSpacer each add the same 24dp vertical gap; they are
   * separate properties with identical bodies.
   */
  val firstSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
  }

  val secondSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
  }

  /**
   * Unlike the licences intro, this text has no padding of its own.
   */
  val nobodyText: @Composable LazyItemScope.() -> Unit = {
    Text(
      text = stringResource(R.string.admin_nobody),
      color = NibiColors.TextSecondary,
      style = MaterialTheme.typography.bodyMedium,
    )
  }

  val thirdSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(24.dp))
  }

  val assetsHeader: @Composable LazyItemScope.() -> Unit = {
    NibiSectionHeader(stringResource(R.string.licences_section_assets))
  }

  val librariesHeader: @Composable LazyItemScope.() -> Unit = {
    NibiSectionHeader(stringResource(R.string.licences_section_libraries))
  }

  /**
   * Unlike the other spacers, this one fixes both width and height at 32dp, so it also takes
   * horizontal room.
   */
  val squareSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.size(32.dp))
  }

  val activeLinks: @Composable ColumnScope.() -> Unit = {
    ActiveLinksSection(Modifier.padding(top = 8.dp), null)
  }
}
