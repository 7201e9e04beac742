package app.pritanix.feature.canvas

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.pritanix.staging.R

/** The die's six faces; the reel's face picks one. */
private const val DieFaces = "⚀⚁⚂⚃⚄⚅"

/**
 * The idea button above the page: a tap rolls ([onClick]) and turns the die once round; the rolled
 * [reel] flickers past in [shown] (see [RolledIdea]) and stays on the idea it lands on.
 */
@Composable
internal fun IdeaButton(reel: List<IdeaReelEntry>, onClick: () -> Unit, shown: MutableState<String>, modifier: Modifier = Modifier) {
    val scope = rememberCoroutineScope()
    val turn = remember { Animatable(0f) }
    val face = remember { mutableIntStateOf(0) }
    LaunchedEffect(reel) { roll(reel.map { it.text }, shown, face) }
    val label = stringResource(R.string.canvas_idea)
    TextButton(onClick = IdeaButtonLambda0(onClick, scope, turn), modifier = modifier.semantics { contentDescription = label }) {
        Text(DieFaces[Math.floorMod(face.intValue, DieFaces.length)].toString(), Modifier.rotate(turn.value), fontSize = 22.sp)
    }
}

/** The rolled idea, whole, under the row that holds the idea button; an empty reel shows none. */
@Composable
internal fun RolledIdea(idea: String) {
    if (idea.isNotEmpty()) {
        Text(idea, Modifier.padding(horizontal = 16.dp).background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 4.dp), MaterialTheme.colorScheme.onSurface)
    }
}
