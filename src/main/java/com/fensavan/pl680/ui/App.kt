/*
 * Draws the whole radio-styled screen in Jetpack Compose from the UiState held in app.ui, and
 * sends every tap and edit back to RadioApp methods. FensavanApp stacks the shell from top to
 * bottom: top strip, bezel, a deck with speaker, LCD and keypad, the station list card and a
 * status bar. It then draws whichever overlays the state flags open on top of the shell. The
 * composables keep no app data of their own, only local remembered things such as text fields,
 * scroll positions and focus requesters. The later helpers draw the seven-segment digits, the knob
 * and the grille, and build the keys and chips used everywhere above.
 */
package com.fensavan.pl680.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.fensavan.pl680.RadioApp
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.fensavan.pl680.Catalog
import com.fensavan.pl680.R
import com.fensavan.pl680.Station
import com.fensavan.pl680.UiState
import kotlin.math.cos
import kotlin.math.sin

// ─────────────────────────────────────────────────────────────
// Root: gradient shell with overlays
// ─────────────────────────────────────────────────────────────
@Composable
fun FensavanApp(app: RadioApp) {
    // The shell pieces receive this UiState as a parameter. The four overlays get only app and
    // read app.ui themselves where they need it.
    val s = app.ui
    val anyOverlay = app.anyOverlay()
    // The back handler is enabled only while an overlay is open, so Back then closes overlays
    // instead of leaving the screen. With none open it stays disabled and Back falls through to
    // the normal handling.
    BackHandler(enabled = anyOverlay) { app.closeOverlays() }

    // Periodic refresh every 15 s. Stops on dispose.
    LaunchedEffect(Unit) {
        // The first tick runs at once, before any delay, so fresh data arrives when the screen
        // appears rather than 15 s later. Cancelling the effect ends the suspended delay, which is
        // what stops the endless loop.
        while (true) {
            app.tick()
            kotlinx.coroutines.delay(15_000)
        }
    }

    // maxHeight is measured here, before the system-bar insets are applied in the Column below.
    // The 850 dp compact test therefore counts the bars as part of the screen height.
    BoxWithConstraints(Modifier.fillMaxSize().background(C.bg)) {
        // Compact layout on screens shorter than 850 dp.
        val compact = maxHeight < 850.dp
        // Modifier order matters here. Insets and the 8 dp padding come before the clip, so the
        // outer background shows as a margin. Clipping before the border and gradient makes both
        // follow the 12 dp rounded corners.
        Column(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars)
                .padding(8.dp)
                .clip(RoundedCornerShape(12.dp))
                .border(1.dp, Color(0xFF070809), RoundedCornerShape(12.dp))
                .background(
                    Brush.verticalGradient(
                        0.0f to C.shellTop, 0.46f to C.shellMid, 1.0f to C.shellBot
                    )
                )
        ) {
            // These children are laid out top to bottom in this order. Only ListCard is weighted,
            // so it takes whatever height the fixed-height pieces leave, and StatusBar stays at
            // the bottom.
            TopStrip(s)
            BezelRow(app, s, compact)
            DeckCard(app, s, compact)
            Spacer(Modifier.height(8.dp))
            // weight(1f) can only be built inside this ColumnScope, which is why the modifier is
            // created here and passed in.
            ListCard(app, s, Modifier.weight(1f))
            StatusBar(s)
        }

        // The overlays come after the Column in the same box, so they are drawn above the shell.
        // They are not inset-padded like the shell. If several flags are set at once, they stack
        // in this order with the search overlay on top.
        if (s.settingsOpen) SettingsOverlay(app)
        if (s.filterOpen) FilterOverlay(app)
        if (s.linkOpen) LinkOverlay(app)
        if (s.searchOpen) SearchOverlay(app)
    }
}

// Top status bar: draws the logo mark, the product name, the online or offline badge and the clock.
@Composable
private fun TopStrip(s: UiState) {
    Row(
        Modifier.fillMaxWidth().height(28.dp)
            .background(Brush.verticalGradient(listOf(Color(0xFF101315), Color(0xFF0C0F10), Color(0xFF0A0C0D))))
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Every coordinate is a fraction of the canvas width or height, so the mark scales with
        // the 15 dp box. It draws a stroked rounded rectangle, a slanted line from its top edge
        // and a small filled circle.
        Canvas(Modifier.size(15.dp)) {
            val w = size.width; val h = size.height; val tint = Color(0xFF767D80)
            drawRoundRect(tint, Offset(w*0.08f, h*0.36f), Size(w*0.74f, h*0.46f),
                cornerRadius = CornerRadius(w*0.10f), style = Stroke(w*0.08f))
            drawLine(tint, Offset(w*0.50f, h*0.36f), Offset(w*0.68f, h*0.12f), strokeWidth = w*0.08f)
            drawCircle(tint, w*0.07f, Offset(w*0.28f, h*0.60f))
        }
        Spacer(Modifier.width(7.dp))
        Text("FENSAVAN", color = Color(0xFFD9DCD7), fontSize = 10.sp,
             fontWeight = FontWeight.Black, letterSpacing = 2.4.sp)
        Spacer(Modifier.width(7.dp))
        Box(Modifier.border(1.dp, Color(0xFF5A2A24), RoundedCornerShape(1.dp))
            .padding(horizontal = 3.dp, vertical = 1.dp)) {
            Text("PL-680", color = Color(0xFFCF5A4E), fontSize = 6.sp, fontFamily = mono,
                 letterSpacing = 0.8.sp)
        }
        // The weighted spacer pushes the status dot, badge text and clock to the right edge of the
        // strip.
        Spacer(Modifier.weight(1f))
        // The dot colour and the badge text beside it both switch on s.online alone.
        Box(Modifier.size(4.dp).clip(RoundedCornerShape(2.dp))
            .background(if (s.online) Color(0xFF9DC59A) else C.red))
        Spacer(Modifier.width(5.dp))
        Text(if (s.online) "在线 ONLINE" else "离线 OFFLINE", color = Color(0xFF8A9194),
             fontSize = 6.5.sp, fontFamily = mono, letterSpacing = 0.8.sp)
        Spacer(Modifier.width(10.dp))
        // s.clock is shown here as plain text, while the LCD shows the same string through
        // ClockDigits.
        Text(s.clock, color = C.textFaint, fontSize = 7.sp, fontFamily = mono,
             letterSpacing = 0.5.sp)
    }
}

/* ─────────────────────────  TOP BEZEL ROW  ───────────────────────── */

@Composable
private fun BezelRow(app: RadioApp, state: UiState, compact: Boolean) {
    // The interaction source is remembered so it survives recomposition. It is passed with
    // indication = null so the power button gives no ripple.
    val interaction = remember { MutableInteractionSource() }
    Row(
        Modifier
            .fillMaxWidth()
            .height(if (compact) 38.dp else 42.dp)
            .background(
                Brush.verticalGradient(listOf(Color(0xFF23272B), Color(0xFF1A1D20), Color(0xFF17191C)))
            )
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Power button — tap to toggle playback
        Box(
            Modifier
                .width(if (compact) 62.dp else 72.dp).height(18.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Brush.verticalGradient(listOf(Color(0xFFEF5548), Color(0xFFD13A2E), Color(0xFFA92A20))))
                .border(1.dp, Color(0xFF6F1913), RoundedCornerShape(2.dp))
                .clickable(interactionSource = interaction, indication = null) { app.togglePlay() },
        ) {
            // The padding comes before the background, so the white-centred highlight bar is
            // painted inset 10 dp from each end of the button face.
            Box(Modifier.fillMaxWidth().height(2.dp).align(Alignment.Center).padding(horizontal = 10.dp)
                .background(Brush.horizontalGradient(listOf(Color(0xFFD13A2E), Color.White, Color(0xFFD13A2E)))))
        }
        Spacer(Modifier.width(8.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text("电源", color = C.textDim, fontSize = 6.sp, fontFamily = mono, letterSpacing = 1.sp)
            Text("POWER", color = C.textFaint, fontSize = 5.5.sp, fontFamily = mono, letterSpacing = 0.8.sp)
        }
        Spacer(Modifier.weight(1f))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
            Text("FENSAVAN", color = Color(0xFFF5F5EF), fontSize = 16.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 3.sp)
            Text("PL-680 · PLL SYNTHESIZED RECEIVER", color = Color(0xFF848B8E), fontSize = 5.2.sp, fontFamily = mono, letterSpacing = 0.6.sp)
        }
    }
}

// Stacks the speaker, the LCD panel and the keypad in a padded, bordered card.
@Composable
private fun DeckCard(app: RadioApp, state: UiState, compact: Boolean) {
    // The horizontal 10 dp padding sits outside the clip and border. The 8 dp padding after the
    // background insets the contents inside the card's gradient.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp)
            .clip(RoundedCornerShape(8.dp))
            .border(1.dp, C.stroke, RoundedCornerShape(8.dp))
            .background(Brush.verticalGradient(listOf(C.cardTop, C.cardBot)))
            .padding(8.dp),
    ) {
        // Smaller speaker grille in compact layouts
        Speaker(if (compact) 50.dp else 62.dp)
        // Both children get the compact flag to shrink their digit and key heights on short
        // screens.
        LcdPanel(state, compact)
        Keypad(app, state, compact)
    }
}

/**
 * The grille canvas is the box's first child and the label row is drawn over it, because a Box
 * paints its children in order.
 */
@Composable
private fun Speaker(height: Dp) = Box(
    Modifier.fillMaxWidth().height(height)
        .clip(RoundedCornerShape(4.dp))
        .border(1.dp, Color(0xFF050606), RoundedCornerShape(4.dp)),
) {
    Grille(Modifier.fillMaxSize())
    Row(
        Modifier.fillMaxSize().padding(horizontal = 10.dp, vertical = 7.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        Column {
            Text("PL-680", color = Color(0xFFF5F5EF), fontSize = 22.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
            Box(
                Modifier
                    .clip(RoundedCornerShape(1.dp))
                    .background(Brush.verticalGradient(listOf(Color(0xFFC33A2E), Color(0xFF97271E))))
                    .padding(horizontal = 4.dp, vertical = 1.dp),
            ) { Text("PLL SYNTHESIZED RECEIVER", color = Color(0xFFF4E9E4), fontSize = 4.6.sp, fontFamily = mono, letterSpacing = 0.6.sp) }
        }
        // The weighted spacer pushes the right-hand column to the far edge, so the two label
        // groups sit at opposite ends of the grille's bottom.
        Spacer(Modifier.weight(1f))
        Column(horizontalAlignment = Alignment.End) {
            Text("FM STEREO / LW / MW / SW SSB / AIR", color = Color(0xFFA7ADAE), fontSize = 4.8.sp, fontFamily = mono, letterSpacing = 0.3.sp)
            Text("FENSAVAN", color = Color(0xFFDFE2DD), fontSize = 10.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 2.6.sp)
        }
    }
}

/**
 * Draws the LCD: a bezel box around a gradient screen with three rows. The rows are a status line,
 * the big frequency digits with name and meta text, and a band line.
 */
@Composable
private fun LcdPanel(state: UiState, compact: Boolean) {
    // Segment-digit size, smaller in compact mode.
    val sW = if (compact) 30.dp else 33.dp
    // sH sets the height of every big digit and also the decimal point's lift. With compact sH =
    // 68 dp the point sits 6.8 dp above the bottom, otherwise 7.8 dp.
    val sH = if (compact) 68.dp else 78.dp
    val shape5 = RoundedCornerShape(5.dp)
    // The outer box is the dark bezel. Its 6 dp inner padding leaves a frame around the gradient
    // screen Column drawn inside it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(shape5)
            .border(1.dp, Color(0xFF040505), shape5) // - panel screen frame
            .background(C.lcdBezel)
            .padding(6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(2.dp))
                .background(
                    Brush.verticalGradient(
                        0f to C.lcdTop, 0.46f to C.lcdMid, 1f to C.lcdBot
                    )
                )
                .padding(horizontal = 11.dp, vertical = 7.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // ── status row ──
            Row(
                modifier = Modifier.height(20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // All five bars light together while playing. There is no graded signal level.
                SignalBars(state.playing)
                Spacer(Modifier.width(8.dp))
                // - STEREO badge: thin bordered box with a small
                //   centred label.
                Box(
                    modifier = Modifier
                        .border(1.dp, C.lcdInk.copy(alpha = 0.3f), RoundedCornerShape(1.dp))
                        .padding(horizontal = 4.dp, vertical = 1.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        "STEREO", color = C.lcdInk, fontSize = 5.4.sp, fontFamily = mono,
                        letterSpacing = 0.8.sp, lineHeight = 6.sp, maxLines = 1
                    )
                }
                Spacer(Modifier.width(8.dp))
                // The status text is limited to one line with the default clipping, not an
                // ellipsis, so long messages are cut off at the spacer.
                Text(
                    state.status, color = Color(0xFF3F4C43), fontSize = 6.8.sp,
                    fontFamily = mono, letterSpacing = 0.8.sp, maxLines = 1
                )
                // The weighted spacer pushes the clock digits to the right end of the status row.
                Spacer(Modifier.weight(1f))
                ClockDigits(state.clock)
            }

            Spacer(Modifier.height(6.dp))

            // ── big frequency row with decimal point ──
            val f = state.freqDigits
            // state.freqDigits is indexed from 0 to 3 here, so it must hold at least four entries.
            // Any entry outside 0..9 is drawn by SegDigit as a blank digit with all segments
            // ghosted.
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                SegDigit(f[0], Modifier.width(sW).height(sH))
                Spacer(Modifier.width(3.dp))
                SegDigit(f[1], Modifier.width(sW).height(sH))
                Spacer(Modifier.width(3.dp))
                // - decimal point between the 2nd and 3rd digits,
                //   shown in FM only. It sits near the bottom of the
                //   readout, a tenth of its height up.
                Box(
                    Modifier.width(9.dp).height(sH),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Exact, case-sensitive match; any other band string leaves the slot empty.
                    if (state.band == "FM") {
                        // align(BottomCenter) overrides the box's TopStart content alignment for
                        // this dot. The bottom padding then lifts it off the bottom edge.
                        Box(
                            Modifier.align(Alignment.BottomCenter)
                                .padding(bottom = sH * 0.10f)
                                .size(4.dp).clip(RoundedCornerShape(2.dp)).background(C.lcdInk)
                        )
                    }
                }
                Spacer(Modifier.width(3.dp))
                SegDigit(f[2], Modifier.width(sW).height(sH))
                Spacer(Modifier.width(3.dp))
                SegDigit(f[3], Modifier.width(sW).height(sH))
                Spacer(Modifier.width(10.dp))
                // The weighted column takes the width left after the four digits. Name and meta
                // are right-aligned and end in an ellipsis when they don't fit.
                Column(
                    modifier = Modifier.weight(1f).padding(bottom = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.End
                ) {
                    Text(
                        state.lcdName, color = Color(0xFF253028), fontSize = 11.5.sp,
                        fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End,
                        maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.height(3.dp))
                    Text(
                        state.lcdMeta, color = C.lcdDim, fontSize = 7.sp, fontFamily = mono,
                        textAlign = TextAlign.End,
                        maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                }
            }

            Spacer(Modifier.height(2.dp))

            // ── bottom status row ──
            Row(
                modifier = Modifier.height(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // - band badge: bordered box around the mode label.
                Box(
                    modifier = Modifier
                        .border(1.dp, Color(0xFF7D887A), RoundedCornerShape(1.dp))
                        .padding(horizontal = 5.dp, vertical = 1.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The same band string is tested against "FM" above to decide whether the
                    // decimal point is shown.
                    Text(
                        state.band, color = C.lcdInk, fontSize = 8.sp,
                        fontWeight = FontWeight.Bold, fontFamily = mono, lineHeight = 9.sp,
                        maxLines = 1
                    )
                }
                Spacer(Modifier.weight(1f))
                // This range caption is fixed text. It does not follow state.band or the tuned
                // frequency.
                Text(
                    "FM 87.5–108 · MW 522–1620", color = C.lcdDim, fontSize = 6.sp, fontFamily = mono,
                    maxLines = 1
                )
            }
        }
    }
}

// Clock display: four LCD segment digits with a colon made of two dots between the middle pair.
@Composable
private fun ClockDigits(s: String) {
    // Catalog.digits4 turns the clock string into digits that are indexed from 0 to 3 below. Any
    // value outside 0..9 shows as a blank digit.
    val digits = Catalog.digits4(s)
    // At 46 % alpha the clock ink is dimmer than the full-strength frequency digits.
    val lcd = C.lcdInk.copy(alpha = 0.46f)
    Row(verticalAlignment = Alignment.Bottom) {
        SegDigit(digits[0], Modifier.size(9.dp, 20.dp), lcd)
        Spacer(Modifier.width(1.dp))
        SegDigit(digits[1], Modifier.size(9.dp, 20.dp), lcd)
        // colon, fixed between the middle pair
        Box(Modifier.size(5.dp, 20.dp), contentAlignment = Alignment.TopStart) {
            // The two dots are centred in the 5 × 20 dp box and moved 3 dp up and 3 dp down,
            // giving a 6 dp gap between their centres.
            Box(Modifier.align(Alignment.Center).offset(y = -3.dp).size(2.4.dp).clip(RoundedCornerShape(2.dp)).background(lcd))
            Box(Modifier.align(Alignment.Center).offset(y = 3.dp).size(2.4.dp).clip(RoundedCornerShape(2.dp)).background(lcd))
        }
        SegDigit(digits[2], Modifier.size(9.dp, 20.dp), lcd)
        Spacer(Modifier.width(1.dp))
        SegDigit(digits[3], Modifier.size(9.dp, 20.dp), lcd)
    }
}

// The radio's key panel: volume, station navigation, favourite, play/pause,
// mute, settings and the status / volume readouts.
@Composable
private fun Keypad(app: RadioApp, state: UiState, compact: Boolean) {
    // Only the top-row key height changes with compact: 32 dp instead of 36 dp.
    val keyH = if (compact) 32.dp else 36.dp
    Column(Modifier.fillMaxWidth().padding(top = 8.dp)) {
        // 上一排: 音量- / 音量+ / 上一台 / 下一台 / 收藏
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each volume key asks app to move the volume by 5 in one direction. The knob below
            // draws any value clamped to 0..100.
            KeyUnit("[音量−]", "−", Modifier.weight(1f), false, keyH) { app.adjustVolume(-5) }
            KeyUnit("[音量+]", "+", Modifier.weight(1f), false, keyH) { app.adjustVolume(5) }
            KeyUnit("[上一台]", "<<", Modifier.weight(1f), false, keyH) { app.prev() }
            KeyUnit("[下一台]", ">>", Modifier.weight(1f), false, keyH) { app.next() }
            // The star key is lit only when a station is current and its id is in favs. The `==
            // true` turns the null case, with no current station, into false.
            KeyUnit("[收藏当前台]", "★", Modifier.weight(1f), state.currentId?.let { state.favs.contains(it) } == true, keyH) {
                // With no current station the tap does nothing, because the let block never runs.
                state.currentId?.let { app.toggleFav(it) }
            }
        }
        Spacer(Modifier.height(6.dp))
        // PLAY 大键
        KeyCap(label = if (state.playing) "|| PAUSE" else "> PLAY", modifier = Modifier.fillMaxWidth(), height = if (compact) 36.dp else 40.dp, selected = state.playing, fontSize = 12.sp) { app.togglePlay() }
        Spacer(Modifier.height(6.dp))
        // 底排: 静音 / 设置 / 状态 / VOL 旋钮
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // MUTE is highlighted while state.muted is true. SET is highlighted while the settings
            // overlay is open.
            KeyCap("MUTE", Modifier.width(68.dp), 30.dp, selected = state.muted, fontSize = 9.sp) { app.toggleMute() }
            Spacer(Modifier.width(7.dp))
            KeyCap("SET", Modifier.width(68.dp), 30.dp, selected = state.settingsOpen, fontSize = 9.sp) { app.openSettings() }
            Spacer(Modifier.weight(1f))
            // 播放状态指示
            Text(
                if (state.playing) "● ON AIR" else "○ STANDBY",
                color = if (state.playing) Color(0xFFCF5A4E) else Color(0xFF4C5254),
                fontSize = 6.5.sp, fontFamily = mono, letterSpacing = 0.6.sp,
            )
            Spacer(Modifier.width(10.dp))
            // VOL 旋钮（静音时归零）
            Knob(value = if (state.muted) 0 else state.volume, modifier = Modifier.size(34.dp))
            Spacer(Modifier.width(5.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("VOL", color = C.textFaint, fontSize = 5.2.sp, fontFamily = mono, letterSpacing = 0.6.sp)
                // The readout shows the word MUTE in place of the number while muted.
                Text(if (state.muted) "MUTE" else "${state.volume}", color = C.textDim, fontSize = 8.sp, fontFamily = mono)
            }
        }
    }
}

/**
 * nav 1, 2 and 3 pick the favourites, recent and links headings. Every other value, including 0
 * and negatives, falls to the library heading. listEn uses the same numbering for the English
 * label.
 */
private fun listTitle(nav: Int) = when (nav) { 1 -> "我的收藏"; 2 -> "最近播放"; 3 -> "我的直链"; else -> "电台库" }
private fun listEn(nav: Int) = when (nav) { 1 -> "FAVORITES"; 2 -> "RECENT"; 3 -> "LINKS"; else -> "MEMORY" }

// A small round-cornered key with a gradient face, edge border and click handling,
// showing a magnifying-glass icon drawn on its canvas.
@Composable private fun SearchKey(active: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(3.dp)
    // Clickable without an indication, using its own interaction source.
    val interactionSource = remember { MutableInteractionSource() }
    // The active flag changes only the top colour of the gradient; the bottom stays keyBot either
    // way.
    Box(
        Modifier.size(30.dp, 22.dp).clip(shape)
            .background(Brush.verticalGradient(listOf(
                if (active) C.keyActiveTop else C.keyTop, C.keyBot)))
            .border(1.dp, C.keyEdge, shape)
            .clickable(interactionSource, null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // Positions are fractions of the 11 dp canvas, but the 1.2 dp stroke is converted to
        // pixels directly, so line weight does not scale with the icon.
        Canvas(Modifier.size(11.dp)) {
            val ic = if (active) C.keyTextActive else C.keyText
            val w = 1.2f.dp.toPx()
            // Lens ring and handle
            drawCircle(ic, radius = size.minDimension * 0.30f,
                center = Offset(size.width * 0.42f, size.height * 0.42f), style = Stroke(w))
            drawLine(ic,
                Offset(size.width * 0.63f, size.height * 0.63f),
                Offset(size.width * 0.93f, size.height * 0.93f), w, cap = StrokeCap.Round)
        }
    }
}

/**
 * Builds the scan bar: a label, a text field with a placeholder under it, and a clear button. The
 * field is attached to requester only when one is given; otherwise an empty Modifier is added.
 */
@Composable
private fun SearchRow(app: RadioApp, state: UiState, requester: FocusRequester? = null) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp).height(30.dp)
            .clip(RoundedCornerShape(3.dp)).border(1.dp, 0xFF050607.c, RoundedCornerShape(3.dp))
            .background(0xFF0D0F11.c).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically
    ) {
        Text("SCAN", color = C.redText, fontSize = 6.sp, fontFamily = mono, letterSpacing = 0.6.sp)
        Spacer(Modifier.width(8.dp))
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // The placeholder and the field share one Box. The placeholder is drawn first, so it
            // shows beneath the field only while the query is empty.
            if (state.query.isEmpty()) Text(
                "搜索电台 / 城市 / 频段",
                color = 0xFF5B6265.c,
                fontSize = 10.sp,
                maxLines = 1
            )
            // The field is fully controlled: its value is state.query and each edit goes only to
            // app.setQuery. If the app does not store the new text, the field keeps showing the
            // old query.
            BasicTextField(
                state.query,
                { app.setQuery(it) },
                Modifier.fillMaxWidth().then(requester?.let { Modifier.focusRequester(it) } ?: Modifier),
                textStyle = TextStyle(color = 0xFFE6E9E6.c, fontSize = 10.sp),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                singleLine = true,
                cursorBrush = SolidColor(C.red)
            )
        }
        // The clear button exists only while there is text. Its interaction source is remembered
        // at this conditional call site.
        if (state.query.isNotEmpty()) Box(
            Modifier.size(14.dp).clip(RoundedCornerShape(7.dp))
                .background(0xFF23282B.c)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    // Clearing uses the same setQuery path as typing, so the effects keyed on the
                    // query see the change too.
                    app.setQuery("")
                },
            contentAlignment = Alignment.Center
        ) { Text("×", color = 0xFF9AA1A3.c, fontSize = 9.sp) }
    }
}

@Composable
private fun NavRow(app: RadioApp, state: UiState) {
    // The tabs are in list order library, favourites, recent, links. That matches the nav
    // numbering used by listTitle and by the nav == 3 checks in ListCard. Each label is paired
    // with the size of its list.
    val items = listOf(
        "中国电台" to state.catalog.size,
        "我的收藏" to state.favs.size,
        "最近播放" to state.recents.size,
        "我的直链" to state.links.size
    )
    LazyRow(
        Modifier.fillMaxWidth().height(32.dp).padding(top = 4.dp),
        contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        // The element value is ignored. NavRowItem returns a function that is called with this
        // lazy item scope and the position i.
        itemsIndexed(items) { i, _ -> NavRowItem(items, state, app)(this, i) }
    }
}

// One station's row: index, name, area, tagline, codec badge and star toggle.
@Composable
internal fun StationRow(
    station: Station,
    index: Int,
    selected: Boolean,
    starred: Boolean,
    onClick: () -> Unit,
    onStarClick: () -> Unit,
) {
    // The whole row, divider included, is one clickable with no ripple. The selected gradient is
    // added through then() only when selected.
    Column(
        Modifier
            .fillMaxWidth()
            .then(
                if (selected)
                    Modifier.background(
                        Brush.horizontalGradient(listOf(Color(0xFF33201E), Color(0xFF1A1D20))))
                else Modifier
            )
            .clickable(remember { MutableInteractionSource() }, null, onClick = onClick)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(46.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The index is shown one-based and zero-padded to at least two digits: index 0 gives
            // "01", 8 gives "09", and 99 widens to "100".
            Text(
                text = "%02d".format(index + 1),
                color = if (selected) Color(0xFFC6D1C2) else Color(0xFF5C6366),
                fontSize = 7.5.sp,
                fontFamily = mono,
                textAlign = TextAlign.Center,
                modifier = Modifier.width(28.dp),
            )
            Box(
                modifier = Modifier.size(4.dp).clip(RoundedCornerShape(2.dp)).background(
                    if (selected) C.red else Color(0xFF3A3F42)
                )
            )
            Spacer(Modifier.width(9.dp))
            // The weighted column takes the width left after the index, dot, badge and star. Name
            // and tagline end in an ellipsis, but the area text has no overflow setting and is
            // simply clipped.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = station.name,
                    color = if (selected) Color(0xFFF4F5EF) else Color(0xFFE2E5DF),
                    fontSize = 12.5.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(1.dp))
                Row {
                    Text(
                        text = Catalog.areaOf(station),
                        color = Color(0xFFA08D88),
                        fontSize = 9.sp,
                        maxLines = 1,
                    )
                    Text(" · ", color = C.textMono, fontSize = 9.sp)
                    Text(
                        text = Catalog.tagline(station),
                        color = C.textMono,
                        fontSize = 9.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            Spacer(Modifier.width(6.dp))
            // The codec badge switches to warmer text and border colours when station.hls is true.
            MiniBadge(
                text = Catalog.codecOf(station),
                fg = if (station.hls) Color(0xFFD3A08F) else Color(0xFF7D8487),
                border = if (station.hls) Color(0xFF4A2622) else Color(0xFF23282A),
            )
            // The star has its own 32 dp clickable inside the row's clickable. A tap there is
            // consumed by this inner handler, so it toggles the star without also selecting the
            // row.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clickable(remember { MutableInteractionSource() }, null, onClick = onStarClick),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = if (starred) "★" else "☆",
                    color = if (starred) C.redText else Color(0xFF6F7679),
                    fontSize = 13.sp,
                )
            }
        }
        // The 1 dp divider sits inside the clickable column and takes a reddish tint on the
        // selected row.
        Box(
            Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(if (selected) Color(0xFF3A2624) else C.rowLine)
        )
    }
}

@Composable
private fun StatusBar(s: UiState) {
    Row(
        Modifier.fillMaxWidth().height(22.dp).background(Color(0xFF101214)).padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("FENSAVAN PL-680", color = Color(0xFFAEB4B3), fontSize = 6.5.sp, fontFamily = mono, letterSpacing = 0.8.sp)
        Spacer(Modifier.width(6.dp)); Text("·", color = Color(0xFF6F7679), fontSize = 6.5.sp, fontFamily = mono); Spacer(Modifier.width(6.dp))
        // This dot uses the same online test and colours as the one in TopStrip.
        Box(Modifier.size(4.dp).clip(RoundedCornerShape(2.dp)).background(if (s.online) Color(0xFF9DC59A) else C.red))
        Spacer(Modifier.width(5.dp))
        Text("radio-browser.info", color = Color(0xFF6F7679), fontSize = 6.5.sp, fontFamily = mono)
        Spacer(Modifier.weight(1f))
        Text("本地记忆 · 直连", color = Color(0xFF666D70), fontSize = 6.5.sp, fontFamily = mono)
    }
}

/**
 * A full-screen dim layer that calls onClick on any tap not consumed by its content, with the
 * content centred in it. PanelCard is the card meant to sit inside it.
 */
@Composable
private fun Scrim(onClick: () -> Unit, imeAware: Boolean = false, content: @Composable () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    val base = Modifier.fillMaxSize().background(Color(0x9E040506))
    // The background is applied before imePadding, so the dim covers the whole screen. The padding
    // only moves the centred content up above the keyboard when imeAware is set.
    val mod = (if (imeAware) base.imePadding() else base).clickable(interactionSource = interaction, indication = null, onClick = onClick)
    Box(mod, contentAlignment = Alignment.Center) { content() }
}

/**
 * Gives a gradient card whose own no-op click handler swallows taps on blank areas of the card.
 * Without it, such a tap would reach the Scrim underneath and close the overlay.
 */
@Composable
private fun PanelCard(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val interaction = remember { MutableInteractionSource() }
    // The caller's modifier comes first, and the 16 dp padding comes after the clickable, so the
    // padding area also swallows taps.
    Column(
        modifier
            .clip(RoundedCornerShape(9.dp))
            .border(1.dp, Color(0xFF0A0C0D), RoundedCornerShape(9.dp))
            .background(Brush.verticalGradient(listOf(C.panelTop, C.panelBot)))
            // Consumes taps on the card without any visual feedback.
            .clickable(interactionSource = interaction, indication = null, onClick = {})
            .padding(16.dp)
    ) { content() }
}

// Filter overlay: a bottom-anchored panel with a header, tag and region chips,
// and the reset and done buttons. Tapping outside the panel closes it.
@Composable
private fun FilterOverlay(app: RadioApp) {
    // ui and cat are read once per recomposition. The chip highlights below compare against ui.tag
    // and ui.region from this snapshot.
    val ui = app.ui
    val cat = ui.catalog

    // number of stations per region, recomputed when the catalog changes
    val regionCount = remember(cat) {
        // Compose compares remember keys with equals, so the counts are rebuilt only when the
        // catalog differs. Each rebuild calls matchesRegion once per region per station; for
        // example, 30 regions and 2000 stations give 60 000 calls.
        Catalog.REGIONS.associateWith { r -> cat.count { s -> Catalog.matchesRegion(s, r) } }
    }

    // This overlay builds its own scrim instead of using Scrim, so it can anchor the sheet at the
    // bottom with BottomCenter.
    Box(Modifier.fillMaxSize().background(Color(0x9E040506))
        .clickable(remember { MutableInteractionSource() }, null) { app.closeFilter() },
        contentAlignment = Alignment.BottomCenter) {
        // Only the top corners are rounded because the sheet sits on the bottom edge. Its empty
        // clickable keeps taps on the sheet from reaching the scrim's close handler.
        Column(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                .border(1.dp, Color(0xFF0A0C0D), RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp))
                .background(Brush.verticalGradient(listOf(C.panelTop, C.panelBot)))
                .clickable(remember { MutableInteractionSource() }, null) { }
                .padding(horizontal = 16.dp, vertical = 14.dp)
        ) {
            // header
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionLabel("分类", "BAND")
                Spacer(Modifier.weight(1f))
                // The × closes the sheet exactly as a tap outside it does.
                Text("×", Modifier.size(26.dp).clickable(remember { MutableInteractionSource() }, null) { app.closeFilter() },
                    color = C.textDim, fontSize = 16.sp, textAlign = TextAlign.Center)
            }
            Spacer(Modifier.height(10.dp))

            // tag chips
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each TAGS entry is destructured into a display name and a tag value. The chip is
                // lit by comparing the tag value with ui.tag, but the click sends the position i
                // to pickTag.
                Catalog.TAGS.forEachIndexed { i, (name, tag) ->
                    FilterChip(name, ui.tag == tag, onClick = { app.pickTag(i) })
                }
            }
            Spacer(Modifier.height(14.dp))
            SectionLabel("地方", "AREA")
            Spacer(Modifier.height(10.dp))

            // region chips with station counts
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Catalog.REGIONS.forEach { r ->
                    FilterChip(r, ui.region == r, trailing = (regionCount[r] ?: 0).toString(), onClick = { app.pickRegion(r) })
                }
            }
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Reset calls clearFilters and leaves the sheet open.
                KeyCap("重置", Modifier.width(70.dp), height = 30.dp, fontFamily = FontFamily.Default, fontSize = 10.sp, onClick = { app.clearFilters() })
                Spacer(Modifier.weight(1f))
                // Each chip tap already called app, so Done only closes the sheet.
                KeyCap("完成", Modifier.width(80.dp), height = 30.dp, fontFamily = FontFamily.Default, fontSize = 10.sp, onClick = { app.closeFilter() })
            }
        }
    }
}

@Composable
private fun SearchOverlay(app: RadioApp) {
    // s is read once per recomposition. Its query drives the scroll reset, and its pool supplies
    // the result count and rows.
    val s = app.ui
    val focus = remember { FocusRequester() }
    val listState = rememberLazyListState()

    // Effects run after the composition is applied, so the focus requester is already attached to
    // the field inside SearchRow when focus is requested. This happens once, each time the overlay
    // opens.
    LaunchedEffect(Unit) { focus.requestFocus() }
    // 新查询时列表复位到首行。
    // Keyed on the query, so the effect restarts on every change.
    LaunchedEffect(s.query) { listState.scrollToItem(0) }

    // 半透明覆盖层：避开系统栏与输入法。
    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xC2050708))
            .windowInsetsPadding(WindowInsets.systemBars)
            .imePadding()
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        // fillMaxHeight makes the panel fill the space left after insets and keyboard padding.
        // That gives the weighted result list below a bounded height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .clip(RoundedCornerShape(9.dp))
                .border(1.dp, Color(0xFF0A0C0D), RoundedCornerShape(9.dp))
                .background(Brush.verticalGradient(listOf(C.panelTop, C.panelBot)))
                .padding(vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                SectionLabel("搜索", "SEARCH")
                Spacer(Modifier.weight(1f))
                // 取消：关闭搜索。
                KeyCap(
                    "取消",
                    onClick = { app.closeSearch() },
                    height = 24.dp,
                    fontFamily = FontFamily.Default, fontSize = 9.sp,
                    modifier = Modifier.width(56.dp)
                )
            }
            Spacer(Modifier.height(8.dp))
            // The focus requester is handed to SearchRow so the text field takes focus as soon as
            // the overlay appears.
            SearchRow(app, s, focus)
            Spacer(Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // s.pool is the same list that ListCard shows under the overlay, so the count here
                // matches that card's count.
                Text(
                    "${s.pool.size} 个结果",
                    color = C.textMono, fontSize = 6.5.sp, fontFamily = mono
                )
                Spacer(Modifier.weight(1f))
                Text("点击即收听", color = C.textFaint, fontSize = 6.5.sp, fontFamily = mono)
            }
            Spacer(Modifier.height(4.dp))
            // 1dp 分隔线。
            Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFF24282B)))

            // With no results a centred message replaces the list. The weighted box still fills
            // the rest of the panel.
            if (s.pool.isEmpty()) {
                // 0 结果：居中提示。
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    Text("没有匹配的电台 · 换个关键词试试", color = C.textFaint, fontSize = 10.sp)
                }
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 4.dp)
                ) {
                    // Rows are keyed by station id, so ids must be unique within pool; LazyColumn
                    // throws on a duplicate key. SearchOverlayItem returns a function that is
                    // called with the item scope and the position i.
                    itemsIndexed(s.pool, key = { _, st -> st.id }) { i, _ ->
                        SearchOverlayItem(s.pool, s, app)(this, i)
                    }
                }
            }
        }
    }
}

// Dialog for entering a custom link's name and URL.
@Composable
private fun LinkOverlay(app: RadioApp) {
    // Plain remember keeps the typed name and URL only while the overlay is composed. Closing and
    // reopening it starts both fields empty.
    val name = remember { mutableStateOf("") }
    val url = remember { mutableStateOf("") }
    // remember(app) keeps one bound reference to closeLink for this app across recompositions.
    // imeAware lifts the card above the keyboard while typing.
    Scrim(onClick = remember(app) { app::closeLink }, imeAware = true) {
        PanelCard(Modifier.fillMaxWidth().padding(horizontal = 26.dp)) {
            LinkOverlayContent(name, url, app)
        }
    }
}

/**
 * A stateless text field: the caller owns the value and stores each change. small switches the
 * text to 9 sp mono; otherwise it is 10 sp in the default family, which is what a null fontFamily
 * gives.
 */
@Composable
internal fun FieldBox(value: String, onValueChange: (String) -> Unit, placeholder: String, small: Boolean) {
    Box(
        Modifier
            .fillMaxWidth().height(30.dp)
            .clip(RoundedCornerShape(3.dp))
            .border(1.dp, Color(0xFF0B0D0E), RoundedCornerShape(3.dp))
            .background(Color(0xFF0D0F11))
            .padding(horizontal = 9.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        // The placeholder is drawn under the field while the value is empty, using the same size
        // and face as the typed text so the two line up.
        if (value.isEmpty())
            Text(placeholder, color = Color(0xFF565D60), fontSize = if (small) 9.sp else 10.sp, fontFamily = if (small) mono else null)
        BasicTextField(
            value = value, onValueChange = onValueChange, singleLine = true,
            textStyle = TextStyle(color = Color(0xFFE6E9E6), fontSize = if (small) 9.sp else 10.sp, fontFamily = if (small) mono else null),
            cursorBrush = SolidColor(C.red), keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun ListCard(app: RadioApp, state: UiState, modifier: Modifier = Modifier) {
    // The scroll state is remembered here, so it survives recompositions of the card but is reset
    // by the effect below.
    val listState = rememberLazyListState()
    // 任何会改变可见列表的操作，都把滚动复位到顶部
    LaunchedEffect(state.nav, state.tag, state.region, state.query) { listState.scrollToItem(0, 0) }

    // The caller's modifier, which carries the weight from FensavanApp, is applied first so the
    // card takes the remaining height.
    Box(
        modifier.fillMaxWidth().padding(horizontal = 10.dp).clip(RoundedCornerShape(8.dp))
            .border(1.dp, C.stroke, RoundedCornerShape(8.dp))
            .background(Brush.verticalGradient(listOf(Color(0xFF1A1D20), Color(0xFF15181B)))),
    ) {
        Column(Modifier.fillMaxSize()) {
            // 标题 + 添加直链 + 搜索 + 分类
            Row(
                Modifier.fillMaxWidth().height(34.dp).padding(horizontal = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(listTitle(state.nav), color = C.text, fontSize = 10.5.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.4.sp)
                Spacer(Modifier.width(6.dp))
                Text(listEn(state.nav), color = C.redText, fontSize = 6.5.sp, fontFamily = mono, letterSpacing = 0.8.sp)
                Spacer(Modifier.weight(1f))
                // The count is the size of pool, the list shown below, not of the whole catalog.
                Text("${state.pool.size} 个", color = C.textMono, fontSize = 7.sp, fontFamily = mono, maxLines = 1)
                Spacer(Modifier.width(6.dp))
                // The add-link key appears only on nav 3. Its trailing spacer is inside the if, so
                // the gap goes away with the key.
                if (state.nav == 3) {
                    KeyCap("＋ 直链", modifier = Modifier.width(58.dp), height = 22.dp, fontSize = 7.sp,
                        onClick = { app.openLink() }); Spacer(Modifier.width(5.dp))
                }
                // The magnifier is lit while the search overlay is open, and each tap flips it
                // through toggleSearch.
                SearchKey(state.searchOpen) { app.toggleSearch() }; Spacer(Modifier.width(5.dp))
                // The filter key is lit when either a tag or a region is set. A single non-empty
                // value is enough.
                val filtered = state.tag.isNotEmpty() || state.region.isNotEmpty()
                KeyCap("分类 BAND", modifier = Modifier.width(72.dp), height = 22.dp, fontSize = 7.sp, selected = filtered,
                    onClick = { app.openFilter() })
            }
            NavRow(app, state)
            Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFF24282B)))

            // An empty pool on nav 3 shows the hint for adding a link. Every other tab shows the
            // no-match hint.
            if (state.pool.isEmpty()) {
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    Text(
                        if (state.nav == 3) "还没有直链 · 点右上「＋ 直链」添加" else "没有匹配的电台 · 换个关键词试试",
                        color = C.textFaint, fontSize = 10.sp,
                    )
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxWidth().weight(1f),
                    state = listState,
                    contentPadding = PaddingValues(bottom = 2.dp),
                ) {
                    // Rows are keyed by station id, so ids must be unique within pool or
                    // LazyColumn throws. ListCardItem returns a function that is called with the
                    // item scope and the position i.
                    itemsIndexed(state.pool, key = { _, s -> s.id }) { i, _ -> ListCardItem(state.pool, state, app)(this, i) }
                }
            }
        }
    }
}


// Settings overlay: a scrim that closes the settings screen, holding the settings panel card.
@Composable
private fun SettingsOverlay(app: RadioApp) {
    val ui = app.ui
    // remember(app) keeps one stable reference to closeSettings for the scrim. The panel content
    // comes from SettingsOverlayContent with the same ui snapshot.
    Scrim(onClick = remember(app) { app::closeSettings }) {
        PanelCard(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 26.dp),
            content = { SettingsOverlayContent(ui, app) }
        )
    }
}

// ─────────────────────────────────────────────────────────────
// Shared pieces: face, colours, speaker, LCD segments, keys and chips
// ─────────────────────────────────────────────────────────────

/** The monospaced face of the LCD and the small printed labels (res/font/jetbrains_mono). */
internal val mono = FontFamily(Font(R.font.jetbrains_mono))

/** An 0xAARRGGBB literal as a colour, e.g. 0xFF050607.c. */
internal val Long.c: Color get() = Color(this)

// Speaker grille: rows of round holes, every other row shifted by half a pitch.
@Composable
private fun Grille(modifier: Modifier) {
    // The grey background is painted behind the holes, and each hole is a dark filled circle on
    // top of it.
    Canvas(modifier.background(Color(0xFF15181A))) {
        // As a worked case at one pixel per dp: rows sit at y = 2.5, 6.85, 11.2 and so on. Even
        // rows start at x = 2.5 and odd rows at x = 5, with holes 5 apart. Each loop stops once
        // its centre reaches the canvas edge.
        val pitch = 5.dp.toPx(); val r = 1.1.dp.toPx()
        var y = pitch / 2; var row = 0
        while (y < size.height) {
            var x = if (row % 2 == 0) pitch / 2 else pitch
            while (x < size.width) { drawCircle(Color(0xFF040505), r, Offset(x, y)); x += pitch }
            y += pitch * 0.87f; row++
        }
    }
}

// Five rising bars: all lit while playing, all faint otherwise.
@Composable
private fun SignalBars(playing: Boolean) {
    // Bar i is (4 + 2i) dp tall, giving 4, 6, 8, 10 and 12 dp. Bottom alignment makes them rise
    // from a common baseline and fill the 12 dp row.
    Row(Modifier.height(12.dp), verticalAlignment = Alignment.Bottom) {
        for (i in 0 until 5) {
            Box(Modifier.padding(end = 1.5.dp).width(2.5.dp).height((4 + 2 * i).dp)
                .background(if (playing) C.lcdInk else C.lcdInk.copy(alpha = 0.15f)))
        }
    }
}

// Lit segments of each digit, a (top) to g (middle) as on a seven-segment display.
private val SEGMENTS = listOf("abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc", "abcdefg", "abcdfg")

// One seven-segment LCD digit: the segments of [digit] in [color], the others as faint ghosts.
@Composable
private fun SegDigit(digit: Int, modifier: Modifier, color: Color = C.lcdInk) {
    // getOrElse returns an empty string for any digit outside 0..9, for example -1 or 10, so every
    // segment is drawn as a ghost and the digit looks blank.
    val lit = SEGMENTS.getOrElse(digit) { "" }
    Canvas(modifier) {
        // t is the segment thickness at 16 % of the width, and g is a gap at 15 % of t. For a 33 ×
        // 78 dp digit that gives t = 5.28 and g ≈ 0.79. Horizontal bars are then about 20.9 wide,
        // and each vertical bar is about 34.8 tall.
        val w = size.width; val h = size.height; val t = w * 0.16f; val g = t * 0.15f
        // A segment named in lit gets the full colour; every other one gets the same colour at 7 %
        // alpha as a ghost.
        fun seg(name: Char, x: Float, y: Float, sw: Float, sh: Float) =
            drawRect(if (name in lit) color else color.copy(alpha = 0.07f), Offset(x, y), Size(sw, sh))
        seg('a', t + g, 0f, w - 2 * (t + g), t)
        seg('g', t + g, (h - t) / 2, w - 2 * (t + g), t)
        seg('d', t + g, h - t, w - 2 * (t + g), t)
        seg('f', 0f, t / 2 + g, t, (h - t) / 2 - 2 * g)
        seg('b', w - t, t / 2 + g, t, (h - t) / 2 - 2 * g)
        seg('e', 0f, h / 2 + g, t, (h - t) / 2 - 2 * g)
        seg('c', w - t, h / 2 + g, t, (h - t) / 2 - 2 * g)
    }
}

// Volume knob: its pointer turns from -135° at 0 to +135° at 100, straight up at 50.
@Composable
private fun Knob(value: Int, modifier: Modifier) {
    Canvas(modifier) {
        val r = size.minDimension / 2
        drawCircle(Brush.verticalGradient(listOf(C.keyTop, C.keyBot)), r)
        drawCircle(C.keyEdge, r, style = Stroke(1.dp.toPx()))
        // The angle is -225° + 270° × v / 100, where v is value clamped to 0..100. Screen y points
        // down, so 50 gives -90°, straight up. 0 points down-left, 100 points down-right, and 120
        // draws as 100.
        val a = Math.toRadians(-225.0 + 270.0 * value.coerceIn(0, 100) / 100)
        // at(f) is the point a fraction f of the radius out from the centre along the pointer
        // angle. The pointer runs from 0.3 r to 0.8 r.
        fun at(f: Float) = center + Offset((cos(a) * r * f).toFloat(), (sin(a) * r * f).toFloat())
        drawLine(C.red, at(0.3f), at(0.8f), 2.dp.toPx(), cap = StrokeCap.Round)
    }
}

// A small outlined tag, such as a row's codec.
@Composable
private fun MiniBadge(text: String, fg: Color, border: Color) {
    // The padding comes after the border, so the outline wraps the text with 4 dp and 1 dp of
    // space around it.
    Box(Modifier.border(1.dp, border, RoundedCornerShape(2.dp)).padding(horizontal = 4.dp, vertical = 1.dp)) {
        Text(text, color = fg, fontSize = 6.5.sp, fontFamily = mono, letterSpacing = 0.5.sp, maxLines = 1)
    }
}

// A panel heading: the Chinese title with its small English label beside it.
@Composable
private fun SectionLabel(zh: String, en: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(zh, color = C.text, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 1.sp)
        Spacer(Modifier.width(6.dp))
        Text(en, color = C.redText, fontSize = 6.5.sp, fontFamily = mono, letterSpacing = 0.8.sp)
    }
}

// A key of the keypad: gradient face, dark edge and its label, lit red while selected.
@Composable
internal fun KeyCap(
    label: String,
    modifier: Modifier = Modifier,
    height: Dp = 30.dp,
    selected: Boolean = false,
    fontSize: TextUnit = 9.sp,
    fontFamily: FontFamily = mono,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(3.dp)
    // The caller's modifier is applied before the fixed height. selected switches both the
    // gradient pair and the label colour. The remembered interaction source with a null indication
    // gives no ripple.
    Box(
        modifier.height(height).clip(shape)
            .background(Brush.verticalGradient(if (selected) listOf(C.keyActiveTop, C.keyActiveBot) else listOf(C.keyTop, C.keyBot)))
            .border(1.dp, C.keyEdge, shape)
            .clickable(remember { MutableInteractionSource() }, null, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(label, color = if (selected) C.keyTextActive else C.keyText, fontSize = fontSize,
             fontFamily = fontFamily, letterSpacing = 0.8.sp, maxLines = 1)
    }
}

// A key with its caption printed above it, as on the radio's front panel.
@Composable
private fun KeyUnit(caption: String, label: String, modifier: Modifier, on: Boolean, height: Dp, onClick: () -> Unit) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(caption, color = C.textFaint, fontSize = 5.5.sp, fontFamily = mono, maxLines = 1)
        Spacer(Modifier.height(3.dp))
        // The on flag is passed through as KeyCap's selected, and the label is set in 12 sp for
        // the top-row symbols.
        KeyCap(label, Modifier.fillMaxWidth(), height, on, 12.sp, onClick = onClick)
    }
}

// A selectable chip with an optional trailing count, kept within [maxWidth].
@Composable
internal fun FilterChip(label: String, on: Boolean, trailing: String? = null, maxWidth: Dp = 32.dp, onClick: () -> Unit) {
    val shape = RoundedCornerShape(3.dp)
    // Unlike the keys, this chip uses plain clickable with its default indication, so it shows the
    // standard press ripple. The horizontal padding comes after the clickable, so the padding area
    // is inside the clickable.
    Row(
        Modifier.height(26.dp).clip(shape)
            .background(if (on) C.keyActiveTop else 0xFF0D0F11.c)
            .border(1.dp, if (on) C.red else 0xFF23282B.c, shape)
            .clickable(onClick = onClick).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = if (on) C.keyTextActive else C.textSoft, fontSize = 9.sp, maxLines = 1)
        if (trailing != null) {
            Spacer(Modifier.width(5.dp))
            // widthIn caps only the trailing text at maxWidth, 32 dp by default. A longer count
            // ends in an ellipsis while the label keeps its full width.
            Text(trailing, Modifier.widthIn(max = maxWidth), color = if (on) C.redText else C.textFaint,
                 fontSize = 7.sp, fontFamily = mono, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

// One settings line: its labels on the left and an ON / OFF switch on the right.
@Composable
internal fun SetRow(zh: String, en: String, on: Boolean, onClick: () -> Unit) {
    // The whole 34 dp row is the click target with no ripple. The switch on the right is only
    // drawn and has no handler of its own.
    Row(
        Modifier.fillMaxWidth().height(34.dp).clickable(remember { MutableInteractionSource() }, null, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(zh, color = C.text, fontSize = 11.sp)
            Text(en, color = C.textFaint, fontSize = 5.8.sp, fontFamily = mono, letterSpacing = 0.8.sp)
        }
        // The switch moves its text rather than a thumb: ON sits at the start on red, and OFF sits
        // at the end on the key colour, with no animation between them.
        Box(
            Modifier.size(40.dp, 18.dp).clip(RoundedCornerShape(9.dp)).background(if (on) C.red else C.keyBot)
                .border(1.dp, C.keyEdge, RoundedCornerShape(9.dp)).padding(horizontal = 6.dp),
            contentAlignment = if (on) Alignment.CenterStart else Alignment.CenterEnd
        ) { Text(if (on) "ON" else "OFF", color = if (on) Color.White else C.textDim, fontSize = 6.5.sp, fontFamily = mono) }
    }
}
