package app.pritanix.feature.canvas

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import app.pritanix.core.designsystem.theme.NibiColors
import app.pritanix.core.drawing.PaperTextureRenderer
import app.pritanix.core.ui.nibi.NibiIcons
import app.pritanix.domain.drawing.BuiltInDrawingCatalog
import app.pritanix.domain.drawing.PaperPreset
import app.pritanix.domain.error.AppResult
import app.pritanix.domain.photo.CanvasBackground
import app.pritanix.staging.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A new page starts on paper of colour [argb] in the catalog's [style]: a plain paper is the
 * colour alone, any other is its texture laid as the page's paper photo once made (the page is
 * busy till then). A style that needs Artist is not laid without it; the page keeps the plain
 * colour then.
 */
fun CanvasViewModel.startOnPaper(argb: Int, style: String?) {
    val preset = BuiltInDrawingCatalog.catalog.papers.firstOrNull { it.id == style }
    placePaper(argb)
    if (preset == null || preset.kind == "plain" || (preset.paid && !_uiState.value.artist)) return
    if (_uiState.value.draft.background != CanvasBackground.Colour(argb)) return
    _uiState.update { it.copy(importingPhoto = true) }
    viewModelScope.launch {
        // The texture is drawn at the page's 3:4, then imported as the page's own photo.
        val file = withContext(Dispatchers.IO) {
            val texture = PaperTextureRenderer.render(preset, argb, 1200, 1600)
            try {
                File.createTempFile("paper-", ".png").also { file ->
                    file.outputStream().use { texture.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
            } finally {
                texture.recycle()
            }
        }
        val imported = photoRepository.import(Uri.fromFile(file).toString())
        file.delete()
        val photo = (imported as? AppResult.Success)?.value?.copy(isPaper = true)
        val path = photo?.let { (photoRepository.path(it.photoId) as? AppResult.Success)?.value }
        // The texture takes the place of the plain colour laid meanwhile, under whatever was drawn on it.
        _uiState.update {
            if (photo == null || it.note != null || it.draft.background != CanvasBackground.Colour(argb)) it.copy(importingPhoto = false)
            else it.copy(draft = it.draft.copy(background = CanvasBackground.Photo(photo)), backgroundPath = path, importingPhoto = false)
        }
        persist()
    }
}

/** The chosen paper style on [paper], as a round sample [size] dp across; tapping it opens the styles. */
@Composable
internal fun CutAlign.PaperStyleCircle(paper: Int, style: String, size: Float, onOpen: () -> Unit, modifier: Modifier = Modifier) {
    val preset = BuiltInDrawingCatalog.catalog.papers.firstOrNull { it.id == style }
    val label = stringResource(R.string.paper_style)
    Box(
        modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(Color(paper))
            .border(1.dp, NibiColors.Border, CircleShape)
            .semantics { contentDescription = label }
            .clickable(role = Role.Button, onClick = onOpen),
    ) {
        if (preset != null) PaperPreview(preset, paper, size.dp)
    }
}

/**
 * The catalog's papers on [paper] to choose a style from, [style] chosen; one that needs Artist
 * is shown locked and is not chosen without it.
 */
@Composable
internal fun CutAlign.PaperStyleGrid(
    paper: Int,
    style: String,
    onStyle: (String) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DrawingPacksViewModel = hiltViewModel(),
) {
    val artist = viewModel.artist.collectAsState()
    val catalog = viewModel.catalog.collectAsState()
    Surface(modifier, shape = RoundedCornerShape(28.dp), color = NibiColors.Surface) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.paper_style), Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_done)) }
            }
            PaperGridContent(paper, style.ifEmpty { null }, artist, catalog) { id ->
                val preset = catalog.value.papers.firstOrNull { it.id == id }
                if (id != null && (preset?.paid != true || artist.value)) onStyle(id)
            }
        }
    }
}

/** One paper of the style grid: its texture on [paperStyle] in a [tilePx] square, its name below. */
@Composable
internal fun PaperStyleTile(
    preset: PaperPreset,
    paperStyle: Int,
    tilePx: Dp,
    selected: Boolean,
    paid: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
) {
    Column(
        modifier
            .semantics { this.selected = selected }
            .clickable(role = Role.RadioButton, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val shape = RoundedCornerShape(12.dp)
        Box(
            Modifier
                .size(tilePx)
                .clip(shape)
                .background(Color(paperStyle))
                .border(if (selected) 3.dp else 1.dp, if (selected) NibiColors.Moss else NibiColors.Border, shape),
            contentAlignment = Alignment.Center,
        ) {
            PaperPreview(preset, paperStyle, tilePx)
            if (paid) Icon(NibiIcons.Lock, stringResource(R.string.canvas_locked), Modifier.size(20.dp), tint = NibiColors.TextSecondary)
        }
        Text(preset.name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium)
    }
}

/** [preset]'s texture on [paper], rendered off the main thread, filling a [size] square. */
@Composable
private fun PaperPreview(preset: PaperPreset, paper: Int, size: Dp) {
    val px = with(LocalDensity.current) { size.roundToPx() }.coerceAtLeast(1)
    val preview by produceState<Bitmap?>(null, preset, paper, px) { producePaperPreview(preset, paper, px) }
    preview?.let { Image(it.asImageBitmap(), null, Modifier.size(size), contentScale = ContentScale.Crop) }
}
