package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.RadioApp
import com.fensavan.pl680.RadioLink

// Dialog for entering a custom link's name and URL.
@Composable
private fun LinkOverlay(app: RadioApp) {
    // Both fields live only while this overlay stays composed, so each reopening starts empty.
    var name by remember { mutableStateOf("") }
    var url by remember { mutableStateOf("") }
    // remember(app) keeps one function reference across recompositions. Dismissing the scrim drops
    // whatever was typed.
    Scrim(onDismiss = remember(app) { app::closeLink }, visible = true) {
        PanelCard(Modifier.fillMaxWidth().padding(horizontal = 26.dp)) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Custom link", color = C.fgDim, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                Box(Modifier.fillMaxWidth()) {
                    FieldBox(value = name, onValueChange = { name = it }, placeholder = "Link name", small = true)
                }
                Box(Modifier.fillMaxWidth()) {
                    FieldBox(value = url, onValueChange = { url = it }, placeholder = "https://", small = true)
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(5.dp, Alignment.End),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Cancel closes the overlay the same way the scrim does, discarding input.
                    Clickable(modifier = Modifier.clip(RoundedCornerShape(3.dp)), onClick = app::closeLink, pressBg = Color(0xFF23262a)) { p ->
                        Box(Modifier.padding(horizontal = 14.dp, vertical = 6.dp).border(1.dp, C.borderStrong, RoundedCornerShape(3.dp)),
                            contentAlignment = Alignment.Center) {
                            Text("Cancel", color = if (p) C.fg else C.fgMuted, fontSize = 10.sp, fontFamily = mono,
                                fontWeight = FontWeight.Medium, letterSpacing = 0.4.sp)
                        }
                    }
                    Clickable(modifier = Modifier.clip(RoundedCornerShape(3.dp)), onClick = {
                        if (url.isNotBlank()) { app.upsertLink(RadioLink(name.ifBlank { url }, url)); app.closeLink() }
                    }, pressBg = Color(0xFFffbf4d)) { p ->
                        Box(Modifier.padding(horizontal = 14.dp, vertical = 6.dp)
                            .background(if (p) Color(0xFFffbf4d) else C.amber).border(1.dp, C.amber, RoundedCornerShape(3.dp)),
                            contentAlignment = Alignment.Center) {
                            Text("Add", color = Color(0xFF111416), fontSize = 10.sp, fontFamily = mono,
                                fontWeight = FontWeight.SemiBold, letterSpacing = 0.4.sp)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun FieldBox(value: String, onValueChange: (String) -> Unit, placeholder: String, small: Boolean) {
    Box(
        Modifier
            .fillMaxWidth().height(30.dp)
            .clip(RoundedCornerShape(3.dp))
            .border(1.dp, Color(0xFF0B0D0E), RoundedCornerShape(3.dp))
            .background(Color(0xFF0D0F11))
            .padding(horizontal = 9.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // The placeholder sits under the field in the same CenterStart Box and shows only while
        // the value is empty, so typing hides it.
        if (value.isEmpty())
            // The small flag sets the same size and font for the placeholder and the typed text,
            // so the two line up.
            Text(placeholder, color = Color(0xFF565D60), fontSize = if (small) 9.sp else 10.sp, fontFamily = if (small) mono else null)
        // No keyboard actions are given, so pressing Done never adds the link; only the Add button
        // does.
        BasicTextField(
            value = value, onValueChange = onValueChange, singleLine = true,
            textStyle = TextStyle(color = Color(0xFFE6E9E6), fontSize = if (small) 9.sp else 10.sp, fontFamily = if (small) mono else null),
            cursorBrush = SolidColor(C.red), keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            modifier = Modifier.fillMaxWidth()
        )
    }
}
