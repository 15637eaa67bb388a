package io.nordeza.app.ui.theme

// Mêmes couleurs sous les noms en minuscules importés par les écrans sub.
val navy = Navy; val navySoft = NavySoft; val gold = Gold; val sky = Sky; val indigo = Indigo; val emerald = Emerald
val violet = Violet; val success = Success; val danger = Danger; val bg = Bg; val textDark = TextDark; val textMute = TextMute
