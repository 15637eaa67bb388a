package io.nordeza.app.ui.admin
