package io.nordeza.app.ui.admin

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun ApplyQueryButton(
  query: MutableState<String>,
  appliedQuery: MutableState<String>,
) {
  // Trims the text before applying it, so surrounding whitespace never reaches appliedQuery.
  TextButton(
    onClick = {
      appliedQuery.value = query.value.trim()
    },
    content = { Text("Appliquer") },
  )
}
