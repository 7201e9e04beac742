/*
 * Takes the finished GIF path from the UI state and either saves it or offers it through a share
 * chooser, as the state's destination says. Both gifReady and makingGif are cleared before either
 * path runs. On Android versions below 10 without storage permission, the save waits on a
 * permission request instead of running. Sharing exposes the file through a FileProvider content
 * URI.
 */
package app.pritanix.feature.canvas

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider

import java.io.File

import kotlinx.coroutines.flow.update

internal fun gifShareOrSave(
    state: NoteHistoryUiState,
    viewModel: NoteHistoryViewModel,
    context: Context,
    permission: ManagedActivityResultLauncher<String, Boolean>,
    shareTitle: String,
    awaitingPermission: MutableState<String?>,
    savedText: String,
    saveFailedText: String,
) {
  // With no GIF ready there is nothing to do.
  val path = state.gifReady ?: return
  // A missing destination falls back to sharing.
  val destination = state.gifDestination ?: GifDestination.SHARE
  // Once gifReady is cleared, a later call with the updated state returns early at the null check
  // above.
  viewModel._uiState.update { it.copy(gifReady = null, makingGif = null) }
  if (destination == GifDestination.SAVE) {
    // Below Android 10, writing to shared storage needs WRITE_EXTERNAL_STORAGE, so ask for it
    // first and save once it is granted.
    if (
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
            ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED
    ) {
      // The pending path is left for whoever receives the launcher's result.
      awaitingPermission.value = path
      permission.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    } else {
      MaskEdge.save(context, savedText, saveFailedText, path)
    }
    return
  }
  val file = File(path)
  // The authority is the package name plus ".files" and must match the app's declared provider.
  val viaProvider = FileProvider.getUriForFile(context, "${context.packageName}.files", file)
  val shareIntent =
      Intent(Intent.ACTION_SEND).apply {
        type = "image/gif"
        putExtra(Intent.EXTRA_STREAM, viaProvider)
        // Lets the receiving app read the content URI.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
      }
  context.startActivity(Intent.createChooser(shareIntent, shareTitle))
}
