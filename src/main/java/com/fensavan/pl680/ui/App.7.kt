package com.fensavan.pl680.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.fensavan.pl680.Catalog

// Clock display: four LCD segment digits with a colon made of two dots between the middle pair.
@Composable
private fun ClockDigits(s: String) {
    // Indexed 0 through 3 below, so fewer than four entries would throw.
    val digits = Catalog.digits4(s)
    val lcd = C.lcdInk.copy(alpha = 0.46f)
    // Total width is 43 dp: four 9 dp digits, two 1 dp spacers and the 5 dp colon.
    Row(verticalAlignment = Alignment.Bottom) {
        SegDigit(digits[0], Modifier.size(9.dp, 20.dp), lcd)
        Spacer(Modifier.width(1.dp))
        SegDigit(digits[1], Modifier.size(9.dp, 20.dp), lcd)
        // colon, fixed between the middle pair
        Box(Modifier.size(5.dp, 20.dp), contentAlignment = Alignment.TopStart) {
            // Dots are centred 3 dp above and below the middle, so 2.4 dp dots leave a 3.6 dp gap
            // between them.
            Box(Modifier.align(Alignment.Center).offset(y = -3.dp).size(2.4.dp).clip(RoundedCornerShape(2.dp)).background(lcd))
            Box(Modifier.align(Alignment.Center).offset(y = 3.dp).size(2.4.dp).clip(RoundedCornerShape(2.dp)).background(lcd))
        }
        SegDigit(digits[2], Modifier.size(9.dp, 20.dp), lcd)
        Spacer(Modifier.width(1.dp))
        SegDigit(digits[3], Modifier.size(9.dp, 20.dp), lcd)
    }
}
