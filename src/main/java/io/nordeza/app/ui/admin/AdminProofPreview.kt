/*
 * Shows a labelled proof image loaded from the saved server with a bearer token, a spinner while
 * loading and a Retry button on failure. The server and token are read from preferences after the
 * first composition, and the image appears only once both are present.
 */
package io.nordeza.app.ui.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import io.nordeza.app.data.NordezaPrefs

@Composable
fun AdminProofPreview(media: AdminMediaRef) {
	val context = LocalContext.current
	// Both start blank, so nothing but the label is drawn until the effect has filled them in.
	var token by remember { mutableStateOf("") }
	var server by remember { mutableStateOf("") }
	// Bumped by the Retry button; its new value changes the key below and rebuilds the request.
	var retry by remember { mutableIntStateOf(0) }
	// The Unit key runs this once while the preview stays in composition, so later preference
	// changes are not picked up.
	LaunchedEffect(Unit) {
		// Trailing slashes are dropped so that "host/" joined with "/p" gives "host/p" rather than
		// "host//p".
		server = NordezaPrefs.getServer(context).trimEnd('/')
		// A missing token becomes empty, which fails the blank check and hides the image.
		token = NordezaPrefs.getToken(context).orEmpty()
	}
	Column {
		Text(media.label)
		if (server.isNotBlank() && token.isNotBlank()) {
			// Changing the key recreates the image request so a failed load is retried
			key(retry) {
				SubcomposeAsyncImage(
					model = ImageRequest.Builder(context)
						.data("$server${media.path}")
						.addHeader("Authorization", "Bearer $token")
						.build(),
					contentDescription = media.label,
					modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp, max = 460.dp),
					loading = {
						Box(Modifier.fillMaxWidth().height(160.dp), contentAlignment = Alignment.Center) {
							CircularProgressIndicator()
						}
					},
					error = {
						TextButton(onClick = { retry += 1 }) { Text("Retry") }
					},
				)
			}
		}
	}
}
